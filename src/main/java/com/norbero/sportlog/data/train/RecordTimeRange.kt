/*
 * Lists three record time ranges, each with a label string resource and a day count, which is 0
 * for ALL.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.R

enum class RecordTimeRange(val labelRes: Int, val days: Int) {
    WEEK(R.string.record_range_week, 7),
    MONTH(R.string.record_range_month, 30),
    ALL(R.string.record_range_all, 0)
}
