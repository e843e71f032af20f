/*
 * Wraps one Version record in soft_version; a null wrapper field means the reply had none.
 */
package com.pelvonor.chat.model;

/** Reply of the version check: the newest release and the oldest one still supported. */
public class SoftVersion {
    private Version soft_version;

    public Version getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(Version soft_version) {
        this.soft_version = soft_version;
    }

    public static class Version {
        /**
         * Version codes are ints. With support_number 10 and number 15, a build at 12 is still
         * supported but not the newest, and one at 9 is below the supported floor.
         */
        private int support_number;
        private int number;
        /**
         * filename, intro and name are plain text with no checks here.
         */
        private String filename;
        private String intro;
        private String name;

        public int getSupport_number() {
            return support_number;
        }

        public void setSupport_number(int support_number) {
            this.support_number = support_number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
