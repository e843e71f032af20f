package com.pelvonor.chat.modules.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineNoticeActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OnlineUsers.UserItem online(String nickname) {
        User u = server.newUser();
        u.nickname = nickname;
        OnlineUsers.UserItem item = new OnlineUsers.UserItem();
        item.setId(String.valueOf(u.uid));
        item.setNickname(nickname);
        return item;
    }

    @Test
    public void noticeListsWhoCameOnlineOpensTheirChatAndGreetsThemAll() {
        TestApp.newUserAtMain(server, "13800000004", "我");
        List<OnlineUsers.UserItem> users = new ArrayList<>();
        users.add(online("安娜"));
        users.add(online("鲍勃"));
        OnlineUsers notice = new OnlineUsers();
        notice.setCreated_at_ms(System.currentTimeMillis());
        notice.setUser_list(users);
        OnlineUsersManager.getInstance().clearOnlineUser();
        OnlineUsersManager.getInstance().addOnlineUser(notice);
        assertTrue(OnlineUsersManager.getInstance().isShowRedDot());

        Activity screen = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), OnlineNoticeActivity.class));
        assertFalse(OnlineUsersManager.getInstance().isShowRedDot());
        RecyclerView notices = screen.findViewById(R.id.online_notice_recycle_view);
        TestApp.pump();
        RecyclerView chips = notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        assertEquals("[安娜, 鲍勃]", TestApp.visibleTexts(chips).toString());

        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(users.get(0).getId(), shadowOf(screen).getNextStartedActivity().getStringExtra("identify"));
        TestApp.pump();
        assertEquals(0xFFFFFFFF, ((TextView) chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getCurrentTextColor());

        notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_say_hi).performClick();
        TestApp.waitUntil(() -> ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("accost") != null);
        DialogFragment accost = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("accost");
        TestApp.pump();
        LinearLayout greetings = accost.getView().findViewById(R.id.ll_greet);
        assertEquals(3, greetings.getChildCount());
        greetings.getChildAt(1).performClick();
        TestApp.waitUntil(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
        List<?> sent = server.state("greetings", ArrayList::new);
        assertEquals(2, sent.size());
        assertTrue(sent.toString().contains("看了你的资料，感觉很有趣～"));
    }
}
