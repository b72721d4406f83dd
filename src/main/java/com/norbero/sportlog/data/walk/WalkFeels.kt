/*
 * Feel codes stored on walk entries, with their display order and labels.
 */
package com.norbero.sportlog.data.walk

object WalkFeels {
    const val EASY = "easy"
    const val SWEAT = "sweat"
    const val OK = "ok"
    /**
     * Display order runs easy, ok, sweat, which differs from declaration order.
     */
    val order = listOf(EASY, OK, SWEAT)
    val labels = mapOf(EASY to "轻松", OK to "刚好", SWEAT to "出汗")
}
