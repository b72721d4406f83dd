/*
 * Works with day numbers counted from 1970-01-01. epochDayOf maps wall-clock millis to a day at a
 * fixed UTC+8 offset, while millisOf maps a day back to UTC midnight, which every Calendar-based
 * helper reads in UTC. Midnight plus eight hours stays inside the same day, so the month and year
 * helpers can round-trip through epochDayOf without drifting. Weeks run Monday to Sunday.
 */
package com.norbero.sportlog.data.train

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    private val UTC_TIME_ZONE: TimeZone = TimeZone.getTimeZone("UTC")
    private const val MILLIS_PER_DAY = 86_400_000L

    /**
     * Epoch-day uses a fixed UTC+8 offset so "today" rolls over at 00:00 UTC+8, no DST.
     */
    private const val UTC_OFFSET_MILLIS = 8 * 3_600_000L

    fun todayEpochDay(): Long = epochDayOf(System.currentTimeMillis())

    /**
     * floorDiv puts instants on the right side of a day boundary, including before the epoch.
     * 16:00 UTC on day 0 becomes 86,400,000 ms after the shift and lands on day 1, and 9 hours
     * before the epoch gives -3,600,000 and day -1.
     */
    fun epochDayOf(millis: Long): Long = Math.floorDiv(millis + UTC_OFFSET_MILLIS, MILLIS_PER_DAY)

    /** 0=Monday ... 6=Sunday. */
    fun dayOfWeek(epochDay: Long): Int {
        // Day 0 was a Thursday, so adding 3 gives 3. floorMod keeps negative days in 0..6, so day
        // -1 gives 2, Wednesday.
        return Math.floorMod(epochDay + 3, 7)
    }

    fun weekStartEpochDay(epochDay: Long): Long = epochDay - dayOfWeek(epochDay)

    fun weekEndEpochDay(epochDay: Long): Long = weekStartEpochDay(epochDay) + 6

    fun format(epochDay: Long): String {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        // Locale.US keeps the digits ASCII whatever the device locale, and day 0 formats as
        // 1970-01-01.
        return String.format(
            Locale.US,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun monthStartEpochDay(epochDay: Long): Long {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return epochDayOf(calendar.timeInMillis)
    }

    fun monthEndEpochDay(epochDay: Long): Long {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return epochDayOf(calendar.timeInMillis)
    }

    fun formatMonthDay(epochDay: Long): String {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        return String.format(
            Locale.US,
            "%d月%d日",
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun formatShort(epochDay: Long): String {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        return String.format(Locale.US, "%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }

    fun monthLength(epochDay: Long): Int =
        (monthEndEpochDay(epochDay) - monthStartEpochDay(epochDay) + 1).toInt()

    fun millisOf(epochDay: Long): Long = epochDay * MILLIS_PER_DAY

    fun yearStartEpochDay(epochDay: Long): Long {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(epochDay)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        return epochDayOf(calendar.timeInMillis)
    }

    fun yearEndEpochDay(epochDay: Long): Long {
        val start = yearStartEpochDay(epochDay)
        // A year's last day is 365 days after its first in a leap year and 364 otherwise.
        val days = if (isLeapYear(start)) 365 else 364
        return start + days
    }

    fun isLeapYear(yearEpochDay: Long): Boolean {
        val calendar = Calendar.getInstance(UTC_TIME_ZONE)
        calendar.timeInMillis = millisOf(yearEpochDay)
        val y = calendar.get(Calendar.YEAR)
        // This is the Gregorian rule: 2024 and 2000 are leap years, and 1900 is not.
        return y % 4 == 0 && y % 100 != 0 || y % 400 == 0
    }
}
