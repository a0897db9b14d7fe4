// The stub backend's stored content (see StubServer.kt): what users post, rate, follow and say, kept in memory.
package com.bratalia.music.stub

class Post(
    val id: String, val userId: String, var title: String?, var description: String?, var contentUrl: String?,
    var previewUrl: String? = null, var categoryValues: List<Map<String, Any?>> = emptyList(),
    val createdOn: String, val postType: String = "performance", var numViews: Int = 0
)

class Comment(val id: String, val postId: String, val userId: String, val text: String, val isPicture: Boolean,
              val createdOn: String)

class Rating(val postId: String, val userId: String, var score: Int, val isPicture: Boolean)

class Album(val id: String, val userId: String, var name: String, val createdOn: String)

class Picture(val id: String, val userId: String, var albumId: String?, val url: String, val createdOn: String)

class HistoryItem(val userId: String, val historyType: String, val targetId: String, val createdOn: String)

class Notification(
    val id: String, val userId: String, val senderId: String, val notificationType: String, val objectId: String,
    val mediaPostType: String? = null, val createdOn: String, var read: Boolean = false
)

class ChatMessage(
    val id: String, val fromId: String, val toId: String, val text: String?, val createdOn: String,
    val attachmentType: String? = null, val attachmentUrl: String? = null, var read: Boolean = false
)

class State {
    val posts = mutableListOf<Post>()
    val comments = mutableListOf<Comment>()
    val ratings = mutableListOf<Rating>()
    val albums = mutableListOf<Album>()
    val pictures = mutableListOf<Picture>()
    /** follower id to followed id */
    val follows = mutableSetOf<Pair<String, String>>()
    /** user id to post id */
    val favourites = mutableSetOf<Pair<String, String>>()
    val history = mutableListOf<HistoryItem>()
    val notifications = mutableListOf<Notification>()
    val messages = mutableListOf<ChatMessage>()
    /** user id to post id */
    val reports = mutableListOf<Pair<String, String>>()
    /** uploaded files by path */
    val files = mutableMapOf<String, ByteArray>()
    /** user id to FCM device token */
    val deviceTokens = mutableMapOf<String, String>()
    private var clock = 0L

    /** A time stamp later than every one before it. */
    fun now(): String = java.time.LocalDateTime.of(2026, 1, 1, 0, 0).plusSeconds(++clock)
        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
}
