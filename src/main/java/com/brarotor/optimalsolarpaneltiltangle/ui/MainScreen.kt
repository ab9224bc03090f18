/*
 * Lays out the main screen as three full-size layers emitted in order. The first is a column
 * splitting the height into thirds for direction correction, efficiency status and a globe-shaped
 * map. The second holds the help, orientation-lock and location icons. The third is a centered
 * spinner, shown while the repository reports that optimums are being calculated. MainScreen adds
 * no container of its own, so the layers overlap only when the caller's layout stacks its
 * children.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.ui.theme.OptimalSolarPanelTiltAngleTheme

/**
 * locationReceived is passed only to LocationIcon, and modifier only to EfficiencyStatus; every
 * other layout here starts from a fresh Modifier.
 */
@Composable
fun MainScreen(locationReceived: Boolean, modifier: Modifier = Modifier) {
    Column (
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box (
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            DirectionCorrection()
        }
        Box (
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            EfficiencyStatus(modifier)
        }
        // Clipping before the border cuts the map to the globe outline, and the border follows the
        // same GlobeShape so both edges match.
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(GlobeShape())
                .border(6.dp, colorResource(R.color.blue_pale), GlobeShape()),
            contentAlignment = Alignment.Center,
        ) {
            Map()
        }
    }
    Box (
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // After the 16 dp padding this box takes 66% of the height, and BottomEnd pins the icon
        // column to its lower right corner, close to where the map's third begins at two thirds of
        // the screen.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxHeight(fraction = 0.66f)
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomEnd
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                HelpIcon()
                OrientationLockIcon()
                LocationIcon(locationReceived = locationReceived)
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(),
        Alignment.Center
    ) {
        // This layer is emitted last, so in a stacking parent the spinner draws above the other
        // layers.
        if (IncidenceEfficiencyRepository.getInstance().isCalculatingOptimums.value) {
            // Show a progress indicator while optimums are being calculated.
            CircularProgressIndicator(
                modifier = Modifier.width(64.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
        }
    }
}

@Preview
@Composable
fun MainScreenPreview() {
    OptimalSolarPanelTiltAngleTheme {
        // The preview fixes locationReceived to true, so only that case of LocationIcon is shown.
        MainScreen(locationReceived = true)
    }
}
