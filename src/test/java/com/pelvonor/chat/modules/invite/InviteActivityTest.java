package com.pelvonor.chat.modules.invite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theInviteScreenShowsTheUsersCodeAndInvitees() throws Exception {
        server = TestApp.startServer();
        Activity main = TestApp.newUserAtMain(server, "13900000081", "邀请人");
        String code = server.userByPhone("13900000081").inviteCode;
        OtherDevice friend = new OtherDevice(server, "13900000082", "Tudi");
        friend.call("user/complete", "nickname=Tudi&gender=2&invite_code=" + code);

        // As the Me tab's invite row opens it.
        Activity invite = TestApp.start(new Intent(main, InviteActivity.class));
        TextView myCode = invite.findViewById(R.id.tvMyInviteCode);
        TestApp.waitUntil(() -> code.equals(myCode.getText().toString()));
        String row = "Tudi(0)";
        TestApp.waitUntil(() -> TestApp.visibleTexts(invite.getWindow().getDecorView()).contains(row));
        assertTrue(TestApp.visibleTexts(invite.getWindow().getDecorView()).contains("ID:" + friend.uid));
    }
}
