/*
 * Models the bag as a tree: a list of BagItem entries, each with an Item describing it, and for a
 * pack a list of GiftBagItem contents inside that Item. The type string on each BagItem tells
 * which branch applies. All four classes in the tree implement Serializable, so the whole bag can
 * go through Java serialization in one piece.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's bag row of the user-info reply. A bag entry is either a gift ("gift", sent with
 * created_from=bag) or a pack ("pack", opened into the gifts it holds).
 */
public class BagItemList implements Serializable {
    /**
     * Equals the name of the bag_list field below.
     */
    public static final String REQUEST_CODE = "bag_list";

    private List<BagItem> bag_list;

    public List<BagItem> getBag_list() {
        return bag_list;
    }

    public void setBag_list(List<BagItem> bag_list) {
        this.bag_list = bag_list;
    }

    /**
     * Any field added here or in the nested classes must itself be Serializable, or writing the
     * object throws NotSerializableException.
     */
    public static class BagItem implements Serializable {
        private String id;
        private String type;
        private String type_id;
        /**
         * An int, so a missing number reads as 0.
         */
        private int number;
        private Item item;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        /**
         * What the entry is: its name and picture, the effect of a gift ("room_bullet",
         * "broadcast_bullet", "speaker" or none) and the gifts a pack holds.
         */
        public static class Item implements Serializable {
            private String name;
            private String filename;
            /**
             * A comparison such as "speaker".equals(effect) also handles the no-effect case,
             * whatever form that case takes.
             */
            private String effect;
            /**
             * Shares the name item with the BagItem field one level up; here it is the list of
             * GiftBagItem contents of a pack.
             */
            private List<GiftBagItem> item;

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

            public String getEffect() {
                return effect;
            }

            public void setEffect(String effect) {
                this.effect = effect;
            }

            public List<GiftBagItem> getItem() {
                return item;
            }

            public void setItem(List<GiftBagItem> item) {
                this.item = item;
            }

            /**
             * One gift inside a pack, with its own name, picture file and number, separate from
             * the BagItem number of the pack itself.
             */
            public static class GiftBagItem implements Serializable {
                private String name;
                private String filename;
                private int number;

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

                public int getNumber() {
                    return number;
                }

                public void setNumber(int number) {
                    this.number = number;
                }
            }
        }
    }
}
