/*
 * Tests of the daily task screen. The cases are: one reward claimed from two open screens, a
 * failed load retried from the status view, how TimeDurationProgressView fills and redraws for
 * different mark counts, and a recreated screen. claimButton and find locate a reward row by its
 * title in the view tree, polling until the list has rendered it.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.MLTaskRewardView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TimeDurationProgressView;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivity1Test extends ServerTest {
    /** The claim button of the reward with that title, once the task list shows it. */
    private static TextView claimButton(Activity tasks, String title) {
        // The one-element array lets the lambda store the view it found, since a lambda can
        // capture only effectively final locals.
        View[] found = new View[1];
        TestApp.waitUntil(() -> (found[0] = find(tasks.getWindow().getDecorView(), title)) != null);
        // tv_get is looked up inside the matched reward view, so a button belonging to another
        // reward cannot be returned.
        return found[0].findViewById(R.id.tv_get);
    }

    /**
     * Depth-first search that returns the first MLTaskRewardView whose tv_reward_desc text equals
     * title, or null if there is none. Only MLTaskRewardView instances can match, so other views
     * showing the same text are passed over.
     */
    public static View find(View v, String title) {
        if (v instanceof MLTaskRewardView && title.contentEquals(((TextView) v.findViewById(R.id.tv_reward_desc)).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void claimingATaskRewardMarksItClaimedAndAddsCoinsOnce() {
        Activity main = TestApp.newUserAtMain(server, "13800000041", "小任");
        User me = server.userByPhone("13800000041");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_task).performClick();
        // Two task screens are opened before any claim. The second keeps the pre-claim state and
        // is later used to claim the same reward again.
        Activity tasks = TestApp.next(main);
        main.findViewById(R.id.ll_task).performClick();
        Activity sameTasks = TestApp.next(main);

        TextView title = tasks.findViewById(R.id.tv_title);
        TestApp.waitUntil(() -> title.length() > 0);
        assertEquals("今日目标 310 兰豆", title.getText().toString());
        TextView claim = claimButton(tasks, "登录奖励");
        assertEquals("领取", claim.getText().toString());

        claim.performClick();
        TestApp.waitUntil(() -> "已领取".contentEquals(claim.getText()));
        // The login reward adds 10 coins to the server record, and the header then reads
        // "已领取10钻石".
        assertEquals(10, me.coins);
        TextView got = tasks.findViewById(R.id.tv_bean_num);
        TestApp.waitUntil(() -> "已领取10钻石".contentEquals(got.getText()));

        // the same reward from a screen opened before the claim: the server refuses it
        TextView again = claimButton(sameTasks, "登录奖励");
        again.performClick();
        // The stale screen still offers "领取", but the server refuses the claim with a toast. The
        // button keeps its text and the coins stay at 10, so the reward was paid once.
        TestApp.waitUntil(() -> "今天已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取", again.getText().toString());
        assertEquals(10, me.coins);
    }

    @Test
    public void aTaskScreenWhoseLoadFailsShowsTheErrorAndATapLoadsItAgain() {
        Activity main = TestApp.newUserAtMain(server, "13800000044", "小错");
        // Saves the real handler for task_data so it can be restored later. The replacement
        // handler throws, and the screen is then expected to show "服务器错误 500".
        StubServer.RowKey taskData = server.userInfoKey("task_data");
        server.userInfoKey("task_data", (c, u) -> { throw new IllegalStateException("task data is down"); });
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_task).performClick();
        Activity tasks = TestApp.next(main);
        StatusView status = tasks.findViewById(R.id.status_view);
        TestApp.waitUntil(() -> TestApp.visibleTexts(status).contains("服务器错误 500"));

        server.userInfoKey("task_data", taskData);
        // Once the real handler is back, a click on the status view's second child loads again.
        // The load now succeeds, shows the title and hides the status view.
        status.getChildAt(1).performClick();
        TextView title = tasks.findViewById(R.id.tv_title);
        TestApp.waitUntil(() -> title.length() > 0);
        assertEquals("今日目标 310 兰豆", title.getText().toString());
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void aLowScoreOnABarOfManyMarksFillsNothingBeforeTheFirstMark() {
        JSONArray marks = new JSONArray();
        // Eleven marks numbered 2 to 12, each labelled with its number followed by "天".
        for (int i = 2; i <= 12; i++) marks.add(new JSONObject().fluentPut("number", i).fluentPut("text_top", i + "天"));
        // the login task gets 11 marks from 2 up: once logged in, its score 1 is below the first mark
        for (Object task : server.seed().getJSONObject("me").getJSONObject("tasks").getJSONArray("list")) {
            if ("login".equals(((JSONObject) task).getString("code"))) ((JSONObject) task).put("marks", marks);
        }
        Activity main = TestApp.newUserAtMain(server, "13800000042", "小低");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_task).performClick();
        Activity tasks = TestApp.next(main);
        claimButton(tasks, "登录奖励");
        // Lets pending work on the main looper run after the row appears, so the bar has been
        // bound before it is read.
        TestApp.pump();
        TimeDurationProgressView bar = tasks.findViewById(R.id.hsv_bottom).findViewById(R.id.progress_view);
        assertFalse(bar.isProgressAverage());
        // A score of 1 lies below the first mark, 2, so the filled distance must be exactly 0.
        assertEquals(0f, bar.getProgressDistance(), 0f);
    }

    @Test
    public void aBarBoundAgainToMoreMarksDrawsThemAll() {
        List<TaskResponse.ProgressDividingInfo> marks = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            TaskResponse.ProgressDividingInfo mark = new TaskResponse.ProgressDividingInfo();
            mark.setNumber(i);
            mark.setText_top(i + "天");
            marks.add(mark);
        }
        // a task row the list recycles: its bar gets the marks of another task
        TimeDurationProgressView bar = new TimeDurationProgressView(Robolectric.buildActivity(Activity.class).setup().get());
        // The bar is bound first to 11 marks and then to all 13, as a recycled row would be. The
        // test has no assertion; it passes only if drawing into a 1200x100 bitmap afterwards does
        // not throw.
        bar.setData(marks.subList(0, 11), 1f, 600);
        bar.setData(marks, 1f, 600);
        bar.draw(new Canvas(Bitmap.createBitmap(1200, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aRecreatedTaskScreenKeepsOneTaskListWhoseClaimStillRefreshesTheHeader() {
        Activity main = TestApp.newUserAtMain(server, "13800000043", "小重");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_task).performClick();
        TestApp.pump();
        // Builds the task screen from the intent the me tab started, through an ActivityController
        // so it can be recreated as on a configuration change.
        ActivityController<TaskActivity1> screen = Robolectric.buildActivity(TaskActivity1.class, shadowOf(main).getNextStartedActivity()).setup();
        screen.recreate();
        TaskActivity1 tasks = screen.get();
        TextView claim = claimButton(tasks, "登录奖励");
        // After recreate the screen must hold exactly one fragment, not a restored one plus a new
        // one.
        assertEquals(1, tasks.getSupportFragmentManager().getFragments().size());

        claim.performClick();
        TextView got = tasks.findViewById(R.id.tv_bean_num);
        // A claim in the recreated screen's list must still update the header.
        TestApp.waitUntil(() -> "已领取10钻石".contentEquals(got.getText()));
    }
}
