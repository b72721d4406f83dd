/*
 * Lists three body-feel levels, each tied to a label string resource.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class BodyFeel(val labelRes: Int) {
    GOOD(R.string.train_feel_good),
    NORMAL(R.string.train_feel_normal),
    FATIGUED(R.string.train_feel_tired)
}
