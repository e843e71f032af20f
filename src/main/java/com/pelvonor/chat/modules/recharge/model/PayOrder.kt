package com.pelvonor.chat.modules.recharge.model

/**
 * An order made by createOrder: alipay is the signed order string for the Alipay SDK, wechat the
 * fields of a WeChat Pay request.
 */
data class PayOrder(val alipay: String = "", val wechat: Wechat? = null) {
    data class Wechat(
        val appId: String,
        val partnerId: String,
        val prepayId: String,
        val package_: String,
        val nonceStr: String,
        val timestamp: String,
        val sign: String
    )
}
