/*
 * View helpers shared by the shell's screens, which build their views in code: text looks, cards,
 * chips, pills, buttons and layout params, plus the walk-entry card and the calorie estimate.
 */
package com.norbero.sportlog.ui.shell

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.norbero.sportlog.R
import com.norbero.sportlog.data.train.UserProfile
import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkKinds
import com.norbero.sportlog.databinding.ViewPageHeaderBinding
import com.norbero.sportlog.util.SystemBars
import kotlin.math.roundToInt

fun dp(ctx: Context, n: Int): Int = (n * ctx.resources.displayMetrics.density).roundToInt()
@JvmName("contextDp")
fun Context.dp(n: Int): Int = dp(this, n)
fun View.dp(n: Int): Int = dp(context, n)

private fun color(ctx: Context, res: Int): Int = ContextCompat.getColor(ctx, res)

private fun rounded(ctx: Context, colorRes: Int, radiusDp: Int) = GradientDrawable().apply {
    cornerRadius = ctx.dp(radiusDp).toFloat()
    setColor(color(ctx, colorRes))
}

fun primaryLook(tv: TextView) {
    tv.textSize = 22f
    tv.setTypeface(tv.typeface, Typeface.BOLD)
    tv.setTextColor(color(tv.context, R.color.text_primary))
}

fun secondaryLook(tv: TextView) {
    tv.textSize = 14f
    tv.setTextColor(color(tv.context, R.color.text_secondary))
}

fun metricLook(tv: TextView) {
    tv.textSize = 20f
    tv.setTypeface(tv.typeface, Typeface.BOLD)
    tv.setTextColor(color(tv.context, R.color.metric_value))
    tv.gravity = Gravity.CENTER
}

/** Rounds the view's corners; the muted fill shows until an image covers it. */
fun clipRound(v: View) {
    v.background = rounded(v.context, R.color.surface_muted, 12)
    v.clipToOutline = true
}

private fun card(ctx: Context, colorRes: Int) = LinearLayout(ctx).apply {
    orientation = LinearLayout.VERTICAL
    setPadding(dp(16), dp(14), dp(16), dp(14))
    background = rounded(ctx, colorRes, 12)
}

fun navyCard(ctx: Context): LinearLayout = card(ctx, R.color.card_navy)
fun plainCard(ctx: Context): LinearLayout = card(ctx, R.color.card_background)

/** Full width, wrapped height, [topDp] above. */
fun lpTop(parent: View, topDp: Int) = LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.MATCH_PARENT,
    LinearLayout.LayoutParams.WRAP_CONTENT,
).apply { topMargin = parent.dp(topDp) }

fun filterChip(ctx: Context, label: String, selected: Boolean, onClick: () -> Unit): View = TextView(ctx).apply {
    text = label
    textSize = 14f
    setPadding(dp(14), dp(6), dp(14), dp(6))
    setTextColor(color(ctx, if (selected) R.color.text_on_brand else R.color.text_primary))
    background = rounded(ctx, if (selected) R.color.brand_orange_600 else R.color.surface_muted, 16)
    setOnClickListener { onClick() }
}

fun badgePill(ctx: Context, label: String, highlighted: Boolean = true): TextView = TextView(ctx).apply {
    text = label
    textSize = 12f
    setPadding(dp(10), dp(4), dp(10), dp(4))
    setTextColor(color(ctx, if (highlighted) R.color.chip_text else R.color.text_tertiary))
    background = rounded(ctx, if (highlighted) R.color.chip_background else R.color.surface_muted, 12)
}

/** The brand-coloured header card: title, subtitle and a row of value/label pairs. */
fun brandHeader(
    ctx: Context,
    title: String,
    subtitle: String,
    statsRow: List<Pair<String, String>>,
    onHeaderClick: (() -> Unit)?,
): View = card(ctx, R.color.brand_orange_600).apply {
    val onBrand = color(ctx, R.color.text_on_brand)
    addView(TextView(ctx).apply { text = title; textSize = 20f; setTypeface(typeface, Typeface.BOLD); setTextColor(onBrand) })
    addView(TextView(ctx).apply { text = subtitle; textSize = 14f; setTextColor(onBrand); setPadding(0, dp(4), 0, 0) })
    addView(LinearLayout(ctx).apply {
        statsRow.forEach { (label, value) ->
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(ctx).apply { text = value; textSize = 20f; setTypeface(typeface, Typeface.BOLD); setTextColor(onBrand) })
                addView(TextView(ctx).apply { text = label; textSize = 12f; setTextColor(onBrand) })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }, lpTop(this, 12))
    onHeaderClick?.let { click -> setOnClickListener { click() } }
}

fun dialogInputHost(ctx: Context, input: View): View = FrameLayout(ctx).apply {
    setPadding(dp(20), dp(8), dp(20), 0)
    addView(input)
}

fun outlined(ctx: Context, label: String, onClick: () -> Unit): View =
    MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
        text = label
        setOnClickListener { onClick() }
    }

fun filled(ctx: Context, label: String, onClick: () -> Unit): MaterialButton = MaterialButton(ctx).apply {
    text = label
    setOnClickListener { onClick() }
}

fun linkText(ctx: Context, label: String, onClick: () -> Unit): View = TextView(ctx).apply {
    text = label
    textSize = 14f
    gravity = Gravity.CENTER
    setPadding(dp(8), dp(8), dp(8), dp(8))
    setTextColor(color(ctx, R.color.brand_orange_600))
    setOnClickListener { onClick() }
}

fun kindLabel(kind: String): String = WalkKinds.labels[kind] ?: kind

/** One walk entry: what was done (or its kind), then date, minutes and floors. */
fun walkCard(ctx: Context, e: WalkEntry): View = plainCard(ctx).apply {
    addView(TextView(ctx).apply {
        text = e.exerciseName ?: kindLabel(e.kind)
        textSize = 15f
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(color(ctx, R.color.text_primary))
    })
    addView(TextView(ctx).apply {
        text = listOfNotNull(e.date, "${e.minutes} 分钟", e.floors?.let { "${it}层" }).joinToString(" · ")
        secondaryLook(this)
    })
}

/** MET of each kind: kcal = MET × weight (kg) × hours. */
private val walkMets = mapOf(
    WalkKinds.WARMUP to 3.0,
    WalkKinds.WALK to 3.5,
    WalkKinds.BRISK to 4.3,
    WalkKinds.STAIRS to 8.0,
    WalkKinds.INDOOR to 3.0,
)

fun estimateWalkCalories(entry: WalkEntry, profile: UserProfile): Int =
    ((walkMets[entry.kind] ?: 3.5) * profile.weightKg * entry.minutes / 60.0).roundToInt()

/**
 * Sets a column with the page header titled [title] above [body] as the activity's content, as
 * [WeekReportActivity] lays itself out; back and close end the activity.
 */
fun AppCompatActivity.setHeaderPage(title: CharSequence, body: View) {
    with(SystemBars) { enableEdgeToEdge() }
    val column = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(color(this@setHeaderPage, R.color.page_background))
    }
    val header = ViewPageHeaderBinding.inflate(layoutInflater, column, false).apply {
        with(SystemBars) { header.applySystemBarInsets(top = true, horizontal = true) }
        tvTitle.text = title
        ivBack.setOnClickListener { finish() }
        btnClose.setOnClickListener { finish() }
    }
    column.addView(header.root)
    with(SystemBars) { body.applySystemBarInsets(bottom = true, horizontal = true) }
    column.addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    setContentView(column)
}
