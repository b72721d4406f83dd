package com.norbero.sportlog.data.train

import kotlin.math.roundToInt

/** 训练流水的统计（纯函数）。周从周一开始，见 [DateUtils]。 */
object TrainingCalculator {

    data class TodayOverview(val floors: Int, val durationSeconds: Long)

    /** avgSecondsPerFloor is null while no floors are recorded. */
    data class RecordSummary(val floors: Int, val durationSeconds: Long, val avgSecondsPerFloor: Int?)

    data class BestRecords(val mostFloors: Int)

    fun todayOverview(records: List<TrainingRecord>, profile: UserProfile, todayEpochDay: Long): TodayOverview {
        val today = records.filter { it.dateEpochDay == todayEpochDay }
        return TodayOverview(today.sumOf { it.floors }, today.sumOf { it.durationSeconds })
    }

    /** 今日所在周（周一至周日）的累计层数。 */
    fun weeklyFloors(records: List<TrainingRecord>, todayEpochDay: Long): Int {
        val week = DateUtils.weekStartEpochDay(todayEpochDay)..DateUtils.weekEndEpochDay(todayEpochDay)
        return records.filter { it.dateEpochDay in week }.sumOf { it.floors }
    }

    /** epoch day → 当天累计层数。 */
    fun floorsByDay(records: List<TrainingRecord>): Map<Long, Int> =
        records.groupBy { it.dateEpochDay }.mapValues { (_, day) -> day.sumOf { it.floors } }

    fun recordSummary(records: List<TrainingRecord>, profile: UserProfile): RecordSummary {
        val floors = records.sumOf { it.floors }
        val seconds = records.sumOf { it.durationSeconds }
        val avg = if (floors > 0) (seconds.toDouble() / floors).roundToInt() else null
        return RecordSummary(floors, seconds, avg)
    }

    fun bestRecords(records: List<TrainingRecord>, profile: UserProfile): BestRecords =
        BestRecords(records.maxOfOrNull { it.floors } ?: 0)
}
