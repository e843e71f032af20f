/*
 * Holds what an entrance car needs to play: the animation and its time, the sound and its time and
 * a Ward_data value, plus who entered and the car's name. MyCar.LimoBean.toRoomDriveCar fills only
 * the animation, its time and the sound.
 */
package com.pelvonor.chat.model;

/**
 * An entrance car: its animation file and play time (ms), its sound and sound time, and the guard badge it shows.
 */
public class RoomDriveCar {
    private String animation_android;
    /**
     * 0 when absent, since a long field defaults to 0.
     */
    private long animation_android_time;
    private String sound;
    /**
     * sound_time is text while animation_android_time is a long, so the two cannot be compared
     * without parsing.
     */
    private String sound_time;
    private Ward_data ward_data;

    public String getAnimation_android() {
        return animation_android;
    }

    public void setAnimation_android(String animation_android) {
        this.animation_android = animation_android;
    }

    public long getAnimation_android_time() {
        return animation_android_time;
    }

    public void setAnimation_android_time(long animation_android_time) {
        this.animation_android_time = animation_android_time;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    /** The entering user and the car's name, for the entrance banner. */
    private String nickname;
    private String avatar;
    /**
     * toRoomDriveCar does not copy LimoBean.name, so this is null on cars built that way unless
     * set.
     */
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
