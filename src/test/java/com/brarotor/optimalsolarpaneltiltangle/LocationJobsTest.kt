/*
 * Drives the location flow under Robolectric. Helpers launch MainActivity, answer its coarse
 * location request, feed positions to the network provider through the shadow LocationManager and
 * read back the radians that LocationRepository publishes. AutomaticLocationTest checks that
 * measured fixes change the location, the Location icon's colour and the yearly optimum.
 * MapPickTest checks that a picked place overrides later fixes until the Location icon is tapped.
 * Every test shares the repository singleton and the fix clock.
 */
package com.brarotor.optimalsolarpaneltiltangle

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

private val locations = LocationRepository.getInstance()
/**
 * A getter, so each use fetches the manager from the current application context instead of
 * holding one fetched earlier.
 */
private val locationManager
    get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(LocationManager::class.java)!!

/** Starts the app and answers its request for coarse location. */
fun launchAndAnswerLocationRequest(granted: Boolean): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
        val request = shadowOf(activity).lastRequestedPermission
        // The app must ask for coarse location alone; any other or additional permission fails
        // here.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // The grant comes before the callback because connect tests checkSelfPermission, so a
        // reply without the grant would register nothing.
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Robolectric shows no permission dialog, so the reply is delivered by calling the
        // callback directly with the request's own code and permission list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
    }

/**
 * Shared by every test and only ever increased, so fix timestamps keep rising from one test to the
 * next.
 */
private var fixTime = 0L

/** A minute after the last, the device reports a position, in degrees, to the network provider's listeners. */
fun ComposeTestRule.reportPosition(latitude: Double, longitude: Double) {
    // The listener registers with a 60000 ms minimum time, so each fix is stamped a full minute
    // after the previous one.
    fixTime += 60_000
    shadowOf(locationManager).simulateLocation(android.location.Location(LocationManager.NETWORK_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        // The timestamp is in nanoseconds: 60000 ms becomes 60000000000 ns.
        it.elapsedRealtimeNanos = fixTime * 1_000_000
    })
    // Lets Compose settle on the new repository values before the caller asserts.
    waitForIdle()
}

fun assertLocation(latitude: Double, longitude: Double) {
    // The listener stores Float radians, so the check allows 1e-5; for example, 45° is 0.785398
    // rad.
    assertEquals(Math.toRadians(latitude), locations.location.value.latitude.toDouble(), 1e-5)
    assertEquals(Math.toRadians(longitude), locations.location.value.longitude.toDouble(), 1e-5)
}

/**
 * The yearly optimum for a northern place leans toward −y, so requiring y above 0.3 distinguishes
 * the optimum for 35° S from the one left over from 45° N.
 */
private val facingNorth = { direction: Vector3f -> direction.y > 0.3f }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutomaticLocationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun grantedLocationBringsTheMeasuredPlaceAndItsOptima() {
        val scenario = launchAndAnswerLocationRequest(granted = true)
        compose.waitForIdle()
        // Before any fix the icon is expected to be grey; it turns green once a fix arrives in
        // automatic mode.
        assertEquals(Color(0xFF757575), compose.iconColour(scenario, "Location"))

        compose.reportPosition(45.0, 10.0)
        assertLocation(45.0, 10.0)
        assertTrue(locations.locationReceived.value)
        assertEquals(Color(0xFF2E7D32), compose.iconColour(scenario, "Location"))
        compose.waitForOptima()
        // Kept so the test can check that the southern fix yields a different yearly optimum.
        val optimum = IncidenceEfficiencyRepository.getInstance().getOptimumEfficiency(EfficiencyType.Yearly).value

        compose.reportPosition(-35.0, 20.0)
        assertLocation(-35.0, 20.0)
        compose.waitForOptima(facingNorth)
        assertTrue(optimum != IncidenceEfficiencyRepository.getInstance().getOptimumEfficiency(EfficiencyType.Yearly).value)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapPickTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pickedPlaceRulesUntilTheMyLocationIconGoesBackToTheMeasuredOne() {
        val scenario = launchAndAnswerLocationRequest(granted = true)
        compose.reportPosition(45.0, 10.0)
        compose.waitForOptima()

        // What Map's onMapClick does with a tap at 35° S 20° E (Google Maps takes no taps here)
        locations.setPickedLocation(Location(Math.toRadians(-35.0).toFloat(), Math.toRadians(20.0).toFloat()))
        // Manual mode makes the stored pick the location in force, and the icon is expected to
        // turn orange.
        locations.setLocationMode(LocationMode.Manual)
        compose.waitForOptima(facingNorth)
        assertLocation(-35.0, 20.0)
        assertEquals(Color(0xFFEF6C00), compose.iconColour(scenario, "Location"))

        // A new fix is kept, but the picked place stays in force
        compose.reportPosition(50.0, 10.0)
        // The 50° N fix does not replace the picked place at 35° S.
        assertLocation(-35.0, 20.0)

        // Tapping the icon in manual mode switches back to Auto, and the latest fix, 50° N 10° E,
        // takes over.
        compose.onNodeWithContentDescription("Location").performClick()
        assertEquals(LocationMode.Auto, locations.locationMode.value)
        assertLocation(50.0, 10.0)
        compose.waitForOptima()
        assertEquals(Color(0xFF2E7D32), compose.iconColour(scenario, "Location"))
    }
}
