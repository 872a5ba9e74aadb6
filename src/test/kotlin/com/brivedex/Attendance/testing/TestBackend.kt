package com.brivedex.Attendance.testing

import android.content.Context
import androidx.core.content.FileProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.LoginRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import stubs.server.StubServer

/**
 * The stand-in server for tests, and signing in to it.
 *
 * RetrofitClient builds its service once per class loader from the `attendance.baseUrl` property,
 * so every test should start the server here, not with StubServer().start(): [start] gives a
 * freshly seeded server on the same port each time, and points the app at it.
 */
object TestBackend {
    const val EMPLOYEE_EMAIL = "bina@example.com"
    const val EMPLOYEE_PASSWORD = "Employee@123"
    const val ADMIN_EMAIL = "admin@example.com"
    const val ADMIN_PASSWORD = "Admin@123"

    private var port = 0
    private var server: StubServer? = null

    fun start(): StubServer {
        stop()
        // FileProvider keeps the roots it read, which hold the first test's own files folder, for
        // the whole sandbox: let each test's provider read its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return StubServer().start(port).also {
            port = it.port
            server = it
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, it.baseUrl)
        }
    }

    /** Makes the server unreachable; start() brings a fresh one back on the same address. */
    fun stop() {
        server?.stop()
        server = null
    }

    /**
     * Signs in through AuthRepository and keeps the session in PreferenceManager as the login
     * screen does: both tokens in secure storage (the in-memory key store makes that work), the
     * ids, branch and roles in preferences. Returns the PreferenceManager that RetrofitClient now
     * uses.
     */
    fun signIn(context: Context, email: String = EMPLOYEE_EMAIL, password: String = EMPLOYEE_PASSWORD): PreferenceManager {
        InMemoryAndroidKeyStore.install()
        val prefs = PreferenceManager(context)
        RetrofitClient.init(prefs)
        val result = runBlocking { AuthRepository(RetrofitClient.apiService).login(LoginRequest(email, password)) }
        val root = (result as? NetworkResult.Success)?.data ?: error("Sign-in failed: $result")
        fun value(key: String) = root[key]?.jsonPrimitive?.contentOrNull
        check(prefs.saveAuthTokens(value("token")!!, value("refreshToken")!!)) { "Tokens were not saved" }
        prefs.userId = value("userId")
        prefs.employeeId = value("empId")
        prefs.companyId = value("companyId")
        prefs.branchId = value("branchId")?.toIntOrNull() ?: 0
        prefs.userRoles = (root["roles"] as? JsonArray)?.joinToString(",") { it.jsonPrimitive.content }
        return prefs
    }
}
