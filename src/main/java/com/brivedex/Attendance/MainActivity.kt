package com.brivedex.Attendance

import android.Manifest
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.data.repository.ClassEntryRepository
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.data.repository.KioskRepository
import com.brivedex.Attendance.reminder.AttendanceReminderWork
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.components.imeAware
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.kiosk.KioskViewModel
import com.brivedex.Attendance.ui.login.LoginViewModel
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import com.brivedex.Attendance.update.SelfHostedUpdateManager
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.work.WorkManagerScheduler

@Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
class MainActivity : AppCompatActivity() {

    /**
     * Onboarding moves through these steps in order: LOCATION_AND_WIFI, then NOTIFICATIONS, and it
     * ends back at NONE.
     */
    private enum class PermissionOnboardingStep {
        NONE,
        LOCATION_AND_WIFI,
        NOTIFICATIONS
    }

    internal lateinit var preferenceManager: PreferenceManager
    internal lateinit var liveLocationManager: LiveLocationManager
    private lateinit var attendanceRepository: AttendanceRepository
    private lateinit var attendanceViewModel: AttendanceViewModel
    private lateinit var employeeViewModel: EmployeeViewModel
    private var retryPunchAfterLocationPermission = false
    private var retryPunchAfterLocationServices = false
    private var retryPunchAfterWifiPermission = false
    private var wifiPermissionAttemptedForPunch = false
    private var permissionOnboardingStep = PermissionOnboardingStep.NONE
    private var reminderPermissionPending = false
    private var reminderOnboardingStarted = false
    private var permissionIntroDialogShowing = false
    private var locationSettingsPromptInFlight = false
    private var runtimePermissionRequestInFlight = false
    private var exactAlarmDialogShowing = false
    private var featurePermissionDialogShowing = false
    private var batteryDialogShowing = false
    private var backgroundLocationSettingsDialogShowing = false
    private var backgroundLocationPromptShown = false
    private var installPermissionDialogShowing = false
    private var languageDialogShowing = false
    private var appUpdateDialogShowing = false
    private var backgroundLocationRequestInFlight = false
    private var installUpdateRequested = false
    private var liveTrackingPolicyRefreshInFlight = false
    private var networkVerificationInProgress = false
    private var lastBackgroundLocationToastAt = 0L
    private var appUpdateCheckStarted = false
    private var lastAppUpdateCheckAt = 0L
    private var awaitingOutsidePunchLocation = false
    private var currentIpAddress = ""

    /**
     * All launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private val locationSettingsResolution = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        locationSettingsPromptInFlight = false
        // The flag is read and cleared before anything else runs, so a retry that opens the prompt
        // again can set it afresh without this handler wiping it.
        val retryAfterPrompt = retryPunchAfterLocationServices
        retryPunchAfterLocationServices = false
        // On cancel, nothing is refreshed and no punch is retried, but both flags above are still
        // reset.
        if (result.resultCode == RESULT_OK) {
            liveLocationManager.refresh()
            refreshLiveTrackingPolicy()
            if (retryAfterPrompt) {
                checkLocationPermissionAndPunch("")
            }
        }
    }

    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        runtimePermissionRequestInFlight = false
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        // Either fine or coarse location counts as granted.
        val locationGranted = fineLocationGranted || coarseLocationGranted
        // During onboarding, this result only advances to the notification step. No toast is
        // shown, detection is not started and no punch is retried.
        if (permissionOnboardingStep == PermissionOnboardingStep.LOCATION_AND_WIFI) {
            permissionOnboardingStep = PermissionOnboardingStep.NOTIFICATIONS
            continuePermissionOnboarding()
            return@registerForActivityResult
        }
        if (locationGranted) {
            liveLocationManager.startDetection()
            refreshLiveTrackingPolicy()
        } else {
            Toast.makeText(this, "Location permission is required to punch attendance.", Toast.LENGTH_LONG).show()
        }
        // The retry flag is cleared even when permission was denied, so a denial never causes a
        // second attempt.
        if (retryPunchAfterLocationPermission) {
            retryPunchAfterLocationPermission = false
            if (locationGranted) {
                checkLocationPermissionAndPunch("")
            }
        }
        continuePendingPermissionFlow()
    }

    private val nearbyWifiPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        runtimePermissionRequestInFlight = false
        // The punch is retried whether or not the Wi-Fi permission was granted.
        if (retryPunchAfterWifiPermission) {
            retryPunchAfterWifiPermission = false
            checkLocationPermissionAndPunch("")
        }
        continuePendingPermissionFlow()
    }

    private val backgroundLocationRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        runtimePermissionRequestInFlight = false
        backgroundLocationRequestInFlight = false
        if (granted) {
            refreshLiveTrackingPolicy()
        } else if (preferenceManager.liveTrackingEnabled && preferenceManager.liveTrackingClockedIn) {
            showBackgroundLocationSettingsPrompt()
        }
        continuePendingPermissionFlow()
    }

    private val notificationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        runtimePermissionRequestInFlight = false
        reminderPermissionPending = false
        // Inside onboarding, this result just finishes onboarding. Exact-alarm access is not
        // requested on this path.
        if (permissionOnboardingStep == PermissionOnboardingStep.NOTIFICATIONS) {
            finishPermissionOnboarding()
            return@registerForActivityResult
        }
        refreshLiveTrackingPolicy()
        if (granted) {
            // Exact-alarm access is asked for only after notifications have been granted.
            maybeRequestExactAlarmAccess()
        }
        continuePendingPermissionFlow()
    }

    private val cameraPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        runtimePermissionRequestInFlight = false
        continuePendingPermissionFlow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(this)
        // RetrofitClient must be initialised before getApiService is called below.
        RetrofitClient.init(preferenceManager)
        SelfHostedUpdateManager(this).cleanupInstalledVersion()
        // This is false when the intent or the extra is absent.
        installUpdateRequested = intent?.getBooleanExtra("install_update", false) == true
        liveLocationManager = LiveLocationManager(this)

        val apiService = RetrofitClient.getApiService()
        val database  = AttendanceDatabase.getDatabase(this)

        val authRepository = AuthRepository(apiService)
        val adminRepository = AdminRepository(apiService)
        val classEntryRepository = ClassEntryRepository(apiService)
        // Every time the repository invokes this callback, an immediate sync is scheduled.
        val attendanceRepository = AttendanceRepository(apiService, database.attendanceDao(), database.pendingPunchDao(), database.pendingLateReasonDao()) {
            WorkManagerScheduler.scheduleImmediateSync(this)
        }
        this.attendanceRepository = attendanceRepository
        // Reminder and blocker scheduling run only when a non-blank auth token is stored.
        if (!preferenceManager.getAuthToken().isNullOrBlank()) {
            AttendanceReminderWork.scheduleRefresh(this)
            // Admins have blocker checks cancelled rather than simply left unscheduled.
            if (isAdminUser()) {
                WorkManagerScheduler.cancelLiveTrackingBlockerChecks(this)
            } else {
                WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this)
            }
            // Posting to the decor view makes onboarding start after onCreate returns, not during
            // it.
            window.decorView.post { startReminderOnboarding() }
        }

        val loginViewModel: LoginViewModel = LoginViewModel(authRepository, preferenceManager)
        attendanceViewModel = AttendanceViewModel(preferenceManager, attendanceRepository)
        val employeeRepository = EmployeeRepository(apiService)
        employeeViewModel = EmployeeViewModel(employeeRepository)
        val kioskRepository = KioskRepository(apiService)
        val kioskViewModel = KioskViewModel(
            kioskRepository,
            employeeRepository,
            preferenceManager
        )
        val classEntryViewModel = ClassEntryViewModel(classEntryRepository)

        // This runs on every creation, whether or not anyone is signed in.
        WorkManagerScheduler.cancelPendingSync(this)

        enableEdgeToEdge()

        setContent {
            // The theme is read from preferences once per composition. onThemeChange writes the
            // preference before it updates the state.
            var isDarkTheme by remember {
                mutableStateOf(preferenceManager.isDarkTheme())
            }
            // This is kept only with remember, so it resets to false whenever the activity is
            // recreated.
            var autoOutitemEnabled by remember { mutableStateOf(false) }
            // Location state is collected only while the lifecycle is at least STARTED.
            val liveLocationState = liveLocationManager.state.collectAsStateWithLifecycle()
            AttendanceTheme(darkTheme = isDarkTheme) {
                Surface(modifier = Modifier.fillMaxSize().imeAware()) {
                    mainScreen(
                        mainActivity = this,
                        loginViewModel = loginViewModel,
                        liveLocationState = liveLocationState.value,
                        apiService = apiService,
                        adminRepository = adminRepository,
                        authRepository = authRepository,
                        attendanceRepository = attendanceRepository,
                        classEntryViewModel = classEntryViewModel,
                        kioskViewModel = kioskViewModel,
                        autoOutitemEnabled = autoOutitemEnabled,
                        onAutoOutitemEnabledChange = { autoOutitemEnabled = it },
                        isDarkTheme = isDarkTheme,
                        onThemeChange = { shouldUseDarkTheme ->
                            preferenceManager.setDarkTheme(shouldUseDarkTheme)
                            isDarkTheme = shouldUseDarkTheme
                        }
                    )
                }
            }
        }

    }

}
