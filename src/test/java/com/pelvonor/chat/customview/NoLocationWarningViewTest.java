/*
 * Checks the no-location warning's text setter and its auto-hide timer. Each show restarts a 15
 * second countdown, so a second show 10 seconds in keeps the view up until 25 seconds.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoLocationWarningViewTest {
    @Test
    public void showsItsTextFor15SecondsAfterTheLastShow() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NoLocationWarningView v = new NoLocationWarningView(a);
        // Starts hidden, so the first show makes a visible change to assert.
        v.setVisibility(View.GONE);
        a.setContentView(v);
        v.setText("未开启定位，无法看到附近的人");
        assertEquals("未开启定位，无法看到附近的人", ((TextView) v.findViewById(R.id.tv_content)).getText().toString());

        v.show();
        assertEquals(View.VISIBLE, v.getVisibility());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Traced: shown at 0 s, shown again at 10 s, still visible at 20 s and gone at 25 s, which
        // is 15 s after the second show rather than the first.
        v.show();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, v.getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, v.getVisibility());
    }
}
