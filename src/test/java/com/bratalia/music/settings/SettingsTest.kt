/*
 * Tests the settings screens reached from the own profile tab: the profile editor, location
 * lookup, picture upload, password change, genre change and logout. Each is checked against the
 * test server's stored user. openSettings must run first, because it sets user and main and taps
 * through to settings. current, click, type and text all act on whichever screen is the user tab's
 * primary navigation fragment at that moment. Geocoder is swapped per test for a Robolectric
 * shadow class, so a location lookup either returns one fixed place or throws.
 */
package com.bratalia.music.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.User
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.activity.WebViewActivity
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.FilterDialog
import com.bratalia.music.ui.fragment.changePassword.ChangePasswordFragment
import com.bratalia.music.ui.fragment.settings.SettingsFragment
import com.bratalia.music.ui.fragment.userSettings.UserSettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.util.Locale

class SettingsTest : AppTest() {
    /**
     * Set by openSettings. The view helpers look up the shown screen through it.
     */
    private lateinit var main: MainActivity
    /**
     * The server's copy as openSettings left it, used for ids and the expected full name.
     */
    private lateinit var user: User

    /** A user as registration makes it (a genre and a speciality for an artist) on own profile → settings. */
    private fun openSettings(userType: String = "follower") {
        user = server.update(loggedIn(userType = userType)) {
            // Only artists get category values, index 0 in both lists. takeIf leaves other users
            // with null categories.
            it.copy(categoryValues = CategoryValues(listOf(0), listOf(0)).takeIf { userType == "artist" })
        }
        // Stores the updated user as the login, so the app and the server agree when MainActivity
        // starts.
        PaperIO.saveAuthCred(user)
        main = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_user
        // While the name view is missing, ?. gives null and toString turns it into the text null,
        // so the check fails quietly instead of throwing.
        waitUntil("own profile") { main.findViewById<TextView>(R.id.tv_name)?.text.toString() == user.fullName }
        click(R.id.settings)
        waitUntil("settings") { current() is SettingsFragment }
    }

    /**
     * The user tab's current destination. It is null until that nav host exists.
     */
    private fun current(): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.userTab)?.childFragmentManager?.primaryNavigationFragment

    private fun click(id: Int) = current()!!.requireView().findViewById<View>(id).performClick()
    private fun type(id: Int, text: String) = current()!!.requireView().findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = current()!!.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Fetched from the server on every call, so waits see saves as they arrive.
     */
    private fun stored() = server.user(user.id)

    /** Clicks the name of row [position] of a list once it is laid out. */
    private fun clickRow(list: RecyclerView, position: Int) {
        // A holder exists only once the row is bound, so its name is clicked only after that.
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tv_name).performClick()
    }

    @Test
    fun settingsHubShowsUserAndOpensLegalPages() {
        openSettings("artist")
        assertEquals("Ann Lee", text(R.id.tv_name))
        // The artist's settings show the category section.
        assertEquals(View.VISIBLE, current()!!.requireView().findViewById<View>(R.id.change_layout).visibility)
        click(R.id.about)
        // nextStarted gives the intent the About tap started, which must target WebViewActivity.
        assertEquals(WebViewActivity::class.java.name, nextStarted().component!!.className)
    }

    /** The geocoding service's answer for the test's fix. */
    @Implements(Geocoder::class)
    class LyonGeocoder {
        /**
         * Answers every lookup, whatever the coordinates, with one address, which the app shows as
         * locality then country, joined by a comma.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.ENGLISH).apply { locality = "Lyon"; countryName = "France" })
    }

    @Test
    @Config(shadows = [LyonGeocoder::class])
    fun editProfileSavesFieldsOnServer() {
        openSettings()
        click(R.id.profile)
        waitUntil("edit profile") { current() is UserSettingsFragment }
        type(R.id.et_full_name, "Ann Smith")
        click(R.id.et_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 2, 7) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        click(R.id.et_gender)
        waitUntil("gender dialog") { current()!!.childFragmentManager.fragments.any { it is FilterDialog } }
        val dialog = current()!!.childFragmentManager.fragments.first { it is FilterDialog }.requireView()
        // Row 1 of the gender list is the value saved below as Female.
        clickRow(dialog.findViewById(R.id.rv_list), 1)
        dialog.findViewById<View>(R.id.done).performClick()
        findLocationInLyon()
        waitUntil("location") { text(R.id.et_location) == "Lyon, France" }
        click(R.id.bt_save)
        waitUntil("profile update") { stored().fullName == "Ann Smith" }
        assertEquals(listOf("Female", "1990-3-7T00:00:00", "Lyon, France"),
            stored().run { listOf(gender, dateOfBirth, locationName) })
        // The saved coordinates are exactly the simulated fix, in the same latitude-then-longitude
        // order.
        assertEquals(listOf(45.76, 4.84), stored().location?.coordinates) // the user had no location before
    }

    /** Taps Find location with location allowed and the device in Lyon. */
    private fun findLocationInLyon() {
        // Granting fine location means the tap below reads the location instead of asking for
        // permission.
        shadowOf(main.application).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        // A GPS fix at the coordinates expected in the saved profile is simulated on the shadow
        // location manager.
        shadowOf(main.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.76; longitude = 4.84; time = 1 })
        click(R.id.bt_find)
    }

    /** A geocoding service that can't be reached. */
    @Implements(Geocoder::class)
    class OfflineGeocoder {
        /**
         * Every lookup throws. Its message is the text the failure toast must show.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            throw IOException("Service not available")
    }

    @Test
    @Config(shadows = [OfflineGeocoder::class])
    fun findLocationWithoutTheGeocodingServiceShowsTheFailure() {
        openSettings()
        click(R.id.profile)
        waitUntil("edit profile") { current() is UserSettingsFragment }
        findLocationInLyon()
        waitUntil("the failure shown") { ShadowToast.getTextOfLatestToast() == "Service not available" }
        // A failed lookup leaves the location field empty.
        assertEquals("", text(R.id.et_location))
    }

    @Test
    fun profilePictureIsUploadedAndKept() {
        openSettings()
        click(R.id.profile)
        waitUntil("edit profile") { current() is UserSettingsFragment }
        click(R.id.ivSelect)
        // The picture tap starts a picker, whose intent is needed below to deliver a result.
        val pick = nextStarted()
        // Three known bytes let the upload be checked byte for byte on the server.
        val image = File(main.filesDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Delivers the picker's result to the activity with the file's URI, as a picker would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitUntil("upload") { server.state.files.isNotEmpty() }
        // photos is set once the upload has answered, so the save below includes the new file.
        waitUntil("file names") { (current() as UserSettingsFragment).photos != null }
        click(R.id.bt_save)
        // Every stored image must have a URL, including the one just uploaded.
        waitUntil("profile update") { stored().profileImages?.all { it.url != null } == true }
        // The stored URL starts with the mock server's base URL. Stripping it leaves the path
        // under which the server keeps the uploaded bytes.
        val path = stored().profileImages!!.last().url!!.substringAfter(server.server.url("/").toString())
        assertEquals(listOf<Byte>(1, 2, 3), server.state.files[path]!!.toList())
        // The stored login must carry the same images as the server after the save.
        waitUntil("stored login") { PaperIO.authCred.profileImages == stored().profileImages }
    }

    /** Settings → change password, the current password typed. */
    private fun openChangePassword() {
        openSettings()
        click(R.id.change_password)
        waitUntil("change password") { current() is ChangePasswordFragment }
        // The account's real current password, so only the new-password fields decide the outcome.
        type(R.id.et_current, "Secret12")
    }

    @Test
    fun changePasswordReplacesIt() {
        openChangePassword()
        type(R.id.et_new, "Fresh345A")
        type(R.id.et_confirm, "Fresh345A")
        click(R.id.save)
        waitUntil("back to settings") { current() is SettingsFragment }
        // The server now holds the new password for this user.
        assertEquals("Fresh345A", server.passwords[user.id])
    }

    @Test
    fun changePasswordRules() {
        openChangePassword()
        type(R.id.et_new, "fresh")
        // A short all-lowercase password shows the password-rules error on the field as soon as it
        // is typed.
        assertEquals(main.getString(R.string.pwd_error), (current() as ChangePasswordFragment).requireView()
            .findViewById<TextInputLayout>(R.id.ti_password).error)
        type(R.id.et_new, "Fresh345A")
        type(R.id.et_confirm, "Fresh345B")
        // A confirmation that differs from the new password keeps save disabled.
        assertFalse(current()!!.requireView().findViewById<View>(R.id.save).isEnabled)
        type(R.id.et_current, "Wrong123")
        type(R.id.et_confirm, "Fresh345A")
        click(R.id.save)
        // With a wrong current password the server refuses the change, and its message is shown as
        // a toast.
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Current password is wrong" }
        // The refusal leaves the server's password unchanged.
        assertEquals("Secret12", server.passwords[user.id])
    }

    @Test
    fun changeGenresSavesIndices() {
        // Three genre names stored locally. The artist already has index 0, so the category screen
        // opens with the first genre picked.
        PaperIO.save("Genre", arrayListOf("Blues", "Jazz", "Rock"))
        openSettings("artist")
        click(R.id.change_genre)
        val request = nextStarted()
        val categories = launch<CategoryActivity>(request)
        // Done is enabled only once a genre is selected, which here is the stored one.
        waitUntil("the stored genre picked") { categories.findViewById<View>(R.id.done).isEnabled }
        clickRow(categories.findViewById(R.id.rv_list), 2)
        categories.findViewById<View>(R.id.done).performClick()
        // The category activity's result is handed back to MainActivity by hand, because the two
        // were launched separately in this test.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(categories).resultIntent)
        // Adding row 2 to the stored index 0 saves the indices 0 and 2, not the genre names.
        waitUntil("genres saved") { stored().categoryValues?.genre == listOf(0, 2) }
    }

    @Test
    fun logoutClearsStoreAndReturnsToStart() {
        openSettings()
        click(R.id.logout)
        // Logout starts InitialActivity.
        assertEquals(InitialActivity::class.java.name, nextStarted().component!!.className)
        // Logout also leaves no stored login.
        assertNull(PaperIO.getAuthCred())
    }
}
