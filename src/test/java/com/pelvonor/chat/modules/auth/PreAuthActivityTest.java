/*
 * Walks the pre-authentication screen through its two steps against the test server: binding a
 * phone by SMS code, then checking an ID number and a name. Each step is first tried with bad
 * input to see the screen's toast. The end state is read from the server's user record and the
 * app's stored gender.
 */
package com.pelvonor.chat.modules.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreAuthActivityTest extends ServerTest {
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Taps next, runs pending work and compares the newest toast, for checks the screen makes
     * without waiting on the server.
     */
    private static void tapNextAndExpectToast(Activity a, String toast) {
        a.findViewById(R.id.tvNext).performClick();
        TestApp.pump();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsAPhoneByCodeThenPreAuthenticatesWithTheIdCard() {
        Activity main = TestApp.newUserAtMain(server, "13800000011", "阿明");
        User me = server.userByPhone("13800000011");
        // StartLiveLayout passes the phone it has; an empty one starts at the phone step.
        Activity auth = TestApp.start(new Intent(main, PreAuthActivity.class).putExtra("phone", ""));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.clBindPhone).getVisibility());

        // A seven-digit number fails the format check. A valid number with no code then asks for
        // the code.
        type(auth, R.id.etPhone, "1390000");
        tapNextAndExpectToast(auth, "请输入正确的手机号");
        type(auth, R.id.etPhone, "13900000022");
        tapNextAndExpectToast(auth, "请输入验证码");
        assertTrue(auth.findViewById(R.id.tvSendCode).isEnabled());
        auth.findViewById(R.id.tvSendCode).performClick();
        TestApp.waitUntil(() -> server.lastSmsCode("13900000022") != null);
        TestApp.pump();
        // Right after the send, the countdown reads 59 seconds on the send button in place of its
        // label.
        assertEquals("59s后重新获取", ((TextView) auth.findViewById(R.id.tvSendCode)).getText().toString());
        // This always differs from the code the server sent, so next must fail with the wrong-code
        // toast before the real code is typed.
        type(auth, R.id.etCode, "0000".equals(server.lastSmsCode("13900000022")) ? "1111" : "0000");
        auth.findViewById(R.id.tvNext).performClick();
        TestApp.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(auth, R.id.etCode, server.lastSmsCode("13900000022"));
        auth.findViewById(R.id.tvNext).performClick();
        // The ID step appears only after the server accepts the code, and by then the server's
        // user record holds the new phone.
        TestApp.waitUntil(() -> auth.findViewById(R.id.clBindId).getVisibility() == View.VISIBLE);
        assertEquals("13900000022", me.phone);

        // The two numbers differ only in the final check character, and only the X version passes.
        // With a valid ID, the name becomes the next missing field.
        type(auth, R.id.etId, "110105194912310021");
        tapNextAndExpectToast(auth, "请输入正确的身份证号码");
        type(auth, R.id.etId, "11010519491231002X");
        tapNextAndExpectToast(auth, "请输入姓名");
        type(auth, R.id.etName, "王小明");
        auth.findViewById(R.id.tvNext).performClick();
        // The screen finishes on success, and the toast and the server's pre_auth flag confirm it.
        TestApp.waitUntil(auth::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(me.extra.getBooleanValue("pre_auth"));
        // the ID number's 17th digit is even: the server answers female, which the app keeps
        assertEquals(2, PreferenceManager.getInstance().getUserGender());
    }
}
