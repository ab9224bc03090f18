/*
 * Draws a tappable circular badge with a small label above a large value, used to choose the
 * active efficiency type. The caller sets the circle's size and offset. A tap stores this badge's
 * efficiencyType in the shared activeEfficiency of the ActiveEfficiencyRepository singleton. Each
 * badge compares its own type with that shared value to decide whether it looks selected.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.ActiveEfficiencyRepository

@Composable
fun PercentStatus(
    circleDiameter: Dp,
    x: Dp ,
    y: Dp ,
    text: String,
    modifier: Modifier,
    value: String,
    efficiencyType: EfficiencyType
    ) {

    // For example, if activeEfficiency holds the efficiencyType passed to this badge, both text
    // lines are black; if it holds any other type, they are light gray.
    val textColor =
        if(efficiencyType == ActiveEfficiencyRepository.getInstance().activeEfficiency.value) Color.Black else Color.LightGray

    // Clipping comes before border and background so both are drawn inside the circle and the
    // click area matches it.
    Box(
        modifier = Modifier
            .size(circleDiameter)
            .offset(x = x, y = y)
            .clip(CircleShape)
            .border(2.dp, colorResource(R.color.yellow_border), CircleShape)
            .background(colorResource(R.color.yellow_pale))
            .clickable{
                // The selection is written to the shared repository value rather than to local
                // state, so every badge reading activeEfficiency sees the same choice.
                ActiveEfficiencyRepository.getInstance().activeEfficiency.value = efficiencyType
            },
        contentAlignment = Alignment.Center
    ) {
        // The caller's modifier goes only to the two Text elements, never to the Box, whose
        // modifier is built here from circleDiameter, x and y.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Text(
                text = text,
                modifier = modifier,
                color = textColor,
                fontSize = 14.sp
            )
            Text(
                text = value,
                modifier = modifier,
                color = textColor,
                fontSize = 32.sp
            )
        }
    }
}
