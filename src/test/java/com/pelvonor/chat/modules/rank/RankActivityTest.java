/*
 * Tests the standalone rank screen. Opened from a room, it receives the rank entries of the
 * server's menu_config seed as JSON strings, shows the two rank tabs with the anchor info hidden,
 * and closes on back; without that config it finishes at once. A recreated screen holds a single
 * fragment. A clickable 钻石榜 link in a room system message opens the screen on its second page.
 * find searches a view tree for a TextView by its text.
 */
package com.pelvonor.chat.modules.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.JSONArray;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.stub.server.RoomRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest extends ServerTest {
    @Test
    public void opensWithTheRankConfigARoomPassesAndClosesWithoutOne() {
        TestApp.newUserAtMain(server, "13800000006", "我");
        ArrayList<String> config = new ArrayList<>();
        JSONArray ranks = server.seed().getJSONObject("menu_config").getJSONArray("rank");
        // Each rank entry is passed as its JSON string, the form the RANK_CONFIG extra carries.
        for (int i = 0; i < ranks.size(); i++) config.add(ranks.getJSONObject(i).toJSONString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("from", RankActivity.FROM_ROOM).putStringArrayListExtra(RankActivity.RANK_CONFIG, config);
        Activity rank = TestApp.start(intent);
        TestApp.pump();
        assertEquals(Arrays.asList("魅力榜", "财富榜"), TestApp.visibleTexts(rank.findViewById(R.id.tab_layout)));
        assertEquals(View.GONE, rank.findViewById(R.id.ll_anchor_info).getVisibility());
        rank.findViewById(R.id.iv_rank_back).performClick();
        assertTrue(rank.isFinishing());

        // Started with no extras, the screen is already finishing when start returns.
        assertTrue(TestApp.start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)).isFinishing());
    }

    @Test
    public void aRecreatedRankScreenShowsTheRankingOnce() {
        TestApp.newUserAtMain(server, "13800000008", "我");
        ArrayList<String> config = new ArrayList<>();
        config.add(server.seed().getJSONObject("menu_config").getJSONArray("rank").getJSONObject(0).toJSONString());
        ActivityController<RankActivity> rank = Robolectric.buildActivity(RankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putStringArrayListExtra(RankActivity.RANK_CONFIG, config)).setup();
        rank.recreate();
        TestApp.pump();
        // After recreate, exactly one fragment is in the manager, so the restored fragment is not
        // joined by a second copy.
        assertEquals(1, rank.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theDiamondRankLinkOfARoomNoticeOpensTheWealthRank() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000007", "Bob"), anna.uid);
        // The custom nickname part names the action rank/diamond and the title 钻石榜, and the test
        // expects the message list to show that title as a clickable line.
        RoomRoutes.push(server, anna.uid, "room_sys_msg", JSON.parseObject("{'type':'draw_log','win_coin':'100','gift_number':'1',"
                + "'gift_id':'2','custom':{'nickname':{'action':'rank/diamond','title':'钻石榜'}}}"));
        TextView[] line = new TextView[1];
        // A one-slot array holds the found view because the lambda cannot assign a local variable.
        TestApp.waitUntil(() -> (line[0] = find(room.findViewById(R.id.room_message_list), "钻石榜")) != null);
        Spanned text = (Spanned) line[0].getText();
        // The line's first ClickableSpan is invoked directly, as a tap on the link would do.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(line[0]);
        Activity rank = TestApp.next(room);
        TestApp.pump();
        // Page index 1 is the second tab, 财富榜, in the tab order the first test checks.
        assertEquals(1, ((ViewPager) rank.findViewById(R.id.vp_header)).getCurrentItem());
    }

    private static TextView find(View v, String text) {
        // Searches depth-first: the view itself is checked before each child in order, and the
        // first TextView whose text contains the string is returned, or null when none does. Views
        // that are not ViewGroups skip the loop through its condition.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
