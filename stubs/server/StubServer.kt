// STAND-IN for the backend: a small HTTP server on 127.0.0.1 that answers every route the app's
// lucy client calls, keeps its state in memory and computes each answer from the request. It is
// not the real service. Start: stubs.server.StubServer (or StubServerKt) [port=8080] [minClientVersion=1] [sessionSeconds=3600]
package stubs.server

import com.calsania.lucy.request.ApplicationCode
import com.calsania.lucy.servicerequest.ServiceRequestHeader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** An application failure, sent in the x-http-error-* headers the way ServiceRequest reads them. */
class ApiError(val status: Int, val reason: Int, val description: String) : Exception(description)

/** One request as a route handler sees it. user is set when the request carried a valid session. */
class Call(val method: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String, val baseUrl: String) {
    var user: User? = null
    val responseHeaders = LinkedHashMap<String, String>()

    /** The request DTO: the JSON body, or for GET (which the app sends without a body) the query parameters. */
    fun <T> read(klass: Class<T>): T {
        if (method != "GET" && body.isNotBlank()) {
            return try { gson.fromJson(body, klass) } catch (e: Exception) { throw ApiError(400, 0, "Body is not valid JSON.") }
        }
        val json = JsonObject()
        query.forEach { (k, v) -> json.addProperty(k, v) }
        return gson.fromJson(json, klass)
    }

    fun requireUser(): User = user ?: throw ApiError(401, ApplicationCode.SessionTokenRequired, "Session token required.")
}

private class Route(val auth: Boolean, val handler: (Call) -> Any)

private val gson = Gson()
private val random = SecureRandom()

fun sha1Hex(s: String): String =
    MessageDigest.getInstance("SHA-1").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02X".format(it) }

fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

/** Seconds as the client's ParseTimeSpan reads them: "HH:MM:SS.FFFFFFF". */
fun timeSpan(seconds: Long): String = "%02d:%02d:%02d.0000000".format(seconds / 3600, seconds / 60 % 60, seconds % 60)

class StubServer(var minClientVersion: Int = 1, var sessionSeconds: Long = 3600) {
    val state = State(this)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val routes = HashMap<String, Route>()

    init {
        fun route(method: String, path: String, auth: Boolean, handler: (Call) -> Any) { routes["$method $path"] = Route(auth, handler) }
        // Accounts and healthcheck
        route("GET", "/healthcheck", false) { state.healthcheck(it) }
        route("POST", "/users", false) { state.createAccount(it) }
        route("POST", "/login", false) { state.login(it) }
        route("POST", "/logout", false) { state.logout(it) }
        route("POST", "/users/me", true) { state.updateAccount(it) }
        route("POST", "/users/me/link", true) { state.link(it) }
        route("POST", "/users/me/unlink", true) { state.unlink(it) }
        route("POST", "/users/me/resetpassword", false) { state.passwordReset(it) }
        // Users, profiles and play
        route("POST", "/api/v3/users/init", true) { state.init(it) }
        route("POST", "/api/v3/user/profile", true) { state.createProfile(it) }
        route("PUT", "/api/v3/user/profile", true) { state.updateProfile(it) }
        route("GET", "/api/v3/user/select", true) { state.selectProfile(it) }
        route("POST", "/api/v3/user/challenge", true) { state.updateChallenge(it) }
        route("POST", "/api/v3/users/playapp/start", true) { state.playStart(it) }
        route("POST", "/api/v3/users/playapp/end", true) { state.playEnd(it) }
        route("POST", "/api/v3/users/favouriteapp", true) { state.favourite(it) }
        route("POST", "/api/v3/users/bonusstar/redeem", true) { state.redeemBonusStar(it) }
        route("POST", "/api/v3/users/recentapps", true) { state.recentApps(it) }
        route("POST", "/api/v3/users/support", false) { state.support(it) }
        route("POST", "/api/v3/users/mailing", false) { state.mailing(it) }
        // Apps, offers and subscriptions
        route("POST", "/api/v3/app/cache", false) { state.appCache(it) }
        route("POST", "/api/v3/offer/redeem", true) { state.redeemOffer(it) }
        route("POST", "/api/v2/users/subscribe", true) { state.subscribe(it) }
        route("POST", "/api/v3/subscription/revoke", true) { state.revoke(it) }
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val baseUrl = "http://" + (headers["host"] ?: "127.0.0.1:${server?.address?.port}")
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)

        if (ex.requestMethod == "GET" && (path.startsWith("/games/") || path.startsWith("/icons/"))) {
            return servePage(ex, path)
        }
        val call = Call(ex.requestMethod, query, headers, body, baseUrl)
        val muted = headers[ServiceRequestHeader.XHttpErrorsMute] == "true"
        try {
            val route = routes["${ex.requestMethod} $path"] ?: throw ApiError(404, 0, "No route ${ex.requestMethod} $path.")
            val result = synchronized(state) {
                call.user = authenticate(call, required = route.auth)
                route.handler(call)
            }
            send(ex, 200, call.responseHeaders, "application/json", gson.toJson(result).toByteArray())
        } catch (thrown: Exception) {
            val e = thrown as? ApiError ?: ApiError(500, 0, "Server error: $thrown")
            // Muted errors (the client's x-http-errors-mute: true) come back as 200 so that the headers reach it.
            val errorHeaders = mapOf(
                ServiceRequestHeader.XHttpErrorStatus to "${e.status}",
                ServiceRequestHeader.XHttpErrorReason to "${e.reason}",
                ServiceRequestHeader.XHttpErrorDescription to e.description
            )
            val json = gson.toJson(mapOf("result" to "Error", "error" to e.description))
            send(ex, if (muted) 200 else e.status, call.responseHeaders + errorHeaders, "application/json", json.toByteArray())
        }
    }

    /**
     * A session token, or renewal credentials: the user id and the hex SHA-1 of the account secret
     * followed by the user's salt, which earn a new session sent back in the x-session-* headers.
     * On a route that needs no session, a token that is no longer valid counts as none.
     */
    private fun authenticate(call: Call, required: Boolean): User? {
        val token = call.headers[ServiceRequestHeader.XSessionToken]
        val renewUserId = call.headers[ServiceRequestHeader.XRenewSessionUserId]
        if (!token.isNullOrEmpty()) {
            val session = state.sessions[token]
            val refusal = when {
                session == null -> ApiError(401, ApplicationCode.SessionTokenInvalid, "Session token is invalid.")
                session.removed -> ApiError(401, ApplicationCode.SessionRemoved, "Session was removed.")
                session.expiresAt < System.currentTimeMillis() -> ApiError(401, ApplicationCode.SessionTokenExpired, "Session token expired.")
                else -> return state.users[session.userId]
            }
            if (required) throw refusal
        }
        if (!renewUserId.isNullOrEmpty()) {
            val user = state.users[renewUserId]
            val renewToken = call.headers[ServiceRequestHeader.XRenewSessionToken] ?: ""
            if (user == null || !renewToken.equals(sha1Hex(user.accountSecret + user.secretSalt), ignoreCase = true)) {
                throw ApiError(401, ApplicationCode.SessionTokenInvalid, "Session renewal failed.")
            }
            val session = state.newSession(user)
            call.responseHeaders[ServiceRequestHeader.XSessionToken] = session.token
            call.responseHeaders[ServiceRequestHeader.XSessionExpiry] = timeSpan(sessionSeconds)
            call.responseHeaders[ServiceRequestHeader.XSessionSalt] = user.secretSalt
            return user
        }
        if (required) throw ApiError(401, ApplicationCode.SessionTokenRequired, "Session token required.")
        return null
    }

    /** Each app's game page (plain HTML) and icon (a PNG of one colour made from the app id). */
    private fun servePage(ex: HttpExchange, path: String) {
        val name = path.substringAfterLast('/')
        val app = Catalogue.app(name.substringBefore('.'))
        when {
            app != null && path == "/games/${app.id}.html" -> {
                val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${app.title}</title></head>" +
                    "<body><h1>${app.title}</h1><p>Stand-in game page for app ${app.id}.</p></body></html>"
                send(ex, 200, mapOf(), "text/html; charset=utf-8", html.toByteArray())
            }
            app != null && path == "/icons/${app.id}.png" -> {
                val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
                val g = image.createGraphics()
                g.color = Color(sha1Hex(app.id).substring(0, 6).toInt(16))
                g.fillRect(0, 0, 64, 64)
                g.dispose()
                val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
                send(ex, 200, mapOf(), "image/png", png)
            }
            else -> send(ex, 404, mapOf(), "text/plain", "Not found".toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, headers: Map<String, String>, contentType: String, body: ByteArray) {
        headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.write(body)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.getOrNull(1)?.toInt() ?: 1, args.getOrNull(2)?.toLong() ?: 3600)
            val port = server.start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Backend stand-in listening on http://127.0.0.1:$port/")
        }
    }
}

fun main(args: Array<String>) = StubServer.main(args)
