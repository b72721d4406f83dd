/*
 * Converts a barometric reading into floors above a reference pressure. altitudeMeters gives the
 * height difference, floorsFromAltitude divides it by the floor height, and floorsFromPressure
 * chains the two.
 */
package com.norbero.sportlog.data.sensor

import kotlin.math.floor
import kotlin.math.pow

/**
 * 气压 → 楼层换算。
 *
 * 以参考气压为逻辑楼层 0，按气压公式求出相对参考点的高度差，
 * 再按层高换算为楼层数。
 */
object AltitudeFloor {
    /** 气压公式常数（米）。 */
    const val EARTH_CONSTANT = 44330.0
    const val EXPONENT = 0.1903

    /** 气压 → 相对参考气压的海拔差（米）。两者须为同一单位；任一非正时返回 0。 */
    fun altitudeMeters(pressureHpa: Float, referencePressureHpa: Float): Double {
        if (pressureHpa <= 0 || referencePressureHpa <= 0) return 0.0
        return EARTH_CONSTANT * (1.0 - (pressureHpa.toDouble() / referencePressureHpa).pow(EXPONENT))
    }

    /**
     * 把「相对参考气压的高度差」按每层层高换算为楼层，向下取整且不小于 0。
     * 层高非正时返回 0。
     */
    fun floorsFromAltitude(altitudeMeters: Double, floorHeightM: Double): Int {
        if (floorHeightM <= 0.0) return 0
        // Example: 7.5 m at 3.0 m per floor gives floor(2.5) = 2. Any negative height, such as -1
        // m, floors to -1 and is clamped to 0.
        return floor(altitudeMeters / floorHeightM).toInt().coerceAtLeast(0)
    }

    fun floorsFromPressure(pressureHpa: Float, referencePressureHpa: Float, floorHeightM: Double): Int =
        floorsFromAltitude(altitudeMeters(pressureHpa, referencePressureHpa), floorHeightM)
}
