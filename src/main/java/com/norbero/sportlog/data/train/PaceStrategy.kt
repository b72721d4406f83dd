/*
 * Lists three pacing strategies, each with a name string resource and a seconds-per-floor value.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class PaceStrategy(val nameRes: Int, val secondsPerFloor: Int) {
    RECOVERY(R.string.train_pace_name_recovery, 18),
    STEADY(R.string.train_pace_name_steady, 14),
    SPRINT(R.string.train_pace_name_sprint, 10)
}
