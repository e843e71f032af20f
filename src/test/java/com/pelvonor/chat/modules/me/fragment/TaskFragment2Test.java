/*
 * Tests the quality-anchor task list, reached through the task centre's title-bar entry. With 300
 * coins of gifts logged today, the task can be claimed. Claiming it shows a reward dialog, adds
 * 100 coins and disables the button. row() finds a task row by its title in the view tree.
 */
package com.pelvonor.chat.modules.me.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.RoomRoutes;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskFragment2Test extends ServerTest {
    /** The row (item_task2) whose task title is the given one, or null while the list does not show it. */
    private static View row(View v, String title) {
        // A group counts as a row when its tv_task2_title is a grandchild, that is, when the
        // title's parent's parent is the group itself. Otherwise the search descends into the
        // children, so an outer match is found before an inner one.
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
    public void aWomanOpensTheQualityAnchorTasksFromTheTaskCentreAndClaimsOne() throws Exception {
        // The account is created on another device first, so loginByPhone signs in an existing
        // user.
        new OtherDevice(server, "13800000062", "Ren");
        Activity main = TestApp.loginByPhone(server, "13800000062");
        User me = server.userByPhone("13800000062");
        // 300 coins of gifts received today: the quality-anchor task (200) is done
        RoomRoutes.giftLogs(server).add(new JSONObject().fluentPut("from_uid", server.newUser().uid).fluentPut("to_uid", me.uid)
                .fluentPut("coins", 300).fluentPut("time", System.currentTimeMillis()));

        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_task).performClick();
        Activity tasks = TestApp.next(main);
        TextView entry = tasks.findViewById(R.id.tv_bar_right);
        // The entry appears only after the load, so the test waits for it to be visible and to
        // read 优质主播.
        TestApp.waitUntil(() -> entry.getVisibility() == View.VISIBLE && "优质主播".contentEquals(entry.getText()));
        entry.performClick();
        View[] found = new View[1];
        TestApp.waitUntil(() -> (found[0] = row(tasks.getWindow().getDecorView(), "优质主播")) != null);
        assertEquals("300+300", ((TextView) tasks.findViewById(R.id.tv_realtime_value)).getText().toString());
        TextView get = found[0].findViewById(R.id.tv_task2_get);
        assertEquals("领取", get.getText().toString());
        get.performClick();

        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_gift_num) != null);
        // The dialog's "钻石x100" matches the 100 coins now on the server record.
        assertEquals("钻石x100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gift_num)).getText().toString());
        assertEquals(100, me.coins);
        // The row is looked up again on every poll, because the list can rebind with new views
        // after the claim.
        TestApp.waitUntil(() -> {
            View r = row(tasks.getWindow().getDecorView(), "优质主播");
            return r != null && "已领取".contentEquals(((TextView) r.findViewById(R.id.tv_task2_get)).getText());
        });
        // Once claimed, the button reads 已领取 and is disabled.
        assertFalse(row(tasks.getWindow().getDecorView(), "优质主播").findViewById(R.id.tv_task2_get).isEnabled());
    }
}
