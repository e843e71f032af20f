/*
 * Checks the two-digit flip counter animating a rate from 9 to 10. The tens and ones views first
 * show the start value padded to two digits, and once the main looper has run two seconds they
 * show the end value.
 */
package com.pelvonor.chat.customview.numberflip;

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
public class RateNumberViewTest {
    @Test
    public void flipsFromOneDigitToTwo() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RateNumberView v = new RateNumberView(a);
        v.onFinishInflate(); // what the inflater calls once it has built the view from a layout
        a.setContentView(v);
        TextView tens = v.findViewById(R.id.flip_view_1);
        TextView ones = v.findViewById(R.id.flip_view_2);

        // From 9 to 10, the start shows as 0 and 9 and the end as 1 and 0, so both digits flip.
        v.setRateData(9, 10);
        assertEquals("0", tens.getText().toString());
        assertEquals("9", ones.getText().toString());
        // Advancing the looper two seconds lets the flip finish. Both digit views must still be
        // visible afterwards.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1", tens.getText().toString());
        assertEquals("0", ones.getText().toString());
        assertEquals(View.VISIBLE, tens.getVisibility());
        assertEquals(View.VISIBLE, ones.getVisibility());
    }
}
