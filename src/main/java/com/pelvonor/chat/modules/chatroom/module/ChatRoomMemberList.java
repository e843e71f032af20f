/*
 * A data holder for one page of a room's audience, shaped for fastjson. It keeps room_id, the
 * total count, and data, a list of ChatRoomMember entries with id, nickname and avatar. count is
 * stored apart from data, so it can differ from the size of the page.
 */
package com.pelvonor.chat.modules.chatroom.module;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a room's audience (the owner first when present) and how many are in the room.
 */
public class ChatRoomMemberList implements Serializable {
    private String room_id;
    private int count;
    /**
     * Stays null, not empty, when the JSON has no "data" key.
     */
    private List<ChatRoomMember> data;

    /**
     * Static nested, so fastjson can create entries without an enclosing ChatRoomMemberList
     * instance.
     */
    public static class ChatRoomMember implements Serializable {
        private long id;
        private String nickname;
        private String avatar;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ChatRoomMember> getData() {
        return data;
    }

    public void setData(List<ChatRoomMember> data) {
        this.data = data;
    }
}
