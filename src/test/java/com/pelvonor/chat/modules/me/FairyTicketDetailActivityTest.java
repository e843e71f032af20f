/*
 * Checks two detail screens reached from the Me tab: the beans detail and the recharge detail.
 * Another device gifts the app user two gift-7 items, the app user exchanges 100 beans, and then
 * creates an order that it never pays. The beans detail must list the exchange before the gift,
 * newest first. The recharge detail must list the unpaid order before the exchange's credit. rows
 * joins the first and third visible texts of each row, so the assertions do not depend on when
 * they run.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FairyTicketDetailActivityTest extends ServerTest {
    /** The texts of the detail rows, time left out (the row's last text). */
    private static String rows(Activity detail) {
        LinearLayout list = detail.findViewById(R.id.ll_detail_list);
        TestApp.waitUntil(() -> list.getChildCount() > 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Texts 0 and 2 are taken, so each row must show at least three visible texts.
            List<String> texts = TestApp.visibleTexts(list.getChildAt(i));
            out.append(texts.get(0)).append(' ').append(texts.get(2)).append(';');
        }
        return out.toString();
    }

    @Test
    public void beansAndRechargeDetailListTheirOwnRecordsNewestFirst() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000264", "小豆");
        OtherDevice fan = new OtherDevice(server, "13800000265", "Fan");
        server.userByUid(fan.uid).coins = 200;
        // number=2 gives the row "钻戒x2" and +200 beans.
        fan.call("gift_log/create", "roomid=0&number=2&gift_id=7&to_uid=" + OtherDevice.appUser(server).uid);
        // This exchange shows as -100 in the beans detail and as +10 in the recharge detail.
        OtherDevice.appUser(server).call("pay/exchange", "money=100&row=money");
        // The order is created but never paid, so it is listed as 未支付 with +60.
        OtherDevice.appUser(server).call("order/create", "pay_id=2&goods_id=g6");

        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_bean).performClick();
        Activity beans = TestApp.next(main);
        beans.findViewById(R.id.ll_detail).performClick();
        Activity detail = TestApp.next(beans);
        assertEquals("兰豆明细", ((TitleBarLayout) detail.findViewById(R.id.title_bar)).getIvTitle().getText().toString());
        assertEquals("兑换钻石 -100;收到礼物 钻戒x2 +200;", rows(detail));

        // The main activity is still alive under the detail screens, so its diamond row can be
        // tapped directly.
        main.findViewById(R.id.ll_diamond).performClick();
        Activity recharge = TestApp.next(main);
        // The detail link is looked up until it exists, since the recharge screen's view appears
        // later than the activity itself.
        TestApp.waitUntil(() -> recharge.findViewById(R.id.tvDetail) != null);
        recharge.findViewById(R.id.tvDetail).performClick();
        detail = TestApp.next(recharge);
        assertEquals("充值明细", ((TitleBarLayout) detail.findViewById(R.id.title_bar)).getIvTitle().getText().toString());
        assertEquals("充值60钻石（未支付） +60;兰豆兑换 +10;", rows(detail));
    }
}
