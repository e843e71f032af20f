/*
 * Carries the homepage flash-date block: how many seconds to wait before asking again and the
 * entries to show, each holding only its room-entry cover.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * 首页闪约数据
 */
public class IndexDating {
    private int next_time;//下次请求间隔（秒）
    /**
     * Null until set; next_time is 0 when absent.
     */
    private List<ListBean> list;

    public int getNext_time() {
        return next_time;
    }

    public void setNext_time(int next_time) {
        this.next_time = next_time;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String room_enter_cover;

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }
    }
}
