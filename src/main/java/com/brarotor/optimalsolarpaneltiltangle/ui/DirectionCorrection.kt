/*
 * Draws a 200 dp circular target whose marker shows the direction error for the currently active
 * efficiency. Rings of 50, 100 and 150 dp and a 4 dp dot are stacked at the centre. The marker is
 * shifted from the centre in proportion to the error's x and y. An error of 1 on an axis puts it
 * at the 100 dp outer radius.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.ActiveEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.DirectionErrorRepository

@Composable
fun DirectionCorrection() {
    Box(
        modifier = Modifier
            .size(200.dp)
            .clip(CircleShape)
            .border(2.dp, Color.Black, CircleShape)
            .background(color = colorResource(id = R.color.blue_pale)),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(4.dp)
                .clip(CircleShape)
                .border(2.dp, Color.Black, CircleShape),
            contentAlignment = Alignment.Center
        ) {

        }

        // With i = 1, 2, 3 this gives ring diameters of 50, 100 and 150 dp, all centred by the
        // parent's alignment.
        for (i in 1 until 4) {

            Box(
                modifier = Modifier
                    .size((50 * i).dp)
                    .clip(CircleShape)
                    .border(2.dp, Color.Black, CircleShape),
                contentAlignment = Alignment.Center
            ) {

            }
        }

        val directionError =
            DirectionErrorRepository.getInstance()
                .getError(ActiveEfficiencyRepository.getInstance().activeEfficiency.value)
                .value

        // Scales the error by the 100 dp radius. For example, x = 0.5 gives 50 dp to the right,
        // and y = -0.25 gives -25 dp.
        val xOffset = (200 * directionError.x / 2).dp
        val yOffset = (200 * directionError.y / 2).dp


        if (xOffset != Dp.Unspecified && yOffset != Dp.Unspecified) {
            // The y offset is negated because screen y grows downward. In the example, -(-25 dp)
            // moves the marker 25 dp down. Offset is applied before clipping, so the marker moves
            // from the centre as a whole.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .offset(xOffset, -yOffset)
                    .clip(CircleShape)
                    .border(4.dp, Color.Black, CircleShape),
                contentAlignment = Alignment.Center
            ) {

            }
        }
    }

}
