/*
 * Holds one display row of a ranking list, and RankModel.getRankItems builds two kinds: type 1
 * keeps a group of users in rankUsers along with total_score, and type 2 keeps a single user in
 * rankUser.
 */
package com.pelvonor.chat.modules.rank.model;

import java.util.List;

public class RankItem {
    private String total_score;
    /**
     * A row built with the no-argument constructor keeps type 0 until setType is called.
     */
    private int type;
    private List<RankUser> rankUsers;
    private RankUser rankUser;

    public RankItem(int type) {
        this.type = type;
    }

    public RankItem() {
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<RankUser> getRankUsers() {
        return rankUsers;
    }

    public void setRankUsers(List<RankUser> rankUsers) {
        this.rankUsers = rankUsers;
    }

    public RankUser getRankUser() {
        return rankUser;
    }

    public void setRankUser(RankUser rankUser) {
        this.rankUser = rankUser;
    }
}
