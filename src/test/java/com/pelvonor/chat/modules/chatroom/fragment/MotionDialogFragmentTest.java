/*
 * Enters a voice room as a second user and opens the motion picker from the room's motion button.
 * It taps the first of the picker's two motions, then expects that user's sent-motion line in the
 * room's message list and the picker gone.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.session.gift.GiftPickerViewTest;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionDialogFragmentTest extends ServerTest {
    @Test
    public void aTappedMotionGoesToTheRoomChat() throws Exception {
        User owner = server.newUser();
        owner.nickname = "主播小美";
        Activity room = GiftPickerViewTest.enterVoiceRoom(server, owner, "13900000092", "动作用户");

        room.findViewById(R.id.iv_motion).performClick();
        TestApp.pump();
        // The picker is a dialog fragment added under the tag motion_picker, so its grid is found
        // in the dialog's view tree, not the activity's.
        MotionDialogFragment motions = (MotionDialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("motion_picker");
        RecyclerView grid = motions.getDialog().findViewById(R.id.motion_view);
        // The grid fills asynchronously, so the test waits for both items before tapping the
        // first.
        TestApp.waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("动作用户: 发送了动作 挥手"));
        assertFalse(motions.isAdded());
        room.finish();
    }
}
