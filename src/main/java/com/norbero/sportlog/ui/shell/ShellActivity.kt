/*
 * The launcher: hosts the warm-up, week and mine tabs in one container and switches them with
 * show/hide from a plain bottom bar, so each fragment repaints in onHiddenChanged when shown.
 */
package com.norbero.sportlog.ui.shell

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norbero.sportlog.R
import com.norbero.sportlog.util.SystemBars

class ShellActivity : AppCompatActivity() {

    private val tabLabels = listOf("热身", "本周", "我的")
    private lateinit var pages: List<Fragment>
    private lateinit var bar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(SystemBars) { enableEdgeToEdge() }

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(this@ShellActivity, R.color.page_background))
        }
        val container = FrameLayout(this).apply {
            id = R.id.shell_container
            with(SystemBars) { this@apply.applySystemBarInsets(top = true, horizontal = true) }
        }
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        bar = LinearLayout(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@ShellActivity, R.color.card_background))
            with(SystemBars) { this@apply.applySystemBarInsets(bottom = true, horizontal = true) }
        }
        tabLabels.forEachIndexed { i, label ->
            bar.addView(TextView(this).apply {
                text = label
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(0, dp(14), 0, dp(14))
                setOnClickListener { select(i) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(bar)
        setContentView(root)

        // After recreation the FragmentManager restores the three pages with their hidden state.
        val fm = supportFragmentManager
        pages = listOf(WarmFragment(), WeekFragment(), MineFragment())
            .mapIndexed { i, page -> fm.findFragmentByTag("tab$i") ?: page }
        if (savedInstanceState == null) {
            fm.beginTransaction().apply {
                pages.forEachIndexed { i, page ->
                    add(R.id.shell_container, page, "tab$i")
                    if (i > 0) hide(page)
                }
            }.commit()
        }
        paintBar(pages.indexOfFirst { !it.isHidden }.coerceAtLeast(0))
    }

    private fun select(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            pages.forEachIndexed { i, page -> if (i == index) show(page) else hide(page) }
        }.commit()
        paintBar(index)
    }

    private fun paintBar(selected: Int) {
        for (i in 0 until bar.childCount) {
            (bar.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == selected) R.color.brand_orange_600 else R.color.text_secondary),
            )
        }
    }
}
