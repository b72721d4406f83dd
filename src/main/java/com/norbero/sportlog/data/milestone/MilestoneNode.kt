/*
 * Holds one progress checkpoint: its percent, target amount and unlock state.
 */
package com.norbero.sportlog.data.milestone

data class MilestoneNode(
    val percent: Int,
    val targetValue: Double,
    val unlocked: Boolean
)
