/*
 * Checks signing in through AuthRepository against the StubServer that TestBackend starts before
 * each test and stops after it. The first test signs in with TestBackend.signIn and confirms that
 * a second PreferenceManager reads the same token back. It then makes an authorized request with
 * the saved session. The second test sends a wrong password and expects the server's own message
 * and status code back as a NetworkResult.Error.
 */
package com.brivedex.Attendance.data.repository

import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.LoginRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.remote.safeApiCall
import com.brivedex.Attendance.testing.InMemoryAndroidKeyStore
import com.brivedex.Attendance.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in through AuthRepository against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    @Before
    fun startServer() {
        TestBackend.start()
    }

    @After
    fun stopServer() = TestBackend.stop()

    @Test
    fun signedInSessionIsKeptAndAuthorizesCalls() = runBlocking {
        val prefs = TestBackend.signIn(ApplicationProvider.getApplicationContext())

        assertTrue(prefs.secureStorageAvailable)
        // A fresh PreferenceManager reads the tokens back from secure storage.
        val reread = PreferenceManager(ApplicationProvider.getApplicationContext())
        assertEquals(prefs.authToken, reread.authToken)
        // prefs.userId was filled by signIn from the login response, so the request runs under the
        // session just saved; the message argument of assertTrue prints the actual result if it is
        // not a Success.
        val requests = safeApiCall { RetrofitClient.apiService.getMyRequests(prefs.userId!!) }
        assertTrue("$requests", requests is NetworkResult.Success)
    }

    @Test
    fun wrongPasswordGivesTheServersMessage() = runBlocking {
        // This test does not go through signIn, so it installs the key store itself, before the
        // PreferenceManager is built.
        InMemoryAndroidKeyStore.install()
        RetrofitClient.init(PreferenceManager(ApplicationProvider.getApplicationContext()))

        val result = AuthRepository(RetrofitClient.apiService).login(LoginRequest(TestBackend.EMPLOYEE_EMAIL, "wrong-password"))

        // assertEquals compares the whole Error value, so both the message text and the 401 code
        // must match.
        assertEquals(NetworkResult.Error("Invalid email or password.", 401), result)
    }
}
