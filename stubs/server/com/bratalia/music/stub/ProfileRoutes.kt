// The stub backend's profile endpoints (see StubServer.kt): profiles and their updates, follows, blocks, the
// caller's browsing history and favourite posts.
package com.bratalia.music.stub

import com.bratalia.music.model.ArtistInfo
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.Location
import com.bratalia.music.model.ProfileImagesItem
import com.bratalia.music.model.Settings
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.User
import com.bratalia.music.model.favorites.FavoritesResponse
import com.bratalia.music.model.follower.Follow
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.history.HistoryResponse
import com.bratalia.music.model.user_info.UserResponse
import com.google.gson.JsonObject
import com.bratalia.music.model.favorites.ResultsItem as FavouriteItem
import com.bratalia.music.model.follower.ResultsItem as FollowItem
import com.bratalia.music.model.follower.User as FollowUser
import com.bratalia.music.model.history.ResultsItem as HistoryEntry
import com.bratalia.music.model.follower.ProfileImagesItem as FollowImage

private const val PAGE = 20

/** The user as stored, with the counts computed from the stored content. */
private fun StubServer.counted(user: User) = user.copy(
    followerCount = state.follows.count { it.second == user.id }, followingCount = state.follows.count { it.first == user.id },
    mediaPostCount = state.posts.count { it.userId == user.id }, albumCount = state.albums.count { it.userId == user.id },
    imageCount = state.pictures.count { it.userId == user.id }, passwordHash = null
)

private fun followUser(user: User) = FollowUser(
    profileImages = user.profileImages?.map { FollowImage(it.width, it.url, it.height) }, locationName = user.locationName,
    artistInfo = user.artistInfo, gender = user.gender, dob = user.dateOfBirth, fullName = user.fullName, id = user.id,
    createdOn = user.createdOn, username = user.username
)

fun StubServer.profileRoutes() {
    route("api/app_token_profile_user") { call ->
        val me = caller(call)
        val user = user(call.require("userid"))
        // The app stores its own profile as its login, so only that one keeps the token.
        ok(UserResponse(counted(user).copy(numUnreadNotifications = state.notifications.count { it.userId == me.id && !it.read },
            loginToken = user.loginToken.takeIf { user.id == me.id }), (me.id!! to user.id!!) in state.follows))
    }

    route("api/app_token_profile_update") { call ->
        val me = caller(call)
        val u = call.json!!.asJsonObject["user"].asJsonObject
        fun text(name: String) = u[name]?.takeIf { !it.isJsonNull }?.asString
        val info = u["artistInfo"]?.takeIf { it.isJsonObject }?.asJsonObject
        fun infoText(name: String) = info?.get(name)?.takeIf { !it.isJsonNull }?.asString
        val values = u["categoryValues"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
        fun indexes(name: String) = values?.filter { it["name"].asString == name }?.map { it["valueIndex"].asInt }
        val images = u["profileImages"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonNull) null else it.asString }
        val lat = u["lat"]?.takeIf { !it.isJsonNull }?.asDouble
        val lng = u["lng"]?.takeIf { !it.isJsonNull }?.asDouble
        ok(counted(update(me) {
            it.copy(fullName = text("fullName"), locationName = text("locationName"), country = text("country"),
                dateOfBirth = text("dateOfBirth"), gender = text("gender"), ethnicity = text("ethnicity"),
                phoneNumber = text("phoneNumber"),
                location = if (lat != null && lng != null) Location(listOf(lat, lng), "Point") else it.location,
                artistInfo = (it.artistInfo ?: ArtistInfo()).copy(experience = infoText("experience"),
                    shortBio = infoText("shortBio"), biography = infoText("biography")),
                categoryValues = CategoryValues(indexes("Speciality"), indexes("Genre")),
                profileImages = if (images == null || images.all { url -> url == null }) it.profileImages
                else images.map { url -> ProfileImagesItem(url = url) },
                settings = u["settings"]?.takeIf { s -> s is JsonObject }?.let { s -> gson.fromJson(s, Settings::class.java) } ?: it.settings)
        }))
    }

    fun follows(call: StubServer.Call, followers: Boolean): FollowersResponse {
        val me = caller(call)
        val id = user(call.require("userId")).id
        val links = state.follows.filter { (if (followers) it.second else it.first) == id }
        val (rows, next) = page(links, call["continuationToken"], PAGE)
        return FollowersResponse(rows.map { (follower, followed) ->
            val other = user(if (followers) follower else followed)
            FollowItem((me.id!! to other.id!!) in state.follows,
                Follow("follow", follower, "$follower-$followed", other.createdOn, null, followed), followUser(other))
        }, next)
    }
    route("api/app_token_followers") { call -> ok(follows(call, true)) }
    route("api/app_token_following") { call -> ok(follows(call, false)) }

    route("api/app_token_update_following") { call ->
        val me = caller(call)
        val link = me.id!! to user(call.require("userToFollowId")).id!!
        if (link.first == link.second) throw StubServer.HttpError(400, "You can't follow yourself")
        if (state.follows.remove(link)) ok("SUCCESS_UNFOLLOW") else {
            state.follows += link
            notify(link.second, link.first, "follow", link.first)
            ok("SUCCESS_FOLLOW")
        }
    }

    fun block(call: StubServer.Call, blocked: Boolean): Any {
        val me = caller(call)
        val id = user(call.require("blockedUserId")).id!!
        update(me) { it.copy(blockedUserIds = ArrayList(((it.blockedUserIds ?: listOf<String>()) - id) + listOfNotNull(id.takeIf { blocked }))) }
        return if (blocked) "SUCCESS_BLOCK" else "SUCCESS_UNBLOCK"
    }
    route("api/app_token_block_user") { call -> ok(block(call, true)) }
    route("api/app_token_unblock_user") { call -> ok(block(call, false)) }

    route("api/app_token_add_history_user") { call ->
        val me = caller(call)
        state.history += HistoryItem(me.id!!, "viewUser", user(call["userId"]).id!!, state.now())
        ok(SuccessResponse(true))
    }

    route("api/app_token_history") { call ->
        val me = caller(call)
        val (rows, next) = page(state.history.filter { it.userId == me.id }.reversed(), call["continuationToken"], PAGE)
        ok(HistoryResponse(rows.mapNotNull { h ->
            if (h.historyType == "viewMediaPost") state.posts.firstOrNull { it.id == h.targetId }
                ?.let { HistoryEntry(h.historyType, mediaPost(it, me), null, h.createdOn, h.targetId) }
            else users.firstOrNull { it.id == h.targetId }?.let { HistoryEntry(h.historyType, null, followUser(it), h.createdOn, h.targetId) }
        }, next))
    }

    route("api/app_token_favourite_feed") { call ->
        val me = caller(call)
        val liked = state.favourites.filter { it.first == me.id }.mapNotNull { f -> state.posts.firstOrNull { it.id == f.second } }
        val (rows, next) = page(liked, call["continuationToken"], PAGE)
        ok(FavoritesResponse(rows.map { FavouriteItem(mediaPost(it, me), it.id, it.createdOn) }, next))
    }
}
