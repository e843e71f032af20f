package com.pelvonor.chat.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** Parses JSON into beans with fastjson. */
public class JSONUtil {
    public static <T> T fromJSON(JSONObject json, Class<T> clazz) {
        return json == null ? null : JSON.parseObject(json.toString(), clazz);
    }

    public static <T> T fromJSON(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
