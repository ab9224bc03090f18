/*
 * Tests the solar model on fixed dates: air mass and intensity against the sun's height, the day
 * and year averages of light on a panel, and the search for the best panel tilt. The private
 * averaging and search methods are reached by reflection. Each latitude is set in
 * LocationRepository and then taken up by the sun position calculator before sampling.
 */
package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.Location
import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.calculators.IncidentPowerCalculator.IntegrationParameters
import com.brarotor.optimalsolarpaneltiltangle.calculators.IncidentPowerCalculator.Optimum
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class IncidentPowerCalculatorTest {
    private val calculator = IncidentPowerCalculator()
    private val up = Vector3f(0f, 0f, 1f)

    /**
     * Sets the latitude, with longitude 0, in the repository and then has the sun position
     * calculator take it up with updateLocation.
     */
    private fun at(latitude: Double) {
        LocationRepository.getInstance().setMeasuredLocation(Location(Math.toRadians(latitude).toFloat(), 0f))
        calculator.sunPositionCalculator.updateLocation()
    }

    /**
     * One day of 2026 from day fraction 0 to 1, sampled every 900 s: 86400 / 900 = 96 samples, the
     * quarter hours the flat-panel check rebuilds.
     */
    private fun day(day: Int) = IntegrationParameters(2026, day, 0f, 2026, day, 1f, 900, 1, 1)

    // The averaging and the optimum search are private; they are called as calculate() and
    // calculateOptimalEfficiencies() call them, but on fixed dates.
    private fun call(name: String, vararg args: Any): Any =
        IncidentPowerCalculator::class.java.declaredMethods.single { it.name == name }
            .apply { isAccessible = true }.invoke(calculator, *args)

    /**
     * call looks up the single declared method with this name, so an overload or a rename fails
     * there; invoke unboxes the Float arguments.
     */
    private fun integrate(parameters: IntegrationParameters, up: Vector3f) = call("integrate", parameters, up) as Float

    /**
     * Searches tilts from −π/2 to π/2 within the y–z plane.
     */
    private fun optimum(parameters: IntegrationParameters) =
        call("calculateOptimalEnergy", parameters, -1.5707964f, 1.5707964f, 10) as Optimum

    /**
     * Gives a panel normal tilted from the zenith toward +y for positive angles and toward −y for
     * negative ones; tilted(0.0) equals up.
     */
    private fun tilted(degrees: Double) =
        Math.toRadians(degrees).let { Vector3f(0f, sin(it).toFloat(), cos(it).toFloat()) }

    @Test
    fun airMassAndIntensityFollowTheSunsHeight() {
        // With the sun at the zenith the air mass is 1; at the horizon it is about 37.6.
        assertEquals(1.0, calculator.getAirMass(up), 0.001)
        assertEquals(37.6, calculator.getAirMass(Vector3f(1f, 0f, 0f)), 0.05)
        // 0.947 is 1.353 × 0.7^(1^0.678) = 1.353 × 0.7, the intensity at air mass 1.
        assertEquals(0.947, calculator.getSolarIntensity(up), 0.001)
        assertEquals(1.353 * Math.pow(0.7, Math.pow(37.64, 0.678)), calculator.getSolarIntensity(Vector3f(1f, 0f, 0f)), 0.001)
    }

    @Test
    fun dayAndYearAveragesWeighEverySampleOnce() {
        at(40.0)
        // A flat panel takes the sun's height times its intensity, in 96 quarter hours a day
        val quarterHours = (0 until 96).map {
            val sun = calculator.sunPositionCalculator.calculate(2026, 80, it / 96f)
            maxOf(sun.z, 0f) * calculator.getSolarIntensity(sun)
        }
        // integrate returns a mean, not a sum: each of the 96 samples weighs 1/96.
        assertEquals(quarterHours.average(), integrate(day(80), up).toDouble(), 0.0005)
        // The yearly average samples every tenth day: days 1, 11, ..., 361
        val days = (1..365 step 10).map { integrate(day(it), up) }.average()
        // A day step of 10 over days 1 to 365 averages the same 37 days as the list above.
        assertEquals(days, integrate(IntegrationParameters(2026, 1, 0f, 2026, 365, 1f, 900, 10, 1), up).toDouble(), 0.001)
        // A face-down panel gets nothing
        assertEquals(0f, integrate(day(172), Vector3f(0f, 0f, -1f)), 0f)
    }

    @Test
    fun optimumSearchFindsTheBestTilt() {
        at(40.0)
        val equinox = optimum(day(80))
        // atan2(y, z) is the tilt from vertical, negative toward −y; at 40° on the equinox the
        // best tilt is expected to be about the latitude, toward −y.
        val tilt = Math.toDegrees(atan2(equinox.direction.y, equinox.direction.z).toDouble())
        assertEquals(-40.0, tilt, 4.0)
        // The reported efficiency is the same average that integrate gives for the reported
        // direction.
        assertEquals(integrate(day(80), equinox.direction), equinox.efficiency, 1e-6f)
        // Ten degrees either side of the optimum, and a flat panel, all collect less.
        for (other in listOf(tilt - 10, tilt + 10, 0.0)) {
            assertTrue(integrate(day(80), tilted(other)) < equinox.efficiency)
        }
    }

    @Test
    fun optimumSearchEndsOnNothingInAPolarNight() {
        // At 80° N around day 355 the sun's greatest height is roughly 90 − 80 − 23.4 = −13.4°, so
        // it never rises and every tilt scores 0.
        at(80.0)
        val night = optimum(day(355))
        assertEquals(0f, night.efficiency, 0f)
        // Even with no energy anywhere, the search returns a direction, expected to lean steeply
        // toward −y without facing down.
        assertTrue(night.direction.y < -0.9f && night.direction.z >= 0f)
    }
}
