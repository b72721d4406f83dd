/*
 * Listens to the barometer, takes the first reading as the reference pressure, and turns later
 * readings into floors through AltitudeFloor. A new altitude is committed only after it moves at
 * least half a floor height from the last committed one. The callback fires only when the floor
 * derived from that altitude changes, so the count also falls when pressure rises back toward the
 * reference. stop only unregisters, so the reference, committed altitude and floor count carry
 * into a later start.
 */
package com.norbero.sportlog.data.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * 订阅气压计，以[AltitudeFloor]换算海拔，并经层高滞回过滤后
 * 通过 [onFloorsChanged] 报告「当前楼层数 = 参考点以上累计爬升层数」。
 *
 * 使用 `TYPE_PRESSURE`；设备无气压计时 [isAvailable] 为 false。
 * 第一个样本锁定参考气压（逻辑楼层 0），逻辑楼层由滞回后的海拔驱动。
 */
class AltitudeFloorTracker(
    private val floorHeightM: Double,
    private val onFloorsChanged: (Int) -> Unit,
) : SensorEventListener {
    /**
     * Zero means unset, and update then takes the next reading as the reference.
     */
    private var referencePressure = 0f
    private var committedAltitude = 0.0
    private var floors = 0

    var isAvailable = false
        private set

    fun start(sensorManager: SensorManager): Boolean {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
        if (sensor == null) {
            isAvailable = false
            return false
        }
        isAvailable = true
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        return true
    }

    fun stop(sensorManager: SensorManager) {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_PRESSURE) return
        val pressure = event.values.firstOrNull() ?: return
        update(pressure)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun update(pressureHpa: Float) {
        if (referencePressure <= 0f) {
            referencePressure = pressureHpa
            committedAltitude = 0.0
            return
        }

        // Example at 3 m per floor, starting from 0 m: 1.2 m is ignored, 1.6 m is committed but is
        // still floor 0, and 3.2 m is committed and reported as floor 1.
        val altitude = AltitudeFloor.altitudeMeters(pressureHpa, referencePressure)
        // 半层滞回：海拔变化不足半层时忽略，过滤气压抖动。
        if (abs(altitude - committedAltitude) < floorHeightM * HYSTERESIS_RATIO) return
        committedAltitude = altitude

        val newFloors = AltitudeFloor.floorsFromAltitude(altitude, floorHeightM)
        if (newFloors != floors) {
            floors = newFloors
            onFloorsChanged(newFloors)
        }
    }

    companion object {
        /** 提交一次海拔改变所需的变化量占层高的比例（半层滞回）。 */
        const val HYSTERESIS_RATIO = 0.5
    }
}
