// The stub backend's post endpoints (see StubServer.kt): a performance, its comments, ratings, favourites, views,
// history, reports, edits and deletion, and a short playable sound served as a performance's content.
package com.bratalia.music.stub

import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.postItem.PerformanceRating
import com.bratalia.music.model.postItem.PostResponse
import com.bratalia.music.model.postItem.Ratings
import com.bratalia.music.model.ShortUser
import com.bratalia.music.model.User
import com.bratalia.music.model.comments.Comment as CommentItem
import com.bratalia.music.model.comments.ResultsItem as CommentResult
import com.bratalia.music.model.comments.User as CommentUser
import com.bratalia.music.model.postItem.CategoryValuesItem
import com.bratalia.music.model.postItem.Post as PostItem
import com.bratalia.music.model.postItem.Rating as RatingItem
import com.bratalia.music.model.postItem.ResultsItem as RatingResult
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** Where the server serves [sampleSound]. */
const val SAMPLE_MEDIA = "media/performance.wav"

fun StubServer.postRoutes() {
    state.files[SAMPLE_MEDIA] = sampleSound()
    route(SAMPLE_MEDIA) { call ->
        MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(state.files[call.path]!!))
    }
    route("api/app_token_post") { call -> ok(postResponse(post(call), caller(call))) }
    route("api/app_token_add_history_post") { call ->
        state.history += HistoryItem(caller(call).id!!, "viewMediaPost", post(call).id, state.now())
        ok(SuccessResponse())
    }
    route("api/app_token_video_view") { call ->
        caller(call)
        post(call).numViews++
        ok("SUCCESS")
    }
    route("api/app_token_update_favourites") { call ->
        val like = caller(call).id!! to post(call).id
        ok(if (state.favourites.remove(like)) "SUCCESS_UNLIKE" else "SUCCESS_LIKE".also { state.favourites += like })
    }
    route("api/app_token_update_post") { call ->
        val post = own(call, post(call))
        call["title"]?.let { post.title = it }
        call["description"]?.let { post.description = it }
        ok("SUCCESS")
    }
    route("api/app_token_video_delete") { call ->
        val post = own(call, post(call))
        state.posts.remove(post)
        state.comments.removeAll { it.postId == post.id }
        state.ratings.removeAll { it.postId == post.id }
        state.favourites.removeAll { it.second == post.id }
        ok("SUCCESS")
    }
    route("api/app_token_report_post") { call ->
        state.reports += caller(call).id!! to post(call).id
        ok(SuccessResponse())
    }
    route("api/app_token_comments") { call ->
        caller(call)
        val comments = state.comments.filter { it.postId == call["postId"] }
        ok(CommentsResponse(comments.map { comment ->
            val user = user(comment.userId)
            CommentResult(null, CommentItem("comment", comment.id, comment.text, comment.userId, comment.postId,
                comment.createdOn, tagged(comment.text).map { it.id }),
                CommentUser(picture(user), user.fullName, user.id, user.username))
        }, null, comments.flatMap { tagged(it.text) }.distinct().map { short(it) }))
    }
    route("api/app_token_add_comments") { call ->
        val user = caller(call)
        val isPicture = call["isPicture"] == "true"
        val (ownerId, postId) = media(call, isPicture)
        val comment = Comment(UUID.randomUUID().toString(), postId, user.id!!, call.require("commentText"), isPicture,
            state.now())
        state.comments += comment
        val type = if (isPicture) "picture" else "performance"
        notify(ownerId, user.id!!, if (isPicture) "commentOnPicture" else "commentOnPost", postId, type)
        tagged(comment.text).forEach { notify(it.id!!, user.id!!, "userTaggedComment", postId, type) }
        ok("SUCCESS")
    }
    route("api/app_token_comment_delete") { call ->
        val user = caller(call)
        val comment = state.comments.firstOrNull { it.id == call["commentId"] } ?: throw StubServer.HttpError(404, "Comment not found")
        if (comment.userId != user.id) throw StubServer.HttpError(403, "Not your comment")
        state.comments.remove(comment)
        ok("SUCCESS")
    }
    route("api/app_token_update_rating") { call ->
        val user = caller(call)
        val isPicture = call["isPicture"] == "true"
        val (ownerId, postId) = media(call, isPicture)
        if (ownerId == user.id) throw StubServer.HttpError(400, "You can't rate your own content")
        val score = call.require("ratingScore").toInt()
        state.ratings.removeAll { it.postId == postId && it.userId == user.id }
        if (score > 0) {
            state.ratings += Rating(postId, user.id!!, score, isPicture)
            notify(ownerId, user.id!!, if (isPicture) "ratePicture" else "ratePost", postId,
                if (isPicture) "picture" else "performance")
        }
        ok("SUCCESS")
    }
}

private fun StubServer.post(call: StubServer.Call) =
    state.posts.firstOrNull { it.id == call["postId"] } ?: throw StubServer.HttpError(404, "Post not found")

private fun StubServer.own(call: StubServer.Call, post: Post): Post =
    if (post.userId == caller(call).id) post else throw StubServer.HttpError(403, "Not your post")

/** The owner and id of the post or picture that the request names by postId. */
private fun StubServer.media(call: StubServer.Call, isPicture: Boolean): Pair<String, String> =
    if (isPicture) state.pictures.firstOrNull { it.id == call["postId"] }?.let { it.userId to it.id }
        ?: throw StubServer.HttpError(404, "Picture not found")
    else post(call).let { it.userId to it.id }

/** The users that a text tags as "@username". */
fun StubServer.tagged(text: String?): List<User> = Regex("@([a-zA-Z0-9]+)").findAll(text.orEmpty())
    .mapNotNull { match -> users.firstOrNull { it.username == match.groupValues[1] } }.distinct().toList()

private fun picture(user: User) = user.profileImages?.firstOrNull()?.url

private fun short(user: User) = ShortUser(picture(user), user.fullName, user.id, user.username)

fun StubServer.postResponse(post: Post, viewer: User): PostResponse {
    val ratings = state.ratings.filter { it.postId == post.id && !it.isPicture }
    val owner = user(post.userId)
    return PostResponse(
        post = PostItem(post.postType, "mediaPost", false, post.description, owner.fullName, post.title, post.userId,
            post.createdOn, post.numViews, state.comments.count { it.postId == post.id },
            PerformanceRating(averageRating = if (ratings.isEmpty()) 0f else ratings.map { it.score }.average().toFloat(),
                ratingSum = ratings.sumOf { it.score }.toFloat(), numRatings = ratings.size),
            post.contentUrl, post.previewUrl, id = post.id, username = owner.username),
        ratings = Ratings(ratings.map { rating ->
            val rater = user(rating.userId)
            RatingResult(null, RatingItem("rating", rating.score.toFloat(), rating.postId + rating.userId, rater.id,
                post.id), short(rater))
        }),
        userHasRated = ratings.any { it.userId == viewer.id },
        userRating = ratings.firstOrNull { it.userId == viewer.id }?.score ?: 0,
        categoryValuesList = post.categoryValues.flatMap { listOf(it["main"]) + (it["other"] as? List<*> ?: listOf<Any>()) }
            .filterNotNull().map { it.toString() },
        user = short(owner),
        isFavourite = (viewer.id to post.id) in state.favourites,
        categoryValues = post.categoryValues.map {
            CategoryValuesItem((it["other"] as? List<*>)?.map { o -> o.toString() }, it["main"]?.toString(), it["category"]?.toString())
        },
        userTags = tagged(post.description).map { short(it) })
}

/** One second of a 440 Hz tone as 8 kHz 8-bit mono PCM in a WAV file. */
private fun sampleSound(): ByteArray {
    val rate = 8000
    val samples = ByteArray(rate) { (128 + 60 * Math.sin(2 * Math.PI * 440 * it / rate)).toInt().toByte() }
    return ByteBuffer.allocate(44 + samples.size).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + samples.size).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(samples.size).put(samples).array()
}
