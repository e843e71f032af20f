package com.pelvonor.chat.model;

import java.util.List;

/**
 * Reply of a room check-in: the prizes credited, a message when there is none, the streak text and a tip.
 */
public class SignSuccessBean {
    private List<PrizeBean> prize;
    private String msg;
    private String day_text;
    private String tips;

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDay_text() {
        return day_text;
    }

    public void setDay_text(String day_text) {
        this.day_text = day_text;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
