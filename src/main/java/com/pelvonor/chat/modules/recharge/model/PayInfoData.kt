package com.pelvonor.chat.modules.recharge.model

import com.pelvonor.chat.model.BriefUserInfo
import java.io.Serializable

/**
 * The pay page data: the diamond balance, the pay index (pay methods and goods) and the user a
 * recharge goes to when opened for someone else. isSelected is 1 for the chosen entry.
 */
data class PayInfoData(
    val coins: String?,
    val payIndex: PayIndex,
    val payToUserInfo: BriefUserInfo? = null
) : Serializable {
    data class PayIndex(
        val payList: MutableList<PayTypeItem>,
        val goodsList: List<GoodsItem>
    ) : Serializable {
        /** type 1 is WeChat Pay, 2 Alipay. */
        data class PayTypeItem(val id: String, val type: Int, val name: String, var isSelected: Int = 0) : Serializable

        /** name is the goods id sent with an order; money the diamonds it buys, price its cost in yuan. */
        data class GoodsItem(
            val name: String,
            val money: String,
            val price: String,
            val giveMoney: String,
            var isSelected: Int = 0
        ) : Serializable
    }
}
