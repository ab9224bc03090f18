package com.brarotor.optimalsolarpaneltiltangle

import android.Manifest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheMainScreenAndAsksForLocation() {
        for (label in listOf("Yearly", "Today", "Now")) {
            compose.onNodeWithText(label).assertIsDisplayed()
        }
        compose.onAllNodesWithText("%", substring = true).assertCountEquals(3)
        for (icon in listOf("Help", "Orientation lock", "Location")) {
            compose.onNodeWithContentDescription(icon).assertIsDisplayed()
        }
        assertArrayEquals(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions
        )
    }
}
