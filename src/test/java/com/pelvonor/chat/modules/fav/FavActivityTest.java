/*
 * Tests the following, fans and visitors screens that open from the Me tab's counters. Each test
 * builds its relationships on the stub server through other devices' calls. openFromMeTab waits
 * for the counter to show the expected count, then opens the screen and waits for that many rows.
 * tapRow taps one row and reads the uid from the homepage intent that the tap started.
 */
package com.pelvonor.chat.modules.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Me tab's following, fans and visitors screens. */
@RunWith(RobolectricTestRunner.class)
public class FavActivityTest extends ServerTest {

    /** From the Me tab, once its counter shows the count, through the counter to its screen with that many rows. */
    private static RecyclerView openFromMeTab(Activity main, int counter, int countView, int rows) {
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView count = main.findViewById(countView);
        // Waits until the counter shows the expected count, so the Me tab has its data before the
        // counter is tapped.
        TestApp.waitUntil(() -> String.valueOf(rows).contentEquals(count.getText()));
        main.findViewById(counter).performClick();
        // TestApp.next yields the activity that the counter tap started; its list loads after
        // that, hence the second wait.
        RecyclerView list = TestApp.next(main).findViewById(R.id.recyclerview);
        TestApp.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** Taps the row; the uid of the homepage it opened. */
    private static String tapRow(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // getNextStartedActivity takes the intent that the tap queued. The uid travels as a String
        // extra, so callers compare it with String.valueOf.
        Intent home = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        return home.getStringExtra("uid");
    }

    @Test
    public void followingListsTheFollowedUsersAndARowOpensTheirHomepage() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000261", "小关");
        OtherDevice red = new OtherDevice(server, "13900000261", "Red");
        OtherDevice green = new OtherDevice(server, "13900000262", "Green");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + red.uid);
        OtherDevice.appUser(server).call("fav/create", "fuid=" + green.uid);
        RecyclerView list = openFromMeTab(main, R.id.following_layout, R.id.tv_following_count, 2);
        // The rows follow the order of the follows, Red then Green; row 1 is therefore Green.
        assertEquals(List.of("Red", "Green"), TestApp.visibleTexts(list));
        assertEquals(String.valueOf(green.uid), tapRow(list, 1));
    }

    @Test
    public void fansListsTheUsersWhoFollowAndARowOpensTheirHomepage() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000262", "小粉");
        long me = OtherDevice.appUser(server).uid;
        OtherDevice red = new OtherDevice(server, "13900000263", "Red");
        OtherDevice green = new OtherDevice(server, "13900000264", "Green");
        red.call("fav/create", "fuid=" + me);
        green.call("fav/create", "fuid=" + me);
        RecyclerView list = openFromMeTab(main, R.id.follower_layout, R.id.tv_follower_count, 2);
        assertEquals(List.of("Red", "Green"), TestApp.visibleTexts(list));
        // Red followed first, so Red is row 0 of the fans list.
        assertEquals(String.valueOf(red.uid), tapRow(list, 0));
    }

    @Test
    public void visitorsListTheUsersWhoOpenedTheHomepageLatestFirstAndOpeningOneRecordsAVisit() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000263", "小访");
        long me = OtherDevice.appUser(server).uid;
        OtherDevice red = new OtherDevice(server, "13900000265", "Red");
        OtherDevice green = new OtherDevice(server, "13900000266", "Green");
        // their homepage screens asking for this user's page
        red.call("user/info", "row=homepage_btn_type&uid=" + me);
        green.call("user/info", "row=homepage_btn_type&uid=" + me);
        RecyclerView list = openFromMeTab(main, R.id.visitor_layout, R.id.tv_visitor_count, 2);
        String shown = String.join(",", TestApp.visibleTexts(list));
        // Each visitor shows a name followed by a time in the form yyyy-MM-dd HH:mm, with Green
        // first. The assertion message prints the joined texts when the match fails.
        assertTrue(shown, shown.matches("Green,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d,Red,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        String uid = tapRow(list, 0);
        assertEquals(String.valueOf(green.uid), uid);
        // Opening Green's homepage in the app should record the app user as the first entry in
        // Green's visitors array on the server.
        TestApp.start(new Intent(main, HomepageActivity.class).putExtra("uid", uid));
        TestApp.waitUntil(() -> server.userByUid(green.uid).extra.getJSONArray("visitors") != null);
        assertEquals(me, server.userByUid(green.uid).extra.getJSONArray("visitors").getJSONObject(0).getLongValue("uid"));
    }
}
