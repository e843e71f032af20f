/*
 * Checks the room's task dialog. A viewer's task tab lists rewards that can be claimed, and it
 * shows an empty view when the seed holds no tasks. An anchor's rating tab shows today's rate,
 * earned by yesterday's tasks, and tomorrow's rate, earned by today's tasks, along with a rules
 * dialog. Each openTasks call taps the task icon again and takes the new dialog from the fragment
 * manager.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.me.TaskActivity1Test;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomTaskFragmentDialogTest extends ServerTest {
    /** The task dialog that the room's task icon opens. */
    private static RoomTaskFragmentDialog openTasks(Activity room) {
        room.findViewById(R.id.room_task).performClick();
        TestApp.pump();
        // Pump lets the show transaction commit first; the dialog is added under an empty tag, so
        // it is looked up by "".
        return (RoomTaskFragmentDialog) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void theTaskTabShowsTheDailyTasksWhoseRewardsClaimAndSaysSoWhenThereAreNone() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000301", "Bob"), anna.uid);
        RoomTaskFragmentDialog tasks = openTasks(room);
        // A one-slot array lets the lambda keep the row it found, because a lambda can only
        // capture effectively final locals.
        View[] reward = new View[1];
        TestApp.waitUntil(() -> (reward[0] = TaskActivity1Test.find(tasks.getView(), "登录奖励")) != null);
        TextView claim = reward[0].findViewById(R.id.tv_get);
        claim.performClick();
        TestApp.waitUntil(() -> "已领取".contentEquals(claim.getText()));
        // Claiming the login reward turns the row's button to the claimed text and leaves the
        // server balance at 10.
        assertEquals(10, server.userByPhone("13800000301").coins);
        tasks.dismiss();

        // Removes every task of type "3" from the seeded task list before the dialog is opened
        // again; the wait below expects the no-tasks view to show.
        server.seed().getJSONObject("me").getJSONObject("tasks").getJSONArray("list").removeIf(t -> "3".equals(((JSONObject) t).getString("type")));
        RoomTaskFragmentDialog none = openTasks(room);
        TestApp.waitUntil(() -> none.getView().findViewById(R.id.tv_no_tasks).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAnchorsRatingTabShowsTodaysRateByYesterdaysTasksAndTomorrowsByTodaysWithTheRules() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000302", "Bob");
        OtherDevice me = OtherDevice.appUser(server).goLive();
        // 600 coins of gifts received yesterday: yesterday's gift task done
        List<JSONObject> logs = server.state("gift_logs", ArrayList::new);
        // One gift log of 600 coins dated 86,400,000 ms (24 hours) ago. Since 600 is at least the
        // 500 target, yesterday's gift task counts as done. That gift is not part of today's
        // count, which shows 0/500.
        logs.add(new JSONObject().fluentPut("from_uid", 1).fluentPut("to_uid", me.uid).fluentPut("coins", 600).fluentPut("time", System.currentTimeMillis() - 86_400_000L));
        RoomController.getInstance().startLiveRoom(main);
        Activity room = TestApp.next(main);
        TestApp.waitUntil(() -> room.findViewById(R.id.room_task) != null);
        View dialog = openTasks(room).getView();
        TextView rule = dialog.findViewById(R.id.rule);
        // Switches to the rating tab; the rule link becomes visible only on that tab, which is
        // what the wait polls.
        dialog.findViewById(R.id.dialog_rate).performClick();
        TestApp.waitUntil(() -> rule.getVisibility() == View.VISIBLE);
        ViewPager pager = dialog.findViewById(R.id.rate_pager);
        // Measures and lays out the pager at 480 by 2000. This gives it a size, so it can build
        // today's page and the next page and visibleTexts can read both in order.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        // today's page, then tomorrow's
        assertEquals("[今日评级, 今日提成 33%, 昨日任务, 直播满60分钟+2%, 0/60, 收礼满500钻石+3%, 已完成, "
                + "明日评级, 今日任务, 直播满60分钟+2%, 0/60, 收礼满500钻石+3%, 0/500]", TestApp.visibleTexts(pager).toString());

        // Moves to tomorrow's page before tapping the rule link; the rules dialog is then the
        // latest dialog.
        pager.setCurrentItem(1);
        rule.performClick();
        assertEquals("提成比例=基础提成+额外提成\n基础提成随主播等级提升\n额外提成由前一日完成的任务决定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rank_dialog_rule_tv)).getText().toString());
    }
}
