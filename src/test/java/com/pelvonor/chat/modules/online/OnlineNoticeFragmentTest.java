/*
 * Covers the online-notice page inside the Messages tab's pager and the red dot on that page's tab
 * title. The first test shows the page empty with its status view. While the page is on screen,
 * each followed user who logs in adds one row without raising the OnlineUsersManager dot. Once the
 * pager is back on the first page, a login raises the dot again. The second test watches the
 * title's parent view gain a dot child on a notice, lose it when the title is tapped, and gain it
 * again after the pager leaves the page.
 */
package com.pelvonor.chat.modules.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnlineNoticeFragmentTest extends ServerTest {
    @Test
    public void theMessagesTabsNoticePageIsEmptyThenAppendsEachFollowedUserWhoLogsInAsSeen() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000006", "我");
        OtherDevice anna = new OtherDevice(server, "13800000201", "Anna");
        OtherDevice bob = new OtherDevice(server, "13800000202", "Bob");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + anna.uid);
        OtherDevice.appUser(server).call("fav/create", "fuid=" + bob.uid);
        main.findViewById(R.id.tv_tab_message).performClick();
        TestApp.pump();
        ViewPager pager = main.findViewById(R.id.vp_message);
        pager.setCurrentItem(1);
        TestApp.pump();
        RecyclerView list = main.findViewById(R.id.online_notice_recycle_view);
        // The status view is a sibling of the list inside the page, so it is found through the
        // list's parent.
        View page = (View) list.getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.status_view).getVisibility());

        new OtherDevice(server, "13800000201", "Anna");
        // Each new OtherDevice made with a followed user's phone counts as a fresh login, and here
        // it appends one row.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, page.findViewById(R.id.status_view).getVisibility());
        assertFalse(OnlineUsersManager.getInstance().isShowRedDot());
        new OtherDevice(server, "13800000202", "Bob");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // back on the messages page, the notice page no longer takes notices as seen
        pager.setCurrentItem(0);
        TestApp.pump();
        new OtherDevice(server, "13800000201", "Anna");
        TestApp.waitUntil(OnlineUsersManager.getInstance()::isShowRedDot);
        // Anna's repeated login while the page is off screen raises the dot but leaves the list at
        // two rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theNoticePagesTitleLosesItsDotOnceTheTitleIsTappedUntilTheNextNotice() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000007", "我");
        OtherDevice anna = new OtherDevice(server, "13800000203", "Anna");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + anna.uid);
        main.findViewById(R.id.tv_tab_message).performClick();
        TestApp.pump();
        ArrayList<View> titles = new ArrayList<>();
        main.findViewById(R.id.tab_layout).findViewsWithText(titles, "上线通知", View.FIND_VIEWS_WITH_TEXT);
        // At first the title text's parent holds only the text. The dot is added as a second
        // child, so a child count of 1 means no dot and 2 means a dot.
        ViewGroup title = (ViewGroup) titles.get(0).getParent();
        assertEquals(1, title.getChildCount());

        new OtherDevice(server, "13800000203", "Anna");
        TestApp.waitUntil(() -> title.getChildCount() == 2);   // the red dot
        titles.get(0).performClick();
        TestApp.pump();
        assertEquals(1, title.getChildCount());
        // back on the messages page, the next notice dots the title again
        ((ViewPager) main.findViewById(R.id.vp_message)).setCurrentItem(0);
        new OtherDevice(server, "13800000203", "Anna");
        TestApp.waitUntil(() -> title.getChildCount() == 2);
    }
}
