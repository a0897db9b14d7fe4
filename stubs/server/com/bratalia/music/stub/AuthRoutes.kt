// The stub backend's account endpoints (see StubServer.kt).
package com.bratalia.music.stub

import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.ListCategoryResponse
import java.util.UUID

/** The categories users and posts pick from, by name; users and posts store indices into these lists. */
val categories = linkedMapOf(
    "Genre" to listOf("Blues", "Classical", "Country", "Electronic", "Folk", "Hip Hop", "Jazz", "Pop", "Rock", "Soul"),
    "Speciality" to listOf("Bass", "Drums", "Guitar", "Keyboards", "Producer", "Rapper", "Singer", "Songwriter", "Violin")
)

fun StubServer.authRoutes() {
    route("api/app_login") { call ->
        val name = call["username"]
        val email = call["email"]
        val user = users.firstOrNull { (name != null && it.username == name) || (email != null && it.email == email) }
        if (user == null || passwords[user.id] != call["password"]) throw StubServer.HttpError(400, "Wrong username or password")
        ok(update(user) { it.copy(loginToken = UUID.randomUUID().toString(), uuid = call["uuid"]) })
    }
    route("api/app_token_profile") { call -> ok(caller(call)) }
    // "NOT_EXISTS" when both are free, else which of them is taken ("USER_EXISTS", "EMAIL_EXISTS", "USER_EMAIL_EXISTS").
    route("api/app_check_user") { call ->
        val user = if (users.any { it.username.equals(call["username"]?.trim(), true) }) "USER_" else ""
        val email = if (users.any { it.email.equals(call["email"]?.trim(), true) }) "EMAIL_" else ""
        ok(if (user + email == "") "NOT_EXISTS" else "${user}${email}EXISTS")
    }
    route("api/app_profile_create") { call ->
        val username = call.require("username")
        val email = call.require("email")
        if (users.any { it.username.equals(username, true) || it.email.equals(email, true) })
            throw StubServer.HttpError(400, "Username or email is already in use")
        if (call["password"] != call["passwordConfirm"]) throw StubServer.HttpError(400, "Passwords do not match")
        val picked = call.json?.asJsonObject?.getAsJsonObject("primaryCategoryValues")
        val user = addUser(username, email, call.require("password"), call.require("fullname"), call.require("userType"), false)
        ok(update(user) {
            it.copy(categoryValues = picked?.let { p -> CategoryValues(listOf(p["Speciality"].asInt), listOf(p["Genre"].asInt)) })
        })
    }
    route("api/app_confirm") { call ->
        update(user(call["userId"])) { it.copy(confirmedEmail = true, requiresEmailConfirmation = false) }
        ok("Your account is confirmed")
    }
    route("api/app_forgot_password") { call ->
        val user = users.firstOrNull { it.email.equals(call["email"], true) } ?: throw StubServer.HttpError(404, "No account with this email")
        ok("We have sent a link to reset your password to ${user.email}")
    }
    route("api/app_token_categories") { ok(categories.map { (name, values) -> ListCategoryResponse("category", values, name, name) }) }
}
