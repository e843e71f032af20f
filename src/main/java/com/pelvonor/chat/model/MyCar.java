/*
 * Lists the cars a user owns as LimoBean rows. A row can turn itself into a RoomDriveCar, the type
 * the room uses for entrance cars, so its animation plays the same way; rows compare by id.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * The cars (limos) a user owns. Each one can be set as the default car shown on entering a room.
 */
public class MyCar {
    private List<LimoBean> limo_list;

    public List<LimoBean> getLimo_list() {
        return limo_list;
    }

    public void setLimo_list(List<LimoBean> limo_list) {
        this.limo_list = limo_list;
    }

    public static class LimoBean {
        private long id;
        private String image;
        private String name;
        /**
         * Kept as the text received; no date parsing happens here.
         */
        private String end_at;
        /**
         * Text, not a boolean, so checks compare strings.
         */
        private String is_default;
        private String animation_android;
        private long animation_android_time;
        private String sound;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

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

        /**
         * Builds a fresh RoomDriveCar holding only the animation file, its play time and the
         * sound. sound_time, ward_data, nickname, avatar and name stay null, so anything the
         * banner shows from them must be set afterwards. A row with animation_android_time 3000
         * gives a car that also carries 3000.
         */
        public RoomDriveCar toRoomDriveCar() {
            RoomDriveCar car = new RoomDriveCar();
            car.setAnimation_android(animation_android);
            car.setAnimation_android_time(animation_android_time);
            car.setSound(sound);
            return car;
        }

        /** Two rows are the same car when their ids match. */
        @Override
        public boolean equals(Object o) {
            // Only id counts: two rows with id 7 are equal even if one has a later end_at.
            // hashCode below hashes the same id, so HashSet and HashMap agree.
            return o instanceof LimoBean && ((LimoBean) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
