// The stub backend's home endpoints (see StubServer.kt): feeds, unread counts, notifications, device token and the
// reference lists the main screen loads.
package com.bratalia.music.stub

import com.bratalia.music.enums.NotificationTypes
import com.bratalia.music.model.feeds.PerformanceRating
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.User
import com.bratalia.music.model.feeds.Entry
import com.bratalia.music.model.feeds.Feed
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.feeds.ResultsItem
import com.bratalia.music.model.latest_post.LatestPostResponse
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.notification.Sender
import java.time.Duration
import java.time.LocalDateTime
import com.bratalia.music.model.feeds.Post as PostItem
import com.bratalia.music.model.feeds.User as PostUser
import com.bratalia.music.model.notification.Notification as NotificationItem
import com.bratalia.music.model.notification.ResultsItem as NotificationRow

fun ago(createdOn: String): String {
    val minutes = Duration.between(LocalDateTime.parse(createdOn), LocalDateTime.now()).toMinutes()
    return when {
        minutes < 60 -> "$minutes minutes ago"
        minutes < 60 * 24 -> "${minutes / 60} hours ago"
        else -> "${minutes / 60 / 24} days ago"
    }
}

/** A stored post as the feeds, favourites, history and search show it to [viewer]. */
fun StubServer.mediaPost(post: Post, viewer: User): MediaPost {
    val author = user(post.userId)
    val ratings = state.ratings.filter { it.postId == post.id && !it.isPicture }
    return MediaPost(
        shortId = post.id, createdOnAgo = ago(post.createdOn), alreadyRated = ratings.any { it.userId == viewer.id },
        userRating = ratings.firstOrNull { it.userId == viewer.id }?.score,
        isFavourite = (viewer.id!! to post.id) in state.favourites,
        post = PostItem(id = post.id, postType = post.postType, title = post.title, description = post.description,
            userId = post.userId, username = author.username, fullName = author.fullName, createdOn = post.createdOn,
            contentUrl = post.contentUrl, previewImageUrl1 = post.previewUrl, previewImageUrl2 = post.previewUrl,
            numViews = post.numViews, numComments = state.comments.count { it.postId == post.id && !it.isPicture },
            performanceRating = PerformanceRating(numRatings = ratings.size, ratingSum = ratings.sumOf { it.score },
                averageRating = if (ratings.isEmpty()) 0f else ratings.sumOf { it.score }.toFloat() / ratings.size)),
        user = PostUser(id = author.id, userId = author.id, username = author.username, fullName = author.fullName,
            profilePictureUrl = author.profileImages?.lastOrNull()?.url))
}

fun StubServer.homeRoutes() {
    route("api/app_token_feed") { call ->
        val me = caller(call)
        val posts = state.posts.filter { (me.id!! to it.userId) in state.follows }.sortedByDescending { it.createdOn }
        val (items, next) = page(posts, call["continuationToken"])
        ok(FeedsResponse(Feed(items.map {
            ResultsItem(Entry(id = it.id, objectId = it.id, userId = me.id, entityType = "mediaPost"), mediaPost(it, me))
        }, next)))
    }
    route("api/app_token_latest_posts") { call ->
        val me = caller(call)
        val (items, next) = page(state.posts.sortedByDescending { it.createdOn }, call["continuationToken"])
        ok(LatestPostResponse(items.map { mediaPost(it, me) }.toMutableList(), next))
    }
    route("api/app_token_unread_messages") { call ->
        val me = caller(call)
        ok(UnreadResponse(state.messages.count { it.toId == me.id && !it.read }))
    }
    route("api/app_update_deviceToken") { call ->
        state.deviceTokens[caller(call).id!!] = call.require("deviceToken")
        ok("ok")
    }
    route("api/app_token_notifications") { call ->
        val me = caller(call)
        val mine = state.notifications.filter { it.userId == me.id }.sortedByDescending { it.createdOn }
        val (items, next) = page(mine, call["continuationToken"])
        items.forEach { it.read = true }
        ok(NotificationResponse(items.map {
            val sender = user(it.senderId)
            NotificationRow(NotificationItem(id = it.id, userId = it.userId, objectId = it.objectId, isRead = true,
                mediaPostType = it.mediaPostType, createdOn = it.createdOn,
                notificationType = NotificationTypes.values().firstOrNull { type -> type.value == it.notificationType },
                sender = Sender(sender.profileImages?.lastOrNull()?.url, sender.fullName, sender.id, sender.username)),
                createdOnAgo = ago(it.createdOn), contentStr = "${sender.username} ${text(it.notificationType)}")
        }, next))
    }
    route("api/app_token_ethnicities") { ok(ETHNICITIES) }
}

private fun text(type: String) = when (type) {
    "follow" -> "started following you."
    "ratePost", "ratePicture" -> "rated your " + if (type == "ratePost") "performance." else "photo."
    "userTaggedComment" -> "tagged you in a comment."
    else -> "commented on " + if (type.endsWith("Post")) "a performance." else "a photo."
}

val ETHNICITIES = listOf("African", "Asian", "Caucasian", "Hispanic", "Middle Eastern", "Mixed", "Other")
