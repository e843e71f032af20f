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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFloatingLayoutTest {
    @Test
    public void homeModeOffersDatingAndGreetingLiveModeOpensItsMenu() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MainFloatingLayout v = new MainFloatingLayout(a);
        a.setContentView(v);
        List<String> taps = new ArrayList<>();
        v.setListener(new MainFloatingLayout.OnMainFloatActionClick() {
            public void clickQuickAction() { taps.add("quick"); }
            public void clickDating() { taps.add("dating"); }
            public void clickStartLive() { taps.add("startLive"); }
            public void clickMyRoom() { taps.add("myRoom"); }
        });

        v.showHomeAction();
        assertEquals(View.VISIBLE, v.findViewById(R.id.fl_quick_dating).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ripple_view_dating).getVisibility());
        assertEquals(a.getString(R.string.one_key_say_hi), ((TextView) v.findViewById(R.id.tv_q_action_desc)).getText().toString());
        v.findViewById(R.id.fl_quick_dating).performClick();
        v.findViewById(R.id.rl_quick_action).performClick();

        v.showLiveAction();
        assertEquals(View.GONE, v.findViewById(R.id.rl_quick_action).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.view_start_live).getVisibility());
        v.findViewById(R.id.ll_quick_live).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_start_live).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_my_room).getVisibility());
        v.findViewById(R.id.view_start_live).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.view_my_room).getVisibility());
        assertEquals(Arrays.asList("dating", "quick", "startLive"), taps);
    }
}
