/*
 * Turns a check-in JSON payload into a system chat line. The constructor reads nickname,
 * to_nickname and the "ticket" value, defaults each to an empty string, and uses nickname as the
 * sender name. getSpannableString fills the room_check_in template, prefixes the system-messages
 * label, tints the whole text with the system color and overlays the name color on the sender
 * name. Content is only assigned inside getSpannableString, so getContent holds nothing useful
 * before the first render.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;

public class RoomCheckInEntity extends CommonChatEntity {

    String nickname;
    String to_nickname;
    /**
     * Holds the JSON "ticket" value, substituted for the [number] placeholder.
     */
    String number;

    public RoomCheckInEntity(UIType ui_type, String type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(type);
        // On a parse failure the exception is only printed, missing fields fall back to empty
        // strings, and the entity is still created.
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            this.nickname = jsonObject.getString("nickname");
            this.to_nickname = jsonObject.getString("to_nickname");
            this.number = jsonObject.getString("ticket");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty defaults keep the later String.replace calls from receiving a null replacement,
        // which would throw a NullPointerException.
        if (nickname == null) nickname = "";
        if (to_nickname == null) to_nickname = "";
        if (number == null) number = "";
        setSenderName(nickname);
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Each render rebuilds content from the template, so repeated calls give the same text.
        setContent(context.getString(R.string.room_check_in).replace(
                "[nickname]", getSenderName()).replace(
                "[to_nickname]", to_nickname).replace(
                "[number]", number));

        // The result has the form "label: content"; the sender name then appears somewhere after
        // the label.
        String sysNoticesText = String.format("%s: %s", context.getString(R.string.system_messages), getContent());

        SpannableString spannableString = new SpannableString(sysNoticesText);

        int sysNoticesLength = sysNoticesText.length();
        //全部内容都统一底色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())),
                0, sysNoticesLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //1.发送者的名字 高亮
        int nickNameStartIndex = sysNoticesText.indexOf(getSenderName());
        int nickNameSize = getSenderName().length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())),
                nickNameStartIndex, nickNameStartIndex + nickNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(spannableString);

        return messageBuilder;
    }
}
