/*
 * End-to-end run of the video verification flow. The face check comes first, then a recording. The
 * pending state is then checked on the screen, on the server, on reopening, and as the homepage
 * tag. loaded() synchronises with each load by waiting for the loading pop-up to close.
 */
package com.pelvonor.chat.modules.me.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RealVideoAuthActivityTest extends ServerTest {
    /** Waits for the screen's load: its loading pop-up goes when the server's answer is in. */
    private static void loaded() {
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog must be the loading pop-up, which is confirmed by its text view id
        // before the wait.
        assertNotNull(loading.findViewById(R.id.tv_loading_text));
        TestApp.waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void afterTheFaceCheckAVerificationVideoIsRecordedAndLeftPendingReview() {
        Activity main = TestApp.newUserAtMain(server, "13800000061", "小视");
        User me = server.userByPhone("13800000061");
        main.findViewById(R.id.tv_tab_me).performClick();

        // not face-verified yet: the cover asks for the real-person check first, which passes and answers RESULT_OK
        main.findViewById(R.id.tv_video).performClick();
        Activity video = TestApp.next(main);
        loaded();
        video.findViewById(R.id.sdv_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The intent is only peeked, so TestApp.next can still take the started screen. It is kept
        // so the result can be handed back through receiveResult, because Robolectric does not
        // deliver results between activities by itself.
        Intent certIntent = shadowOf(video).peekNextStartedActivityForResult().intent;
        Activity cert = TestApp.next(video);
        assertTrue(cert instanceof RealCertificationActivity);
        cert.findViewById(R.id.tv_start).performClick();
        TestApp.waitUntil(cert::isFinishing);
        // After the check, the server record holds real_person_state 1.
        assertEquals(1, me.extra.getIntValue("real_person_state"));
        assertEquals(Activity.RESULT_OK, shadowOf(cert).getResultCode());

        // back on the video screen, which reloads the state: the cover now opens the recorder
        shadowOf(video).receiveResult(certIntent, shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());
        loaded();
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_add).getVisibility());
        video.findViewById(R.id.sdv_cover).performClick();
        Intent recordIntent = shadowOf(video).peekNextStartedActivityForResult().intent;
        Activity recorder = TestApp.next(video);
        assertTrue(recorder instanceof RecordVideoActivity);
        recorder.findViewById(R.id.tv_record).performClick();
        TestApp.waitUntil(recorder::isFinishing);
        // The recorder's result is routed back the same way as the certification result.
        shadowOf(video).receiveResult(recordIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        TextView status = video.findViewById(R.id.tv_status);
        assertEquals("审核中", status.getText().toString());
        assertEquals(View.GONE, video.findViewById(R.id.iv_add).getVisibility());
        JSONObject saved = me.extra.getJSONArray("videos").getJSONObject(0);
        // The server stores the video with status 0, and the screen shows it as "审核中" with the add
        // icon hidden.
        assertEquals(0, saved.getIntValue("status"));

        // opened again, the screen shows the server's video, still under review
        main.findViewById(R.id.tv_video).performClick();
        Activity again = TestApp.next(main);
        TextView againStatus = again.findViewById(R.id.tv_status);
        // A fresh screen reads its state from the server, so the test waits until the status
        // becomes visible.
        TestApp.waitUntil(() -> againStatus.getVisibility() == View.VISIBLE);
        assertEquals("审核中", againStatus.getText().toString());

        // one's own homepage tag reads verified
        main.findViewById(R.id.cl_userinfo).performClick();
        TextView tag = TestApp.next(main).findViewById(R.id.tv_auth);
        // The tag reads 已认证 even though the video is still under review.
        TestApp.waitUntil(() -> "已认证".contentEquals(tag.getText()));
    }
}
