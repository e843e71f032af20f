package com.pelvonor.chat.model;

import java.util.List;

/**
 * The top contributors of a room owner.
 */
public class RankReceiveVip {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
