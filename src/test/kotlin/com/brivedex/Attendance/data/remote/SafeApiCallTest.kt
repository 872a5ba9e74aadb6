/*
 * Plain JUnit tests without Robolectric. They feed safeApiCall hand-built Retrofit responses and
 * thrown exceptions, then compare the whole NetworkResult.Error, message and code together. They
 * pin the message rules: a server message with its path, a status text for an empty body, session
 * expiry for the authentication message, the heading of an HTML page, an empty success body, and
 * the codes for no response and for unreadable content.
 */
package com.brivedex.Attendance.data.remote

import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

/** How safeApiCall turns failed calls into NetworkResult.Error. */
class SafeApiCallTest {
    private fun errorBody(text: String, type: String = "application/json") = text.toResponseBody(type.toMediaType())

    @Test
    fun serverMessageAndPathWinOverStatusText() = runBlocking {
        val result = safeApiCall<String> { Response.error(400, errorBody("""{"message":"Bad date","path":"/api/x"}""")) }
        // The message comes first, then a new line with "API: " and the path.
        assertEquals(NetworkResult.Error("Bad date\nAPI: /api/x", 400), result)
    }

    @Test
    fun statusTextWhenTheBodySaysNothing() = runBlocking {
        val result = safeApiCall<String> { Response.error(500, errorBody("")) }
        assertEquals(NetworkResult.Error("Server is currently down. Please try again later.", 500), result)
    }

    @Test
    fun authenticationMessageBecomesSessionExpired() = runBlocking {
        val result = safeApiCall<String> { Response.error(401, errorBody("""{"message":"API authentication required."}""")) }
        assertEquals(NetworkResult.Error("Session expired. Please login again.", 401), result)
    }

    @Test
    fun htmlErrorPageIsNamedByItsHeading() = runBlocking {
        val result = safeApiCall<String> { Response.error(404, errorBody("<html><body><h1>Not <b>here</b></h1></body></html>", "text/html")) }
        // The URL is the one Retrofit's Response.error gives its dummy request. The heading's
        // inner tags are stripped, so "Not <b>here</b>" becomes "Not here".
        assertEquals(NetworkResult.Error("Server returned an HTML error page from http://localhost/: Not here", 404), result)
    }

    @Test
    fun emptySuccessBodyIsAnError() = runBlocking {
        val result = safeApiCall<String> { Response.success(null) }
        // No HTTP code is given, since the call itself succeeded.
        assertEquals(NetworkResult.Error("Empty response from server"), result)
    }

    @Test
    fun noResponseHasNoCodeAndAFormatErrorHas502() = runBlocking {
        assertEquals(
            NetworkResult.Error("No internet connection. Please check your network.", null),
            safeApiCall<String> { throw UnknownHostException("attendance-portal.example") },
        )
        val format = safeApiCall<String> { throw SerializationException("Unexpected JSON token at offset 0: <!DOCTYPE html>") }
        assertEquals(502, (format as NetworkResult.Error).code)
    }
}
