/*
 * Creates the icon-text view from a hand-built attribute set and checks that the desc and
 * descColor attributes reach its inner description text.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconTextViewTest {
    @Test
    public void showsDescriptionAndColourFromItsAttributes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The colour is given as an #AARRGGBB string, so the expected text colour is the int
        // 0xFF112233 with full alpha.
        IconTextView v = new IconTextView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.desc, "Online")
                .addAttribute(R.attr.descColor, "#FF112233").build());
        TextView desc = v.findViewById(R.id.tv_desc);
        assertEquals("Online", desc.getText().toString());
        assertEquals(0xFF112233, desc.getCurrentTextColor());
    }
}
