/*
 * Callback for claiming the award tied to a given rank.
 */
package com.pelvonor.chat.modules.rank.listener;

public interface RankItemClickListener {
    /**
     * 领取该名次的奖励
     */
    void onGetAwardClick(String rank);
}
