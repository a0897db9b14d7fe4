/*
 * Tests the search tab (DashboardFragment): text search over users and posts, the users page with
 * saved filters and paging, row binding for users missing data, and the filter menu with its
 * dialogs. searchTab starts MainActivity through its own start method and launches the intent that
 * start produced, then selects the dashboard tab. dashboard, shown and rows each wait for a
 * fragment or list that has a view. Filters are saved through PaperIO before the screen opens, so
 * the users page loads with them. user builds server users with a fixed gender, age, location and
 * categories that a filter can then include or exclude.
 */
package com.bratalia.music.search

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.viewPager.SearchPagerAdapter
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.Location
import com.bratalia.music.model.ProfileImagesItem
import com.bratalia.music.model.User
import com.bratalia.music.stub.Post
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.FilterDialog
import com.bratalia.music.ui.fragment.dashboard.DashboardFragment
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment.FilterEnum
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

class SearchTest : AppTest() {
    /** Starts MainActivity as the app does and opens the search tab. */
    private fun searchTab(): DashboardFragment {
        // nextStarted then yields the intent this start issued, so the activity is launched the
        // way the app itself would start it.
        MainActivity.start(RuntimeEnvironment.getApplication(), false)
        val main = launch<MainActivity>(nextStarted())
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_dashboard
        return main.dashboard()
    }

    private fun MainActivity.dashboard(): DashboardFragment {
        val host = supportFragmentManager.findFragmentById(R.id.dashboardTab) as NavHostFragment
        // The cast to DashboardFragment yields null while another fragment or none is there, so
        // shown keeps waiting.
        return shown { host.childFragmentManager.fragments.firstOrNull() as? DashboardFragment }
    }

    private fun <T : Fragment> shown(find: () -> T?): T {
        // A fragment without a view is not ready to be queried, so both a match and a view are
        // required.
        waitUntil("fragment") { find()?.view != null }
        return find()!!
    }

    /**
     * Searches each child page, such as the pager's pages, for a list with this id and takes the
     * first found. first throws if no page has that list in its view yet.
     */
    private fun Fragment.rows(id: Int) = childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(id) }.first()

    private fun RecyclerView.row(pos: Int): View {
        // Scrolling, measuring with unspecified specs (0) and laying out at a fixed size on every
        // check forces the list to bind the wanted position, so off-screen rows also get a holder.
        waitUntil("row $pos") { scrollToPosition(pos); measure(0, 0); layout(0, 0, 1080, 1920); findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * An id of 0 clicks the whole row. Otherwise the child view with that id inside the row is
     * clicked.
     */
    private fun RecyclerView.click(pos: Int, id: Int = 0) = row(pos).let { if (id == 0) it else it.findViewById(id) }.performClick()

    /**
     * Defaults are female, 30 years old, at one fixed point, with index 6 in both category lists.
     * A test changes one of these to put a user outside a filter.
     */
    private fun user(name: String, gender: String = "Female", born: LocalDate = LocalDate.now().minusYears(30),
                     at: List<Double> = listOf(51.5, -0.1), ethnicity: String? = null): User =
        server.update(server.addUser(name, "$name@mail.example", "Secret12", name)) {
            // The birth date is the ISO date with a midnight time appended, for example 30 years
            // before today followed by T00:00:00.
            it.copy(gender = gender, dateOfBirth = "${born}T00:00:00", location = Location(at), ethnicity = ethnicity,
                categoryValues = CategoryValues(listOf(6), listOf(6)))
        }

    /** Back, as the user presses it from the screen opened, to the search screen that shows the list [id] with [count] rows again. */
    private fun backTo(search: DashboardFragment, id: Int, count: Int) {
        // The caller's click navigates away, so the search view is gone first. The wait below then
        // sees it rebuilt after back.
        waitUntil("search screen left") { search.view == null }
        search.requireActivity().onBackPressed()
        waitUntil("search screen again") {
            // Only a list that is shown counts, and it must have the expected row count, so the
            // restored screen shows results again.
            search.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(id) }.firstOrNull()?.takeIf { it.isShown }?.adapter?.itemCount == count }
    }

    @Test
    fun searchFindsUsersAndPostsByText() {
        loggedIn()
        // The full name contains Singer, and the category values give the row a speciality line,
        // asserted below.
        val bob = server.update(server.addUser("bob", "bob@mail.example", "Secret12", "Bob Singer", "artist")) {
            it.copy(categoryValues = CategoryValues(listOf(6), listOf(6)))
        }
        // The post title also contains Singer, so the query singer matches one user and one post,
        // two rows.
        server.state.posts += Post("p1", bob.id!!, "Singer live", null, null, createdOn = server.state.now())
        val search = searchTab()
        val field = search.requireView().findViewById<EditText>(R.id.et_search)
        val rows = search.rows(R.id.rv_feeds)
        // The no-result view lives in the first pager page's layout.
        val noResult = search.childFragmentManager.fragments[0].requireView().findViewById<TextView>(R.id.no_result)
        field.setText("singer")
        waitUntil("two rows") { rows.adapter?.itemCount == 2 && !noResult.isShown }
        assertEquals("Speciality: Singer", rows.row(0).findViewById<TextView>(R.id.tv_speciality).text.toString())
        field.setText("nobody")
        waitUntil("no result") { rows.adapter?.itemCount == 0 && noResult.isShown }
        field.setText("live")
        // Only the post contains live, so row 0 is the post, and tapping it opens the video
        // screen.
        rows.click(0)
        waitUntil("performance") { search.findNavController().currentDestination?.id == R.id.video_fragment }
        // The post is passed as serialised text under the perf argument. Looking for the id in
        // quotes finds it without parsing.
        assertEquals(true, search.findNavController().currentBackStackEntry?.arguments?.getString("perf")?.contains("\"p1\""))
        // Back must show the same single post row again.
        backTo(search, R.id.rv_feeds, 1)
    }

    @Test
    fun searchWorksOnTheScreenRecreatedWithItsTab() {
        loggedIn()
        server.addUser("bob", "bob@mail.example", "Secret12", "Bob Singer", "artist")
        MainActivity.start(RuntimeEnvironment.getApplication(), false)
        // buildActivity keeps a controller, which recreate below needs.
        val screen = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        screen.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_dashboard
        screen.get().dashboard()
        screen.recreate() // e.g. a rotation
        // The dashboard is looked up again because recreation replaces the activity and its
        // fragments.
        val search = screen.get().dashboard()
        search.requireView().findViewById<EditText>(R.id.et_search).setText("singer")
        // the page the pager shows: the one its adapter holds
        val page = (search.requireView().findViewById<ViewPager>(R.id.view_pager).adapter as SearchPagerAdapter).getItem(0)
        // The wait passes only if the search result reaches the page instance the recreated
        // pager's adapter hands out.
        waitUntil("bob") { page.requireView().findViewById<RecyclerView>(R.id.rv_feeds).adapter?.itemCount == 1 }
    }

    @Test
    fun findUsersPagesThroughThoseMatchingTheFilters() {
        // The logged-in user is placed under a mile from the test users' default point, so the
        // ten-mile filter keeps them.
        PaperIO.saveAuthCred(server.update(loggedIn()) { it.copy(location = Location(listOf(51.5, -0.12))) })
        // Saved before the screen opens, so the users page loads already filtered to female users
        // within ten miles.
        PaperIO.saveFilters(hashMapOf(FilterEnum.GENDER to "Female", FilterEnum.DISTANCE to "10 miles"))
        val near = (1..11).map { user("near$it") }
        // One user far outside ten miles and one male user are excluded, leaving the eleven near
        // users.
        user("paris", at = listOf(48.85, 2.35))
        user("tom", "Male")
        val search = searchTab()
        search.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val rows = search.rows(R.id.rv_users)
        // The first page holds 10 rows, so the eleventh match needs a second page.
        waitUntil("first page") { rows.adapter?.itemCount == 10 }
        // Binding the last row asks for the next page, as the inline note says.
        rows.row(9) // binding the last row asks for the next page
        waitUntil("second page") { rows.adapter?.itemCount == 11 }
        rows.click(10)
        waitUntil("profile") { search.findNavController().currentDestination?.id == R.id.user_fragment }
        // The eleventh near user is passed to the profile under the user argument.
        assertEquals(near[10].id, search.findNavController().currentBackStackEntry?.arguments?.getString("user"))
        // After back the list is expected at 10 rows, the first page again.
        backTo(search, R.id.rv_users, 10)
        // The view named tv_gender shows the genre line, here category index 6 as Jazz.
        assertEquals("Genre: Jazz", rows.row(0).findViewById<TextView>(R.id.tv_gender).text.toString())
    }

    @Test
    fun ageRangeIncludesBothEndsOnly() {
        loggedIn()
        // Saved before opening, so the users page loads with only the 18-24 age range.
        PaperIO.saveFilters(hashMapOf(FilterEnum.AGE to "18-24"))
        // Born N years and one day ago, each user is exactly N in whole years, giving 17, 18, 24
        // and 25. Only 18 and 24 fall inside 18-24 counted inclusively.
        listOf(17, 18, 24, 25).forEach { user("age$it", born = LocalDate.now().minusYears(it.toLong()).minusDays(1)) }
        val search = searchTab()
        search.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val rows = search.rows(R.id.rv_users)
        // The holder at position 1 must exist too, so both names can be read directly.
        waitUntil("users 18 and 24") { rows.adapter?.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("age18", "age24"), (0..1).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString() })
    }

    /** Binds [row]'s holder to the item at [pos], as the list does when it reuses that holder, and tells whether its avatar still shows [picture]. */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.avatarStaysOnReuse(row: Int, pos: Int): Boolean {
        val holder = findViewHolderForAdapterPosition(row)!!
        val avatar = holder.itemView.findViewById<ImageView>(R.id.iv_avatar)
        val picture = ColorDrawable(Color.RED).also { avatar.setImageDrawable(it) } // the first user's picture, once loaded
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, pos)
        return avatar.drawable === picture
    }

    @Test
    fun usersWithoutCategoriesOrPicturesShowNoneOfTheRowBeforeThem() {
        loggedIn()
        server.update(server.addUser("sam1", "sam1@mail.example", "Secret12", "Sam One")) {
            // This user has three pictures and no categories.
            it.copy(profileImages = List(3) { i -> ProfileImagesItem(url = "https://media.example/sam$i.jpg") })
        }
        // This user has no pictures and no categories either.
        server.update(server.addUser("sam2", "sam2@mail.example", "Secret12", "Sam Two")) { it.copy(profileImages = emptyList()) }
        val search = searchTab()
        search.requireView().findViewById<EditText>(R.id.et_search).setText("sam")
        val found = search.rows(R.id.rv_feeds)
        waitUntil("two users") { found.adapter?.itemCount == 2 }
        // In the search list, a user without categories gets both category lines hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tv_speciality, R.id.tv_gender).map { found.row(0).findViewById<View>(it).visibility })
        // Rebinding row 0's holder to position 1 must drop the picture set for the first row.
        assertEquals(false, found.avatarStaysOnReuse(0, 1))
        search.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val users = search.rows(R.id.rv_users)
        waitUntil("users page") { users.adapter?.itemCount == 2 }
        // The users page keeps these views but leaves their text empty instead of hiding them.
        assertEquals(listOf("", ""), listOf(R.id.tv_speciality, R.id.tv_gender).map { users.row(0).findViewById<TextView>(it).text.toString() })
        assertEquals(false, users.avatarStaysOnReuse(0, 1))
    }

    @Test
    fun genreFilterTakesSeveralValuesAndATapAgainDropsOne() {
        loggedIn()
        val search = searchTab()
        // The genre list, 10 entries here, must be fetched and stored before the menu can offer
        // it.
        waitUntil("genres") { PaperIO.getGenre().size == 10 }
        val menu = filterMenu(search)
        menu.requireView().findViewById<View>(R.id.genre).performClick()
        val dialog = shown { menu.childFragmentManager.fragments.firstOrNull() as? FilterDialog }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_list)
        listOf(6, 7, 8, 7).forEach { list.click(it, R.id.tv_name) } // Jazz, Pop, Rock, Pop again
        dialog.requireView().findViewById<View>(R.id.done).performClick()
        waitUntil("dialog closed") { dialog.view == null }
        // Pop was tapped twice, so it is dropped. The remaining picks are joined by a comma and a
        // space, in tap order.
        assertEquals("Jazz, Rock", menu.requireView().findViewById<TextView>(R.id.titles_genre).text.toString())
    }

    private fun filterMenu(search: DashboardFragment): FilterMenuFragment {
        search.requireView().findViewById<View>(R.id.iv_filter).performClick()
        // The filter menu replaces the dashboard in the same nav host, so it becomes the parent
        // manager's primary navigation fragment.
        return shown { search.parentFragmentManager.primaryNavigationFragment as? FilterMenuFragment }
    }

    @Test
    fun filterMenuSavesTheChosenValuesThatTheUsersPageFollows() {
        loggedIn()
        // Two Hispanic users differ only by age, 30 against 20, and the Asian user is 30. Choosing
        // 25-34 and Hispanic therefore leaves exactly one user.
        user("hispanic30", ethnicity = "Hispanic")
        user("asian30", ethnicity = "Asian")
        user("hispanic20", born = LocalDate.now().minusYears(20), ethnicity = "Hispanic")
        val search = searchTab()
        search.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitUntil("ethnicities") { PaperIO.getEthnicities().isNotEmpty() }
        val menu = filterMenu(search)
        // Picks position 2 of the age list and position 3 of the ethnicity list. The saved values
        // asserted below show these are 25-34 and Hispanic.
        listOf(R.id.age to 2, R.id.ethnicity to 3).forEach { (row, pos) ->
            menu.requireView().findViewById<View>(row).performClick()
            val dialog = shown { menu.childFragmentManager.fragments.firstOrNull() as? FilterDialog }
            dialog.requireView().findViewById<RecyclerView>(R.id.rv_list).click(pos, R.id.tv_name)
            dialog.requireView().findViewById<View>(R.id.done).performClick()
            waitUntil("dialog closed") { dialog.view == null }
        }
        // The title uses a spaced en dash, while the saved value below uses a plain hyphen.
        waitUntil("age title") { menu.requireView().findViewById<TextView>(R.id.titles_age).text == "25 – 34" }
        // Gender was never chosen, yet it is saved as No preference.
        assertEquals(listOf("25-34", "Hispanic", "No preference"), listOf(FilterEnum.AGE, FilterEnum.ETHNICITY, FilterEnum.GENDER).map { PaperIO.getFilters()[it] })
        // Back must show the users page reloaded with the new filters, one row.
        backTo(search, R.id.rv_users, 1)
        assertEquals("hispanic30", search.rows(R.id.rv_users).row(0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun clearResetsEveryFilter() {
        loggedIn()
        // Saved before the menu opens, so the menu's titles start from these values.
        PaperIO.saveFilters(hashMapOf(FilterEnum.AGE to "55+", FilterEnum.GENDER to "Female"))
        val menu = filterMenu(searchTab())
        val titles = listOf(R.id.titles_age, R.id.titles_gender, R.id.titles_sort).map { menu.requireView().findViewById<TextView>(it) }
        // Sort has no saved value, so its title shows No preference.
        assertEquals(listOf("55+", "Female", "No preference"), titles.map { it.text.toString() })
        menu.requireView().findViewById<View>(R.id.clear).performClick()
        assertEquals(List(3) { "No preference" }, titles.map { it.text.toString() })
        // Clear removes every saved key rather than storing defaults.
        assertEquals(0, PaperIO.getFilters().size)
    }
}
