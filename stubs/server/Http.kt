// Stand-in backend (local runs and tests): routing, request context, JSON and multipart helpers.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8

enum class Auth { NONE, USER, ADMIN }

/** A failure answered as {"message": ...} with [status]. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)
fun bad(message: String): Nothing = fail(400, message)
fun notFound(what: String): Nothing = fail(404, "$what not found.")
fun conflict(message: String): Nothing = fail(409, message)

/** A non-JSON answer (PDF, image). */
class Binary(val contentType: String, val bytes: ByteArray, val fileName: String? = null)

class Route(val method: String, pattern: String, val auth: Auth, val handler: Call.() -> Any) {
    private val segments = pattern.trim('/').split('/')
    val literalCount = segments.count { !it.startsWith("{") }

    /** Path parameters when [path] fits this route; literal segments compare without regard to case. */
    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((seg, value) in segments.zip(path)) {
            if (seg.startsWith("{")) params[seg.trim('{', '}')] = value
            else if (!seg.equals(value, ignoreCase = true)) return null
        }
        return params
    }
}

class Routes(val store: Store) {
    private val routes = mutableListOf<Route>()

    fun get(pattern: String, auth: Auth = Auth.USER, handler: Call.() -> Any) { routes += Route("GET", pattern, auth, handler) }
    fun post(pattern: String, auth: Auth = Auth.USER, handler: Call.() -> Any) { routes += Route("POST", pattern, auth, handler) }
    fun put(pattern: String, auth: Auth = Auth.USER, handler: Call.() -> Any) { routes += Route("PUT", pattern, auth, handler) }
    fun delete(pattern: String, auth: Auth = Auth.USER, handler: Call.() -> Any) { routes += Route("DELETE", pattern, auth, handler) }

    fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.rawPath.trim('/').split('/')
                .map { URLDecoder.decode(it.replace("+", "%2B"), UTF_8) }
            val matches = routes.mapNotNull { r -> r.match(path)?.let { r to it } }
            if (matches.isEmpty()) fail(404, "No API route for ${ex.requestURI.path}.")
            val (route, params) = matches.filter { it.first.method == ex.requestMethod.uppercase() }
                .maxByOrNull { it.first.literalCount }
                ?: fail(405, "${ex.requestMethod} is not allowed on ${ex.requestURI.path}.")
            val call = Call(ex, store, params)
            call.rawBody // read the request before taking the lock
            200 to synchronized(store) {
                call.authorize(route.auth)
                route.handler(call)
            }
        } catch (e: ApiError) {
            e.status to jo("message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to jo("message" to "Stand-in server error: ${e.javaClass.simpleName}: ${e.message}")
        }
        send(ex, status, body)
    }

    private fun send(ex: HttpExchange, status: Int, body: Any) {
        val (type, bytes) = when (body) {
            is Binary -> body.contentType to body.bytes
            is JsonElement -> "application/json; charset=utf-8" to body.toString().toByteArray(UTF_8)
            else -> "application/json; charset=utf-8" to jo("message" to body.toString()).toString().toByteArray(UTF_8)
        }
        ex.responseHeaders.set("Content-Type", type)
        if (body is Binary && body.fileName != null) {
            ex.responseHeaders.set("Content-Disposition", "attachment; filename=\"${body.fileName}\"")
        }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** One request as a handler sees it. */
class Call(private val ex: HttpExchange, val store: Store, private val params: Map<String, String>) {
    val rawBody: ByteArray by lazy { ex.requestBody.readBytes() }
    private val query: Map<String, String> = parseQuery(ex.requestURI.rawQuery)
    var session: Session? = null
        private set

    /** The caller's address: first X-Forwarded-For entry if a proxy set one, else the socket's. */
    val remoteIp: String = header("X-Forwarded-For")?.substringBefore(',')?.trim()?.ifBlank { null }
        ?: ex.remoteAddress.address.hostAddress

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    /** The JSON body as an object (empty when there is none). */
    val body: JsonObject by lazy {
        val text = String(rawBody, UTF_8).trim()
        if (text.isEmpty()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject
            ?: bad("The request body must be a JSON object.")
    }

    val parts: List<Part> by lazy { parseMultipart(rawBody, header("Content-Type").orEmpty()) }

    fun q(name: String): String? = query[name.lowercase()]?.trim()?.ifEmpty { null }
    fun qInt(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: bad("Query value $name must be a whole number.") }
    fun qLong(name: String): Long? = q(name)?.let { it.toLongOrNull() ?: bad("Query value $name must be a whole number.") }
    fun path(name: String): String = params.getValue(name)
    fun pathLong(name: String): Long = params[name]?.toLongOrNull() ?: bad("$name must be a number.")
    fun pathInt(name: String): Int = params[name]?.toIntOrNull() ?: bad("$name must be a number.")

    val account: Account get() = store.accounts[session?.userId] ?: fail(401, "API authentication required.")
    val me: Employee get() = store.employees[account.employeeId] ?: fail(401, "API authentication required.")
    val isAdmin: Boolean get() = account.isAdmin
    val now get() = store.now()
    val today get() = store.today()

    fun authorize(auth: Auth) {
        if (auth == Auth.NONE) {
            session = bearer()?.let { store.sessionForAccess(it) }
            return
        }
        val token = bearer() ?: fail(401, "API authentication required.")
        session = store.sessionForAccess(token) ?: fail(401, "API authentication required.")
        if (!me.isActive) fail(401, "API authentication required.")
        if (auth == Auth.ADMIN && !isAdmin) fail(403, "Only an administrator can do this.")
    }

    /**
     * Any Authorization value without the "Bearer " prefix is used whole as the token, so this
     * accepts headers that standard bearer authentication would reject for lacking the scheme.
     */
    private fun bearer(): String? = header("Authorization")?.trim()
        ?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it.substring(7).trim() else it }
        ?.ifBlank { null }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = URLDecoder.decode(pair.substringBefore('='), UTF_8).lowercase()
            val value = if ('=' in pair) URLDecoder.decode(pair.substringAfter('='), UTF_8) else ""
            key to value
        }
}

// ---------------------------------------------------------------------------------------------
// JSON: building answers from plain values, reading requests without regard to key case.

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Double -> JsonPrimitive(if (value.isFinite()) value else 0.0)
    is Number -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(value.map(::toJson))
    else -> JsonPrimitive(value.toString())
}

fun jo(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(linkedMapOf(*pairs).mapValues { toJson(it.value) })
fun ja(items: Iterable<Any?>): JsonArray = JsonArray(items.map(::toJson))

/** The first of [names] present with a non-null value, keys compared without regard to case. */
fun JsonObject.field(vararg names: String): JsonElement? {
    for (name in names) {
        val key = keys.firstOrNull { it.equals(name, ignoreCase = true) } ?: continue
        val value = get(key)
        if (value != null && value !is JsonNull) return value
    }
    return null
}

fun JsonObject.str(vararg names: String): String? = (field(*names) as? JsonPrimitive)?.contentOrNull
fun JsonObject.dbl(vararg names: String): Double? = str(*names)?.trim()?.ifEmpty { null }
    ?.let { it.toDoubleOrNull() ?: bad("${names.first()} must be a number.") }
fun JsonObject.long(vararg names: String): Long? = dbl(*names)?.toLong()
fun JsonObject.int(vararg names: String): Int? = dbl(*names)?.toInt()
fun JsonObject.bool(vararg names: String): Boolean? = (field(*names) as? JsonPrimitive)
    ?.let { it.booleanOrNull ?: it.contentOrNull?.trim()?.lowercase()?.let { s -> s == "true" || s == "1" } }
fun JsonObject.arr(vararg names: String): JsonArray? = field(*names) as? JsonArray
fun JsonObject.obj(vararg names: String): JsonObject? = field(*names) as? JsonObject

fun JsonObject.reqStr(name: String): String = str(name)?.trim()?.ifEmpty { null } ?: bad("$name is required.")
fun JsonObject.reqLong(name: String): Long = long(name) ?: bad("$name is required.")
fun JsonObject.reqInt(name: String): Int = int(name) ?: bad("$name is required.")

fun JsonElement.asObject(): JsonObject = this as? JsonObject ?: bad("Expected a JSON object.")
fun JsonElement.asLong(): Long = (this as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()?.toLong() ?: bad("Expected a number.")

// ---------------------------------------------------------------------------------------------
// multipart/form-data

class Part(val name: String?, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, UTF_8)
}

fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    if (!contentType.startsWith("multipart/", ignoreCase = true)) bad("Expected a multipart/form-data request.")
    val boundary = Regex("boundary=(\"?)([^\";]+)\\1", RegexOption.IGNORE_CASE).find(contentType)?.groupValues?.get(2)
        ?: bad("The multipart boundary is missing.")
    val delimiter = "--$boundary".toByteArray(ISO_8859_1)
    val separator = "\r\n--$boundary".toByteArray(ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = body.indexOf(delimiter, 0).takeIf { it >= 0 } ?: bad("Malformed multipart body.")
    while (true) {
        pos += delimiter.size
        if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) break
        while (pos < body.size && (body[pos] == '\r'.code.toByte() || body[pos] == '\n'.code.toByte())) pos++
        val headerEnd = body.indexOf("\r\n\r\n".toByteArray(ISO_8859_1), pos).takeIf { it >= 0 } ?: bad("Malformed multipart part.")
        val headers = String(body, pos, headerEnd - pos, UTF_8).split("\r\n")
        val dataStart = headerEnd + 4
        val dataEnd = body.indexOf(separator, dataStart).takeIf { it >= 0 } ?: bad("Unterminated multipart part.")
        val disposition = headers.firstOrNull { it.startsWith("content-disposition", ignoreCase = true) }.orEmpty()
        fun param(key: String) = Regex("(?i);\\s*$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.startsWith("content-type", ignoreCase = true) }?.substringAfter(':')?.trim()
        parts += Part(param("name"), param("filename"), type, body.copyOfRange(dataStart, dataEnd))
        pos = dataEnd + 2
    }
    return parts
}

private fun ByteArray.indexOf(needle: ByteArray, from: Int): Int {
    outer@ for (i in from..size - needle.size) {
        for (j in needle.indices) if (this[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
