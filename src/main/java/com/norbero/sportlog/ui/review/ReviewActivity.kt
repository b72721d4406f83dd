/*
 * 数据复盘: the stored climbing records in a time range (RecordTimeRange chips) and an order
 * (RecordSort chips), with a summary line and one row a record. paint() rebuilds the column on
 * every chip tap.
 */
package com.norbero.sportlog.ui.review

import android.os.Bundle
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norbero.sportlog.data.train.DateUtils
import com.norbero.sportlog.data.train.RecordSort
import com.norbero.sportlog.data.train.RecordTimeRange
import com.norbero.sportlog.data.train.TrainingCalculator
import com.norbero.sportlog.data.train.TrainingRecord
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.ui.shell.dp
import com.norbero.sportlog.ui.shell.filterChip
import com.norbero.sportlog.ui.shell.lpTop
import com.norbero.sportlog.ui.shell.navyCard
import com.norbero.sportlog.ui.shell.plainCard
import com.norbero.sportlog.ui.shell.secondaryLook
import com.norbero.sportlog.ui.shell.setHeaderPage

class ReviewActivity : AppCompatActivity() {

    private var range = RecordTimeRange.WEEK
    private var sort = RecordSort.LATEST
    private lateinit var col: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(24))
        }
        setHeaderPage("数据复盘", ScrollView(this).apply { addView(col) })
        paint()
    }

    private fun paint() {
        col.removeAllViews()
        col.addView(chipRow(RecordTimeRange.values().map { it.labelRes to (it == range) }) { range = RecordTimeRange.values()[it] }, lpTop(col, 8))
        col.addView(chipRow(RecordSort.values().map { it.labelRes to (it == sort) }) { sort = RecordSort.values()[it] }, lpTop(col, 8))

        // ALL has 0 days; a range of n days runs from today back to n-1 days ago.
        val today = DateUtils.todayEpochDay()
        val records = TrainingRepository.records.filter { range.days == 0 || it.dateEpochDay > today - range.days }
        val ordered = when (sort) {
            RecordSort.LATEST -> records.sortedWith(compareByDescending<TrainingRecord> { it.dateEpochDay }.thenByDescending { it.id })
            RecordSort.MOST_FLOORS -> records.sortedByDescending { it.floors }
            // Fewest seconds per floor first; records without floors have no pace and go last.
            RecordSort.FASTEST -> records.sortedBy { if (it.floors > 0) it.durationSeconds.toDouble() / it.floors else Double.MAX_VALUE }
        }

        val summary = TrainingCalculator.recordSummary(records, TrainingRepository.getProfile())
        col.addView(navyCard(this).apply {
            addView(TextView(context).apply {
                text = if (records.isEmpty()) "这段时间还没有爬楼记录。"
                else "共 ${records.size} 次 · ${summary.floors} 层 · ${summary.durationSeconds / 60} 分钟" +
                    (summary.avgSecondsPerFloor?.let { " · 平均 $it 秒/层" } ?: "")
                secondaryLook(this)
            })
        }, lpTop(col, 12))

        for (r in ordered) {
            col.addView(plainCard(this).apply {
                addView(TextView(context).apply {
                    text = "${DateUtils.format(r.dateEpochDay)} · ${r.floors} 层 · ${r.durationSeconds / 60} 分 ${r.durationSeconds % 60} 秒 · ${r.mode} · ${r.feel}"
                    secondaryLook(this)
                })
            }, lpTop(col, 8))
        }
    }

    private fun chipRow(chips: List<Pair<Int, Boolean>>, onPick: (Int) -> Unit) = HorizontalScrollView(this).apply {
        isHorizontalScrollBarEnabled = false
        addView(LinearLayout(context).apply {
            chips.forEachIndexed { i, (labelRes, selected) ->
                addView(filterChip(context, getString(labelRes), selected) { onPick(i); paint() },
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(8) })
            }
        })
    }
}
