/*
 * One prize log row; isEnd defaults to false, hiding its divider.
 */
package com.pelvonor.chat.modules.turntable.model

data class TurntablePrizeLog(
    val time: String,
    val area: String,
    val giftName: String,
    val num: String,
    val isEnd: Boolean = false
)
