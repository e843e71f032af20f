/*
 * Holds a notice count and title, which default to zero and empty.
 */
package com.pelvonor.chat.model

data class SysNoticeData(
    val msgNum: Int = 0,
    val title: String = ""
)
