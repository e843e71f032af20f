package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.PkConn;

/**
 * A friend's PK invite to this room's anchor: who invites, and how many seconds are left to
 * answer.
 */
public class PKApplyEntity extends CommonChatEntity {
    private PkConn.PkUser from_user;
    private int timeout;

    /**
     * @param data the invite as JSON: {from_user:{uid, avatar, nickname}, timeout}
     */
    public PKApplyEntity(UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        PkConn conn = JSON.parseObject(data, PkConn.class);
        if (conn != null) {
            from_user = conn.getFrom_user();
            timeout = conn.getTimeout();
        }
    }

    public PkConn.PkUser getFrom_user() {
        return from_user;
    }

    public int getTimeout() {
        return timeout;
    }
}
