/*
 * Shared helpers for tests built on AppTest. They start MainActivity the way the app does, and
 * they reach the home tab's NavController, its HomeFragment and the feed lists in the home pager.
 * Other helpers seed posts and follows straight into server state. requestsTo takes every recorded
 * request without waiting, until none is left, and counts those whose request line holds the given
 * part. An empty part matches everything, so it both counts and clears.
 */
package com.bratalia.music.home

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.adapter.viewPager.FeedAdapter
import com.bratalia.music.model.User
import com.bratalia.music.stub.Post
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.home.HomeFragment
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** MainActivity as the app starts it after a login or from the splash screen. */
fun AppTest.startMain(isAfterLogin: Boolean = false): MainActivity {
    MainActivity.start(RuntimeEnvironment.getApplication(), isAfterLogin)
    // launch builds the activity from the intent that start just issued.
    return launch(nextStarted())
}

fun MainActivity.tab(containerId: Int): NavController =
    (supportFragmentManager.findFragmentById(containerId) as NavHostFragment).navController

val MainActivity.home: NavController get() = tab(R.id.homeTab)

/**
 * Valid only while HomeFragment is the home tab's first child fragment, that is, while home is at
 * the bottom of the back stack.
 */
fun MainActivity.homeFragment(): HomeFragment =
    supportFragmentManager.findFragmentById(R.id.homeTab)!!.childFragmentManager.fragments.first() as HomeFragment

/** My Feed (page 0) or Latest (page 1) of the home screen's pager. */
fun MainActivity.feedList(page: Int): RecyclerView =
    ((homeFragment().requireView().findViewById<ViewPager>(R.id.view_pager).adapter as FeedAdapter).getItem(page))
        .requireView().findViewById(R.id.rv_feeds)

/** How many requests whose first line holds [part] the server got since the last call (all are counted off). */
fun AppTest.requestsTo(part: String): Int =
    generateSequence { server.server.takeRequest(0, TimeUnit.MILLISECONDS) }.count { it.requestLine.contains(part) }

/**
 * Returns null when the position has no bound view holder, for example because it is not laid out
 * yet.
 */
fun RecyclerView.row(position: Int): View? = findViewHolderForAdapterPosition(position)?.itemView

/** The logged-in user follows artist bob, who has posted "Song 1"; returns bob. */
fun AppTest.followedArtistWithAPost(): User {
    val me = loggedIn()
    val bob = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Ray", "artist")
    post(bob, "Song 1")
    // A follow is stored as a follower-to-followed pair of ids.
    server.state.follows += me.id!! to bob.id!!
    return bob
}

/**
 * Each post gets a random id, a media URL built from its title, the server clock's time and
 * "performance" as the default type.
 */
fun AppTest.post(author: User, title: String, type: String = "performance") =
    Post(java.util.UUID.randomUUID().toString(), author.id!!, title, null, "http://media.example/$title.mp4",
        createdOn = server.state.now(), postType = type).also { server.state.posts += it }
