/*
 * Holds a task screen response: a TaskData summary, several text and URL strings, a white list
 * string, and two lists of TaskItem. Each TaskItem carries top and bottom progress lists of
 * ProgressDividingInfo, their float scores, and a list of Reward. getProgressDividers is the only
 * method that derives anything: it turns the bottom progress list into its top-text labels. All
 * other members just store and return values.
 */
package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outer class does not implement Serializable, unlike its three nested classes, so a whole
 * response cannot go through Java serialization but single TaskItem, Reward or
 * ProgressDividingInfo objects can.
 */
public class TaskResponse {
    private TaskData task_data;
    private String excellent_url;
    private String live_property_text;
    private String yesterday_live_property_text;
    private String yesterday_live_property_diff;
    /**
     * Stored as a single String, not a list; any splitting is up to the caller.
     */
    private String task_white_list;
    private List<TaskItem> task_list;

    public TaskData getTask_data() {
        return task_data;
    }

    public void setTask_data(TaskData task_data) {
        this.task_data = task_data;
    }

    public String getExcellent_url() {
        return excellent_url;
    }

    public void setExcellent_url(String excellent_url) {
        this.excellent_url = excellent_url;
    }

    public String getLive_property_text() {
        return live_property_text;
    }

    public void setLive_property_text(String live_property_text) {
        this.live_property_text = live_property_text;
    }

    public String getYesterday_live_property_text() {
        return yesterday_live_property_text;
    }

    public void setYesterday_live_property_text(String yesterday_live_property_text) {
        this.yesterday_live_property_text = yesterday_live_property_text;
    }

    public String getYesterday_live_property_diff() {
        return yesterday_live_property_diff;
    }

    public void setYesterday_live_property_diff(String yesterday_live_property_diff) {
        this.yesterday_live_property_diff = yesterday_live_property_diff;
    }

    public String getTask_white_list() {
        return task_white_list;
    }

    public void setTask_white_list(String task_white_list) {
        this.task_white_list = task_white_list;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here; it is null if
     * never set.
     */
    public List<TaskItem> getTask_list() {
        return task_list;
    }

    /**
     * A second TaskItem list kept apart from task_list; neither getter falls back to the other.
     */
    private List<TaskItem> new_task_list;

    public List<TaskItem> getNew_task_list() {
        return new_task_list;
    }

    public void setNew_task_list(List<TaskItem> new_task_list) {
        this.new_task_list = new_task_list;
    }

    public void setTask_list(List<TaskItem> task_list) {
        this.task_list = task_list;
    }

    /**
     * Reward data for one task entry; serializing it writes all seven fields, strings as null when
     * unset.
     */
    public static class Reward implements Serializable {
        private String id;
        private String code;
        private String first_scene;
        private String title;
        private String prize;
        /**
         * An int that defaults to 0 when never set; this class gives no meaning to its values.
         */
        private int button_click;
        private String desc;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getFirst_scene() {
            return first_scene;
        }

        public void setFirst_scene(String first_scene) {
            this.first_scene = first_scene;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public int getButton_click() {
            return button_click;
        }

        public void setButton_click(int button_click) {
            this.button_click = button_click;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * One task card. Serializing it also writes its three lists, so any list instance assigned
     * here must itself be serializable.
     */
    public static class TaskItem implements Serializable {
        private String code;
        private String top_title;
        private String top_desc;
        private String bottom_progress_desc;
        private String title;
        private List<ProgressDividingInfo> top_progress_list;
        /**
         * The scores are separate floats; nothing ties them to the entries or their number values
         * in the matching progress list.
         */
        private float top_progress_score;
        private List<ProgressDividingInfo> bottom_progress_list;
        private float bottom_progress_score;
        private List<Reward> list;

        public String getBottom_progress_desc() {
            return bottom_progress_desc;
        }

        public void setBottom_progress_desc(String bottom_progress_desc) {
            this.bottom_progress_desc = bottom_progress_desc;
        }

        public String getTop_desc() {
            return top_desc;
        }

        public void setTop_desc(String top_desc) {
            this.top_desc = top_desc;
        }

        public String getTop_title() {
            return top_title;
        }

        public void setTop_title(String top_title) {
            this.top_title = top_title;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ProgressDividingInfo> getTop_progress_list() {
            return top_progress_list;
        }

        public void setTop_progress_list(List<ProgressDividingInfo> top_progress_list) {
            this.top_progress_list = top_progress_list;
        }


        public float getTop_progress_score() {
            return top_progress_score;
        }

        public void setTop_progress_score(float top_progress_score) {
            this.top_progress_score = top_progress_score;
        }

        public List<ProgressDividingInfo> getBottom_progress_list() {
            return bottom_progress_list;
        }

        public void setBottom_progress_list(List<ProgressDividingInfo> bottom_progress_list) {
            this.bottom_progress_list = bottom_progress_list;
        }

        public float getBottom_progress_score() {
            return bottom_progress_score;
        }

        public void setBottom_progress_score(float bottom_progress_score) {
            this.bottom_progress_score = bottom_progress_score;
        }

        public List<Reward> getList() {
            return list;
        }

        public void setList(List<Reward> list) {
            this.list = list;
        }

        /**
         * Builds a new list on each call and never returns null: a null or empty bottom list gives
         * an empty list, otherwise it gives one label per entry in the same order. For example,
         * entries with text_top "A" and "B" give ["A", "B"], and a null text_top is added as null.
         * The top progress list is ignored.
         */
        public ArrayList<String> getProgressDividers() {
            ArrayList<String> dividers = new ArrayList<>();
            if (bottom_progress_list != null && bottom_progress_list.size() > 0) {
                for (ProgressDividingInfo dividingInfo : bottom_progress_list) {
                    // Reads the private field directly, which Java allows between nested classes
                    // of the same outer class.
                    dividers.add(dividingInfo.text_top);
                }
            }

            return dividers;
        }
    }

    /**
     * One divider on a progress bar: a number plus the texts drawn above and below it; number
     * defaults to 0.
     */
    public static class ProgressDividingInfo implements Serializable {
        private int number;
        private String text_top;
        private String text_bottom;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getText_top() {
            return text_top;
        }

        public void setText_top(String text_top) {
            this.text_top = text_top;
        }

        public String getText_bottom() {
            return text_bottom;
        }

        public void setText_bottom(String text_bottom) {
            this.text_bottom = text_bottom;
        }
    }
}
