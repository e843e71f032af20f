/*
 * One list row: type 1 is a heading, other values a rule line.
 */
package com.pelvonor.chat.customview.dialog.model

data class WithdrawRule(val type: Int, val content: String)
