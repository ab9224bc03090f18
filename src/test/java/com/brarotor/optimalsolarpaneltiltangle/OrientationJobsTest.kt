package com.brarotor.optimalsolarpaneltiltangle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brarotor.optimalsolarpaneltiltangle.repositories.ActiveEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.DirectionErrorRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

// Each job runs in a class of its own: MainActivity's collectors outlive a test (see pom.xml).

private val efficiencies = IncidenceEfficiencyRepository.getInstance()
private val orientation = OrientationRepository.getInstance()
private val sensorManager
    get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(SensorManager::class.java)!!
private val sensors get() = shadowOf(sensorManager)

/** Gives the phone its accelerometer and magnetometer, then starts the app. */
fun launchWithSensors(): ActivityScenario<MainActivity> {
    // Added before launch so that both sensors exist when the activity starts.
    sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Picks a place at 30° N where it is noon now, so that the sun is up for every result. */
fun pickPlaceWithTheSunUp() {
    val now = OffsetDateTime.now(ZoneOffset.UTC)
    // Solar noon falls at about UTC + longitude / 15 hours. At 09:30 UTC this gives (12 − 9.5) ×
    // 15 = 37.5° E. The range stays within −180° to 180°.
    val longitude = (12 - now.hour - now.minute / 60.0) * 15
    LocationRepository.getInstance().setPickedLocation(Location(Math.toRadians(30.0).toFloat(), Math.toRadians(longitude).toFloat()))
    LocationRepository.getInstance().setLocationMode(LocationMode.Manual)
}

/**
 * Lets the main looper hand on a change (Compose tests on Robolectric don't run it while they wait),
 * then waits for the optima of the place in force: at 30° N the yearly best faces south (-y), tilted
 * by about 30°.
 */
fun ComposeTestRule.waitForOptima(facing: (Vector3f) -> Boolean = { it.y < -0.3f }) {
    waitForIdle()
    waitUntil(20_000) {
        // Both conditions are needed: an optimum left from the previous place can still face the
        // right way while a new search runs.
        facing(efficiencies.getOptimumDirection(EfficiencyType.Yearly).value) && !efficiencies.isCalculatingOptimums.value
    }
    waitForIdle()
}

/** The colour drawn in the middle of an icon, such as the lock's: red while locked, green while open. */
fun ComposeTestRule.iconColour(scenario: ActivityScenario<MainActivity>, description: String): Color {
    // boundsInWindow gives the pixel position in the decor view's drawing.
    val centre = onNodeWithContentDescription(description).fetchSemanticsNode().boundsInWindow.center
    var colour = 0
    scenario.onActivity {
        val view = it.window.decorView
        // ARGB_8888 keeps all four channels, so getPixel gives a full colour for Color(Int).
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Real pixels need Robolectric's native graphics, hence @GraphicsMode(NATIVE) on the
        // classes that call this.
        view.draw(Canvas(bitmap))
        colour = bitmap.getPixel(centre.x.toInt(), centre.y.toInt())
    }
    return Color(colour)
}

/**
 * Sends what the accelerometer and magnetometer read with the phone's axes along x, y and z
 * (east, north, up), then waits until the results for a new shown frame are written.
 */
fun ComposeTestRule.turnPhone(x: Vector3f, y: Vector3f, z: Vector3f) {
    // A frame that comes while the results are being calculated is skipped
    waitUntil(20_000) { !efficiencies.isCalculatingEfficiencies.value }
    // World readings are gravity 9.81 straight up and a field 22 north and 40 down. Each phone
    // axis reads the dot product of that axis with the world vector. Lying flat, z reads 9.81 and
    // −40.
    for ((type, world) in listOf(Sensor.TYPE_ACCELEROMETER to Vector3f(0f, 0f, 9.81f), Sensor.TYPE_MAGNETIC_FIELD to Vector3f(0f, 22f, -40f))) {
        val values = floatArrayOf(x.scalarProduct(world), y.scalarProduct(world), z.scalarProduct(world))
        // nanoTime makes each event newer than the previous one.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).setTimestamp(System.nanoTime()).build())
    }
    waitForResults()
}

/** Lets the main looper start the calculation of a new shown frame, then waits for its results. */
fun ComposeTestRule.waitForResults() {
    waitForIdle()
    waitUntil(20_000) { !efficiencies.isCalculatingEfficiencies.value }
    waitForIdle()
}

/**
 * The phone lies flat: its x axis points south, its y axis east and its z axis up.
 */
fun ComposeTestRule.layFlatTopEast() = turnPhone(Vector3f(0f, -1f, 0f), Vector3f(1f, 0f, 0f), Vector3f(0f, 0f, 1f))

fun ComposeTestRule.tiltTowardsTheEquator(degrees: Double = 30.0) = Math.toRadians(degrees).let {
    // The phone's top points north and is raised by the angle, so the screen faces south and up.
    // At 30° its normal is (0, −0.5, 0.866).
    turnPhone(Vector3f(1f, 0f, 0f), Vector3f(0f, cos(it).toFloat(), sin(it).toFloat()), Vector3f(0f, -sin(it).toFloat(), cos(it).toFloat()))
}

/** The texts of the Yearly, Today and Now badges, such as "Today 87%". */
fun ComposeTestRule.badges() = EfficiencyType.entries.map {
    // The texts come in EfficiencyType's declaration order, which the tests expect as Now, Today,
    // Yearly. A badge's parts are joined with a space.
    onNodeWithText(it.name).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString(" ")
}

/**
 * The error that the dot shows is the one for the currently active type.
 */
fun shownError() =
    DirectionErrorRepository.getInstance().getError(ActiveEfficiencyRepository.getInstance().activeEfficiency.value).value

@RunWith(RobolectricTestRunner::class)
class OrientationGivesResultsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eachOrientationGivesNewResults() {
        val scenario = launchWithSensors()
        // The optima for the place in force at the start, (0, 0), come first
        compose.waitUntil(20_000) { efficiencies.getOptimumEfficiency(EfficiencyType.Yearly).value != 1f && !efficiencies.isCalculatingOptimums.value }
        pickPlaceWithTheSunUp()
        compose.waitForOptima()
        // Before any sensor event, every badge reads 0%.
        assertEquals(listOf("Now 0%", "Today 0%", "Yearly 0%"), compose.badges())

        compose.layFlatTopEast()
        // Lying flat, the shown frame's z axis points up.
        assertEquals(1f, orientation.orientationFrame.value.z.z, 1e-3f)
        val flat = compose.badges()
        val flatError = shownError()
        // A flat panel gets sun at noon, so no badge may read 0%.
        flat.forEach { assertFalse(it, it.endsWith(" 0%")) }

        compose.tiltTowardsTheEquator()
        val tilted = compose.badges()
        for (i in tilted.indices) assertNotEquals(flat[i], tilted[i])
        // The dot moves towards the centre: 30° south is close to the yearly best at 30° N
        assertTrue(hypot(shownError().x, shownError().y) < hypot(flatError.x, flatError.y) / 2)

        // Once the activity is gone, a new frame starts no calculation
        val now = efficiencies.getEfficiency(EfficiencyType.Now).value
        scenario.close()
        // Set directly, since no sensor listener is left after close.
        orientation.setOrientationFrame(OrientationFrame(Vector3f(0f, -1f, 0f), Vector3f(1f, 0f, 0f), Vector3f(0f, 0f, 1f)))
        compose.waitForResults()
        // An unchanged Now value shows that no calculation ran.
        assertEquals(now, efficiencies.getEfficiency(EfficiencyType.Now).value)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrientationLockTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Red while locked, green while open.
     */
    private fun lockColour() = compose.iconColour(scenario, "Orientation lock")

    @Test
    fun lockFreezesTheShownFrameAndTheNextTapCatchesUp() {
        pickPlaceWithTheSunUp()
        scenario = launchWithSensors()
        compose.waitForOptima()
        compose.tiltTowardsTheEquator()
        val shown = orientation.orientationFrame.value
        val results = compose.badges()
        assertEquals(Color(0xFF2E7D32), lockColour())

        compose.onNodeWithContentDescription("Orientation lock").performClick()
        assertTrue(orientation.orientationIsLocked.value)
        assertEquals(Color(0xFFC62828), lockColour())
        compose.layFlatTopEast()
        // Sensor events still arrive while locked, but the shown frame must not follow them.
        assertEquals(shown, orientation.orientationFrame.value)
        assertEquals(results, compose.badges())

        // A tap on an empty part of the screen unlocks, and the shown frame catches up
        compose.onRoot().performTouchInput { click(Offset(5f, 5f)) }
        assertFalse(orientation.orientationIsLocked.value)
        compose.waitForResults()
        // After unlocking, the shown frame is the flat one from the latest readings.
        assertEquals(1f, orientation.orientationFrame.value.z.z, 1e-3f)
        assertNotEquals(results, compose.badges())
        assertEquals(Color(0xFF2E7D32), lockColour())
    }
}

@RunWith(RobolectricTestRunner::class)
class EfficiencyChoiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun textColour(label: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        // One layout is expected for a single text node; single fails otherwise.
        return layouts.single().layoutInput.style.color
    }

    @Test
    fun tappedBadgeTurnsBlackAndBecomesTheActiveType() {
        pickPlaceWithTheSunUp()
        launchWithSensors()
        compose.waitForOptima()
        compose.tiltTowardsTheEquator()
        for (chosen in listOf(EfficiencyType.Today, EfficiencyType.Now)) {
            compose.onNodeWithText(chosen.name).performClick()
            for (type in EfficiencyType.entries) {
                // Only the chosen badge is black; the others are light grey.
                assertEquals(if (type == chosen) Color.Black else Color.LightGray, textColour(type.name))
            }
            // The dot reads the direction error of the active type
            assertEquals(chosen, ActiveEfficiencyRepository.getInstance().activeEfficiency.value)
        }
    }
}
