/*
 * One list row whose type picks its kind; rateTask, title and desc are filled after construction.
 */
package com.pelvonor.chat.modules.rate.model

data class RateTaskItem(
    val type: Int,
) {
    var rateTask: RateResponse.RateTask? = null
    var title: String = ""
    var desc: String = ""
}
