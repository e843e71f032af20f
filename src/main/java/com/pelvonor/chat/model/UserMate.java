package com.pelvonor.chat.model;

/** One choice of the relationship status ("mate") list: its id and display name. */
public class UserMate {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
