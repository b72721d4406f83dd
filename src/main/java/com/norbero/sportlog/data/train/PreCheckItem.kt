/*
 * Lists the three pre-check items, each tied to a label string resource.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class PreCheckItem(val labelRes: Int) {
    WARMUP(R.string.train_check_warmup),
    ROUTE(R.string.train_check_route),
    WATER(R.string.train_check_water)
}
