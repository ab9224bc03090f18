/*
 * Holds the device orientation frame, starting as the identity axes, with a lock that freezes what
 * readers see. Every incoming frame is kept as the latest, but the published frame follows it only
 * while unlocked, and unlocking publishes the latest frame at once.
 */
package com.brarotor.optimalsolarpaneltiltangle.repositories

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.brarotor.optimalsolarpaneltiltangle.OrientationFrame
import com.brarotor.optimalsolarpaneltiltangle.Vector3f

class OrientationRepository private constructor() {

    private val mutableOrientationFrame = mutableStateOf(
        OrientationFrame(
            Vector3f(1F, 0F, 0F), Vector3f(0F, 1F, 0F),
            Vector3f(0F, 0F, 1F)
        )
    )

    /**
     * Published copy, which differs from mutableOrientationFrame only while locked.
     */
    private val mutableLockingOrientationFrame = mutableStateOf(mutableOrientationFrame.value)

    private val mutableOrientationIsLocked = mutableStateOf(false)

    val orientationFrame: State<OrientationFrame> get() = mutableLockingOrientationFrame

    fun setOrientationFrame(orientationFrame: OrientationFrame) {
        mutableOrientationFrame.value = orientationFrame
        if (!mutableOrientationIsLocked.value)
            mutableLockingOrientationFrame.value = orientationFrame
    }

    val orientationIsLocked: State<Boolean> get() = mutableOrientationIsLocked

    fun setOrientationIsLocked(orientationIsLocked: Boolean) {
        mutableOrientationIsLocked.value = orientationIsLocked
        // Without this, readers would stay on the frame from lock time until the next
        // setOrientationFrame call.
        if (!orientationIsLocked)
            mutableLockingOrientationFrame.value = mutableOrientationFrame.value
    }

    companion object {
        @JvmField
        val instance = OrientationRepository()

        fun getInstance() = instance
    }
}
