/*
 * Wraps the given content in MaterialTheme with its default colour scheme, typography and shapes.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun OptimalSolarPanelTiltAngleTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
