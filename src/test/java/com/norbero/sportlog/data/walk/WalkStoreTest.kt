/*
 * Checks WalkStore's entry list, today's minute total, the clamped daily goal, and the week and
 * streak counts, all keyed by date strings from LocalDate.
 */
package com.norbero.sportlog.data.walk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WalkStoreTest {

    private fun walk(date: LocalDate, minutes: Int) =
        WalkEntry(WalkStore.newId(), date.toString(), minutes, WalkKinds.WALK).also { WalkStore.add(it) }

    @Test
    fun addRemoveAndClear() {
        val first = walk(LocalDate.now(), 10)
        walk(LocalDate.now(), 15)
        // all() returns the latest addition first.
        assertEquals(listOf(15, 10), WalkStore.all().map { it.minutes })
        assertEquals(25, WalkStore.todayMinutes())

        WalkStore.remove(first.id)
        assertEquals(listOf(15), WalkStore.all().map { it.minutes })
        WalkStore.clear()
        assertEquals(emptyList<WalkEntry>(), WalkStore.all())
    }

    @Test
    fun goalIsClampedToFiveThroughOneEighty() {
        // An unset goal reads as 20.
        assertEquals(20, WalkStore.goal())
        WalkStore.setGoal(2)
        assertEquals(5, WalkStore.goal())
        WalkStore.setGoal(500)
        assertEquals(180, WalkStore.goal())
    }

    @Test
    fun activeDaysCountThisWeekAndStreakSurvivesAnEmptyToday() {
        val today = LocalDate.now()
        walk(WalkStore.weekStart().minusDays(1), 30)
        walk(today.minusDays(1), 10)
        walk(today.minusDays(2), 10)
        walk(today.minusDays(4), 10)
        // The entries from one and two days ago give a streak of 2 even though today is empty; the
        // gap three days ago ends the streak.
        assertEquals(2, WalkStore.streak())

        walk(today, 5)
        walk(today, 5)
        // Two entries on the same day count once.
        assertEquals(3, WalkStore.streak())
        // Only days on or after weekStart count, so the expected number depends on the weekday the
        // test runs.
        val expectedDays = listOf(0L, 1L, 2L, 4L).map { today.minusDays(it) }.count { it >= WalkStore.weekStart() }
        assertEquals(expectedDays, WalkStore.weekActiveDays())
    }
}
