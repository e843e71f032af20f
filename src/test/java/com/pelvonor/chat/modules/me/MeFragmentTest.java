package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meTabShowsTheUsersOwnNameBalancesAndCounts() {
        Activity main = TestApp.newUserAtMain(server, "13800000031", "小美");
        User me = server.userByPhone("13800000031");
        me.coins = 1234;
        me.money = 56;
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView name = main.findViewById(R.id.tv_nickname);
        TestApp.waitUntil(() -> name.length() > 0);
        assertEquals("小美", name.getText().toString());
        assertEquals("ID:" + me.uid, ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("1,234", ((TextView) main.findViewById(R.id.tv_diamond)).getText().toString());
        assertEquals("56", ((TextView) main.findViewById(R.id.tv_bean)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_follower_count)).getText().toString());
    }
}
