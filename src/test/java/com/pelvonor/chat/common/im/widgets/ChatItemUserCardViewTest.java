/*
 * Binds two user cards in turn to one chat card view and, after each bind, compares the visible
 * texts and the badge icons. The second card is emptier, so the rebind must hide what the first
 * bind showed.
 */
package com.pelvonor.chat.common.im.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.common.im.model.ChatUserCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatItemUserCardViewTest {
    @Test
    public void showsTheBadgesAndRowsTheCardHoldsAndHidesTheRest() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ChatItemUserCardView v = new ChatItemUserCardView(a);
        a.setContentView(v);

        // With the first flag at 1, the second at 0 and a phone given, the real-person and phone
        // badges show and the name badge does not.
        v.bindData(new ChatUserCard(25, "170cm", "未婚", "杭州", 1, 0, "138****0000"));
        // visibleTexts lists shown text in layout order, so the location section comes before the
        // basic data, and the age is rendered with the 岁 suffix.
        assertEquals(Arrays.asList("所在地", "杭州", "基本资料", "25岁", "170cm", "未婚"), TestApp.visibleTexts(v));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_auth_real).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.iv_auth_name).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_auth_phone).getVisibility());

        // Rebound to a card with nothing but an age.
        v.bindData(new ChatUserCard(30, "", "", "", 0, 0, ""));
        assertEquals(Arrays.asList("基本资料", "30岁"), TestApp.visibleTexts(v));
        // With both flags at 0 and no phone, the whole badge row is gone, not just its icons. The
        // empty height, status and city leave no text or heading behind.
        assertEquals(View.GONE, v.findViewById(R.id.ll_auth_status).getVisibility());
    }
}
