/*
 * Mutable holder for task progress: an overall percent and its text, two message strings, and for
 * yesterday and today a label, a time text and a time percent. It has only getters and setters,
 * with no validation, no derived values and no links between fields, so each value stays as last
 * set.
 */
package com.pelvonor.chat.modules.me.model;

/**
 * Fields are package-private, so other classes in this package can read or write them directly and
 * skip the setters.
 */
public class TaskData {
    /**
     * Any int is stored; nothing limits it to a 0 to 100 range, and it stays 0 until set.
     */
    int percent;
    /**
     * String fields stay null until set, so callers must handle null before showing them.
     */
    String percentText;
    String task_data_msg_1;
    String task_data_msg_2;

    String yesterday_live_text;
    String yesterday_live_time_text;
    /**
     * Kept apart from percent; setting one never updates the other.
     */
    int yesterday_live_time_percent;

    /**
     * Like the yesterday value, it is an unchecked int that defaults to 0.
     */
    int today_live_time_percent;
    String today_live_text;
    String today_live_time_text;


    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPercentText() {
        return percentText;
    }

    public void setPercentText(String percentText) {
        this.percentText = percentText;
    }

    public String getTask_data_msg_1() {
        return task_data_msg_1;
    }

    public void setTask_data_msg_1(String task_data_msg_1) {
        this.task_data_msg_1 = task_data_msg_1;
    }

    public String getTask_data_msg_2() {
        return task_data_msg_2;
    }

    public void setTask_data_msg_2(String task_data_msg_2) {
        this.task_data_msg_2 = task_data_msg_2;
    }

    public String getYesterday_live_text() {
        return yesterday_live_text;
    }

    public void setYesterday_live_text(String yesterday_live_text) {
        this.yesterday_live_text = yesterday_live_text;
    }

    public String getYesterday_live_time_text() {
        return yesterday_live_time_text;
    }

    public void setYesterday_live_time_text(String yesterday_live_time_text) {
        this.yesterday_live_time_text = yesterday_live_time_text;
    }

    public int getYesterday_live_time_percent() {
        return yesterday_live_time_percent;
    }

    public void setYesterday_live_time_percent(int yesterday_live_time_percent) {
        this.yesterday_live_time_percent = yesterday_live_time_percent;
    }

    public int getToday_live_time_percent() {
        return today_live_time_percent;
    }

    public void setToday_live_time_percent(int today_live_time_percent) {
        this.today_live_time_percent = today_live_time_percent;
    }

    public String getToday_live_text() {
        return today_live_text;
    }

    public void setToday_live_text(String today_live_text) {
        this.today_live_text = today_live_text;
    }

    public String getToday_live_time_text() {
        return today_live_time_text;
    }

    public void setToday_live_time_text(String today_live_time_text) {
        this.today_live_time_text = today_live_time_text;
    }
}
