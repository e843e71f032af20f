/*
 * Tests the screens that a homepage opens. The own header photo opens full size, and back closes
 * it. Another user's recorded video plays over their avatar until the screen pauses. The dynamics
 * title opens a list of posts, in which only video posts carry a play mark, and the user's own
 * empty list shows the empty text. homepage opens a page by its String uid and waits for it to
 * load. tapRow scrolls the profile list until it finds the row with a given text and taps it.
 */
package com.pelvonor.chat.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The screens that the homepage opens: the photo, the verification video, a user's dynamics. */
@RunWith(RobolectricTestRunner.class)
public class HomepageScreensTest extends ServerTest {

    private static Activity homepage(Activity from, long uid) {
        // The uid is passed as a String, and the method returns once the content container is
        // visible and the list has rows.
        Activity home = TestApp.start(new Intent(from, HomepageActivity.class).putExtra("uid", String.valueOf(uid)));
        TestApp.waitUntil(() -> home.findViewById(R.id.cl_content_container).getVisibility() == View.VISIBLE
                && ((ViewGroup) home.findViewById(R.id.recyclerview)).getChildCount() > 0);
        return home;
    }

    /** The image that a drawee view was asked to show. */
    private static String imageOf(Activity a, int id) {
        // The drawee's controller, turned into text; the checks look for the image URL inside it.
        // String.valueOf gives "null" when there is no controller.
        return String.valueOf(((SimpleDraweeView) a.findViewById(id)).getController());
    }

    /** Taps the row of the profile list that shows this text, scrolling to it. */
    private static void tapRow(Activity home, String text) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Scrolls one position at a time and runs the looper 20 ms so rows bind. It taps the first
        // bound row whose visible texts include the whole text as one element, so a title with a
        // count does not match the bare title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (int j = 0; j < list.getChildCount(); j++) {
                if (TestApp.visibleTexts(list.getChildAt(j)).contains(text)) {
                    list.getChildAt(j).performClick();
                    return;
                }
            }
        }
        // Reached only after every position has been scrolled through without a match.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theHeaderPhotoOfOnesOwnHomepageOpensFullSizeAndBackClosesIt() {
        Activity main = TestApp.newUserAtMain(server, "13800000251", "小照");
        User me = server.userByPhone("13800000251");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.cl_userinfo).performClick();
        Activity home = TestApp.next(main);
        // Waits for the header photo pager to have a page before tapping it.
        TestApp.waitUntil(() -> ((ViewGroup) home.findViewById(R.id.viewpager_pic)).getChildCount() > 0);
        ((ViewGroup) home.findViewById(R.id.viewpager_pic)).getChildAt(0).performClick();
        Activity photo = TestApp.next(home);

        assertTrue(photo instanceof PhotoBigViewerActivity);
        assertTrue(TestApp.visibleTexts(photo.getWindow().getDecorView()).contains("照片"));
        // The full-size image URL comes from OtherUtils.getFileUrl on the user's avatar; the
        // message shows the controller text when the check fails.
        assertTrue(imageOf(photo, R.id.sdv_photo), imageOf(photo, R.id.sdv_photo).contains(OtherUtils.getFileUrl(me.avatar)));
        photo.findViewById(R.id.tv_bar_back).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aUsersRecordedVideoPlaysOverTheirAvatarUntilTheScreenPauses() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000252", "Anna");
        // Records the clip as Anna's verification video. The first page of her header pager then
        // starts the video screen instead of the photo screen.
        anna.call("video/auth_create", "type=auth_video&filename=anna_clip.mp4");
        Activity home = homepage(TestApp.newUserAtMain(server, "13800000252", "小看"), anna.uid);
        ((ViewGroup) home.findViewById(R.id.viewpager_pic)).getChildAt(0).performClick();
        TestApp.pump();
        Intent play = shadowOf(home).getNextStartedActivity();
        // Builds the started intent into an activity through a controller, so the test can drive
        // its lifecycle to pause.
        ActivityController<AuthVideoPlayActivity> controller = Robolectric.buildActivity(AuthVideoPlayActivity.class, play).setup();
        AuthVideoPlayActivity screen = controller.get();

        assertTrue(imageOf(screen, R.id.sdv_poster).contains(OtherUtils.getFileUrl(server.userByUid(anna.uid).avatar)));
        View video = screen.findViewById(R.id.video_view);
        // Reads the video view's private fields videoPath and playing by reflection.
        assertEquals(OtherUtils.getFileUrl("anna_clip.mp4"), ReflectionHelpers.getField(video, "videoPath"));
        assertTrue(ReflectionHelpers.<Boolean>getField(video, "playing"));
        // Pausing the activity should set playing back to false.
        controller.pause();
        assertFalse(ReflectionHelpers.<Boolean>getField(video, "playing"));
    }

    @Test
    public void theDynamicsTitleListsTheUsersPostsWithThePlayMarkOnVideosAndOnesOwnEmptyList() {
        User other = server.newUser();
        other.nickname = "小动";
        other.complete = true;
        other.phone = "13800000163"; // the seed gives the user with this phone a video and then two photos
        Activity main = TestApp.newUserAtMain(server, "13800000253", "小空");
        Activity home = homepage(main, other.uid);
        tapRow(home, "最新动态(3)");
        Activity list = TestApp.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The seed gives this user three posts, with the video first. Row 0 therefore shows the
        // play mark and row 1, a photo, does not.
        TestApp.waitUntil(() -> rows.getChildCount() == 3);
        assertTrue(TestApp.visibleTexts(list.getWindow().getDecorView()).contains("动态"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_video_play_chat_card).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_video_play_chat_card).getVisibility());

        // The app user has no dynamics, so the row title has no count and the list screen shows
        // the empty text with zero rows.
        Activity own = homepage(main, server.userByPhone("13800000253").uid);
        tapRow(own, "最新动态");
        Activity empty = TestApp.next(own);
        TestApp.waitUntil(() -> TestApp.visibleTexts(empty.getWindow().getDecorView()).contains("暂无数据"));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view)).getChildCount());
    }
}
