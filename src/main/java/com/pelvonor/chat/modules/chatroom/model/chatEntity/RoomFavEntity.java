/*
 * Builds the system line shown when one user follows another in the room. The constructor reads
 * the follower from "user" (nickname and "uid") as sender and uid, and the followed user's
 * nickname from "fuser". getSpannableString fills both names into the room_user_fav_anchor
 * template, prefixes the system label, tints the whole text and then gives each name the name
 * color.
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

public class RoomFavEntity extends CommonChatEntity {
    long uid;
    String nickname;
    String to_nickname;

    public RoomFavEntity(UIType ui_type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FAV.getKey());
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            if (object.getJSONObject("user") != null) {
                this.nickname = object.getJSONObject("user").getString("nickname");
                // This key is "uid", not "id" as in the other entities. If it is missing, unboxing
                // throws and the catch leaves nickname set but the sender name unset.
                this.uid = object.getJSONObject("user").getLong("uid");
                setUid(uid);
                setSenderName(nickname);
            }
            if (object.getJSONObject("fuser") != null) {
                // Stays null when "fuser" is absent.
                this.to_nickname = object.getJSONObject("fuser").getString("nickname");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Both placeholders are replaced, so content holds two names whose positions are found by
        // indexOf below.
        setContent(context.getString(R.string.room_user_fav_anchor).replace(
                "[nickname]", getSenderName()).replace(
                "[to_nickname]", to_nickname));
        String prefix = context.getString(R.string.system_messages) + ": ";
        String sysNoticesText = prefix + getContent();

        SpannableString spannableString = new SpannableString(sysNoticesText);

        int sysNoticesLength = sysNoticesText.length();
        //全部内容都统一底色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())),
                0, sysNoticesLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //1.关注者 的名字 高亮
        int nickNameStartIndex = sysNoticesText.indexOf(getSenderName());
        int nickNameSize = getSenderName().length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())),
                nickNameStartIndex, nickNameStartIndex + nickNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //2.被关注者 的名字 高亮
        nickNameStartIndex = sysNoticesText.indexOf(to_nickname);
        nickNameSize = to_nickname.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())),
                nickNameStartIndex, nickNameStartIndex + nickNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(spannableString);

        return messageBuilder;
    }

}
