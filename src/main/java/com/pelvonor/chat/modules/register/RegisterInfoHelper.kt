/*
 * Checks whether a user's registration profile is complete, either from a server record's
 * isComplete flag equalling 1 or from the locally stored preference.
 */
package com.pelvonor.chat.modules.register

import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.modules.register.data.RegisterBaseInfo

object RegisterInfoHelper {

    /**
     * 验证用户信息
     */
    @JvmStatic
    fun validateUserInfo(info: RegisterBaseInfo): Boolean {
        return info.isComplete == 1
    }

    /**
     * 验证用户信息来源跟本地
     */
    @JvmStatic
    fun validateUserInfoFromLocal(): Boolean {
        return PreferenceManager.getInstance().userIsCompleted
    }
}
