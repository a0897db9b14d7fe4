/*
 * Shows a dialog listing FilterModel choices for one filter type, with an optional search box that
 * narrows the list. Pressing done joins the titles of the adapter's chosen items with
 * joinToString's default ", " separator and passes them to onResult along with the type. For
 * example, "Male" and "Female" become "Male, Female". The search always filters from the original
 * list, so clearing it restores every item.
 */
package com.bratalia.music.ui.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.FilterAdapter
import com.bratalia.music.model.FilterModel
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment

class FilterDialog(
    var list: List<FilterModel>,
    var type: FilterMenuFragment.FilterEnum,
    var showSearch: Boolean,
    var onResult: (String, FilterMenuFragment.FilterEnum) -> Unit
) : DialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.filter_dialog, null)
    }

    /**
     * Assigned in onViewCreated, and reading it earlier throws. The done listener is registered
     * before the assignment but only reads the adapter when tapped, by which time it is set.
     */
    lateinit var adapter: FilterAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        // The search field is only hidden here; its text watcher is still attached below.
        if (!showSearch) {
            requireView().findViewById<EditText>(R.id.et_search).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.done).setOnClickListener {

            onResult(adapter.chosenList.joinToString { it.title }, type)
            dismiss()
        }
        // The adapter gets its own copy of the list, so clear and addAll never change the list
        // field. It also receives the inverse of showSearch.
        adapter = FilterAdapter(list.toMutableList(), !showSearch, type)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        requireView().findViewById<TextView>(R.id.tv_header).text = getTitle(type)
        // Filters the list by title, ignoring case
        requireView().findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Rebuilds the adapter from scratch on each change. Typing "ma" keeps both "Male"
                // and "Female", because both lowercase titles contain "ma". Null or empty text
                // puts back the full list.
                override fun afterTextChanged(s: Editable?) {
                    adapter.clear()
                    if (s != null) {
                        if (s.isNotEmpty()) {
                            adapter.addAll(list.filter {
                                it.title.toLowerCase().contains(s.toString().toLowerCase())
                            }.toMutableList())
                        } else {
                            adapter.addAll(list.toMutableList())
                        }
                    } else {
                        adapter.addAll(list.toMutableList())
                    }
                }

            })
    }
    /**
     * Because this when is an expression without an else branch, it has to cover every FilterEnum
     * constant, so any new constant needs its own header text here.
     */
    private fun getTitle(filterType: FilterMenuFragment.FilterEnum):String = when(filterType){
        FilterMenuFragment.FilterEnum.AGE -> "Age"
        FilterMenuFragment.FilterEnum.GENDER -> "Gender"
        FilterMenuFragment.FilterEnum.ETHNICITY -> "Ethnicity"
        FilterMenuFragment.FilterEnum.SPECIALITY -> "Speciality"
        FilterMenuFragment.FilterEnum.GENRE -> "Genre"
        FilterMenuFragment.FilterEnum.DISTANCE -> "Distance"
        FilterMenuFragment.FilterEnum.SORT -> "Sort by"
    }
}
