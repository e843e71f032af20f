/*
 * Wraps Umeng MobclickAgent calls for two analytics events. One records the stored user id, an
 * isOnCreate flag and MyApplication's top2Act when the home page finds an empty uid. The other
 * forwards a one-key-login error string under "one_key_login".
 */
package com.pelvonor.chat

import android.content.Context

import com.pelvonor.chat.utils.LogUtil
import com.umeng.analytics.MobclickAgent

object UmengEventHelper {

    /**
     * 如果进入首页时uid=null或empty，则上传事件
     */
    fun onHomepageUidIsNullOrEmpty(context: Context, isOnCreate: Int) {
        val top2Act = MyApplication.getInstance().top2Act
        LogUtil.log("uid is null --> $top2Act")
        MobclickAgent.onEventObject(
            context,
            "e_homepage_uid",
            mutableMapOf<String, Any>(
                "uid" to PreferenceManager.getInstance().userId.toString(),
                "isOnCreate" to isOnCreate,
                "activity" to MyApplication.getInstance().top2Act.toString()
            )
        )
    }

    fun onOneKeyLoginErrorEvent(context: Context, params: String) {
        // The params string is passed as the event's label value.
        MobclickAgent.onEvent(context, "one_key_login", params)
    }

}
