/*
 * Wraps Retrofit calls so callers get a NetworkResult instead of a raw Response or a thrown
 * exception. safeApiCall returns Success only for a successful status with a non-null body.
 * Otherwise it builds an Error from one of three sources: the server's JSON or HTML error body, a
 * fixed text for the status code, or a redirect note. Exceptions other than cancellation also
 * become Error messages, and the private helpers below hold no state.
 */
package com.brivedex.Attendance.data.remote

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

import org.json.JSONObject

import retrofit2.Response

sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    /**
     * HTTP failures carry the status code. Exceptions carry null, except the web-page parse case,
     * which gets 502.
     */
    data class Error(val message: String, val code: Int? = null) : NetworkResult<Nothing>()
    data object Loading : NetworkResult<Nothing>()
}

suspend fun <T : Any> safeApiCall(
    apiCall: suspend () -> Response<T>
): NetworkResult<T> {
    return try {
        val response = apiCall()

        if (response.isSuccessful) {

            val body = response.body()

            // A successful status with no body, such as a 204, still becomes an Error, and that
            // Error has no code.
            if (body != null) {
                NetworkResult.Success(body)
            } else {
                NetworkResult.Error("Empty response from server")
            }

        } else {

            // A missing error body becomes an empty string, which extractServerErrorMessage treats
            // as blank and turns into null.
            val errorBody = response.errorBody()?.string().orEmpty()

            val requestUrl = response.raw().request.url.toString()

            val serverMessage = extractServerErrorMessage(
                raw = errorBody,
                requestUrl = requestUrl
            )

            val redirectLocation =
                response.headers()["Location"]

            // A parsed server message takes priority over the per-status text. For example, a 401
            // with {"message":"API authentication required."} normalizes to the session-expired
            // text.
            val fallbackMessage =
                serverMessage?.let { normalizeServerMessage(it) }
                    ?: when (response.code()) {

                        400 ->
                            "Invalid request. Please check your inputs."

                        401 ->
                            "Session expired. Please login again."

                        403 ->
                            "You don't have permission to perform this action."

                        404 ->
                            "Requested resource not found."

                        406 ->
                            "API host returned HTTP 406 Not Acceptable for $requestUrl. Please check that the app is pointing to the Attendance API server, not a web landing page."

                        500 ->
                            "Server is currently down. Please try again later."

                        // Redirects are described below using the Location header.
                        301, 302, 303, 307, 308 ->
                            null

                        else ->
                            "Error ${response.code()}: ${response.message()}"
                    }

            // Only the redirect codes leave fallbackMessage null, so only they reach this text.
            // The Location header is appended when present.
            NetworkResult.Error(
                message =
                    fallbackMessage
                        ?: "API request was redirected${redirectLocation?.let { " to $it" }.orEmpty()} from $requestUrl. Please check the API domain and server web.config.",
                code = response.code()
            )
        }

    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating instead of being reported as an
        // Error.
        throw e

    } catch (e: Exception) {

        val message = when (e) {

            is UnknownHostException ->
                "No internet connection. Please check your network."

            is SocketTimeoutException ->
                "Server connection timed out. Please try again."

            is SerializationException ->
                apiResponseFormatMessage(e)

            is IllegalStateException ->
                apiResponseFormatMessage(e)

            else ->
                e.localizedMessage ?: "An unexpected error occurred"
        }

        // Only messages beginning with the web-page prefix get 502. That text comes from
        // apiResponseFormatMessage when the exception detail contains HTML.
        NetworkResult.Error(
            message = message,
            code = if (message.startsWith(API_RESPONSE_FORMAT_PREFIX)) 502 else null
        )
    }
}

/**
 * Any message containing the authentication phrase, in any case, maps to the session-expired text.
 * Other messages pass through unchanged.
 */
private fun normalizeServerMessage(message: String): String {
    return when {
        message.equals("API authentication required.", ignoreCase = true) ->
            "Session expired. Please login again."

        message.contains("API authentication required", ignoreCase = true) ->
            "Session expired. Please login again."

        else -> message
    }
}

private const val API_RESPONSE_FORMAT_PREFIX =
    "Server returned a web page instead of API JSON."

/**
 * First tries the body as a JSON object and joins its message, error and path fields into lines.
 * For example, {"message":"Bad","path":"/api/x"} becomes "Bad\nAPI: /api/x". Missing keys give
 * empty strings from optString and are dropped. Returns null for a blank body, for JSON with none
 * of the three fields, or for non-JSON that is not recognizably HTML.
 */
private fun extractServerErrorMessage(
    raw: String,
    requestUrl: String? = null
): String? {

    val cleaned = raw.trim()

    if (cleaned.isBlank()) return null

    return try {

        val json = JSONObject(cleaned)

        val message =
            json.optString("message").ifBlank { null }

        val detail =
            json.optString("error").ifBlank { null }

        val path =
            json.optString("path").ifBlank { null }

        listOfNotNull(
            message,
            detail?.let { "Detail: $it" },
            path?.let { "API: $it" }
        ).joinToString("\n")
            .ifBlank { null }

    } catch (e: Exception) {

        // Reached when parsing as a JSON object throws, for example on a JSON array or an HTML
        // page.
        if (looksLikeHtml(cleaned)) {

            // The lazy match takes the first h1–h3 heading, strips inner tags and replaces &nbsp;
            // with a space. For example, "<h2>Server <b>Error</b></h2>" gives "Server Error".
            val htmlMessage =
                Regex("<h[1-3][^>]*>(.*?)</h[1-3]>", RegexOption.IGNORE_CASE)
                    .find(cleaned)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.replace(Regex("<[^>]+>"), "")
                    ?.replace("&nbsp;", " ")
                    ?.trim()
                    ?.ifBlank { null }

            htmlMessage?.let {
                "Server returned an HTML error page${requestUrl?.let { url -> " from $url" }.orEmpty()}: $it"
            }

        } else {
            null
        }
    }
}

private fun looksLikeHtml(value: String): Boolean {

    // Only the first 200 characters are checked, lowercased. Doctype and html must open the text,
    // while head or body may appear anywhere in that window.
    val prefix = value.take(200).lowercase()

    return prefix.startsWith("<!doctype html") ||
            prefix.startsWith("<html") ||
            prefix.contains("<head") ||
            prefix.contains("<body")
}

/**
 * Classifies parse exceptions by their message text. HTML in the detail means a web page was
 * served, and a JSON token error means a shape mismatch. Anything else is the raw detail or a
 * default text.
 */
private fun apiResponseFormatMessage(error: Throwable): String {

    val detail = error.message.orEmpty()
    val lowerDetail = detail.lowercase()

    return when {
        lowerDetail.contains("<!doctype html") || lowerDetail.contains("<html") ->
            "Server returned a web page instead of API JSON. Please upload/deploy the latest web API to the configured server, or check whether the session was redirected to the web login page."

        lowerDetail.contains("unexpected json token") ->
            "The API returned attendance data in an unsupported format. Please update the app and web API, then try again."

        else ->
            detail.ifBlank { "Could not read server response." }
    }
}
