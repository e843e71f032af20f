/*
 * Drives a viewer's room screen against the stub server to check the room's rank views. Gifts are
 * seeded straight into the server's gift log through sent, and then the viewer Bob enters Anna's
 * live room. The test follows three taps in order: the top contributor's avatar, the rank entry
 * and the rank dialog. It checks the started intents and the dialog's list. The server field comes
 * from ServerTest and is shared by the helper and the test.
 */
package com.pelvonor.chat.modules.room.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupTest;
import com.pelvonor.stub.server.RoomRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomRankFragmentTest extends ServerTest {
    /** A gift as the gift routes log it. */
    private void sent(OtherDevice from, OtherDevice to, long coins) {
        // Writes the record directly into the server-side gift log rather than through the gift
        // UI, so the rank data exists before any screen opens. The room_id is set to the
        // receiver's uid, so a gift to an anchor lands in that anchor's room, and time is the
        // current clock.
        RoomRoutes.giftLogs(server).add(new JSONObject().fluentPut("from_uid", from.uid).fluentPut("to_uid", to.uid)
                .fluentPut("room_id", to.uid).fluentPut("coins", coins).fluentPut("time", System.currentTimeMillis()));
    }

    @Test
    public void roomRankListsWhatWasSentToTheRoomAndItsTopContributors() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        OtherDevice carl = new OtherDevice(server, "13900000003", "Carl");
        OtherDevice dora = new OtherDevice(server, "13900000004", "Dora");
        // Carl sends 100 and Dora 50, so Carl is the top contributor the avatar check expects. The
        // room's total is 50 + 100 = 150, the score asserted for Anna below.
        sent(dora, anna, 50);
        sent(carl, anna, 100);
        // The room is entered only after both gifts are logged, so its first load already sees
        // them.
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);

        // the top contributor's face leads to their homepage
        TestApp.waitUntil(() -> room.findViewById(R.id.room_user_fans_first_avator).getTag() != null);
        // The click comes only after the wait above sees a tag set on the first avatar view.
        room.findViewById(R.id.room_user_fans_first).performClick();
        // getNextStartedActivity pops the intent Robolectric recorded for this activity, so each
        // check reads the intent started by the click just before it.
        Intent homepage = shadowOf(room).getNextStartedActivity();
        assertEquals(carl.uid, homepage.getLongExtra("uid", 0));

        // the rank entry opens the rank screen with the rank menus the room carries
        room.findViewById(R.id.cl_bean).performClick();
        Intent ranks = shadowOf(room).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), ranks.getComponent().getClassName());
        // The rank screen's intent is expected to carry two entries in its rank_config string
        // list.
        assertEquals(2, ranks.getStringArrayListExtra("rank_config").size());

        room.findViewById(R.id.cl_rank).performClick();
        // dialogWithText waits until the latest dialog's title view has text, so the dialog is
        // taken only after its title is filled.
        Dialog rank = RoomFansGroupTest.dialogWithText(R.id.tv_title);
        RecyclerView list = rank.findViewById(R.id.lrv_one_to_one_list);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("日榜", ((TextView) rank.findViewById(R.id.tv_title)).getText().toString());
        // Robolectric does not lay these views out on its own, so the list is measured and laid
        // out by hand at 1000 by 1000 pixels; without this, getChildAt(0) finds no child to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("150", ((TextView) list.getChildAt(0).findViewById(R.id.tv_score)).getText().toString());
        assertEquals("未上榜", ((TextView) rank.findViewById(R.id.room_rank_now_rank)).getText().toString());
    }
}
