/*
 * Reports the steps counted since this tracker's first step-counter sample. Sensor events and
 * direct update calls take the same path: the first value becomes the baseline. Each later value
 * minus the baseline is reported only when it differs from the last reported count.
 */
package com.norbero.sportlog.data.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * 订阅 [Sensor.TYPE_STEP_COUNTER]，经 [onStepsChanged]
 * 报告「当前计数 − 基线」的会话步数。
 *
 * 第一个样本锁定基线；出现负增量时跳过该次读数，避免虚报。
 */
class StepCounterTracker(
    private val onStepsChanged: (Int) -> Unit,
) : SensorEventListener {
    private var baseline: Float? = null
    private var steps = 0

    var isAvailable = false
        private set

    fun start(sensorManager: SensorManager): Boolean {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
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
        if (event.sensor.type != Sensor.TYPE_STEP_COUNTER) return
        val total = event.values.firstOrNull() ?: return
        update(total)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun update(totalStepsSinceBoot: Float) {
        val base = baseline
        if (base == null) {
            baseline = totalStepsSinceBoot
            return
        }
        // Example: baseline 1000 and reading 1042.0 give 42. A reading below the baseline is
        // dropped without moving the baseline, so every later reading below it is dropped too.
        val newSteps = (totalStepsSinceBoot - base).toInt()
        if (newSteps < 0) return
        if (newSteps != steps) {
            steps = newSteps
            onStepsChanged(newSteps)
        }
    }
}
