/*
 * Estimates the solar power reaching a flat surface from sun vectors supplied by
 * SunPositionCalculator: the clipped scalar product of the sun vector and the surface normal,
 * times an air-mass-based intensity. calculate() applies this to the orientation frame's z axis
 * for the current UTC moment, averaged over today and averaged over the current year.
 * calculateOptimalEfficiencies() searches normals in the y-z plane for the best daily and yearly
 * averages, and it uses the sun vector itself as the best instantaneous normal. Both entry points
 * refresh the location first, and they write every result to IncidenceEfficiencyRepository per
 * EfficiencyType.
 */
package com.brarotor.optimalsolarpaneltiltangle.calculators

import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.LocationMode
import com.brarotor.optimalsolarpaneltiltangle.Vector3f
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository

import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 900 seconds, so a full day from fraction 0 to 1 is sampled in steps of 900 / 86400 of a day,
 * about 96 samples.
 */
private const val SECONDS_BETWEEN_SAMPLES = 15 * 60

/**
 * Calculates the incident solar power per square meter of a surface and the surface directions
 * that maximize it.
 */
class IncidentPowerCalculator {

    /**
     * Describes a sampling period: the day fields are days of the year and the fraction fields are
     * parts of a UTC day from 0 to 1; the last three fields are the step sizes at each level.
     */
    data class IntegrationParameters(
        val fromYear: Int,
        val fromDay: Int,
        val fromFractionOfDay: Float,
        val toYear: Int,
        val toDay: Int,
        val toFractionOfDay: Float,
        val secondsBetweenSamples: Int,
        val daysBetweenSampleSeries: Int,
        val yearsBetweenSampleSeries: Int
    )

    data class Optimum (
        val efficiency: Float,
        val direction: Vector3f
    )

    var sunPositionCalculator: SunPositionCalculator = SunPositionCalculator()
    var orientationRepository: OrientationRepository = OrientationRepository.getInstance()
    var incidenceEfficiencyRepository: IncidenceEfficiencyRepository = IncidenceEfficiencyRepository.getInstance()
    var locationRepository: LocationRepository = LocationRepository.getInstance()
    /**
     * With the default of 10, yearly averages sample days 1, 11, ..., 361, which is 37 days.
     */
    var DAYS_BETWEEN_SAMPLE_SERIES_YEARLY_CALCULATION: Int = 10
    /**
     * Read again on each access, and throws if no orientation frame is stored.
     */
    val up: Vector3f get() = orientationRepository.orientationFrame.value!!.z

    fun calculate() {
        sunPositionCalculator.updateLocation()
        val up = up
        // Without a received location or manual location mode, nothing is computed and the stored
        // values keep their previous contents.
        if (locationRepository.locationReceived.value == true ||
            locationRepository.locationMode.value == LocationMode.Manual
        ) {
            calculateInstantaneousEfficiency(up)
            calculateTodayAverageEfficiency(up)
            calculateYearlyAverageEfficiency(up)
        }
    }

    private fun calculateInstantaneousEfficiency(up: Vector3f) {
        val utcTime = OffsetDateTime.now(ZoneOffset.UTC)
        val year = utcTime.year
        val dayOfYear = utcTime.dayOfYear
        val timeSeconds = utcTime.hour * 3600 + utcTime.minute * 60 + utcTime.second
        // For example, 12:00:00 UTC gives 43200 seconds and a fraction of 0.5.
        val fraction = timeSeconds / 86400.0f
        val sunVector = sunPositionCalculator.calculate(year, dayOfYear, fraction)
        val powerInWatts = calculateIncidentPower(sunVector, up)
        incidenceEfficiencyRepository.getEfficiency(EfficiencyType.Now).value = powerInWatts
    }

    /**
     * Unlike calculate(), this does not check whether a location is available, and it computes all
     * three optima before storing any of them.
     */
    fun calculateOptimalEfficiencies() {
        sunPositionCalculator.updateLocation()
        val instantaneousOptimum = calculateInstantaneousOptimalEfficiency()
        val todayOptimum = calculateTodayOptimalEfficiency()
        val yearlyOptimum = calculateYearlyOptimalEfficiency()

        incidenceEfficiencyRepository.getOptimumEfficiency(EfficiencyType.Now).value = instantaneousOptimum.efficiency
        incidenceEfficiencyRepository.getOptimumDirection(EfficiencyType.Now).value = instantaneousOptimum.direction
        incidenceEfficiencyRepository.getOptimumEfficiency(EfficiencyType.Today).value = todayOptimum.efficiency
        incidenceEfficiencyRepository.getOptimumDirection(EfficiencyType.Today).value = todayOptimum.direction
        incidenceEfficiencyRepository.getOptimumEfficiency(EfficiencyType.Yearly).value = yearlyOptimum.efficiency
        incidenceEfficiencyRepository.getOptimumDirection(EfficiencyType.Yearly).value = yearlyOptimum.direction
    }

    private fun calculateInstantaneousOptimalEfficiency(): Optimum {
        val utcTime = OffsetDateTime.now(ZoneOffset.UTC)
        val year = utcTime.year
        val dayOfYear = utcTime.dayOfYear
        val timeSeconds = utcTime.hour * 3600 + utcTime.minute * 60 + utcTime.second
        val fraction = timeSeconds / 86400.0f
        val sunVector = sunPositionCalculator.calculate(year, dayOfYear, fraction)
        // Facing the sun makes the normal equal the sun vector, so the power is its scalar product
        // with itself times the intensity, and zero while the sun's z is negative.
        return Optimum(calculateIncidentPower(sunVector, sunVector), sunVector)
    }

    private fun calculateTodayOptimalEfficiency(): Optimum {
        val utcTime = OffsetDateTime.now(ZoneOffset.UTC)
        val year = utcTime.year
        val dayOfYear = utcTime.dayOfYear
        return calculateOptimalEnergy(IntegrationParameters(year, dayOfYear, 0.0f, year, dayOfYear, 1.0f, SECONDS_BETWEEN_SAMPLES, 1, 1))
    }

    private fun calculateYearlyOptimalEfficiency(): Optimum {
        val year = OffsetDateTime.now(ZoneOffset.UTC).year
        // Samples the current year from day 1 to day 365, so a leap year's day 366 is outside the
        // range.
        return calculateOptimalEnergy(IntegrationParameters(year, 1, 0.0f, year, 365, 1.0f, SECONDS_BETWEEN_SAMPLES, DAYS_BETWEEN_SAMPLE_SERIES_YEARLY_CALCULATION, 1))
    }

    private fun calculateTodayAverageEfficiency(up: Vector3f) {
        val utcTime = OffsetDateTime.now(ZoneOffset.UTC)
        val year = utcTime.year
        val dayOfYear = utcTime.dayOfYear
        val power = integrate(IntegrationParameters(year, dayOfYear, 0.0f, year, dayOfYear, 1.0f, SECONDS_BETWEEN_SAMPLES, 1, 1), up)
        incidenceEfficiencyRepository.getEfficiency(EfficiencyType.Today).value = power
    }

    private fun calculateYearlyAverageEfficiency(up: Vector3f) {
        val year = OffsetDateTime.now(ZoneOffset.UTC).year
        val power = integrate(IntegrationParameters(year, 1, 0.0f, year, 365, 1.0f, SECONDS_BETWEEN_SAMPLES, DAYS_BETWEEN_SAMPLE_SERIES_YEARLY_CALCULATION, 1), up)
        incidenceEfficiencyRepository.getEfficiency(EfficiencyType.Yearly).value = power
    }

    /**
     * Narrows the tilt angle range around the X axis towards the direction with the highest
     * integrated power.
     */
    private fun calculateOptimalEnergy(
        integrationParameters: IntegrationParameters,
        minAngle: Float = -PI.toFloat() / 2,
        maxAngle: Float = PI.toFloat() / 2,
        recursions: Int = 10
    ): Optimum {
        // Candidate normals are (0, sin θ, cos θ), tilted about the x axis, with θ = 0 pointing
        // along z. The first call tries −π/4, 0 and π/4. Each step keeps half the range, so after
        // the default 10 steps the range is π/1024 wide and its midpoint is returned.
        val midAngle = (minAngle + maxAngle) / 2
        val leftMidAngle = (minAngle + midAngle) / 2
        val rightMidAngle = (midAngle + maxAngle) / 2

        val leftMidDirection = Vector3f(0f, sin(leftMidAngle), cos(leftMidAngle))
        val midDirection = Vector3f(0f, sin(midAngle), cos(midAngle))
        val rightMidDirection = Vector3f(0f, sin(rightMidAngle), cos(rightMidAngle))

        val leftMidEnergy = integrate(integrationParameters, leftMidDirection)
        val midEnergy = integrate(integrationParameters, midDirection)
        val rightMidEnergy = integrate(integrationParameters, rightMidDirection)

        // Base case: the midpoint of the remaining range is the result, together with its
        // integrated power.
        if (recursions <= 0) {
            return Optimum(midEnergy,  Vector3f(0f, sin(midAngle), cos(midAngle)))
        }

        var minAngleNew = minAngle
        var maxAngleNew = maxAngle
        var recursionsNew = recursions - 1

        // All inner samples receive nothing, so the range ends decide which side is kept.
        if (leftMidEnergy == 0f && midEnergy == 0f && rightMidEnergy == 0f) {
            val leftDirection = Vector3f(0f, sin(minAngle), cos(minAngle))
            val rightDirection = Vector3f(0f, sin(maxAngle), cos(maxAngle))
            val leftEnergy = integrate(integrationParameters, leftDirection)
            val rightEnergy = integrate(integrationParameters, rightDirection)
            when {
                // Equal end powers keep the lower quarter [minAngle, leftMidAngle]; otherwise the
                // upper quarter [rightMidAngle, maxAngle] is kept.
                leftEnergy >= rightEnergy -> maxAngleNew = leftMidAngle
                else -> minAngleNew = rightMidAngle
            }
            // The range shrank to a quarter, the width of two halving steps, so two steps are
            // counted.
            recursionsNew = recursions - 2
        } else if (midEnergy > leftMidEnergy && midEnergy > rightMidEnergy) {
            minAngleNew = leftMidAngle
            maxAngleNew = rightMidAngle
        } else if (midEnergy < leftMidEnergy) {
            maxAngleNew = midAngle
        } else {
            minAngleNew = midAngle
        }
        return calculateOptimalEnergy(integrationParameters, minAngleNew, maxAngleNew, recursionsNew)
    }

    /**
     * Averages the incident power over all samples of the given period.
     */
    private fun integrate(
        integrationParameters: IntegrationParameters,
        up: Vector3f
    ): Float {
        // Walks years, then days, then day fractions, summing power and counting samples. Only the
        // period's first and last day use the given fractions. If the range holds no samples, n
        // stays 0 and the float division yields NaN.
        return integrationParameters.run {
            var n = 0
            var powerSum = 0f
            for (year in fromYear..toYear step yearsBetweenSampleSeries) {
                val fromDayAdjusted = if (year == fromYear) fromDay else 1
                val toDayAdjusted = if (year == toYear) toDay else 365
                for (day in fromDayAdjusted..toDayAdjusted step daysBetweenSampleSeries) {
                    val fromFractionAdjusted = if (year == fromYear && day == fromDay) fromFractionOfDay else 0.0f
                    val toFractionAdjusted = if (year == toYear && day == toDay) toFractionOfDay else 1.0f
                    var fraction = fromFractionAdjusted
                    while (fraction < toFractionAdjusted) {
                        val sunVector = sunPositionCalculator.calculate(year, day, fraction)
                        powerSum += calculateIncidentPower(sunVector, up)
                        fraction += secondsBetweenSamples / 86400.0f
                        n++
                    }
                }
            }
            powerSum / n
        }
    }

    private fun calculateIncidentPower(sunVector: Vector3f, up: Vector3f): Float {
        // Zero when the sun is below the horizon (negative z) or behind the surface (negative
        // scalar product).
        val scalarProductAdjusted = if (sunVector.z >= 0.0f) max(sunVector.scalarProduct(up), 0.0f) else 0.0f
        val incidentFlux = getSolarIntensity(sunVector)
        return scalarProductAdjusted * incidentFlux.toFloat()
    }

    fun getSolarIntensity(sunVector: Vector3f): Double {
        val airMass = getAirMass(sunVector)
        // For air mass 1 this is 1.353 × 0.7 ≈ 0.947, and larger air masses lower it.
        return (0.7.pow(airMass.pow(0.678))) * 1.353
    }

    /**
     * With r = 708 and s = r·z, the result is (2r + 1) / (sqrt(s² + 2r + 1) + s). For z = 1,
     * sqrt(502681) = 709 gives 1417 / 1417 = 1; for z = 0 it is sqrt(1417), about 37.6.
     */
    fun getAirMass(sunVector: Vector3f): Double {
        // Air mass for a spherical homogeneous atmosphere.
        val ratio = 708.0
        val scaledZ = sunVector.z * ratio
        return (ratio * 2 + 1) /
                (sqrt(scaledZ.pow(2.0) + ratio * 2 + 1) +
                        scaledZ)
    }
}
