package com.pelvonor.chat.model;

/**
 * A car's entrance effect: the animated webp, its play time in ms, and the sound under the asset host.
 */
public class RoomDriveCar {
    private String animation_android;
    private long animation_android_time;
    private String sound;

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
}
