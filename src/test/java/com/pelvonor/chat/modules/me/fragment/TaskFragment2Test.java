package com.pelvonor.chat.modules.me.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskFragment2Test {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row (item_task2) whose task title is the given one, or null while the list does not show it. */
    private static View row(View v, String title) {
        if (v instanceof ViewGroup) {
            TextView t = v.findViewById(R.id.tv_task2_title);
            if (t != null && t.getParent().getParent() == v && title.contentEquals(t.getText())) return v;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = row(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void listsTheTabsTasksAndClaimingOneAddsItsCoinsAndMarksItGot() {
        TestApp.newUserAtMain(server, "13800000062", "小任");
        User me = server.userByPhone("13800000062");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TaskTag tag = new TaskTag();
        tag.setTask_type("3");
        TaskFragment2 tasks = TaskFragment2.newInstance(true, tag);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tasks).commitNow();

        View[] found = new View[1];
        TestApp.waitUntil(() -> (found[0] = row(tasks.getView(), "每日登录")) != null);
        assertEquals("0", ((TextView) tasks.getView().findViewById(R.id.tv_realtime_value)).getText().toString());
        TextView get = found[0].findViewById(R.id.tv_task2_get);
        assertEquals(host.getString(R.string.claim), get.getText().toString());
        get.performClick();
        TestApp.waitUntil(() -> me.coins == 10);
        TestApp.waitUntil(() -> {
            View r = row(tasks.getView(), "每日登录");
            return r != null && host.getString(R.string.have_got_gift).contentEquals(((TextView) r.findViewById(R.id.tv_task2_get)).getText());
        });
        assertFalse(row(tasks.getView(), "每日登录").findViewById(R.id.tv_task2_get).isEnabled());
    }
}
