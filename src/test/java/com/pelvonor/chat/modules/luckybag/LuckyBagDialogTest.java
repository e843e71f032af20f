/*
 * Two tests of the lucky bag dialog, opened from a room that another device is live in. In the
 * first, the user holds 15 diamonds. Opening the 10-diamond bag leaves 5, and once the opening
 * animation has played an award dialog names the prize that the server logged. A second opening is
 * then refused with a toast, and the balance is unchanged. In the second, the first seeded bag is
 * removed and a last-bought id is saved before the dialog opens. The prize pager must still fill.
 */
package com.pelvonor.chat.modules.luckybag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppPreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.dialog.LuckyBagAwardDialog;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LuckyBagDialogTest extends ServerTest {
    @Test
    public void openingABagFromTheRoomCostsDiamondsAndShowsItsPrizeAndTooFewAreRefused() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000083", "Bob"), anna.uid);
        User me = server.userByPhone("13800000083");
        // 15 diamonds covers one 10-diamond bag and leaves 5, too few for a second.
        me.coins = 15;

        room.findViewById(R.id.iv_lucky_bag).performClick();
        TestApp.pump();
        // The pump commits the fragment transaction, so the dialog can be found by its "lucky_bag"
        // tag.
        LuckyBagDialog bag = (LuckyBagDialog) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("lucky_bag");
        View layout = bag.requireView().findViewById(R.id.luckyBagLayout);
        // The price text appearing shows that the bag list has loaded from the server.
        TestApp.waitUntil(() -> TestApp.visibleTexts(layout).contains("10"));

        // The first bag (初级, 10 diamonds) once.
        layout.findViewById(R.id.iv_go).performClick();
        // The server's balance is read directly: 15 - 10 = 5.
        TestApp.waitUntil(() -> me.coins == 5);
        // The prize shows once the 2 s opening animation has played.
        TestApp.waitUntil(() -> {
            // Moves the main looper's clock 100 ms on each poll; the award is shown only after the
            // animation's delay, and without this the clock would not pass it.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof LuckyBagAwardDialog;
        });
        Dialog award = ShadowDialog.getLatestDialog();
        // The prize is read from the first entry of the "turntable_log" that the server keeps in
        // the user's extra data, and must appear with the count x1.
        String won = me.extra.getJSONArray("turntable_log").getJSONObject(0).getJSONArray("giftList").getJSONObject(0).getString("giftName");
        assertTrue(TestApp.visibleTexts(award.getWindow().getDecorView()).contains(won + "x1"));
        award.dismiss();

        // 5 diamonds left: refused.
        layout.findViewById(R.id.iv_go).performClick();
        TestApp.waitUntil(() -> "钻石不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // The refused try left the balance unchanged.
        assertEquals(5, me.coins);
    }

    @Test
    public void aBagBoughtLastButNoLongerOfferedLeavesTheFirstOfferedBagSelectedWithItsPrizes() throws Exception {
        // The server's seed is changed before any device or user is made, so every load of bags
        // sees the shorter list.
        server.seed().getJSONArray("lucky_bags").remove(0);
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000084", "Cid"), anna.uid);
        // The saved id is set before the dialog opens, so the dialog reads it on its first load.
        AppPreferenceManager.getInstance().saveLuckyBagBuyId("101");

        room.findViewById(R.id.iv_lucky_bag).performClick();
        TestApp.pump();
        LuckyBagDialog bag = (LuckyBagDialog) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("lucky_bag");
        ViewPager prizes = bag.requireView().findViewById(R.id.vp_prize);
        // The test passes once the pager has an adapter with at least one page.
        TestApp.waitUntil(() -> prizes.getAdapter() != null && prizes.getAdapter().getCount() > 0);
    }
}
