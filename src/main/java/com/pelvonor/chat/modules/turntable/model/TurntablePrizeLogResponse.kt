/*
 * Models a paged prize-log reply made of page counters and a list of entries, each with its own
 * list of gifts.
 */
package com.pelvonor.chat.modules.turntable.model

data class TurntablePrizeLogResponse(
    val page: Page,
    val lists: List<TurntablePrizeLog>
) {
    /**
     * The counters are var, so code can change them after the object is built.
     */
    data class Page(
        var count: Int,
        var totalPage: Int,
        var nowPage: Int,
        var nextPage: Int
    )

    data class TurntablePrizeLog(
        val time: String,
        val bagId: String,
        val num: Int,
        val bagName: String,
        val giftList: List<PrizeGift>
    ) {
        data class PrizeGift(
            val giftName: String,
            val giftNum: String
        )
    }
}
