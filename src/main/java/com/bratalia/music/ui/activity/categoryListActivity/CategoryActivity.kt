/*
 * Lets the user pick genres (type 0) or specialities (any other type) from a list that the
 * presenter delivers through onGetList, shown sorted by name. Taps in the full-list adapter or the
 * filtered search adapter both reach click as an index into the unsorted list, and click keeps
 * chosen within amount entries. Done returns the indices and names of every flagged item as a
 * RESULT_OK result. A layout listener shows a blur overlay while the keyboard is open and the
 * search is empty, and touching that overlay hides the keyboard.
 */
package com.bratalia.music.ui.activity.categoryListActivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.CategoryAdapter
import com.bratalia.music.adapter.rv.CategorySearchAdapter
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.model.Category
import com.bratalia.music.model.Error

import kotlinx.android.synthetic.main.layout_category.*

import java.util.Locale

class CategoryActivity :
    BaseActivity(),
    CategoryView {

    /**
     * Picks genre (0) or speciality for the header, the presenter request, the stored indices and
     * the label.
     */
    var type = 0
    val presenter = CategoryActivityPresenter(this)
    /**
     * Maximum number of items click will record, read from the "amount" extra with a default of 1.
     */
    var amount = 1
    /**
     * Names joined by ", " that preselect items when the "change" extra is false.
     */
    var selectedText = ""
    var from = ""
    /**
     * Indices into list, in the order they were selected; this list drives the done button and the
     * selected-names text.
     */
    var chosen = mutableListOf<Int>()
    var list = listOf<Category>()
    override fun initialization() {
        type = intent.getIntExtra("type", 0)
        val text = if (type == 0) {
            "Genre"
        } else {
            "Speciality"
        }
        if (intent.hasExtra("from"))
            from = intent.getStringExtra("from").orEmpty()
        // Turns the caller into a header prefix; for example, "registration" in any case with type
        // 0 gives "Main Genre", and any other caller gives plain "Genre".
        from = when {
            from.equals("Registration", true) -> {
                "Main "
            }
            from.equals("Settings", true) -> {
                "Change "
            }
            else -> {
                ""
            }
        }
        tv_header.text = "$from$text"
        selectedText = intent.getStringExtra("text").orEmpty()
        amount = intent.getIntExtra("amount", 1)
        cancel.text = "Cancel"
        cancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        cancel.setOnClickListener { finish() }
        done.setOnClickListener {
            val intent = Intent()
            val res = ArrayList<Int>()
            val strings = ArrayList<String>()

            // The result is built from the choosen flags, not from chosen, so it follows list
            // order: flagged items at 3 and 1 give res [1, 3].
            list.filter { it.choosen }.forEach {
                res += list.indexOf(it)
                strings += it.name
            }
            intent.putExtra("res", res.toIntArray())
            intent.putExtra("strings", strings.toTypedArray())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // onGetList switches to the UI thread before it touches views.
        presenter.getList(type)
        et_search.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty text restores the full sorted list; otherwise names are matched by
                    // case-insensitive substring under the default locale, so "ro" matches "Rock".
                    rv_list.adapter = if (s.isNullOrEmpty()) {
                        CategoryAdapter(
                            amount,
                            list.sortedBy { it.name }.toMutableList()
                        ) {
                            click(list.indexOf(it))
                        }
                    } else {
                        CategorySearchAdapter(
                            list.filter
                            {
                                it.name.toLowerCase(Locale.getDefault())
                                    .contains(s.toString().toLowerCase(Locale.getDefault()))
                            }
                                .sortedBy { it.name }.toMutableList()
                        ) { click(list.indexOf(it)) }
                    }
                    // Any text change hides the overlay.
                    blur.visibility = View.GONE
                }
            }
        )
        blur.setOnTouchListener { v, event ->
            val view = currentFocus
            if (view != null) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            }
            // Returning true consumes the touch, so it does not reach the list underneath.
            true
        }
        // Show the blur overlay while the keyboard is open and the search field is empty
        activity_root.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleFrame = Rect()
            activity_root.getWindowVisibleDisplayFrame(visibleFrame)
            // Pixels of the root view outside the visible frame; more than 500 counts as an open
            // keyboard. For example, a 2000 root with a frame spanning 0 to 1300 gives 700, so the
            // overlay fades in.
            val heightDiff = activity_root.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            if (heightDiff > 500 && et_search.text.isEmpty()) {
                val fade = Fade()
                fade.setDuration(100)
                fade.addTarget(blur)
                TransitionManager.beginDelayedTransition(
                    activity_root,
                    fade
                )
                blur.visibility = View.VISIBLE
            } else {
                blur.visibility = View.GONE
            }
        }
    }

    /**
     * index points into the unsorted list, not into the sorted copy the adapter shows, which is
     * why every callback maps back through list.indexOf.
     */
    private fun click(index: Int) {
        if (!list[index].choosen)

            // The flag on list[index] has already been flipped by the time this runs, so an unset flag
            // means deselect.
            chosen.remove(index)

        else {
            // Once amount items are chosen, further selections are not recorded here, and the
            // flag the search list flipped is turned back.
            if (chosen.size < amount)
                chosen.add(index)
            else list[index].choosen = false
        }
        // Done stays disabled until at least one index is recorded.
        done.isEnabled = chosen.size > 0
        setSelectedText()
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun layout(): Int = R.layout.layout_category

    override fun onGetList(category: List<Category>) {
        // An empty result asks for categories again, but the empty list is still applied below.
        if (category.isEmpty()) presenter.getCategories(type)
        runOnUiThread {
            // Without "change", preselection comes from the passed text, whose names are joined
            // with ", "; with it, stored indices are used directly as positions in category.
            if (!intent.getBooleanExtra("change", false)) {
                tv_selected.visibility = View.GONE
                tv_selected_data.visibility = View.GONE
                category.forEachIndexed { index, item ->
                    item.choosen = selectedText.split(", ").contains(item.name)
                    if (item.choosen)
                        chosen.add(index)
                }
            } else {
                val storedIndices =
                    if (type == 0) {
                        PaperIO.authCred.categoryValues?.genre
                    } else {
                        PaperIO.authCred.categoryValues?.speciality
                    }
                storedIndices?.forEach {
                    // Null entries in the stored values are skipped, and so are indices this list
                    // lacks (an empty one is asked for again above).
                    if (it == null || it !in category.indices) return@forEach
                    category[it].choosen = true
                    chosen.add(it)
                }
            }
            // Assigned only after the flags are set, so click and setSelectedText index the same
            // list that the adapter callbacks search.
            this.list = category

            rv_list.adapter =
                CategoryAdapter(amount, category.sortedBy { it.name }.toMutableList()) {
                    click(list.indexOf(it))
                }
            done.isEnabled = chosen.size > 0
            setSelectedText()
        }
    }

    fun setSelectedText() {
        val selectedNames = ArrayList<String>()
        chosen.forEach {
            // Names follow the selection order, and joinToString joins them with its default ", "
            // separator.
            selectedNames.add(list[it].name)
        }
        tv_selected.text =
            getString(if (type == 0) R.string.selected_genres else R.string.selected_spec)
        tv_selected_data.text = selectedNames.joinToString()
    }
}
