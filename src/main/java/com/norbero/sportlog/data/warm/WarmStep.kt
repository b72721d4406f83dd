/*
 * One timed warm-up step with a name, a duration in seconds and a cue.
 */
package com.norbero.sportlog.data.warm

data class WarmStep(val name: String, val seconds: Int, val cue: String)
