package com.brivedex.Attendance

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.admin.AdminBranchStatusScreen
import com.brivedex.Attendance.ui.employee.CreateEditEmployeeScreen
import com.brivedex.Attendance.ui.employee.EmployeeDetailScreen
import com.brivedex.Attendance.ui.employee.EmployeeListScreen
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.navigation.Screen
import com.brivedex.Attendance.util.LiveLocationManager

class MainActivity : AppCompatActivity() {

    /**
     * Set once by the activity and read by the companion destinations. Reading it before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var preferenceManager: PreferenceManager
        private set
    lateinit var liveLocationManager: LiveLocationManager
        private set

    private var awaitingOutsidePunchLocation = false
    private var batteryDialogShowing = false
    private lateinit var employeeViewModel: EmployeeViewModel
    private var exactAlarmDialogShowing = false
    private var installUpdateRequested = false
    private var languageDialogShowing = false
    private var reminderOnboardingStarted = false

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
            // A missing branchId becomes 0 and a missing branchName becomes an empty string.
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
            // All four employee destinations use the activity's single EmployeeViewModel, so its
            // state is shared across them.
            val employeeViewModel = activity.employeeViewModel

            EmployeeListScreen(
                viewModel = employeeViewModel,
                onNavigateToDetail = { id, _, _ ->
                    navController.navigate(Screen.EmployeeDetail.createRoute(id))
                },
                onNavigateToCreate = { _, _ ->
                    navController.navigate(Screen.EmployeeCreate.route)
                },
                onNavigateBack = { navController.popBackStack() }
            )
        }

        /**
         * The id is declared LongType, so it has to be read with getLong. getInt would return its
         * default.
         */
        private fun employeeIdArgument(argument: NavArgumentBuilder) {
            argument.type = NavType.LongType
        }

        @OptIn(ExperimentalAnimationApi::class, ExperimentalSharedTransitionApi::class)
        @Composable
        fun AnimatedContentScope.employeeDetailDestination(
            activity: MainActivity,
            navController: NavHostController,
            backStackEntry: NavBackStackEntry
        ) {
            // If the argument is missing, the id falls back to 0L.
            val id = backStackEntry.arguments?.getLong("employeeId") ?: 0L
            val employeeViewModel = activity.employeeViewModel

            EmployeeDetailScreen(
                viewModel = employeeViewModel,
                employeeId = id,
                onNavigateEdit = { employeeId -> navController.navigate(Screen.EmployeeEdit.createRoute(employeeId)) },
                onNavigateBack = { navController.popBackStack() }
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

            CreateEditEmployeeScreen(
                viewModel = employeeViewModel,
                employeeDetail = null,
                onNavigateBack = { navController.popBackStack() }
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

            // This is collected only while the lifecycle is at least STARTED. A new selection
            // recomposes the form.
            val detailState = employeeViewModel.selectedEmployee.collectAsStateWithLifecycle()
            val detail = detailState.value

            // The form gets its employee from selectedEmployee, not from the route's id.
            CreateEditEmployeeScreen(
                viewModel = employeeViewModel,
                employeeDetail = detail,
                onNavigateBack = { navController.popBackStack() }
            )
        }
    }

    /**
     * Location handling runs first, whether or not a user is signed in. Tracking policy and
     * reminder onboarding need a non-empty auth token.
     */
    override fun onResume() {
        super.onResume()
        ensureLocationPermissionAndStart()
        if (!preferenceManager.authToken.isNullOrEmpty()) {
            refreshLiveTrackingPolicy()
            // Onboarding resumes only if it was already started and no language, exact-alarm or
            // battery dialog is open, so a second dialog is not stacked over one still showing.
            if (reminderOnboardingStarted &&
                !languageDialogShowing &&
                !exactAlarmDialogShowing &&
                !batteryDialogShowing
            ) {
                continueReminderOnboarding()
            }
        }
        // A pending install request from onNewIntent is retried on every resume until the flag is
        // cleared.
        if (installUpdateRequested) {
            requestInstallReadyUpdate()
        }
        // The update check waits until a language has been chosen, except for admin users.
        if (preferenceManager.hasAppLanguageSelection || isAdminUser()) {
            checkForAppUpdate()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent)
        if (intent.getBooleanExtra("install_update", false)) {
            installUpdateRequested = true
            requestInstallReadyUpdate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Monitoring ends with the activity.
        liveLocationManager.stopMonitoring()
    }

    // Left untouched while an outside-punch location request is pending.
    private fun ensureLocationPermissionAndStart() {
        if (awaitingOutsidePunchLocation) return
        liveLocationManager.stopLocationDetection()
    }
}
