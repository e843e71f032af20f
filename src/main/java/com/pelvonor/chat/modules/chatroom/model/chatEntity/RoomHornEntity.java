package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A horn (speaker) message: who blew it, what it says, and for how many seconds it stays up.
 */
public class RoomHornEntity extends CommonChatEntity {
    private int end_in;

    /**
     * @param data the horn as JSON: {uid, nickname, content}
     */
    public RoomHornEntity(UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        JSONObject json = JSON.parseObject(data);
        if (json != null) {
            setUid(json.getLongValue("uid"));
            setSenderName(json.getString("nickname"));
            setContent(json.getString("content"));
        }
    }

    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }
}
