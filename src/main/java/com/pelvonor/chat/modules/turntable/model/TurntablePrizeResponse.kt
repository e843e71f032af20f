/*
 * Carries a list of prizes together with a progress value and a coin amount held as text.
 */
package com.pelvonor.chat.modules.turntable.model

data class TurntablePrizeResponse(val list: List<TurntablePrize>, val progressNum: Float,val coins: String) {

    data class TurntablePrize(
        val giftId: String?="",
        val giftName: String,
        val giftNum: Int,
        val giftPrice: String,
        val img: String
    )
}
