/*
 * Seeds the stub server's gift log with one gift the new user sends and one they receive, then
 * opens the level screen from the Me tab. It checks that the screen's pager has the pages 财富等级 and
 * 魅力等级 and that the pager ends up showing the progress texts expected for those two amounts.
 */
package com.pelvonor.chat.modules.me.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest extends ServerTest {
    @Test
    public void levelScreenShowsWealthAndCharmProgressFromTheGiftsSentAndReceived() {
        Activity main = TestApp.newUserAtMain(server, "13800000071", "小级");
        User me = server.userByPhone("13800000071");
        // The list is held by the stub server under "gift_logs" and is created empty on first use.
        // Both entries share one timestamp, so both fall on the current day.
        List<JSONObject> logs = server.state("gift_logs", ArrayList::new);
        long now = System.currentTimeMillis();
        logs.add(new JSONObject().fluentPut("from_uid", me.uid).fluentPut("to_uid", 1).fluentPut("coins", 1250).fluentPut("time", now));
        logs.add(new JSONObject().fluentPut("from_uid", 1).fluentPut("to_uid", me.uid).fluentPut("coins", 2600).fluentPut("time", now));
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.levelview).performClick();
        Activity level = TestApp.next(main);
        assertTrue(level instanceof LevelActivity);
        ViewPager pager = level.findViewById(R.id.rate_fragment_viewpager);
        assertEquals("财富等级", pager.getAdapter().getPageTitle(0));
        assertEquals("魅力等级", pager.getAdapter().getPageTitle(1));
        // The wait polls until both strings are among the pager's visible texts at the same time:
        // 25% is expected from the 1250 coins sent and 60% from the 2600 received. Either page may
        // hold either text, because the check looks across the whole pager.
        TestApp.waitUntil(() -> texts(pager).contains("升级进度：25%") && texts(pager).contains("升级进度：60%"));
    }

    /**
     * Delegates to TestApp.visibleTexts and is called again on every poll, so page content that
     * loads later is seen.
     */
    private static List<String> texts(ViewPager pager) {
        return TestApp.visibleTexts(pager);
    }
}
