/*
 * Builds the gender pill in code and switches it from female to male. Each time it checks both the
 * icon resource and the background colour, so the second setGender call must replace what the
 * first one set.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.widget.ImageView;

import com.laolaiyue.meetlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenderViewTest {
    @Test
    public void showsTheIconAndPillColourOfTheGender() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GenderView v = new GenderView(a);
        v.onFinishInflate(); // what the inflater calls once it has built the view from a layout
        ImageView icon = v.findViewById(R.id.iv_hx_gender);

        // Gender 2 gives the female icon and 0 the male one. The background is read as a
        // PaintDrawable whose paint carries that gender's colour resource.
        v.setGender(2);
        assertEquals(R.drawable.icon_female, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(a.getColor(R.color.gender_female_bg), ((PaintDrawable) v.getBackground()).getPaint().getColor());

        v.setGender(0);
        assertEquals(R.drawable.icon_male, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(a.getColor(R.color.gender_male_bg), ((PaintDrawable) v.getBackground()).getPaint().getColor());
    }
}
