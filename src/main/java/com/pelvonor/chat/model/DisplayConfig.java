/*
 * Only namespaces DatingBean: neither DisplayConfig nor IndexBean holds fields, so code names the
 * inner class in full as DisplayConfig.IndexBean.DatingBean.
 */
package com.pelvonor.chat.model;

/**
 * 显示配置（本地保存的JSON）
 */
public class DisplayConfig {

    public static class IndexBean {

        /**
         * 首页闪约入口的文案
         */
        public static class DatingBean {
            /**
             * label and intro are plain Strings, null until set.
             */
            private String label;
            private String intro;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }
    }
}
