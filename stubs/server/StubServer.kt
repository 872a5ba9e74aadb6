// Stand-in for the attendance app's backend, for local runs and tests only: an in-memory server on
// the JDK's built-in com.sun.net.httpserver.HttpServer, bound to 127.0.0.1. It answers the routes of
// the app's data/remote/AttendanceApiService.kt (plus the employee photo GET) from what it stores,
// as described in the project's backend-api note. Every start() begins with a fresh seeded Store.
//
// Files: StubServer.kt (entry points), Http.kt (routing, JSON and multipart helpers), Store.kt
// (entities, store, seed), Rules.kt (attendance, network, risk, salary and PDF computations) and one
// file of route handlers per area (AuthRoutes, AttendanceRoutes, AdminRoutes, EmployeeRoutes,
// SalaryRoutes).
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Clock
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The stand-in server. [clock] decides "now" and the local time zone of punches and work days;
 * tests may pass a fixed or movable clock.
 */
class StubServer(val clock: Clock = Clock.systemDefaultZone()) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The data of the running instance; replaced by a freshly seeded one on every start(). */
    lateinit var store: Store
        private set

    var port: Int = 0
        private set

    /** Like "http://127.0.0.1:PORT/", ending in '/', as Retrofit needs. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): StubServer {
        check(server == null) { "StubServer is already running at $baseUrl" }
        store = Store(clock).also { it.seed() }
        val routes = Routes(store).apply { authRoutes(); attendanceRoutes(); adminRoutes(); employeeRoutes(); salaryRoutes() }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val srv = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        srv.createContext("/") { routes.handle(it) }
        srv.executor = pool
        srv.start()
        this.port = srv.address.port
        server = srv
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    companion object {
        /** Shorthand for StubServer().start(port). */
        fun start(port: Int = 0): StubServer = StubServer().start(port)
    }
}

/** Runs the stand-in alone on args[0] (default 8080) until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = StubServer().start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stand-in attendance backend listening at ${server.baseUrl}")
    println("Seeded logins:")
    for (login in server.store.seedLogins) {
        println("  ${login.email} / ${login.password}  (${login.role}, userId ${login.userId}, employeeId ${login.employeeId})")
    }
    Thread.currentThread().join()
}
