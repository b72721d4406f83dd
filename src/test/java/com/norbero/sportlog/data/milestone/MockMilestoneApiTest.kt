/*
 * Exercises MockMilestoneApi end to end, with no delay and a clock the test sets through now. It
 * checks what the API writes into MilestoneLocalStore.default, the progress it derives from burn
 * logs, and the first validation message it returns for bad input. ok() and error() cast a result
 * to its Success or Error case, so a test fails with a cast exception when the API returns the
 * other case.
 */
package com.norbero.sportlog.data.milestone

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MockMilestoneApiTest {

    /**
     * This is the fake clock; tests move it forward so that createdAt, updatedAt and completedAt
     * can be told apart.
     */
    private var now = 1_000L
    /**
     * A zero-length delay range makes each call return at once.
     */
    private val api = MockMilestoneApi(delayRangeMs = 0L..0L, clockMs = { now })

    private fun <T> ok(result: ApiResult<T>): T = (result as ApiResult.Success).data
    private fun error(result: ApiResult<*>): String = (result as ApiResult.Error).message

    /**
     * The defaults give a kilometre milestone with a target of 40 and a weekly frequency of 3.
     */
    private suspend fun create(title: String = "十月燃脂", type: MilestoneMetricType = MilestoneMetricType.KILOMETERS, target: Double = 40.0) =
        ok(api.createMilestone(title, type, target, "2026-10-01", "2026-10-31", 3))

    private suspend fun log(id: String, km: Double, date: String, minutes: Int = 30) =
        ok(api.appendBurnLog(id, "快走", minutes, 200.0, km, date, ""))

    @Test
    fun createUpdateAndFetchThroughTheDefaultStore() = runBlocking {
        // Spaces around the title are trimmed before it is stored.
        val m = create(title = "  十月燃脂  ")
        assertEquals("十月燃脂", m.title)
        assertEquals(listOf(m), MilestoneLocalStore.default.milestones)

        now = 2_000L
        // The update at time 2000 keeps createdAt at 1000 and sets updatedAt to 2000.
        val updated = ok(api.updateMilestone(m.id, "十月冲刺", MilestoneMetricType.MINUTES, 600.0, "2026-10-01", "2026-10-31", 5))
        assertEquals(listOf("十月冲刺", MilestoneMetricType.MINUTES.name, "2000", "1000"),
            listOf(updated.title, updated.metricType.name, updated.updatedAt.toString(), updated.createdAt.toString()))
        assertEquals(listOf(updated), ok(api.fetchMilestones()).map { it.milestone })
        assertEquals("未找到该燃脂里程碑", error(api.fetchMilestoneDetail("nope")))
    }

    @Test
    fun burnLogsDriveProgressNodesAndTotals() = runBlocking {
        val m = create()
        log(m.id, 12.0, "2026-10-02", minutes = 40)
        val second = log(m.id, 9.0, "2026-10-05")
        log(create(title = "别的计划").id, 30.0, "2026-10-03")

        // The log on the other milestone does not count here: 12 + 9 = 21 km of a 40 km target is
        // 52.5%, which is shown as 53.
        var p = ok(api.fetchMilestoneDetail(m.id))
        assertEquals(21.0, p.currentValue, 1e-9)
        assertEquals(53, p.progressPercent)
        // Of the four nodes, only the first two are unlocked at this progress.
        assertEquals(listOf(true, true, false, false), p.nodes.map { it.unlocked })
        // The log with the later date comes first.
        assertEquals(listOf(second.id), p.logs.take(1).map { it.id })
        // The durations 40 + 30 give 70 minutes.
        assertEquals(2 to 70, p.logCount to p.totalDurationMinutes)

        // Raising the second log to 50 km makes 62 km, past the 40 km target, and progress stops
        // at 100.
        ok(api.updateBurnLog(second.id, "快走", 30, 200.0, 50.0, "2026-10-05", "加量"))
        p = ok(api.fetchMilestoneDetail(m.id))
        assertEquals(100, p.progressPercent)
        assertTrue(p.isTargetReached())

        ok(api.deleteBurnLog(second.id))
        assertEquals(1, ok(api.fetchMilestoneDetail(m.id)).logCount)
        // Deleting the same log a second time fails with an error.
        assertEquals("日志已不存在", error(api.deleteBurnLog(second.id)))
    }

    @Test
    fun completeIsIdempotentAndDeleteDropsLogs() = runBlocking {
        val m = create()
        log(m.id, 5.0, "2026-10-02")
        now = 5_000L
        val done = ok(api.completeMilestone(m.id))
        assertEquals(MilestoneStatus.COMPLETED, done.status)
        assertEquals(5_000L, done.completedAt)
        now = 9_000L
        // Completing again at time 9000 returns the same milestone, with completedAt still at
        // 5000.
        assertEquals(done, ok(api.completeMilestone(m.id)))

        // Deleting the milestone also removes its logs from the default store.
        ok(api.deleteMilestone(m.id))
        assertEquals(emptyList<BurnMilestone>(), MilestoneLocalStore.default.milestones)
        assertEquals(emptyList<BurnLogEntry>(), MilestoneLocalStore.default.allLogs)
        assertEquals("里程碑已不存在", error(api.deleteMilestone(m.id)))
    }

    @Test
    fun invalidInputGivesTheFirstFailingMessage() = runBlocking {
        // Each call changes one field of otherwise valid input, so the message shows which check
        // rejects that field.
        fun createWith(title: String = "计划", target: Double = 10.0, start: String = "2026-10-01", end: String = "2026-10-31", weekly: Int = 3) =
            runBlocking { error(api.createMilestone(title, MilestoneMetricType.CALORIES, target, start, end, weekly)) }
        assertEquals("请输入阶段或计划名称", createWith(title = "   "))
        assertEquals("计划名称请控制在 40 字以内", createWith(title = "燃".repeat(41)))
        // A NaN target gets the same message as a target that is not positive.
        assertEquals("请输入大于 0 的目标数值", createWith(target = Double.NaN))
        assertEquals("开始日期格式无效", createWith(start = "2026/10/01"))
        assertEquals("结束日期格式无效", createWith(end = ""))
        // An end day before the start day is caught only after both dates parse.
        assertEquals("结束日期不能早于开始日期", createWith(end = "2026-09-30"))
        assertEquals("每周频次请选择 1 到 7 次", createWith(weekly = 8))

        val cal = create(type = MilestoneMetricType.CALORIES)
        val km = create(type = MilestoneMetricType.KILOMETERS)
        suspend fun logWith(id: String, name: String = "快走", minutes: Int = 30, kcal: Double = 100.0, dist: Double = 1.0, date: String = "2026-10-02") =
            error(api.appendBurnLog(id, name, minutes, kcal, dist, date, ""))
        assertEquals("未找到所属燃脂里程碑", logWith("nope"))
        assertEquals("请输入运动项目名称", logWith(cal.id, name = ""))
        assertEquals("运动时长需在 1 至 1440 分钟之间", logWith(cal.id, minutes = 1441))
        // A negative distance is rejected before the metric-specific check, even on a calories
        // milestone.
        assertEquals("消耗或里程不能为负数", logWith(cal.id, dist = -1.0))
        // The positive-value check is on kcal for the calories milestone and on distance for the
        // kilometre one.
        assertEquals("请输入大于 0 的预计消耗（千卡）", logWith(cal.id, kcal = 0.0))
        assertEquals("请输入大于 0 的运动里程（公里）", logWith(km.id, dist = 0.0))
        assertEquals("运动日期格式无效", logWith(km.id, date = "明天"))
    }

    @Test
    fun formatMetricValueRoundsPerMetric() {
        // For kilometres, 2.96 shows as 3 while 2.94 keeps one decimal. The expected 2.9 goes
        // through String.format so that its decimal separator follows the default locale.
        assertEquals("3", MilestoneCalculator.formatMetricValue(2.96, MilestoneMetricType.KILOMETERS))
        assertEquals(String.format("%.1f", 2.9), MilestoneCalculator.formatMetricValue(2.94, MilestoneMetricType.KILOMETERS))
        // Calories round to whole numbers: 250.5 becomes 251.
        assertEquals("251", MilestoneCalculator.formatMetricValue(250.5, MilestoneMetricType.CALORIES))
    }
}
