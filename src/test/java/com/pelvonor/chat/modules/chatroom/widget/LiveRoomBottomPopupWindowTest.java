/*
 * Drives the anchor's "more" popup and the room's bottom icons. In a live room the test covers
 * muting and unmuting the mic, sharing, and the turntable and lucky-bag games. In a voice room it
 * covers locking the room with a password, which is checked from another device's room/in calls.
 * Each openMore call taps the icon again and returns the popup that was shown most recently. This
 * is how a label is read again after an action has closed the popup.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.luckybag.LuckyBagDialog;
import com.pelvonor.chat.modules.turntable.AppTurntableDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomBottomPopupWindowTest extends ServerTest {
    /**
     * Taps the more icon and returns the latest popup that Robolectric's application shadow
     * recorded. A popup closed by an earlier tap is never returned again, because each call opens
     * a new one.
     */
    private static PopupWindow openMore(Activity room) {
        room.findViewById(R.id.iv_more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void anchorMutesAndUnmutesSharesTheRoomAndOpensItsGames() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        // Marks the app's own user as live on the server before startLiveRoom. TestApp.next then
        // yields the room activity that main started.
        OtherDevice.appUser(server).goLive();
        RoomController.getInstance().startLiveRoom(main);
        Activity room = TestApp.next(main);
        // Polls until the more icon is in the layout; until then findViewById returns null and the
        // tap below would fail.
        TestApp.waitUntil(() -> room.findViewById(R.id.iv_more) != null);

        PopupWindow more = openMore(room);
        View micItem = more.getContentView().findViewById(R.id.mic);
        // Before the tap the item offers the mute label. After the tap the popup is closed, the
        // room helper reports the mic off, and a newly opened popup offers the unmute label.
        assertEquals("闭麦", ((TextView) micItem.findViewById(R.id.tv_more_action_desc)).getText().toString());
        micItem.performClick();
        assertTrue(!more.isShowing());
        assertEquals(false, RoomController.getInstance().getBaseRoomHelper().isMicOn());
        assertEquals("开麦", ((TextView) openMore(room).getContentView().findViewById(R.id.mic)
                .findViewById(R.id.tv_more_action_desc)).getText().toString());

        openMore(room).getContentView().findViewById(R.id.share).performClick();
        // Lets the share dialog's fragment transaction commit, so the fragment can be found under
        // the tag "room_share".
        TestApp.pump();
        assertTrue(((androidx.fragment.app.FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("room_share")
                instanceof com.pelvonor.chat.common.share.GalaShareDialog);

        room.findViewById(R.id.iv_turntable).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppTurntableDialog);
        // Dismisses the turntable dialog before the lucky bag is tapped; the lucky bag is then
        // looked up as a fragment by its tag, not as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        room.findViewById(R.id.iv_lucky_bag).performClick();
        TestApp.pump();
        assertTrue(((androidx.fragment.app.FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("lucky_bag") instanceof LuckyBagDialog);
    }

    @Test
    public void voiceRoomAnchorLocksTheRoomWithAPassword() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        // A voice room is started without goLive; the more popup of that room holds the password
        // item.
        RoomController.getInstance().startVoiceRoom(main);
        Activity room = TestApp.next(main);
        TestApp.waitUntil(() -> room.findViewById(R.id.iv_more) != null);

        View lock = openMore(room).getContentView().findViewById(R.id.action_set_room_pwd);
        assertEquals("设置房间密码", ((TextView) lock.findViewById(R.id.tv_more_action_desc)).getText().toString());
        lock.performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The password dialog's custom view is the EditText itself, so the shadow's getView can be
        // cast to it directly.
        android.widget.EditText pwd = (android.widget.EditText) shadowOf(ask).getView();
        pwd.setText("1234");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens a new popup on each poll until the item's label changes from the set label to the
        // change label, which happens once the password has been saved.
        TestApp.waitUntil(() -> "修改房间密码".equals(((TextView) openMore(room).getContentView().findViewById(R.id.action_set_room_pwd)
                .findViewById(R.id.tv_more_action_desc)).getText().toString()));

        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna");
        long bob = OtherDevice.appUser(server).uid;
        // Without pwd the server answers err_code need_pwd; with the password set above, the same
        // room/in call answers status ok.
        assertEquals("need_pwd", anna.call("room/in", "id=" + bob).getString("err_code"));
        assertEquals("ok", anna.call("room/in", "id=" + bob + "&pwd=1234").getString("status"));
    }
}
