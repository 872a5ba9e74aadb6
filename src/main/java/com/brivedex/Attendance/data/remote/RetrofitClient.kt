/*
 * Builds one shared OkHttp client and Retrofit service for the attendance API. Each request goes
 * through an interceptor. The interceptor adds Accept, User-Agent and a Bearer Authorization
 * header taken from the PreferenceManager passed to init. It then turns redirects and HTML pages
 * on /api/ paths into a 502 JSON error. When a response is challenged, OkHttp calls the
 * authenticator. Under a lock, the authenticator either retries with a token another thread
 * already stored, or posts the refresh token, saves the new pair and retries. Call init before the
 * first request, or no token is attached and refresh is skipped.
 */
package com.brivedex.Attendance.data.remote

import com.brivedex.Attendance.data.local.PreferenceManager
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Retrofit

object RetrofitClient {
    const val BASE_URL = "https://attendance-portal.example/"

    /**
     * A Java system property of this name (a URL ending in '/') points the app at another server,
     * such as the local stand-in; without it BASE_URL is used.
     */
    const val BASE_URL_PROPERTY = "attendance.baseUrl"

    /**
     * The property is read on every access. apiService takes it only once, when it is first built,
     * so a later change only affects the refresh URL.
     */
    val baseUrl: String get() = System.getProperty(BASE_URL_PROPERTY) ?: BASE_URL

    /**
     * Stays null until init runs. While it is null, no Authorization header is sent and the
     * authenticator gives up at once.
     */
    private var preferenceManager: PreferenceManager? = null

    /**
     * coerceInputValues puts defaults in place of nulls or unknown enum values for non-nullable
     * fields. encodeDefaults makes default values get written.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        coerceInputValues = true
    }

    /**
     * Makes concurrent 401 responses take turns, so only one of them calls the refresh endpoint
     * and the rest reuse its result.
     */
    private val refreshLock = Any()

    private val authInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36")

        // The stored token may or may not carry the prefix. "abc" becomes "Bearer abc", and
        // "bearer abc" is sent unchanged.
        preferenceManager?.authToken?.let { rawToken ->
            val normalizedToken = if (rawToken.startsWith("Bearer ", ignoreCase = true)) {
                rawToken
            } else {
                "Bearer $rawToken"
            }
            requestBuilder.header("Authorization", normalizedToken)
        }

        val request = requestBuilder.build()
        // Normalizing here covers every response, including retries built by the authenticator.
        normalizeApiResponse(request, chain.proceed(request))
    }

    private val tokenAuthenticator = Authenticator { _, response ->
        val path = response.request.url.encodedPath
        // Login and refresh failures are not retried, because the refresh call uses this same
        // client. A count above 1 means the request was already retried once, so a second 401 ends
        // the loop.
        if (path.endsWith("/login", ignoreCase = true) ||
            path.endsWith("/refresh", ignoreCase = true) ||
            responseCount(response) > 1
        ) {
            return@Authenticator null
        }

        synchronized(refreshLock) {
            val prefs = preferenceManager ?: return@synchronized null
            // Reduce the header and the stored token to the bare token so they compare.
            val usedToken = response.request.header("Authorization")
                ?.removePrefix("Bearer ")
                ?.removePrefix("bearer ")

            // Another request may already have refreshed the token; retry with it instead of refreshing again
            val latestAccessToken = prefs.authToken?.removePrefix("Bearer ")?.removePrefix("bearer ")
            // If the request used "old" and the preferences now hold "new", it retries with "new"
            // and makes no network call.
            if (!latestAccessToken.isNullOrBlank() && latestAccessToken != usedToken) {
                return@synchronized response.request.newBuilder()
                    .header("Authorization", "Bearer $latestAccessToken")
                    .build()
            }

            // With no refresh token, returning null hands the original 401 back to the caller.
            val refreshToken = prefs.refreshToken ?: return@synchronized null
            val payload = JSONObject()
                .put("refreshToken", refreshToken)
                .put("deviceId", prefs.deviceId)
                .toString()
                .toRequestBody("application/json".toMediaType())

            val refreshRequest = Request.Builder()
                .url("${baseUrl}api/AccountApi/refresh")
                .header("Accept", "application/json")
                .header("X-Device-Id", prefs.deviceId)
                .post(payload)
                .build()

            // This goes through the same client, so the interceptor runs on it and attaches the
            // stored access token. A 401 here stops at the path check above.
            okHttpClient.newCall(refreshRequest).execute().use { refreshResponse ->
                if (!refreshResponse.isSuccessful) return@synchronized null
                val responseText = refreshResponse.body?.string().orEmpty()
                val json = runCatching { JSONObject(responseText) }.getOrNull()
                    ?: return@synchronized null
                val newToken = json.optString("token")
                val newRefreshToken = json.optString("refreshToken")

                // optString returns "" for a missing key, so a response without either field ends
                // the refresh.
                if (newToken.isBlank() || newRefreshToken.isBlank()) return@synchronized null
                // If saving fails, no retry happens and the caller gets the 401.
                if (!prefs.saveAuthTokens(newToken, newRefreshToken)) return@synchronized null

                response.request.newBuilder()
                    .header("Authorization", "Bearer $newToken")
                    .build()
            }
        }
    }

    /**
     * Counts the response chain. The first 401 gives 1, and a 401 on the retry gives 2.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    /**
     * Built lazily on first use. Redirects are turned off so that 3xx responses reach
     * normalizeApiResponse and are not followed.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .authenticator(tokenAuthenticator)
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun getAuthorizedHttpClient(): OkHttpClient = okHttpClient
    
    val apiService: AttendanceApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(AttendanceApiService::class.java)
    }
    
    /**
     * Only stores the reference. Requests made before this call carry no token.
     */
    fun init(pref: PreferenceManager) {
        this.preferenceManager = pref
    }

    // Turns redirects and HTML pages on /api/ paths into a JSON error the API layer can parse
    private fun normalizeApiResponse(request: Request, response: Response): Response {
        // Only paths starting with /api/ are rewritten; everything else passes through unchanged.
        val isApiRequest = request.url.encodedPath.startsWith("/api/", ignoreCase = true)
        if (!isApiRequest) return response

        val locationHeader = response.header("Location")
        // For example, a 302 whose Location points to a login page becomes a 502 whose message
        // names that target.
        if (response.code in 300..399 && !locationHeader.isNullOrBlank()) {
            return response.withJsonError(
                code = 502,
                message = "API request was redirected to $locationHeader from ${request.url}. " +
                    "The server returned a web route instead of API JSON."
            )
        }

        val contentType = response.header("Content-Type").orEmpty()
        if (response.isSuccessful && contentType.contains("text/html", ignoreCase = true)) {
            // peekBody reads up to 240 bytes without using up the body. Runs of whitespace
            // collapse to one space and the result is cut to 180 characters.
            val preview = response.peekBody(240).string()
                .replace(Regex("\\s+"), " ")
                .take(180)
            return response.withJsonError(
                code = 502,
                message = "API request returned an HTML page from ${request.url}. " +
                    "Check APK base URL and web API deployment. Preview: $preview"
            )
        }

        return response
    }

    /**
     * Keeps the original headers and request but swaps in the code, status message and body. The
     * original is closed to release its body.
     */
    private fun Response.withJsonError(code: Int, message: String): Response {
        val errorBody = """{"message":"${message.jsonEscaped()}"}"""
            .toResponseBody("application/json".toMediaType())
        val replacement = newBuilder()
            .code(code)
            .message("API response was not JSON")
            .body(errorBody)
            .build()
        close()
        return replacement
    }

    /**
     * Escapes only backslash, double quote, newline, carriage return and tab; for example, a"b
     * becomes a\"b.
     */
    private fun String.jsonEscaped(): String =
        buildString {
            for (char in this@jsonEscaped) {
                when (char) {
                    '\\' -> append("\\\\")
                    '"' -> append("\\\"")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\t' -> append("\\t")
                    else -> append(char)
                }
            }
        }
}
