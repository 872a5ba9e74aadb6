/*
 * Makes real calls through RetrofitClient against the test backend with a signed-in session to
 * check the refresh on a 401. An unknown access token gets a new token pair and the call succeeds.
 * When the server rejects the refresh, the caller receives the original 401 and the stored access
 * token is left as it was.
 */
package com.brivedex.Attendance.data.remote

import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** RetrofitClient's authenticator: a 401 spends the refresh token once and retries the call. */
@RunWith(RobolectricTestRunner::class)
class RetrofitClientRefreshTest {
    @Before
    fun startServer() {
        TestBackend.start()
    }

    @After
    fun stopServer() = TestBackend.stop()

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val prefs = TestBackend.signIn(ApplicationProvider.getApplicationContext())
        val spentRefreshToken = prefs.refreshToken
        // The server does not know this token, so the first request is refused with a 401 and the
        // refresh path runs.
        prefs.authToken = "expired-access-token"

        val result = safeApiCall { RetrofitClient.apiService.getOfficeIp() }

        assertTrue("$result", result is NetworkResult.Success)
        assertNotEquals("expired-access-token", prefs.authToken)
        // The refresh token is spent: a new one is stored alongside the new access token.
        assertNotEquals(spentRefreshToken, prefs.refreshToken)

        // A stored token that already carries "Bearer " is refreshed the same way.
        prefs.authToken = "Bearer expired-access-token"
        val again = safeApiCall { RetrofitClient.apiService.getOfficeIp() }
        assertTrue("$again", again is NetworkResult.Success)
    }

    @Test
    fun rejectedRefreshEndsWithTheCallersUnauthorized() = runBlocking {
        val prefs = TestBackend.signIn(ApplicationProvider.getApplicationContext())
        // Both tokens are unknown to the server, so the refresh itself fails.
        prefs.saveAuthTokens("expired-access-token", "revoked-refresh-token")

        val result = safeApiCall { RetrofitClient.apiService.getOfficeIp() }

        assertEquals(401, (result as NetworkResult.Error).code)
        assertEquals("expired-access-token", prefs.authToken)
    }
}
