package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CenterImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomFireworkEntityTest {
    private static final String FIREWORK = "{\"special\":[{\"uid\":7,\"coins\":500}],\"common_uid\":[7,8],\"common_coin\":20,"
            + "\"user\":{\"nickname\":\"Anna\",\"uid\":3}}";

    @Test
    public void tellsEachUserTheCoinsTheFireworkGaveThem() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RoomFireworkEntity firework = new RoomFireworkEntity(CommonChatEntity.UIType.AUDIO, "3", FIREWORK);

        PreferenceManager.getInstance().setUserId(7);   // in the special list (and the common one)
        SpannableStringBuilder text = firework.getSpannableString(a);
        assertEquals("系统消息: Anna燃放了烟花，你获得[dd]500", text.toString());
        CenterImageSpan diamond = text.getSpans(0, text.length(), CenterImageSpan.class)[0];
        assertEquals(text.toString().indexOf("[dd]"), text.getSpanStart(diamond));

        PreferenceManager.getInstance().setUserId(8);   // common list only
        assertEquals(20, firework.getAward());
        PreferenceManager.getInstance().setUserId(9);   // neither
        assertEquals(0, firework.getAward());
    }
}
