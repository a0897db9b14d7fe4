/*
 * Lets the user choose where a photo goes before upload: a new collection name, or an existing
 * album picked from a spinner. On init it asks the presenter for the album list, and onGetList
 * fills the spinner and records the chosen album in selectedAlbum. check() enables the gallery and
 * camera buttons only when the current choice is complete. upload() then navigates to the progress
 * screen with the file as JSON, the typed name and, for an existing album, its id.
 */
package com.bratalia.music.ui.fragment.upload.uploadPhoto

import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.Error
import com.bratalia.music.model.ResultsAlbumItem
import com.bratalia.music.utils.getPhoto
import com.bratalia.music.utils.makePhoto

class UploadPhotoFragment : BaseFragment(), UploadPhotoView {

    private val presenter = UploadPhotoPresenter(this)
    /**
     * Set only by the spinner listener, so it stays null until an item is picked, and until then
     * the existing-album branch of check() leaves the buttons disabled.
     */
    var selectedAlbum: ResultsAlbumItem? = null

    override fun onGetList(albumListResponse: AlbumListResponse) {
        // Moves onto the UI thread because the callback's thread depends on the presenter's
        // coroutine scope; context?.let skips the work once the fragment has no context.
        activity?.runOnUiThread {
            context?.let { context ->
                if (!albumListResponse.results.isNullOrEmpty())
                {
                    // Reached only with a non-empty list; otherwise the spinner keeps no adapter
                    // and the existing option can never enable the buttons. Albums with a null or
                    // empty name are dropped here.
                    val filteredList = albumListResponse.results.filter { !it.album.name.isNullOrEmpty() }

                    // One label per album in filteredList order, so spinner indexes and
                    // filteredList indexes line up.
                    val spinnerArray = filteredList.flatMap {
                        listOf(it.album.name)
                    }?.toTypedArray()

                    val arrayAdapter =
                        ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerArray)
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
                    requireView().findViewById<Spinner>(R.id.spinner).adapter = arrayAdapter
                    // Each selection restyles the shown item and re-runs check(), so picking an
                    // album enables the buttons when rb_existing is checked.
                    requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?, position: Int, id: Long
                                ) {
                                    // The item view is null when the spinner has not laid it out
                                    // yet, e.g. after a restore; the selection still counts.
                                    (view as? TextView)?.apply {
                                        setTextColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.accent22_70
                                            )
                                        )

                                        textSize = 13f
                                    }
                                    // Spinner positions follow the filtered list, not the raw results
                                    selectedAlbum = filteredList[position]
                                    check()
                                }

                                // selectedAlbum keeps its previous value.
                                override fun onNothingSelected(parent: AdapterView<*>) {
                                }
                            }
                }


            }
        }
    }


    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(error: Error) {
        showError(error)
    }

    /**
     * Creating needs a name of at least two characters ("A" disables the buttons, "Ab" enables
     * them), and existing needs a selected album. With neither radio checked, both buttons stay
     * disabled.
     */
    private fun check() {
        var state = false
        if (requireView().findViewById<RadioButton>(R.id.rb_create).isChecked
            && requireView().findViewById<EditText>(R.id.et_album_name).text.length > 1
        ) {
            state = true
        } else if (requireView().findViewById<RadioButton>(R.id.rb_existing).isChecked) {
            if (selectedAlbum != null) {
                state = true
            }
        }

        requireView().findViewById<Button>(R.id.bt_get).isEnabled = state
        requireView().findViewById<Button>(R.id.bt_take).isEnabled = state
    }

    /**
     * Called from the gallery and camera callbacks. The trimmed name is always sent, even for an
     * existing album. The id comes from selectedAlbum only under rb_existing and is null
     * otherwise, or when no album was picked.
     */
    fun upload(file: FileData) {
        findNavController().navigate(
            R.id.action_uploadPhotoFragment_to_uploadProgressFragment,
            bundleOf(
                "file" to Gson().toJson(file),
                "name" to requireView().findViewById<EditText>(R.id.et_album_name).text.toString()
                    .trim(),
                "id" to if (requireView().findViewById<RadioButton>(R.id.rb_existing).isChecked) {
                    selectedAlbum?.album?.id
                } else {
                    null
                }
            )
        )
    }

    /**
     * Wires the buttons, requests the album list and installs the radio and text listeners, each
     * ending in check() so the button state follows every change. getList runs on every call,
     * whatever isFirstInit is.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_title).text = "Collection Options"

        requireView().findViewById<Button>(R.id.bt_get)
            .setOnClickListener { activity?.getPhoto { file -> upload(file) } }
        requireView().findViewById<Button>(R.id.bt_take)
            .setOnClickListener { activity?.makePhoto { file -> upload(file) } }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }

        presenter.getList()

        // Shows only the input for the chosen mode: the name field for create, the spinner
        // container for existing.
        requireView().findViewById<RadioGroup>(R.id.rg_update).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_create -> {
                    requireView().findViewById<EditText>(R.id.et_album_name).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlSpinner).visibility =
                        View.GONE
                }

                R.id.rb_existing -> {
                    requireView().findViewById<EditText>(R.id.et_album_name).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlSpinner).visibility =
                        View.VISIBLE
                }
            }
            check()
        }

        requireView().findViewById<EditText>(R.id.et_album_name).addTextChangedListener(object :
            TextWatcher {
            // Runs after each edit, so typing the second character enables the buttons under
            // rb_create.
            override fun afterTextChanged(s: Editable?) {
                check()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun layout(): Int {
        return R.layout.fragment_upload_photo
    }

    // Rejects input once the text exceeds the length, and any character that is not a letter, digit or space
    class InputFilterMinMax(private val length: Int = 80) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Tests the current text, not the result: with the default of 80, any edit to an
            // 81-character text is rejected.
            if (dest.length > length) {
                return ""
            }
            for (i in 0 until source.length) {
                val c = source[i]
                if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) {
                    return ""
                }
            }
            // Null tells the framework to keep the source as typed.
            return null
        }
    }
}
