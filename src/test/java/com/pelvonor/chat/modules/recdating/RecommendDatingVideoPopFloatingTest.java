/*
 * Checks the floating offer view that is added straight to an activity's window, with no server
 * involved. An offer model is built by hand and shown through
 * RecommendDatingVideoPopFloating.getInstance. The view is then found as the last one added to
 * Robolectric's shadow window manager. That one captured view object is followed through its
 * countdown, close(), a show onto a finishing activity, and a show back on the live one.
 */
package com.pelvonor.chat.modules.recdating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecommendDatingVideoPopFloatingTest {
    @Test
    public void showsTheOfferOverTheScreenCountingDownCloseTakesItAwayAndAClosingScreenPassesItOn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RoomPopVideoChat.UserDataBean user = new RoomPopVideoChat.UserDataBean();
        user.setId("300");
        user.setNickname("安娜");
        user.setGender("2");
        RoomPopVideoChat.PopParamBean param = new RoomPopVideoChat.PopParamBean();
        // A display time of 5 means the label reads (4s) after one looper second.
        param.setDisplay_time(5);
        RoomPopVideoChat offer = new RoomPopVideoChat();
        offer.setUser_data(user);
        offer.setPop_param(param);

        RecommendDatingVideoPopFloating floating = RecommendDatingVideoPopFloating.getInstance(screen);
        floating.show(screen, offer);
        TestApp.pump();
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        // The newest window view is the pop. It is captured once and reused below to observe it
        // being detached and attached again.
        View pop = windows.getViews().get(windows.getViews().size() - 1);
        TextView name = pop.findViewById(R.id.tv_dating_name);
        assertTrue(pop.isAttachedToWindow());
        assertEquals("安娜", name.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("(4s)", ((TextView) pop.findViewById(R.id.tv_delay_time)).getText().toString());

        floating.close();
        assertFalse(pop.isAttachedToWindow());

        // offered while a screen closes: not shown there, but on the next screen
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        // show() on a finishing activity is expected to leave the view off every window.
        floating.show(closing, offer);
        TestApp.pump();
        assertFalse(pop.isAttachedToWindow());
        // Showing again on the live screen attaches the same captured view object, so it is reused
        // rather than rebuilt.
        floating.show(screen, offer);
        TestApp.pump();
        assertTrue(pop.isAttachedToWindow());
    }
}
