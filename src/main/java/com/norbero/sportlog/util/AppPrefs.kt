/*
 * Keeps the appearance and climb-unit choices in MMKVStore. nightMode is stored as an
 * AppCompatDelegate mode and takes effect only when applyNightMode passes it to
 * setDefaultNightMode.
 */
package com.norbero.sportlog.util

import androidx.appcompat.app.AppCompatDelegate

/** 外观与单位偏好（MMKV）。nightMode 取 AppCompatDelegate 的值：-1 跟系统，1 浅色，2 深色。 */
object AppPrefs {
    private const val KEY_NIGHT_MODE = "app_night_mode"
    private const val KEY_CLIMB_UNIT = "app_climb_unit"

    enum class ClimbUnit { METERS, FEET }

    var nightMode: Int
        get() = MMKVStore.getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        set(value) = MMKVStore.putInt(KEY_NIGHT_MODE, value)

    fun applyNightMode() = AppCompatDelegate.setDefaultNightMode(nightMode)

    /**
     * An unset or unrecognised unit reads as metres.
     */
    val usesFeet: Boolean get() = MMKVStore.getString(KEY_CLIMB_UNIT) == ClimbUnit.FEET.name

    fun setClimbUnit(unit: ClimbUnit) = MMKVStore.putString(KEY_CLIMB_UNIT, unit.name)
}
