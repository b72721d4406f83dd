package com.norbero.sportlog.ui.stats

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import android.view.View
import com.norbero.sportlog.R
import com.norbero.sportlog.ui.shell.dp

/** 柱状图：每个值一根柱，按最大值缩放，柱下写标签。 */
class BarChartView(context: Context) : View(context) {
    var values: List<Int> = emptyList()
        private set
    private var labels: List<String> = emptyList()

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_orange_600)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.text_secondary)
        textSize = dp(12).toFloat()
        textAlign = Paint.Align.CENTER
    }

    fun setData(values: List<Int>, labels: List<String>) {
        this.values = values
        this.labels = labels
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return
        val max = values.maxOrNull()?.coerceAtLeast(1) ?: 1
        val slot = width.toFloat() / values.size
        val labelSpace = textPaint.textSize * 2
        val chartHeight = height - labelSpace * 2
        values.forEachIndexed { i, v ->
            val cx = slot * i + slot / 2
            val top = labelSpace + chartHeight * (1 - v.toFloat() / max)
            canvas.drawRect(cx - slot / 4, top, cx + slot / 4, labelSpace + chartHeight, barPaint)
            if (v > 0) canvas.drawText(v.toString(), cx, top - textPaint.textSize / 2, textPaint)
            canvas.drawText(labels.getOrElse(i) { "" }, cx, height - textPaint.textSize / 2, textPaint)
        }
    }
}
