/*
 * Holds the rate page data: avatar, live level, optional header texts defaulting to empty,
 * explanation lines, and titled task lists for today and yesterday, each task having content,
 * percent, rate text and an optional state.
 */
package com.pelvonor.chat.modules.rate.model

data class RateResponse(
    val avatar: String,
    val liveLevel: Int,
    val topText: String? = "",
    val topLeftRate: String? = "",
    val topRightRate: String? = "",
    val explainTitle: String? = "",
    val explainList: ArrayList<String>,
    val todayRateTaskTitle: String,
    val todayRateTaskList: ArrayList<RateTask>,
    val yesterdayRateTaskTitle: String,
    val yesterdayRateTaskList: ArrayList<RateTask>
) {
    data class RateTask(
        val content: String,
        val percent: Float,
        val rateText: String,
        val stateText: String? = ""
    )
}
