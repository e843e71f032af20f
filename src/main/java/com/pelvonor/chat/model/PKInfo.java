/*
 * Pairs the two sides of a PK, each an Info that wraps a PkConn.PkUser with that side's PK level
 * icon, name and stars.
 */
package com.pelvonor.chat.model;

/**
 * The two sides of a running PK (info1 is the room's own anchor) with each side's PK rank.
 */
public class PKInfo {
    /**
     * Either side is null until set, for example when the reply omits it.
     */
    private Info info1;
    private Info info2;

    public static class Info {
        /**
         * Reuses the invite's user type, so uid is a String here as in PkConn.
         */
        private PkConn.PkUser user;
        private String pk_level_icon;
        private String pk_level_name;
        /**
         * Stars come as text; convert them before doing arithmetic.
         */
        private String pk_level_star;

        public PkConn.PkUser getUser() {
            return user;
        }

        public void setUser(PkConn.PkUser user) {
            this.user = user;
        }

        public String getPk_level_icon() {
            return pk_level_icon;
        }

        public void setPk_level_icon(String pk_level_icon) {
            this.pk_level_icon = pk_level_icon;
        }

        public String getPk_level_name() {
            return pk_level_name;
        }

        public void setPk_level_name(String pk_level_name) {
            this.pk_level_name = pk_level_name;
        }

        public String getPk_level_star() {
            return pk_level_star;
        }

        public void setPk_level_star(String pk_level_star) {
            this.pk_level_star = pk_level_star;
        }
    }

    public Info getInfo1() {
        return info1;
    }

    public void setInfo1(Info info1) {
        this.info1 = info1;
    }

    public Info getInfo2() {
        return info2;
    }

    public void setInfo2(Info info2) {
        this.info2 = info2;
    }
}
