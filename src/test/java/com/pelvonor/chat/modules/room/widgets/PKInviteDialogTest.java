/*
 * Checks the PK dialog of a user's own live room against the stub server. openOwnLiveRoom logs Bob
 * in, marks him live on the server and starts his room, then waits until the PK button container
 * shows. One test starts a random PK and has a second anchor join, so the PK layout fills. The
 * other spends the random chances by starting and cancelling matching, then checks the purchase
 * prompt and its refusal.
 */
package com.pelvonor.chat.modules.room.widgets;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PKInviteDialogTest extends ServerTest {
    private Activity openOwnLiveRoom() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        // goLive is called on the app user's server-side device before the client starts the room.
        OtherDevice.appUser(server).goLive();
        RoomController.getInstance().startLiveRoom(main);
        Activity room = TestApp.next(main);
        // The container may not exist yet, so the null check comes before the visibility check.
        TestApp.waitUntil(() -> room.findViewById(R.id.fl_pk_container) != null
                && room.findViewById(R.id.fl_pk_container).getVisibility() == View.VISIBLE);
        return room;
    }

    /** Opens the PK dialog from the top bar and asks for a random PK. */
    private static void randomPk(Activity room) {
        room.findViewById(R.id.room_pk).performClick();
        // The PK dialog is recognised once its nickname text is filled, and only then is the
        // random button tapped.
        RoomFansGroupTest.dialogWithText(R.id.tv_nickname).findViewById(R.id.tv_random_pK).performClick();
    }

    @Test
    public void randomPkWaitsForAnotherAnchor() throws Exception {
        Activity room = openOwnLiveRoom();
        room.findViewById(R.id.room_pk).performClick();
        Dialog pk = RoomFansGroupTest.dialogWithText(R.id.tv_nickname);
        assertEquals("Bob", ((TextView) pk.findViewById(R.id.tv_nickname)).getText().toString());
        // three chances of three: nothing to buy
        assertEquals(View.INVISIBLE, pk.findViewById(R.id.iv_add_strand).getVisibility());
        pk.findViewById(R.id.tv_random_pK).performClick();
        TestApp.waitUntil(() -> room.findViewById(R.id.room_pk_waiting).getVisibility() == View.VISIBLE);

        // Anna goes live and calls pk/join_season with an empty origin; the test expects this to
        // complete Bob's waiting match and put her on the right side.
        new OtherDevice(server, "13900000001", "Anna").goLive().call("pk/join_season", "origin=");
        TestApp.waitUntil(() -> room.findViewById(R.id.pk_layout).getVisibility() == View.VISIBLE);
        assertEquals("Anna", ((TextView) room.findViewById(R.id.pk_right_nickname)).getText().toString());
    }

    @Test
    public void onceTheChancesAreSpentRandomPkAsksToBuyOne() throws Exception {
        Activity room = openOwnLiveRoom();
        // Three start-and-cancel rounds match the three chances noted in the first test. Each
        // round waits for the waiting view to show and then hide before the next round starts.
        for (int i = 0; i < 3; i++) {
            randomPk(room);
            TestApp.waitUntil(() -> room.findViewById(R.id.room_pk_waiting).getVisibility() == View.VISIBLE);
            // tapped while matching, the PK button offers to stop
            room.findViewById(R.id.room_pk).performClick();
            // The latest dialog here is the stop-matching confirmation opened by the tap on the PK
            // button.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
            TestApp.waitUntil(() -> room.findViewById(R.id.room_pk_waiting).getVisibility() == View.GONE);
        }
        randomPk(room);
        // With the chances used, the fourth request opens a buy prompt instead of matching.
        // Confirming it ends in the too-few-diamonds toast.
        Dialog buy = RoomFansGroupTest.dialogWithText(R.id.tv_content);
        assertEquals("PK次数已用完，是否花费50钻石购买一次？", ((TextView) buy.findViewById(R.id.tv_content)).getText().toString());
        buy.findViewById(R.id.tv_yes).performClick();
        TestApp.waitUntil(() -> "钻石不足".equals(ShadowToast.getTextOfLatestToast()));
    }
}
