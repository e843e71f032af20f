/*
 * Reads attribution parameters from the ShareTrace SDK at install or wake-up and parses the "code"
 * and "uid" values from the params string. Those values either go to a caller's callback, or are
 * kept in the top-level shareAppData. Otherwise they start an inviter-binding flow. That flow
 * chains two Volley requests: getMyMasterInfo checks whether the current user already has an
 * inviter, and only if not does getWillBindMasterInfo fetch the inviter's avatar and nickname and
 * show BindMasterDialog over the top activity. installTraceWakeup stores the data instead of
 * binding while the top activity is the splash or registration-completion screen.
 */
package com.pelvonor.chat

import android.app.Activity
import android.content.Intent

import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener

import com.android.volley.toolbox.JsonObjectRequest
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.LoginActivity
import com.pelvonor.chat.modules.PhoneLoginActivity
import com.pelvonor.chat.modules.SplashActivity2
import com.pelvonor.chat.modules.register.CompletedRegisterInfoActivity
import com.pelvonor.chat.trace.BindMasterDialog
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.common.log.Log

/**
 * Log tag used by every Log.d call in this file.
 */
const val TAG = "ShareTrace"

var shareUid: String? = ""

var shareCode: String? = ""

// 归因数据
var shareAppData: AppData? = null

/**
 * Forwards the parsed "code" and "uid" to listener on success; on error it only logs, so listener
 * is never called in that case.
 */
fun getInstallTrace(completeInfo: Boolean, listener: ShareTraceListener?) {
    ShareTrace.getInstallTrace(object : ShareTraceInstallListener {
        // 获取安装参数成功的回调
        override fun onInstall(data: AppData?) {
            Log.d(TAG, "data --> ${data?.paramsData}")
            // A key absent from the params gives null from the map lookup below, so the listener
            // may receive null for either value.
            val hashMap = ShareTrace.parseUrlParams(data?.paramsData)
            listener?.onInstall(hashMap["code"], hashMap["uid"])
        }

        // 获取安装参数失败的回调，code 为状态码，msg 为失败信息。
        override fun onError(code: Int, msg: String?) {
            Log.d(TAG, "get install trace error: $code - $msg")
        }
    })
}

/**
 * Cleared to false when installTraceWakeup handles a wake-up directly; no code in this file sets
 * it to true.
 */
var isWakeUpFromShareTrace = false

/**
 * Adapts getInstallTrace to a lambda by wrapping action in a ShareTraceListener.
 */
fun getInstallTrace2(completeInfo: Boolean, action: (code: String?, uid: String?) -> Unit) {
    getInstallTrace(completeInfo, object : ShareTraceListener {
        override fun onInstall(code: String?, uid: String?) {
            action(code, uid)
        }
    })
}

fun getInstallTraceWhileWakeUp(completeInfo: Boolean, intent: Intent?, action: (code: String?, uid: String?) -> Unit) {
    // When the wake-up data is null, action is not called at all.
    ShareTrace.getWakeUpTrace(intent) { data ->
        data?.let {
            val hashMap = ShareTrace.parseUrlParams(it.paramsData)
            action(hashMap["code"], hashMap["uid"])
        }
    }
}

fun getInstallTraceWakeupSaveData(intent: Intent?) {
    // Only non-null data replaces shareAppData, so an earlier stored value survives a null result
    // here.
    ShareTrace.getWakeUpTrace(intent) {
        it?.let {
            shareAppData = it
        }
    }
}

fun installTraceWakeup(intent: Intent?) {
    ShareTrace.getWakeUpTrace(intent) {
        // While the user is still on the splash or registration-completion screen, the data is
        // stored for later instead of starting the binding flow.
        if (MyApplication.getInstance().getTopAct() is SplashActivity2 ||
            MyApplication.getInstance().getTopAct() is CompletedRegisterInfoActivity
        ) {
            // Unlike getInstallTraceWakeupSaveData, this assignment also stores null.
            shareAppData = it
        } else {
            isWakeUpFromShareTrace = false
            Log.d(TAG, "MainActivity onNewIntent wakeup: $it")
            it?.let {
                val hashMap = ShareTrace.parseUrlParams(it.paramsData)
                val code = hashMap["code"]
                val uid = hashMap["uid"]
                // Both values must be non-empty, so a link carrying only one of them does nothing.
                if (!code.isNullOrEmpty() && !uid.isNullOrEmpty()) {
                    getMyMasterInfo(uid, code)
                }
            }
        }
    }
}

private fun getMyMasterInfo(uid: String, code: String) {
    // Stops when the link's uid is the signed-in user's own id, so a user is never offered to bind
    // to themselves.
    if (uid == PreferenceManager.getInstance().userId.toString()) {
        return
    }
    val getMyMasterInfoRequest = JsonObjectRequest(
        ApiUtils.getApiUserInfo("invite_lv0_list|inviter_num"),
        null,
        { response ->
            if ("ok" == response.optString("status")) {
                val inviter_num = response.optInt("inviter_num")
                val invite_lv0_list2 = response.optJSONArray("invite_lv0_list")
                // Counts as "no inviter" only when the list is missing or empty and inviter_num is
                // at most 0: length 0 with inviter_num 0 proceeds, while inviter_num 1 stops.
                if ((invite_lv0_list2?.length() ?: 0) <= 0 && inviter_num <= 0) {
                    //没有师傅
                    getWillBindMasterInfo(uid, code)
                }
            }
        },
        { }
    )
    MySingleton.getInstance().sendRequest(getMyMasterInfoRequest)
}

private fun getWillBindMasterInfo(uid: String, code: String) {
    // The invite code, not the uid parameter, is sent as the uid query value when looking up the
    // inviter's avatar and nickname.
    val getWillBindMasterInfo = JsonObjectRequest(
        ApiUtils.getApiUserInfo("avatar|nickname&uid=$code&entrance=perfect_inviter"),
        null,
        { response ->
            if ("ok" == response.optString("status")
                && MyApplication.getInstance().getTopAct() is Activity
                && !(MyApplication.getInstance().getTopAct() is SplashActivity2)
                && !(MyApplication.getInstance().getTopAct() is PhoneLoginActivity)
                && !(MyApplication.getInstance().getTopAct() is LoginActivity)
            ) {
                // Any exception while building or showing the dialog is printed and not rethrown.
                try {
                    BindMasterDialog(MyApplication.getInstance().getTopAct()).apply {
                        show(
                            response.optString("avatar"),
                            response.optString("nickname"),
                            code
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        },
        { }
    )
    MySingleton.getInstance().sendRequest(getWillBindMasterInfo)
}
