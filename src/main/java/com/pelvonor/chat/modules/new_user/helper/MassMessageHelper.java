/*
 * Turns a say-hi reply into local chat records.
 */
package com.pelvonor.chat.modules.new_user.helper;

import com.tencent.qcloud.timchat.ImHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打招呼（群发）结果
 */
public class MassMessageHelper {

    /**
     * 服务端返回本次发出的招呼（to_uid列表与content）；消息已由服务端发出，这里记入与每个接收者的会话
     */
    public static void handleMassResult(JSONObject result) {
        if (result == null) {
            return;
        }
        JSONArray to = result.optJSONArray("to_uid");
        // to_uid must be a JSON array; a missing key or any other type gives null, and the loop
        // then records nothing.
        for (int i = 0; to != null && i < to.length(); i++) {
            ImHelper.record(to.optString(i), result.optString("content"), true);
        }
    }
}
