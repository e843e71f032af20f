/*
 * Holds one parsed fan-club list reply: a page of joined clubs and the intro for the rules dialog.
 * The fields keep the server's snake_case keys so a JSON mapper can fill them through these
 * getters and setters. Either field stays null when its key is absent.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

import java.util.List;

/**
 * The rows join_club_lists (one page of joined clubs) and club_intro (the rules dialog text).
 */
public class FansClubListResponse {
    private List<FansClubModel> join_club_lists;
    private FansClubIntro club_intro;

    public List<FansClubModel> getJoin_club_lists() {
        return join_club_lists;
    }

    public void setJoin_club_lists(List<FansClubModel> join_club_lists) {
        this.join_club_lists = join_club_lists;
    }

    public FansClubIntro getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(FansClubIntro club_intro) {
        this.club_intro = club_intro;
    }

    /**
     * Intro block of the reply: intro is the dialog text and detail_name a second text sent with
     * it.
     */
    public static class FansClubIntro {
        private String intro;
        private String detail_name;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }
    }
}
