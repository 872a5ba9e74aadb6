package com.brivedex.Attendance

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.kiosk.KioskViewModel
import com.brivedex.Attendance.ui.login.LoginViewModel
import com.brivedex.Attendance.ui.navigation.Screen
import com.brivedex.Attendance.ui.splash.SplashScreen
import com.brivedex.Attendance.ui.theme.BriveDexAttendanceTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * MainActivity — host activity for the Compose navigation graph.
 */
@AndroidEntryPoint
class MainActivity : AppCompatActivity() {

    // ViewModel for login screen
    private val loginViewModel: LoginViewModel by viewModels()

    // ViewModel for attendance punch
    private lateinit var attendanceViewModel: AttendanceViewModel

    // ViewModel for class entry
    private val classEntryViewModel: ClassEntryViewModel by viewModels()

    // ViewModel for kiosk mode screen
    private val kioskViewModel: KioskViewModel by viewModels()

    // Stored session data (auth token, kiosk flag, user type)
    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var repository: AttendanceRepository

    @Inject
    lateinit var authRepository: AuthRepository

    // Admin repository for approval and branch-status screens
    @Inject
    lateinit var adminRepository: AdminRepository

    @Inject
    lateinit var employeeRepository: EmployeeRepository

    @Inject
    lateinit var apiService: AttendanceApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills the @Inject fields during super.onCreate, so none of them may be read before
        // this call.
        super.onCreate(savedInstanceState)

        // Required to render edge-to-edge layouts (Android 15+ style)
        enableEdgeToEdge()

        // Render app content via Jetpack Compose
        setContent {
            // Admin tab key handed to the main screen
            val pendingAdminTab = remember { mutableStateOf<String?>(null) }

            // Online state from the application-scoped ConnectivityRepository
            val isOnline = (application as BriveDexAttendanceApp).connectivityRepository
                .isOnline.collectAsStateWithLifecycle()

            // Shared between the main screen and the class screens
            val pendingClassRefresh = remember { mutableStateOf(false) }

            // Apply Material 3 + custom color palette
            BriveDexAttendanceTheme {

                // Coroutine scope tied to composition
                val scope = rememberCoroutineScope()

                // Navigation controller for screen routing
                val navController = rememberNavController()

                // Observe punch result state from ViewModel
                val punchState by attendanceViewModel.punchResult.collectAsStateWithLifecycle()

                // Observe punch success and punch result for LaunchedEffect keying
                val punchIsSuccess = punchState?.isSuccess
                // Keying on these two fields instead of the whole state means a new result with
                // the same success flag and punch type does not restart the effect.
                val punchTypeStr = punchState?.punchType

                // Side-effect handler for punch result
                LaunchedEffect(punchIsSuccess, punchTypeStr) {
                    // With no result there is nothing to clear, so a run started by the keys going
                    // back to null does nothing.
                    punchState ?: return@LaunchedEffect
                    attendanceViewModel.clearPunchResult()
                }

                // Main navigation host
                NavHost(
                    navController = navController,
                    startDestination = Screen.Splash.route,
                ) {

                    composable(Screen.Splash.route) {
                        // Preferences are read inside this callback, so the route uses their
                        // values at the time it runs rather than when the graph was built.
                        SplashScreen {
                            // Logged out → login; active kiosk for an admin → kiosk; otherwise main
                            val route = if (preferenceManager.authToken.isNullOrEmpty()) {
                                // An empty token counts as logged out, the same as a null one.
                                Screen.Login.route
                            } else if (preferenceManager.kioskActive && isAdminUser()) {
                                // Kiosk needs both the stored flag and an admin user type; a
                                // non-admin with the flag still set lands on the main screen.
                                Screen.Kiosk.route
                            } else {
                                Screen.Main.route
                            }
                            navController.navigate(route) {
                                // Removing the splash entry, itself included, keeps Back on the
                                // next screen from returning to splash and rerunning this routing.
                                popUpTo(Screen.Splash.route) { inclusive = true }
                            }
                        }
                    }

                    composable(Screen.Login.route) {
                        LoginRoute(
                            viewModel = loginViewModel,
                            preferenceManager = preferenceManager,
                            navController = navController,
                        )
                    }

                    // The pending tab, online state and class refresh flag are created above the
                    // NavHost, so they outlive this destination leaving composition and are still
                    // there when it comes back.
                    composable(Screen.Main.route) {
                        MainRoute(
                            activity = this@MainActivity,
                            attendanceViewModel = attendanceViewModel,
                            loginViewModel = loginViewModel,
                            classEntryViewModel = classEntryViewModel,
                            navController = navController,
                            repository = repository,
                            employeeRepository = employeeRepository,
                            authRepository = authRepository,
                            adminRepository = adminRepository,
                            apiService = apiService,
                            scope = scope,
                            pendingAdminTab = pendingAdminTab,
                            isOnline = isOnline,
                            pendingClassRefresh = pendingClassRefresh,
                        )
                    }

                    composable(Screen.Kiosk.route) {
                        KioskRoute(
                            kioskViewModel = kioskViewModel,
                            navController = navController,
                        )
                    }

                    composable(Screen.AdminPendingApprovals.route) {
                        AdminPendingApprovalsRoute(
                            activity = this@MainActivity,
                            adminRepository = adminRepository,
                            navController = navController,
                        )
                    }

                    composable(Screen.AdminSalary.route) {
                        AdminSalarySummaryRoute(
                            activity = this@MainActivity,
                            adminRepository = repository,
                            navController = navController,
                        )
                    }

                    // This screen, MyClasses and the main screen share one pendingClassRefresh
                    // state, so a flag set on one is seen by the others.
                    composable(Screen.AdminClassApprovals.route) {
                        AdminClassApprovalsRoute(
                            viewModel = classEntryViewModel,
                            navController = navController,
                            pendingClassRefresh = pendingClassRefresh,
                        )
                    }

                    composable(Screen.MyClasses.route) {
                        MyClassesRoute(
                            viewModel = classEntryViewModel,
                            navController = navController,
                            pendingClassRefresh = pendingClassRefresh,
                        )
                    }

                    // These argument names must match the placeholders in
                    // Screen.AdminBranchStatus.route; branchId is parsed as an Int.
                    composable(
                        route = Screen.AdminBranchStatus.route,
                        arguments = listOf(
                            navArgument("branchId") { type = NavType.IntType },
                            navArgument("branchName") { type = NavType.StringType },
                        ),
                    ) {
                        AdminBranchStatusRoute(
                            activity = this@MainActivity,
                            adminRepository = adminRepository,
                            attendanceRepository = repository,
                            navController = navController,
                        )
                    }

                    // ── Employee Management screens ────────────────────────────────

                    // List screen
                    composable(Screen.EmployeeList.route) {
                        EmployeeListRoute(
                            activity = this@MainActivity,
                            navController = navController,
                            preferenceManager = preferenceManager,
                        )
                    }

                    // Detail screen
                    composable(
                        route = Screen.EmployeeDetail.route,
                        arguments = listOf(
                            navArgument("employeeId") { type = NavType.IntType },
                        ),
                    ) {
                        EmployeeDetailRoute(
                            activity = this@MainActivity,
                            navController = navController,
                        )
                    }

                    // Create screen
                    composable(Screen.EmployeeCreate.route) {
                        EmployeeCreateRoute(
                            activity = this@MainActivity,
                            navController = navController,
                        )
                    }

                    // Edit screen
                    composable(
                        route = Screen.EmployeeEdit.route,
                        arguments = listOf(
                            navArgument("employeeId") { type = NavType.IntType },
                        ),
                    ) {
                        EmployeeEditRoute(
                            activity = this@MainActivity,
                            navController = navController,
                        )
                    }
                }
            }
        }
    }

    /**
     * Only "Owner" and "BranchAdmin" count, compared ignoring case; a null or any other value
     * gives false.
     */
    private fun isAdminUser(): Boolean {
        val userType = preferenceManager.primaryUserType
        return userType.equals("Owner", ignoreCase = true) ||
            userType.equals("BranchAdmin", ignoreCase = true)
    }

}
