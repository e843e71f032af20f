/*
 * Callback for a lucky bag's go action, given its id and a number.
 */
package com.pelvonor.chat.modules.luckybag.listener

/**
 * 福袋点击的监听器
 */
interface LuckyBagLayoutListener {
    fun onGoClick(bagId: String, number: Int)
}
