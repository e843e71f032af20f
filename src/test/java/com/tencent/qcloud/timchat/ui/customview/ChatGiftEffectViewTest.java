/*
 * Checks that the gift effect view queues effects and plays them in turn. Each queued gift plays
 * for its effect length, a gift without an effect picture leaves a 2 s gap while hidden, and the
 * view hides once the queue is empty. A gift arriving while idle starts at once. Time is advanced
 * on the main looper, while the effect files are fetched from the test server.
 */
package com.tencent.qcloud.timchat.ui.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.model.GiftList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatGiftEffectViewTest extends ServerTest {
    /**
     * Gifts built here have no audio and a 1000 ms effect length, so each picture stays visible
     * for one second of looper time.
     */
    private static GiftList.GiftItem gift(String effectPic) {
        GiftList.GiftItem g = new GiftList.GiftItem();
        g.setEffect_pic(effectPic);
        g.setEffect_audio("");
        g.setEffect_length(1000);
        return g;
    }

    @Test
    public void playsQueuedGiftEffectsOneAfterAnotherThenHides() {
        // The two effect pictures are served so they can be fetched.
        server.putFile("fx_a.webp", new byte[]{'R', 'I', 'F', 'F'});
        server.putFile("fx_c.webp", new byte[]{'R', 'I', 'F', 'F'});
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGiftEffectView v = new ChatGiftEffectView(a);
        v.setVisibility(View.GONE);
        a.setContentView(v);

        v.showGiftEffect(gift("fx_a.webp"));
        v.showGiftEffect(gift(""));           // no effect picture: a 2 s pause
        v.showGiftEffect(gift("fx_c.webp"));
        // Playing starts only after the picture is fetched, so visibility is awaited instead of
        // asserted at once.
        TestApp.waitUntil(() -> v.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the first effect's length
        assertEquals(View.GONE, v.getVisibility());
        // The 2 s gap of the picture-less gift; the third effect then shows and hides after its
        // own second, 1 + 2 + 1 = 4 s in all.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestApp.waitUntil(() -> v.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, v.getVisibility());

        // Idle again: a new gift plays at once.
        v.showGiftEffect(gift("fx_a.webp"));
        TestApp.waitUntil(() -> v.getVisibility() == View.VISIBLE);
    }
}
