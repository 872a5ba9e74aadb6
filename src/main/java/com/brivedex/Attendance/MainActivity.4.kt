package com.brivedex.Attendance

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.reminder.AttendanceReminderWork
import com.brivedex.Attendance.service.LiveTrackingService
import com.brivedex.Attendance.ui.admin.AdminPendingApprovalsScreen
import com.brivedex.Attendance.ui.admin.AdminSalaryScreen
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.AdminClassApprovalScreen
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.classes.MyClassesScreen
import com.brivedex.Attendance.ui.kiosk.KioskScreen
import com.brivedex.Attendance.ui.kiosk.KioskViewModel
import com.brivedex.Attendance.ui.login.LoginViewModel
import com.brivedex.Attendance.ui.main.AdminView
import com.brivedex.Attendance.ui.navigation.Screen
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.work.WorkManagerScheduler
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class MainActivity : AppCompatActivity() {
    lateinit var preferenceManager: PreferenceManager
    lateinit var liveLocationManager: LiveLocationManager

    private lateinit var attendanceViewModel: AttendanceViewModel

    private fun logout(
        activity: MainActivity,
        loginViewModel: LoginViewModel,
        navController: NavHostController,
        apiService: AttendanceApiService
    ) {
        // Tracking, sync, blocker checks and reminders are stopped before the session is cleared
        // so none of them keeps running for a signed-out user.
        activity.liveLocationManager.stopMonitoring()
        LiveTrackingService.stop(activity)
        WorkManagerScheduler.cancelPendingSync(activity)
        WorkManagerScheduler.cancelLiveTrackingBlockerChecks(activity)
        AttendanceReminderWork.cancelAll(activity)
        // Both values are read before clear() below, which would otherwise leave nothing to send
        // to the server.
        val refreshToken = activity.preferenceManager.getRefreshToken()
        val deviceId = activity.preferenceManager.getDeviceId()
        if (!refreshToken.isNullOrBlank()) {
            // Revoke the server session in the background; local state is cleared regardless
            activity.lifecycleScope.launch {
                // Any failure here, such as no network or an expired token, is swallowed so logout
                // never depends on the server answering.
                runCatching { apiService.logout(refreshToken, deviceId) }
            }
        }
        activity.preferenceManager.clear()
        // Called after clear() so the view model sees the emptied session rather than the old one.
        activity.attendanceViewModel.onSessionChanged()
        loginViewModel.resetState()
        navController.navigate(Screen.Login.route) {
            // Popping up to the graph itself, inclusive, empties the whole back stack, so Back
            // from Login cannot return to a signed-in screen.
            popUpTo(navController.graph.id) { inclusive = true }
            // Prevents a second Login entry if Login is already on top.
            launchSingleTop = true
        }
    }

    private fun NavArgumentBuilder.intArgument() {
        type = NavType.IntType
    }

    private fun NavArgumentBuilder.stringArgument() {
        type = NavType.StringType
    }

    private fun markFlagTrue(flag: MutableState<Boolean>) {
        flag.value = true
    }

    @Composable
    private fun AnimatedContentScope.kioskDestination(
        kioskViewModel: KioskViewModel,
        navController: NavHostController,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // Keyed on navController so the same lambda survives recomposition and KioskScreen is not
        // recomposed for a new callback.
        val onBackFromKiosk = remember(navController) {
            {
                navController.navigate(Screen.Main.route) {
                    // Kiosk is removed from the back stack, so Back from Main leaves the app
                    // instead of reopening the kiosk.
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
    private fun AnimatedContentScope.adminPendingApprovalsDestination(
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
    private fun AnimatedContentScope.adminSalaryDestination(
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

    @Composable
    private fun AnimatedContentScope.adminClassApprovalDestination(
        classEntryViewModel: ClassEntryViewModel,
        navController: NavHostController,
        adminEntryEnabled: MutableState<Boolean>,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // Reading value here subscribes this destination, so toggling the flag recomposes the
        // screen with the new setting.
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
    private fun AnimatedContentScope.myClassesDestination(
        classEntryViewModel: ClassEntryViewModel,
        navController: NavHostController,
        adminEntryEnabled: MutableState<Boolean>,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val enabled = adminEntryEnabled.value
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        MyClassesScreen(
            viewModel = classEntryViewModel,
            adminEntryEnabled = enabled,
            onBackClick = onBack
        )
    }

    private fun navigateByAdminView(
        navController: NavHostController,
        adminView: AdminView
    ) {
        // Any AdminView not listed below is ignored and causes no navigation.
        when (adminView) {
            is AdminView.PendingApprovals -> navController.navigate(Screen.AdminPendingApprovals.route)
            is AdminView.Salary -> navController.navigate(Screen.AdminSalary.route)
            is AdminView.Kiosk -> navController.navigate(Screen.Kiosk.route)
            is AdminView.BranchStatus -> {
                // The name is percent-encoded so spaces, slashes or '?' in it cannot split the
                // route; "North / East" becomes "North%20%2F%20East".
                val encodedName = Uri.encode(adminView.name)
                navController.navigate(Screen.AdminBranchStatus.createRoute(adminView.id, encodedName))
            }
            else -> Unit
        }
    }
}
