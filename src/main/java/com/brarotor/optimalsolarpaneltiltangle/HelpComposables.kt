/*
 * Holds the help screen's content as composable lambda values rather than functions, so Help can
 * hand one straight to setContent. helpContent places every heading and paragraph in one padded,
 * vertically scrolling Column that is aligned to the start edge. themedHelpContent adds the app
 * theme around that body. The Column is what stacks each helper's spacer Box above its Text, so
 * moving these calls into a Row or Box would break the spacing.
 */
package com.brarotor.optimalsolarpaneltiltangle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarotor.optimalsolarpaneltiltangle.ui.theme.OptimalSolarPanelTiltAngleTheme

/**
 * Body of the help screen, shown unthemed; themedHelpContent wraps it in the app theme. The column
 * scrolls vertically because the text is longer than most screens.
 */
internal val helpContent: @Composable () -> Unit = {
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), Arrangement.Top, Alignment.Start) {
        // Calls appear on screen in source order. Nothing nests, so the hierarchy shows only
        // through each helper's text size and the gap above it.
        Section("Purpose")
        Paragraph("The purpose of this App is to help evaluate solar panel tilt angles.")
        Section("How to use")
        Subsection("Select position")
        Paragraph("Use the map at the bottom of the screen to pick your current location. If location services are enabled, your current position is automatically selected.")
        Subsection("Orient the phone")
        Paragraph("Orient the phone screen to be parallel with a real or assumed solar panel.")
        Subsection("Lock the orientation")
        Paragraph("You may lock and unlock the results by taping the lock symbol or any empty screen area.")
        Subsection("Understanding the results")
        Paragraph("The three circles inside the sun indicate how close to optimal the current phone orientation is.")
        // These three labels match the EfficiencyType values and run from the longest period to
        // the shortest.
        Subsubsection("- Yearly")
        Paragraph("Optimality given a fixed orientation throughout the year.")
        Subsubsection("- Today")
        Paragraph("Optimality given a fixed orientation throughout this day.")
        Subsubsection("- Now")
        Paragraph("Optimality right now. This value is always zero if the sun is below the horizon.")
        Subsection("Find the optimal orientation")
        Paragraph("The circles at the top of the screen helps you orient the phone to find the optimal orientation. Slowly move the phone around until the dot falls in the center of the circle.")
        Paragraph("Tap Yearly, Today, or Now on the sun to get help finding the corresponding optimal orientation.")
        Section("About the model")
        Paragraph("No model is exact and we provide no guarantees for the accuracy of the results. Rather we aim to be transparent about the model we use.")
        Paragraph("The calculations are performed by averaging the incident power on the plane defined by the phones screen over a period of a year, day or instantaneously. This is then compared to the same calculation for the optimal orientation.")
        Paragraph("The suns position on the sky is modeled using the algorithm described in [1].")
        // Worked check of the stated formula. With the sun overhead, z = 1 and AM =
        // (2r+1)/((r+1)+r) = 1, so the correction factor is 1.353*0.7 ≈ 0.947. At the horizon, z =
        // 0 and AM = sqrt(2r+1) = sqrt(1417) ≈ 37.6.
        Paragraph("The incident power is also compensated for atmospheric effects using the intensity correction factor 1.353*0.7^(AM^0.678) [2]. Here the air mass AM is calculated using AM = (2r + 1)/(sqrt((r*z)^2 + 2r + 1) + rz), where r = 708 is the earth radius in units of the atmosphere thickness and z is the vertical component of the unit vector pointing from the earth surface to the sun.")
        Reference("[1] Renewable Energy 172 (2021) 1333-1340 by T. Zhang et. al.")
        Reference("[2] Meinel, A. B. and Meinel, M. P., Applied Solar Energy (1976)")
    }
}

/**
 * Help.onCreate uses this value, so the help screen is drawn inside
 * OptimalSolarPanelTiltAngleTheme.
 */
internal val themedHelpContent: @Composable () -> Unit = {
    OptimalSolarPanelTiltAngleTheme(content = helpContent)
}
