/*
 * Drives the incoming video offer end to end against the stub server. A second signed-up device
 * places a video_chat/call to the logged-in app user, and each test waits for a new
 * RecommendDatingDialog to become the latest dialog. The test then clicks the dialog's buttons or
 * lets its countdown run on Robolectric's main looper. Afterwards it reads the server's
 * video_calls list and pop_chat_cancels map to check what the app reported back. setUp puts the
 * shared AVChatController singleton back to idle before every test.
 */
package com.pelvonor.chat.modules.recdating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.avchat.AVChatActivity;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecommendDatingDialogTest extends ServerTest {
    @Before
    public void setUp() {
        // a call screen another test left open
        AVChatController.getInstance().mAvChatStatus = AVChatController.AVChatStatus.eAVChatIdle;
    }

    /**
     * Passing the dialog that was latest before the call lets the wait tell a new offer apart by
     * identity. To wait for a second offer, callers pass the first one. The method blocks until
     * the latest dialog is a different object and a RecommendDatingDialog, then returns it.
     */
    private Dialog offerFrom(OtherDevice caller, Dialog before) throws Exception {
        // The callee is the app's own logged-in user, whose uid is read through
        // OtherDevice.appUser.
        caller.call("video_chat/call", "to_uid=" + OtherDevice.appUser(server).uid + "&created_in=3");
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof RecommendDatingDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** The user's homepage, opened as the rank and room lists open it. */
    private static ActivityController<HomepageActivity> homepage(Activity from, OtherDevice user) {
        // setup() runs the activity through create, start and resume with the uid passed as a
        // string extra. Callers then either tear it down or keep it with get().
        return Robolectric.buildActivity(HomepageActivity.class, new Intent(from, HomepageActivity.class).putExtra("uid", String.valueOf(user.uid))).setup();
    }

    @Test
    public void anOfferShowsAfterAHomepageWasOpenedAndClosed() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000006", "我");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        OtherDevice anna = new OtherDevice(server, "13800000192", "Anna");
        // The homepage goes through its whole lifecycle before any offer arrives, so the assertion
        // below checks that closing a homepage does not keep later offers from showing.
        homepage(main, anna).pause().stop().destroy();
        Dialog pop = offerFrom(anna, ShadowDialog.getLatestDialog());
        assertTrue(pop.isShowing());
        pop.findViewById(R.id.iv_end_call).performClick();
    }

    @Test
    public void anOfferEndsWithItsCountdownAndACallBackAfterItRingsThem() throws Exception {
        // A display time of one second in the server seed lets the countdown run out within the
        // single looper second idled below.
        server.seed().getJSONObject("video_chat").put("display_time", 1);
        Activity main = TestApp.newUserAtMain(server, "13800000007", "我");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        OtherDevice anna = new OtherDevice(server, "13800000193", "Anna");
        Dialog pop = offerFrom(anna, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one looper second the one-second offer is expected to have closed by itself.
        assertFalse(pop.isShowing());
        // This is real wall-clock time, not looper time: a little over a second passes before the
        // homepage is opened.
        Thread.sleep(1100);
        Activity home = homepage(main, anna).get();
        // The homepage's dating button places the app's call back to the caller, and TestApp.next
        // picks up whatever activity that click starts.
        home.findViewById(R.id.ll_home_page_dating).performClick();
        TestApp.next(home);
        List<JSONObject> calls = server.state("video_calls", ArrayList::new);
        TestApp.waitUntil(() -> calls.size() == 2);
        // video_calls keeps calls in order. Index 0 is the caller's offer and index 1 is the app's
        // call back, which is expected not to count as an answer here.
        assertFalse(calls.get(1).getBooleanValue("answer"));
        // Polling the caller's messages from the start must show a video_chat entry, meaning the
        // call back reached them.
        assertTrue(anna.call("im/user_poll", "after=0").getJSONArray("list").toString().contains("video_chat"));
    }

    @Test
    public void theirVideoCallOffersADialogThatCountsDownAndIsHungUpOrPickedUp() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000005", "我");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the main screen's ripple plays out first: its frames move the clock
        OtherDevice anna = new OtherDevice(server, "13800000191", "Anna");

        Dialog pop = offerFrom(anna, ShadowDialog.getLatestDialog());
        assertTrue(pop.isShowing());
        assertEquals("Anna", ((TextView) pop.findViewById(R.id.tv_dating_name)).getText().toString());
        TextView count = pop.findViewById(R.id.tv_delay_time);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the default display time, one looper second leaves (14s), so the counter started at
        // 15.
        assertEquals("(14s)", count.getText().toString());

        pop.findViewById(R.id.iv_end_call).performClick();
        assertFalse(pop.isShowing());
        // Waits until the server has recorded exactly one cancel entry, then checks below that its
        // count is 1.
        TestApp.waitUntil(() -> server.state("pop_chat_cancels", HashMap::new).size() == 1);
        assertEquals(1, ((Map<?, ?>) server.state("pop_chat_cancels", HashMap::new)).values().iterator().next());
        // Two more looper seconds leave the label unchanged, which shows that hanging up stopped
        // the countdown as well as closing the dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("(14s)", count.getText().toString());
        assertTrue(PopVideoChatHelper.checkIsInvalidate());

        // the next offer is picked up: the call screen calls them back, which the server takes as the answer
        Dialog second = offerFrom(anna, pop);
        second.findViewById(R.id.ll_pick_up).performClick();
        assertFalse(second.isShowing());
        // Robolectric records the started intent instead of launching it, so the test builds the
        // call screen itself from that intent.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(anna.uid), call.getStringExtra("uid"));
        ActivityController<AVChatActivity> screen = Robolectric.buildActivity(AVChatActivity.class, call).setup();
        List<JSONObject> calls = server.state("video_calls", ArrayList::new);
        // Three calls are expected: the first offer, the second offer, then the call screen's call
        // back, which must be marked as the answer.
        TestApp.waitUntil(() -> calls.size() == 3);
        assertTrue(calls.get(2).getBooleanValue("answer"));
        // The call screen built here is torn down before the test ends.
        screen.pause().stop().destroy();
    }
}
