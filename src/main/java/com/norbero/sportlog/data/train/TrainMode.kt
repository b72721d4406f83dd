/*
 * Lists the three training modes, each pairing a label string resource with a description string
 * resource.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class TrainMode(val labelRes: Int, val descRes: Int) {
    FREE(R.string.train_mode_free, R.string.train_mode_desc_free),
    TARGET(R.string.train_mode_target, R.string.train_mode_desc_target),
    INTERVAL(R.string.train_mode_interval, R.string.train_mode_desc_interval)
}
