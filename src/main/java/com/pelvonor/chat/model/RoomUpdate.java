/*
 * Holds a few room settings through plain getters and setters: club data, the club display flag, a
 * skill string and free_talk_closed. Three of these fields share names and types with fields in
 * RoomStateInfo, but neither class copies values to the other.
 */
package com.pelvonor.chat.model;

public class RoomUpdate {

    private ClubData club_data;
    private int room_show_club;
    private String room_skill;

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    public int getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(int room_show_club) {
        this.room_show_club = room_show_club;
    }

    public String getRoom_skill() {
        return room_skill;
    }

    public void setRoom_skill(String room_skill) {
        this.room_skill = room_skill;
    }

    public String getFree_talk_closed() {
        return free_talk_closed;
    }

    public void setFree_talk_closed(String free_talk_closed) {
        this.free_talk_closed = free_talk_closed;
    }

    private String free_talk_closed;


}
