package com.brarotor.optimalsolarpaneltiltangle.sensorlisteners

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager

import com.brarotor.optimalsolarpaneltiltangle.Location
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import kotlin.math.PI

/**
 * Listens to the device's position and publishes each fix to LocationRepository as the measured
 * location, in radians.
 */
class LocationEventListener(context: Context) : LocationListener {
    private var locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private var locationRepository: LocationRepository = LocationRepository.getInstance()

    fun connect(activity: Activity) {
        // Without coarse location nothing is registered; the permission result calls connect
        // again once it is granted.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Network fixes come at most once per 60000 ms (a minute), with no minimum distance
            // between them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0f, this)
        }
    }

    fun disconnect() {
        // Removes the registration made in connect; it must be this same listener instance.
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: android.location.Location) {
        // Degrees to radians: 45° becomes 45 / 180 × π ≈ 0.7854.
        locationRepository.setMeasuredLocation(
            Location(
                latitude = (location.latitude / 180.0 * PI).toFloat(),
                longitude = (location.longitude / 180.0 * PI).toFloat()
            )
        )
        // The fix is stored before the flag is raised.
        locationRepository.setLocationReceived(true)
    }
}
