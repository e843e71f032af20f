/*
 * Builds a two-level invite chain on the stub server. One device completes its profile with the
 * app user's invite code, and a second uses the first one's code. A third device then sends each
 * of them a gift. The invite screen must show the user's code, the invitee row with its ID, and a
 * total income of 15, and the server must hold the same 15 as money. Tapping the total opens a
 * detail screen that lists both invitees with their level and share.
 */
package com.pelvonor.chat.modules.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest extends ServerTest {
    @Test
    public void theInviteScreenShowsTheUsersCodeInviteesAndTheirAnchorIncomeShares() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13900000081", "邀请人");
        String code = server.userByPhone("13900000081").inviteCode;
        OtherDevice friend = new OtherDevice(server, "13900000082", "Tudi");
        // Passing the app user's code in user/complete is what links this device to the app user
        // as its inviter.
        friend.call("user/complete", "nickname=Tudi&gender=2&invite_code=" + code);
        OtherDevice friend2 = new OtherDevice(server, "13900000083", "Tusun");
        // This device uses the first invitee's code, so to the app user it is a friend's friend,
        // one level further down.
        friend2.call("user/complete", "nickname=Tusun&gender=2&invite_code=" + server.userByUid(friend.uid).inviteCode);
        // Both receive a 100-diamond gift: a friend's anchor income pays 10%, a friend's friend's 5%.
        OtherDevice fan = new OtherDevice(server, "13900000084", "Fan");
        // 200 coins pay for the two gifts sent below.
        server.userByUid(fan.uid).coins = 200;
        // Gift 7 is sent once to each invitee, with roomid=0.
        for (OtherDevice to : new OtherDevice[]{friend, friend2}) fan.call("gift_log/create", "roomid=0&number=1&gift_id=7&to_uid=" + to.uid);

        // As the Me tab's invite row opens it.
        Activity invite = TestApp.start(new Intent(main, InviteActivity.class));
        TextView myCode = invite.findViewById(R.id.tvMyInviteCode);
        TestApp.waitUntil(() -> code.equals(myCode.getText().toString()));
        String row = "Tudi(1)";
        TestApp.waitUntil(() -> TestApp.visibleTexts(invite.getWindow().getDecorView()).contains(row));
        assertTrue(TestApp.visibleTexts(invite.getWindow().getDecorView()).contains("ID:" + friend.uid));
        // 15 = 10% of the first invitee's 100 plus 5% of the second one's 100.
        assertEquals("15", ((TextView) invite.findViewById(R.id.tvTotalIncome)).getText().toString());
        assertEquals(15, server.userByPhone("13900000081").money);

        invite.findViewById(R.id.clTotalIncome).performClick();
        Activity detail = TestApp.next(invite);
        TestApp.waitUntil(() -> TestApp.visibleTexts(detail.getWindow().getDecorView()).contains("Tudi"));
        // Each row shows the invitee's name, its level and its share: +10 for the friend and +5
        // for the friend's friend.
        assertTrue(TestApp.visibleTexts(detail.getWindow().getDecorView()).containsAll(List.of("Tusun", "好友的好友", "+5", "好友", "+10")));
    }
}
