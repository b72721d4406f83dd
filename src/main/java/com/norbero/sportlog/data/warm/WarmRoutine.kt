/*
 * Holds one warm-up routine and derives its total length from its steps.
 */
package com.norbero.sportlog.data.warm

import kotlin.math.roundToInt

data class WarmRoutine(val id: String, val title: String, val steps: List<WarmStep>) {
    val totalSeconds: Int get() = steps.sumOf { it.seconds }
    /**
     * 20 seconds rounds to 0 and is raised to 1.
     */
    val totalMinutes: Int get() = maxOf(1, (totalSeconds / 60.0).roundToInt())
}
