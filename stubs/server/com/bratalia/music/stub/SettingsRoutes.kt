// The stub backend's settings endpoints (see StubServer.kt): the caller's profile fields, password and profile
// picture.
package com.bratalia.music.stub

import com.bratalia.music.model.ArtistInfo
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.Location
import com.bratalia.music.model.ProfileImagesItem
import com.bratalia.music.model.Settings
import com.bratalia.music.model.UploadProfilePhotoResponse
import com.google.gson.JsonElement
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

    route("api/app_token_profile_update") { call ->
        val u = call.json?.asJsonObject?.getAsJsonObject("user") ?: throw StubServer.HttpError(400, "Missing user")
        fun text(e: JsonElement?) = e?.takeIf { !it.isJsonNull }?.asString
        val lat = text(u["lat"])?.toDouble()
        val lng = text(u["lng"])?.toDouble()
        val values = u["categoryValues"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        fun indices(name: String) = values.filter { text(it["name"]) == name }.map { it["valueIndex"].asInt }
        val info = u["artistInfo"]?.takeIf { it.isJsonObject }?.asJsonObject
        ok(update(caller(call)) { user ->
            user.copy(
                fullName = text(u["fullName"]), locationName = text(u["locationName"]), country = text(u["country"]),
                dateOfBirth = text(u["dateOfBirth"]), gender = text(u["gender"]), ethnicity = text(u["ethnicity"]),
                location = if (lat != null && lng != null) Location(listOf(lat, lng)) else user.location,
                artistInfo = (user.artistInfo ?: ArtistInfo()).copy(shortBio = text(info?.get("shortBio")),
                    biography = text(info?.get("biography"))),
                categoryValues = CategoryValues(indices("Speciality"), indices("Genre")),
                profileImages = u["profileImages"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { ProfileImagesItem(url = text(it)) }
                    ?: user.profileImages,
                settings = gson.fromJson(u["settings"], Settings::class.java) ?: user.settings,
                phoneNumber = text(u["phoneNumber"]) ?: user.phoneNumber
            )
        })
    }
}
