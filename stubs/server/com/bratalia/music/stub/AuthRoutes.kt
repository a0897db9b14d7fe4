// The stub backend's account endpoints (see StubServer.kt).
package com.bratalia.music.stub

import java.util.UUID

fun StubServer.authRoutes() {
    route("api/app_login") { call ->
        val name = call["username"]
        val email = call["email"]
        val user = users.firstOrNull { (name != null && it.username == name) || (email != null && it.email == email) }
        if (user == null || passwords[user.id] != call["password"]) throw StubServer.HttpError(400, "Wrong username or password")
        ok(update(user) { it.copy(loginToken = UUID.randomUUID().toString(), uuid = call["uuid"]) })
    }
    route("api/app_token_profile") { call -> ok(caller(call)) }
}
