/*
 * Checks the anchor rate screen, opened from the Me tab, against gifts seeded into the stub
 * server's gift log. It covers the total, base and added rates, the task list and the level
 * dialog. The test expects a base of 35% plus an added 3%, shown as a total of 38%.
 */
package com.pelvonor.chat.modules.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MLRateActivityTest extends ServerTest {
    @Test
    public void rateScreenShowsTheCommissionOfTheAnchorLevelAndTodaysTasks() {
        Activity main = TestApp.newUserAtMain(server, "13800000021", "小云");
        User u = server.userByPhone("13800000021");
        // 12000 coins of gifts received today: live level 13 (1000 a level), and the gift task done
        List<JSONObject> logs = server.state("gift_logs", java.util.ArrayList::new);
        logs.add(new JSONObject().fluentPut("from_uid", 1).fluentPut("to_uid", u.uid).fluentPut("coins", 12000).fluentPut("time", System.currentTimeMillis()));
        // and 600 yesterday: yesterday's gift task done, which sets today's added rate
        logs.add(new JSONObject().fluentPut("from_uid", 1).fluentPut("to_uid", u.uid).fluentPut("coins", 600).fluentPut("time", System.currentTimeMillis() - 86_400_000L));
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_anchor_rate).performClick();
        Activity rate = TestApp.next(main);
        TextView total = rate.findViewById(R.id.tvTodayTotalRate);
        // The total is read only once it has text, because the rates arrive after the screen
        // opens.
        TestApp.waitUntil(() -> total.length() > 0);
        assertEquals("今日提成 38%", total.getText().toString());
        assertEquals("35%", ((TextView) rate.findViewById(R.id.tvBaseRate)).getText().toString());
        assertEquals("+3%", ((TextView) rate.findViewById(R.id.tvAddRate)).getText().toString());
        RecyclerView list = rate.findViewById(R.id.recyclerView);
        // The adapter holds seven rows. The list is then scrolled to the last row and laid out at
        // 480 by 2000 so that the lower rows become real views for the text check.
        assertEquals(7, list.getAdapter().getItemCount());
        list.scrollToPosition(6);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> texts = TestApp.visibleTexts(list);
        // On failure the assertion message shows the full list of texts; the check needs the
        // today-task heading, a done label and 0/60 among the visible rows.
        assertTrue(texts.toString(), texts.contains("今日任务") && texts.contains("已完成") && texts.contains("0/60"));

        rate.findViewById(R.id.tvBaseRate).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        RecyclerView rv = levels.findViewById(R.id.rv_level);
        TestApp.pump();
        // Tapping the base rate opens a dialog whose level list holds four entries after the
        // looper runs.
        assertEquals(4, rv.getAdapter().getItemCount());
    }
}
