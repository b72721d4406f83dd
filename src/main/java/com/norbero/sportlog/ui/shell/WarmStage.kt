/*
 * Lists the three warm-up stages, each with its display label.
 */
package com.norbero.sportlog.ui.shell

enum class WarmStage(val label: String) {
    ACTIVATION("关节激活"),
    DYNAMIC_STRETCH("动态拉伸"),
    HEART_RATE_UP("心率提升"),
}
