/*
 * Two tests of the dating tab. In the first, 22 complete users are made and all but the first get
 * a token, which puts them online. The list shows a header with the online count over rows loaded
 * by pages, and the header's dating view opens SpeedDatingActivity. In the second, two other
 * devices exist and the app logs in with the second one's phone. Tapping the greeting button on
 * the only row sends a greeting that the first device reads from its IM poll. The chat that opens
 * shows the same text as its last line, aligned to the end.
 */
package com.pelvonor.chat.modules.index.adpater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexDatingListAdapterTest extends ServerTest {
    @Test
    public void theDatingTabListsTheUsersOnlineByPagesAndOpensSpeedDating() {
        for (int i = 0; i < 22; i++) {
            User u = server.newUser();
            u.nickname = "用户" + i;
            u.complete = true;
            // Only users with a token count as online here, so 用户0 appears nowhere in the list.
            if (i > 0) server.newToken(u); // the first is offline
        }
        Activity main = TestApp.newUserAtMain(server, "13800000081", "我");
        main.findViewById(R.id.tv_tab_dating).performClick();
        RecyclerView list = main.findViewById(R.id.rv_dating_list);
        // 21 items = the header + a first page of 20 rows.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("21人在线", ((TextView) header.findViewById(R.id.tv_online_num)).getText().toString());
        // 用户1 comes first: 用户0 has no token, and the rest follow in the order they were made.
        assertEquals("用户1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nickname)).getText().toString());

        list.scrollBy(0, 100000);
        // The scroll loads a second page with the single remaining row: 21 + 1 = 22.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        // Scrolls to the last position and pumps, so its holder exists before it is read.
        TestApp.pump();
        assertEquals("用户21", ((TextView) list.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.nickname)).getText().toString());

        // The header view fetched earlier is still used to open speed dating.
        header.findViewById(R.id.dating_view).performClick();
        assertEquals(SpeedDatingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWomansGreetingOnARowReachesTheUsersChannelAndShowsInTheChatItOpens() throws Exception {
        OtherDevice bob = new OtherDevice(server, "13800000092", "Bob");
        new OtherDevice(server, "13800000091", "Anna");
        // The app signs in with the number the second device registered, so it acts as that user.
        Activity main = TestApp.loginByPhone(server, "13800000091");
        main.findViewById(R.id.tv_tab_dating).performClick();
        RecyclerView list = main.findViewById(R.id.rv_dating_list);
        // The header plus one row, which can only be the first device.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.accost).performClick();
        // Waits until an activity start has been recorded, because the chat opens only after the
        // tap's work has run.
        TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity chat = TestApp.next(main);

        // The first entry of the first device's poll holds the greeting as a JSON string in
        // "data", which is parsed a second time here.
        JSONObject greeting = JSON.parseObject(bob.call("im/user_poll", "after=0").getJSONArray("list").getJSONObject(0).getString("data"));
        assertEquals(PreferenceManager.getInstance().getUserId(), greeting.getLongValue("from_uid"));
        LinearLayout lines = chat.findViewById(R.id.ll_messages);
        // The last child is awaited as a TextView, because the sent line appears in the chat only
        // after it loads.
        TestApp.waitUntil(() -> lines.getChildAt(lines.getChildCount() - 1) instanceof TextView);
        TextView line = (TextView) lines.getChildAt(lines.getChildCount() - 1);
        assertEquals(greeting.getString("text"), line.getText().toString());
        assertEquals(Gravity.END, line.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);   // sent by me
    }
}
