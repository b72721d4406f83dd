/*
 * Bundles a milestone with its computed totals, checkpoint nodes and matching logs.
 */
package com.norbero.sportlog.data.milestone

data class MilestoneProgress(
    val milestone: BurnMilestone,
    val currentValue: Double,
    val progressPercent: Int,
    val logCount: Int,
    val totalDurationMinutes: Int,
    val nodes: List<MilestoneNode>,
    val logs: List<BurnLogEntry>
) {
    val unlockedNodeCount: Int get() = nodes.count { it.unlocked }

    /**
     * The 0.000001 slack lets floating sums landing just below the target count as reached.
     */
    fun isTargetReached(): Boolean = currentValue + 0.000001 >= milestone.targetValue
}
