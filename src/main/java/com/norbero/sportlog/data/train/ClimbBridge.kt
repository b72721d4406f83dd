/*
 * Keeps training records and stair walk entries together. Each save writes a TrainingRecord
 * through TrainingRepository, then a WalkEntry in WalkStore whose trainId holds the new record's
 * id, and deleteLinked and clearClimb remove both sides. The remaining functions read
 * TrainingRepository.records to give today's and this week's floor, minute and record figures.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkKinds
import com.norbero.sportlog.data.walk.WalkStore
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 训练(爬楼) ↔ 步行/楼梯 桥接。
 * 保存训练记录时，同步写入一条关联该训练记录的楼梯步行记录。
 */
object ClimbBridge {
    /**
     * Defaults for manual entries, which saveManual writes.
     */
    const val MANUAL_FEEL = "适中"
    const val MANUAL_SITE = "补记"

    /**
     * Integer division truncates, and anything under a minute becomes 1, so 59 s gives 1 and 150 s
     * gives 2.
     */
    fun minutesFromDuration(durationSeconds: Long): Int = max(1, (durationSeconds / 60).toInt())

    /** 预估时长（分钟）：层数 * 18 秒/层，四舍五入，至少 1 分钟。 */
    fun estimatedMinutes(floors: Int): Int {
        if (floors <= 0) return 1
        // Example: 10 floors is 180 s, which is 3 minutes. 1 floor is 18 s, which rounds to 0 and
        // is raised to 1.
        return max(1, ((floors * 18.0) / 60.0).roundToInt())
    }

    fun estimatedSeconds(floors: Int): Long {
        if (floors <= 0) return 60L
        // Example: 10 floors gives 180 s, while 2 floors gives 36 s and is raised to 60 s.
        return (floors * 18.0).toLong().coerceAtLeast(60L)
    }

    fun walkEntryFromSession(
        id: String,
        date: String,
        floors: Int,
        durationSeconds: Long,
        steps: Int?,
        note: String?,
        trainId: Long,
    ): WalkEntry {
        // Minutes come from minutesFromDuration, and a blank or whitespace-only note becomes null
        // rather than an empty string.
        return WalkEntry(
            id = id,
            date = date,
            minutes = minutesFromDuration(durationSeconds),
            kind = WalkKinds.STAIRS,
            steps = steps,
            note = note?.trim()?.takeIf { it.isNotBlank() },
            floors = floors,
            trainId = trainId,
        )
    }

    /** 签到完成 -> 保存训练记录，并同步派生一条步行楼梯记录。返回训练记录 id。 */
    fun saveFromCheckIn(
        floors: Int,
        durationSeconds: Long,
        steps: Int?,
        mode: String,
        site: String,
        feel: String,
        note: String,
        checked: Boolean,
    ): Long {
        // The training record is saved first because its returned id becomes the walk entry's
        // trainId.
        val recordId = TrainingRepository.addRecord(
            TrainingRecord(
                dateEpochDay = DateUtils.todayEpochDay(),
                floors = floors,
                durationSeconds = durationSeconds,
                mode = mode,
                site = site,
                feel = feel,
                note = note.trim(),
                checked = checked,
            )
        )
        WalkStore.add(
            walkEntryFromSession(
                id = WalkStore.newId(),
                date = WalkStore.today(),
                floors = floors,
                durationSeconds = durationSeconds,
                steps = steps,
                note = note,
                trainId = recordId,
            )
        )
        return recordId
    }

    fun saveManual(floors: Int, minutes: Int?, note: String?, steps: Int? = null): Long {
        // A missing or sub-1 minute value falls back to the floor estimate. The walk entry below
        // makes the same choice with estimatedMinutes, so 2 floors with no minutes store 60 s here
        // and 1 minute there.
        val seconds = minutes?.takeIf { it >= 1 }?.let { it * 60L } ?: estimatedSeconds(floors)
        val recordId = TrainingRepository.addRecord(
            TrainingRecord(
                dateEpochDay = DateUtils.todayEpochDay(),
                floors = floors,
                durationSeconds = seconds,
                mode = "自由训练",
                site = MANUAL_SITE,
                feel = MANUAL_FEEL,
                note = (note ?: "").trim(),
                checked = true,
            )
        )
        WalkStore.add(
            WalkEntry(
                id = WalkStore.newId(),
                date = WalkStore.today(),
                minutes = minutes?.takeIf { it >= 1 } ?: estimatedMinutes(floors),
                kind = WalkKinds.STAIRS,
                steps = steps,
                note = note?.trim()?.takeIf { it.isNotBlank() },
                floors = floors,
                trainId = recordId,
            )
        )
        return recordId
    }

    /** 删除一条派生记录及其来源训练记录。 */
    fun deleteLinked(entry: WalkEntry) {
        // An entry without a trainId only loses its walk record.
        WalkStore.remove(entry.id)
        entry.trainId?.let { TrainingRepository.deleteById(it) }
    }

    fun todayFloors(): Int =
        TrainingCalculator.todayOverview(
            TrainingRepository.records,
            TrainingRepository.getProfile(),
            DateUtils.todayEpochDay()
        ).floors

    /**
     * Whole minutes only, so 150 s of climbing reports 2.
     */
    fun todayClimbMinutes(): Int =
        (TrainingCalculator.todayOverview(
            TrainingRepository.records,
            TrainingRepository.getProfile(),
            DateUtils.todayEpochDay()
        ).durationSeconds / 60).toInt()

    fun weekFloors(): Int =
        TrainingCalculator.weeklyFloors(TrainingRepository.records, DateUtils.todayEpochDay())

    fun weekFloorsByDay(): List<Int> {
        val today = DateUtils.todayEpochDay()
        val start = DateUtils.weekStartEpochDay(today)
        val map = TrainingCalculator.floorsByDay(TrainingRepository.records)
        // Always seven values, Monday first; days missing from the map read 0.
        return (0..6).map { map[start + it] ?: 0 }
    }

    /** 本周（周一至今日）的训练记录。 */
    fun weekRecords(): List<TrainingRecord> {
        val today = DateUtils.todayEpochDay()
        val start = DateUtils.weekStartEpochDay(today)
        // Both ends are inclusive, so today's records count and later-dated ones do not.
        return TrainingRepository.records.filter { it.dateEpochDay in start..today }
    }

    fun clearClimb() {
        // Clears every training record, then the stair walk entries that WalkStore treats as
        // linked.
        TrainingRepository.clearRecords()
        WalkStore.removeLinkedStairs()
    }

}
