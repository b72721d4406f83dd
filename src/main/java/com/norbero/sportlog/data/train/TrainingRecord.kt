package com.norbero.sportlog.data.train

/** 一条爬楼训练流水。id 0 表示未分配，由 [TrainingRepository] 补齐。 */
data class TrainingRecord(
    val id: Long = 0L,
    val dateEpochDay: Long,
    val floors: Int,
    val durationSeconds: Long,
    val mode: String,
    val site: String,
    val feel: String,
    val note: String,
    val checked: Boolean,
)
