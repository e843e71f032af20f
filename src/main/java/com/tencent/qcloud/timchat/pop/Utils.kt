package com.tencent.qcloud.timchat.pop

object Utils {
    @JvmStatic
    fun isNull(any: Any?): Boolean = any == null
}
