/*
 * Drives MainActivity's tabbed navigation. switchTab swaps the visible container and moves
 * currentTabId and currentController together. controller() builds a tab's controller on first use
 * and caches it. onBackPressed and supportNavigateUpTo act on currentController, and the current
 * tab id is saved to and restored from the instance-state bundle.
 */
package com.bratalia.music.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.ui.activity.EmptyActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Bottom navigation with one back stack per tab. Each tab has its own NavHostFragment container
 * in activity_main_new, showing the navigation graph from that tab's start destination; only the
 * current tab's container is visible. Tabs are keyed by their menu item ids.
 */
class TabManager(private val mainActivity: MainActivity) {

    // menu item id to (container id, start destination)
    private val tabs = mapOf(
        R.id.navigation_home to (R.id.homeTab to R.id.navigation_home),
        R.id.navigation_dashboard to (R.id.dashboardTab to R.id.navigation_dashboard),
        R.id.navigation_favorite to (R.id.favoriteTab to R.id.navigation_favorite),
        R.id.navigation_user to (R.id.userTab to R.id.navigation_user)
    )
    /**
     * controller() fills this map on a tab's first use. Each tab's graph is inflated and set only
     * once, so its back stack survives tab switches.
     */
    private val controllers = HashMap<Int, NavController>()

    var currentTabId: Int = R.id.navigation_home
        private set
    /**
     * Null until switchTab succeeds or setCurrentController is called. init leaves it null, so
     * pressing back at start goes straight to finish on the home tab.
     */
    private var currentController: NavController? = null

    init {
        // Only sets visibility; no controller exists until the first switchTab or
        // getNavHomeController call.
        showTab(currentTabId)
    }

    fun setCurrentController(controller: NavController?) {
        currentController = controller
    }

    fun getCurrentController(): NavController? = currentController

    fun getNavHomeController(): NavController? = controller(R.id.navigation_home)

    /**
     * The graph is set the first time a tab is shown, with that tab's start destination.
     */
    private fun controller(tabId: Int): NavController? {
        controllers[tabId]?.let { return it }
        // A menu id that is not in tabs, such as the upload item, gives null.
        val (containerId, startDestination) = tabs[tabId] ?: return null
        // Also null while the container is missing or is not yet a NavHostFragment. Nothing is
        // cached in that case, so a later call tries again.
        val host = mainActivity.supportFragmentManager.findFragmentById(containerId) as? NavHostFragment ?: return null
        return host.navController.apply {
            val graph = navInflater.inflate(R.navigation.mobile_navigation)
            // The start destination is set before the graph is assigned, because assigning the
            // graph navigates to its start destination.
            graph.setStartDestination(startDestination)
            this.graph = graph
            controllers[tabId] = this
        }
    }

    /**
     * The upload item opens EmptyActivity (type 1: video flow for artists, 0: photo flow) and the
     * current tab stays selected.
     */
    fun switchTab(menuItemId: Int) {
        if (menuItemId == R.id.navigation_upload) {
            mainActivity.startActivity(
                Intent(mainActivity, EmptyActivity::class.java).putExtra("type", if (PaperIO.isArtist()) 1 else 0)
            )
            // Posted, so the check mark on the current tab is restored after the current selection
            // event has been handled.
            bottomNavigation()?.let { it.post { it.menu.findItem(currentTabId)?.isChecked = true } }
            return
        }
        // When no controller is found, the current tab, its controller and the visibility all stay
        // as they were.
        val controller = controller(menuItemId) ?: return
        currentTabId = menuItemId
        currentController = controller
        showTab(menuItemId)
    }

    private fun showTab(menuItemId: Int) {
        tabs.forEach { (tabId, tab) ->
            mainActivity.findViewById<View>(tab.first)?.visibility = if (tabId == menuItemId) View.VISIBLE else View.GONE
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_TAB, currentTabId)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Going through switchTab rebuilds both the controller and the visibility; a missing key
        // falls back to the home tab.
        switchTab(savedInstanceState.getInt(KEY_CURRENT_TAB, R.id.navigation_home))
    }

    /**
     * upIntent is not read; only the current tab's controller navigates up.
     */
    fun supportNavigateUpTo(upIntent: Intent) {
        currentController?.navigateUp()
    }

    /**
     * Pops the current tab's stack; at a tab's root goes to the home tab, and at home's root
     * finishes the activity.
     */
    fun onBackPressed() {
        val controller = currentController
        when {
            // Example: on the home tab while showing navigation_home, this branch is skipped; one
            // screen deeper, it pops back to the root.
            controller != null && controller.currentDestination?.id != tabs[currentTabId]?.second ->
                controller.popBackStack()
            // Selecting home on the view updates its check mark and fires its selection listener;
            // switchTab is called directly only when the view is absent.
            currentTabId != R.id.navigation_home ->
                bottomNavigation()?.let { it.selectedItemId = R.id.navigation_home } ?: switchTab(R.id.navigation_home)
            else -> mainActivity.finish()
        }
    }

    /**
     * Null when the activity's current layout has no bottomNavigationView.
     */
    private fun bottomNavigation(): BottomNavigationView? =
        mainActivity.findViewById(R.id.bottomNavigationView)

    companion object {
        private const val KEY_CURRENT_TAB = "currentTabId"
    }
}
