/*
 * One logged walk, with date and kind held as strings, plus optional step, floor and training-link
 * fields that default to null.
 */
package com.norbero.sportlog.data.walk

data class WalkEntry(
    val id: String,
    val date: String,
    val minutes: Int,
    val kind: String,      // 取值见 WalkKinds
    val steps: Int? = null,
    val note: String? = null,
    val exerciseName: String? = null,
    val floors: Int? = null,
    // 训练记录关联字段
    val trainId: Long? = null,
    val slot: String? = null, // morning|noon|evening|night
    val feel: String? = null  // easy|ok|sweat
)
