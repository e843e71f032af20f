/*
 * Holds one page of homepage live rooms as public fields, and ties each row's identity to its room
 * id.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * 首页直播列表
 */
public class LiveList2Model {

    public List<LiveList2Bean> live_list2;

    public static class LiveList2Bean {
        public long id;//房间号
        public String nickname;
        public String room_cover;//房间封面
        public String room_enter_cover;//进房封面
        public String live_count;//直播人数
        public String flag_type;//"recommend"为推荐
        public int chosen;
        private String live_flv_url;

        public String getLive_flv_url() {
            return live_flv_url;
        }

        public void setLive_flv_url(String live_flv_url) {
            this.live_flv_url = live_flv_url;
        }

        /**
         * 同一房间号即同一条数据，用于分页去重
         */
        @Override
        public boolean equals(Object o) {
            // Only id counts, so a room seen on two pages is one element in a Set even if its
            // cover or count changed.
            return o instanceof LiveList2Bean && ((LiveList2Bean) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
