/*
 * Checks that LoginViewModel.login, run against the test backend, ends in Success. It also checks
 * that PreferenceManager then holds the refresh token, the trimmed email and the role string.
 */
package com.brivedex.Attendance.ui.login

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.testing.InMemoryAndroidKeyStore
import com.brivedex.Attendance.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signing in through LoginViewModel keeps the server's session in PreferenceManager. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    @Before fun setUp() { TestBackend.start() }
    @After fun tearDown() = TestBackend.stop()

    @Test
    fun signInKeepsTheSession() {
        // Installed before PreferenceManager is built, so anything it opens in the Android key
        // store is present under Robolectric.
        InMemoryAndroidKeyStore.install()
        val prefs = PreferenceManager(ApplicationProvider.getApplicationContext())
        // RetrofitClient is initialised with these prefs before apiService is read for the
        // repository.
        RetrofitClient.init(prefs)
        val vm = LoginViewModel(AuthRepository(RetrofitClient.apiService), prefs)

        // The email is padded with spaces; the stored email must equal it without them.
        vm.login(" ${TestBackend.ADMIN_EMAIL} ", TestBackend.ADMIN_PASSWORD)
        // Up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 s in all, while
        // the state is Loading; once the state changes, the remaining rounds do nothing.
        repeat(200) { if (vm.uiState.value is LoginUiState.Loading) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }

        assertEquals(LoginUiState.Success, vm.uiState.value)
        assertNotNull(prefs.refreshToken)
        assertEquals(TestBackend.ADMIN_EMAIL, prefs.userEmail)
        assertEquals("Admin", prefs.userRoles)
    }
}
