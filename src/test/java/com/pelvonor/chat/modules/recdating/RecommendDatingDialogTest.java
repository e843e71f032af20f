package com.pelvonor.chat.modules.recdating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecommendDatingDialogTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RoomPopVideoChat offer(User from, int seconds) {
        RoomPopVideoChat.UserDataBean user = new RoomPopVideoChat.UserDataBean();
        user.setId(String.valueOf(from.uid));
        user.setNickname(from.nickname);
        user.setGender("2");
        user.setAge(22);
        user.setVideo_chat_price_text("20金币/分钟");
        RoomPopVideoChat.PopParamBean param = new RoomPopVideoChat.PopParamBean();
        param.setDisplay_time(seconds);
        RoomPopVideoChat data = new RoomPopVideoChat();
        data.setUser_data(user);
        data.setPop_param(param);
        return data;
    }

    @Test
    public void videoCallOfferCountsDownAndHangingUpTellsTheServerAndStopsTheCount() {
        TestApp.newUserAtMain(server, "13800000005", "我");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the main screen's ripple plays out first: its frames move the clock
        User anna = server.newUser();
        anna.nickname = "安娜";

        PopVideoChatHelper.getInstance().showPopVideoChat(offer(anna, 5));
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals("安娜", ((TextView) pop.findViewById(R.id.tv_dating_name)).getText().toString());
        TextView count = pop.findViewById(R.id.tv_delay_time);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("(4s)", count.getText().toString());

        pop.findViewById(R.id.iv_end_call).performClick();
        assertFalse(pop.isShowing());
        TestApp.waitUntil(() -> server.state("pop_chat_cancels", HashMap::new).size() == 1);
        assertEquals(1, ((Map<?, ?>) server.state("pop_chat_cancels", HashMap::new)).values().iterator().next());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("(4s)", count.getText().toString());
        assertTrue(PopVideoChatHelper.checkIsInvalidate());

        // an offer nobody answers closes when its time is up
        PopVideoChatHelper.getInstance().showPopVideoChat(offer(anna, 2));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(second.isShowing());
    }
}
