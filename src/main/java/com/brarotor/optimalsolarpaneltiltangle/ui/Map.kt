/*
 * Shows a full-screen Google map where a tap picks the location and a marker shows the current
 * one. A tap converts the tapped coordinates from degrees to radians, stores them as the picked
 * location and sets the repository to Manual mode. When the map content composes, it converts the
 * repository's location back to degrees, moves the camera there and draws a marker. In Auto mode
 * before any location is received, the camera goes to 0,0 and no marker is drawn.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.currentCameraPositionState
import com.google.maps.android.compose.rememberCameraPositionState
import com.brarotor.optimalsolarpaneltiltangle.Location
import com.brarotor.optimalsolarpaneltiltangle.LocationMode
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import kotlin.math.PI

@Composable
fun Map() {
    Box(contentAlignment = Alignment.Center) {
        val locationRepository = LocationRepository.getInstance()
        // Read once per composition, and the same value drives both the camera check and the
        // marker check below.
        val locationReceived = locationRepository.locationReceived.value
        val cameraPositionState = rememberCameraPositionState()

        // Rotation gestures are off and zoom buttons are hidden. A tap at 45° latitude is stored
        // as 45 / 180 × π ≈ 0.785 rad.
        GoogleMap(modifier = Modifier.fillMaxSize(), cameraPositionState = cameraPositionState,
            uiSettings = MapUiSettings(rotationGesturesEnabled = false, zoomControlsEnabled = false), onMapClick = { latlng ->
                // Location stores coordinates in radians
                locationRepository.setPickedLocation(
                    Location(
                        latitude = (latlng.latitude / 180.0 * PI).toFloat(),
                        longitude = (latlng.longitude / 180.0 * PI).toFloat()
                    )
                )
                locationRepository.setLocationMode(LocationMode.Manual)
            }) {
            // Starts at 0,0 so the camera has a target even before any location exists.
            var markerPosition = LatLng(0.0, 0.0)
            var newCameraPosition: CameraUpdate
            // A location is shown once one has been received or the user has picked one. Radians
            // go back to degrees, for example 0.785 / π × 180 ≈ 45°.
            if (locationReceived || locationRepository.locationMode.value == LocationMode.Manual) {
                markerPosition = LatLng(locationRepository.location.value.latitude/PI* 180, locationRepository.location.value.longitude/PI* 180)
                newCameraPosition = CameraUpdateFactory.newLatLng(
                    markerPosition
                )
            }else {
                newCameraPosition = CameraUpdateFactory.newLatLng(
                    markerPosition
                )
            }
            // Runs each time this content composes and centres the camera on markerPosition
            // without animation.
            currentCameraPositionState.move(newCameraPosition)
            // Uses the same condition as the camera step, so the marker sits where the camera was
            // centred and is never drawn at the 0,0 default.
            if (locationReceived || locationRepository.locationMode.value == LocationMode.Manual) {
                Marker(state = MarkerState(position = markerPosition))
            }
        }
    }
}
