package com.pelvonor.chat.modules.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RealCertificationActivityTest extends ServerTest {
    /** Waits until the loading pop-up shown last has gone: the server's answer is in. */
    private static void loaded() {
        Dialog loading = ShadowDialog.getLatestDialog();
        TestApp.waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void theFaceCheckAskedForByTheVideoScreenLetsItRecordAndMarksTheHomepageVerified() {
        Activity main = TestApp.newUserAtMain(server, "13800000072", "小真");
        User me = server.userByPhone("13800000072");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_video).performClick();
        Activity video = TestApp.next(main);
        loaded();
        video.findViewById(R.id.sdv_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Intent certIntent = shadowOf(video).peekNextStartedActivityForResult().intent;
        Activity cert = TestApp.next(video);
        assertTrue(cert instanceof RealCertificationActivity);
        cert.findViewById(R.id.tv_start).performClick();
        TestApp.waitUntil(cert::isFinishing);
        assertEquals(1, me.extra.getIntValue("real_person_state"));
        assertEquals(Activity.RESULT_OK, shadowOf(cert).getResultCode());

        // back on the video screen, which reloads the state: the cover now opens the recorder
        shadowOf(video).receiveResult(certIntent, shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());
        loaded();
        video.findViewById(R.id.sdv_cover).performClick();
        assertTrue(TestApp.next(video) instanceof RecordVideoActivity);

        main.findViewById(R.id.cl_userinfo).performClick();
        Activity home = TestApp.next(main);
        TextView tag = home.findViewById(R.id.tv_auth);
        TestApp.waitUntil(() -> "已认证".contentEquals(tag.getText()));
    }
}
