/*
 * Converts each stored optimum surface direction into a two-dimensional deviation in the device's
 * current orientation frame and stores it per efficiency type. The deviation points along the
 * optimum's projection onto the frame's x and y axes. Its length grows from 0 to 1 as the angle
 * between the frame's z axis and the optimum grows from 0 to π.
 */
package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.Vector2f
import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.repositories.DirectionErrorRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

class DirectionErrorCalculator {

    private val incidenceEfficiencyRepository = IncidenceEfficiencyRepository.getInstance()
    private val directionErrorRepository = DirectionErrorRepository.getInstance()
    private val orientationRepository = OrientationRepository.getInstance()

    fun calculateDirectionErrors() {
        for (efficiencyType in EfficiencyType.values()) {
            val optimalDirection = incidenceEfficiencyRepository.getOptimumDirection(efficiencyType).value
            // Needs an optimum direction for every type and a stored orientation frame, because a
            // null value throws here.
            directionErrorRepository.getError(efficiencyType).value = calculateDirectionError(optimalDirection!!)
        }
    }

    private fun calculateDirectionError(optimalDirection: Vector3f): Vector2f {
        val orientationFrame = orientationRepository.orientationFrame.value!!
        val x = orientationFrame.x
        val y = orientationFrame.y
        val z = orientationFrame.z
        val dotX = x.scalarProduct(optimalDirection)
        val dotY = y.scalarProduct(optimalDirection)
        val angle = acos(z.scalarProduct(optimalDirection))
        // For example, an optimum along the frame's x axis gives dotX 1, dotY 0, angle π/2 and k
        // 0.5, so the result is (0.5, 0).
        val k = (angle / Math.PI).toFloat()
        val length = sqrt(dotX.toDouble().pow(2.0) + dotY.toDouble().pow(2.0)).toFloat()
        val xDeviation = k * dotX / length
        val yDeviation = k * dotY / length
        return Vector2f(xDeviation, yDeviation)
    }

}
