/*
 * Runs the app's single Compose screen and turns sensor and location updates into calculations.
 * onCreate builds the UI, creates both listeners, asks for coarse location access, then starts two
 * collectors that watch repository state through snapshotFlow. Each location change runs the
 * optimum calculation on a new thread, one at a time, by locking the calculator. Each orientation
 * frame runs the power and direction-error calculations on a new thread unless the busy flag shows
 * the last run is still going. The listeners connect in onResume and disconnect in onPause, so
 * they must be built in onCreate first.
 */
package com.brarotor.optimalsolarpaneltiltangle

import android.Manifest
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.lifecycleScope
import com.brarotor.optimalsolarpaneltiltangle.calculators.DirectionErrorCalculator
import com.brarotor.optimalsolarpaneltiltangle.calculators.IncidentPowerCalculator
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.LocationRepository
import com.brarotor.optimalsolarpaneltiltangle.repositories.OrientationRepository
import com.brarotor.optimalsolarpaneltiltangle.sensorlisteners.LocationEventListener
import com.brarotor.optimalsolarpaneltiltangle.sensorlisteners.OrientationSensorListener
import com.brarotor.optimalsolarpaneltiltangle.ui.MainScreen
import com.brarotor.optimalsolarpaneltiltangle.ui.theme.OptimalSolarPanelTiltAngleTheme
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainActivity : ComponentActivity() {

    private val orientationRepository = OrientationRepository.getInstance()
    private var locationRepository = LocationRepository.getInstance()
    private lateinit var orientationSensorListener: OrientationSensorListener
    private lateinit var locationEventListener: LocationEventListener

    /**
     * Registered as a property because registerForActivityResult must be called before the
     * activity is started. Only coarse location is checked, and a denial just logs. The callback
     * touches the lateinit listener, which is safe only because launch at the end of onCreate
     * happens after that listener is assigned.
     */
    val locationPermissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            if (permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
                locationEventListener.connect(this)
            } else {
                Log.d("MainActivity", "No location access granted")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OptimalSolarPanelTiltAngleTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        // Tapping anywhere toggles the orientation lock
                        .clickable {
                            // Reads the current lock state and writes its negation back to the
                            // repository singleton.
                            orientationRepository.setOrientationIsLocked(
                                !orientationRepository.orientationIsLocked.value
                            )
                        },
                    color = colorResource(R.color.blue),
                ) {
                    MainScreen(
                        locationReceived = locationRepository.locationReceived.value
                    )
                }
            }
        }
        // Both listeners take the activity, so they are built here, after super.onCreate and
        // before the permission request, whose result callback uses the location listener.
        orientationSensorListener = OrientationSensorListener(this)
        locationEventListener = LocationEventListener(this)
        locationPermissionRequest.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        )
        // These collectors run in the activity's lifecycleScope, so they stay alive across pause
        // and resume and end when the activity is destroyed.
        setupOnLocationChangedCallback()
        setupOnOrientationChangedCallback()
    }

    private fun setupOnLocationChangedCallback() {
        var calculator = IncidentPowerCalculator()
        // snapshotFlow emits the current location once when collection starts, and then only when
        // the value changes to one not equal to the last. So one calculation also runs at startup.
        snapshotFlow { locationRepository.location.value }
            .onEach {
                // The calculation is heavy, so it runs off the main thread
                Thread {
                    // Unlike orientation frames, location changes are not skipped while busy; they
                    // wait for the calculator, so each calculation runs alone and clears the flag
                    // when it is done.
                    val incidenceEfficiencyRepository = IncidenceEfficiencyRepository.getInstance()
                    // Every change starts its own thread. With two quick changes, the second
                    // thread blocks on this lock until the first is done, so the flag drops to
                    // false briefly between the two runs.
                    synchronized(calculator) {
                        incidenceEfficiencyRepository.setIsCalculatingOptimums(true)
                        calculator.calculateOptimalEfficiencies()
                        incidenceEfficiencyRepository.setIsCalculatingOptimums(false)
                    }
                }.start()
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Both calculators are created once and reused for every frame. The busy flag keeps a new
     * frame from starting them while a thread is still running them.
     */
    private fun setupOnOrientationChangedCallback() {
        val incidentPowerCalculator = IncidentPowerCalculator()
        val directionErrorCalculator = DirectionErrorCalculator()

        // OrientationFrame is a data class, so a frame equal to the previous one in x, y and z is
        // not emitted.
        snapshotFlow { orientationRepository.orientationFrame.value }
            .onEach {
                val incidenceEfficiencyRepository = IncidenceEfficiencyRepository.getInstance()
                // Skip this frame while a previous calculation is still running
                if (!incidenceEfficiencyRepository.isCalculatingEfficiencies.value) {
                    // Set on the collecting main thread before the worker starts, so the next
                    // frame sees true even if the worker has not begun yet.
                    incidenceEfficiencyRepository.setIsCalculatingEfficiencies(true)
                    Thread {
                        incidentPowerCalculator.calculate()
                        directionErrorCalculator.calculateDirectionErrors()
                        incidenceEfficiencyRepository.setIsCalculatingEfficiencies(false)
                    }.start()
                }
            }
            .launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        // Sensors and location updates run only between resume and pause.
        orientationSensorListener.connect()
        locationEventListener.connect(this)
    }

    override fun onPause() {
        super.onPause()
        orientationSensorListener.disconnect()
        locationEventListener.disconnect()
    }
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    OptimalSolarPanelTiltAngleTheme {
    }
}
