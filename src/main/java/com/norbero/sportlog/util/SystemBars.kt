package com.norbero.sportlog.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Edge-to-edge windows: the content draws behind the system bars and chosen views pad themselves clear of them. */
object SystemBars {
    fun Activity.enableEdgeToEdge() = WindowCompat.setDecorFitsSystemWindows(window, false)

    /** Adds the system bars' insets on the chosen sides to the view's own padding. */
    fun View.applySystemBarInsets(top: Boolean = false, bottom: Boolean = false, horizontal: Boolean = false) {
        val base = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                base[0] + if (horizontal) bars.left else 0,
                base[1] + if (top) bars.top else 0,
                base[2] + if (horizontal) bars.right else 0,
                base[3] + if (bottom) bars.bottom else 0,
            )
            insets
        }
    }
}
