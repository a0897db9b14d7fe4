/*
 * Drives the main screen's bottom navigation through AppTest's helpers: loggedIn() comes before
 * startMain(), and waitUntil polls until the tab's navigation controller reaches the wanted
 * destination. The first test checks that favourites hides the home tab and that upload only
 * starts another activity, leaving the selected tab as it was. The second checks the order Back
 * follows: pop within the current tab, then return to home with its own stack intact, then pop
 * home, then finish.
 */
package com.bratalia.music.home

import android.view.View
import com.bratalia.music.AppTest
import com.bratalia.music.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainTabsTest : AppTest() {
    @Test
    fun bottomNavigationSwitchesTabsAndUploadOpensItsFlow() {
        loggedIn()
        val main = startMain()
        main.findViewById<View>(R.id.navigation_favorite).performClick()
        waitUntil("favourites tab") { main.tab(R.id.favoriteTab).currentDestination?.id == R.id.navigation_favorite }
        assertEquals(R.id.navigation_favorite, main.currentTabId)
        assertEquals(View.GONE, main.findViewById<View>(R.id.homeTab).visibility)
        main.findViewById<View>(R.id.navigation_upload).performClick()
        val upload = nextStarted()
        assertEquals("com.bratalia.music.ui.activity.EmptyActivity", upload.component!!.className)
        // -1 is only the fallback when the extra is missing, so a missing "type" fails the check
        // instead of passing as 0.
        assertEquals(0, upload.getIntExtra("type", -1))
        assertEquals(R.id.navigation_favorite, main.currentTabId)
    }

    @Test
    fun backPopsTheCurrentTabThenReturnsHomeThenFinishes() {
        loggedIn()
        val main = startMain()
        main.homeFragment().requireView().findViewById<View>(R.id.badge_notifications).performClick()
        main.findViewById<View>(R.id.navigation_user).performClick()
        waitUntil("profile tab") { main.currentTabId == R.id.navigation_user }
        main.onBackPressed()
        waitUntil("home tab") { main.currentTabId == R.id.navigation_home }
        // The notifications screen opened before the switch is still on top of home, so each tab
        // keeps its own back stack.
        assertEquals(R.id.notifications_fragment, main.home.currentDestination?.id)
        main.onBackPressed()
        assertEquals(R.id.navigation_home, main.home.currentDestination?.id)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
