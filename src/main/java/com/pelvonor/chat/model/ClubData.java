package com.pelvonor.chat.model;

/**
 * A room owner's fan club: its review state ("0" pending, "-1" refused, "1" approved), name, member count and rank, as the server sends them.
 */
public class ClubData {
    private String state;
    private String name;
    private String number;
    private String rank;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
