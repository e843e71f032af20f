/*
 * Models the gift part of the user-info reply as five independent lists of GiftItem, one per
 * catalogue row, each reached through a getter and setter pair named after its row. Both the
 * holder and GiftItem implement Serializable, so a filled GiftList can be serialized as a whole
 * when its list objects are serializable too. Getters hand back the stored list itself, so a
 * caller that changes it changes this object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gift catalogue rows of the user-info reply: plain, egg, box, treasure and lucky gifts.
 */
public class GiftList implements Serializable {
    /** First row name of the user-info request; the other rows are appended with "|". */
    public static final String REQUEST_CODE = "gift_list";

    /**
     * Same name as REQUEST_CODE, so the first requested row lands here; under JavaBeans naming,
     * getGift_list exposes the property gift_list.
     */
    private List<GiftItem> gift_list;
    /**
     * Each row stays null until set, so a row absent from the reply is null, not an empty list.
     */
    private List<GiftItem> egg_list;
    private List<GiftItem> box_list;
    private List<GiftItem> treasure_gift_list;
    private List<GiftItem> luck_gift_list;

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    public List<GiftItem> getEgg_list() {
        return egg_list;
    }

    public void setEgg_list(List<GiftItem> egg_list) {
        this.egg_list = egg_list;
    }

    public List<GiftItem> getBox_list() {
        return box_list;
    }

    public void setBox_list(List<GiftItem> box_list) {
        this.box_list = box_list;
    }

    public List<GiftItem> getTreasure_gift_list() {
        return treasure_gift_list;
    }

    public void setTreasure_gift_list(List<GiftItem> treasure_gift_list) {
        this.treasure_gift_list = treasure_gift_list;
    }

    public List<GiftItem> getLuck_gift_list() {
        return luck_gift_list;
    }

    public void setLuck_gift_list(List<GiftItem> luck_gift_list) {
        this.luck_gift_list = luck_gift_list;
    }

    /**
     * One gift of a catalogue row. pack "1" marks a gift that comes with a bag pack, "0" a plain one.
     */
    public static class GiftItem implements Serializable {
        /**
         * Ids are kept as text, so compare them with equals, not as numbers.
         */
        private String id;
        private String name;
        private String filename;
        /**
         * A long, so large prices do not overflow as they would past 2147483647 in an int.
         */
        private long price;
        /**
         * Text, so the check is "1".equals(pack); a missing value is null.
         */
        private String pack;
        /**
         * Zero when the reply leaves it out, since int fields default to 0.
         */
        private int combo;
        /** The full-screen effect: animated WebP file, sound (asset path) and how long it plays (ms). */
        private String effect_pic;
        private String effect_audio;
        private long effect_length;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public int getCombo() {
            return combo;
        }

        public void setCombo(int combo) {
            this.combo = combo;
        }

        public String getEffect_pic() {
            return effect_pic;
        }

        public void setEffect_pic(String effect_pic) {
            this.effect_pic = effect_pic;
        }

        public String getEffect_audio() {
            return effect_audio;
        }

        public void setEffect_audio(String effect_audio) {
            this.effect_audio = effect_audio;
        }

        public long getEffect_length() {
            return effect_length;
        }

        public void setEffect_length(long effect_length) {
            this.effect_length = effect_length;
        }
    }
}
