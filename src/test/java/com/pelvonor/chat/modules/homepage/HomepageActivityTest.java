/*
 * Tests a user's homepage in two cases. The user's own page, opened from the Me tab, shows profile
 * fields and a gift wall and leads to the editor. Another user's page, opened with a String uid,
 * offers follow, block and remark through the more menu. waitForPage waits for the content and the
 * first list rows. rowTexts scrolls the profile list to collect every row's texts. menu opens the
 * sheet, checks that two items are present and taps one of them by its text through tapText.
 */
package com.pelvonor.chat.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest extends ServerTest {
    private static List<String> texts(Activity a) {
        // All visible texts in the activity's window, not only those in the list.
        return TestApp.visibleTexts(a.getWindow().getDecorView());
    }

    /** The texts of all rows of the profile list, scrolled through from top to bottom. */
    private static List<String> rowTexts(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        List<String> out = new ArrayList<>();
        // Scrolls to each adapter position and lets the main looper run 20 ms, so the RecyclerView
        // binds that row. Rows already on screen are added again on later steps, so the list has
        // duplicates; the callers only check contains.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            out.addAll(TestApp.visibleTexts(list));
        }
        return out;
    }

    private static void waitForPage(Activity home) {
        // The page counts as loaded once the content container is visible and the profile list has
        // at least one row.
        TestApp.waitUntil(() -> home.findViewById(R.id.cl_content_container).getVisibility() == View.VISIBLE
                && ((ViewGroup) home.findViewById(R.id.recyclerview)).getChildCount() > 0);
    }

    /** Opens the more menu and taps the item with this text. */
    private static void menu(Activity home, String item, String otherItem) {
        home.findViewById(R.id.tv_bar_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<String> items = TestApp.visibleTexts(sheet.getWindow().getDecorView());
        // Both items have to be in the sheet. After an action, the next call names the flipped
        // item; for example, follow becomes unfollow.
        assertTrue(items.toString(), items.contains(item) && items.contains(otherItem));
        // The result of tapText is not checked. An item that is never found is only noticed later,
        // when the expected toast does not appear.
        tapText(sheet.getWindow().getDecorView(), item);
    }

    private static boolean tapText(View v, String text) {
        // Walks the views depth-first and taps the first TextView whose text equals the given
        // text; contentEquals compares the characters of any CharSequence.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void ownHomepageFromTheMeTabShowsTheUsersDataAndGiftWallAndLeadsToTheEditor() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000051", "小主");
        User me = server.userByPhone("13800000051");
        me.extra.put("sign", "今天也要开心");
        me.extra.put("city", "深圳");
        me.extra.put("height", "170cm");
        OtherDevice fan = new OtherDevice(server, "13900000053", "Fan");
        // 5000 coins is enough for the three gift sends below.
        server.userByUid(fan.uid).coins = 5000;
        // Gift 6 is sent twice, 30 and then 10, and the wall should show it as x40. Gift 2 is sent
        // once with number 2 and shows as x2. roomid=0 sends the gifts outside any room.
        for (String gift : new String[]{"6&number=30", "6&number=10", "2&number=2"}) {
            fan.call("gift_log/create", "roomid=0&to_uid=" + me.uid + "&gift_id=" + gift);
        }
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.cl_userinfo).performClick();
        Activity home = TestApp.next(main);
        waitForPage(home);
        List<String> shown = rowTexts(home);
        assertTrue(shown.toString(), shown.contains("ID: " + me.uid) && shown.contains("深圳")
                && shown.contains("今天也要开心") && shown.contains("170cm") && shown.contains("所在地：深圳"));
        assertTrue(shown.toString(), shown.containsAll(List.of("礼物墙", "香水", "x40", "玫瑰", "x2")));
        // The bottom bar is hidden on one's own page and visible on another user's page.
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom).getVisibility());

        // On one's own page the right-hand bar item opens the profile editor.
        home.findViewById(R.id.tv_bar_right2).performClick();
        assertTrue(TestApp.next(home) instanceof EditUserInfoActivity);
    }

    @Test
    public void anotherUsersHomepageCanBeFollowedBlockedAndRemarkedWithTheMenuTextFlipping() {
        User other = server.newUser();
        other.nickname = "小红";
        other.gender = 2;
        other.complete = true;
        other.phone = "13800000163"; // the seed gives the user with this phone three dynamics
        Activity main = TestApp.newUserAtMain(server, "13800000052", "小蓝");
        User me = server.userByPhone("13800000052");
        // as the rank and room lists open it: the uid as a String
        Activity home = TestApp.start(new Intent(main, HomepageActivity.class).putExtra("uid", String.valueOf(other.uid)));
        waitForPage(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_fav).getVisibility());

        // Follow adds the uid to follows on the server. After pump the follow button in the bottom
        // bar is hidden, and the menu now offers unfollow.
        menu(home, "关注", "加入黑名单");
        TestApp.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.extra.getJSONArray("follows").contains(other.uid));
        TestApp.pump();
        assertEquals(View.GONE, home.findViewById(R.id.ll_fav).getVisibility());
        menu(home, "取消关注", "加入黑名单");
        TestApp.waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.extra.getJSONArray("follows").isEmpty());

        // Blocking works the same way: the uid is added to blacks, and the menu then offers the
        // remove-from-blacklist item.
        menu(home, "加入黑名单", "关注");
        TestApp.waitUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.extra.getJSONArray("blacks").contains(other.uid));
        menu(home, "移出黑名单", "关注");
        TestApp.waitUntil(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.extra.getJSONArray("blacks").isEmpty());

        // The remark dialog saves the remark under the other user's uid (a String key) in remarks.
        // The page then shows the remark in full-width parentheses.
        menu(home, "设置备注", "关注");
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.et_remark)).setText("同事小红");
        remark.findViewById(R.id.tv_remark_ok).performClick();
        TestApp.waitUntil(() -> texts(home).contains("（同事小红）"));
        assertEquals("同事小红", me.extra.getJSONObject("remarks").getString(String.valueOf(other.uid)));
        // The seeded dynamics count appears in the title row of the profile list.
        assertTrue(rowTexts(home).contains("最新动态(3)"));
    }
}
