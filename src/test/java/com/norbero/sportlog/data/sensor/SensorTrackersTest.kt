/*
 * Feeds sensor events through Robolectric's shadow SensorManager to check the step and floor
 * trackers. Both start() calls return false while no matching sensor is registered, and readings
 * reach the callback only between start and stop.
 */
package com.norbero.sportlog.data.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.SensorBuilder

@RunWith(RobolectricTestRunner::class)
class SensorTrackersTest {

    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Registers the sensor with the shadow manager so that a later start() can find it.
     */
    private fun sensor(type: Int): Sensor = SensorBuilder.newBuilder().setType(type).build().also { shadowOf(manager).addSensor(it) }

    private fun send(sensor: Sensor, value: Float) =
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(value)).build())

    @Test
    fun stepCounterReportsStepsSinceTheFirstReading() {
        val reported = mutableListOf<Int>()
        val tracker = StepCounterTracker { reported += it }
        // No step counter has been added yet, so start fails.
        assertFalse(tracker.start(manager))

        val counter = sensor(Sensor.TYPE_STEP_COUNTER)
        tracker.start(manager)
        // 1200 is the baseline. 1350 reports 150, the drop to 1100 and the repeated 1350 report
        // nothing, and 1400 reports 200.
        listOf(1200f, 1350f, 1100f, 1350f, 1400f).forEach { send(counter, it) }
        assertEquals(listOf(150, 200), reported)

        tracker.stop(manager)
        // After stop, events no longer reach the callback.
        send(counter, 2000f)
        assertEquals(listOf(150, 200), reported)
    }

    @Test
    fun altitudeTrackerCountsFloorsWithHalfFloorHysteresis() {
        val reported = mutableListOf<Int>()
        val tracker = AltitudeFloorTracker(3.0) { reported += it }
        assertFalse(tracker.start(manager))

        val barometer = sensor(Sensor.TYPE_PRESSURE)
        tracker.start(manager)
        val reference = 1013.25f
        // About 0.12 hPa per metre near sea level.
        fun at(metres: Double) = send(barometer, reference * Math.pow(1 - metres / AltitudeFloor.EARTH_CONSTANT, 1 / AltitudeFloor.EXPONENT).toFloat())
        // The first reading fixes the reference at zero height.
        send(barometer, reference)
        at(1.0)   // under half a floor: ignored
        at(3.2)   // floor 1
        at(4.0)   // within the hysteresis of 3.2 m
        at(6.5)   // floor 2
        at(-2.0)  // below the reference: 0
        assertEquals(listOf(1, 2, 0), reported)
        // 7.9 / 3.0 ≈ 2.63, which gives 2 floors.
        assertEquals(2, AltitudeFloor.floorsFromAltitude(7.9, 3.0))
    }
}
