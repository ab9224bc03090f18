/*
 * Shows a 48 dp lock icon for the shared orientation-lock flag held by the OrientationRepository
 * singleton, and tapping it flips that flag. Both branches use the same content description, so
 * only the drawable tells the locked and unlocked states apart.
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

import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository

@Composable
fun OrientationLockIcon(){
    // Each branch draws the icon for the current state, and its click handler writes the opposite
    // value, so a tap always toggles the flag.
    if (OrientationRepository.getInstance().orientationIsLocked.value){
        // Color.Unspecified turns off tinting, so the drawable keeps its own colors instead of
        // taking the theme's content color.
        Icon(
            painter = painterResource(R.drawable.baseline_lock_24),
            contentDescription = stringResource(R.string.orientation_lock),
            modifier = Modifier
                .size(48.dp)
                .clickable {
                    OrientationRepository.getInstance().setOrientationIsLocked(false)
                },
            tint = Color.Unspecified
        )
    } else {
        Icon(
            painter = painterResource(R.drawable.baseline_lock_open_24),
            contentDescription = stringResource(R.string.orientation_lock),
            modifier = Modifier
                .size(48.dp)
                .clickable {
                    OrientationRepository.getInstance().setOrientationIsLocked(true)
                },
            tint = Color.Unspecified
        )
    }
}
