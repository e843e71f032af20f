/*
 * Drives the login screen against the test server. Each test starts from the activity after
 * launch, with the first dialog's agree button tapped. The tests cover the agreement prompt when
 * login is tapped with the box unticked, and one-key login falling back to phone login. They also
 * cover the third-party login needing its app, no loading dialog left after returning from that
 * attempt, and a wrong SMS code being refused.
 */
package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    /**
     * Set by openLogin before each test; every test taps through this activity.
     */
    private Activity login;

    @Before
    public void openLogin() {
        login = TestApp.next(TestApp.launch());
        // Runs 300 ms of delayed main-looper work so that the latest dialog is the one holding the
        // agree button.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
    }

    @Test
    public void loginButtonWithoutTickedAgreementAsksToAgreeFirst() {
        login.findViewById(R.id.tv_phone).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("请确认已阅读并同意《用户协议》和《隐私协议》", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        Spanned tip = (Spanned) ((TextView) ask.findViewById(R.id.tv_content)).getText();
        // The privacy link is taken as the span covering the last character, so the check also
        // fixes that the tip ends with that title.
        ClickableSpan privacy = tip.getSpans(tip.length() - 1, tip.length(), ClickableSpan.class)[0];
        assertEquals("《隐私协议》", tip.subSequence(tip.getSpanStart(privacy), tip.getSpanEnd(privacy)).toString());
        // Nothing has started yet, because the prompt holds back phone login until the user
        // agrees.
        assertNull(shadowOf(login).getNextStartedActivity());

        // One tap on yes closes the prompt, ticks the agreement box and carries on to phone login.
        ask.findViewById(R.id.tv_yes).performClick();
        assertFalse(ask.isShowing());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_agreement)).isChecked());
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyLoginWithoutCarrierFallsBackToPhoneLoginAndWeChatNeedsItsApp() {
        // Tapping the agreement text ticks the box, so the login taps that follow skip the prompt.
        login.findViewById(R.id.tv_agreement).performClick();
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // With these permissions granted, one-key login is expected to fall through to the phone
        // login screen.
        login.findViewById(R.id.tv_quick_login).performClick();
        TestApp.pump();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the buttons drop taps within 1.5 s of the last
        login.findViewById(R.id.tv_wechat).performClick();
        TestApp.pump();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Nothing is started when the app is missing; only the toast tells the user.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatTapWithoutItsAppLeavesNoLoadingWhenTheUserComesBack() {
        login.findViewById(R.id.tv_agreement).performClick();
        login.findViewById(R.id.tv_wechat).performClick();
        TestApp.pump();
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the activity is how returning from another app looks. Any loading
        // dialog shown for the attempt must be closed by then.
        app.callActivityOnPause(login);
        app.callActivityOnResume(login);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        login.findViewById(R.id.tv_agreement).performClick();
        login.findViewById(R.id.tv_phone).performClick();
        Activity phone = TestApp.next(login);
        ((TextView) phone.findViewById(R.id.etPhone)).setText("13800000003");
        phone.findViewById(R.id.tvSendCode).performClick();
        TestApp.waitUntil(() -> server.lastSmsCode("13800000003") != null);
        ((TextView) phone.findViewById(R.id.etCode)).setText("0000".equals(server.lastSmsCode("13800000003")) ? "1111" : "0000");
        phone.findViewById(R.id.tvLogin).performClick();
        TestApp.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the phone screen stays open, and the login screen starts nothing
        // further.
        assertFalse(phone.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
