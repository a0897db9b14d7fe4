/*
 * Runs a filter screen where each row's TextView shows the current choice and also serves as the
 * working state. restoreData fills the rows from PaperIO at initialization; tapping a row opens a
 * fullscreen FilterDialog built from that row's text, and its callback writes the new title
 * through putData and saves every filter at once. onDestroyView saves again before the view goes
 * away. Age is shown using the agesUI array and saved using the ages array, converted by matching
 * positions.
 */
package com.bratalia.music.ui.fragment.filter_menu

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.FilterModel
import com.bratalia.music.ui.dialogs.FilterDialog
import com.bratalia.music.utils.getStringArray

class FilterMenuFragment : BaseFragment(),
    FilterMenuView {

    /**
     * Built with this fragment as its view; presenterDetach passes it to BaseFragment's
     * presenterDetachInterface field.
     */
    private val presenter: FilterMenuPresenter = FilterMenuPresenter(this)

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        // Errors may arrive off the main thread, so view work is posted to the UI thread; with no
        // activity attached the error is dropped.
        activity?.runOnUiThread {
            val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            refresh.isRefreshing = false
            showError(message)
        }
    }

    private fun showDialog(list: List<FilterModel>, type: FilterEnum, showSearch: Boolean) {
        // The callback gets the chosen titles and the filter they belong to; an empty choice is
        // shown as the no_preference text, then the whole filter set is saved immediately.
        val dialog = FilterDialog(list, type, showSearch) { titles, filter ->
            val title = if (titles.isEmpty()) getString(R.string.no_preference) else titles
            putData(title, filter)
            PaperIO.saveFilters(saveData())
        }
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
        dialog.show(childFragmentManager, "")
    }

    override fun onDestroyView() {
        // Saves before super because saveData reads the rows through requireView.
        PaperIO.saveFilters(saveData())
        super.onDestroyView()
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Runs before the listeners are set, so every handler builds its options from the restored
        // row texts.
        restoreData(PaperIO.getFilters())
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<TextView>(R.id.clear).setOnClickListener { clearValues() }

        // Built once here; the ethnicity handler splits it on commas, so each stored ethnicity
        // becomes one option, followed by no preference as the last one.
        val hardEthnicity = PaperIO.getEthnicities().joinToString(",") + "," + getString(R.string.no_preference)

        requireView().findViewById<RelativeLayout>(R.id.age).setOnClickListener {
            val choosen = requireView().findViewById<TextView>(R.id.titles_age).text.toString()
            // Options are labelled in UI form; one is preselected when the API form of the shown
            // text contains its raw value.
            showDialog(
                getStringArray(R.array.ages, context).map { FilterModel(ageForUI(it), ageForAPI(choosen).contains(it)) }.toMutableList(),
                FilterEnum.AGE,
                false
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.distance).setOnClickListener {
            val choosen = requireView().findViewById<TextView>(R.id.titles_distance).text.toString()
            // Single choice: an option is preselected only when it equals the shown text exactly.
            showDialog(getStringArray(R.array.distance, context).map { FilterModel(it, choosen == it) }.toMutableList(),
                FilterEnum.DISTANCE,
                false
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.ethnicity).setOnClickListener {
            showDialog(
                hardEthnicity.split(",").map { FilterModel(it, requireView().findViewById<TextView>(R.id.titles_eth).text.toString().contains(it)) }.toMutableList(),
                FilterEnum.ETHNICITY,
                false
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.speciality).setOnClickListener {
            val list = PaperIO.getSpeciality()
            if (list.size > 1)
                // Sorts PaperIO's list in place, alphabetically by name.
                list.sortBy { it.name }
            // The shown text is split on commas and trimmed, so only whole names match; this
            // dialog also shows a search field.
            showDialog(list.map { FilterModel(it.name, requireView().findViewById<TextView>(R.id.titles_speciality).text.toString().split(",").map { it.trim() }.contains(it.name)) }.toMutableList(),
                FilterEnum.SPECIALITY,
                true
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.genre).setOnClickListener {
            val list = PaperIO.getGenre()
            if (list.size > 1)
                list.sortBy { it.name }
            showDialog(list.map { FilterModel(it.name, requireView().findViewById<TextView>(R.id.titles_genre).text.toString().split(",").map { it.trim() }.contains(it.name)) }.toMutableList(),
                FilterEnum.GENRE,
                true
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.gender).setOnClickListener {
            showDialog(
                mutableListOf(
                    FilterModel("Male", requireView().findViewById<TextView>(R.id.titles_gender).text.toString().contains("Male")),
                    FilterModel("Female", requireView().findViewById<TextView>(R.id.titles_gender).text.toString().contains("Female")),
                    FilterModel(getString(R.string.no_preference), requireView().findViewById<TextView>(R.id.titles_gender).text.toString().contains(getString(R.string.no_preference)))
                ),
                FilterEnum.GENDER,
                false
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.sort).setOnClickListener {
            val choosen = requireView().findViewById<TextView>(R.id.titles_sort).text.toString()
            showDialog(getStringArray(R.array.sortBy, context).map { FilterModel(it, choosen == it) }.toMutableList(),
                FilterEnum.SORT,
                false
            )
        }
    }

    /**
     * Finds the value's index in ages and returns the entry at that index in agesUI, so both
     * arrays must list the same ages in the same order. The value must be in ages, because a
     * missing value gives index -1.
     */
    private fun ageForUI(age: String): String = getStringArray(R.array.agesUI, context)[getStringArray(R.array.ages, context).indexOf(age)]

    /**
     * The reverse lookup: an index in agesUI is mapped to the entry at that index in ages.
     */
    private fun ageForAPI(age: String): String = getStringArray(R.array.ages, context)[getStringArray(R.array.agesUI, context).indexOf(age)]

    private fun putData(title: String, filter: FilterEnum) {
        // This exhaustive when links each FilterEnum to its row; adding an enum value requires a
        // branch here.
        when (filter) {
            FilterEnum.GENDER -> requireView().findViewById<TextView>(R.id.titles_gender).text = title
            FilterEnum.ETHNICITY -> requireView().findViewById<TextView>(R.id.titles_eth).text = title
            FilterEnum.SPECIALITY -> requireView().findViewById<TextView>(R.id.titles_speciality).text = title
            FilterEnum.GENRE -> requireView().findViewById<TextView>(R.id.titles_genre).text = title
            FilterEnum.AGE -> requireView().findViewById<TextView>(R.id.titles_age).text = title
            FilterEnum.DISTANCE -> requireView().findViewById<TextView>(R.id.titles_distance).text = title
            FilterEnum.SORT -> requireView().findViewById<TextView>(R.id.titles_sort).text = title
        }
    }

    private fun saveData(): HashMap<FilterEnum, String> {
        // Each shown age is converted to API form, and joinToString uses its default ", "
        // separator, so a row showing "x,y" is saved as "X, Y".
        val age = requireView().findViewById<TextView>(R.id.titles_age).text.toString().split(",").map { ageForAPI(it) }.joinToString()
        val gender = requireView().findViewById<TextView>(R.id.titles_gender).text.toString()
        val ethnicity = requireView().findViewById<TextView>(R.id.titles_eth).text.toString()
        val speciality = requireView().findViewById<TextView>(R.id.titles_speciality).text.toString()
        val genre = requireView().findViewById<TextView>(R.id.titles_genre).text.toString()
        val distance = requireView().findViewById<TextView>(R.id.titles_distance).text.toString()
        val sort = requireView().findViewById<TextView>(R.id.titles_sort).text.toString()
        return hashMapOf(FilterEnum.AGE to age, FilterEnum.GENDER to gender, FilterEnum.ETHNICITY to ethnicity, FilterEnum.SPECIALITY to speciality, FilterEnum.GENRE to genre, FilterEnum.DISTANCE to distance, FilterEnum.SORT to sort)
    }

    private fun restoreData(data: HashMap<FilterEnum, String>) {
        // Only age is converted back to UI form, and it is converted as a whole string; other
        // values are shown as stored.
        data.forEach { if (it.key == FilterEnum.AGE) putData(ageForUI(it.value), it.key) else putData(it.value, it.key) }
    }

    private fun clearValues() {
        // Sets all seven rows to no preference and clears storage; onDestroyView later saves these
        // texts.
        FilterEnum.values().forEach { putData(getString(R.string.no_preference), it) }
        PaperIO.clearFilter()
    }

    /**
     * Key of the saved filter map and selector of which row a dialog result updates.
     */
    enum class FilterEnum {
        AGE,
        GENDER,
        ETHNICITY,
        SPECIALITY,
        GENRE,
        DISTANCE,
        SORT
    }

    override fun layout(): Int {
        return R.layout.filter_menu_fragment
    }

}
