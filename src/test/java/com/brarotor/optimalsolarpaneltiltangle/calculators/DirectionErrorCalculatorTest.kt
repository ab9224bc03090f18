package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.OrientationFrame
import com.brarotor.optimalsolarpaneltiltangle.Vector2f
import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.repositories.DirectionErrorRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin

class DirectionErrorCalculatorTest {
    private fun errorFor(optimum: Vector3f): Vector2f {
        // Writes the optimum straight into the shared repository state that the calculation then
        // reads.
        IncidenceEfficiencyRepository.getInstance().getOptimumDirection(EfficiencyType.Today).value = optimum
        DirectionErrorCalculator().calculateDirectionErrors()
        return DirectionErrorRepository.getInstance().getError(EfficiencyType.Today).value
    }

    private fun assertError(x: Double, y: Double, error: Vector2f) {
        assertEquals(x, error.x.toDouble(), 1e-4)
        assertEquals(y, error.y.toDouble(), 1e-4)
    }

    @Test
    fun errorIsTheAngleOverPiTowardsTheOptimum() {
        // The phone lies flat with its top to the east: its x axis points south, its y axis east
        OrientationRepository.getInstance().setOrientationFrame(
            OrientationFrame(Vector3f(0f, -1f, 0f), Vector3f(1f, 0f, 0f), Vector3f(0f, 0f, 1f))
        )
        // The error scale is the angle divided by π: 1° gives 1/180, 90° gives 0.5 and 179° gives
        // 179/180.
        val degree = Math.toRadians(1.0)
        // Almost aligned: 1° towards the east, the phone's top
        assertError(0.0, 1 / 180.0, errorFor(Vector3f(sin(degree).toFloat(), 0f, cos(degree).toFloat())))
        // A right angle: the optimum faces north, to the phone's left
        assertError(-0.5, 0.0, errorFor(Vector3f(0f, 1f, 0f)))
        // Almost opposite: 179° towards the south, to the phone's right
        assertError(179 / 180.0, 0.0, errorFor(Vector3f(0f, -sin(degree).toFloat(), -cos(degree).toFloat())))
    }
}
