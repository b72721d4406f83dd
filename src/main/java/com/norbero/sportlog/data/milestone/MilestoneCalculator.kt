/*
 * Turns a milestone and its workout logs into progress figures, and formats metric values for
 * display. computeProgress keeps only the matching logs and sorts them. It then sums each entry's
 * contribution for the milestone's metric and derives a clamped percentage and four threshold
 * nodes from that sum. formatMetricValue is separate and keeps no state.
 */
package com.norbero.sportlog.data.milestone

import kotlin.math.roundToInt

object MilestoneCalculator {

    /**
     * 关键节点比例表（仅记录比例，不含具体值）。
     * 具体值由 [computeProgress] 按目标值动态计算。
     */
    private val nodePercents = listOf(25, 50, 75, 100)

    /**
     * 从给定目标和日志记录计算进度详情。
     *
     * - 过滤出 [milestone.id] 匹配的记录，按日期 + 创建时间**倒序**排列。
     * - 百分比四舍五入后限制在 0..100。
     * - 关键节点按目标值动态计算 [MilestoneNode.value]。
     */
    fun computeProgress(
        milestone: BurnMilestone,
        allLogs: List<BurnLogEntry>
    ): MilestoneProgress {
        // Dates are compared as strings, so the descending order follows the calendar only when
        // every date uses the same sortable format.
        val recentLogs = allLogs
            .filter { it.milestoneId == milestone.id }
            .sortedWith(
                compareByDescending<BurnLogEntry> { it.date }
                    .thenByDescending { it.createdAt }
            )
        val currentValue = recentLogs.sumOf { it.contributionFor(milestone.metricType) }
        // A zero or negative target gives 0% instead of dividing by zero. For example, 30 of 40 km
        // gives 75.0, which rounds to 75, and 50 of 40 gives 125, which is clamped to 100.
        val progressPercent = if (milestone.targetValue <= 0.0) {
            0.0
        } else {
            (currentValue / milestone.targetValue) * 100.0
        }.roundToInt().coerceIn(0, 100)

        val nodes = nodePercents.map { percent ->
            val nodeValue = milestone.targetValue * percent / 100.0
            // 1e-6 容差，避免浮点误差把已达成的节点判为未达成
            val done = currentValue + 1e-6 >= nodeValue
            MilestoneNode(percent, nodeValue, done)
        }
        return MilestoneProgress(
            milestone = milestone,
            currentValue = currentValue,
            progressPercent = progressPercent,
            logCount = recentLogs.size,
            totalDurationMinutes = recentLogs.sumOf { it.durationMinutes },
            nodes = nodes,
            logs = recentLogs
        )
    }

    /**
     * 把数值格式化为字符串。
     * KM 最多保留 1 位小数，CAL/MIN 取整。
     */
    fun formatMetricValue(value: Double, type: MilestoneMetricType): String {
        return when (type) {
            MilestoneMetricType.CALORIES -> value.roundToInt().toString()
            MilestoneMetricType.MINUTES -> value.roundToInt().toString()
            MilestoneMetricType.KILOMETERS -> {
                // Rounds to one decimal place; for example, 5.04 becomes 5.0 and prints as "5",
                // while 5.26 becomes 5.3.
                val rounded = (value * 10.0).roundToInt() / 10.0
                if (rounded % 1.0 == 0.0) rounded.toInt().toString()
                else String.format("%.1f", rounded)
            }
        }
    }
}
