/*
 * One system notice; only typeId and content lack defaults.
 */
package com.tencent.qcloud.timchat.model

data class SysNoticeData(
    val id:String = "",
    val title:String = "",
    val typeId:String,
    val content:String,
    val time:String = ""
)
