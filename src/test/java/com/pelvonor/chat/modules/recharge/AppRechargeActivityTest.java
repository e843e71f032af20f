/*
 * Exercises the recharge screen against the stub server for a freshly registered user holding 25
 * coins. Each test picks a pay method, presses pay and confirms the agreement prompt. It then
 * waits for the failure toast and reads the server's orders list to check that an order was made,
 * left unpaid, and moved no coins. One test buys for the user; the other buys for a followed
 * friend chosen on the screen's friend page. logIn also clears the remembered pay method, so every
 * test starts from the preselected default.
 */
package com.pelvonor.chat.modules.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.exchange.AppExchangeActivityTest;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRechargeActivityTest extends ServerTest {
    /**
     * Server-side record of the app user, so its balance can be set and checked directly rather
     * than through the app.
     */
    private User user;

    @Before
    public void logIn() {
        TestApp.newUserAtMain(server, "13900000071", "充值用户");
        user = server.userByPhone("13900000071");
        // A known starting balance, so the test can show that the unpaid purchase leaves it at 25.
        user.coins = 25;
        // The last pay method is remembered by a singleton that outlives one test's app.
        com.pelvonor.chat.AppPreferenceManager.getInstance().setLastRechargePayMethodType("");
    }

    @Test
    public void listsThePackagesAndAPurchaseEndsUnpaid() throws Exception {
        Activity a = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), AppRechargeActivity.class).putExtra("from", "1"));
        View pay = a.findViewById(R.id.btnPay);
        // A visible pay button is taken as the sign that the package list has loaded.
        TestApp.waitUntil(() -> pay.getVisibility() == View.VISIBLE);
        List<String> texts = TestApp.visibleTexts(a.getWindow().getDecorView());
        // Passing the whole text list as the message shows every visible label when this assertion
        // fails.
        assertTrue(texts.toString(), texts.contains("60钻石") && texts.contains("6元") && texts.contains("送30钻石"));
        assertTrue(texts.contains("微信支付") && texts.contains("支付宝"));

        // Agreement not ticked: the prompt's confirm ticks it and buys with the preselected WeChat Pay,
        // which finds no WeChat and creates no order.
        pay.performClick();
        // The latest dialog is the agreement prompt opened by the pay click.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_yes).performClick();
        TestApp.pump();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The same list reference is asserted again after the second purchase, so the test relies
        // on it reflecting orders added later.
        List<JSONObject> orders = server.state("orders", ArrayList::new);
        assertEquals(0, orders.size());

        // Alipay: the order is made, the payment ends unpaid and the balance stays.
        RecyclerView methods = a.findViewById(R.id.rvPayMethod);
        // Position 1 is the second pay method. After it is used, the stored last method type reads
        // "2", as the final assertion checks.
        methods.findViewHolderForAdapterPosition(1).itemView.performClick();
        Thread.sleep(1600);
        pay.performClick();
        // The wait ends only when the failure toast has appeared. Only then are the order and the
        // balance read.
        TestApp.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, orders.size());
        assertEquals("unpaid", orders.get(0).getString("status"));
        assertEquals("g6", orders.get(0).getString("goods_id"));
        assertEquals(25, user.coins);
        assertEquals("2", com.pelvonor.chat.AppPreferenceManager.getInstance().getLastRechargePayMethodType());
    }

    @Test
    public void aRechargeForAFollowedFriendMakesAnUnpaidOrderOutToThem() throws Exception {
        // Both users are followed by the app user through fav/create, so the friend list is
        // expected to hold exactly these two.
        OtherDevice ann = new OtherDevice(server, "13900000075", "Ann"), bea = new OtherDevice(server, "13900000076", "Bea");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + ann.uid);
        OtherDevice.appUser(server).call("fav/create", "fuid=" + bea.uid);
        Activity a = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), AppRechargeActivity.class).putExtra("from", "1"));
        TestApp.waitUntil(() -> a.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        // Reuses the exchange test's helper to reach the friend page inside this screen.
        View page = AppExchangeActivityTest.friendPage(a);
        RecyclerView friends = page.findViewById(R.id.rvFriend);
        TestApp.waitUntil(() -> friends.getChildCount() == 2);
        assertTrue(TestApp.visibleTexts(friends).containsAll(List.of("Ann", "Bea")));

        // Choosing the first friend sets the order's recipient, which is checked through to_uid
        // below. The pump lets the selection settle before a pay method is picked.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.pump();
        ((RecyclerView) page.findViewById(R.id.rvPayMethod)).findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.btnPay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        TestApp.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = server.state("orders", ArrayList::new);
        assertEquals(ann.uid, orders.get(0).getLongValue("to_uid"));
        assertEquals("unpaid", orders.get(0).getString("status"));
        // The friend's balance stays 0 because the order ends unpaid.
        assertEquals(0, server.userByUid(ann.uid).coins);
    }
}
