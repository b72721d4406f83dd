/*
 * Kind codes for walk entries with display labels; outingOrder lists all five codes in declaration
 * order.
 */
package com.norbero.sportlog.data.walk

object WalkKinds {
    const val WARMUP = "warmup"
    const val WALK = "walk"
    const val BRISK = "brisk"
    const val STAIRS = "stairs"
    const val INDOOR = "indoor"
    val labels = mapOf(
        WARMUP to "热身",
        WALK to "散步",
        BRISK to "快走",
        STAIRS to "台阶往返",
        INDOOR to "室内走"
    )
    val outingOrder = listOf(WARMUP, WALK, BRISK, STAIRS, INDOOR)
}
