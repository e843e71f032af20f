/*
 * Tests the room screen against the stub server. Before each test, setUp has a second device go
 * live in its own room. enterRoom is the shared way in, also used by the voice-room tests: it
 * finds the owner's cell in the home list, taps it and returns once the room has loaded an
 * audience. Other rooms are opened through RoomController.startVoiceRoom. The server's records
 * (follower count, coins) are read back through OtherDevice calls to check what the app's actions
 * changed.
 */
package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;
import com.pelvonor.chat.modules.room.activities.RoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest extends ServerTest {
    private OtherDevice anna;

    @Before
    public void setUp() throws Exception {
        anna = new OtherDevice(server, "13900000001", "Anna").goLive();
    }

    /** From the main screen, logged in: a tap on the room's cell of the home list. */
    public static Activity enterRoom(Activity main, long ownerUid) {
        // The adapter is cast to IndexLiveListItemAdapter so that beans can be read by position.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        IndexLiveListItemAdapter cells = (IndexLiveListItemAdapter) list.getAdapter();
        // A one-element array lets the lambda write the found index. Null beans are skipped, and
        // if several beans match, the last index wins.
        int[] cell = {-1};
        TestApp.waitUntil(() -> {
            for (int i = 0; i < cells.getItemCount(); i++) {
                LiveList2Model.LiveList2Bean bean = cells.getLiveListItem(i);
                if (bean != null && bean.id == ownerUid) cell[0] = i;
            }
            return cell[0] >= 0;
        });
        // Scrolling and pumping give that position a laid-out view holder. Without it,
        // findViewHolderForAdapterPosition returns null and the click fails.
        list.scrollToPosition(cell[0]);
        TestApp.pump();
        list.findViewHolderForAdapterPosition(cell[0]).itemView.findViewById(R.id.fl_content).performClick();
        Activity room = TestApp.next(main);
        assertTrue(room instanceof RoomActivity);
        // The room counts as entered only once its users container exists and the audience adapter
        // holds at least one entry. Callers rely on this before reading the room.
        TestApp.waitUntil(() -> room.findViewById(R.id.users_container) != null
                && ((RecyclerView) room.findViewById(R.id.listView_audience)).getAdapter().getItemCount() > 0);
        return room;
    }

    @Test
    public void enteredRoomShowsItsOwnerAndAudience() throws Exception {
        Activity room = enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);

        // The nickname label is expected to carry a trailing space.
        assertEquals("Anna ", ((TextView) room.findViewById(R.id.textView_nickname)).getText().toString());
        // Two online: the owner and the app user who just entered.
        assertEquals("2", ((TextView) room.findViewById(R.id.tv_online_count)).getText().toString());
        // the owner is shown in the header, not among the audience
        assertEquals(1, ((RecyclerView) room.findViewById(R.id.listView_audience)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, room.findViewById(R.id.button_Fav).getVisibility());
    }

    @Test
    public void followingTheOwnerRaisesTheirFanCount() throws Exception {
        Activity room = enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);

        room.findViewById(R.id.button_Fav).performClick();
        TestApp.waitUntil(() -> room.findViewById(R.id.button_Fav).getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The owner's own info reports one follower, so the follow reached the server.
        assertEquals(1, anna.call("user/info", "row=follow_count").getIntValue("follow_count"));
    }

    @Test
    public void dailySignInCreditsItsPrizeOnceAndIsRefusedTheSecondTime() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        Activity first = enterRoom(main, anna.uid);
        // a second screen of the room, opened before the first one signs in
        Activity second = TestApp.start(new android.content.Intent(main, RoomActivity.class));
        TestApp.waitUntil(() -> second.findViewById(R.id.user_sign_in) != null);

        first.findViewById(R.id.user_sign_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The first screen's sign-in row hides once the sign-in goes through. The latest dialog
        // after that is the prize.
        TestApp.waitUntil(() -> first.findViewById(R.id.ll_sign_in).getVisibility() == View.GONE);
        Dialog prize = ShadowDialog.getLatestDialog();
        assertEquals("x10", ((TextView) prize.findViewById(R.id.room_sign_in_coin)).getText().toString());
        // The balance is read from the server using the app's own stored token.
        assertEquals(10, OtherDevice.call(server, "user/info", "token=" + com.pelvonor.chat.PreferenceManager.getInstance().getToken() + "&row=coins").getIntValue("coins"));

        // The second screen still offers sign-in, but the server is expected to refuse it. The
        // balance read again stays at 10, so nothing was credited twice.
        second.findViewById(R.id.user_sign_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        TestApp.waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, OtherDevice.call(server, "user/info", "token=" + com.pelvonor.chat.PreferenceManager.getInstance().getToken() + "&row=coins").getIntValue("coins"));
    }

    @Test
    public void lockedVoiceRoomAsksForItsPassword() throws Exception {
        OtherDevice dora = new OtherDevice(server, "13900000004", "Dora");
        // The room_lock value set here becomes the room's password.
        dora.call("user/set", "key=room_lock&value=1234");
        dora.call("room/in", "id=" + dora.uid + "&type=voice");
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(dora.uid));
        Activity room = TestApp.next(main);

        // A wrong password first, then the right one. Each pass waits for a showing AlertDialog,
        // so the loop only completes if the wrong password brings the prompt back.
        for (String pwd : new String[]{"1111", "1234"}) {
            TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) org.robolectric.Shadows.shadowOf(ask).getView()).setText(pwd);
            ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The voice seat view appearing is taken as the sign that the room opened after the right
        // password.
        TestApp.waitUntil(() -> room.findViewById(R.id.voice_seat_view) != null);
        assertEquals("Dora ", ((TextView) room.findViewById(R.id.textView_nickname)).getText().toString());
    }

    @Test
    public void aHornBlownInALiveRoomShowsItsBannerToThoseWhoComeDuringItAndToThoseInIt() throws Exception {
        OtherDevice carl = new OtherDevice(server, "13900000003", "Carl");
        carl.call("room/in", "id=" + anna.uid);
        Activity room = null;
        // In the first pass the app enters only after the horn was sent. The second pass reuses
        // the open room, so this covers both a late joiner and someone already present.
        for (String text : new String[]{"hello", "again"}) {
            // The balance is reset on every pass so the gift can be bought again.
            server.userByUid(carl.uid).coins = 200;
            // the golden egg's fourth prize is a speaker (喇叭) into the bag; each horn uses one
            carl.call("gift_log/create", "gift_id=31&to_uid=" + anna.uid + "&roomid=" + anna.uid + "&number=4");
            carl.call("room/chat", "roomid=" + anna.uid + "&fly=2&content=" + text);
            if (room == null) room = enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
            TextView horn = room.findViewById(R.id.room_laba);
            TestApp.waitUntil(() -> horn.getVisibility() == View.VISIBLE && ("Carl：" + text).equals(horn.getText().toString()));
        }
    }

    @Test
    public void anAudienceListArrivingAfterTheRoomWasLeftIsDropped() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        OtherDevice dora = new OtherDevice(server, "13900000004", "Dora");
        dora.call("room/in", "id=" + dora.uid + "&type=voice");
        // the user leaves the room right after it asks for its audience list, before the reply comes
        RequestQueue.RequestEventListener leave = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("room/user_list")) {
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(OtherDevice::leaveAppRoom);
            }
        };
        MySingleton.getInstance().getRequestQueue().addRequestEventListener(leave);
        for (long owner : new long[]{anna.uid, dora.uid}) { // a live room, then a voice room
            RoomController.getInstance().startVoiceRoom(main, String.valueOf(owner));
            Activity room = TestApp.next(main);
            // A null room manager shows the leave has gone through.
            TestApp.waitUntil(() -> RoomController.getInstance().getRoomManager() == null);
            // One more second of wall-clock time gives a late reply the chance to arrive before
            // the list is checked.
            long end = System.currentTimeMillis() + 1000;
            TestApp.waitUntil(() -> System.currentTimeMillis() > end);
            // The late audience reply must have been dropped, leaving the list empty.
            assertEquals(0, ((RecyclerView) room.findViewById(R.id.listView_audience)).getAdapter().getItemCount());
        }
        // The listener is removed at the end so it does not act on later requests in the shared
        // queue.
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(leave);
    }
}
