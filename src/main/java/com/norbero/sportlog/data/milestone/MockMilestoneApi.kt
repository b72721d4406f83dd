/*
 * Serves milestone and burn-log operations as suspend calls that first wait a random simulated
 * latency, then read or rewrite whole lists held by a MilestoneLocalStore and wrap the outcome in
 * ApiResult. Reads pair each milestone with the full log list through
 * MilestoneCalculator.computeProgress. Writes validate input first, then build or copy an
 * immutable record stamped by the injected clock, and save the entire replaced list. Log writes
 * also bump the owning milestone's updatedAt through touchMilestone, and deleting a milestone
 * drops its logs as well. Lookup and validation failures come back as ApiResult.Error with a
 * user-facing message instead of being thrown.
 */
package com.norbero.sportlog.data.milestone

import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.delay
import kotlin.random.Random
import kotlin.ranges.LongRange

/**
 * 燃脂里程碑 — 模拟 REST 仓库层。
 */
class MockMilestoneApi(
    private val store: MilestoneLocalStore = MilestoneLocalStore.default,
    private val delayRangeMs: LongRange = 180L..300L,
    private val clockMs: () -> Long = { System.currentTimeMillis() }
) {
    companion object {
        /**
         * Built lazily with every constructor default, so it uses MilestoneLocalStore.default, the
         * 180–300 ms latency range and the system clock.
         */
        val shared: MockMilestoneApi by lazy { MockMilestoneApi() }
    }

    // Draws a delay uniformly from the inclusive range; nextLong excludes its upper bound, hence
    // max + 1, so 180L..300L yields 180 to 300 ms. A last value of zero or below skips waiting. A
    // single-value or reversed range waits first, so 300L..180L always waits 300 ms. A negative
    // draw, possible with -50L..100L, is skipped.
    private suspend fun simulateNetworkLatency() {
        val min = delayRangeMs.first
        val max = delayRangeMs.last
        if (max <= 0L) return
        val ms = if (max > min) kotlin.random.Random.nextLong(min, max + 1) else min
        if (ms > 0) delay(ms)
    }

    // The full log list, not a per-milestone subset, goes to each computation. Result order
    // follows store order, which puts the newest milestone first because createMilestone prepends.
    suspend fun fetchMilestones(): ApiResult<List<MilestoneProgress>> {
        simulateNetworkLatency()
        val milestones = store.milestones
        val logs = store.allLogs
        val progress = milestones.map { milestone ->
            MilestoneCalculator.computeProgress(milestone, logs)
        }
        return ApiResult.Success(progress)
    }

    suspend fun fetchMilestoneDetail(milestoneId: String): ApiResult<MilestoneProgress> {
        simulateNetworkLatency()
        // An unknown id returns Error before the logs are read.
        val milestone = store.getMilestone(milestoneId)
            ?: return ApiResult.Error("未找到该燃脂里程碑")
        val logs = store.allLogs
        return ApiResult.Success(MilestoneCalculator.computeProgress(milestone, logs))
    }

    suspend fun createMilestone(
        title: String,
        metricType: MilestoneMetricType,
        targetValue: Double,
        startDate: String,
        endDate: String,
        weeklyFrequency: Int
    ): ApiResult<BurnMilestone> {
        simulateNetworkLatency()
        // Runs after the latency wait. metricType is not checked, and title and dates are stored
        // trimmed only once they pass.
        val validationError = validateMilestoneInput(
            title = title,
            targetValue = targetValue,
            startDate = startDate,
            endDate = endDate,
            weeklyFrequency = weeklyFrequency
        )
        if (validationError != null) return ApiResult.Error(validationError)

        val now = clockMs()
        val milestone = BurnMilestone(
            id = UUID.randomUUID().toString(),
            title = title.trim(),
            metricType = metricType,
            targetValue = targetValue,
            startDate = startDate.trim(),
            endDate = endDate.trim(),
            weeklyFrequency = weeklyFrequency,
            status = MilestoneStatus.ACTIVE,
            completedAt = null,
            createdAt = now,
            updatedAt = now
        )
        // Prepending keeps the list newest-first, and the whole list is written back rather than
        // one record.
        store.saveMilestones(listOf(milestone) + store.milestones)
        return ApiResult.Success(milestone)
    }

    suspend fun updateMilestone(
        milestoneId: String,
        title: String,
        metricType: MilestoneMetricType,
        targetValue: Double,
        startDate: String,
        endDate: String,
        weeklyFrequency: Int
    ): ApiResult<BurnMilestone> {
        simulateNetworkLatency()
        // The lookup runs before validation, so an unknown id reports not-found even when the
        // input is also invalid.
        val existing = store.getMilestone(milestoneId)
            ?: return ApiResult.Error("未找到待更新的里程碑")
        val validationError = validateMilestoneInput(
            title = title,
            targetValue = targetValue,
            startDate = startDate,
            endDate = endDate,
            weeklyFrequency = weeklyFrequency
        )
        if (validationError != null) return ApiResult.Error(validationError)

        // copy keeps id, status, completedAt and createdAt, so editing a completed milestone
        // leaves it completed.
        val updated = existing.copy(
            title = title.trim(),
            metricType = metricType,
            targetValue = targetValue,
            startDate = startDate.trim(),
            endDate = endDate.trim(),
            weeklyFrequency = weeklyFrequency,
            updatedAt = clockMs()
        )
        // Replaces by id in place, keeping list order.
        val updatedList = store.milestones.map { if (it.id == milestoneId) updated else it }
        store.saveMilestones(updatedList)
        return ApiResult.Success(updated)
    }

    suspend fun deleteMilestone(milestoneId: String): ApiResult<Unit> {
        simulateNetworkLatency()
        val existing = store.getMilestone(milestoneId)
            ?: return ApiResult.Error("里程碑已不存在")
        // Milestones are saved before the cascade removes every log whose milestoneId matches.
        store.saveMilestones(store.milestones.filterNot { it.id == existing.id })
        store.saveLogs(store.allLogs.filterNot { it.milestoneId == existing.id })
        return ApiResult.Success(Unit)
    }

    suspend fun completeMilestone(milestoneId: String): ApiResult<BurnMilestone> {
        simulateNetworkLatency()
        val milestone = store.getMilestone(milestoneId)
            ?: return ApiResult.Error("未找到该里程碑")
        // Idempotent: a second call returns the stored record unchanged and keeps the first
        // completedAt.
        if (milestone.status == MilestoneStatus.COMPLETED) {
            return ApiResult.Success(milestone)
        }
        val now = clockMs()
        val completed = milestone.copy(
            status = MilestoneStatus.COMPLETED,
            completedAt = now,
            updatedAt = now
        )
        val updatedList = store.milestones.map { if (it.id == milestoneId) completed else it }
        store.saveMilestones(updatedList)
        return ApiResult.Success(completed)
    }

    suspend fun appendBurnLog(
        milestoneId: String,
        workoutName: String,
        durationMinutes: Int,
        caloriesKcal: Double,
        distanceKm: Double,
        date: String,
        note: String
    ): ApiResult<BurnLogEntry> {
        simulateNetworkLatency()
        // The milestone is needed for its metricType, which decides which amount must be positive.
        val milestone = store.getMilestone(milestoneId)
            ?: return ApiResult.Error("未找到所属燃脂里程碑")
        val validationError = validateBurnLogInput(
            metricType = milestone.metricType,
            workoutName = workoutName,
            durationMinutes = durationMinutes,
            caloriesKcal = caloriesKcal,
            distanceKm = distanceKm,
            date = date
        )
        if (validationError != null) return ApiResult.Error(validationError)

        val now = clockMs()
        val entry = BurnLogEntry(
            id = UUID.randomUUID().toString(),
            milestoneId = milestoneId,
            workoutName = workoutName.trim(),
            durationMinutes = durationMinutes,
            caloriesKcal = caloriesKcal,
            distanceKm = distanceKm,
            date = date.trim(),
            note = note.trim(),
            createdAt = now,
            updatedAt = now
        )
        store.saveLogs(listOf(entry) + store.allLogs)
        // Passes the same now, so the new log's createdAt equals the milestone's updatedAt.
        touchMilestone(milestoneId, now)
        return ApiResult.Success(entry)
    }

    suspend fun updateBurnLog(
        logId: String,
        workoutName: String,
        durationMinutes: Int,
        caloriesKcal: Double,
        distanceKm: Double,
        date: String,
        note: String
    ): ApiResult<BurnLogEntry> {
        simulateNetworkLatency()
        val existing = store.getLog(logId)
            ?: return ApiResult.Error("未找到待编辑的燃动日志")
        // The log's milestoneId never changes here, and validation uses that milestone's current
        // metricType. A log whose milestone is gone cannot be edited.
        val milestone = store.getMilestone(existing.milestoneId)
            ?: return ApiResult.Error("所属里程碑已不存在")
        val validationError = validateBurnLogInput(
            metricType = milestone.metricType,
            workoutName = workoutName,
            durationMinutes = durationMinutes,
            caloriesKcal = caloriesKcal,
            distanceKm = distanceKm,
            date = date
        )
        if (validationError != null) return ApiResult.Error(validationError)

        val now = clockMs()
        val updatedEntry = existing.copy(
            workoutName = workoutName.trim(),
            durationMinutes = durationMinutes,
            caloriesKcal = caloriesKcal,
            distanceKm = distanceKm,
            date = date.trim(),
            note = note.trim(),
            updatedAt = now
        )
        val updatedLogs = store.allLogs.map { if (it.id == logId) updatedEntry else it }
        store.saveLogs(updatedLogs)
        touchMilestone(milestone.id, now)
        return ApiResult.Success(updatedEntry)
    }

    suspend fun deleteBurnLog(logId: String): ApiResult<Unit> {
        simulateNetworkLatency()
        val existing = store.getLog(logId)
            ?: return ApiResult.Error("日志已不存在")
        store.saveLogs(store.allLogs.filterNot { it.id == logId })
        // Does not check that the milestone still exists. touchMilestone then changes nothing but
        // still saves the list.
        touchMilestone(existing.milestoneId, clockMs())
        return ApiResult.Success(Unit)
    }

    // Rewrites and saves the whole milestone list even when no id matches.
    private fun touchMilestone(milestoneId: String, now: Long) {
        val updated = store.milestones.map { ms ->
            if (ms.id == milestoneId) ms.copy(updatedAt = now) else ms
        }
        store.saveMilestones(updated)
    }

    // Returns the message of the first failing rule, or null when all pass.
    private fun validateMilestoneInput(
        title: String,
        targetValue: Double,
        startDate: String,
        endDate: String,
        weeklyFrequency: Int
    ): String? {
        val trimmedTitle = title.trim()
        if (trimmedTitle.isEmpty()) return "请输入阶段或计划名称"
        // Length counts UTF-16 chars after trimming, so 40 is the inclusive maximum.
        if (trimmedTitle.length > 40) return "计划名称请控制在 40 字以内"
        // NaN needs its own check because comparisons with NaN are false. Positive infinity fails
        // the upper bound: 1_000_000.0 passes and 1_000_000.5 fails.
        if (targetValue.isNaN() || targetValue <= 0.0 || targetValue > 1_000_000.0) {
            return "请输入大于 0 的目标数值"
        }
        // LocalDate.parse accepts ISO yyyy-MM-dd, and runCatching turns its exception into the
        // format message.
        val start = runCatching { LocalDate.parse(startDate.trim()) }.getOrNull()
            ?: return "开始日期格式无效"
        val end = runCatching { LocalDate.parse(endDate.trim()) }.getOrNull()
            ?: return "结束日期格式无效"
        // A start equal to the end is allowed, giving a one-day milestone.
        if (end.isBefore(start)) return "结束日期不能早于开始日期"
        if (weeklyFrequency !in 1..7) return "每周频次请选择 1 到 7 次"
        return null
    }

    private fun validateBurnLogInput(
        metricType: MilestoneMetricType,
        workoutName: String,
        durationMinutes: Int,
        caloriesKcal: Double,
        distanceKm: Double,
        date: String
    ): String? {
        if (workoutName.trim().isEmpty()) return "请输入运动项目名称"
        // 1440 minutes is one full day, and zero minutes is rejected.
        if (durationMinutes !in 1..1440) return "运动时长需在 1 至 1440 分钟之间"
        // Both amounts must be non-negative and not NaN, whatever the metric.
        if (caloriesKcal.isNaN() || caloriesKcal < 0.0) return "消耗或里程不能为负数"
        if (distanceKm.isNaN() || distanceKm < 0.0) return "消耗或里程不能为负数"
        // Only the amount matching the metric must be strictly positive. For KILOMETERS, calories
        // 0.0 with distance 5.0 passes, while distance 0.0 fails.
        if (metricType == MilestoneMetricType.CALORIES && caloriesKcal <= 0.0) {
            return "请输入大于 0 的预计消耗（千卡）"
        }
        if (metricType == MilestoneMetricType.KILOMETERS && distanceKm <= 0.0) {
            return "请输入大于 0 的运动里程（公里）"
        }
        // Only the format is checked; the parsed date is discarded and not compared with the
        // milestone's dates.
        runCatching { LocalDate.parse(date.trim()) }.getOrNull()
            ?: return "运动日期格式无效"
        return null
    }
}
