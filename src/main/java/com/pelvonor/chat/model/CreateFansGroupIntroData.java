/*
 * Bundles the intro text, wrapped in its own small class, with the owner's ClubData, whose state
 * string tells where the application stands.
 */
package com.pelvonor.chat.model;

/**
 * What the create-club sheet shows: the intro text and the owner's current application.
 */
public class CreateFansGroupIntroData {
    private ClubCreateIntro club_create_intro;
    /**
     * The same ClubData type FansGroupData uses, so its state values read the same in both
     * replies.
     */
    private ClubData club_data;

    /**
     * Wraps one string.
     */
    public static class ClubCreateIntro {
        private String intro;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }

    public ClubCreateIntro getClub_create_intro() {
        return club_create_intro;
    }

    public void setClub_create_intro(ClubCreateIntro club_create_intro) {
        this.club_create_intro = club_create_intro;
    }

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }
}
