/*
 * Picks one of three 48 dp location icons from the repository's location mode and the caller's
 * locationReceived flag. Every branch uses the same size, description and tint, so only the image
 * and click action differ. In Manual mode with a received location, tapping the icon sets the
 * repository back to Auto mode. Map.kt sets Manual when the map is tapped, so the two screens
 * switch the mode back and forth.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brarotor.optimalsolarpaneltiltangle.LocationMode
import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository

@Composable
fun LocationIcon(
    locationReceived: Boolean,
){
    // Map.kt also calls getInstance and sets the mode to Manual on a map tap, and this icon reacts
    // to that mode.
    val locationRepository = LocationRepository.getInstance()

    // Reading the mode's value here makes the icon recompose when the mode changes.
    when (locationRepository.locationMode.value){
        // In Auto mode the icon only reports status: location_on once a location has been
        // received, location_off before that.
        LocationMode.Auto -> {
            if (locationReceived) {
                // Color.Unspecified applies no tint, so the drawable keeps its own colors.
                Icon(
                    painter = painterResource(id = R.drawable.baseline_location_on_24),
                    contentDescription = stringResource(id = R.string.location),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                        },
                    tint = Color.Unspecified,
                )
            }else{
                Icon(
                    painter = painterResource(id = R.drawable.baseline_location_off_24),
                    contentDescription = stringResource(id = R.string.location),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                        },
                    tint = Color.Unspecified,
                )
            }
        }
        // Manual mode means the user picked a point on the map, so here the icon offers a way back
        // to automatic positioning.
        LocationMode.Manual -> {
            if (locationReceived) {
                Icon(
                    painter = painterResource(id = R.drawable.baseline_my_location_24),
                    contentDescription = stringResource(id = R.string.location),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                            // Only this branch writes the mode. After the switch to Auto, the when
                            // picks the Auto branch, which shows location_on because
                            // locationReceived is true here.
                            locationRepository.setLocationMode(LocationMode.Auto)
                        },
                    tint = Color.Unspecified,
                )
            }else{
                // Manual mode without a received location shows location_on, the same image as
                // Auto with a location.
                Icon(
                    painter = painterResource(id = R.drawable.baseline_location_on_24),
                    contentDescription = stringResource(id = R.string.location),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                        },
                    tint = Color.Unspecified,
                )
            }
        }
    }
}
