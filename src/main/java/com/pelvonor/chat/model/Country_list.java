/*
 * Holds a list of countries, each with a code, a name and a flag string, kept as the server sends
 * them.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * 国家列表
 */
public class Country_list {

    /**
     * Null on a fresh object, so callers must check it before iterating.
     */
    private List<CountryItem> country_list;

    public List<CountryItem> getCountry_list() {
        return country_list;
    }

    public void setCountry_list(List<CountryItem> country_list) {
        this.country_list = country_list;
    }

    /**
     * All three fields are Strings, and each can be null.
     */
    public static class CountryItem {
        private String code;
        private String name;
        private String flag;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
