/*
 * Tests the gift panel of a voice room against the stub server. enterRoom opens the owner's room
 * on the server through a raw HTTP call, logs in a new viewer who enters that room, and gives the
 * viewer 1000 coins on the server user object, which the assertions also read back. openPanel taps
 * the gift button and fetches the panel fragment by its tag, while storeGrid and tap switch the
 * pager and reach grid cells. The tests cover a plain send, a refused send, a pack bought into the
 * bag and opened, an egg prize and the back key.
 */
package com.pelvonor.chat.modules.session.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GiftPickerViewTest extends ServerTest {
    /**
     * The server-side record of the viewer; its coins and extra data are read directly to check
     * what the server charged and stored.
     */
    private User me;
    /**
     * The room owner, created on the server with only a nickname set here.
     */
    private User owner;
    private Activity room;

    @Before
    public void enterRoom() throws Exception {
        owner = server.newUser();
        owner.nickname = "主播小美";
        room = enterVoiceRoom(server, owner, "13900000091", "送礼人");
        me = server.userByPhone("13900000091");
        // The balance is set on the shared server object after login, so the panel reads 1000 when
        // it first loads.
        me.coins = 1000;
    }

    /** A new user, logged in from the launcher, in the voice room of the owner (whose room opens first). */
    public static Activity enterVoiceRoom(StubServer server, User owner, String phone, String nickname) throws Exception {
        // Enters the owner's room as the owner over HTTP with a fresh token, so the room exists on
        // the server before the viewer arrives; the response is only opened and closed.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/room/in?token=" + server.newToken(owner)
                + "&id=" + owner.uid + "&type=voice").openConnection();
        c.getInputStream().close();
        Activity main = TestApp.newUserAtMain(server, phone, nickname);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the main screen's ripple plays out first: its frames move the clock
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(owner.uid));
        Activity room = TestApp.next(main);
        // Waits for the gift button to exist, since openPanel clicks it.
        TestApp.waitUntil(() -> room.findViewById(R.id.iv_gift) != null);
        return room;
    }

    @Test
    public void panelListsGiftsAndCoinsAndASendLowersTheCoins() {
        GiftPickerDialogFragment dialog = openPanel();
        View panel = dialog.getDialog().getWindow().getDecorView();
        TextView money = panel.findViewById(R.id.textView_money);
        // At 1000 the balance is shown with a thousands separator.
        TestApp.waitUntil(() -> "1,000".equals(money.getText().toString()));

        ViewPager pager = panel.findViewById(R.id.gift_gift_viewpager);
        // Pager page 2 holds the store grid; the later tests use page 3 for the bag and page 4 for
        // the eggs.
        pager.setCurrentItem(2);
        RecyclerView grid = dialog.getGiftPickerView().getGiftFragment().getView().findViewById(R.id.rv_gift_grid);
        TestApp.waitUntil(() -> grid.getChildCount() > 0);
        assertEquals("棒棒糖", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_gift_name)).getText().toString());

        grid.getChildAt(1).performClick();   // 玫瑰, 2 coins, a combo gift
        dialog.getGiftPickerView().getGiftFragment().getView().findViewById(R.id.btn_gift_send).performClick();
        // One 2-coin send takes the balance from 1000 to 998, both in the panel and on the server
        // user.
        TestApp.waitUntil(() -> "998".equals(money.getText().toString()));
        assertEquals(998, me.coins);
        assertEquals("Lv.1", ((TextView) panel.findViewById(R.id.gift_layout_level_from)).getText().toString());
        assertEquals("Lv.2", ((TextView) panel.findViewById(R.id.gift_layout_level_to)).getText().toString());
        // The send shows in two places: the combo view carries the sender's nickname, and the
        // message list carries the owner's nickname, the gift name and the count.
        View combo = room.findViewById(R.id.room_continue_gift_view_1);
        assertEquals(View.VISIBLE, combo.getVisibility());
        assertTrue(TestApp.visibleTexts(combo).contains("送礼人"));
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).toString().contains("送给主播小美 玫瑰 x1"));
    }

    @Test
    public void sendWithTooFewCoinsIsRefused() {
        // The balance is lowered before the panel opens, so the first balance it loads is 50.
        me.coins = 50;
        GiftPickerDialogFragment dialog = openPanel();
        View panel = dialog.getDialog().getWindow().getDecorView();
        TextView money = panel.findViewById(R.id.textView_money);
        TestApp.waitUntil(() -> "50".equals(money.getText().toString()));
        RecyclerView grid = storeGrid(dialog, panel);
        tap(grid, 6);   // 钻戒, 100 coins
        dialog.getGiftPickerView().getGiftFragment().getView().findViewById(R.id.btn_gift_send).performClick();
        // The 100-coin item costs more than the 50 held, so the send is refused with a toast. The
        // balance stays 50 on screen and on the server, and the luxury gift view stays hidden.
        TestApp.waitUntil(() -> "钻石不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50", money.getText().toString());
        assertEquals(50, me.coins);
        assertEquals(View.GONE, room.findViewById(R.id.room_luxury_gift_view).getVisibility());
    }

    @Test
    public void aPackBoughtIntoTheBagIsUsedUpWhenOpened() {
        GiftPickerDialogFragment dialog = openPanel();
        View panel = dialog.getDialog().getWindow().getDecorView();
        TextView money = panel.findViewById(R.id.textView_money);
        RecyclerView grid = storeGrid(dialog, panel);
        tap(grid, 9);   // 新人礼包, 100 coins, goes into the bag
        dialog.getGiftPickerView().getGiftFragment().getView().findViewById(R.id.btn_gift_send).performClick();
        // The pack costs 100, so the balance goes from 1000 to 900, and the pack goes into the bag
        // instead of being sent.
        TestApp.waitUntil(() -> "900".equals(money.getText().toString()));
        assertEquals("礼包已放入背包", ShadowToast.getTextOfLatestToast());

        ((ViewPager) panel.findViewById(R.id.gift_gift_viewpager)).setCurrentItem(3);
        View bagPage = dialog.getGiftPickerView().getBagFragment().getView();
        RecyclerView bag = bagPage.findViewById(R.id.rv_gift_grid);
        TestApp.waitUntil(() -> bag.getChildCount() == 1);
        assertEquals("新人礼包", ((TextView) bag.getChildAt(0).findViewById(R.id.tv_gift_name)).getText().toString());
        bag.getChildAt(0).performClick();
        bagPage.findViewById(R.id.btn_gift_send).performClick();
        // Sending a pack from the bag opens a popup window; ShadowPopupWindowLatest returns the
        // content of the latest one.
        View popup = ShadowPopupWindowLatest();
        assertEquals("新人礼包", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        popup.findViewById(R.id.tv_open).performClick();
        // Opening the pack replaces its bag cell with two cells for its contents and empties
        // bag_packs on the server user.
        TestApp.waitUntil(() -> bag.getChildCount() == 2);
        assertEquals("[玫瑰, x10, 蛋糕, x2]", TestApp.visibleTexts(bag).toString());
        assertEquals(0, me.extra.getJSONObject("bag_packs").size());
    }

    @Test
    public void anEggPutsItsPrizeIntoTheBagAndTellsTheRoom() {
        GiftPickerDialogFragment dialog = openPanel();
        View panel = dialog.getDialog().getWindow().getDecorView();
        ((ViewPager) panel.findViewById(R.id.gift_gift_viewpager)).setCurrentItem(4);
        View eggPage = dialog.getGiftPickerView().getEggFragment().getView();
        RecyclerView eggs = eggPage.findViewById(R.id.rv_gift_grid);
        TestApp.waitUntil(() -> eggs.getChildCount() == 2);
        // The panel lists two egg kinds.
        eggs.getChildAt(0).performClick();   // 金蛋, 50 coins; the first prize is 爱心
        eggPage.findViewById(R.id.btn_gift_send).performClick();
        // The 50-coin egg takes the server balance from 1000 to 950.
        TestApp.waitUntil(() -> me.coins == 950);
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("系统消息: 送礼人砸开金蛋，获得爱心"));
        // The prize shows in the panel's award row and, further down, in the bag with a count of
        // one.
        assertEquals("[我的中奖, 爱心, X1]", TestApp.visibleTexts(panel.findViewById(R.id.my_award_layout)).toString());

        ((ViewPager) panel.findViewById(R.id.gift_gift_viewpager)).setCurrentItem(3);
        RecyclerView bag = dialog.getGiftPickerView().getBagFragment().getView().findViewById(R.id.rv_gift_grid);
        TestApp.waitUntil(() -> bag.getChildCount() == 1);
        assertEquals("[爱心, x1]", TestApp.visibleTexts(bag).toString());
    }

    @Test
    public void backClosesTheOpenPanelBeforeItLeavesTheRoom() {
        GiftPickerDialogFragment dialog = openPanel();
        // The first back press only closes the panel: the picker view hides, the fragment is
        // removed and the room keeps running. The second press finishes the room.
        room.onBackPressed();
        TestApp.pump();
        assertEquals(View.GONE, dialog.getGiftPickerView().getVisibility());
        assertFalse(dialog.isAdded());
        assertFalse(room.isFinishing());
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    private RecyclerView storeGrid(GiftPickerDialogFragment dialog, View panel) {
        ((ViewPager) panel.findViewById(R.id.gift_gift_viewpager)).setCurrentItem(2);
        RecyclerView grid = dialog.getGiftPickerView().getGiftFragment().getView().findViewById(R.id.rv_gift_grid);
        // Waits until the store adapter holds its ten items, so positions 6 and 9 used by the
        // tests exist.
        TestApp.waitUntil(() -> grid.getAdapter().getItemCount() == 10);
        return grid;
    }

    /** Taps a cell of the grid, scrolled into view. */
    private static void tap(RecyclerView grid, int position) {
        // Scrolls first because only cells in view have a view holder; the wait covers the layout
        // pass that follows the scroll.
        grid.scrollToPosition(position);
        TestApp.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View ShadowPopupWindowLatest() {
        // Reads the latest popup window Robolectric recorded for the application.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private GiftPickerDialogFragment openPanel() {
        room.findViewById(R.id.iv_gift).performClick();
        // The pump after the click lets the panel's fragment be added before it is looked up under
        // the gift_picker tag.
        TestApp.pump();
        return (GiftPickerDialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("gift_picker");
    }
}
