package com.pelvonor.chat.model;

import java.util.List;

/**
 * A reward claim's answer: its status and the prizes it gave.
 */
public class User_Vip_Gift {
    private String status;
    private List<PrizeBean> prize;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
