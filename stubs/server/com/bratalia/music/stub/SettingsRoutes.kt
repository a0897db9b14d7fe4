// The stub backend's settings endpoints (see StubServer.kt): the caller's profile fields, password and profile
// picture.
package com.bratalia.music.stub

import com.bratalia.music.model.UploadProfilePhotoResponse
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.util.UUID

/** The bytes of the multipart part named [name], or null. */
private fun StubServer.Call.part(name: String): ByteArray? {
    val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return null
    val body = String(request.body.clone().readByteArray(), Charsets.ISO_8859_1)
    return body.split("--$boundary").firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"$name\"") }
        ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
}

fun StubServer.settingsRoutes() {
    route("api/app_token_change_password") { call ->
        val user = caller(call)
        if (passwords[user.id] != call["currentPassword"]) throw StubServer.HttpError(400, "Current password is wrong")
        passwords[user.id!!] = call.require("newPassword")
        ok("Password changed")
    }

    // One image is kept at three sizes (profileImages holds three); no resizing here, so the three are alike.
    route("media/uploadprofilepictures") { call ->
        val image = call.part("image")?.takeIf { it.isNotEmpty() } ?: throw StubServer.HttpError(400, "Missing image")
        val id = UUID.randomUUID()
        ok(UploadProfilePhotoResponse(listOf("small", "medium", "large").map { size ->
            val path = "profilepictures/$id-$size.jpg"
            state.files[path] = image
            route(path) { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(state.files[path]!!)) }
            server.url("/$path").toString()
        }))
    }

}
