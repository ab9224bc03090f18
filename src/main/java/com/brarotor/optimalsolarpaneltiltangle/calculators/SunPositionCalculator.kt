package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class SunPositionCalculator {

    val pi = PI.toFloat()

    var locationRepository: LocationRepository = LocationRepository.instance

    /**
     * Read once at construction; later location changes only take effect after updateLocation is
     * called.
     */
    var phi_0 = locationRepository.location.value.latitude
    var lambda_0 = locationRepository.location.value.longitude

    fun updateLocation(){
        phi_0 = locationRepository.location.value.latitude
        lambda_0 = locationRepository.location.value.longitude
    }

    fun calculate(year: Int, dayOfYear: Int, fractionOfDayUT: Float): Vector3f {
        val rad = pi / 180
        // days relative to the J2000.0 epoch
        val T = (365 * (year - 2000)) - 1.5f + getLeapYears(year = year) + dayOfYear + fractionOfDayUT
        // Mean longitude and mean anomaly advance about 0.9856 degrees per day; both are converted
        // to radians and wrapped into one turn.
        val L = (280.466f + .9856474f * T) * rad % (2 * pi)
        val g = (357.528f + .9856003f * T) * rad % (2 * pi)
        // Ecliptic longitude adds the equation-of-centre terms in g and 2g to the mean longitude.
        val λ = (L + rad * (1.915f * sin(g) + 0.020f * sin(2 * g))) % (2 * pi)

        val ε = (23.44f - .0000004f * T) * rad
        val α = atan2(cos(ε) * sin(λ), cos(λ)) % (2 * pi)

        val δ = asin(sin(ε) * sin(λ))

        // The term in L minus α is the equation of time, brought into the range minus pi to pi and
        // into degrees, then at 4 minutes a degree scaled from minutes to hours.
        val GST = -(pi / 12) * ((24 * fractionOfDayUT) - 12 + (4 * (((L - α + pi) % (2 * pi) - pi) / rad) / 60))

        val x = cos(δ) * sin(GST - lambda_0)
        // The components depend on phi_0 and lambda_0 as used directly, in whatever unit the
        // repository holds.
        val y = (sin(δ) * cos(phi_0)) - (cos(δ) * sin(phi_0) * cos(GST - lambda_0))
        val z = (cos(δ) * cos(phi_0) * cos(GST - lambda_0)) + (sin(δ) * sin(phi_0))

        return Vector3f(x, y, z)
    }

    private fun getLeapYears(year: Int): Int {
        // Counts leap years from 2001 onward: for year 2005 this gives 4/4 + 1 = 2.
        return (year - 2001) / 4 + 1
    }
}
