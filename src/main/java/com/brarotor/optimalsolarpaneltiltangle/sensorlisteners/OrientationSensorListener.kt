/*
 * Turns accelerometer and magnetometer readings into a device orientation frame and hands it to
 * OrientationRepository. After connect registers this listener for both sensors, each reading is
 * copied into its own buffer in onSensorChanged. updateOrientationAngles then combines the latest
 * value of both buffers into a rotation matrix and publishes its columns. disconnect stops the
 * flow of readings.
 */
package com.brarotor.optimalsolarpaneltiltangle.sensorlisteners

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import com.brarotor.optimalsolarpaneltiltangle.OrientationFrame
import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository

/**
 * The four arrays are reused on every event, so a frame always mixes the newest reading of one
 * sensor with the last stored reading of the other.
 */
class OrientationSensorListener(context: Context) : SensorEventListener {
    private var sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val acceleration = FloatArray(3)
    private val magneticField = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    private var orientationRepository: OrientationRepository =
        OrientationRepository.getInstance()

    fun connect() {
        // The fourth argument is the maximum report latency in microseconds. A device without a
        // given sensor is skipped silently, so no frame is ever published.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { sensor ->
            sensorManager.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                2
            )
        }

        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also { magneticFieldSensor ->
            sensorManager.registerListener(
                this,
                magneticFieldSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                2
            )
        }

    }

    /**
     * Removes this listener from every sensor it was registered for.
     */
    fun disconnect() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // A null event matches neither branch, so the frame is recomputed from the values already
        // stored.
        if (event != null && event.sensor != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, acceleration, 0, acceleration.size)
        } else if (event?.sensor?.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticField, 0, magneticField.size)
        }

        updateOrientationAngles()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Log.d("MainActivity", "Accuracy changed")
    }


    /**
     * Also public, so a caller can republish a frame from the stored readings without a new event.
     */
    fun updateOrientationAngles() {
        // Update rotation matrix, which is needed to update orientation angles. Without a usable
        // reading from both sensors there is no matrix and no frame to publish.
        if (!SensorManager.getRotationMatrix(
            rotationMatrix,
            null,
            acceleration,
            magneticField
        )) return

        SensorManager.getOrientation(
            rotationMatrix,
            orientationAngles
        )

        // The matrix is row-major and maps device coordinates to world coordinates (east, north,
        // up), so each column is one device axis expressed in world coordinates: x, then y, then
        // z.
        orientationRepository.setOrientationFrame(
            OrientationFrame(
                Vector3f(
                    rotationMatrix[0],
                    rotationMatrix[3],
                    rotationMatrix[6],
                ),
                Vector3f(
                    rotationMatrix[1],
                    rotationMatrix[4],
                    rotationMatrix[7],
                ),
                Vector3f(
                    rotationMatrix[2],
                    rotationMatrix[5],
                    rotationMatrix[8],
                ),
            )
        )
    }


}
