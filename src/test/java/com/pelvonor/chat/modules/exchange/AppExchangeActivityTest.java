/*
 * Exercises the exchange screen, which turns a user's money (beans) into coins (diamonds) for the
 * user or for a followed friend. The logIn step gives a fresh user 600 money before each test and
 * keeps that server record. The tests read balances from the record to see what the server
 * changed. A further test recreates the screen and counts its fragments.
 */
package com.pelvonor.chat.modules.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.User;
import com.robinhood.ticker.TickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeActivityTest extends ServerTest {
    /**
     * The server-side record of the logged-in user; assertions read its money and coins directly.
     */
    private User user;

    @Before
    public void logIn() {
        TestApp.newUserAtMain(server, "13900000072", "兑换用户");
        user = server.userByPhone("13900000072");
        // 600 is enough for one 100-bean exchange, and it leaves 500, which is less than the
        // 5000-bean option tried later.
        user.money = 600;
    }

    @Test
    public void exchangeTurnsBeansIntoDiamondsAndRefusesMoreThanTheUserHas() throws Exception {
        Activity a = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), AppExchangeActivity.class));
        View exchange = a.findViewById(R.id.btnExchange);
        TestApp.waitUntil(() -> exchange.getVisibility() == View.VISIBLE);
        // "10钻石" is the coin label of the preselected first option.
        assertTrue(TestApp.visibleTexts(a.getWindow().getDecorView()).contains("10钻石"));

        // The first option (100 beans for 10 diamonds) is preselected.
        exchange.performClick();
        TestApp.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // 600 - 100 = 500 money, and the user's coins end at 10.
        assertEquals(500, user.money);
        assertEquals(10, user.coins);
        TickerView balance = a.findViewById(R.id.tvMoney);
        // The TickerView balance animates, so the test waits until it settles on "500".
        TestApp.waitUntil(() -> "500".equals(balance.getText()));

        // 5000 beans is more than the 500 left: refused, nothing moves.
        RecyclerView skus = a.findViewById(R.id.rvSku);
        // Adapter position 3 is the 5000-bean option; its row has to be bound on screen for
        // findViewHolderForAdapterPosition to return it.
        skus.findViewHolderForAdapterPosition(3).itemView.performClick();
        Thread.sleep(1600);
        exchange.performClick();
        // The refusal toast appears, and both balances stay at 500 and 10.
        TestApp.waitUntil(() -> "兰豆不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, user.money);
        assertEquals(10, user.coins);
    }

    /** The friend tab's page of the exchange (or recharge) screen, after a tap on its tab. */
    public static View friendPage(Activity a) {
        a.findViewById(R.id.tvRechargeFriend).performClick();
        // Index 1 of the pager adapter's fragments is the friend page; the tab is tapped first so
        // that its view exists.
        return ((IndexVpAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getFragments().get(1).getView();
    }

    @Test
    public void exchangeForAFollowedFriendCreditsThatFriend() throws Exception {
        // Both users are followed so that the friend list shows exactly two rows.
        OtherDevice ann = new OtherDevice(server, "13900000073", "Ann"), bea = new OtherDevice(server, "13900000074", "Bea");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + ann.uid);
        OtherDevice.appUser(server).call("fav/create", "fuid=" + bea.uid);
        Activity a = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), AppExchangeActivity.class));
        TestApp.waitUntil(() -> a.findViewById(R.id.btnExchange).getVisibility() == View.VISIBLE);
        RecyclerView friends = friendPage(a).findViewById(R.id.rvFriend);
        TestApp.waitUntil(() -> friends.getChildCount() == 2);
        assertTrue(TestApp.visibleTexts(friends).containsAll(List.of("Ann", "Bea")));

        // Row 1 is Bea, the second user followed, so the 10 coins go to her while the payer's
        // money drops from 600 to 500.
        friends.findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.btnExchange).performClick();
        TestApp.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, server.userByUid(bea.uid).coins);
        assertEquals(500, user.money);
    }

    @Test
    public void aRecreatedExchangeScreenShowsItsExchangePageOnce() {
        // Builds the activity without an intent; setup runs create, start and resume.
        ActivityController<AppExchangeActivity> screen = Robolectric.buildActivity(AppExchangeActivity.class).setup();
        TestApp.waitUntil(() -> screen.get().findViewById(R.id.btnExchange).getVisibility() == View.VISIBLE);
        screen.recreate();
        TestApp.pump();
        // After recreate, the fragment manager holds exactly one fragment, so the restored
        // exchange page is not joined by a second copy.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }
}
