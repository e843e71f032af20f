/*
 * Persists small per-app settings in a private SharedPreferences file through a single shared
 * instance. init must run with the Application before getInstance, which otherwise throws. All
 * writes share one Editor and commit synchronously. The share-trace flag is keyed by both the code
 * and the current user id from PreferenceManager, so each user has a separate flag. Getters fall
 * back to false, an empty string, or a count of 1 when nothing has been saved.
 */
package com.pelvonor.chat

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class AppPreferenceManager(context: Application) {
    private val appPreferName = "gala_app_pref"
    private val sharePreference: SharedPreferences = context.getSharedPreferences(appPreferName, Context.MODE_PRIVATE)
    /**
     * One editor is reused for every write; each put is followed by commit(), whose boolean result
     * is discarded.
     */
    private val editor: SharedPreferences.Editor = sharePreference.edit()

    companion object {
        private var ins: AppPreferenceManager? = null

        @JvmStatic
        fun init(context: Application) {
            // Later calls are ignored, even with a different Application.
            if (ins == null) {
                ins = AppPreferenceManager(context)
            }
        }

        @JvmStatic
        fun getInstance(): AppPreferenceManager {
            return ins ?: throw RuntimeException("please init first!")
        }
    }

    fun setShareTraceCodeUsed(code: String) {
        // The key is the prefix, then the code, then the user id; e.g. code "A1" with user id "42"
        // gives "keyShareTraceA142".
        editor.putBoolean("keyShareTrace" + code + PreferenceManager.getInstance().userId, true).commit()
    }

    fun getShareTraceCodeUsed(code: String): Boolean {
        return sharePreference.getBoolean("keyShareTrace" + code + PreferenceManager.getInstance().userId, false)
    }

    private val keyLuckyBagLastBuyId = "key_lucky_bag_last_id"

    // 保存上次选择 限额礼物 id
    fun saveLuckyBagBuyId(id: String) {
        editor.putString(keyLuckyBagLastBuyId, id).commit()
    }

    fun getLuckyBagBuyId(): String {
        // Gives an empty string when no id has been saved.
        return sharePreference.getString(keyLuckyBagLastBuyId, "").toString()
    }

    private val keyLuckyBagLastBuyCount = "key_lucky_bag_last_count"

    // 保存上次选择 限额礼物 购买数量
    fun saveLuckyBagBuyCount(count: Int) {
        editor.putInt(keyLuckyBagLastBuyCount, count).commit()
    }

    fun getLuckyBagBuyCount(): Int {
        // Defaults to buying one when no count has been saved.
        return sharePreference.getInt(keyLuckyBagLastBuyCount, 1)
    }

    private val keyTurntableLastTurn = "key_turntable_last_turn_id"

    // 保存上次点击的轮盘id
    fun setTurntableTurnId(id: String) {
        editor.putString(keyTurntableLastTurn, id).commit()
    }

    fun getTurntableTurnId(): String {
        return sharePreference.getString(keyTurntableLastTurn, "").toString()
    }

    fun setLastRechargePayMethodType(typeId: String) {
        // The key property is declared further down, but it is initialised at construction, so it
        // is set before any call.
        editor.putString(keyLastRechargePayMethodType, typeId).commit()
    }

    fun getLastRechargePayMethodType(): String {
        return sharePreference.getString(keyLastRechargePayMethodType, "").toString()
    }


    private val keyShareTrace = "share_trace_"
    private val keyLastRechargePayMethodType = "key_last_recharge_pay_method_type"
}
