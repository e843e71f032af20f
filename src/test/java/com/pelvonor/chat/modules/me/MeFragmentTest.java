/*
 * Robolectric tests of the "me" tab against the stub server. Each test signs a new user up, lands
 * on the main screen and clicks the me tab. One test checks that the header shows the server's
 * nickname, uid, balances and follower count. The other clicks every entry and every menu row and
 * checks which activity each one starts.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.me.fansclub.FansClubActivity2;
import com.pelvonor.chat.modules.me.level.LevelActivity;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.rate.MLRateActivity;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends ServerTest {
    @Test
    public void meTabShowsTheUsersOwnNameBalancesAndCounts() {
        Activity main = TestApp.newUserAtMain(server, "13800000031", "小美");
        User me = server.userByPhone("13800000031");
        // The balances are changed on the server record after signup but before the tab opens, so
        // the assertions pass only if the tab reads them when it opens. 1234 coins render with a
        // grouping separator as "1,234", while 56 has none.
        me.coins = 1234;
        me.money = 56;
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView name = main.findViewById(R.id.tv_nickname);
        // The profile fills in asynchronously, so the test waits for the nickname. The remaining
        // views are read without waits of their own, on the assumption that they filled in the
        // same pass.
        TestApp.waitUntil(() -> name.length() > 0);
        assertEquals("小美", name.getText().toString());
        assertEquals("ID:" + me.uid, ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("1,234", ((TextView) main.findViewById(R.id.tv_diamond)).getText().toString());
        assertEquals("56", ((TextView) main.findViewById(R.id.tv_bean)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_follower_count)).getText().toString());
    }

    @Test
    public void meTabEntriesAndMenuRowsOpenTheirScreens() {
        Activity main = TestApp.newUserAtMain(server, "13800000032", "小门");
        main.findViewById(R.id.tv_tab_me).performClick();
        // Each pair is a clickable view id and the activity class its click must start. Order is
        // free, because each click is checked right after it is made.
        Object[][] entries = {
                {R.id.cl_userinfo, HomepageActivity.class}, {R.id.tv_sayhi, MassTextingCustomActivity.class},
                {R.id.tv_picture, EditUserInfoActivity.class}, {R.id.tv_video, RealVideoAuthActivity.class},
                {R.id.ll_diamond, AppRechargeActivity.class}, {R.id.ll_bean, BeansActivity.class},
                {R.id.ll_task, TaskActivity1.class}, {R.id.ll_fans, FansClubActivity2.class},
                {R.id.follower_layout, FansActivity.class}, {R.id.following_layout, FavActivity.class},
                {R.id.visitor_layout, FriendsActivity.class}, {R.id.ll_anchor_rate, MLRateActivity.class},
                {R.id.levelview, LevelActivity.class}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent of the click just before it. A click that starts nothing yields null, and the
            // getComponent call then throws.
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        RecyclerView menu = main.findViewById(R.id.rv_me_menu);
        Class<?>[] rows = {AuthListActivity.class, ContactUsActivity.class, CarActivity.class, SettingActivity.class};
        // The menu rows arrive from a load, so the test waits until all four are bound. The rows
        // are then clicked by child index, in the same order as the rows array.
        TestApp.waitUntil(() -> menu.getChildCount() == rows.length);
        for (int i = 0; i < rows.length; i++) {
            menu.getChildAt(i).performClick();
            assertEquals(rows[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
