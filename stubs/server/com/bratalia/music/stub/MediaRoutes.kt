// The stub backend's media endpoints (see StubServer.kt): a user's videos, albums and pictures, and the upload
// protocol. An upload request hands out a storage url and a sasToken; the app PUTs the file to "$url?$sasToken",
// which stores it in state.files under its path, and a GET of the url serves it back.
package com.bratalia.music.stub

import com.bratalia.music.model.AlbumItem
import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.Info
import com.bratalia.music.model.PerfItem
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.PhotoItem
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.PhotosResponse
import com.bratalia.music.model.ResultsAlbumItem
import com.bratalia.music.model.ShortUser
import com.bratalia.music.model.TopPicturesItem
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.photoItem.PhotoInfoResponse
import com.bratalia.music.model.postItem.Comments
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.util.UUID
import com.bratalia.music.model.Rating as Votes
import com.bratalia.music.model.comments.Comment as CommentModel
import com.bratalia.music.model.comments.ResultsItem as CommentItem
import com.bratalia.music.model.comments.User as CommentUser
import com.bratalia.music.model.feeds.Post as PostModel
import com.bratalia.music.model.photoItem.Rating as RatingModel
import com.bratalia.music.model.photoItem.Ratings
import com.bratalia.music.model.photoItem.ResultsItem as RatingItem

fun StubServer.mediaRoutes() {
    /** Files handed out for upload: path to (owner id, mime type). */
    val uploads = mutableMapOf<String, Pair<String, String>>()

    fun shortUser(id: String) = user(id).let {
        ShortUser(it.profileImages?.lastOrNull()?.url, it.fullName, it.id, it.username)
    }

    fun votes(id: String, picture: Boolean) = state.ratings.filter { it.postId == id && it.isPicture == picture }

    fun photo(p: Picture) = PhotoItem(
        id = p.id, url = p.url, userId = p.userId, albumId = p.albumId, createdOn = p.createdOn, entityType = "picture",
        rating = Votes(votesUp = votes(p.id, true).count { it.score > 0 }, votesDown = votes(p.id, true).count { it.score < 0 }),
        numComments = state.comments.count { it.postId == p.id && it.isPicture }
    )

    fun picture(id: String?) = state.pictures.firstOrNull { it.id == id } ?: throw StubServer.HttpError(404, "Picture not found")

    fun ownAlbum(call: StubServer.Call, id: String?): Album {
        val album = state.albums.firstOrNull { it.id == id } ?: throw StubServer.HttpError(404, "Album not found")
        if (album.userId != caller(call).id) throw StubServer.HttpError(403, "Not your album")
        return album
    }

    /** Hands out a storage path for a file of [mime] and serves it: PUT with the sasToken stores it, GET reads it. */
    fun storage(owner: String, mime: String, path: String = "files/${UUID.randomUUID()}.${mime.substringAfter('/')}"): Pair<String, String> {
        val sasToken = "sig=${UUID.randomUUID()}"
        uploads[path] = owner to mime
        route(path) { call ->
            when (call.request.method) {
                "PUT" -> if (call.url.encodedQuery() != sasToken) throw StubServer.HttpError(403, "Bad signature")
                    else MockResponse().setResponseCode(201).also { state.files[path] = call.request.body.clone().readByteArray() }
                else -> MockResponse().setHeader("Content-Type", mime)
                    .setBody(Buffer().write(state.files[path] ?: throw StubServer.HttpError(404, "No such file")))
            }
        }
        return path to sasToken
    }

    fun fileUpload(call: StubServer.Call, mime: String?): MockResponse {
        val (path, sasToken) = storage(caller(call).id!!, mime ?: "application/octet-stream")
        return ok(UploadVideoResponse(path.substringAfterLast('/'), Info(sasToken, 100 shl 20, server.url("/$path").toString())))
    }

    route("api/app_token_video_list") { call ->
        caller(call)
        val posts = state.posts.filter { it.userId == call.require("userId") }.sortedByDescending { it.createdOn }
        val (items, next) = page(posts, call["continuationToken"])
        ok(PerfResponse(items.map { p ->
            val owner = user(p.userId)
            PerfItem(shortId = p.id, user = shortUser(p.userId), post = PostModel(
                id = p.id, postType = p.postType, isProcessing = false, title = p.title, description = p.description,
                userId = p.userId, username = owner.username, fullName = owner.fullName, createdOn = p.createdOn,
                numViews = p.numViews, numComments = state.comments.count { it.postId == p.id && !it.isPicture },
                contentUrl = p.contentUrl, previewImageUrl1 = p.previewUrl
            ))
        }, next))
    }

    route("api/app_token_album_list") { call ->
        val userId = caller(call).let { call["userId"] ?: it.id }
        val albums = state.albums.filter { it.userId == userId }.sortedByDescending { it.createdOn }
        val (items, next) = page(albums, call["continuationToken"])
        ok(AlbumListResponse(items.map { a ->
            val pictures = state.pictures.filter { it.albumId == a.id }
            ResultsAlbumItem(album = AlbumItem(a.id, a.name, a.createdOn, pictures.size),
                topPictures = pictures.takeLast(3).map { TopPicturesItem(id = it.id, url = it.url, userId = it.userId, inAlbum = true) })
        }, next))
    }

    route("api/app_token_picture_list") { call ->
        caller(call)
        val albumId = call["albumId"]
        val pictures = state.pictures.filter { if (albumId != null) it.albumId == albumId else it.userId == call.require("userId") }
            .sortedByDescending { it.createdOn }
        val (items, next) = page(pictures, call["continuationToken"])
        ok(PhotosResponse(items.map { photo(it) }, next))
    }

    route("api/app_token_picture") { call ->
        val me = caller(call)
        val p = picture(call["pictureId"])
        val ratings = votes(p.id, true)
        ok(PhotoInfoResponse(
            picture = photo(p), user = shortUser(p.userId), userTags = emptyList(),
            userRating = ratings.firstOrNull { it.userId == me.id }?.score ?: 0,
            userHasRated = ratings.any { it.userId == me.id },
            ratings = Ratings(ratings.map {
                RatingItem(rating = RatingModel(rating = it.score, userId = it.userId, mediaPostId = p.id), user = shortUser(it.userId))
            }),
            comments = Comments(state.comments.filter { it.postId == p.id && it.isPicture }.map { c ->
                val u = shortUser(c.userId)
                CommentItem(comment = CommentModel(id = c.id, text = c.text, userId = c.userId, mediaPostId = p.id, createdOn = c.createdOn),
                    user = CommentUser(u.profilePictureUrl, u.fullName, u.userId, u.username))
            })
        ))
    }

    route("api/app_token_pictures_delete") { call ->
        val me = caller(call)
        val pictures = call.all("pictureIds").map { picture(it) }
        if (pictures.any { it.userId != me.id }) throw StubServer.HttpError(403, "Not your picture")
        val ids = pictures.map { it.id }.toSet()
        state.pictures.removeAll { it.id in ids }
        state.comments.removeAll { it.isPicture && it.postId in ids }
        state.ratings.removeAll { it.isPicture && it.postId in ids }
        ok("Photo deleted")
    }

    route("api/app_token_update_album") { call ->
        val me = caller(call)
        when (call.require("processType")) {
            "ADD" -> {
                val album = call["albumId"]?.let { ownAlbum(call, it) }
                    ?: Album(UUID.randomUUID().toString(), me.id!!, call.require("albumName"), state.now()).also { state.albums += it }
                call.json!!.asJsonObject["images"].asJsonArray.map { it.asString }.forEach { url ->
                    if (uploads[url.substringAfter(server.url("/").toString())]?.first != me.id)
                        throw StubServer.HttpError(400, "Unknown image")
                    state.pictures += Picture(UUID.randomUUID().toString(), me.id!!, album.id, url, state.now())
                }
                ok("Photos added")
            }
            "UPDATE" -> ok("Album updated").also { ownAlbum(call, call["albumId"]).name = call.require("albumName") }
            "DELETE" -> {
                val album = ownAlbum(call, call["albumId"])
                state.albums.remove(album)
                state.pictures.removeAll { it.albumId == album.id }
                ok("Album deleted")
            }
            else -> throw StubServer.HttpError(400, "Unknown processType")
        }
    }

    route("api/app_token_media_video_upload") { call -> fileUpload(call, call["videoMimeType"]) }
    route("api/app_token_media_audio_upload") { call -> fileUpload(call, call["audioMimeType"]) }

    // Multipart: the image, and token, uuid and username as JSON strings.
    route("api/app_token_media_image_upload") { call ->
        val boundary = call.request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val parts = String(call.request.body.clone().readByteArray(), Charsets.ISO_8859_1).split("--$boundary")
            .filter { it.contains("\r\n\r\n") }.associate { part ->
                val (head, body) = part.split("\r\n\r\n", limit = 2)
                Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1] to
                    (Regex("Content-Type: (\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) to body.removeSuffix("\r\n"))
            }
        fun text(name: String) = parts[name]?.second?.let { JsonParser.parseString(it).asString }
        val me = users.firstOrNull { it.username == text("username") && it.loginToken != null && it.loginToken == text("token") }
            ?: throw StubServer.HttpError(401, "Unauthorized")
        val (mime, bytes) = parts["image"] ?: throw StubServer.HttpError(400, "Missing image")
        val (path) = storage(me.id!!, mime ?: "image/jpeg")
        state.files[path] = bytes.toByteArray(Charsets.ISO_8859_1)
        ok(PhotoUploadResponse(listOf(server.url("/$path").toString())))
    }

    // A post of the caller's latest stored video that no post shows yet.
    route("api/app_token_upload_post") { call ->
        val me = caller(call)
        val path = uploads.entries.lastOrNull { (path, upload) ->
            upload.first == me.id && upload.second.startsWith("video") && path in state.files &&
                state.posts.none { it.contentUrl == server.url("/$path").toString() }
        }?.key ?: throw StubServer.HttpError(400, "No uploaded video")
        val json = call.json!!.asJsonObject
        state.posts += Post(UUID.randomUUID().toString(), me.id!!, call["title"], call["description"],
            server.url("/$path").toString(), createdOn = state.now(),
            categoryValues = json["categories"]?.asJsonArray?.map { gson.fromJson(it, Map::class.java) as Map<String, Any?> } ?: emptyList())
        ok("Post uploaded")
    }
}
