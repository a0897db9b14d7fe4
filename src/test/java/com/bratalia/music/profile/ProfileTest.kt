package com.bratalia.music.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.ArtistInfo
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.user.UserFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ProfileTest : AppTest() {
    private lateinit var main: MainActivity

    /** Starts MainActivity as after a login and selects a bottom navigation tab. */
    private fun openTab(tab: Int): Fragment {
        main = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        return shown()
    }

    private fun shown(): Fragment {
        val container = mapOf(R.id.navigation_home to R.id.homeTab, R.id.navigation_favorite to R.id.favoriteTab,
            R.id.navigation_user to R.id.userTab)[main.currentTabId]!!
        var fragment: Fragment? = null
        waitUntil("a fragment") {
            fragment = (main.supportFragmentManager.findFragmentById(container) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment
            fragment?.view != null
        }
        return fragment!!
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun ownArtistProfileShowsHeaderWhatsOnAndTabs() {
        val me = loggedIn("ann", "artist")
        server.update(me) { it.copy(artistInfo = ArtistInfo(shortBio = "Live at the pier")) }
        server.state.follows += server.addUser("bob", "b@x.example", "Secret12", "Bob Ray").id!! to me.id!!
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        assertEquals("1", profile.text(R.id.tv_followers))
        assertEquals("What’s on: Live at the pier Edit", profile.text(R.id.tv_short_bio))
        assertEquals(4, profile.requireView().findViewById<TabLayout>(R.id.tabs).tabCount)
    }
}
