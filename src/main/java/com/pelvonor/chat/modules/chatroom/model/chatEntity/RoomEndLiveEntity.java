/*
 * Represents the "live ended" system message together with a list of other live rooms. The
 * constructor reads the "user" object for the anchor's id, nickname and room_type, sets content to
 * the room_live_end template, and parses "live_list" into LiveItem beans. getSpannableString
 * substitutes [nickname] into that content, prefixes the system label, and applies the system
 * color and then the name color. A parse error is printed and leaves whatever fields were already
 * set.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomEndLiveEntity extends CommonChatEntity {
    /**
     * Null when the payload has no "live_list" or parsing fails before it.
     */
    ArrayList<LiveItem> live_list;
    /**
     * Set only from the "user" object and null otherwise; it has a getter but no setter.
     */
    private String room_type;

    public RoomEndLiveEntity(UIType ui_type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_END_LIVE.getKey());
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            if (object.getJSONObject("user") != null) {
                String to_nickname = object.getJSONObject("user").getString("nickname");
                // getLong returns a boxed value; if "id" is missing, unboxing throws inside the
                // try, and the name and content below are skipped.
                long to_id = object.getJSONObject("user").getLong("id");
                this.room_type = object.getJSONObject("user").getString("room_type");
                setUid(to_id);
                setSenderName(to_nickname);
                // The template is resolved through the application's top activity because the
                // constructor gets no Context. [nickname] stays in it until render time.
                setContent(MyApplication.getInstance().getTopAct().getString(R.string.room_live_end));
            }
            if (object.getJSONArray("live_list") != null) {
                // The array is serialized back to JSON and re-parsed as LiveItem, so fastjson maps
                // each key onto the matching bean setter, e.g. "online_count" to setOnline_count.
                live_list = new ArrayList<>(JSON.parseArray(object.getJSONArray("live_list").toJSONString(), LiveItem.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String sysNoticeText = MyApplication.getInstance().getTopAct().getString(R.string.system_messages);
        // The replaced text is written back to content. After the first render the placeholder is
        // gone, so later renders produce the same string.
        setContent(getContent().replace(
                "[nickname]", getSenderName()));
        // The label and content are joined with ": ". Both color spans below index into this
        // combined string.
        String prefix = sysNoticeText + ": ";
        String sysNoticesText = prefix + getContent();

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

    public ArrayList<LiveItem> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<LiveItem> live_list) {
        this.live_list = live_list;
    }

    public String getRoom_type() {
        return room_type;
    }

    @Override
    public int getTextColor() {
        // Overrides the base text color with white.
        return R.color.white;
    }

    /**
     * One entry of live_list. The field names match the JSON keys so fastjson can fill them
     * through the setters.
     */
    public static class LiveItem implements Serializable {
        int gender;
        int live_level;
        String nickname;
        int online_count;
        String room_cover;
        long uid;
        int wealth_level;

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getOnline_count() {
            return online_count;
        }

        public void setOnline_count(int online_count) {
            this.online_count = online_count;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }
    }
}
