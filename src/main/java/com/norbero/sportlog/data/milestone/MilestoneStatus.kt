package com.norbero.sportlog.data.milestone

/**
 * MilestoneLocalStore.milestones sorts ACTIVE ahead of every other status, whatever its label.
 */
enum class MilestoneStatus(val label: String) {
    ACTIVE("进行中"),
    COMPLETED("已达成结项")
}
