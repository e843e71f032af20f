package com.pelvonor.chat.modules.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.model.event.OnlineNoticeEvent;
import com.pelvonor.chat.modules.online.model.OnlineUsers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OnlineNoticeFragmentTest {
    private static OnlineUsers notice(String id, String nickname) {
        OnlineUsers.UserItem item = new OnlineUsers.UserItem();
        item.setId(id);
        item.setNickname(nickname);
        OnlineUsers n = new OnlineUsers();
        n.setCreated_at_ms(System.currentTimeMillis());
        n.setUser_list(new ArrayList<>(Collections.singletonList(item)));
        return n;
    }

    @Test
    public void showsEmptyThenTheNoticesAndAppendsEachNewOneWhileResumed() {
        OnlineUsersManager.getInstance().clearOnlineUser();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OnlineNoticeFragment fragment = new OnlineNoticeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View status = fragment.getView().findViewById(R.id.status_view);
        assertEquals(View.VISIBLE, status.getVisibility());

        OnlineUsersManager.getInstance().addOnlineUser(notice("201", "安娜"));
        EventBus.getDefault().post(new OnlineNoticeEvent());
        TestApp.pump();
        RecyclerView list = fragment.mRecyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, status.getVisibility());
        assertFalse(OnlineUsersManager.getInstance().isShowRedDot());

        OnlineUsersManager.getInstance().addOnlineUser(notice("202", "鲍勃"));
        EventBus.getDefault().post(new OnlineNoticeEvent());
        TestApp.pump();
        assertEquals(2, list.getAdapter().getItemCount());
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }
}
