/*
 * Describes a turntable: giftList holds a single GiftInfo, not a list, whose prize entries are the
 * possible rewards, plus a big gift with a Float progressNum. Ids and prices are strings
 * throughout.
 */
package com.pelvonor.chat.modules.turntable.model

data class TurntableData(
    val giftList: GiftInfo,
    val bigGift: BigGift
) {

    data class GiftInfo(
        var id: String,
        var name: String,
        var price: String,
        var img: String,
        var img_webp: String,
        var img_static: String,
        var prize: List<Prize>
    ) {

        data class Prize(
            val giftId: String,
            var name: String,
            var img: String,
            var price: String
        )
    }

    data class BigGift(
        var name: String,
        var img: String,
        var price: String,
        var progressNum: Float
    )
}
