/*
 * Written by hand in the shape view binding generates for res/layout/dialog_profile.xml, as there
 * is no Gradle build here to generate it.
 */
package com.norbero.sportlog.databinding

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.norbero.sportlog.R

class DialogProfileBinding private constructor(
    val root: LinearLayout,
    val etFloorHeight: EditText,
    val etGoal: EditText,
    val etSteps: EditText,
    val etWeight: EditText,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogProfileBinding {
            val root = inflater.inflate(R.layout.dialog_profile, null, false) as LinearLayout
            return DialogProfileBinding(
                root,
                ViewCompat.requireViewById(root, R.id.et_floor_height),
                ViewCompat.requireViewById(root, R.id.et_goal),
                ViewCompat.requireViewById(root, R.id.et_steps),
                ViewCompat.requireViewById(root, R.id.et_weight),
            )
        }
    }
}
