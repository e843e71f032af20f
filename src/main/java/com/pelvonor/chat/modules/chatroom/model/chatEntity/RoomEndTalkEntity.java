/*
 * Builds the system line shown when a user is moved off the mic. The constructor reads the
 * "to_user" nickname and id plus the top-level "msg", and stores the target user as uid and sender
 * name. getSpannableString picks the voice or video template from the message type, fills
 * [nickname], prefixes the system label and colors it like the other room notices. Nothing is set
 * from JSON when "to_user" is absent.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomEndTalkEntity extends CommonChatEntity {
    long to_id;
    String to_nickname;
    /**
     * Read only when "to_user" is present; exposed through getMsg.
     */
    String msg;
    String to_user_msg;
    String title;
    String confirm;

    public RoomEndTalkEntity(UIType ui_type, String type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(type);
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            if (object.getJSONObject("to_user") != null) {
                this.to_nickname = object.getJSONObject("to_user").getString("nickname");
                this.to_id = object.getJSONObject("to_user").getLong("id");
                this.msg = object.getString("msg");
                setUid(to_id);
                setSenderName(to_nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Only a type equal to ROOM_MIC_FORCE_OFF, compared ignoring case, selects
        // room_user_next_voice; any other type falls to room_user_next_video.
        setContent((getType().equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey()) ? context.getString(R.string.room_user_next_voice) : context.getString(R.string.room_user_next_video)).replace(
                "[nickname]", getSenderName()));
        // The prefix is rebuilt on each call; content is overwritten each time from the template.
        String prefix = context.getString(R.string.system_messages) + ": ";
        String sysNoticesText = prefix + getContent();

        SpannableString spannableString = new SpannableString(sysNoticesText);

        int sysNoticesLength = sysNoticesText.length();
        //全部内容都统一底色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())),
                0, sysNoticesLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //1.被操作用户的名字 高亮
        int nickNameStartIndex = sysNoticesText.indexOf(getSenderName());
        int nickNameSize = getSenderName().length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())),
                nickNameStartIndex, nickNameStartIndex + nickNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(spannableString);

        return messageBuilder;

    }

    public String getMsg() {
        return msg;
    }

    public String getTo_user_msg() {
        return to_user_msg;
    }

    public long getTo_id() {
        return to_id;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }
}
