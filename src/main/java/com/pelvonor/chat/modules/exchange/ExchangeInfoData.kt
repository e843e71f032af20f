/*
 * Holds the parsed user-info response: the balance, the exchange switch, optional payee info and
 * the exchange items. It is Serializable, and isSelected stays mutable so the first item can be
 * marked.
 */
package com.pelvonor.chat.modules.exchange

import com.pelvonor.chat.model.BriefUserInfo

import java.io.Serializable

data class ExchangeInfoData(
    val money: String,
    val openToExchange: Int,
    var payToUserInfo: BriefUserInfo? = null,
    val moneyExchangeData: ExchangeData
) : Serializable {
    data class ExchangeData(
        val list: List<ExchangeItem>
    ) : Serializable {
        data class ExchangeItem(
            val money: String,
            val coin: String,
            var isSelected: Int = 0
        ) : Serializable
    }
}
