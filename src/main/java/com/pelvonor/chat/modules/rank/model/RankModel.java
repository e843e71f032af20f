/*
 * Carries one ranking board as a serializable bean and turns its user list into display rows.
 * getRankItems reads list and total_score and returns RankItem rows. On a first load, the first
 * three users share one type 1 row that carries total_score, or all users share it when there are
 * fewer than four, and each later user gets a type 2 row. A load-more request gives every user its
 * own type 2 row. Reading through getList or getRankItems never sees a null list, because both
 * replace null with an empty list.
 */
package com.pelvonor.chat.modules.rank.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankModel implements Serializable {
    private String total_score;
    private long countdown;
    private String type;
    private String name;
    private String intro_name;
    private String intro;
    private String click_link;
    private String show_level;
    private RankUser myself;
    /**
     * Starts empty, but setList can store null, so the readers below put an empty list back in
     * that case.
     */
    private List<RankUser> list = new ArrayList<>();

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro_name() {
        return intro_name;
    }

    public void setIntro_name(String intro_name) {
        this.intro_name = intro_name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getClick_link() {
        return click_link;
    }

    public void setClick_link(String click_link) {
        this.click_link = click_link;
    }

    public String getShow_level() {
        return show_level;
    }

    public void setShow_level(String show_level) {
        this.show_level = show_level;
    }

    public List<RankUser> getList() {
        if (null == list) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<RankUser> list) {
        this.list = list;
    }

    public RankUser getMyself() {
        return myself;
    }

    public void setMyself(RankUser myself) {
        this.myself = myself;
    }

    /**
     * loadFirst true builds rows for a refreshed first page, and false builds rows for an appended
     * page. Example: five users on a first load give three rows, one type 1 row holding users 1 to
     * 3 and type 2 rows for users 4 and 5, while two users give a single type 1 row holding both.
     */
    public List<RankItem> getRankItems(boolean loadFirst) {
        // 防止 list 为空
        if (null == list) {
            list = new ArrayList<>();
        }
        List<RankItem> items = new ArrayList<>();
        // 没有榜单，直接返回
        if (list.isEmpty()) {
            // No users gives no rows at all, not even the type 1 row that would carry total_score.
            return items;
        }
        // 加载更多
        if (!loadFirst) {
            for (int i = 0; i < list.size(); i++) {
                RankItem item = new RankItem(2);
                RankUser rankUser = list.get(i);
                item.setRankUser(rankUser);
                items.add(item);
            }
            return items;
        }

        // 刷新，判断榜单的用户数量
        if (list.size() < 4) {
            // 用户数 < 4，一个条目显示完
            RankItem item = new RankItem(1);
            List<RankUser> rankUsers = new ArrayList<>();
            // Copies into a new list, so the row does not hold the model's own list object.
            rankUsers.addAll(list);
            item.setTotal_score(total_score);
            item.setRankUsers(rankUsers);
            items.add(item);
        } else {
            // 用户数 >= 4
            // 前三个用户放第一个条目，其余每人一个条目
            RankItem topItem = new RankItem(1);
            List<RankUser> rankUsers = new ArrayList<>();
            // subList(0, 3) takes indices 0, 1 and 2, and copying it keeps the row apart from
            // later changes to list.
            rankUsers.addAll(list.subList(0, 3));
            topItem.setRankUsers(rankUsers);
            topItem.setTotal_score(total_score);
            items.add(topItem);
            for (int i = 3; i < list.size(); i++) {
                RankItem item = new RankItem(2);
                item.setRankUser(list.get(i));
                items.add(item);
            }
        }
        return items;
    }
}
