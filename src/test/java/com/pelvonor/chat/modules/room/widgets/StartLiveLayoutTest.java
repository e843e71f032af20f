/*
 * Walks a new user from the main screen into the start-live screen and checks, in order, each gate
 * before going live. The gates are the real-name prompt that leads to PreAuthActivity, the anchor
 * agreement and the cover picture. tapStart advances the main looper by one second before each tap
 * on the start button. The final check reads the stub server's room table to confirm the room is
 * live.
 */
package com.pelvonor.chat.modules.room.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.auth.PreAuthActivity;
import com.pelvonor.stub.server.RoomRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StartLiveLayoutTest extends ServerTest {
    private static void tapStart(Activity room) {
        // Runs main-thread tasks due within the next second, so work posted by the previous step
        // runs before the start button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        room.findViewById(R.id.button_start).performClick();
    }

    @Test
    public void startingOwnShowAsksForPreAuthAgreementAndCover() throws Exception {
        // Anna is registered on the server through an OtherDevice before the app logs in with the
        // same phone number.
        new OtherDevice(server, "13800000001", "Anna");
        Activity main = TestApp.loginByPhone(server, "13800000001");
        // a woman's floating bar on the me tab: its live button opens my room / start live
        main.findViewById(R.id.tv_tab_me).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_quick_action).getVisibility());
        main.findViewById(R.id.ll_quick_live).performClick();
        // Camera and audio permissions are granted through Robolectric before the start-live
        // button is tapped.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.view_start_live).performClick();
        Activity room = TestApp.next(main);
        // not pre-authenticated: the real-name prompt leads to PreAuthActivity with the user's phone
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals("国家网络直播实名制规定，直播需完成实名认证。", ((TextView) auth.findViewById(R.id.tv_content)).getText().toString());
        auth.findViewById(R.id.tv_yes).performClick();
        // The intent is read from the room activity, which started PreAuthActivity with the user's
        // phone as an extra.
        Intent preAuth = shadowOf(room).getNextStartedActivity();
        assertEquals(PreAuthActivity.class.getName(), preAuth.getComponent().getClassName());
        assertEquals("13800000001", preAuth.getStringExtra("phone"));

        tapStart(room);
        // With the agreement unchecked, the start button only shows a toast; the checkbox is
        // ticked next.
        assertEquals("请先阅读并同意主播协议", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.checkbox_agreement).performClick();
        tapStart(room);
        TestApp.waitUntil(() -> "请先上传直播封面".equals(ShadowToast.getTextOfLatestToast()));

        // Writes a blank 300 by 200 PNG into the public pictures directory before the cover area
        // is tapped. The test then waits for the hint to switch to the change-cover text.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "cover.png"));
        room.findViewById(R.id.relative_avatar).performClick();
        TestApp.waitUntil(() -> "更换封面".contentEquals(((TextView) room.findViewById(R.id.changeCoverHint)).getText()));

        tapStart(room);
        // With all three gates passed, the start container hides and the server marks the user's
        // room as live.
        TestApp.waitUntil(() -> room.findViewById(R.id.start_live_container).getVisibility() == View.GONE);
        assertEquals(true, RoomRoutes.rooms(server).get(PreferenceManager.getInstance().getUserId()).live);
    }
}
