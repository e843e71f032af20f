package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RoomAnnounce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomAnnEntityTest {
    @Test
    public void readsAsASystemNoticeWithItsLabelColoured() {
        Context ctx = RuntimeEnvironment.getApplication();
        RoomAnnounce ann = new RoomAnnounce();
        ann.setContent("文明直播");
        SpannableStringBuilder text = new RoomAnnEntity(CommonChatEntity.UIType.AUDIO, ann).getSpannableString(ctx);

        assertEquals("系统公告：文明直播", text.toString());
        ForegroundColorSpan label = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(ctx.getColor(R.color.system_notice_color), label.getForegroundColor());
        assertEquals(5, text.getSpanEnd(label));
    }
}
