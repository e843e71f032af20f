package com.pelvonor.chat.modules.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensWithTheRankConfigARoomPassesAndClosesWithoutOne() {
        TestApp.newUserAtMain(server, "13800000006", "我");
        ArrayList<String> config = new ArrayList<>();
        JSONArray ranks = server.seed().getJSONObject("menu_config").getJSONArray("rank");
        for (int i = 0; i < ranks.size(); i++) config.add(ranks.getJSONObject(i).toJSONString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("from", RankActivity.FROM_ROOM).putStringArrayListExtra(RankActivity.RANK_CONFIG, config);
        Activity rank = TestApp.start(intent);
        TestApp.pump();
        assertEquals(Arrays.asList("魅力榜", "财富榜"), TestApp.visibleTexts(rank.findViewById(R.id.tab_layout)));
        assertEquals(View.GONE, rank.findViewById(R.id.ll_anchor_info).getVisibility());
        rank.findViewById(R.id.iv_rank_back).performClick();
        assertTrue(rank.isFinishing());

        assertTrue(TestApp.start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)).isFinishing());
    }
}
