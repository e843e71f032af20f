/*
 * Turns a "room_motion" message into a chat line that carries a picture. The constructor reads the
 * sender and the motion's name and file from JSON. existImg and getImgUrl expose the file so
 * RoomMessageList's adapter shows the image. getSpannableString formats the name into the line
 * before the base class colours it.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;

/**
 * A motion (animated emoji) a user sent to the room: a chat line with the motion's picture.
 */
public class RoomMotionEntity extends CommonChatEntity {
    private String motionName;
    private String motionFile;

    public RoomMotionEntity(UIType ui_type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        // A literal key with no MsgTypeEnum entry; it matches the "room_motion" branch of
        // RoomMessageList.onRoomMessage.
        setType("room_motion");
        try {
            JSONObject object = JSON.parseObject(jsonString);
            setUid(object.getLongValue("uid"));
            setSenderName(object.getString("nickname"));
            // If "motion" is missing, the next line throws. The catch keeps the uid and sender
            // already set and leaves motionFile null, so no picture shows.
            JSONObject motion = object.getJSONObject("motion");
            motionName = motion.getString("name");
            motionFile = motion.getString("filename");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean existImg() {
        return motionFile != null;
    }

    @Override
    public String getImgUrl() {
        return motionFile;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // The content is rebuilt on every bind; a null motionName is formatted into the template
        // as "null".
        setContent(context.getString(R.string.room_motion_msg, motionName));
        return super.getSpannableString(context);
    }
}
