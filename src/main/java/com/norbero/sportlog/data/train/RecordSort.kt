/*
 * Lists three ways to order records, each with a label string resource.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class RecordSort(val labelRes: Int) {
    LATEST(R.string.record_sort_latest),
    MOST_FLOORS(R.string.record_sort_most_floors),
    FASTEST(R.string.record_sort_fastest)
}
