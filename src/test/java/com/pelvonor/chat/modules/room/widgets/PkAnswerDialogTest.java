/*
 * Checks that a PK invite from a friend reaches the user's own live room and, once accepted, puts
 * the room into PK mode. Bob starts his room as in the invite test, and Anna calls
 * pk/invite_friend on the server with Bob's uid. The answer dialog is found by its filled
 * right_name view before its accept button is tapped.
 */
package com.pelvonor.chat.modules.room.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkAnswerDialogTest extends ServerTest {
    @Test
    public void friendsPkInviteIsAcceptedAndBothRoomsGoIntoPk() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        OtherDevice.appUser(server).goLive();
        RoomController.getInstance().startLiveRoom(main);
        Activity room = TestApp.next(main);
        // Only the existence of pk_layout is awaited here, since its visibility is what later
        // shows the PK has started.
        TestApp.waitUntil(() -> room.findViewById(R.id.pk_layout) != null);

        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        anna.call("pk/invite_friend", "to_uid=" + OtherDevice.appUser(server).uid);
        Dialog answer = RoomFansGroupTest.dialogWithText(R.id.right_name);
        assertEquals("Anna", ((TextView) answer.findViewById(R.id.right_name)).getText().toString());
        // The accept label starts at a 10 second countdown.
        assertEquals("接受(10s)", ((TextView) answer.findViewById(R.id.dialog_accept)).getText().toString());

        answer.findViewById(R.id.dialog_accept).performClick();
        TestApp.waitUntil(() -> room.findViewById(R.id.pk_layout).getVisibility() == View.VISIBLE);
        // Accepting closes the answer dialog; Bob is then shown on the left and the inviter on the
        // right.
        assertFalse(answer.isShowing());
        assertEquals("Bob", ((TextView) room.findViewById(R.id.pk_left_nickname)).getText().toString());
        assertEquals("Anna", ((TextView) room.findViewById(R.id.pk_right_nickname)).getText().toString());
        // in PK mode the top bar hides its PK button
        assertEquals(View.GONE, room.findViewById(R.id.fl_pk_container).getVisibility());
    }
}
