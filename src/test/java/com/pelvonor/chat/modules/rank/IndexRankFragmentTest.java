/*
 * Tests the rank tab's charm and wealth lists against gifts written straight into the stub
 * server's gift log. gift records one gift dated some days back, user makes a named user, top
 * reads the names in a page's top-three header, and pull fires the page's refresh listener. The
 * first test checks the two tabs, each list's day and week ranking, the user's own row with its
 * one-time reward, and that an answer for one list does not overwrite another. The second checks
 * that the refresh spinner stops when switching back to an already-loaded list.
 */
package com.pelvonor.chat.modules.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.RoomRoutes;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IndexRankFragmentTest extends ServerTest {
    /** A sent gift in the server's log (the gift routes append it there). */
    private void gift(User from, User to, long coins, long daysAgo) {
        JSONObject log = new JSONObject();
        log.put("from_uid", from.uid);
        log.put("to_uid", to.uid);
        log.put("coins", coins);
        // daysAgo is turned into milliseconds. For example, 2 places the gift 172,800,000 ms (two
        // days) before now, which is outside the day list but inside the week list.
        log.put("time", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L);
        RoomRoutes.giftLogs(server).add(log);
    }

    private User user(String nickname) {
        User u = server.newUser();
        u.nickname = nickname;
        return u;
    }

    /** Names of the top three of a rank page, as its header row shows them. */
    private static String top(View page) {
        RecyclerView.ViewHolder header = ((RecyclerView) page.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0);
        // Returns an empty string while the header row is not bound yet, so waitUntil keeps
        // polling instead of failing on null.
        if (header == null) return "";
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3}) {
            TextView name = header.itemView.findViewById(id);
            // Hidden name slots are skipped and the result is trimmed, so a list with two ranked
            // users yields "鲍勃 我" with no trailing blank.
            if (name.getVisibility() == View.VISIBLE) b.append(name.getText()).append(' ');
        }
        return b.toString().trim();
    }

    private static void pull(View page) throws Exception {
        // The private mListener field of SwipeRefreshLayout is read by reflection so that
        // onRefresh can be called directly, standing in for a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.refresh_layout))).onRefresh();
    }

    @Test
    public void rankTabShowsTheMenuTabsAndOwnRowKeepsEachListItsOwnAndPaysARewardOnce() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000002", "我");
        User me = server.userByUid(PreferenceManager.getInstance().getUserId());
        User anna = user("安娜");
        User bob = user("鲍勃");
        gift(anna, bob, 500, 0);
        gift(bob, me, 200, 0);
        // Today Anna sends Bob 500 and Bob sends the user 200; two days ago the user sent Anna
        // 900. Day charm is therefore Bob 500 then the user 200. Week charm is Anna 900, Bob 500,
        // then the user 200. Day wealth is Anna 500 then Bob 200.
        gift(me, anna, 900, 2);

        main.findViewById(R.id.tv_tab_rank).performClick();
        View tabs = main.findViewById(R.id.tab_layout);
        TestApp.waitUntil(() -> TestApp.visibleTexts(tabs).size() == 2);
        assertEquals(Arrays.asList("魅力榜", "财富榜"), TestApp.visibleTexts(tabs));
        ViewPager pager = main.findViewById(R.id.vp_header);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();

        // charm received today: bob, then me, whose row offers the second prize
        View charm = pages.getItem(0).getView();
        TestApp.waitUntil(() -> top(charm).equals("鲍勃 我"));
        assertEquals(View.VISIBLE, charm.findViewById(R.id.my_rank_container).getVisibility());
        // The user ranks second on the day charm list, and the row offers 领取300金币. Claiming it
        // leaves the user's balance at 300 coins.
        assertEquals("2", ((TextView) charm.findViewById(R.id.tv_my_rank_num)).getText().toString());
        TextView receive = charm.findViewById(R.id.tv_receive);
        assertEquals("领取300金币", receive.getText().toString());
        receive.performClick();
        // the reward dialog lists each prize with its picture and count
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_gift_num) != null);
        View prize = ShadowDialog.getLatestDialog().findViewById(R.id.iv_gift);
        assertTrue(((SimpleDraweeView) prize).getController() != null);
        assertEquals(Arrays.asList("已领取", "300金币", "好的"), TestApp.visibleTexts(prize.getRootView()));
        assertFalse(receive.isEnabled());
        assertEquals(300, me.coins);

        // the week list answers after switching back to the day list: the day list stays as it was
        ViewGroup switches = (ViewGroup) ((ViewGroup) charm.findViewById(R.id.switch_view)).getChildAt(0);
        switches.getChildAt(1).performClick();
        switches.getChildAt(0).performClick();
        // After tapping week and then day, the test waits half a second of wall time so that a
        // late week answer would already have arrived and could be seen overwriting the day list.
        long end = System.currentTimeMillis() + 500;
        TestApp.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("鲍勃 我", top(charm));
        switches.getChildAt(1).performClick();
        TestApp.waitUntil(() -> top(charm).equals("安娜 鲍勃 我"));

        // wealth sent today: anna, then bob; charm keeps its week list
        pager.setCurrentItem(1);
        View wealth = pages.getItem(1).getView();
        TestApp.waitUntil(() -> top(wealth).equals("安娜 鲍勃"));
        // The charm page still shows its week ranking after the wealth page loads, so each page
        // keeps its own list.
        assertEquals("安娜 鲍勃 我", top(charm));

        // the day list reloaded: the reward shows as claimed, and a second claim is refused
        switches.getChildAt(0).performClick();
        pull(charm);
        TestApp.waitUntil(() -> receive.getText().toString().equals("已领取"));
        assertFalse(receive.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        receive.performClick();
        // The server refuses the repeated claim, and the balance stays at 300.
        TestApp.waitUntil(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, me.coins);
    }

    @Test
    public void switchingBackToALoadedListBeforeTheOtherAnswersStopsTheSpinner() {
        Activity main = TestApp.newUserAtMain(server, "13800000003", "我");
        gift(user("安娜"), user("鲍勃"), 500, 0);
        main.findViewById(R.id.tv_tab_rank).performClick();
        ViewPager pager = main.findViewById(R.id.vp_header);
        TestApp.waitUntil(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        View charm = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        TestApp.waitUntil(() -> top(charm).equals("鲍勃"));
        SwipeRefreshLayout refresh = charm.findViewById(R.id.refresh_layout);
        ViewGroup switches = (ViewGroup) ((ViewGroup) charm.findViewById(R.id.switch_view)).getChildAt(0);
        switches.getChildAt(1).performClick();
        switches.getChildAt(0).performClick();
        long end = System.currentTimeMillis() + 500;
        TestApp.waitUntil(() -> System.currentTimeMillis() > end);
        // The spinner must be off once the day list is shown again, even though the week list was
        // requested in between.
        assertFalse(refresh.isRefreshing());
    }
}
