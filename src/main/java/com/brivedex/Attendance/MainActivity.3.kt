package com.brivedex.Attendance

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.reminder.AttendanceReminderWork
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.login.LoginScreen
import com.brivedex.Attendance.ui.login.LoginViewModel
import com.brivedex.Attendance.ui.main.AdminView
import com.brivedex.Attendance.ui.main.MainScreen
import com.brivedex.Attendance.ui.navigation.Screen
import com.brivedex.Attendance.ui.tracking.TrackingHealthDialog
import com.brivedex.Attendance.util.BiometricHelper
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.work.WorkManagerScheduler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var attendanceViewModel: AttendanceViewModel
    private lateinit var employeeViewModel: EmployeeViewModel
    lateinit var liveLocationManager: LiveLocationManager
    lateinit var preferenceManager: PreferenceManager

    @Composable
    private fun AnimatedContentScope.loginDestination(
        loginViewModel: LoginViewModel,
        activity: MainActivity,
        navController: NavHostController,
        entry: NavBackStackEntry
    ) {
        LoginScreen(
            viewModel = loginViewModel,
            onLoginSuccess = remember(activity, navController) {
                {
                    // Biometric login is switched on automatically after a password login, but
                    // only on devices where BiometricHelper reports it available.
                    if (BiometricHelper.isAvailable(this@MainActivity)) {
                        preferenceManager.setBiometricEnabled(true)
                    }
                    val userId = preferenceManager.getUserId()
                    // With no stored user id, Crashlytics is left untagged instead of being given
                    // a null id.
                    if (userId != null) {
                        FirebaseCrashlytics.getInstance().setUserId(userId)
                    }
                    // The token arrives asynchronously, possibly after navigation below, and is
                    // stored only on success. On failure the previously saved token stays.
                    FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                        preferenceManager.setFcmToken(token)
                    }
                    WorkManagerScheduler.cancelPendingSync(this@MainActivity)
                    WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this@MainActivity)
                    attendanceViewModel.onSessionChanged()
                    AttendanceReminderWork.scheduleRefresh(this@MainActivity)
                    startReminderOnboarding()
                    refreshLiveTrackingPolicy()
                    navController.navigate(Screen.Main.route) {
                        // Removing the login entry inclusively keeps Back on the main screen from
                        // returning to login after a successful sign-in.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            },
            onBiometricLogin = remember(activity, loginViewModel) {
                {
                    BiometricHelper.authenticate(
                        activity = activity,
                        onSuccess = { loginViewModel.onBiometricSuccess() },
                        onError = { error -> loginViewModel.onBiometricError(error) }
                    )
                }
            }
        )
    }

    @Composable
    private fun AnimatedContentScope.mainDestination(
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
        liveLocationState: State<LiveLocationState>,
        darkThemeState: MutableState<Boolean>,
        entry: NavBackStackEntry
    ) {
        // Both flags delegate to caller-owned state, so writes here change that shared state
        // rather than a local copy.
        var showHealthDialog by healthDialogState
        var isDarkTheme by darkThemeState

        if (showHealthDialog) {
            // The dialog is drawn alongside MainScreen. Dismissing only clears the flag, which
            // onHealthSheetRequest sets again.
            TrackingHealthDialog(
                rows = trackingRequirementRows(),
                onDismiss = remember { { showHealthDialog = false } }
            )
        }

        MainScreen(
            viewModel = attendanceViewModel,
            preferenceManager = preferenceManager,
            liveLocationState = liveLocationState.value,
            liveLocationManager = liveLocationManager,
            isDarkTheme = isDarkTheme,
            onThemeToggle = remember(activity) {
                {
                    // The flag is flipped first, so setDarkTheme persists the new value, not the
                    // old one.
                    isDarkTheme = !isDarkTheme
                    preferenceManager.setDarkTheme(isDarkTheme)
                }
            },
            onPunchIn = remember(activity) { { ip: String -> checkLocationPermissionAndPunch(ip) } },
            onOpenGpsSettings = remember(activity) { { liveLocationManager.openGpsSettings(this@MainActivity) } },
            onRefresh = remember(scope, activity) {
                {
                    // Manual refresh runs in the caller's scope and is flagged as not the initial
                    // sync.
                    scope.launch {
                        startMainSync(isInitialSync = false)
                    }
                }
            },
            onMainAction = remember(activity, apiService, loginViewModel, navController) {
                { logout(loginViewModel, navController, apiService) }
            },
            authRepos = authRepository,
            attendanceRepos = attendanceRepos,
            adminRepos = adminRepos,
            employeeViewModel = employeeViewModel,
            vm = classEntryViewModel,
            onAdminSelected = remember(navController) {
                { view: AdminView -> navController.navigate(view.route) }
            },
            onHealthSheetRequest = remember { { showHealthDialog = true } }
        )
    }
}
