/*
 * Holds the user's conversion settings; every field has a default, so a bare UserProfile() is the
 * fallback when stored settings are missing or unreadable.
 */
package com.norbero.sportlog.data.train

/** 用户可配置的换算参数。 */
data class UserProfile(
    val weightKg: Double = DEFAULT_WEIGHT_KG,
    val stepsPerFloor: Int = DEFAULT_STEPS_PER_FLOOR,
    val floorHeightM: Double = DEFAULT_FLOOR_HEIGHT_M,
    val weeklyGoalFloors: Int = DEFAULT_WEEKLY_GOAL_FLOORS
) {
    companion object {
        const val DEFAULT_WEIGHT_KG = 65.0
        const val DEFAULT_STEPS_PER_FLOOR = 15      // 一层楼约 15 级台阶
        const val DEFAULT_FLOOR_HEIGHT_M = 3.0
        /** 本周累计层数目标。 */
        const val DEFAULT_WEEKLY_GOAL_FLOORS = 100
    }
}
