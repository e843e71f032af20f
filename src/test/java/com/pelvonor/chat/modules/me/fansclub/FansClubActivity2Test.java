/*
 * Tests the fans club screen using server state written directly: club data on the anchor, and the
 * membership end time on the user, keyed by the anchor's uid. One test lists a club with its name
 * and end date, renews it for coins and wears its badge. The other opens a live owner's room from
 * the club row, and checks that the owner's homepage shows them as live.
 */
package com.pelvonor.chat.modules.me.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.activities.RoomActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class FansClubActivity2Test extends ServerTest {
    @Test
    public void joinedClubsListAndRenewingAndWearingTheBadgeWork() {
        Activity main = TestApp.newUserAtMain(server, "13800000051", "小粉");
        User me = server.userByPhone("13800000051");
        // 100 coins cover the renewal, which costs 10 (100 becomes 90).
        me.coins = 100;
        // an anchor with an approved club that the user joined a day ago, 29 days left
        User anchor = server.newUser();
        anchor.nickname = "主播";
        // The end time is 29 days ahead in milliseconds, at 86,400,000 ms per day.
        long end = System.currentTimeMillis() + 29L * 86400_000;
        anchor.extra.put("club", new JSONObject().fluentPut("state", "1").fluentPut("name", "星星")
                .fluentPut("members", new JSONObject().fluentPut(String.valueOf(me.uid), 10)));
        me.extra.put("clubs", new JSONObject().fluentPut(String.valueOf(anchor.uid), end));

        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_fans).performClick();
        Activity clubs = TestApp.next(main);
        // Waits until a row exists; findViewById then returns that only row's views.
        TestApp.waitUntil(() -> clubs.findViewById(R.id.tv_name) != null);
        TextView row = clubs.findViewById(R.id.tv_name);
        assertEquals("星星", row.getText().toString());
        TextView endText = clubs.findViewById(R.id.tv_endtime);
        // The expected date is the end time's local date in the Asia/Shanghai zone, in ISO form
        // (year-month-day).
        assertEquals("到期时间：" + Instant.ofEpochMilli(end).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate(), endText.getText().toString());

        clubs.findViewById(R.id.tv_renew).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        TestApp.waitUntil(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(90, me.coins);
        // The new end time is read back from the server rather than computed, so the check does
        // not depend on how long a renewal lasts.
        long renewed = me.extra.getJSONObject("clubs").getLongValue(String.valueOf(anchor.uid));
        String renewedText = "到期时间：" + Instant.ofEpochMilli(renewed).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
        TestApp.waitUntil(() -> renewedText.contentEquals(((TextView) clubs.findViewById(R.id.tv_endtime)).getText()));

        clubs.findViewById(R.id.tv_badge_status).performClick();
        // Wearing the badge appends "（佩戴中）" to the club name in the row.
        TestApp.waitUntil(() -> "星星（佩戴中）".contentEquals(((TextView) clubs.findViewById(R.id.tv_name)).getText()));
    }

    @Test
    public void theClubOfALiveOwnerEntersTheRoomAndTheOwnersHomepageShowsThemLive() throws Exception {
        // OtherDevice signs Anna up and puts her live; her uid is used to fetch her server record.
        User anna = server.userByUid(new OtherDevice(server, "13900000052", "Anna").goLive().uid);
        Activity main = TestApp.newUserAtMain(server, "13800000052", "小粉");
        User me = server.userByPhone("13800000052");
        anna.extra.put("club", new JSONObject().fluentPut("state", "1").fluentPut("name", "月亮")
                .fluentPut("members", new JSONObject().fluentPut(String.valueOf(me.uid), 1)));
        // The membership ends one day from now.
        me.extra.put("clubs", new JSONObject().fluentPut(String.valueOf(anna.uid), System.currentTimeMillis() + 86400_000L));

        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_fans).performClick();
        Activity clubs = TestApp.next(main);
        RecyclerView rows = clubs.findViewById(R.id.recyclerview);
        TestApp.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertTrue(TestApp.next(clubs) instanceof RoomActivity);
        // Leaves the room before the clubs list is used again.
        OtherDevice.leaveAppRoom();

        // A tap on the avatar opens the owner's homepage, whereas a tap on the row itself entered
        // the room.
        rows.getChildAt(0).findViewById(R.id.sdv_avatar).performClick();
        Activity home = TestApp.next(clubs);
        TestApp.waitUntil(() -> home.findViewById(R.id.room_status_layout).getVisibility() == View.VISIBLE);
        assertEquals("在直播间中", ((TextView) home.findViewById(R.id.tv_room_status)).getText().toString());
        home.findViewById(R.id.room_status_layout).performClick();
        assertTrue(TestApp.next(home) instanceof RoomActivity);
        OtherDevice.leaveAppRoom();
    }
}
