/*
 * Holds a runway banner read from a "room_road" message. RoomMessageList passes it to
 * RoomGiftsManager.showRoad rather than to the chat list. The constructor copies six String fields
 * from JSON; any that are not reached when parsing fails stay null. The getters expose them for
 * display, and doJump is the tap action that opens the banner's room through RoomController.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * A luxury-gift "runway" banner: who sent which gift to whom, in which room. A tap on the banner
 * enters that room.
 */
public class RoomRoadEntity extends ChatEntity {
    private String nickname;
    private String to_nickname;
    private String gift_name;
    private String gift_id;
    private String gift_filename;
    private String room_id;

    public RoomRoadEntity(String jsonString) {
        try {
            JSONObject object = JSON.parseObject(jsonString);
            nickname = object.getString("nickname");
            to_nickname = object.getString("to_nickname");
            gift_name = object.getString("gift_name");
            // Read as a String, unlike GiftModel's long gift_id.
            gift_id = object.getString("gift_id");
            gift_filename = object.getString("gift_filename");
            room_id = object.getString("room_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPaoDaoNickName() {
        return nickname;
    }

    public String getPaoDaoToNickName() {
        return to_nickname;
    }

    public String getPaoDaoGiftName() {
        return gift_name;
    }

    public String getGiftId() {
        return gift_id;
    }

    public String getGiftFilename() {
        return gift_filename;
    }

    /** Enters the banner's room, unless it is the room already open. */
    public void doJump(Activity activity) {
        // Returns without action in three cases: the banner has no room, no room manager exists,
        // or the banner names the room already open. Tapping a banner inside its own room
        // therefore does not restart that room.
        if (TextUtils.isEmpty(room_id) || RoomController.getInstance().getRoomManager() == null
                || TextUtils.equals(room_id, RoomController.getInstance().getRoomManager().getRoomId())) {
            return;
        }
        // Always opens the room as a voice room, whatever kind the banner came from.
        RoomController.getInstance().startVoiceRoom(activity, room_id);
    }
}
