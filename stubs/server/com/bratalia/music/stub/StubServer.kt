// Stand-in for the app's backend, which can't be had here: an in-process OkHttp MockWebServer whose Dispatcher
// keeps users and their content in memory and answers each endpoint the app calls from that state. Tests and the
// start command run it on a loopback port and point the app at it through the "music.api.url" and
// "music.chat.url" system properties. The endpoints live in the *Routes.kt files beside this one; HTTP for hosts off
// this machine comes here through the proxy setting and is answered by Internet.kt.
package com.bratalia.music.stub

import com.bratalia.music.model.ProfileImagesItem
import com.bratalia.music.model.User
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID

class StubServer : Dispatcher() {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val server = MockWebServer()
    val users = mutableListOf<User>()
    val passwords = mutableMapOf<String, String>()
    val state = State()
    private val routes = mutableMapOf<String, (Call) -> MockResponse>()

    init {
        server.dispatcher = this
        authRoutes()
        homeRoutes()
        postRoutes()
        profileRoutes()
        mediaRoutes()
        searchRoutes()
        chatRoutes()
        settingsRoutes()
    }

    /** Starts on a free loopback port and points the app's settings at it. */
    fun start(): StubServer {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("music.api.url", server.url("/").toString())
        System.setProperty("music.chat.url", server.url("/api/app_token_chat").toString().replace("http", "ws"))
        System.setProperty("http.proxyPort", server.port.toString())
        return this
    }

    /** Stops the server; a request the app still has in flight when a test ends does not fail the test. */
    fun stop() = try {
        server.shutdown()
    } catch (e: java.io.IOException) {
    }

    fun route(path: String, handler: (Call) -> MockResponse) {
        routes[path] = handler
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val target = request.requestLine.split(' ').getOrElse(1) { "" }
        if (target.startsWith("http")) return internet(target) // an outside host, asked through the proxy setting
        val call = Call(request)
        val handler = routes[call.path] ?: return MockResponse().setResponseCode(404).setBody("No such endpoint: ${call.path}")
        return try {
            handler(call)
        } catch (e: HttpError) {
            MockResponse().setResponseCode(e.code).setBody(e.message ?: "")
        }
    }

    fun ok(body: Any?): MockResponse = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(if (body is String) gson.toJson(body) else gson.toJson(body))

    fun addUser(username: String, email: String, password: String, fullName: String, userType: String = "follower",
                confirmed: Boolean = true): User {
        val user = User(id = UUID.randomUUID().toString(), username = username, email = email, fullName = fullName,
            userType = userType, confirmedEmail = confirmed, requiresEmailConfirmation = !confirmed,
            createdOn = "2026-01-01T00:00:00", followerCount = 0, followingCount = 0, profileImages = List(3) { ProfileImagesItem() })
        users += user
        passwords[user.id!!] = password
        return user
    }

    fun update(user: User, change: (User) -> User): User {
        val changed = change(user)
        users[users.indexOfFirst { it.id == user.id }] = changed
        return changed
    }

    /** Tells [userId] what [senderId] did (notificationType as the app's NotificationFragment reads it). */
    fun notify(userId: String, senderId: String, type: String, objectId: String, mediaPostType: String? = null) {
        if (userId != senderId) state.notifications += Notification(UUID.randomUUID().toString(), userId, senderId,
            type, objectId, mediaPostType, state.now())
    }

    fun user(id: String?) = users.firstOrNull { it.id == id } ?: throw HttpError(404, "User not found")

    /** The user whose credentials (username, token, uuid) the request carries; 401 otherwise. */
    fun caller(call: Call): User = users.firstOrNull {
        it.username == call["username"] && it.loginToken != null && it.loginToken == call["token"]
    } ?: throw HttpError(401, "Unauthorized")

    class HttpError(val code: Int, message: String) : Exception(message)

    /** One request: its path, and its fields from the query, a form body or a JSON body. */
    inner class Call(val request: RecordedRequest) {
        val url: HttpUrl = request.requestUrl!!
        val path: String = URLDecoder.decode(url.encodedPath(), "UTF-8").trim().trimStart('/')
        val body: String = request.body.clone().readUtf8()
        val json: JsonElement? = if (request.getHeader("Content-Type")?.contains("json") == true)
            JsonParser.parseString(body) else null
        private val form: Map<String, List<String>> =
            if (request.getHeader("Content-Type")?.contains("form-urlencoded") == true) body.split('&').filter { it.isNotEmpty() }
                .map { it.split('=', limit = 2) }
                .groupBy({ URLDecoder.decode(it[0], "UTF-8") }, { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") })
            else emptyMap()

        operator fun get(name: String): String? = form[name]?.firstOrNull() ?: url.queryParameter(name)
            ?: json?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)?.takeIf { !it.isJsonNull }?.let {
                if (it.isJsonPrimitive) it.asString else it.toString()
            }

        fun all(name: String): List<String> = form[name] ?: url.queryParameterValues(name).filterNotNull()

        fun require(name: String): String = this[name]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "Missing $name")
    }
}

/** One page of [items] from the index a continuation token holds, and the next page's token (null at the end). */
fun <T> page(items: List<T>, token: String?, size: Int = 10): Pair<List<T>, String?> {
    val from = token?.toIntOrNull() ?: 0
    val to = minOf(from + size, items.size)
    return items.subList(minOf(from, to), to) to (if (to < items.size) to.toString() else null)
}
