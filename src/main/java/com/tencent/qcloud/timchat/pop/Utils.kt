/*
 * Reports whether a value of any type is null.
 */
package com.tencent.qcloud.timchat.pop

object Utils {
    fun isNull(any: Any?): Boolean = any == null
}
