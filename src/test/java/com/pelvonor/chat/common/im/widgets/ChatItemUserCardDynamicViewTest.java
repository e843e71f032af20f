/*
 * Checks that the dynamic card widget shows its video play overlay for a video post and hides it
 * for a photo post, binding the same view twice in a row.
 */
package com.pelvonor.chat.common.im.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.common.im.model.ChatUserCardDynamic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatItemUserCardDynamicViewTest {
    @Test
    public void aVideoPostShowsThePlayIconAPhotoNone() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ChatItemUserCardDynamicView v = new ChatItemUserCardDynamicView(a);
        // Setting the view as the activity's content attaches it to a window before it is looked
        // up and bound.
        a.setContentView(v);
        View play = v.findViewById(R.id.iv_video_play_chat_card);

        v.bindData(new ChatUserCardDynamic("post_1.png", "video"));
        assertEquals(View.VISIBLE, play.getVisibility());
        // Rebinding the same instance proves bindData hides an icon an earlier video bind showed,
        // rather than only ever switching it on.
        v.bindData(new ChatUserCardDynamic("post_2.png", "photo"));
        assertEquals(View.GONE, play.getVisibility());
    }
}
