/*
 * Describes the ranking menu: each Rank is a first-level tab with a label, a pick flag, a colour
 * pair in UiAttr and its second-level Children, whose name gives the interface that loads that
 * list. The nested types implement Serializable while the outer holder does not.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单配置：榜单（rank）的一级榜单、颜色和二级榜单
 */
public class MenuConfigModel {

    /**
     * Tab order is the list order as received.
     */
    private List<Rank> rank;

    public List<Rank> getRank() {
        return rank;
    }

    public void setRank(List<Rank> rank) {
        this.rank = rank;
    }

    public static class Rank implements Serializable {
        private String label;
        private String pick;//"1"为默认选中
        private UiAttr attr;
        /**
         * Null until set, for example when a tab sends no second level.
         */
        private List<Children> children;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public UiAttr getAttr() {
            return attr;
        }

        public void setAttr(UiAttr attr) {
            this.attr = attr;
        }

        public List<Children> getChildren() {
            return children;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }
    }

    public static class UiAttr implements Serializable {
        /**
         * A full-alpha colour such as 0xFFFF0000 exceeds Integer.MAX_VALUE, so it is held as the
         * negative int -65536 with its bits unchanged.
         */
        private int color;//主色 ARGB
        private int light_color;//浅色 ARGB

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getLight_color() {
            return light_color;
        }

        public void setLight_color(int light_color) {
            this.light_color = light_color;
        }
    }

    /**
     * 二级榜单，name为请求该榜单的接口
     */
    public static class Children implements Serializable {
        private String name;
        private String label;
        /**
         * Same String form as Rank.pick; a missing value is null.
         */
        private String pick;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }
    }
}
