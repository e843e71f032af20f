/*
 * Loads images into a plain ImageView from a freshly started test server. A plain load must show
 * the file's own pixels. A circular load of a file the server lacks must fall back to a circular
 * default avatar. The server is stopped in finally, so a failed assertion does not leave it
 * running.
 */
package com.pelvonor.chat.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.FragmentActivity;

import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppImageLoaderTest {
    @Test
    public void loadsTheServersImageAndShowsTheRoundDefaultAvatarForAMissingOne() {
        StubServer server = TestApp.startServer();
        try {
            FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ImageView iv = new ImageView(a);
            a.setContentView(iv);
            String url = OtherUtils.getFileUrl("default_avatar.png"); // a square of #6FA8DC

            AppImageLoaderKt.loadUrl(iv, url, 0);
            // Loading is asynchronous and may pass through a placeholder or a cross-fade, so the
            // test waits until bitmap() finds a real bitmap.
            TestApp.waitUntil(() -> bitmap(iv.getDrawable()) != null);
            Bitmap plain = bitmap(iv.getDrawable());
            assertEquals(0xFF6FA8DC, plain.getPixel(0, 0));

            // a missing file: the default avatar, cut to a circle, shows in its place
            AppImageLoaderKt.loadUrlCircle(iv, OtherUtils.getFileUrl("missing.png"));
            // The fallback only arrives after the failed request, so the test waits for the
            // drawable type rather than any drawable.
            TestApp.waitUntil(() -> iv.getDrawable() instanceof RoundedBitmapDrawable);
            RoundedBitmapDrawable avatar = (RoundedBitmapDrawable) iv.getDrawable();
            assertTrue(avatar.isCircular());
            // The fallback's corner pixel differs from the served file's 0xFF6FA8DC, which shows
            // that the earlier image was replaced.
            assertEquals(0xFFBDBDBD, avatar.getBitmap().getPixel(0, 0));
        } finally {
            server.stop();
        }
    }

    /** The loaded bitmap, also at the end of a cross-fade; null while a placeholder or nothing shows. */
    private static Bitmap bitmap(Drawable d) {
        // In a TransitionDrawable, layer 1 is the incoming image, so a cross-fade still under way
        // yields the new bitmap. Anything else that is not a BitmapDrawable gives null and keeps
        // waitUntil polling.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
