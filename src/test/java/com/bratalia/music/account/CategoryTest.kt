package com.bratalia.music.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.R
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
        item = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name) }.firstOrNull { it.text.toString() == name }
        if (item == null) list.scrollBy(0, 100)
        item != null
    }
    item!!.performClick()
}

class CategoryTest : AppTest() {
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun picksUpToAmountGenresFromTheServersList() {
        // As the video upload's "other genres" field asks (nothing stored yet: the list comes from the server)
        val activity = launch<CategoryActivity>(Intent(RuntimeEnvironment.getApplication(), CategoryActivity::class.java)
            .putExtra("text", "").putExtra("type", 0).putExtra("from", "UploadVideo").putExtra("amount", 2))
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        waitUntil("the genres") { list.adapter?.itemCount == 10 }
        assertFalse(activity.findViewById<View>(R.id.done).isEnabled) // nothing picked yet
        activity.findViewById<EditText>(R.id.et_search).setText("ro")
        waitUntil("the results") { list.names() == listOf("Electronic", "Rock") }
        tap(list, "Rock")
        activity.findViewById<EditText>(R.id.et_search).setText("")
        listOf("Jazz", "Soul").forEach { tap(list, it) }
        activity.findViewById<View>(R.id.done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertArrayEquals(intArrayOf(6, 8), shadowOf(activity).resultIntent.getIntArrayExtra("res"))
        assertArrayEquals(arrayOf("Jazz", "Rock"), shadowOf(activity).resultIntent.getStringArrayExtra("strings"))
    }
}
