/*
 * Drives the speed-dating screen end to end against the test server. A fan first sends the new
 * user two gifts. The main screen's floating button then opens the screen, which must load today's
 * earned score, show the rules text with its tappable link, and upload a picked picture as the
 * room cover. The server's user record and stored files confirm the upload.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DatingPushWillStartRuleLayoutTest extends ServerTest {
    @Test
    public void speedDatingFromTheMainScreenShowsTodaysGiftScoreAndRulesAndUploadsANewRoomCover() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000301", "小红");
        User me = server.userByPhone("13800000301");
        OtherDevice fan = new OtherDevice(server, "13900000301", "Fan");
        // The fan is given 12 coins, and the screen is later expected to report 12 points earned
        // from the two gifts sent next.
        server.userByUid(fan.uid).coins = 12;
        fan.call("gift_log/create", "roomid=0&number=1&gift_id=4&to_uid=" + me.uid);
        fan.call("gift_log/create", "roomid=0&number=1&gift_id=2&to_uid=" + me.uid);

        main.findViewById(R.id.fl_quick_dating).performClick(); // the main screen's floating 速配
        Activity v = TestApp.next(main);
        assertTrue(v instanceof SpeedDatingActivity);
        TextView score = v.findViewById(R.id.tv_today_score);
        // The score arrives asynchronously, so the test waits for any text before comparing it.
        // The progress bar is expected to be gone by then.
        TestApp.waitUntil(() -> score.length() > 0);
        assertEquals("今日已赚取12积分", score.getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.progress_bar).getVisibility());
        TextView label = v.findViewById(R.id.tv_addupdate_cover);
        assertEquals("添加封面", label.getText().toString());

        TextView rules = v.findViewById(R.id.tv_rule_tile);
        Spanned text = (Spanned) rules.getText();
        assertTrue(text.toString().contains("开播前请上传清晰的封面"));
        // Calls the first clickable span's onClick directly, as a tap on the linked words would,
        // and expects its toast.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(rules);
        assertEquals("领取任务", ShadowToast.getTextOfLatestToast());

        // Writes a 400 by 300 image into the shared pictures folder, so the cover picker tapped
        // next has a picture to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "cover.png"));
        v.findViewById(R.id.fl_addupdate_corver).performClick();
        // The upload is asynchronous. The label switching to the change-cover string marks its
        // end, after which the cover image replaces the placeholder icon.
        TestApp.waitUntil(() -> v.getString(R.string.change_cover).contentEquals(label.getText()));
        assertEquals(View.VISIBLE, v.findViewById(R.id.sdv_cover).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.iv_icon).getVisibility());
        // The user's room_cover value on the server must name a file the server actually holds.
        assertNotNull(server.file(me.extra.getString("room_cover")));
    }
}
