package com.pelvonor.chat.modules.new_user.helper;

import com.pelvonor.chat.utils.LogUtil;

import org.json.JSONObject;

/**
 * 打招呼（群发）结果
 */
public class MassMessageHelper {

    /**
     * 服务端返回本次发出的招呼（to_uid列表）；消息已由服务端发出，这里只记录
     */
    public static void handleMassResult(JSONObject result) {
        if (result == null) {
            return;
        }
        LogUtil.log("greetings sent to " + result.optJSONArray("to_uid"));
    }
}
