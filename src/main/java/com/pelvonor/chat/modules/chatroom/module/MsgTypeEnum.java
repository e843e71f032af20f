package com.pelvonor.chat.modules.chatroom.module;

/**
 * Type keys of the room messages, as the "type" of a message on the room channel.
 */
public enum MsgTypeEnum {
    ROOM_ANN("room_ann"),
    ROOM_FAV("room_fav"),
    ROOM_MIC_FORCE_OFF("room_mic_force_off"),
    ROOM_END_LIVE("room_end_live"),
    ROOM_FIREWORK_DATA("room_firework_data"),
    ROOM_SYS_MSG("room_sys_msg"),
    ROOM_GIFT("room_gift"),
    ROOM_USER_LEVEL_UP("room_user_level_up");

    private final String key;

    MsgTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
