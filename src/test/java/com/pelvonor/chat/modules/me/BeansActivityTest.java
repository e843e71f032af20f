/*
 * Tests withdrawing beans when the user has no real-name verification yet. With 520 set on the
 * server, the beans screen must show that amount in both tickers. The first withdrawal stops at a
 * prompt that leads to AuthNameActivity2. Once the ID, name and bank card are submitted and
 * confirmed, a second withdrawal takes the whole 520. popupAfter finds each confirm pop-up in
 * turn: it waits for a dialog that differs from the last one and has a content text.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeansActivityTest extends ServerTest {
    /** The next confirm pop-up shown after the given one (loading pop-ups in between are passed over). */
    static Dialog popupAfter(Dialog previous) {
        // A loading pop-up has no tv_content, so it never satisfies this wait, and waiting for a
        // dialog other than previous keeps the last pop-up from being returned again.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withdrawalAsksForRealNameVerificationFirstWhichKeepsTheIdsGenderThenIsAccepted() {
        Activity main = TestApp.newUserAtMain(server, "13800000011", "阿豆");
        User u = server.userByPhone("13800000011");
        u.money = 520;
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_bean).performClick();
        Activity beans = TestApp.next(main);
        TickerView money = beans.findViewById(R.id.tv_money);
        TickerView cash = beans.findViewById(R.id.tv_cash);
        TestApp.waitUntil(() -> "520".equals(money.getText()) && "520".equals(cash.getText()));

        beans.findViewById(R.id.btn_excharge).performClick();
        // The agreement dialog is read straight after the click, with no wait.
        Dialog agree = ShadowDialog.getLatestDialog();
        agree.findViewById(R.id.tv_yes).performClick();
        Dialog setAccount = popupAfter(agree);
        assertEquals("提现前请先完成实名认证", ((TextView) setAccount.findViewById(R.id.tv_content)).getText().toString());
        setAccount.findViewById(R.id.tv_yes).performClick();

        Activity auth = TestApp.next(beans);
        assertTrue(auth instanceof AuthNameActivity2);
        TextView rest = auth.findViewById(R.id.tv_auth_rest_times);
        // The remaining count is filled in from the server, so it is empty until that load
        // completes.
        TestApp.waitUntil(() -> rest.length() > 0);
        assertEquals("剩余认证次数：3", rest.getText().toString());
        ((TextView) auth.findViewById(R.id.nameEdit)).setText("张三");
        ((TextView) auth.findViewById(R.id.cardIdEdit)).setText("11010519491231002X");
        ((TextView) auth.findViewById(R.id.bankCardEdit)).setText("6222021234567890123");
        auth.findViewById(R.id.commitButton).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit_yes).performClick();
        // Confirming finishes the verification screen, which returns control to the beans screen.
        assertTrue(auth.isFinishing());

        // Lets up to 1.1 s of delayed main-thread work run before the second withdrawal.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        beans.findViewById(R.id.btn_excharge).performClick();
        assertEquals("已申请提现520兰豆，预计1-3个工作日到账",
                ((TextView) popupAfter(setAccount).findViewById(R.id.tv_content)).getText().toString());
        TestApp.waitUntil(() -> "0".equals(money.getText()));
        // The whole 520 was withdrawn on the server.
        assertEquals(0, u.money);
        // The ID number's gender (female) is kept: the app's reload of the user keeps it too.
        assertEquals(2, u.gender);
        assertEquals(2, PreferenceManager.getInstance().getUserGender());
    }
}
