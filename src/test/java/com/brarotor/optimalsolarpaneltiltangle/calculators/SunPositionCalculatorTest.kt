package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.Location
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.asin

class SunPositionCalculatorTest {
    @Test
    fun sunStandsHighestAtGreenwichAtItsKnownTimeAndHeight() {
        // Greenwich, 51.48° N 0°, on 3 November 2026 (day 307): the equation of time is +16.4
        // minutes, so the sun culminates at about 11:44 UTC, 23.3° high, due south.
        LocationRepository.getInstance().setMeasuredLocation(Location(Math.toRadians(51.48).toFloat(), 0f))
        val calculator = SunPositionCalculator()
        // Checks every minute for the highest sun; each minute's day fraction is minute / 1440.
        val noon = (0 until 24 * 60).maxBy { calculator.calculate(2026, 307, it / 1440f).z }
        assertEquals(11 * 60 + 44.0, noon.toDouble(), 1.0)
        val sun = calculator.calculate(2026, 307, noon / 1440f)
        assertEquals(23.3, Math.toDegrees(asin(sun.z.toDouble())), 0.3)
        // Due south means no east component and a negative north component.
        assertEquals(0.0, sun.x.toDouble(), 0.01)
        assertEquals(-1.0, Math.signum(sun.y.toDouble()), 0.0)
    }
}
