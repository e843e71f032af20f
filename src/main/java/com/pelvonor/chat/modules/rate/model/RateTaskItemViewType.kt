/*
 * Integer codes for the three row kinds: title, description and task.
 */
package com.pelvonor.chat.modules.rate.model

object RateTaskItemViewType {
    const val TYPE_TITLE = 1
    const val TYPE_DESC = 2
    const val TYPE_TASK = 3
}
