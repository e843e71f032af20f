package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysNoticeActivityTest {
    private StubServer server;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        TestApp.newUserAtMain(server, "13900000074", "公告用户");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noticesListAndPage() {
        Activity a = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), SysNoticeActivity.class));
        LoadMoreRecyclerView list = a.findViewById(R.id.recyclerView);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // A full first page leaves paging on; scrolling to its end asks for page 2 (the last 2 notices).
        assertEquals(LoadMoreRecyclerView.Status.STATUS_NORMAL, list.getStatus());
        assertTrue(TestApp.visibleTexts(a.getWindow().getDecorView()).contains("2026-12-12 10:00"));
        list.scrollBy(0, 100_000);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA, list.getStatus());
    }
}
