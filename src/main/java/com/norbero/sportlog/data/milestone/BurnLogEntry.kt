/*
 * Holds one logged workout, linked to its milestone by milestoneId, and reports how much it adds
 * toward that milestone's metric.
 */
package com.norbero.sportlog.data.milestone

data class BurnLogEntry(
    val id: String,
    val milestoneId: String,
    val workoutName: String,
    val durationMinutes: Int,
    val caloriesKcal: Double,
    val distanceKm: Double,
    val date: String,
    val note: String = "",
    val createdAt: Long,
    val updatedAt: Long
) {
    /**
     * Picks the field that matches the metric; for example, MINUTES turns 45 minutes into 45.0.
     */
    fun contributionFor(type: MilestoneMetricType): Double {
        return when (type) {
            MilestoneMetricType.CALORIES -> caloriesKcal
            MilestoneMetricType.KILOMETERS -> distanceKm
            MilestoneMetricType.MINUTES -> durationMinutes.toDouble()
        }
    }
}
