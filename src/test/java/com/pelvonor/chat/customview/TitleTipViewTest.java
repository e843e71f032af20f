/*
 * Builds the title tip view from an attribute set holding only tipText and checks that the text
 * lands in its inner title view.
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
public class TitleTipViewTest {
    @Test
    public void showsTheTextOfItsAttribute() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // onFinishInflate is never called here, so the view must apply tipText in its constructor
        // for the assertion to hold.
        TitleTipView v = new TitleTipView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.tipText, "热门推荐").build());
        assertEquals("热门推荐", ((TextView) v.findViewById(R.id.tv_title_tip)).getText().toString());
    }
}
