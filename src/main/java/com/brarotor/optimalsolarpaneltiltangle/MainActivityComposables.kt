/*
 * Stores a composable lambda that draws MainScreen with its flag set to false.
 */
package com.brarotor.optimalsolarpaneltiltangle

import androidx.compose.runtime.Composable

import com.brarotor.optimalsolarpaneltiltangle.ui.MainScreen

internal val mainScreenWithoutLocation: @Composable () -> Unit = {
    MainScreen(false)
}
