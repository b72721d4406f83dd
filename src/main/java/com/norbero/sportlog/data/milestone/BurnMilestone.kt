/*
 * Describes a target amount of one metric over a date range. Status defaults to ACTIVE, and
 * completedAt stays null until it is set.
 */
package com.norbero.sportlog.data.milestone

data class BurnMilestone(
    val id: String,
    val title: String,
    val metricType: MilestoneMetricType,
    val targetValue: Double,
    val startDate: String,
    val endDate: String,
    val weeklyFrequency: Int,
    val status: MilestoneStatus = MilestoneStatus.ACTIVE,
    val completedAt: Long? = null,
    val createdAt: Long,
    val updatedAt: Long
)
