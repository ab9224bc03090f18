/*
 * Checks that the help icon on the main screen opens the Help activity and that Help shows its
 * text in a scrollable view. Robolectric records started activities instead of running them. So
 * the test takes the intent from the main activity, closes it and then launches Help with that
 * intent itself.
 */
package com.brarotor.optimalsolarpaneltiltangle

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun questionMarkOpensTheHelpTextThatScrolls() {
        val main = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Help").performClick()
        lateinit var intent: Intent
        // nextStartedActivity returns the intent the click asked to start, so it is read through
        // the shadow of the activity that started it.
        main.onActivity { intent = shadowOf(it).nextStartedActivity }
        assertEquals(Help::class.java.name, intent.component?.className)
        main.close()

        ActivityScenario.launch<Help>(intent)
        compose.onNode(hasScrollAction()).assertExists()
        for (text in listOf("Purpose", "How to use", "About the model", "[1] Renewable Energy", "[2] Meinel")) {
            // Each heading is matched as a substring because the reference entries only begin with
            // these words. Each is scrolled to before the display check, since text below the
            // first screenful is not displayed until it is scrolled into view.
            compose.onNodeWithText(text, substring = true).performScrollTo().assertIsDisplayed()
        }
    }
}
