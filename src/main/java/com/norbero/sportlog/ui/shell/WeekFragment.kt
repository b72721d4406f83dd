/*
 * Builds a weekly review that merges walking minutes from WalkStore with stair floors from
 * ClimbBridge, drawn entirely in code. paint() clears the ScrollView from onCreateView and
 * rebuilds all content on resume, on being shown again, and whenever a chart chip is tapped.
 * Between redraws only showFloorChart and the scroll offset are carried over.
 */
package com.norbero.sportlog.ui.shell

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norbero.sportlog.R
import com.norbero.sportlog.data.train.ClimbBridge
import com.norbero.sportlog.data.train.TrainingCalculator
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.data.walk.WalkKinds
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.ui.stats.BarChartView

/**
 * 周页：走路 + 爬楼合并。
 * 快照来自 [WalkStore]（走路）与 [ClimbBridge]（爬楼）。
 */
class WeekFragment : Fragment() {

    /**
     * This chart mode flag is read by paint(). It lives only in this instance and is never written
     * to a Bundle, so a recreated fragment starts on the minutes chart.
     */
    private var showFloorChart = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext())

    override fun onResume() { super.onResume(); paint() }

    /**
     * onHiddenChanged fires only on show/hide transactions, which do not trigger onResume, so this
     * repaints a fragment that is shown again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) { super.onHiddenChanged(hidden); if (!hidden) paint() }

    private fun paint() {
        // Returns quietly when the view does not exist yet or was already destroyed, since there
        // is nothing to draw into.
        val scroll = view as? ScrollView ?: return
        // The offset is saved before the content is cleared so the user's position can be restored
        // after the rebuild.
        val scrollY = scroll.scrollY
        scroll.removeAllViews()

        val ctx = requireContext()
        val profile = TrainingRepository.getProfile()
        val walks = WalkStore.all()

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(16), dp(16), dp(24))
        }

        ImageView(ctx).apply {
            setImageResource(R.drawable.img_bg_week)
            scaleType = ImageView.ScaleType.CENTER_CROP
            clipRound(this)
            contentDescription = null
        }.also { img ->
            root.addView(img, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ctx.dp(88)).apply {
                bottomMargin = ctx.dp(12)
            })
        }

        root.addView(TextView(ctx).apply {
            text = "本周活动复盘"
            primaryLook(this)
        })

        // 七天小卡（走路=分钟；仅爬楼=层数）
        val dayLabels = listOf("一", "二", "三", "四", "五", "六", "日")
        val monday = WalkStore.weekStart()
        val floorsByDay = ClimbBridge.weekFloorsByDay()
        val strip = LinearLayout(ctx)
        var activeDays = 0
        var weekMinutes = 0
        // dayLabels starts on Monday, so index i maps to monday plus i days and to floorsByDay[i],
        // and a missing floor entry counts as 0. A day is active if it has any minutes or floors.
        // For example, 30 minutes on Tuesday and 5 floors on Thursday give activeDays 2 and
        // weekMinutes 30.
        dayLabels.forEachIndexed { i, label ->
            val date = monday.plusDays(i.toLong()).toString()
            val dayMin = walks.filter { it.date == date }.sumOf { it.minutes }
            val floors = floorsByDay.getOrElse(i) { 0 }
            if (dayMin > 0 || floors > 0) { activeDays++; weekMinutes += dayMin }
            val cell = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(0, dp(8), 0, dp(8))
                background = GradientDrawable().apply {
                    cornerRadius = dp(8).toFloat()
                    setColor(ContextCompat.getColor(ctx, R.color.card_background))
                }
                addView(TextView(ctx).apply { text = label; secondaryLook(this); gravity = Gravity.CENTER })
                addView(TextView(ctx).apply {
                    // Minutes win over floors: a day with 20 minutes and 5 floors shows 20分, and
                    // floors appear only on days with no walking.
                    text = when {
                        dayMin == 0 && floors == 0 -> "未动"
                        dayMin > 0 -> "${dayMin}分"
                        else -> "${floors}层"
                    }
                    metricLook(this); textSize = 13f
                })
            }
            // Zero width with weight 1 gives seven equal cells, and every cell except the last
            // gets an end margin as the gap.
            strip.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                if (i < dayLabels.size - 1) marginEnd = ctx.dp(4)
            })
        }
        root.addView(strip, lpTop(root, 16))

        // 周度分析
        val weekFloors = ClimbBridge.weekFloors()
        // Compares date strings, so it depends on stored dates sorting in calendar order, in the
        // same form that monday.toString() produces.
        val weekWalks = walks.filter { it.date >= monday.toString() }
        val weekCal = weekWalks.sumOf { estimateWalkCalories(it, profile) }
        val hasActivity = weekWalks.isNotEmpty() || weekFloors > 0
        val summary = navyCard(ctx).apply {
            addView(TextView(ctx).apply {
                // The floor clause is added only when the week has floors. With neither walks nor
                // floors, a prompt replaces the figures.
                text = when {
                    !hasActivity -> "这周还没有活动记录，动起来后再来复盘吧。"
                    weekFloors > 0 ->
                        "这周动了 $activeDays 天，一共 $weekMinutes 分钟，估算消耗 $weekCal 千卡；爬楼 ${weekFloors}层。"
                    else ->
                        "这周动了 $activeDays 天，一共 $weekMinutes 分钟，估算消耗 $weekCal 千卡。"
                }
                secondaryLook(this)
            })
        }
        root.addView(summary, lpTop(root, 16))

        // 图表切换
        val chips = LinearLayout(ctx)
        // Each chip sets the flag and calls paint() again, which rebuilds the whole page with the
        // other chart.
        chips.addView(
            filterChip(ctx, "分钟", !showFloorChart) { showFloorChart = false; paint() },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = ctx.dp(8) },
        )
        chips.addView(
            filterChip(ctx, "楼层", showFloorChart) { showFloorChart = true; paint() },
        )
        root.addView(chips, lpTop(root, 12))

        // Repeats the per-day minute sums from the strip, in the same Monday-first order as
        // dayLabels, so bars line up with their labels.
        val minuteValues = (0 until 7).map { i ->
            val date = monday.plusDays(i.toLong()).toString()
            walks.filter { it.date == date }.sumOf { it.minutes }
        }
        val chartValues = if (showFloorChart) floorsByDay else minuteValues
        root.addView(BarChartView(ctx).apply { setData(chartValues, dayLabels) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ctx.dp(180)).apply { topMargin = ctx.dp(12) })

        // 按类型汇总（仅本周）
        root.addView(TextView(ctx).apply { text = "按类型汇总"; primaryLook(this); textSize = 16f }, lpTop(root, 16))
        WalkKinds.outingOrder.forEach { kind ->
            val mins = weekWalks.filter { it.kind == kind }.sumOf { it.minutes }
            root.addView(plainCard(ctx).apply {
                addView(TextView(ctx).apply { text = kindLabel(kind); setTextColor(ContextCompat.getColor(ctx, R.color.text_primary)); textSize = 15f; setTypeface(typeface, Typeface.BOLD) })
                // Only the stairs kind gets the week's floor total appended, and only when that
                // total is above zero.
                val floorHint = if (kind == WalkKinds.STAIRS && weekFloors > 0) " · ${weekFloors}层" else ""
                addView(TextView(ctx).apply { text = "${mins} 分钟$floorHint"; setTextColor(ContextCompat.getColor(ctx, R.color.metric_value)); textSize = 16f; setPadding(0, dp(4), 0, 0) })
            }, lpTop(root, 8))
        }

        // 本周爬楼摘要
        val weekRecords = ClimbBridge.weekRecords()
        val hasStairs = weekRecords.any { it.floors > 0 }
        // The climbing card is added only when at least one record this week has floors.
        if (hasStairs) {
            val summaryStat = TrainingCalculator.recordSummary(weekRecords, profile)
            val best = TrainingCalculator.bestRecords(weekRecords, profile)
            root.addView(navyCard(ctx).apply {
                addView(TextView(ctx).apply { text = "本周爬楼"; setTextColor(ContextCompat.getColor(ctx, R.color.text_primary)); textSize = 16f; setTypeface(typeface, Typeface.BOLD) })
                val pace = summaryStat.avgSecondsPerFloor?.let { " · 配速 ${it} 秒/层" } ?: ""
                addView(TextView(ctx).apply {
                    text = "累计 ${summaryStat.floors}层 · 最高一次 ${best.mostFloors}层$pace"
                    setTextColor(ContextCompat.getColor(ctx, R.color.metric_value)); textSize = 14f; setPadding(0, dp(8), 0, 0)
                })
            }, lpTop(root, 12))
        }

        scroll.addView(root)
        // Posted so it runs after the new content is laid out. Scrolling any earlier would be
        // clamped against content that has not yet been measured.
        scroll.post { scroll.scrollTo(0, scrollY) }
    }
}
