/*
 * Tests WeekReportActivity by storing walks and climbs directly through WalkStore, ClimbBridge and
 * TrainingRepository, then reading the report. The report's parts under test are the day strip,
 * summary sentence, per-kind totals, cumulative climb line and bar chart. The expected values are
 * worked out from the stored records and from today's weekday, so the test passes on any day.
 */
package com.norbero.sportlog.ui.shell

import com.norbero.sportlog.R
import com.norbero.sportlog.all
import com.norbero.sportlog.click
import com.norbero.sportlog.data.train.ClimbBridge
import com.norbero.sportlog.data.train.DateUtils
import com.norbero.sportlog.data.train.TrainingRecord
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.texts
import com.norbero.sportlog.ui.stats.BarChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeekFragmentTest {

    /**
     * The caller must close the returned controller, as both tests do with use.
     */
    private fun report() = Robolectric.buildActivity(WeekReportActivity::class.java).setup()

    @Test
    fun weekReportSumsWalksAndClimbs() {
        val todayIdx = DateUtils.dayOfWeek(DateUtils.todayEpochDay())
        // A climb-only day: Monday when today is later in the week, else Tuesday.
        val otherIdx = if (todayIdx > 0) 0 else 1
        // Today gets a 30-minute brisk walk plus the two climbs below, so the strip shows 30 + 4 +
        // 1 = 35 minutes.
        WalkStore.add(WalkEntry(WalkStore.newId(), WalkStore.today(), 30, "brisk"))
        ClimbBridge.saveManual(12, 4, null)
        ClimbBridge.saveFromCheckIn(6, 90L, null, "自由训练", "小区", "适中", "", true)
        TrainingRepository.addRecord(
            TrainingRecord(0, DateUtils.weekStartEpochDay(DateUtils.todayEpochDay()) + otherIdx, 8, 144L, "自由训练", "补记", "适中", "", true),
        )

        report().use { controller ->
            val decor = controller.get().window.decorView
            val page = texts(decor)
            // Starting at the first weekday label, the strip alternates label and status for 14
            // texts. chunked(2) keeps each day's status.
            val strip = page.subList(page.indexOf("一"), page.indexOf("一") + 14).chunked(2).map { it[1] }
            assertEquals((0..6).map { i -> when (i) { todayIdx -> "35分"; otherIdx -> "8层"; else -> "未动" } }, strip)
            // kcal per entry: brisk 4.3 × 65 kg × 30/60 h ≈ 140, stairs 8 × 65 × 4/60 ≈ 35 and × 1/60 ≈ 9.
            assertTrue("这周动了 2 天，一共 35 分钟，估算消耗 184 千卡；爬楼 26层。" in page)
            // The stair total is 12 + 6 + 8 = 26 floors for the whole week, whichever side of
            // today the extra record falls on.
            assertEquals(listOf("30 分钟", "5 分钟 · 26层"), listOf("快走", "台阶往返").map { page[page.indexOf(it) + 1] })
            // The cumulative line only counts the extra record when its day is not after today.
            val past = otherIdx < todayIdx
            val floors = if (past) 26 else 18
            // 474 = 240 + 90 + 144 seconds over 26 floors gives 18 after truncation. Without the
            // later record, 330 / 18 also gives 18.
            val pace = if (past) (474.0 / 26).toInt() else (330.0 / 18).toInt()
            assertTrue("累计 ${floors}层 · 最高一次 12层 · 配速 $pace 秒/层" in page)

            val chart = all<BarChartView>(decor).single()
            // The chart first shows minutes, so today's bar is 35.
            assertEquals(35, chart.values[todayIdx])
            click(decor, "楼层")
            // In floors mode, today is 12 + 6 = 18 and the other day is 8.
            assertEquals(listOf(18, 8), listOf(todayIdx, otherIdx).map { all<BarChartView>(decor).single().values[it] })
        }
    }

    @Test
    fun emptyWeekPromptsAndHeaderButtonsEndTheReport() {
        report().use { controller ->
            val activity = controller.get()
            val page = texts(activity.window.decorView)
            assertTrue("这周还没有活动记录，动起来后再来复盘吧。" in page)
            assertEquals(7, page.count { it == "未动" })
            // With no climbs, the weekly climb section is left out entirely.
            assertFalse("本周爬楼" in page)
            assertTrue(activity.getString(R.string.week_report_title) in page)
            // The header close button and 返回 both finish the activity, each tried on a fresh
            // report.
            activity.findViewById<android.view.View>(R.id.btn_close)!!.performClick()
            assertTrue(activity.isFinishing)
        }
        report().use { controller ->
            click(controller.get().window.decorView, "返回")
            assertTrue(controller.get().isFinishing)
        }
    }
}
