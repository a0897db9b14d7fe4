/*
 * Tests the category picker that upload and settings open. It loads the genre list from the stub
 * server, filters it by the search text, caps the picks at the "amount" extra and returns ids and
 * names as the activity result. The tap helper, which the registration tests also use, scrolls a
 * list until a named row is laid out. Results are read from the activity's shadow after done is
 * clicked.
 */
package com.bratalia.music.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Scrolls down a category list until [name] shows, and taps it. */
internal fun AppTest.tap(list: RecyclerView, name: String) {
    var item: TextView? = null
    waitUntil(name) {
        // Only rows that are laid out are children, so a name below the visible area is found
        // after the list has scrolled 100 px per round.
        item = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name) }.firstOrNull { it.text.toString() == name }
        // The list scrolls only when the name is missing, and waitUntil's 10 s limit ends the
        // search if the name never appears.
        if (item == null) list.scrollBy(0, 100)
        item != null
    }
    item!!.performClick()
}

class CategoryTest : AppTest() {
    /**
     * Names of the rows laid out now, from top to bottom, not of the whole adapter.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun picksUpToAmountGenresFromTheServersList() {
        // As the video upload's "other genres" field asks (nothing stored yet: the list comes from the server)
        val activity = launch<CategoryActivity>(Intent(RuntimeEnvironment.getApplication(), CategoryActivity::class.java)
            .putExtra("text", "").putExtra("type", 0).putExtra("from", "UploadVideo").putExtra("amount", 2))
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        // Ten items means the server's genre list has arrived.
        waitUntil("the genres") { list.adapter?.itemCount == 10 }
        assertFalse(activity.findViewById<View>(R.id.done).isEnabled) // nothing picked yet
        activity.findViewById<EditText>(R.id.et_search).setText("ro")
        // Matching ignores case: "ro" is found in Electronic and in Rock.
        waitUntil("the results") { list.names() == listOf("Electronic", "Rock") }
        tap(list, "Rock")
        // Clearing the search brings the full list back and keeps Rock picked.
        activity.findViewById<EditText>(R.id.et_search).setText("")
        listOf("Jazz", "Soul").forEach { tap(list, it) }
        activity.findViewById<View>(R.id.done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // With amount 2, Soul, the third pick, is not taken. Jazz comes back first even though
        // Rock was tapped first, with the ids 6 and 8.
        assertArrayEquals(intArrayOf(6, 8), shadowOf(activity).resultIntent.getIntArrayExtra("res"))
        assertArrayEquals(arrayOf("Jazz", "Rock"), shadowOf(activity).resultIntent.getStringArrayExtra("strings"))
    }

    /**
     * Applies the extras lambda to a fresh CategoryActivity intent and launches it.
     */
    private fun picker(extras: Intent.() -> Intent): CategoryActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), CategoryActivity::class.java).extras())

    @Test
    fun searchResultsTakeNoMoreThanTheAmount() {
        val activity = picker { putExtra("text", "").putExtra("type", 0).putExtra("from", "UploadVideo").putExtra("amount", 2) }
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        waitUntil("the genres") { list.adapter?.itemCount == 10 }
        activity.findViewById<EditText>(R.id.et_search).setText("o")
        // Seven of the ten genres contain an "o".
        waitUntil("the results") { list.adapter?.itemCount == 7 }
        // Waits until pending adapter updates are done before each tap, so the click lands on a
        // row that is bound. With amount 2, the third tap, Rock, must be refused.
        listOf("Country", "Folk", "Rock").forEach { waitUntil("the list laid out") { !list.hasPendingAdapterUpdates() }; tap(list, it) }
        activity.findViewById<View>(R.id.done).performClick()
        assertArrayEquals(arrayOf("Country", "Folk"), shadowOf(activity).resultIntent.getStringArrayExtra("strings"))
    }

    @Test
    fun storedAndPassedChoicesArePreselectedExactly() {
        // Settings' change of genres before the lists are stored: the stored choice shows once the server's list comes
        PaperIO.saveAuthCred(server.update(loggedIn()) { it.copy(categoryValues = CategoryValues(listOf(1), listOf(6))) })
        // The second list of CategoryValues holds genres, so the stored 6 is Jazz. It must come
        // back already picked together with the tapped Soul, and with nothing else.
        val change = picker { putExtra("amount", 4).putExtra("type", 0).putExtra("change", true).putExtra("from", "Settings") }
        val list = change.findViewById<RecyclerView>(R.id.rv_list)
        waitUntil("the genres") { list.adapter?.itemCount == 10 }
        change.findViewById<EditText>(R.id.et_search).setText("so")
        waitUntil("the results") { list.names() == listOf("Soul") }
        tap(list, "Soul")
        change.findViewById<View>(R.id.done).performClick()
        assertArrayEquals(arrayOf("Jazz", "Soul"), shadowOf(change).resultIntent.getStringArrayExtra("strings"))
        // The upload's genre field holds "Punk Rock", one name that holds another
        PaperIO.save("Genre", arrayListOf("Pop", "Punk Rock", "Rock"))
        // Preselection from "text" must match whole names. A substring match would also pick Rock,
        // which the single-name result rules out.
        val upload = picker { putExtra("text", "Punk Rock").putExtra("type", 0).putExtra("from", "UploadVideo").putExtra("amount", 1) }
        upload.findViewById<View>(R.id.done).performClick()
        assertArrayEquals(arrayOf("Punk Rock"), shadowOf(upload).resultIntent.getStringArrayExtra("strings"))
    }
}
