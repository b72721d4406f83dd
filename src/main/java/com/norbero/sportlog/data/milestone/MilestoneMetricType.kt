/*
 * Lists the milestone goal metrics, each with a display label and unit.
 */
package com.norbero.sportlog.data.milestone

enum class MilestoneMetricType(
    val label: String,
    val unit: String
) {
    CALORIES("累计消耗千卡", "千卡"),
    MINUTES("累计运动分钟", "分钟"),
    KILOMETERS("累计里程公里", "公里")
}
