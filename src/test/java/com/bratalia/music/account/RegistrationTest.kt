/*
 * Walks through sign-up from the start screen. It covers the account type choice, the account page
 * with its field rules and the server's name checks, the musician page's genre and speciality
 * pickers, and the confirmation screen. fill types into the fields in the order a user would,
 * waiting for the server whenever focus leaves the username or email, and checkRules breaks one
 * rule at a time through it.
 */
package com.bratalia.music.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.ui.activity.ActivityConfirmation
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.activity.WebViewActivity
import com.bratalia.music.ui.activity.registration.RegistrationActivity
import com.bratalia.music.ui.fragment.RegistrationFragment
import com.bratalia.music.ui.fragment.registrationMusic.RegistrationMusicFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RegistrationTest : AppTest() {
    /** From the start screen: Sign up, then the account type button [type]. */
    private fun registration(type: Int): RegistrationActivity {
        // Robolectric only records started intents, so each step launches the activity that the
        // previous click asked for.
        launch<InitialActivity>(Intent(RuntimeEnvironment.getApplication(), InitialActivity::class.java))
            .findViewById<View>(R.id.bt_sign).performClick()
        // The account type screen's own class is not needed, so it is launched as a plain
        // Activity.
        launch<Activity>(nextStarted()).findViewById<View>(type).performClick()
        return launch(nextStarted())
    }

    /**
     * index picks among the RegistrationFragment pages in fragment manager order, and page 0 is
     * the account page.
     */
    private fun RegistrationActivity.page(index: Int) =
        supportFragmentManager.fragments.filterIsInstance<RegistrationFragment>()[index].requireView()

    /** Types a valid account, with [changes] (field id to text) in place of the valid values, leaving each field in
     *  turn as a user does; leaving the username or email asks the server, whose answer is awaited. A focused field
     *  shows no error, so an empty full name is left for the username at the end. */
    private fun fill(page: View, vararg changes: Pair<Int, String>) {
        // Id of the field focused last. Focusing the next field is what leaves it.
        var left: Int? = null
        // changes comes last in the map sum, so it replaces the valid text for the same field
        // while the fields keep the first map's order. For example, a username change still comes
        // first.
        val typed: List<Pair<Int, String?>> = (mapOf(R.id.et_username to "newbie", R.id.et_email to "newbie@mail.example",
            R.id.et_password to "Secret12", R.id.et_confirm_password to "Secret12", R.id.et_full_name to "New Bie") + changes).toList()
        (typed + listOfNotNull((R.id.et_username to null).takeIf { changes.any { it.first == R.id.et_full_name } }))
            .forEach { (id, text) ->
                val asked = server.server.requestCount
                // asked was read before this focus move, so a check that leaving the previous
                // field sends is counted.
                page.findViewById<EditText>(id).requestFocus()
                if (left == R.id.et_username || left == R.id.et_email) {
                    // requestCount shows only that the check arrived, so a further 300 ms of
                    // looper and real time gives the answer time to show.
                    waitUntil("the name check") { server.server.requestCount > asked }
                    val answered = System.currentTimeMillis() + 300
                    waitUntil { System.currentTimeMillis() > answered }
                }
                // A null text only moves the focus, which leaves the previous field.
                text?.let { page.findViewById<EditText>(id).setText(it) }
                left = id
            }
    }

    /**
     * The error text of a TextInputLayout, or null when it shows none.
     */
    private fun View.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Each rule of the account page, broken alone, shows its message and keeps bt_next disabled. */
    private fun checkRules(page: View) {
        // This user makes the "taken" username and email fail as already used.
        server.addUser("taken", "taken@mail.example", "Secret12", "Tak En")
        // The page without cbTerms expects the string resource, and the page with it expects a
        // fixed text.
        val userRule = page.context.getString(R.string.user_name_error).takeIf { page.findViewById<View>(R.id.cbTerms) == null }
            ?: "Please enter a Username. Must be min 3 characters and Alphanumeric"
        // Each case changes one field of the valid account. "ab" is shorter than three characters,
        // and "new bie" has a space. "secret12" differs from Secret12 only in the case of its
        // first letter, and Secret13 does not match the password.
        listOf(
            Triple(R.id.et_username to "taken", R.id.ti_username, "Username is already use"),
            Triple(R.id.et_email to "taken@mail.example", R.id.ti_email, "Email  is already use"),
            Triple(R.id.et_username to "ab", R.id.ti_username, userRule),
            Triple(R.id.et_username to "new bie", R.id.ti_username, userRule),
            Triple(R.id.et_password to "secret12", R.id.ti_password, page.context.getString(R.string.pwd_error)),
            Triple(R.id.et_confirm_password to "Secret13", R.id.ti_conf_password, "Passwords do not match."),
            Triple(R.id.et_full_name to "", R.id.ti_full_name, "Please enter full name.")
        ).forEach { (change, layout, message) ->
            fill(page, change)
            // Each fill retypes every field, so the bad value from the previous case is replaced
            // and only this case's rule is broken.
            assertEquals(message, page.error(layout))
            assertFalse("${change.second} enables bt_next", page.findViewById<View>(R.id.bt_next).isEnabled)
        }
        // A fill with no changes puts back all the valid values, after which bt_next must become
        // enabled.
        fill(page)
        waitUntil("bt_next enabled") { page.findViewById<View>(R.id.bt_next).isEnabled }
    }

    @Test
    fun accountTypeButtonsOpenRegistration() {
        assertEquals("Musician Registration", registration(R.id.bt_artist).findViewById<TextView>(R.id.tv_user_type).text)
        val fan = registration(R.id.bt_follower)
        assertEquals("Fan Registration", fan.findViewById<TextView>(R.id.tv_user_type).text)
        // The fan page hides the status view.
        assertEquals(View.GONE, fan.findViewById<View>(R.id.status).visibility)
    }

    @Test
    fun fanRegisters() {
        val page = registration(R.id.bt_follower).page(0)
        fill(page)
        // The terms box is ticked after the fields, and bt_next waits for both.
        page.findViewById<View>(R.id.cbTerms).performClick()
        waitUntil("bt_next enabled") { page.findViewById<View>(R.id.bt_next).isEnabled }
        page.findViewById<View>(R.id.bt_next).performClick()
        val done = launch<ActivityConfirmation>(nextStarted())
        assertEquals("Congratulations, New Bie! Check your e-mail to confirm your account.", done.findViewById<TextView>(R.id.t_cong).text)
        val user = server.users.single { it.username == "newbie" }
        // Registration stores a follower whose email is not yet confirmed.
        assertEquals(listOf("follower", false), listOf(user.userType, user.confirmedEmail))
    }

    @Test
    fun fanRulesBlockNext() {
        // Terms are ticked first, so only the field rules can keep bt_next disabled. Unticking at
        // the end must disable it again.
        val page = registration(R.id.bt_follower).page(0)
        page.findViewById<View>(R.id.cbTerms).performClick()
        checkRules(page)
        page.findViewById<View>(R.id.cbTerms).performClick()
        assertFalse(page.findViewById<View>(R.id.bt_next).isEnabled)
    }

    /**
     * The musician account page has no terms box, so only the field rules are checked on it.
     */
    @Test
    fun artistRulesBlockNext() = checkRules(registration(R.id.bt_artist).page(0))

    /** Picks [name] in the CategoryActivity that a click on [field] opens, and hands its result back. */
    private fun pick(activity: Activity, music: Fragment, field: Int, name: String) {
        music.requireView().findViewById<View>(field).performClick()
        val request = nextStarted()
        // Opened as a plain Activity, and the pick and done happen inside it.
        val categories = launch<Activity>(request)
        tap(categories.findViewById(R.id.rv_list), name)
        categories.findViewById<View>(R.id.done).performClick()
        // Robolectric does not deliver results by itself, so the picker's result is passed to the
        // registration activity against the original request intent.
        shadowOf(activity).receiveResult(request, shadowOf(categories).resultCode, shadowOf(categories).resultIntent)
    }

    @Test
    fun artistRegistersWithGenreAndSpeciality() {
        val activity = registration(R.id.bt_artist)
        // Changing the full name adds fill's final username step, so the full name field is left
        // as well.
        fill(activity.page(0), R.id.et_username to "newart", R.id.et_full_name to "New Art")
        waitUntil("bt_next enabled") { activity.page(0).findViewById<View>(R.id.bt_next).isEnabled }
        activity.page(0).findViewById<View>(R.id.bt_next).performClick()
        // The musician page is found by its type among the activity's fragments.
        val music = activity.supportFragmentManager.fragments.single { it is RegistrationMusicFragment }
        val next = music.requireView().findViewById<View>(R.id.bt_next)
        music.requireView().findViewById<View>(R.id.cbTerms).performClick()
        assertFalse(next.isEnabled)
        pick(activity, music, R.id.genre, "Jazz")
        // Terms and genre alone keep next disabled, so a speciality is also required.
        assertFalse(next.isEnabled)
        pick(activity, music, R.id.speciality, "Guitar")
        assertEquals("Jazz", music.requireView().findViewById<TextView>(R.id.genre).text.toString())
        next.performClick()
        val done = launch<ActivityConfirmation>(nextStarted())
        // contains is used because the text goes on past the part that is asserted.
        assertTrue(done.findViewById<TextView>(R.id.t_cong).text.contains("New Art! Check your e-mail to confirm your musician"))
        val user = server.users.single { it.username == "newart" }
        // Jazz is genre 6, as in the picker tests, so the first list holds the speciality Guitar
        // as 2.
        assertEquals(listOf("artist", CategoryValues(listOf(2), listOf(6))), listOf(user.userType, user.categoryValues))
    }

    @Test
    fun agreementOpensInWebView() {
        registration(R.id.bt_follower).page(0).findViewById<View>(R.id.tv_agreement).performClick()
        val page = launch<WebViewActivity>(nextStarted())
        assertEquals("User Agreement", page.findViewById<TextView>(R.id.tv_title).text)
        // lastLoadedUrl is the URL that the WebView's shadow recorded as loaded.
        assertEquals("https://www.music.example/terms", shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
