/*
 * Checks that denying location still leaves the main screen usable: the three efficiency labels,
 * three percentage values and three icons are shown. It also checks that a later position report
 * has no effect, because connect registers no listener without the permission.
 */
package com.brarotor.optimalsolarpaneltiltangle

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheMainScreenAndGoesOnWithoutLocationWhenItIsDenied() {
        launchAndAnswerLocationRequest(granted = false)
        for (label in listOf("Yearly", "Today", "Now")) {
            compose.onNodeWithText(label).assertIsDisplayed()
        }
        // Each efficiency is shown with a percent sign, so exactly three texts contain one.
        compose.onAllNodesWithText("%", substring = true).assertCountEquals(3)
        for (icon in listOf("Help", "Orientation lock", "Location")) {
            compose.onNodeWithContentDescription(icon).assertIsDisplayed()
        }
        compose.reportPosition(45.0, 10.0)
        // locationReceived is set only by onLocationChanged, which never runs because no listener
        // is registered.
        assertFalse(LocationRepository.getInstance().locationReceived.value)
    }
}
