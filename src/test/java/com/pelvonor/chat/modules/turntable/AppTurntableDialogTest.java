/*
 * Checks the turntable dialog opened over the main screen, with a fresh user who gets 1000 coins
 * on the stub server before each test. The test spins once at the lowest price, then follows the
 * prize dialog and the prize log. It then tries the top price with too little left. Prize names
 * are not fixed: the won gift is read from the turntable_log the server stores on the user, and
 * each later check looks for that name.
 */
package com.pelvonor.chat.modules.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;
import com.robinhood.ticker.TickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTurntableDialogTest extends ServerTest {
    private User user;
    private Activity main;

    @Before
    public void logIn() {
        main = TestApp.newUserAtMain(server, "13900000073", "转盘用户");
        user = server.userByPhone("13900000073");
        user.coins = 1000;
    }

    @Test
    public void spinCostsDiamondsAndItsPrizeShowsInTheLog() {
        AppTurntableDialog wheel = new AppTurntableDialog(main);
        wheel.show();
        // The dialog counts as ready once its tab group shows; the price labels are checked after
        // that.
        TestApp.waitUntil(() -> wheel.findViewById(R.id.rg_tab).getVisibility() == View.VISIBLE);
        assertEquals("10钻石", ((TextView) wheel.findViewById(R.id.tv_price_1)).getText().toString());
        assertEquals("1000钻石", ((TextView) wheel.findViewById(R.id.tv_price_3)).getText().toString());

        wheel.findViewById(R.id.ll_turn_1).performClick();
        TickerView diamonds = wheel.findViewById(R.id.tv_my_diamond);
        // One 10-diamond spin takes the balance from 1000 to 990, both on the ticker and on the
        // server user.
        TestApp.waitUntil(() -> "990".equals(diamonds.getText()));
        assertEquals(990, user.coins);
        // The first gift in the first turntable_log entry is the prize just won.
        String won = user.extra.getJSONArray("turntable_log").getJSONObject(0).getJSONArray("giftList").getJSONObject(0).getString("giftName");

        // The wheel turns for 5.6 s, then the prize shows.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // After the looper passes the spin time, the latest dialog is the prize dialog, which
        // shows the won gift with a count of one.
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(prize instanceof TurntablePrizeDialog);
        assertTrue(TestApp.visibleTexts(prize.getWindow().getDecorView()).contains(won + "x1"));
        prize.dismiss();

        wheel.findViewById(R.id.ll_prize_log).performClick();
        Dialog log = ShadowDialog.getLatestDialog();
        // The log opens as a separate dialog and is polled until the prize line loads; it also
        // lists the wheel's tier label.
        assertNotSame(prize, log);
        TestApp.waitUntil(() -> TestApp.visibleTexts(log.getWindow().getDecorView()).contains(won + "x1"));
        List<String> texts = TestApp.visibleTexts(log.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("初级"));
        log.dismiss();

        // Too few diamonds for 100 turns: refused, the balance stays.
        wheel.findViewById(R.id.ll_turn_3).performClick();
        // The 990 left is short of the 1000 shown on the top price label, so a toast appears, the
        // server balance is unchanged and the area tab stays enabled.
        TestApp.waitUntil(() -> "钻石不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(990, user.coins);
        assertTrue(wheel.findViewById(R.id.rb_area_1).isEnabled());
    }
}
