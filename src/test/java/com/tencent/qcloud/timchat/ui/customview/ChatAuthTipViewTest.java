/*
 * Checks that the verification tip view shows its text when asked and hides itself again after 15
 * seconds, using Robolectric's clock on the main looper instead of real time.
 */
package com.tencent.qcloud.timchat.ui.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatAuthTipViewTest {
    @Test
    public void showsTheTipFor15Seconds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAuthTipView tip = new ChatAuthTipView(a);
        // The view starts hidden so that show() is what makes it visible.
        tip.setVisibility(View.GONE);
        a.setContentView(tip);

        tip.show();
        assertEquals(Collections.singletonList("对方已完成认证，请放心聊天"), TestApp.visibleTexts(tip));
        // 14 seconds of looper time leave the tip up; one more second reaches the 15-second mark
        // and hides it.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, tip.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
