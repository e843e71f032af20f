/*
 * Exercises the main screen's floating action bar against the test server. It hides on the rank
 * tab, and on the me tab it drops the quick-dating button for an own-room action. A tap on that
 * action must lead to a voice room the server records under the user's id. The user set up by
 * womanOnMeTab instead gets a live menu, which must ask for camera and microphone and must open on
 * the first tap after a tab switch.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.RoomRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFloatingLayoutTest extends ServerTest {
    @Test
    public void theBarFollowsTheTabAndOpensAMansOwnRoom() {
        Activity main = TestApp.newUserAtMain(server, "13800000071", "Bob");
        View bar = main.findViewById(R.id.main_floating_layout);
        TextView action = main.findViewById(R.id.tv_q_action_desc);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.fl_quick_dating).getVisibility());
        // On the home tab the action reads 一键搭讪 and the quick-dating button shows.
        assertEquals("一键搭讪", action.getText().toString());
        main.findViewById(R.id.tv_tab_rank).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        main.findViewById(R.id.tv_tab_me).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.fl_quick_dating).getVisibility());
        assertEquals("我的房间", action.getText().toString());
        // The microphone permission is granted first, so the tap goes straight on to the next
        // activity.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bar.findViewById(R.id.rl_quick_action).performClick();
        TestApp.next(main);
        long me = PreferenceManager.getInstance().getUserId();
        // Room creation reaches the server asynchronously. The test waits for an entry keyed by
        // this user's id in the server's room map, then checks it is a voice room.
        TestApp.waitUntil(() -> RoomRoutes.rooms(server).containsKey(me));
        assertEquals("voice", RoomRoutes.rooms(server).get(me).type);
    }

    /** A woman (signed up elsewhere) logged in by phone, on the me tab: the bar shows the live +, the tab loaded. */
    private Activity womanOnMeTab() throws Exception {
        // Registering through OtherDevice first means this phone already has an account, so
        // loginByPhone signs in an existing user.
        new OtherDevice(server, "13900000072", "Anna");
        Activity main = TestApp.loginByPhone(server, "13900000072");
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView name = main.findViewById(R.id.tv_nickname);
        // Waiting for the nickname makes sure the me tab has loaded before a test taps the live
        // button.
        TestApp.waitUntil(() -> name.getText().toString().equals("Anna"));
        return main;
    }

    @Test
    public void startLiveAsksForCameraAndMicFirst() throws Exception {
        Activity main = womanOnMeTab();
        // Both permissions are denied, so starting live must request them, with camera named
        // before microphone.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.ll_quick_live).performClick();
        main.findViewById(R.id.view_start_live).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theLiveMenuOpensOnTheFirstTapAfterATabSwitch() throws Exception {
        Activity main = womanOnMeTab();
        // Opens the menu once, then leaves and returns to the me tab. A single further tap is then
        // expected to show the start-live view.
        main.findViewById(R.id.ll_quick_live).performClick();
        main.findViewById(R.id.tv_tab_home).performClick();
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.ll_quick_live).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_start_live).getVisibility());
    }
}
