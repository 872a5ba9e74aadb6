package com.brivedex.Attendance

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.AndroidAppVersionResponse
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.data.repository.ClassEntryRepository
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.data.repository.KioskRepository
import com.brivedex.Attendance.reminder.AttendanceReminderWork
import com.brivedex.Attendance.service.LiveTrackingBlockerNotifier
import com.brivedex.Attendance.service.LiveTrackingPermissionGate
import com.brivedex.Attendance.service.LiveTrackingService
import com.brivedex.Attendance.service.LiveTrackingStartRequirements
import com.brivedex.Attendance.ui.admin.AdminBranchStatusScreen
import com.brivedex.Attendance.ui.admin.AdminPendingApprovalsScreen
import com.brivedex.Attendance.ui.admin.AdminSalaryScreen
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.AdminClassApprovalScreen
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.classes.MyClassesScreen
import com.brivedex.Attendance.ui.components.imeAware
import com.brivedex.Attendance.ui.employee.CreateEditEmployeeScreen
import com.brivedex.Attendance.ui.employee.EmployeeDetailScreen
import com.brivedex.Attendance.ui.employee.EmployeeListScreen
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.kiosk.KioskScreen
import com.brivedex.Attendance.ui.kiosk.KioskViewModel
import com.brivedex.Attendance.ui.login.LoginScreen
import com.brivedex.Attendance.ui.login.LoginViewModel
import com.brivedex.Attendance.ui.main.AdminView
import com.brivedex.Attendance.ui.main.MainScreen
import com.brivedex.Attendance.ui.navigation.Screen
import com.brivedex.Attendance.MainActivity.Companion.adminBranchStatusDestination
import com.brivedex.Attendance.MainActivity.Companion.createEmployeeDestination
import com.brivedex.Attendance.MainActivity.Companion.editEmployeeDestination
import com.brivedex.Attendance.MainActivity.Companion.employeeDetailDestination
import com.brivedex.Attendance.MainActivity.Companion.employeeIdArgument
import com.brivedex.Attendance.MainActivity.Companion.employeeListDestination
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import com.brivedex.Attendance.ui.tracking.TrackingHealthDialog
import com.brivedex.Attendance.ui.tracking.TrackingRequirementRow
import com.brivedex.Attendance.update.SelfHostedUpdateManager
import com.brivedex.Attendance.update.UpdateInstallManager
import com.brivedex.Attendance.update.UpdateStateStore
import com.brivedex.Attendance.util.BiometricHelper
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.util.OutsidePunchLocation
import com.brivedex.Attendance.utils.NetworkType
import com.brivedex.Attendance.utils.NetworkUtils
import com.brivedex.Attendance.work.WorkManagerScheduler
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Single activity for the login, attendance, admin and kiosk screens. Most of its state is plain
 * var flags that dialog buttons, result callbacks and lifecycleScope coroutines read and write,
 * all on the main thread.
 */
@Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
class MainActivity : AppCompatActivity() {

    /**
     * Stage of the guided permission setup that the intro dialog's Continue button starts. The
     * location and notification result callbacks check it first, and while it names their step
     * they only advance the setup and skip their normal handling. NONE means no guided setup is
     * running.
     */
    private enum class PermissionOnboardingStep {
        NONE,
        LOCATION_AND_WIFI,
        NOTIFICATIONS
    }

    /**
     * Assigned first thing in onCreate and read by nearly every method here and by the companion
     * destinations, so nothing may touch it before onCreate runs.
     */
    internal lateinit var preferenceManager: PreferenceManager

    /**
     * Source of the location state that the UI shows and that the punch path waits on. It is
     * created in onCreate and stopped in onDestroy and at logout, and onResume stops its detection
     * unless a punch is waiting for a fix.
     */
    internal lateinit var liveLocationManager: LiveLocationManager

    /**
     * Kept as a field for the punch and live-tracking calls. refreshLiveTrackingPolicy checks
     * isInitialized before using it, so a call made too early returns instead of throwing.
     */
    private lateinit var attendanceRepository: AttendanceRepository

    /**
     * Constructed directly in onCreate rather than through a ViewModel provider, so each activity
     * instance gets its own. The punch flow, logout and the navigation graph all share this one
     * instance.
     */
    internal lateinit var attendanceViewModel: AttendanceViewModel

    /**
     * Shared by all four employee destinations in the companion. State one screen leaves in it is
     * what the next screen reads, as the edit screen does with selectedEmployee.
     */
    private lateinit var employeeViewModel: EmployeeViewModel

    /**
     * Set just before the outside-office flow asks for location permission. The location result
     * callback clears it and re-runs the punch only if fine or coarse location was granted.
     */
    private var retryPunchAfterLocationPermission = false

    /**
     * Set when an outside-office punch finds location services off. The resolution callback
     * retries the punch only on RESULT_OK. Every other exit of requestLocationServicesEnabled
     * clears it without retrying, including a settings check that passes without showing a dialog.
     */
    private var retryPunchAfterLocationServices = false

    /**
     * Set together with wifiPermissionAttemptedForPunch right before the Nearby Wi-Fi request. Its
     * result callback re-runs the punch whether or not the permission was granted.
     */
    private var retryPunchAfterWifiPermission = false

    /**
     * Limits the Nearby Wi-Fi prompt to once per punch attempt. After a denial the retried
     * verification still sees it true and moves on to the outside-office path. An approved,
     * outside-office or error verification result resets it.
     */
    private var wifiPermissionAttemptedForPunch = false

    private var permissionOnboardingStep = PermissionOnboardingStep.NONE

    /**
     * True when the reminder notification request had to wait because another runtime request held
     * the gate. continuePendingPermissionFlow checks it first and issues the request again.
     */
    private var reminderPermissionPending = false

    /**
     * Set by startReminderOnboarding once a signed-in non-admin passes its guards. onResume
     * resumes the reminder chain only after this is set, so a logged-out start never shows those
     * dialogs.
     */
    private var reminderOnboardingStarted = false

    /**
     * This flag and the other ...DialogShowing flags each keep one dialog from being shown twice
     * at once. Each is set before show() and cleared in that dialog's button, cancel or dismiss
     * handler.
     */
    private var permissionIntroDialogShowing = false

    /**
     * True from the start of requestLocationServicesEnabled until its settings check or the system
     * resolution dialog reports back, so repeated calls do not stack prompts.
     */
    private var locationSettingsPromptInFlight = false

    /**
     * One gate for all runtime permission launches. launchRuntimePermission sets it, every
     * launcher callback clears it, and most permission flows return early while it is set, so at
     * most one system permission request runs at a time.
     */
    private var runtimePermissionRequestInFlight = false

    private var exactAlarmDialogShowing = false

    private var featurePermissionDialogShowing = false

    private var batteryDialogShowing = false

    private var backgroundLocationSettingsDialogShowing = false

    /**
     * Lets ensureLiveTrackingPermissions try the system background-location request once per
     * activity instance. After that, or while a request runs, it shows the settings explanation
     * instead.
     */
    private var backgroundLocationPromptShown = false

    private var installPermissionDialogShowing = false

    private var languageDialogShowing = false

    private var appUpdateDialogShowing = false

    /**
     * True while the background-location system request is running; its result callback clears it.
     */
    private var backgroundLocationRequestInFlight = false

    /**
     * Set from the install_update intent extra, or when Update now finds a build already
     * downloaded. While it is set, onResume keeps calling requestInstallReadyUpdate, so a return
     * from the install-source settings screen continues the install. It is cleared once the
     * installer opens, when no update is ready, or when the user declines.
     */
    private var installUpdateRequested = false

    /**
     * Stops overlapping policy fetches. refreshLiveTrackingPolicy is called from onResume, login,
     * onboarding and several permission callbacks, which can fire close together.
     */
    private var liveTrackingPolicyRefreshInFlight = false

    /**
     * Held from the start of a punch until its verification coroutine ends, including the
     * outside-office location wait, so repeated punch taps are dropped in the meantime.
     */
    private var networkVerificationInProgress = false

    /**
     * Device uptime in milliseconds of the last background-location toast, used by the 30-second
     * throttle in showBackgroundLocationToastOnce.
     */
    private var lastBackgroundLocationToastAt = 0L

    /**
     * True while an update-check coroutine runs, so at most one check is in flight.
     */
    private var appUpdateCheckStarted = false

    /**
     * Wall-clock time of the last finished update check. Because it starts at 0, the first check
     * in each activity instance runs at once.
     */
    private var lastAppUpdateCheckAt = 0L

    /**
     * True while awaitOutsidePunchLocation waits for a fix. ensureLocationPermissionAndStart reads
     * it, so a resume during the wait does not stop the detection that the wait depends on.
     */
    private var awaitingOutsidePunchLocation = false

    private var currentIpAddress = ""

    /** Set by a reminder notification's `open_attendance` extra; MainScreen opens the Attendance tab and clears it. */
    internal val openAttendanceRequest = mutableStateOf(false)

    /**
     * Receives the outcome of the system dialog that asks to switch location on. The retry flag is
     * read and cleared before the result is checked, so a declined dialog also drops the pending
     * punch retry.
     */
    private val locationSettingsResolution = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        locationSettingsPromptInFlight = false
        val retryAfterPrompt = retryPunchAfterLocationServices
        retryPunchAfterLocationServices = false
        if (result.resultCode == RESULT_OK) {
            // On acceptance the location state is refreshed and the tracking policy re-evaluated
            // before the punch is retried.
            liveLocationManager.refresh()
            refreshLiveTrackingPolicy()
            if (retryAfterPrompt) {
                // Re-runs the punch from the start, including a new office-network verification.
                checkLocationPermissionAndPunch("")
            }
        }
    }

    /**
     * Result of the fine, coarse and Nearby Wi-Fi request. Either fine or coarse counts as
     * location granted, so an Approximate-only grant still starts detection.
     */
    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        runtimePermissionRequestInFlight = false
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        val locationGranted = fineLocationGranted || coarseLocationGranted
        // During guided setup this result only moves the setup on to the notification step. The
        // toast, the detection start and the punch retry below are skipped.
        if (permissionOnboardingStep == PermissionOnboardingStep.LOCATION_AND_WIFI) {
            permissionOnboardingStep = PermissionOnboardingStep.NOTIFICATIONS
            continuePermissionOnboarding()
            return@registerForActivityResult
        }
        if (locationGranted) {
            liveLocationManager.startDetection()
            refreshLiveTrackingPolicy()
        } else {
            // Shown for any denial outside guided setup, including one raised by live tracking
            // rather than by a punch.
            Toast.makeText(this, "Location permission is required to punch attendance.", Toast.LENGTH_LONG).show()
        }
        // The retry flag is cleared whether or not location was granted, so a denial ends this
        // punch attempt.
        if (retryPunchAfterLocationPermission) {
            retryPunchAfterLocationPermission = false
            if (locationGranted) {
                checkLocationPermissionAndPunch("")
            }
        }
        // Resumes whichever flow was waiting on the gate, now that the gate is clear.
        continuePendingPermissionFlow()
    }

    /**
     * Result of the Nearby Wi-Fi request made during a punch. The punch is retried even on a
     * denial. wifiPermissionAttemptedForPunch is still true then, so the retry goes to the
     * outside-office path instead of asking again.
     */
    private val nearbyWifiPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        runtimePermissionRequestInFlight = false
        if (retryPunchAfterWifiPermission) {
            retryPunchAfterWifiPermission = false
            checkLocationPermissionAndPunch("")
        }
        continuePendingPermissionFlow()
    }

    /**
     * Result of the background-location request. A grant re-runs the tracking policy. A denial
     * opens the settings explanation instead, but only while the stored policy has tracking
     * enabled and the user clocked in.
     */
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

    /**
     * Result of the notification request. During guided setup it finishes the setup. Otherwise it
     * re-runs the tracking policy and, on a grant, continues the reminder chain with exact-alarm
     * access.
     */
    private val notificationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        runtimePermissionRequestInFlight = false
        // Cleared for any outcome, so continuePendingPermissionFlow does not issue a denied
        // request again.
        reminderPermissionPending = false
        if (permissionOnboardingStep == PermissionOnboardingStep.NOTIFICATIONS) {
            finishPermissionOnboarding()
            return@registerForActivityResult
        }
        refreshLiveTrackingPolicy()
        if (granted) {
            maybeRequestExactAlarmAccess()
        }
        continuePendingPermissionFlow()
    }

    /**
     * Camera result: it only releases the gate and resumes any pending flow.
     */
    private val cameraPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        runtimePermissionRequestInFlight = false
        continuePendingPermissionFlow()
    }

    /**
     * Builds the object graph in dependency order, then sets the Compose content. Whether a stored
     * token exists decides which background work is scheduled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first because RetrofitClient.init, the repositories and every later flow read
        // it.
        preferenceManager = PreferenceManager(this)
        // RetrofitClient must be initialised before apiService is read below.
        RetrofitClient.init(preferenceManager)
        // Runs on every creation, before any update check.
        SelfHostedUpdateManager(this).cleanupInstalledVersion()
        // Only the launch intent is read here; later intents arrive through onNewIntent.
        installUpdateRequested = intent?.getBooleanExtra("install_update", false) == true
        openAttendanceRequest.value = intent?.getBooleanExtra("open_attendance", false) == true
        liveLocationManager = LiveLocationManager(this)

        val apiService = RetrofitClient.apiService
        val database  = AttendanceDatabase.getDatabase(this)

        val authRepository = AuthRepository(apiService)
        val adminRepository = AdminRepository(apiService)
        val classEntryRepository = ClassEntryRepository(apiService)
        // The trailing lambda is handed to the repository. Whenever the repository invokes it, an
        // immediate sync is scheduled through WorkManagerScheduler.
        val attendanceRepository = AttendanceRepository(apiService, database.attendanceDao(), database.pendingPunchDao(), database.pendingLateReasonDao()) {
            WorkManagerScheduler.scheduleImmediateSync(this)
        }
        this.attendanceRepository = attendanceRepository
        // Only a stored, non-blank token counts as signed in here. A fresh login sets up the same
        // work in onLoginSuccess.
        if (!preferenceManager.authToken.isNullOrBlank()) {
            AttendanceReminderWork.scheduleRefresh(this)
            // Admins have blocker checks cancelled and everyone else has them scheduled, the same
            // split that refreshLiveTrackingPolicy makes.
            if (isAdminUser()) {
                WorkManagerScheduler.cancelLiveTrackingBlockerChecks(this)
            } else {
                WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this)
            }
            // Posted to the decor view, so the onboarding dialogs start on a later main-thread
            // pass, after onCreate (including setContent below) has finished.
            window.decorView.post { startReminderOnboarding() }
        }

        // All view models are built by hand and passed down, so each one lives only as long as
        // this activity instance.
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

        // Runs on every creation, signed in or not, and again at login and at logout.
        WorkManagerScheduler.cancelPendingSync(this)

        enableEdgeToEdge()

        // The theme flag is read from preferences once. onThemeChange writes the preference before
        // it updates the state, so a later creation starts in the last chosen theme.
        setContent {
            var isDarkTheme by remember {
                mutableStateOf(preferenceManager.isDarkTheme)
            }
            // Held only in composition, with no preference behind it, so it starts false on each
            // creation.
            var autoOutitemEnabled by remember { mutableStateOf(false) }
            // Collected with the lifecycle, so location updates stop reaching the UI while the
            // activity is below STARTED. Each new value recomposes the graph.
            val liveLocationState = liveLocationManager.state.collectAsStateWithLifecycle()
            AttendanceTheme(isDark = isDarkTheme) {
                Surface(modifier = Modifier.fillMaxSize().imeAware()) {
                    AttendanceNavHost(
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
                            preferenceManager.isDarkTheme = shouldUseDarkTheme
                            isDarkTheme = shouldUseDarkTheme
                        }
                    )
                }
            }
        }

    }

    /**
     * Login screen. On success it starts the signed-in side effects in a fixed order and then
     * replaces Login with Main on the back stack.
     */
    @Composable
    internal fun AnimatedContentScope.loginDestination(
        loginViewModel: LoginViewModel,
        activity: MainActivity,
        navController: NavHostController,
        entry: NavBackStackEntry
    ) {
        LoginScreen(
            viewModel = loginViewModel,
            onLoginSuccess = remember(activity, navController) {
                {
                    // Biometric login is switched on for later sign-ins whenever the device
                    // supports it, without asking the user.
                    if (BiometricHelper.isAvailable(this@MainActivity)) {
                        preferenceManager.biometricEnabled = true
                    }
                    // Crashlytics calls are wrapped in runCatching, so a missing or failing
                    // Firebase setup cannot break login.
                    val userId = preferenceManager.userId
                    if (userId != null) {
                        runCatching { FirebaseCrashlytics.getInstance().setUserId(userId) }
                    }
                    // The token arrives asynchronously, possibly after navigation below, and is
                    // stored only on success. On failure, or with no Firebase project, the
                    // previously saved token stays.
                    runCatching {
                        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                            preferenceManager.fcmToken = token
                        }
                    }
                    // The same background setup as a signed-in onCreate, plus a session reset on
                    // the attendance view model. Unlike onCreate, this schedules blocker checks
                    // without a role test; for admins, refreshLiveTrackingPolicy below cancels
                    // them again.
                    WorkManagerScheduler.cancelPendingSync(this@MainActivity)
                    WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this@MainActivity)
                    attendanceViewModel.onSessionChanged()
                    AttendanceReminderWork.scheduleRefresh(this@MainActivity)
                    startReminderOnboarding()
                    refreshLiveTrackingPolicy()
                    // popUpTo Login with inclusive removes the login screen, so Back from Main
                    // leaves the app instead of returning to login.
                    navController.navigate(Screen.Main.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            },
            onBiometricLogin = remember(activity, loginViewModel) {
                {
                    // The prompt is tied to this activity, and its outcome goes to the login view
                    // model's success and error handlers.
                    BiometricHelper.authenticate(
                        activity = activity,
                        onSuccess = { loginViewModel.onBiometricSuccess() },
                        onError = { error -> loginViewModel.onBiometricError(error) }
                    )
                }
            }
        )
    }

    /**
     * Main screen destination. Each callback is wrapped in remember, keyed on the objects it
     * captures, so MainScreen gets stable lambdas across recompositions.
     */
    @Composable
    internal fun AnimatedContentScope.mainDestination(
        activity: MainActivity,
        scope: CoroutineScope,
        apiService: AttendanceApiService,
        loginViewModel: LoginViewModel,
        navController: NavHostController,
        adminRepos: AdminRepository,
        authRepository: AuthRepository,
        attendanceRepos: AttendanceRepository,
        classEntryViewModel: ClassEntryViewModel,
        healthDialogState: MutableState<Boolean>,
        liveLocationState: LiveLocationState,
        isDarkTheme: Boolean,
        onThemeChange: (Boolean) -> Unit,
        entry: NavBackStackEntry
    ) {
        // The flag delegates to caller-owned state, so writes here change that shared state
        // rather than a local copy.
        var showHealthDialog by healthDialogState

        // The health dialog builds its rows on each recomposition, so the statuses reflect the
        // permissions at that moment.
        if (showHealthDialog) {
            TrackingHealthDialog(
                rows = trackingRequirementRows(),
                onDismiss = remember { { showHealthDialog = false } }
            )
        }

        MainScreen(
            attendanceViewModel = attendanceViewModel,
            preferenceManager = preferenceManager,
            locationState = liveLocationState,
            liveLocationManager = liveLocationManager,
            isDark = isDarkTheme,
            // The new value is persisted by onThemeChange before the theme state takes it.
            onToggleTheme = { onThemeChange(!isDarkTheme) },
            onPunchRequested = remember(activity) { { ip: String -> checkLocationPermissionAndPunch(ip) } },
            onOpenGpsSettings = remember(activity) { { liveLocationManager.openGpsSettings(this@MainActivity) } },
            onRefreshLocation = remember(scope, activity) {
                {
                    // Manual refresh runs in the caller's scope.
                    scope.launch {
                        startLiveLocationDetection()
                    }
                }
            },
            onLogout = remember(activity, apiService, loginViewModel, navController) {
                { logout(activity, loginViewModel, navController, apiService) }
            },
            authRepository = authRepository,
            attendanceRepository = attendanceRepos,
            adminRepository = adminRepos,
            employeeViewModel = employeeViewModel,
            classEntryViewModel = classEntryViewModel,
            onNavigateToAdminSubView = remember(navController) {
                { view: AdminView -> navigateByAdminView(navController, view) }
            },
            onOpenTrackingHealth = remember { { showHealthDialog = true } },
            openAttendance = openAttendanceRequest
        )
    }

    /**
     * Signs out locally at once. It stops location monitoring, the tracking service and scheduled
     * work, then clears preferences and resets the view models before it returns to login.
     */
    private fun logout(
        activity: MainActivity,
        loginViewModel: LoginViewModel,
        navController: NavHostController,
        apiService: AttendanceApiService
    ) {
        activity.liveLocationManager.stopMonitoring()
        LiveTrackingService.stop(activity)
        WorkManagerScheduler.cancelPendingSync(activity)
        WorkManagerScheduler.cancelLiveTrackingBlockerChecks(activity)
        AttendanceReminderWork.cancelAll(activity)
        // Both values are read before preferenceManager.clear() below wipes them. The revoke
        // coroutine uses these copies.
        val refreshToken = activity.preferenceManager.refreshToken
        val deviceId = activity.preferenceManager.deviceId
        if (!refreshToken.isNullOrBlank()) {
            // Revoke the server session in the background; local state is cleared regardless
            activity.lifecycleScope.launch {
                revokeRefreshToken(apiService, refreshToken, deviceId)
            }
        }
        activity.preferenceManager.clear()
        activity.attendanceViewModel.onSessionChanged()
        loginViewModel.resetState()
        // Popping to the graph's id with inclusive empties the back stack, so Back from login
        // cannot reach a signed-in screen.
        navController.navigate(Screen.Login.route) {
            popUpTo(navController.graph.id) { inclusive = true }
            launchSingleTop = true
        }
    }

    /**
     * Used by the branch-status route, where branchId is read as an Int.
     */
    internal fun NavArgumentBuilder.intArgument() {
        type = NavType.IntType
    }

    internal fun NavArgumentBuilder.stringArgument() {
        type = NavType.StringType
    }

    private fun markFlagTrue(flag: MutableState<Boolean>) {
        flag.value = true
    }

    /**
     * Kiosk destination. Leaving it goes to Main and pops Kiosk rather than popping back, because
     * Kiosk can be the start destination (see startRoute) and would then have nothing beneath it.
     */
    @Composable
    internal fun AnimatedContentScope.kioskDestination(
        kioskViewModel: KioskViewModel,
        navController: NavHostController,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val onBackFromKiosk = remember(navController) {
            {
                navController.navigate(Screen.Main.route) {
                    popUpTo(Screen.Kiosk.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        KioskScreen(
            viewModel = kioskViewModel,
            onBackClick = onBackFromKiosk
        )
    }

    @Composable
    internal fun AnimatedContentScope.adminPendingApprovalsDestination(
        activity: MainActivity,
        adminRepository: AdminRepository,
        navController: NavHostController,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val preferenceManager = activity.preferenceManager
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        AdminPendingApprovalsScreen(
            preferenceManager = preferenceManager,
            adminRepository = adminRepository,
            onBackClick = onBack
        )
    }

    @Composable
    internal fun AnimatedContentScope.adminSalaryDestination(
        activity: MainActivity,
        attendanceRepository: AttendanceRepository,
        navController: NavHostController,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val preferenceManager = activity.preferenceManager
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        AdminSalaryScreen(
            preferenceManager = preferenceManager,
            attendanceRepository = attendanceRepository,
            onBackClick = onBack
        )
    }

    /**
     * Reads adminEntryEnabled during composition, so any change to the shared flag recomposes this
     * screen with the new value.
     */
    @Composable
    internal fun AnimatedContentScope.adminClassApprovalDestination(
        classEntryViewModel: ClassEntryViewModel,
        navController: NavHostController,
        adminEntryEnabled: MutableState<Boolean>,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val enabled = adminEntryEnabled.value
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        AdminClassApprovalScreen(
            viewModel = classEntryViewModel,
            adminEntryEnabled = enabled,
            onBackClick = onBack
        )
    }

    @Composable
    internal fun AnimatedContentScope.myClassesDestination(
        classEntryViewModel: ClassEntryViewModel,
        navController: NavHostController,
        adminEntryEnabled: MutableState<Boolean>,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val enabled = adminEntryEnabled.value
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        // MyClassesScreen receives only the view model and the back action.
        MyClassesScreen(
            viewModel = classEntryViewModel,
            onBackClick = onBack
        )
    }

    /**
     * Maps an admin sub-view to a route. Any other AdminView value does nothing here.
     */
    private fun navigateByAdminView(
        navController: NavHostController,
        adminView: AdminView
    ) {
        when (adminView) {
            is AdminView.PendingApprovals -> navController.navigate(Screen.AdminPendingApprovals.route)
            is AdminView.Salary -> navController.navigate(Screen.AdminSalary.route)
            is AdminView.Kiosk -> navController.navigate(Screen.Kiosk.route)
            is AdminView.BranchStatus -> {
                // The name is percent-encoded because it becomes part of the route.
                // Uri.encode("North / East") gives "North%20%2F%20East", so the slash cannot split
                // the route.
                val encodedName = Uri.encode(adminView.name)
                navController.navigate(Screen.AdminBranchStatus.createRoute(adminView.id, encodedName))
            }
            else -> Unit
        }
    }

    /**
     * These destinations live in the companion and take the activity as a parameter. They are
     * imported at the top of the file, so the NavHost calls them the same way as the member
     * destinations.
     */
    companion object {
        @OptIn(ExperimentalAnimationApi::class)
        @Composable
        fun AnimatedContentScope.adminBranchStatusDestination(
            activity: MainActivity,
            adminRepository: AdminRepository,
            attendanceRepository: AttendanceRepository,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            // A missing argument falls back to branch 0 and an empty name rather than failing.
            val branchId = backStackEntry.arguments?.getInt("branchId") ?: 0
            val branchName = backStackEntry.arguments?.getString("branchName") ?: ""
            AdminBranchStatusScreen(
                branchId = branchId,
                branchName = branchName,
                preferenceManager = activity.preferenceManager,
                adminRepository = adminRepository,
                attendanceRepository = attendanceRepository,
                onBack = { navController.popBackStack() }
            )
        }

        @OptIn(ExperimentalAnimationApi::class, ExperimentalSharedTransitionApi::class)
        @Composable
        fun AnimatedContentScope.employeeListDestination(
            activity: MainActivity,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            val employeeViewModel = activity.employeeViewModel

            EmployeeListScreen(
                viewModel = employeeViewModel,
                onEmployeeClick = { id, _, _ ->
                    navController.navigate(Screen.EmployeeDetail.createRoute(id))
                },
                onAddEmployeeClick = { _, _ ->
                    navController.navigate(Screen.EmployeeCreate.route)
                },
                onBack = { navController.popBackStack() }
            )
        }

        /**
         * employeeId is read as a Long. Both the detail route and the edit route use this, so the
         * getLong calls below match.
         */
        internal fun employeeIdArgument(argument: NavArgumentBuilder) {
            argument.type = NavType.LongType
        }

        @OptIn(ExperimentalAnimationApi::class, ExperimentalSharedTransitionApi::class)
        @Composable
        fun AnimatedContentScope.employeeDetailDestination(
            activity: MainActivity,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            // Falls back to 0L when the argument is absent.
            val id = backStackEntry.arguments?.getLong("employeeId") ?: 0L
            val employeeViewModel = activity.employeeViewModel

            EmployeeDetailScreen(
                viewModel = employeeViewModel,
                userId = id,
                onEditClick = { employeeId -> navController.navigate(Screen.EmployeeEdit.createRoute(employeeId)) },
                onBackClick = { navController.popBackStack() }
            )
        }

        @OptIn(ExperimentalAnimationApi::class, ExperimentalSharedTransitionApi::class)
        @Composable
        fun AnimatedContentScope.createEmployeeDestination(
            activity: MainActivity,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            val employeeViewModel = activity.employeeViewModel

            // Passing null as initialEmployee is what separates this destination from the edit
            // one, which passes the selected employee.
            CreateEditEmployeeScreen(
                viewModel = employeeViewModel,
                initialEmployee = null,
                onBackClick = { navController.popBackStack() }
            )
        }

        private fun createEmployeeIdArgument(argument: NavArgumentBuilder) {
            argument.type = NavType.LongType
        }

        @OptIn(ExperimentalAnimationApi::class, ExperimentalSharedTransitionApi::class)
        @Composable
        fun AnimatedContentScope.editEmployeeDestination(
            activity: MainActivity,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            val id = backStackEntry.arguments?.getLong("employeeId") ?: 0L
            val employeeViewModel = activity.employeeViewModel

            // The form starts from employeeViewModel.selectedEmployee, not from the route's
            // employeeId. The id read above is not passed to the screen.
            val detailState = employeeViewModel.selectedEmployee.collectAsStateWithLifecycle()
            val detail = detailState.value

            CreateEditEmployeeScreen(
                viewModel = employeeViewModel,
                initialEmployee = detail,
                onBackClick = { navController.popBackStack() }
            )
        }
    }

    /**
     * Runs after every return to the activity, including returns from the settings screens that
     * the flows below open, so each flow re-checks its state here.
     */
    override fun onResume() {
        super.onResume()
        // Stops location detection unless an outside-office punch is waiting for a fix.
        ensureLocationPermissionAndStart()
        if (!preferenceManager.authToken.isNullOrEmpty()) {
            refreshLiveTrackingPolicy()
            // The reminder chain resumes only after it was started and while none of its own
            // dialogs is open, so a resume cannot show a second copy.
            if (reminderOnboardingStarted &&
                !languageDialogShowing &&
                !exactAlarmDialogShowing &&
                !batteryDialogShowing
            ) {
                continueReminderOnboarding()
            }
        }
        // Retries the install after the user returns from enabling install permission.
        if (installUpdateRequested) {
            requestInstallReadyUpdate()
        }
        // Non-admins get an update check only after choosing a language, so the update dialog
        // never comes before the language picker. Admins skip onboarding and are checked straight
        // away.
        if (preferenceManager.hasAppLanguageSelection || isAdminUser()) {
            checkForAppUpdate()
        }
    }

    /**
     * Handles intents delivered to the running activity. setIntent makes later getIntent calls see
     * this intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getBooleanExtra("install_update", false)) {
            installUpdateRequested = true
            requestInstallReadyUpdate()
        }
        if (intent.getBooleanExtra("open_attendance", false)) openAttendanceRequest.value = true
    }

    override fun onDestroy() {
        super.onDestroy()
        liveLocationManager.stopMonitoring()
    }

    // Left untouched while an outside-punch location request is pending.
    private fun ensureLocationPermissionAndStart() {
        if (awaitingOutsidePunchLocation) return
        // Stops detection on every resume. awaitOutsidePunchLocation and the location permission
        // callback start it again when a fix is needed.
        liveLocationManager.stopLocationDetection()
    }

    /**
     * A case-insensitive substring test on the stored roles text. A null role reads as empty and
     * gives false; any value containing "admin" in any case, such as "SuperAdmin", gives true.
     */
    internal fun isAdminUser(): Boolean = preferenceManager.userRoles.orEmpty().contains("Admin", ignoreCase = true)

    /**
     * Syncs the server's live-tracking policy for non-admins and starts or stops
     * LiveTrackingService to match. Admins are switched off locally without a request. Only a
     * Success result changes anything; an error leaves the stored flags and the service as they
     * were.
     */
    internal fun refreshLiveTrackingPolicy() {
        if (!::attendanceRepository.isInitialized) return
        val token = preferenceManager.authToken
        if (token.isNullOrBlank()) return
        if (liveTrackingPolicyRefreshInFlight) return
        if (isAdminUser()) {
            // For admins, tracking is forced off locally and blocker checks are cancelled without
            // asking the server.
            preferenceManager.liveTrackingClockedIn = false
            preferenceManager.liveTrackingShouldTrackLocation = false
            LiveTrackingService.stop(this)
            WorkManagerScheduler.cancelLiveTrackingBlockerChecks(this)
            return
        }
        WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this)
        // Set before the launch and cleared in finally, so a second call while the fetch runs
        // returns at once.
        liveTrackingPolicyRefreshInFlight = true
        lifecycleScope.launch {
            try {
                val result = attendanceRepository.getLiveTrackingPolicy()
                if (result is NetworkResult.Success) {
                    val data = result.data
                    preferenceManager.liveTrackingEnabled = data.isEnabled
                    preferenceManager.liveTrackingClockedIn = data.isClockedIn
                    preferenceManager.liveTrackingShouldTrackLocation = data.shouldTrackLocation
                    // Tracking runs only when all three server flags are true. For example,
                    // enabled and clocked in but with shouldTrackLocation false stops the service.
                    if (data.isEnabled && data.isClockedIn && data.shouldTrackLocation) {
                        // Prompts for missing permissions first. The requirements read just after
                        // reflect the grants as they stand before any prompt is answered.
                        ensureLiveTrackingPermissions()
                        val requirements = LiveTrackingPermissionGate.requirements(this@MainActivity)
                        notifyLiveTrackingBlockerIfNeeded(requirements)
                        // Location services being off takes priority. The start is left to the
                        // resolution callback, which calls refreshLiveTrackingPolicy again.
                        if (!requirements.locationServicesEnabled) {
                            requestLocationServicesEnabled()
                        } else if (requirements.canStart(backgroundPermissionRequired = false)) {
                            LiveTrackingService.start(this@MainActivity)
                        }
                    } else {
                        preferenceManager.liveTrackingShouldTrackLocation = false
                        LiveTrackingService.stop(this@MainActivity)
                    }
                }
            } finally {
                liveTrackingPolicyRefreshInFlight = false
            }
        }
    }

    /**
     * Walks the live-tracking permissions in order: location, precise location, notifications on
     * Android 13+, then background location on Android 10+. A missing location or notification
     * grant shows one request and returns, so each call prompts at most once. A missing precise
     * grant only raises the blocker notification, and the walk continues.
     */
    internal fun ensureLiveTrackingPermissions() {
        if (runtimePermissionRequestInFlight) return

        val hasCoarse = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Without coarse location nothing else is asked. The request covers fine, coarse and, on
        // Android 13+, Nearby Wi-Fi.
        if (!hasCoarse) {
            showFeaturePermissionRequest(
                    title = localized("লাইভ ট্র্যাকিংয়ের জন্য Location", "Location for live tracking"),
                    message = localized(
                        "Office-এর বাইরে admin live tracking চালাতে Location permission প্রয়োজন। Precise না থাকলে Approximate দিয়ে tracking চলবে, কিন্তু route কম accurate হবে।",
                        "Location permission is required for admin live tracking outside office. Tracking can continue with Approximate, but the route will be less accurate."
                    ),
                    permissions = locationAndWifiPermissions(),
                    forceSettings = false
                ) { locationPermissionRequest.launch(it) }
            return
        }
        val hasFine = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Approximate-only location is allowed to continue. The user is told through the blocker
        // notification instead of through another dialog.
        if (!hasFine) {
            notifyLiveTrackingBlockerIfNeeded(LiveTrackingPermissionGate.requirements(this))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotifications = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasNotifications) {
                showFeaturePermissionRequest(
                        title = localized("লাইভ ট্র্যাকিং নোটিফিকেশন", "Live tracking notification"),
                        message = localized(
                            "Android-এ background live tracking চালাতে একটি visible notification প্রয়োজন।",
                            "Android requires a visible notification while background live tracking is active."
                        ),
                        permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    ) { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
                return
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hasBackground = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasBackground) {
                // The system request is tried once per activity instance; after that, the settings
                // explanation is shown instead.
                if (!backgroundLocationRequestInFlight && !backgroundLocationPromptShown) {
                    backgroundLocationRequestInFlight = true
                    backgroundLocationPromptShown = true
                    launchRuntimePermission {
                        backgroundLocationRequest.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                } else {
                    showBackgroundLocationSettingsPrompt()
                }
            }
        }
    }

    /**
     * Hands the current requirements to LiveTrackingBlockerNotifier together with this activity's
     * preferences.
     */
    private fun notifyLiveTrackingBlockerIfNeeded(requirements: LiveTrackingStartRequirements) {
        LiveTrackingBlockerNotifier.notifyIfNeeded(
            context = this,
            preferenceManager = preferenceManager,
            requirements = requirements,
            false
        )
    }

    /**
     * Starts the reminder chain for signed-in non-admins. The order is language picker, then
     * permission setup intro, then update check and notification request. Each step returns once
     * it shows a dialog, and that dialog's buttons continue the chain.
     */
    private fun startReminderOnboarding() {
        val token = preferenceManager.authToken
        if (token.isNullOrBlank() || isAdminUser() || isFinishing) return
        // Set before the checks below, so onResume can pick the chain up again if a dialog is left
        // unanswered.
        reminderOnboardingStarted = true
        if (!preferenceManager.hasAppLanguageSelection) {
            showInitialLanguagePicker()
            return
        }
        if (!preferenceManager.permissionOnboardingCompleted) {
            showPermissionOnboardingIntro()
            return
        }
        checkForAppUpdate()
        requestAttendanceNotificationPermission()
    }

    /**
     * The picker cannot be cancelled, so a language is always stored before onboarding goes on.
     * Both buttons then check for updates and open the permission intro.
     */
    private fun showInitialLanguagePicker() {
        if (languageDialogShowing || isFinishing) return
        languageDialogShowing = true
        AlertDialog.Builder(this)
            .setTitle("Choose notification language / নোটিফিকেশনের ভাষা বেছে নিন")
            .setMessage("Attendance reminder কোন ভাষায় দেখতে চান?")
            .setCancelable(false)
            .setPositiveButton("বাংলা") { _, _ ->
                languageDialogShowing = false
                // "bn" is the value that localized and the other bilingual dialogs compare
                // against; any other value shows English.
                preferenceManager.appLanguage = "bn"
                checkForAppUpdate()
                showPermissionOnboardingIntro()
            }
            .setNegativeButton("English") { _, _ ->
                languageDialogShowing = false
                preferenceManager.appLanguage = "en"
                checkForAppUpdate()
                showPermissionOnboardingIntro()
            }
            .show()
    }

    /**
     * Continue starts the guided setup at LOCATION_AND_WIFI. Skip marks the setup complete, so the
     * intro is not shown again. Cancelling only clears the flag, so the intro comes back on the
     * next resume through continueReminderOnboarding.
     */
    private fun showPermissionOnboardingIntro() {
        if (permissionIntroDialogShowing || isFinishing() || isDestroyed) return
        permissionIntroDialogShowing = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "App permission setup" else "App permission setup")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "App start এ প্রয়োজনীয় permission দেখাবে: Precise location ও nearby office Wi-Fi code detect করতে location permission, app update ও live duty tracking notification দেখাতে notification permission।"
                else
                    "The app will show required permissions at start: location permission to detect precise location and nearby office Wi-Fi code, and notification permission for app update and live duty tracking notifications."
            )
            .setPositiveButton("Continue") { _, _ ->
                permissionIntroDialogShowing = false
                permissionOnboardingStep = PermissionOnboardingStep.LOCATION_AND_WIFI
                continuePermissionOnboarding()
            }
            .setNegativeButton("Skip") { _, _ ->
                permissionIntroDialogShowing = false
                finishPermissionOnboarding()
            }
            .setOnCancelListener { permissionIntroDialogShowing = false }
            .show()
    }

    /**
     * Runs one setup step. The location step requests only the missing entries of
     * officeNetworkOnboardingPermissions, which is Nearby Wi-Fi on Android 13+ and empty below;
     * with nothing missing it moves straight to notifications. On Android 12, for example, neither
     * step has anything to request, so setup finishes without any system dialog.
     */
    private fun continuePermissionOnboarding() {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        when (permissionOnboardingStep) {
            PermissionOnboardingStep.NONE -> Unit
            PermissionOnboardingStep.LOCATION_AND_WIFI -> {
                val locationPermissions = officeNetworkOnboardingPermissions()
                    .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
                if (locationPermissions.isNotEmpty()) {
                    // Marked before launching, so showFeaturePermissionRequest can later tell a
                    // first request from a repeated denial.
                    locationPermissions.forEach(preferenceManager::markPermissionRequested)
                    launchRuntimePermission { locationPermissionRequest.launch(locationPermissions.toTypedArray()) }
                } else {
                    permissionOnboardingStep = PermissionOnboardingStep.NOTIFICATIONS
                    // The recursion goes at most one level deep, because the step is now
                    // NOTIFICATIONS, which either launches a request or finishes.
                    continuePermissionOnboarding()
                }
            }
            PermissionOnboardingStep.NOTIFICATIONS -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    preferenceManager.markPermissionRequested(Manifest.permission.POST_NOTIFICATIONS)
                    launchRuntimePermission { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
                } else {
                    finishPermissionOnboarding()
                }
            }
        }
    }

    /**
     * Ends guided setup for good. It then continues the reminder chain and re-runs the tracking
     * policy, since permissions may have changed.
     */
    private fun finishPermissionOnboarding() {
        permissionOnboardingStep = PermissionOnboardingStep.NONE
        preferenceManager.permissionOnboardingCompleted = true
        checkForAppUpdate()
        continueReminderOnboarding()
        refreshLiveTrackingPolicy()
    }

    /**
     * Asks for notification permission for reminders on Android 13+. If another request holds the
     * gate, it marks the request pending for continuePendingPermissionFlow instead. With the
     * permission already granted, or below Android 13, it goes on to exact-alarm access.
     */
    private fun requestAttendanceNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (runtimePermissionRequestInFlight) {
                reminderPermissionPending = true
                return
            }
            reminderPermissionPending = false
            showFeaturePermissionRequest(
                title = localized("Attendance reminder", "Attendance reminders"),
                message = localized(
                    "Duty check-in, check-out এবং গুরুত্বপূর্ণ attendance update পেতে notification permission দিন।",
                    "Allow notifications for duty check-in, check-out and important attendance updates."
                ),
                permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            ) { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
            return
        }
        reminderPermissionPending = false
        maybeRequestExactAlarmAccess()
    }

    /**
     * Sets the gate before launching. If the launch throws, the gate is released and the error
     * recorded, so later requests are not blocked. A call made while the gate is set is dropped
     * without notice.
     */
    private fun launchRuntimePermission(launch: () -> Unit) {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        runtimePermissionRequestInFlight = true
        runCatching(launch).onFailure {
            runtimePermissionRequestInFlight = false
            runCatching { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    /**
     * Picks the Bengali text only when the stored language is exactly "bn"; an unset or any other
     * value gives English.
     */
    private fun localized(bn: String, en: String): String = if (preferenceManager.appLanguage == "bn") bn else en

    /**
     * Explains a feature before its system request. Only permissions not yet granted go forward,
     * and if none remain, nothing is shown and launch is never called. The dialog is also skipped
     * when another feature dialog or runtime request is active.
     */
    private fun showFeaturePermissionRequest(
        title: String,
        message: String,
        permissions: Array<String>,
        forceSettings: Boolean = false,
        launch: (Array<String>) -> Unit
    ) {
        val pending = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
        if (pending.isEmpty()) return
        if (featurePermissionDialogShowing || runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        // Once every permission was asked before and no rationale is offered, the system prompt no longer appears.
        val permanentlyDenied = forceSettings || (
            pending.all(preferenceManager::wasPermissionRequested) &&
                pending.none { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
            )
        featurePermissionDialogShowing = true
        // For example, if Nearby Wi-Fi was marked as requested before and Android now offers no
        // rationale for it, permanentlyDenied is true and the button opens App Settings. On the
        // very first ask it was never marked, so the button says Allow and launches the request.
        val suffix = if (permanentlyDenied) {
            localized("\n\nAndroid আর permission popup দেখাবে না। App Settings থেকে permission চালু করুন।", "\n\nAndroid can no longer show the permission popup. Enable it from App Settings.")
        } else ""
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("$message$suffix")
            .setPositiveButton(if (permanentlyDenied) localized("App Settings", "App Settings") else localized("অনুমতি দিন", "Allow")) { _, _ ->
                featurePermissionDialogShowing = false
                if (permanentlyDenied) openAppSettings() else {
                    // Marks only the still-missing permissions and passes just those to launch, so
                    // the launcher never asks again for ones already granted.
                    pending.forEach(preferenceManager::markPermissionRequested)
                    launchRuntimePermission { launch(pending) }
                }
            }
            .setNegativeButton(localized("এখন নয়", "Not now")) { _, _ -> featurePermissionDialogShowing = false }
            .setOnCancelListener { featurePermissionDialogShowing = false }
            .show()
    }

    /**
     * Called once the gate is clear. A deferred reminder request wins over live-tracking
     * permissions. Live tracking is pursued only when the stored policy has it enabled and the
     * user clocked in.
     */
    private fun continuePendingPermissionFlow() {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        if (reminderPermissionPending) {
            requestAttendanceNotificationPermission()
            return
        }
        if (preferenceManager.liveTrackingEnabled && preferenceManager.liveTrackingClockedIn) {
            ensureLiveTrackingPermissions()
        }
    }

    /**
     * Re-enters the reminder chain at its first unfinished step. It stops quietly while
     * notifications are still missing on Android 13+, leaving that request to
     * requestAttendanceNotificationPermission.
     */
    private fun continueReminderOnboarding() {
        if (!preferenceManager.hasAppLanguageSelection) {
            showInitialLanguagePicker()
            return
        }
        if (!preferenceManager.permissionOnboardingCompleted) {
            showPermissionOnboardingIntro()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        maybeRequestExactAlarmAccess()
    }

    /**
     * Explains exact alarms at most once per install. Below Android 12, when exact alarms are
     * already allowed, or when the explanation was shown before, it goes straight to the battery
     * step. The preference is set before the dialog, so the dialog never appears again even if it
     * is dismissed.
     */
    private fun maybeRequestExactAlarmAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            maybeRequestBatteryOptimizationAccess()
            return
        }
        val alarmManager = getSystemService(AlarmManager::class.java)!!
        if (alarmManager.canScheduleExactAlarms() || preferenceManager.exactAlarmExplanationShown) {
            maybeRequestBatteryOptimizationAccess()
            return
        }
        if (exactAlarmDialogShowing || isFinishing()) return
        exactAlarmDialogShowing = true
        preferenceManager.exactAlarmExplanationShown = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "সময়মতো রিমাইন্ডার" else "On-time reminders")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "ডিউটি শুরুর ও শেষের attendance reminder সঠিক সময়ে পেতে ‘Alarms & reminders’ permission চালু করুন।"
                else
                    "Enable Alarms & reminders access to receive duty check-in and check-out reminders on time."
            )
            .setPositiveButton(if (preferenceManager.appLanguage == "bn") "সেটিংস খুলুন" else "Open settings") { _, _ ->
                exactAlarmDialogShowing = false
                // Opening settings does not continue to the battery step here. On return,
                // onResume's continueReminderOnboarding reaches it, because the explanation is now
                // marked as shown.
                runCatching {
                    startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:$packageName")
                        )
                    )
                }
            }
            .setNegativeButton(if (preferenceManager.appLanguage == "bn") "এখন নয়" else "Not now") { _, _ ->
                exactAlarmDialogShowing = false
                maybeRequestBatteryOptimizationAccess()
            }
            .show()
    }

    /**
     * Battery step, shown at most once per install. It is skipped when its explanation was shown
     * before or when the app is already exempt from battery optimisation.
     */
    private fun maybeRequestBatteryOptimizationAccess() {
        if (preferenceManager.batteryOptimizationExplanationShown || batteryDialogShowing || isFinishing) return
        val powerManager = getSystemService(PowerManager::class.java)!!
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) return
        batteryDialogShowing = true
        preferenceManager.batteryOptimizationExplanationShown = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "Background reminder চালু করুন" else "Enable background reminders")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "App বন্ধ থাকলেও সময়মতো attendance reminder পেতে Battery settings থেকে AttendXPro-কে ‘Unrestricted’ করুন।"
                else
                    "Set AttendXPro battery usage to Unrestricted so attendance reminders can arrive while the app is closed."
            )
            .setPositiveButton(if (preferenceManager.appLanguage == "bn") "Allow করুন" else "Allow") { _, _ ->
                batteryDialogShowing = false
                // Opens the app's details screen, and falls back to the system
                // battery-optimisation list if that cannot start.
                runCatching {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                }.onFailure {
                    startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                }
            }
            .setNegativeButton(if (preferenceManager.appLanguage == "bn") "এখন নয়" else "Not now") { _, _ ->
                batteryDialogShowing = false
            }
            .show()
    }

    private fun hasLiveTrackingMinimumPermission(): Boolean {
        val location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        return location && notification
    }

    /**
     * Asks Play services whether the location settings meet a high-accuracy request at a 10-second
     * interval. Success refreshes location and the policy. A resolvable failure opens the system
     * enable dialog through locationSettingsResolution, and any other failure, or a failed launch,
     * opens the GPS settings screen. Every path except the dialog launch clears the in-flight and
     * retry flags here; the dialog's callback clears them itself.
     */
    fun requestLocationServicesEnabled() {
        if (locationSettingsPromptInFlight || isFinishing || isDestroyed) return
        locationSettingsPromptInFlight = true

        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000L).build()
            )
            .setAlwaysShow(true)
            .build()

        LocationServices.getSettingsClient(this)
            .checkLocationSettings(request)
            .addOnSuccessListener {
                locationSettingsPromptInFlight = false
                retryPunchAfterLocationServices = false
                liveLocationManager.refresh()
                refreshLiveTrackingPolicy()
            }
            .addOnFailureListener { exception ->
                val resolvable = exception as? ResolvableApiException
                if (resolvable == null) {
                    locationSettingsPromptInFlight = false
                    retryPunchAfterLocationServices = false
                    liveLocationManager.openGpsSettings(this)
                    return@addOnFailureListener
                }
                runCatching {
                    val resolution = resolvable.resolution
                    locationSettingsResolution.launch(
                        IntentSenderRequest.Builder(resolution).build()
                    )
                }.onFailure {
                    locationSettingsPromptInFlight = false
                    retryPunchAfterLocationServices = false
                    liveLocationManager.openGpsSettings(this)
                }
            }
    }

    /**
     * Builds the five rows of the tracking health dialog from a fresh requirements snapshot and
     * the current battery state.
     */
    private fun trackingRequirementRows(): List<TrackingRequirementRow> {
        val requirements = LiveTrackingPermissionGate.requirements(this)
        // Battery counts as restricted whenever the app is not on the battery-optimisation
        // exemption list.
        val batteryRestricted = !getSystemService(PowerManager::class.java)!!
            .isIgnoringBatteryOptimizations(packageName)

        // The precise row is essential only when even approximate location is missing.
        // Approximate-only counts as completed, so that row shows the lower-quality status with a
        // Settings action instead of a permission request.
        return listOf(
            TrackingRequirementRow(
                label = "Precise location",
                status = when {
                    requirements.preciseLocationGranted -> "Allowed"
                    requirements.approximateOnly -> "Approximate only - tracking continues, route quality is lower"
                    else -> "Not allowed"
                },
                isEssential = !requirements.approximateLocationGranted,
                isCompleted = requirements.approximateLocationGranted,
                actionLabel = if (requirements.approximateOnly) "Settings" else "Allow",
                onAction = if (requirements.approximateOnly) TrackingRequirementAppSettings(this) else TrackingRequirementPermissions(this)
            ),
            TrackingRequirementRow(
                label = "Location services",
                status = if (requirements.locationServicesEnabled) "On" else "Turned off on this device",
                isEssential = true,
                isCompleted = requirements.locationServicesEnabled,
                actionLabel = "Turn on",
                onAction = TrackingRequirementRequestLocation(this)
            ),
            TrackingRequirementRow(
                label = "Notifications",
                status = if (requirements.notificationGranted) {
                    "Allowed"
                } else {
                    "Android requires a visible notification while tracking runs"
                },
                isEssential = true,
                isCompleted = requirements.notificationGranted,
                actionLabel = "Allow",
                onAction = TrackingRequirementPermissions(this)
            ),
            TrackingRequirementRow(
                label = "Background location",
                status = if (requirements.backgroundLocationGranted) {
                    "Allowed all the time"
                } else {
                    "Tracking stops when the app is closed"
                },
                isEssential = false,
                isCompleted = requirements.backgroundLocationGranted,
                actionLabel = "Settings",
                onAction = ::showBackgroundLocationSettingsPrompt
            ),
            TrackingRequirementRow(
                label = "Battery usage",
                status = if (batteryRestricted) {
                    "Restricted — this device may stop tracking in the background"
                } else {
                    "Unrestricted"
                },
                isEssential = false,
                isCompleted = !batteryRestricted,
                actionLabel = "Settings",
                onAction = {
                    runCatching {
                        // The battery row opens the app details screen, and any failure to start
                        // it is swallowed.
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                        )
                    }
                }
            )
        )
    }

    /**
     * True when either fine or coarse location is granted, the same test the location result
     * callback uses.
     */
    private fun hasForegroundLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Below Android 13 there is no Nearby Wi-Fi permission, so it counts as granted.
     */
    private fun hasNearbyWifiPermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Fine and coarse location together, plus Nearby Wi-Fi on Android 13+. Used for the
     * live-tracking location request.
     */
    private fun locationAndWifiPermissions(): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions += Manifest.permission.NEARBY_WIFI_DEVICES
        }
        return permissions.toTypedArray()
    }

    /**
     * Guided setup asks here for Nearby Wi-Fi only. Below Android 13 the list is empty, so that
     * step is skipped.
     */
    private fun officeNetworkOnboardingPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
        } else {
            emptyArray()
        }
    }

    /**
     * Throttles the toast to once per 30 seconds of device uptime, unaffected by wall-clock
     * changes. For example, a toast at 100 000 ms blocks another until 130 000 ms.
     */
    private fun showBackgroundLocationToastOnce() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastBackgroundLocationToastAt < 30_000L) return
        lastBackgroundLocationToastAt = now
        Toast.makeText(
            this,
            "Background location is required for admin-enabled live tracking.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The dismiss listener runs for both buttons and for cancel, so the flag is always cleared.
     * The toast is throttled separately and may be skipped while the dialog still shows.
     */
    private fun showBackgroundLocationSettingsPrompt() {
        if (backgroundLocationSettingsDialogShowing || isFinishing) return
        showBackgroundLocationToastOnce()
        backgroundLocationSettingsDialogShowing = true
        AlertDialog.Builder(this)
            .setTitle("Allow background location")
            .setMessage(
                "For live tracking after the app is minimized, open App Settings > Permissions > Location and choose Allow all the time."
            )
            .setPositiveButton("Open Settings") { _, _ -> openAppSettings() }
            .setNegativeButton("Later", null)
            .setOnDismissListener { backgroundLocationSettingsDialogShowing = false }
            .show()
    }

    /**
     * Asks the server about the current build. At most one check runs at a time, and at most one
     * per six hours (21 600 000 ms) in each activity instance, since both guard fields are
     * instance state.
     */
    private fun checkForAppUpdate() {
        val now = System.currentTimeMillis()
        if (appUpdateCheckStarted || now - lastAppUpdateCheckAt < 6 * 60 * 60 * 1000L) return
        appUpdateCheckStarted = true

        lifecycleScope.launch {
            try {
                // 22 is the version code of this build
                val response = RetrofitClient.apiService.getAndroidAppVersion(BuildConfig.VERSION_CODE)
                if (response.isSuccessful) {
                    response.body()?.let { update ->
                        val forceUpdate = update.forceUpdate || BuildConfig.VERSION_CODE < update.minimumVersionCode.coerceAtLeast(0)
                        val hasNewerBuild = update.versionCode > BuildConfig.VERSION_CODE
                        if (hasNewerBuild || forceUpdate) {
                            val updateStore = UpdateStateStore(this@MainActivity)
                            // Clears any snooze left for an older version before checking the
                            // snooze for this one. A forced update ignores any snooze.
                            updateStore.clearSnoozeForNewVersion(update.versionCode)
                            if (forceUpdate || !updateStore.isSnoozed(update.versionCode)) {
                                showAppUpdateDialog(update, forceUpdate)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed update check is ignored.
            } finally {
                // Recorded in finally, so a failed request also waits six hours before the next
                // check.
                lastAppUpdateCheckAt = System.currentTimeMillis()
                appUpdateCheckStarted = false
            }
        }
    }

    /**
     * Builds the update message and dialog. Release notes use the language-specific text, with the
     * generic notes as fallback; blank notes add nothing.
     */
    private fun showAppUpdateDialog(update: AndroidAppVersionResponse, forceUpdate: Boolean) {
        if (appUpdateDialogShowing || isFinishing) return

        val versionText = update.versionName.ifBlank { update.versionCode.toString() }
        val isBengali = preferenceManager.appLanguage == "bn"
        val releaseNotes = (if (isBengali) update.releaseNotesBn else update.releaseNotesEn)
            ?: update.releaseNotes
        val notesText = releaseNotes?.takeIf { it.isNotBlank() }?.let {
            if (isBengali) "\n\nনতুন কী আছে:\n$it" else "\n\nWhat's new:\n$it"
        }.orEmpty()

        // The size is shown in whole MiB by integer division: 15 728 640 bytes gives "(15 MB)" and
        // 500 000 bytes gives "(0 MB)". A size of 0 or less shows nothing.
        val sizeText = if (update.apkSizeBytes > 0L) {
            " (${update.apkSizeBytes / 1024L / 1024L} MB)"
        } else {
            ""
        }
        val message = if (isBengali) {
            "${update.appName} $versionText আপডেট পাওয়া গেছে$sizeText। বর্তমান version 1.0.21।$notesText\n\nUpdate background-এ download হবে এবং নিরাপত্তা যাচাইয়ের পরে install করতে বলা হবে।"
        } else {
            "A new ${update.appName} version $versionText is available$sizeText. Current version is 1.0.21.$notesText\n\nThe update will download in the background and be verified before installation."
        }

        appUpdateDialogShowing = true
        // The dialog is dismissable only when the update is not forced and the server allows
        // later. Otherwise there is no Later button and Back or outside taps do not close it;
        // Update now still closes it.
        val canDismiss = !forceUpdate && update.allowLater
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (isBengali) "নতুন আপডেট পাওয়া গেছে" else "Update available")
            .setMessage(message)
            .setCancelable(canDismiss)
            .setPositiveButton(if (isBengali) "এখনই আপডেট করুন" else "Update now") { _, _ ->
                startSecureUpdate(update)
            }
            .setOnDismissListener {
                // Cleared on any dismissal, including the Update now button, so a later check can
                // show the dialog again.
                appUpdateDialogShowing = false
            }
        if (canDismiss) {
            // Later snoozes this version for remindAfterHours through UpdateStateStore.
            dialog.setNegativeButton(if (isBengali) "পরে করব" else "Later") { _, _ ->
                UpdateStateStore(this).postpone(update.versionCode, update.remindAfterHours)
            }
        }
        dialog.show()
    }

    /**
     * Installs at once when the store already holds this exact version ready to install. Otherwise
     * it queues a background download and reports the start or the failure in a toast, with the
     * exception message on failure.
     */
    private fun startSecureUpdate(update: AndroidAppVersionResponse) {
        val store = UpdateStateStore(this)
        if (store.readyToInstall && store.versionCode == update.versionCode) {
            installUpdateRequested = true
            requestInstallReadyUpdate()
            return
        }

        try {
            SelfHostedUpdateManager(this).enqueue(update)
            Toast.makeText(
                this,
                if (preferenceManager.appLanguage == "bn") "Update background-এ download হচ্ছে।" else "Update is downloading in the background.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Toast.makeText(this, if (preferenceManager.appLanguage == "bn") "Update download শুরু করা যায়নি: ${e.message}" else "Could not start update download: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hands a ready update to the Android installer. When the app may not install packages yet,
     * the user is first asked to enable "Allow from this source".
     */
    private fun requestInstallReadyUpdate() {
        if (isFinishing || installPermissionDialogShowing) return

        val installManager = UpdateInstallManager(this)
        // With no ready download the request is dropped, so onResume stops retrying.
        if (!installManager.isReady()) {
            installUpdateRequested = false
            return
        }

        // Install permission is present, so the request is consumed before the installer is
        // launched; a failed launch only shows a toast.
        if (installManager.canInstallPackages()) {
            installUpdateRequested = false
            val result = runCatching { installManager.launchInstaller() }
            if (result.isFailure) {
                Toast.makeText(this, "Could not open Android installer.", Toast.LENGTH_LONG).show()
            }
            return
        }

        installPermissionDialogShowing = true
        val isBengali = preferenceManager.appLanguage == "bn"
        AlertDialog.Builder(this)
            .setTitle(if (isBengali) "Install permission প্রয়োজন" else "Install permission required")
            .setMessage(
                if (isBengali) {
                    "Download করা AttendXPro update install করতে ‘Allow from this source’ চালু করুন।"
                } else {
                    "Enable Allow from this source so Android can install the verified AttendXPro update."
                }
            )
            .setPositiveButton(if (isBengali) "সেটিংস খুলুন" else "Open settings") { _, _ ->
                installPermissionDialogShowing = false
                // installUpdateRequested stays true here, so onResume calls this method again when
                // the user comes back from the settings screen.
                installManager.openInstallPermission()
            }
            .setNegativeButton(if (isBengali) "এখন নয়" else "Not now") { _, _ ->
                installPermissionDialogShowing = false
                installUpdateRequested = false
            }
            .setOnCancelListener {
                installPermissionDialogShowing = false
                installUpdateRequested = false
            }
            .show()
    }

    /**
     * Opens this app's details page in system settings. Used by the permission and
     * background-location dialogs.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    /**
     * Punch entry point. The ip argument is never read, because the server's verification result
     * supplies the public IP. It refuses without any network, then verifies the Wi-Fi identity in
     * a coroutine. An approved network goes to submitOfficeNetworkPunch; a network that is not
     * approved, on Android 13+ without Nearby Wi-Fi, asks for that permission once; otherwise the
     * outside-office path runs, and an error shows a toast.
     */
    private fun checkLocationPermissionAndPunch(ip: String) {
        if (networkVerificationInProgress) return

        if (NetworkUtils.getNetworkType(this) == NetworkType.NONE) {
            Toast.makeText(this, "Internet connection is required to punch attendance.", Toast.LENGTH_LONG).show()
            return
        }

        networkVerificationInProgress = true
        lifecycleScope.launch {
            val wifiIdentity = NetworkUtils.getWifiIdentity(this@MainActivity)
            // A blank SSID or BSSID is sent as null rather than as an empty string.
            val wifiSsid = wifiIdentity.ssid.takeIf { it.isNotBlank() }
            val wifiBssid = wifiIdentity.bssid.takeIf { it.isNotBlank() }

            when (val verification = attendanceRepository.verifyOfficeNetwork(wifiSsid, wifiBssid)) {
                is NetworkResult.Success -> {
                    if (verification.data.isApproved) {
                        wifiPermissionAttemptedForPunch = false
                        submitOfficeNetworkPunch(
                            publicIp = verification.data.publicIp,
                            wifiSsid = wifiIdentity.ssid,
                            wifiBssid = wifiIdentity.bssid,
                            verificationSource = verification.data.source
                        )
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNearbyWifiPermission() && !wifiPermissionAttemptedForPunch) {
                        // Explain the purpose before launching the system permission dialog.
                        showFeaturePermissionRequest(
                            localized("Office Wi-Fi যাচাই", "Verify office Wi-Fi"),
                            localized(
                                "আপনি approved office Wi-Fi-তে আছেন কি না যাচাই করতে Nearby Wi-Fi permission প্রয়োজন।",
                                "Nearby Wi-Fi permission is needed to verify whether you are connected to an approved office network."
                            ),
                            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
                        ) {
                            // The attempt flag is set only when the user taps Allow. Not now
                            // leaves it false, so the next punch tap asks again.
                            wifiPermissionAttemptedForPunch = true
                            retryPunchAfterWifiPermission = true
                            nearbyWifiPermissionRequest.launch(Manifest.permission.NEARBY_WIFI_DEVICES)
                        }
                    } else {
                    wifiPermissionAttemptedForPunch = false
                    continueOutsideOfficePunch(verification.data.publicIp, wifiIdentity.ssid, wifiIdentity.bssid)
                    }
                }
                is NetworkResult.Error -> {
                    wifiPermissionAttemptedForPunch = false
                    Toast.makeText(
                        this@MainActivity,
                        "Could not verify the office network. ${verification.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
                is NetworkResult.Loading -> Unit
            }

            // Cleared after whichever branch ran, including the suspended outside-office wait.
            // Branches that only show a dialog return quickly, and the retry flags restart the
            // punch later.
            networkVerificationInProgress = false
        }
    }

    /**
     * Submits a punch on an approved office network, with the Wi-Fi identity and no coordinates.
     * Device info reads "manufacturer model / Android release", for example "Acme X1 / Android
     * 14".
     */
    private fun submitOfficeNetworkPunch(
        publicIp: String,
        wifiSsid: String,
        wifiBssid: String,
        verificationSource: String?
    ) {
        // Only called once the network is approved, so the Wi-Fi identity is sent and no location.
        attendanceViewModel.punchAttendance(
            ip = publicIp,
            wifiSsid = wifiSsid.takeIf { it.isNotBlank() },
            wifiBssid = wifiBssid.takeIf { it.isNotBlank() },
            officeValidationMode = verificationSource,
            latitude = null,
            longitude = null,
            deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
        )
    }

    /**
     * Outside-office punch. It needs foreground location, location services and a usable fix; each
     * missing one shows a prompt or toast and ends this attempt. Then the view model asks the user
     * for confirmation proof, and the punch is sent from its callback.
     */
    private suspend fun continueOutsideOfficePunch(
        ipAddress: String?,
        ssid: String,
        bssid: String
    ) {
        if (!hasForegroundLocationPermission()) {
            showFeaturePermissionRequest(
                title = localized("Outside-office attendance", "Outside-office attendance"),
                message = localized(
                    "Office-\u098f\u09b0 \u09ac\u09be\u0987\u09b0\u09c7 attendance submit \u0995\u09b0\u09a4\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 current location \u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u0964",
                    "Your current location is required to submit attendance outside the office."
                ),
                permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { permissions ->
                retryPunchAfterLocationPermission = true
                // The retry flag is set only when Allow is tapped, and the location result
                // callback re-runs the punch on a grant.
                locationPermissionRequest.launch(permissions)
            }
            return
        }
        if (!liveLocationManager.isGpsEnabled()) {
            Toast.makeText(
                this,
                "You are outside the office network. Please turn on location to continue.",
                Toast.LENGTH_LONG
            ).show()
            // The resolution callback retries the punch only if the user turns location on.
            retryPunchAfterLocationServices = true
            requestLocationServicesEnabled()
            return
        }
        // Suspends for up to the full wait timeout while networkVerificationInProgress stays set.
        val location = awaitOutsidePunchLocation()
        if (location == null) {
            // Chooses the message from the last reported accuracy. A known accuracy worse than the
            // limit gives the accuracy text, truncated to whole metres (812.7 becomes "812 m"). No
            // accuracy, or an acceptable one, gives the generic text.
            val accuracy = liveLocationManager.state.value.accuracyMeters
            Toast.makeText(
                this,
                if (accuracy != null && accuracy > OutsidePunchLocation.MAX_ACCURACY_METRES) {
                    "GPS accuracy is ${accuracy.toInt()} m; 500 m or better is needed. Move to an open area or near a window and try again."
                } else {
                    "Could not get your location. Move to an open area and try again."
                },
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Runs only after the user confirms. The address prefers the live state's latest address
        // over the one captured with the fix, while the coordinates and accuracy come from the
        // fix.
        attendanceViewModel.requestOutsidePunchConfirmation { proof ->
            val address = liveLocationManager.state.value.address ?: location.address
            attendanceViewModel.punchAttendance(
                latitude = location.latitude,
                longitude = location.longitude,
                ip = ipAddress.orEmpty(),
                address = address.orEmpty(),
                isOutsideOfficePunch = true,
                wifiSsid = ssid.takeIf { it.isNotBlank() },
                wifiBssid = bssid.takeIf { it.isNotBlank() },
                selfieBase64 = proof.selfieBase64,
                selfieContentType = proof.selfieContentType,
                outsideOfficeReason = proof.reason,
                gpsAccuracyMeters = location.accuracyMeters?.toDouble(),
                deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}",
                selfieChallengeType = proof.selfieChallengeType,
                selfieChallengePassed = proof.selfieChallengePassed,
                selfieChallengePassedAtUtc = proof.selfieChallengePassedAtUtc,
                selfieFaceConfidence = proof.selfieFaceConfidence
            )
        }
    }

    /**
     * Returns at once when the current state already passes OutsidePunchLocation.isPrecise at the
     * current time. Otherwise it starts detection and waits in two phases: PRECISE_WAIT_MS for a
     * precise fix, then the rest of WAIT_TIMEOUT_MS for any usable one. It returns null if both
     * phases time out. With a 20 000 ms total and an 8 000 ms precise phase, for example, the
     * usable phase would get 12 000 ms.
     */
    private suspend fun awaitOutsidePunchLocation(): LiveLocationState? {
        val current = liveLocationManager.state.value
        if (OutsidePunchLocation.isPrecise(current, System.currentTimeMillis())) return current
        awaitingOutsidePunchLocation = true
        attendanceViewModel.setLocatingForPunch(true)
        Toast.makeText(this, "Getting your location… Please keep the app open.", Toast.LENGTH_SHORT).show()
        liveLocationManager.startDetection()
        return try {
            withTimeoutOrNull(OutsidePunchLocation.PRECISE_WAIT_MS) {
                // On a state flow, first checks the current value before later ones, so a state
                // that already qualifies ends the wait at once.
                liveLocationManager.state.first { preciseOutsidePunchLocation(it) }
            } ?: withTimeoutOrNull(OutsidePunchLocation.WAIT_TIMEOUT_MS - OutsidePunchLocation.PRECISE_WAIT_MS) {
                liveLocationManager.state.first { usableOutsidePunchLocation(it) }
            }
        } finally {
            // Runs even on timeout or cancellation, so onResume's detection stop and the view
            // model's locating indicator are both released.
            awaitingOutsidePunchLocation = false
            attendanceViewModel.setLocatingForPunch(false)
        }
    }
}

/**
 * The navigation graph that onCreate's setContent shows: login, main, kiosk and the admin, class
 * and employee screens.
 */
@Composable
internal fun AttendanceNavHost(
    mainActivity: MainActivity,
    loginViewModel: LoginViewModel,
    liveLocationState: LiveLocationState,
    apiService: AttendanceApiService,
    adminRepository: AdminRepository,
    authRepository: AuthRepository,
    attendanceRepository: AttendanceRepository,
    classEntryViewModel: ClassEntryViewModel,
    kioskViewModel: KioskViewModel,
    autoOutitemEnabled: Boolean,
    onAutoOutitemEnabledChange: (Boolean) -> Unit,
    isDarkTheme: Boolean,
    onThemeChange: (Boolean) -> Unit,
) {
    // Whether the admin's class screen offers direct entry; shared by the class screens
    val adminEntryEnabled = remember { mutableStateOf(true) }

    // Held here, above the NavHost, so the sheet's flag outlives the main destination
    val healthDialogState = remember { mutableStateOf(false) }

    // The activity's members and destinations; onCreate has already wrapped this in the theme
    with(mainActivity) {

        // Coroutine scope tied to composition
        val scope = rememberCoroutineScope()

        // Navigation controller for screen routing
        val navController = rememberNavController()

        // Observe punch result state from ViewModel
        val punchResult = attendanceViewModel.punchResult.collectAsStateWithLifecycle()
        // Delegated, so reading punchState inside the effect below gets the latest value.
        val punchState by punchResult

        // Observe punch success and punch result for LaunchedEffect keying
        val punchIsSuccess = punchState?.isSuccess
        // These are the effect's keys, so it restarts only when success or punch type changes. A
        // new result equal to the previous one in both does not run it again unless the value went
        // null in between.
        val punchTypeStr = punchState?.punchType

        // Side-effect handler for punch result: reminders and live tracking follow the punch;
        // the result itself stays for the attendance screen to show and dismiss.
        LaunchedEffect(punchIsSuccess, punchTypeStr) {
            // With no result there is nothing to handle, so a run started by the keys going
            // back to null does nothing.
            punchState ?: return@LaunchedEffect
            // handlePunchResult receives the State itself rather than a snapshot of its value.
            handlePunchResult(punchResult)
        }

        // Preferences are read once, when the graph is first shown, so the start stays put
        // after a sign-in changes them.
        val startRoute = remember {
            // Logged out → login; active kiosk for an admin → kiosk; otherwise main
            if (preferenceManager.authToken.isNullOrEmpty()) {
                Screen.Login.route
            } else if (preferenceManager.kioskActive && isAdminUser()) {
                // Kiosk is the start only for an admin with an active kiosk. A non-admin with the
                // kiosk flag set starts on Main.
                Screen.Kiosk.route
            } else {
                Screen.Main.route
            }
        }

        // Main navigation host
        NavHost(
            navController = navController,
            startDestination = startRoute,
        ) {

            // Login destination; its success callback replaces it with Main on the back stack.
            composable(Screen.Login.route) {
                loginDestination(
                    loginViewModel = loginViewModel,
                    activity = mainActivity,
                    navController = navController,
                    entry = it,
                )
            }

            // The health sheet's flag is created above the NavHost, so it outlives this
            // destination leaving composition and is still there when it comes back.
            composable(Screen.Main.route) {
                // Receives the composition-scoped coroutine scope, so a manual location refresh is
                // cancelled when the graph leaves composition.
                mainDestination(
                    activity = mainActivity,
                    scope = scope,
                    apiService = apiService,
                    loginViewModel = loginViewModel,
                    navController = navController,
                    adminRepos = adminRepository,
                    authRepository = authRepository,
                    attendanceRepos = attendanceRepository,
                    classEntryViewModel = classEntryViewModel,
                    healthDialogState = healthDialogState,
                    liveLocationState = liveLocationState,
                    isDarkTheme = isDarkTheme,
                    onThemeChange = onThemeChange,
                    entry = it,
                )
            }

            // Kiosk destination; it navigates to Main on back instead of popping, because Kiosk
            // may be the start destination.
            composable(Screen.Kiosk.route) {
                kioskDestination(
                    kioskViewModel = kioskViewModel,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            composable(Screen.AdminPendingApprovals.route) {
                // Pushed by navigateByAdminView; Back pops it.
                adminPendingApprovalsDestination(
                    activity = mainActivity,
                    adminRepository = adminRepository,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            composable(Screen.AdminSalary.route) {
                // Pushed by navigateByAdminView with the shared attendance repository; Back pops
                // it.
                adminSalaryDestination(
                    activity = mainActivity,
                    attendanceRepository = attendanceRepository,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            // This screen and MyClasses share one adminEntryEnabled state, so a flag set
            // on one is seen by the other.
            composable(Screen.AdminClassApprovals.route) {
                adminClassApprovalDestination(
                    classEntryViewModel = classEntryViewModel,
                    navController = navController,
                    adminEntryEnabled = adminEntryEnabled,
                    backStackEntry = it,
                )
            }

            composable(Screen.MyClasses.route) {
                myClassesDestination(
                    classEntryViewModel = classEntryViewModel,
                    navController = navController,
                    adminEntryEnabled = adminEntryEnabled,
                    backStackEntry = it,
                )
            }

            // branchId is read as an Int and branchName as a String; the destination falls back to
            // 0 and an empty name when either is missing.
            composable(
                route = Screen.AdminBranchStatus.route,
                arguments = listOf(
                    navArgument("branchId") { intArgument() },
                    navArgument("branchName") { stringArgument() },
                ),
            ) {
                adminBranchStatusDestination(
                    activity = mainActivity,
                    adminRepository = adminRepository,
                    attendanceRepository = attendanceRepository,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            // ── Employee Management screens ────────────────────────────────

            // List screen
            composable(Screen.EmployeeList.route) {
                // The list screen pushes the detail or create route, and Back pops it.
                employeeListDestination(
                    activity = mainActivity,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            // Detail screen
            composable(
                route = Screen.EmployeeDetail.route,
                arguments = listOf(
                    navArgument("employeeId") { employeeIdArgument(this) },
                ),
            ) {
                // Reached from the list with the selected id. Its edit action pushes the edit
                // route for the same employee.
                employeeDetailDestination(
                    activity = mainActivity,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            // Create screen
            composable(Screen.EmployeeCreate.route) {
                // Create mode: the shared form with no initial employee.
                createEmployeeDestination(
                    activity = mainActivity,
                    navController = navController,
                    backStackEntry = it,
                )
            }

            // Edit screen
            composable(
                route = Screen.EmployeeEdit.route,
                arguments = listOf(
                    navArgument("employeeId") { employeeIdArgument(this) },
                ),
            ) {
                // Edit mode: the shared form prefilled from the view model's selected employee.
                editEmployeeDestination(
                    activity = mainActivity,
                    navController = navController,
                    backStackEntry = it,
                )
            }
        }
    }
}
