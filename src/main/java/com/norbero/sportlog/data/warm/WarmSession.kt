package com.norbero.sportlog.data.warm

/** 热身会话状态，由 WarmProgress 纯函数推进。 */
data class WarmSession(val routineId: String, val stepIndex: Int, val remainingSeconds: Int, val running: Boolean)
