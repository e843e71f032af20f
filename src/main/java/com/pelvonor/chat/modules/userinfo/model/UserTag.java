package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

/**
 * An interest tag. Two tags are equal when their ids are, whatever is_select says, so a tag from
 * the user's list matches the same tag of the server's catalogue.
 */
public class UserTag implements Serializable {
    private int id;
    private String name;
    private int is_select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserTag && ((UserTag) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
