package com.norbero.sportlog.ui.shell

/** 热身清单一项（激活 / 拉伸 / 提心率）。 */
data class WarmChecklistItem(
    val key: String,
    val stepIndex: Int,
    val stage: WarmStage,
    val name: String,
    val seconds: Int,
    val cue: String,
)
