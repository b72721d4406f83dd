/*
 * Shows the weekly review as a standalone screen: a vertical column with the page header on top
 * and a container below that hosts WeekFragment. Both the back and close buttons end the activity.
 * System bar insets are split between the header, which takes the top, and the container, which
 * takes the bottom.
 */
package com.norbero.sportlog.ui.shell

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.norbero.sportlog.R
import com.norbero.sportlog.databinding.ViewPageHeaderBinding
import com.norbero.sportlog.util.SystemBars

class WeekReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(SystemBars) { enableEdgeToEdge() }

        val columnRoot = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(this@WeekReportActivity, R.color.page_background))
        }

        val headerBinding = ViewPageHeaderBinding.inflate(layoutInflater, columnRoot, false).apply {
            with(SystemBars) { header.applySystemBarInsets(top = true, horizontal = true) }
            tvTitle.setText(R.string.week_report_title)
            ivBack.setOnClickListener { finish() }
            btnClose.setOnClickListener { finish() }
        }

        columnRoot.addView(headerBinding.root)

        val fragmentContainer = FrameLayout(this).apply {
            // The id lets replace() target this view and lets a restored fragment find its
            // container after recreation.
            id = R.id.week_report_container
            with(SystemBars) { this@apply.applySystemBarInsets(bottom = true, horizontal = true) }
        }
        columnRoot.addView(
            fragmentContainer,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f),
        )

        setContentView(columnRoot)

        // After recreation the FragmentManager restores WeekFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.week_report_container, WeekFragment())
                .commit()
        }
    }
}
