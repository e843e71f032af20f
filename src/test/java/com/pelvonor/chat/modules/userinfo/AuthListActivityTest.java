/*
 * Drives the verification list from the "me" tab of a freshly registered user and checks three
 * things: the first loaded states, the screens each row opens, and the states shown again after
 * the account is verified elsewhere. The list activity is built by hand from the intent the menu
 * tap started. A pause and resume stands in for coming back to the screen, so the states are
 * expected to be fetched again on resume rather than only on create.
 */
package com.pelvonor.chat.modules.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.auth.PreAuthActivity;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthListActivityTest extends ServerTest {
    @Test
    public void myVerificationsShowTheirStatesOpenTheirScreensAndAreReadAgainOnReturn() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000261", "小认");
        main.findViewById(R.id.tv_tab_me).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_me_menu);
        // The menu rows arrive asynchronously, so clicking before any child exists would throw on
        // a null child.
        TestApp.waitUntil(() -> menu.getChildCount() > 0);
        // The test relies on the first menu entry being the one that opens the verification list.
        menu.getChildAt(0).performClick();
        // The started intent is only recorded, so the activity is built from it here; setup()
        // takes it through create, start and resume.
        ActivityController<AuthListActivity> screen = Robolectric.buildActivity(AuthListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity auth = screen.get();
        TestApp.waitUntil(() -> TestApp.visibleTexts(auth.getWindow().getDecorView()).contains("已绑定手机"));
        assertTrue(TestApp.visibleTexts(auth.getWindow().getDecorView()).containsAll(List.of("未实名认证", "未真人认证")));

        auth.findViewById(R.id.ll_auth_name).performClick();
        Intent pre = shadowOf(auth).getNextStartedActivity();
        assertEquals(PreAuthActivity.class.getName(), pre.getComponent().getClassName());
        // Name verification must open the pre-auth screen without a phone extra.
        assertFalse(pre.hasExtra("phone"));
        auth.findViewById(R.id.ll_auth_face).performClick();
        assertEquals(RealCertificationActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

        // Verified meanwhile: back on the screen, the states are read again.
        OtherDevice.appUser(server).call("auth/create", "card_name=ZhangSan&card_id=11010519491231002X&bank_id=6222021234567890123");
        server.userByPhone("13800000261").extra.put("real_person_state", 1);
        // Only the lifecycle is cycled; the activity instance and its views are kept, so the
        // assertion below proves a reload on resume.
        screen.pause().resume();
        TestApp.waitUntil(() -> TestApp.visibleTexts(auth.getWindow().getDecorView()).containsAll(List.of("已实名认证", "已真人认证")));
    }
}
