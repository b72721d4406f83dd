/*
 * Written by hand in the shape view binding generates for res/layout/view_page_header.xml, as there
 * is no Gradle build here to generate it.
 */
package com.norbero.sportlog.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.norbero.sportlog.R

class ViewPageHeaderBinding private constructor(
    val root: LinearLayout,
    val btnClose: Button,
    val header: LinearLayout,
    val ivBack: TextView,
    val tvTitle: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewPageHeaderBinding {
            val root = inflater.inflate(R.layout.view_page_header, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return ViewPageHeaderBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btn_close),
                root,
                ViewCompat.requireViewById(root, R.id.iv_back),
                ViewCompat.requireViewById(root, R.id.tv_title),
            )
        }
    }
}
