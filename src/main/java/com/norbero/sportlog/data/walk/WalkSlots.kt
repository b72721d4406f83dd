/*
 * Time-of-day slot codes for walk entries, ordered morning to night, each with a display label.
 */
package com.norbero.sportlog.data.walk

object WalkSlots {
    const val MORNING = "morning"
    const val NOON = "noon"
    const val EVENING = "evening"
    const val NIGHT = "night"
    val order = listOf(MORNING, NOON, EVENING, NIGHT)
    val labels = mapOf(
        MORNING to "清晨",
        NOON to "午饭后",
        EVENING to "晚饭后",
        NIGHT to "夜间"
    )
}
