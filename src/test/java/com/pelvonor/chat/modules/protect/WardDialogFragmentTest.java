/*
 * Opens the guard dialog in Anna's live room as Bob and checks buying, renewing and the two guard
 * lists against the stub server. Carl first uses his 300 coins to buy a guard of Bob, so Bob has
 * one guard to list. Bob is then given 500 coins: one 300-coin purchase leaves 200, and a second
 * purchase is refused without charging.
 */
package com.pelvonor.chat.modules.protect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WardDialogFragmentTest extends ServerTest {
    @Test
    public void guardDialogFromTheRoomBuysAGuardForItsCoinsAndListsTheGuards() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
        User bob = server.userByPhone("13800000002");
        OtherDevice carl = new OtherDevice(server, "13900000003", "Carl");
        server.userByUid(carl.uid).coins = 300;
        carl.call("ward/buy", "uid=" + bob.uid);
        bob.coins = 500;

        room.findViewById(R.id.tv_ward).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the pages are built 50 ms after the dialog starts
        WardDialogFragment ward = (WardDialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("WardDialogFragment");
        // The dialog's pages may still be empty after the looper step, so the test polls until the
        // nickname view exists.
        TestApp.waitUntil(() -> ward.getDialog().findViewById(R.id.tv_nickname) != null);
        View page = ward.getDialog().findViewById(R.id.vp);
        assertEquals("Anna", ((TextView) page.findViewById(R.id.tv_nickname)).getText().toString());
        TextView buy = page.findViewById(R.id.tv_buy_ward);
        // The button first reads the offer to open a guard at 300 per 30 days; after a purchase it
        // switches to the renewal text at the same price.
        TestApp.waitUntil(() -> "开通守护 300钻石/30天".equals(buy.getText().toString()));

        buy.performClick();
        TestApp.waitUntil(() -> "续费守护 300钻石/30天".equals(buy.getText().toString()));
        assertEquals("守护成功", ShadowToast.getTextOfLatestToast());
        assertEquals(200, bob.coins);
        buy.performClick();
        TestApp.waitUntil(() -> "钻石不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // 200 is below the 300 price, so the second tap only shows the top-up toast and the
        // balance stays at 200.
        assertEquals(200, bob.coins);

        ViewPager pages = (ViewPager) page;
        pages.setCurrentItem(1);   // 我守护的
        // Each list row starts with the other user's name, two spaces and the expiry label. Bob's
        // own list holds Anna, and the list of Bob's guards holds Carl.
        TestApp.waitUntil(() -> TestApp.visibleTexts(pages.getChildAt(1)).toString().startsWith("[Anna  有效期至"));
        pages.setCurrentItem(2);   // 守护我的
        TestApp.waitUntil(() -> TestApp.visibleTexts(pages.getChildAt(2)).toString().startsWith("[Carl  有效期至"));
    }
}
