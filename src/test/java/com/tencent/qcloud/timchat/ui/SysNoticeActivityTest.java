/*
 * Opens system notices from the messages tab and checks paging in the load-more list. The first
 * page fills ten items and leaves loading on, and scrolling past the end fetches the second page
 * of two. The list then reports that no more data remains.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysNoticeActivityTest extends ServerTest {
    private Activity main;

    @Before
    public void logIn() {
        main = TestApp.newUserAtMain(server, "13900000074", "公告用户");
    }

    @Test
    public void noticesOpenFromTheMessagesPageListAndPage() {
        main.findViewById(R.id.tv_tab_message).performClick();
        TestApp.pump();
        main.findViewById(R.id.itv_sys_notice).performClick();
        Activity a = TestApp.next(main);
        LoadMoreRecyclerView list = a.findViewById(R.id.recyclerView);
        // Ten items is a full page; fewer would already end paging.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // A full first page leaves paging on; scrolling to its end asks for page 2 (the last 2 notices).
        assertEquals(LoadMoreRecyclerView.Status.STATUS_NORMAL, list.getStatus());
        assertTrue(TestApp.visibleTexts(a.getWindow().getDecorView()).contains("2026-12-12 10:00"));
        // A scroll far larger than the content reaches the end whatever the row heights, which
        // triggers the next page load.
        list.scrollBy(0, 100_000);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA, list.getStatus());
    }
}
