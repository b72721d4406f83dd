/*
 * Starts AssessmentActivity over records saved in TrainingRepository and checks the pace and
 * weekly-floor lines it shows.
 */
package com.norbero.sportlog.ui.assessment

import com.norbero.sportlog.data.train.DateUtils
import com.norbero.sportlog.data.train.TrainingRecord
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.data.train.UserProfile
import com.norbero.sportlog.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssessmentActivityTest {

    private fun record(floors: Int, seconds: Long) = TrainingRepository.addRecord(
        TrainingRecord(0, DateUtils.todayEpochDay(), floors, seconds, "自由训练", "补记", "适中", "", true),
    )

    private fun shown(): List<String> = Robolectric.buildActivity(AssessmentActivity::class.java).setup().use {
        texts(it.get().window.decorView).drop(3) // the header's back control, title and close button
    }

    @Test
    fun averagePaceReachesTheFastestStrategyItAllowsAndWeekMeetsGoal() {
        // With no records, the screen shows a single message line.
        assertEquals(listOf("还没有爬楼记录，暂时无法评估。"), shown())

        TrainingRepository.saveProfile(UserProfile(weeklyGoalFloors = 50))
        record(10, 130)
        record(10, 150)
        // 130 + 150 = 280 s over 20 floors is 14 s a floor; the week shows 20 of the 50-floor
        // goal.
        assertEquals(listOf("平均配速：14 秒/层", "可达配速：稳定配速（14 秒/层）", "本周楼层：20 / 50 层"), shown())

        // The totals become 680 s over 25 floors, 27.2 s a floor, which is slower than the
        // recovery pace allows.
        record(5, 400)
        assertEquals("可达配速：尚未达到恢复配速", shown()[1])
    }
}
