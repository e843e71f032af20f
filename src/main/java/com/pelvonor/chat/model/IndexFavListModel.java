/*
 * Holds a favourites list response: a count, a list of favourite entries and a live list typed
 * from LiveList2Model. Fields are public, with no accessors or checks. Entries are matched by uid
 * alone, so collections treat two entries with the same uid as one even when their other fields
 * differ.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class IndexFavListModel {

    public int fav_count;

    public List<FavListBean> fav_list;

    public List<LiveList2Model.LiveList2Bean> live_list2;


    public static class FavListBean implements Serializable{
        public String uid;
        public String nickname;
        public String avatar;
        public int gender;

        public int live_level;//直播等级

        public String online_count;//直播人数

        public String roomid;//房间号

        public String city;//城市

        public String country_flag;

        public int wealth_level;

        public String last_online_at_text;//最后在线时间  1分钟前
        public String money;

        public String viewed_at;

        public int real_person_state;

        public int is_online;

        public String room_cover_url;

        public String room_notice;

        public String room_cover;

        public String id;

        public String live_play_url;

        public String room_enter_cover;

        public String in_room;

        public String in_room_text;

        public int is_fav;

        public int is_in_live;

        public String sign;

        public int age;

        public String last_online_at;

        public String noble_level;

        @Override
        public boolean equals(Object o) {
            // Any FavListBean with an equal uid matches, subclasses included; every other field is
            // ignored.
            if (o instanceof FavListBean) {
                return this.uid.equals(((FavListBean) o).uid);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes only uid and gives 0 for a null uid, so entries that are equal by uid get
            // equal hash codes.
            return uid == null ? 0 : uid.hashCode();
        }
    }


}
