/*
 * Opens ReviewActivity over records made on different days and checks which rows each range shows
 * and how each sort orders them.
 */
package com.norbero.sportlog.ui.review

import com.norbero.sportlog.click
import com.norbero.sportlog.data.train.DateUtils
import com.norbero.sportlog.data.train.TrainingRecord
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewActivityTest {

    private val today = DateUtils.todayEpochDay()

    private fun record(daysAgo: Int, floors: Int, seconds: Long) = TrainingRepository.addRecord(
        TrainingRecord(0, today - daysAgo, floors, seconds, "自由训练", "补记", "适中", "", true),
    )

    /**
     * The activity is built anew on each call, so it reads the records as they stand at that
     * moment.
     */
    private fun review(block: (android.view.View) -> Unit) =
        Robolectric.buildActivity(ReviewActivity::class.java).setup().use { block(it.get().window.decorView) }

    /** The floors of the rows shown, top to bottom. */
    private fun rows(root: android.view.View) = texts(root).filter { it.contains(" 层 · ") && it.contains(" 秒 · ") }
        .map { it.split(" · ")[1] }

    @Test
    fun rangesFilterAndSortsOrderTheRecords() {
        record(0, 10, 200)   // 20 s a floor
        record(3, 6, 60)     // 10 s a floor
        record(20, 20, 500)  // 25 s a floor
        record(40, 3, 45)    // 15 s a floor
        review { root ->
            assertEquals(listOf("10 层", "6 层"), rows(root))
            // 16 floors in 260 s: the minutes are shown as 4, and 260 / 16 = 16.25 is shown as 16
            // s a floor.
            assertTrue("共 2 次 · 16 层 · 4 分钟 · 平均 16 秒/层" in texts(root))
            // 200 s is shown as 3 minutes 20 seconds.
            assertTrue("${DateUtils.format(today)} · 10 层 · 3 分 20 秒 · 自由训练 · 适中" in texts(root))

            // The record from 20 days ago joins in the 30-day range, and the most-floors sort puts
            // it first.
            click(root, "近 30 天")
            click(root, "楼层最多")
            assertEquals(listOf("20 层", "10 层", "6 层"), rows(root))
            click(root, "全部")
            click(root, "最快")
            // The fastest sort orders by seconds per floor: 10, 15, 20, then 25.
            assertEquals(listOf("6 层", "3 层", "10 层", "20 层"), rows(root))
        }
    }

    @Test
    fun anEmptyRangeSaysSo() {
        // This is the only record, and it falls outside the default range.
        record(40, 3, 45)
        review { root ->
            assertTrue("这段时间还没有爬楼记录。" in texts(root))
            assertEquals(emptyList<String>(), rows(root))
        }
    }
}
