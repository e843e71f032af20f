/*
 * Parses a level-up message into the uid, nickname, avatar, live_level and animation. The same
 * object serves both the chat and the effects: RoomMessageList adds it as a line and then passes
 * it to RoomGiftsManager.showLevelUp. getSpannableString puts the level into the line's template.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * A user's live level went up: the new level, the user's avatar and the banner animation.
 */
public class RoomUserLevelUpEntity extends CommonChatEntity {
    private String avatar;
    private int live_level;
    private String animation;

    public RoomUserLevelUpEntity(UIType ui_type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_USER_LEVEL_UP.getKey());
        try {
            JSONObject object = JSON.parseObject(jsonString);
            setUid(object.getLongValue("uid"));
            setSenderName(object.getString("nickname"));
            avatar = object.getString("avatar");
            // getIntValue returns 0 when the key is missing, so such a message shows level 0.
            live_level = object.getIntValue("live_level");
            animation = object.getString("animation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLive_level() {
        return live_level;
    }

    public String getAnimation() {
        return animation;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // The content is set again on each bind from live_level; for example, live_level 12 puts
        // "12" into the [level] slot.
        setContent(context.getString(R.string.room_user_level_up).replace("[level]", String.valueOf(live_level)));
        return super.getSpannableString(context);
    }
}
