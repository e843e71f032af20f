/*
 * Builds a system-announcement chat line from a RoomAnnounce. The constructor fixes the message
 * type and a fixed sender label, and copies the announcement text as content. getSpannableString
 * later renders "label：content" and tints only the label and its colon with the color from
 * getTextColor.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 房间内系统公告
 */
public class RoomAnnEntity extends CommonChatEntity {

    public RoomAnnEntity(UIType ui_type, RoomAnnounce roomAnnounce) {
        this.ui_type = ui_type;
        setType(MsgTypeEnum.ROOM_ANN.getKey());
        setSenderName("系统公告");
        setContent(roomAnnounce.getContent());
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        // The separator is the one-character full-width colon, so the span end of
        // getSenderName().length() + 1 covers the label plus colon; e.g. a four-character label
        // gives span 0..5.
        String originalString = getSenderName() + "：" + getContent();

        SpannableString spannableString = new SpannableString(originalString);

        //发送者名字和冒号着色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())),
                0, getSenderName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(spannableString);

        return messageBuilder;
    }

    @Override
    public int getTextColor() {
        // Resource id, resolved through context.getResources().getColor in getSpannableString, so
        // the tinted prefix uses the system notice color.
        return R.color.system_notice_color;
    }
}
