/*
 * Tracks two candidate locations, one measured and one picked, and publishes one of them as the
 * observable location according to the mode. Switching mode republishes the stored candidate for
 * that mode, so neither value is lost. A separate flag records whether a location has arrived.
 */
package com.brarotor.optimalsolarpaneltiltangle.repositories

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.brarotor.optimalsolarpaneltiltangle.Location
import com.brarotor.optimalsolarpaneltiltangle.LocationMode

class LocationRepository {

    private val mutableLocation = mutableStateOf(Location(0F, 0F))

    private val mutableLocationReceived = mutableStateOf(false)

    /**
     * Both candidates start at (0, 0), which is what a mode switch publishes if no setter has run
     * yet.
     */
    private var measuredLocation: Location = Location(0F, 0F)
    private var pickedLocation: Location = Location(0F, 0F)

    val location: State<Location> get() = mutableLocation

    fun setMeasuredLocation(location: Location) {
        measuredLocation = location
        // A measured location is always stored but shown only in Auto mode; in Manual it waits
        // until setLocationMode(Auto).
        if (mutableLocationMode.value == LocationMode.Auto)
            mutableLocation.value = location
    }

    fun setPickedLocation(location: Location) {
        pickedLocation = location
        if (mutableLocationMode.value == LocationMode.Manual)
            mutableLocation.value = location
    }

    val locationReceived: State<Boolean> get() = mutableLocationReceived

    fun setLocationReceived(locationReceived: Boolean) {
        mutableLocationReceived.value = locationReceived
    }

    private val mutableLocationMode = mutableStateOf(LocationMode.Auto)

    val locationMode: State<LocationMode> get() = mutableLocationMode

    fun setLocationMode(locationMode: LocationMode) {
        mutableLocationMode.value = locationMode
        when (locationMode) {
            LocationMode.Auto -> mutableLocation.value = measuredLocation
            LocationMode.Manual -> mutableLocation.value = pickedLocation
        }

    }

    companion object {
        @JvmField
        val instance = LocationRepository()

        fun getInstance() = instance
    }
}
