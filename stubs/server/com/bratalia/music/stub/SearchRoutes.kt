// The stub backend's search endpoints (see StubServer.kt): text search of users and posts, and finding users by
// filters (age from dateOfBirth, gender, ethnicity, distance from the sent lat/lng, categories), paged.
package com.bratalia.music.stub

import com.bratalia.music.model.ListCategoryResponse
import com.bratalia.music.model.User
import com.bratalia.music.model.feeds.PerformanceRating
import com.bratalia.music.model.requests.FilterRequest
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.search.search_user.ResultsItem
import com.bratalia.music.model.search.search_user.UserSearchResponse
import java.time.LocalDate
import java.time.Period
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import com.bratalia.music.model.message_list.User as ListUser
import com.bratalia.music.model.search.User as SearchUser

fun StubServer.searchRoutes() {
    route("api/app_token_search") { call ->
        val me = caller(call)
        val text = call["text"]?.trim()?.lowercase() ?: ""
        fun has(vararg s: String?) = text.isNotEmpty() && s.any { it?.lowercase()?.contains(text) == true }
        val found = users.filter { it.id != me.id && has(it.fullName, it.username) }
        when (call["searchType"]) {
            "USERS" -> ok(found.map { ListUser(it.profileImages?.lastOrNull()?.url, it.fullName, it.id, it.id, it.username) })
            else -> ok(found.map { SearchResponse("user", searchUser(it)) } +
                state.posts.filter { has(it.title, it.description) }.map { SearchResponse(it.postType, mediaPost = mediaPost(it, me)) })
        }
    }
    route("api/app_token_find_user") { call ->
        val me = caller(call)
        val filter = gson.fromJson(call.body, FilterRequest::class.java).filter
        val ages = filter?.ageRange?.split(",")?.map { it.trim().trimEnd('+').split("-") }
        val miles = filter?.distance?.takeWhile { it.isDigit() }?.toDoubleOrNull()
        val lat = filter?.lat?.toDoubleOrNull()
        val lng = filter?.lng?.toDoubleOrNull()
        val categories = filter?.categoryValues.orEmpty().groupBy({ it.name }, { it.valueIndex })
        val found = users.filter { user ->
            val age = age(user)
            val at = user.location?.coordinates
            user.id != me.id
                && (ages == null || age != null && ages.any { age >= it[0].toInt() && (it.size < 2 || age <= it[1].toInt()) })
                && (filter?.gender == null || filter.gender.equals(user.gender, true))
                && (filter?.ethnicity == null || filter.ethnicity.equals(user.ethnicity, true))
                && (miles == null || lat == null || lng == null || at?.getOrNull(0) != null && at.getOrNull(1) != null
                    && miles(lat, lng, at[0]!!, at[1]!!) <= miles)
                && categories.all { (name, indexes) ->
                    (if (name == "Genre") user.categoryValues?.genre else user.categoryValues?.speciality).orEmpty().any { it in indexes }
                }
        }.let { list ->
            when (filter?.sortBy) {
                "Newest" -> list.sortedByDescending { it.createdOn }
                "Most viewed" -> list.sortedByDescending { u -> state.posts.filter { it.userId == u.id }.sumOf { it.numViews } }
                "Top rated" -> list.sortedByDescending { u -> rating(state.ratings.filter { r -> state.posts.any { it.id == r.postId && it.userId == u.id } })?.averageRating ?: 0f }
                else -> list
            }
        }
        val (items, next) = page(found, filter?.continuationToken)
        ok(UserSearchResponse(items.map { ResultsItem(user = searchUser(it), userAgeYears = age(it)) }, next))
    }
}

/** Whole years since the user's dateOfBirth ("y-m-dT..."), or null without one. */
private fun age(user: User): Int? = user.dateOfBirth?.substringBefore('T')?.split("-")?.mapNotNull { it.toIntOrNull() }
    ?.takeIf { it.size == 3 }?.let { Period.between(LocalDate.of(it[0], it[1], it[2]), LocalDate.now()).years }

/** Great-circle distance in miles (haversine). */
private fun miles(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val rad = Math.PI / 180
    val h = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
    return 2 * 3958.8 * asin(sqrt(h))
}

private fun rating(ratings: List<Rating>) = ratings.takeIf { it.isNotEmpty() }
    ?.let { PerformanceRating(averageRating = it.map { r -> r.score }.average().toFloat(), numRatings = it.size, ratingSum = it.sumOf { r -> r.score }) }

private fun searchUser(user: User) = SearchUser(user.id, user.profileImages, user.fullName, age(user), user.gender, user.locationName,
    listOf("Speciality" to user.categoryValues?.speciality, "Genre" to user.categoryValues?.genre).filter { it.second != null }
        .map { (name, indexes) -> ListCategoryResponse(values = indexes!!.map { categories.getValue(name)[it] }, name = name) }
        .takeIf { it.isNotEmpty() }) // a user who picked no categories has none (null)

