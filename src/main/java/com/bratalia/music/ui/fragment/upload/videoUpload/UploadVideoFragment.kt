/*
 * Collects a genre and a speciality for a video, then lets the user pick or record the video and
 * hands it to an upload progress screen. On setup, saved picks from PaperIO are copied into the
 * four fields and into upload.categories, where index 0 holds genre and index 1 speciality. The
 * two video buttons are enabled only while both main picks are non-empty. Tapping a field opens
 * CategoryActivity, and onActivityResult writes the returned "strings" into the field, the request
 * and PaperIO, then re-checks the buttons. Long press clears a field using its tag as the PaperIO
 * key, and a chosen video's Uri becomes a file path sent onward with the request as JSON.
 */
package com.bratalia.music.ui.fragment.upload.videoUpload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.google.gson.Gson
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.uploadpost.UploadRequest
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import com.bratalia.music.utils.FileUtils

/**
 * Implements UploadVideoView so the presenter can report failures back through onError, which
 * shows them via the base class.
 */
class UploadVideoFragment(val onClick: (HashMap<String, Any?>) -> Unit = {}) : BaseFragment(), UploadVideoView {

    private var path: String? = null
    // Request codes passed to startActivityForResult; onActivityResult picks its branch by
    // comparing against these, so each must stay distinct.
    private val GALLERY = 1
    val CAMERA = 2
    private val SPECIALITY = 3
    private val SPECIALITY_OTHER = 4
    private val GENRE = 5
    private val GENRE_OTHER = 6
    // Shared request filled in by getSavedVal, the result branches and the long-press listener;
    // categories[0] and categories[1] are indexed directly, so UploadRequest must start with at
    // least two entries or these lines throw.
    val upload = UploadRequest()
    private var presenter: UploadVideoPresenter = UploadVideoPresenter(this)

    // Hands the presenter to the base class field presenterDetachInterface.
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun layout(): Int {
        return R.layout.fragment_video_upload
    }

    override fun onError(message: com.bratalia.music.model.Error) {
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_title).text = "Upload Video"
        // Title and description come from the fragment arguments and are null when no arguments
        // were passed.
        upload.title = arguments?.getString("title")
        upload.description = arguments?.getString("description")
        // Filled here so the loop at the end of this method can attach the long-press listener to
        // all four fields.
        editTexts = arrayListOf(
            requireView().findViewById(R.id.genre),
            requireView().findViewById(R.id.genre_other),
            requireView().findViewById(R.id.speciality),
            requireView().findViewById(R.id.other_spec)
        )
        // Runs before any listener fires, so the fields and button state reflect stored picks from
        // the first frame.
        getSavedVal()
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<Button>(R.id.bt_get_video).setOnClickListener {
            // The gallery path asks only for read access; onGranted opens the picker, and nothing
            // happens on denial.
            Permissions.check(
                this.context,
                Manifest.permission.READ_EXTERNAL_STORAGE, null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        chooseVideoFromGallery()
                    }
                })
        }
        requireView().findViewById<Button>(R.id.bt_take_video).setOnClickListener {
            Permissions.check(
                this.context,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), null, null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        // The duration limit is in seconds, so recording stops at 300 s, five
                        // minutes.
                        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300)
                        // The capture intent is wrapped in a chooser; the result returns with the
                        // CAMERA code.
                        startActivityForResult(Intent.createChooser(captureIntent, "SelectVideo"), CAMERA)
                    }
                })
        }
        // The four field launchers differ only in "type" (1 for speciality fields, 0 for genre
        // fields), "amount" (1 for the main field, 2 for the other field), the current text passed
        // as "text", and the request code.
        requireView().findViewById<EditText>(R.id.speciality).setOnClickListener {
            startActivityForResult(
                Intent(this.context, CategoryActivity::class.java)
                    .putExtra("text", requireView().findViewById<EditText>(R.id.speciality).text.toString())
                    .putExtra("from", "UploadVideo")
                    .putExtra("type", 1)
                    .putExtra("amount", 1), SPECIALITY
            )
        }
        requireView().findViewById<EditText>(R.id.other_spec).setOnClickListener {
            startActivityForResult(
                Intent(this.context, CategoryActivity::class.java)
                    .putExtra("text", requireView().findViewById<EditText>(R.id.other_spec).text.toString())
                    .putExtra("type", 1)
                    .putExtra("from", "UploadVideo")
                    .putExtra("amount", 2), SPECIALITY_OTHER
            )
        }
        requireView().findViewById<EditText>(R.id.genre).setOnClickListener {
            startActivityForResult(
                Intent(this.context, CategoryActivity::class.java)
                    .putExtra("text", requireView().findViewById<EditText>(R.id.genre).text.toString())
                    .putExtra("from", "UploadVideo")
                    .putExtra("type", 0)
                    .putExtra("amount", 1), GENRE
            )
        }
        requireView().findViewById<EditText>(R.id.genre_other).setOnClickListener {
            startActivityForResult(
                Intent(this.context, CategoryActivity::class.java)
                    .putExtra("text", requireView().findViewById<EditText>(R.id.genre_other).text.toString())
                    .putExtra("type", 0)
                    .putExtra("from", "UploadVideo")
                    .putExtra("amount", 2), GENRE_OTHER
            )
        }

        // Each tag is the PaperIO key for that field; the long-press listener reads it both to
        // delete the stored value and to choose which category entry to null.
        requireView().findViewById<EditText>(R.id.genre).tag = PaperIO.SELECTED_GENRE
        requireView().findViewById<EditText>(R.id.genre_other).tag = PaperIO.SELECTED_OTHER_GENRE
        requireView().findViewById<EditText>(R.id.speciality).tag = PaperIO.SELECTED_SPEC
        requireView().findViewById<EditText>(R.id.other_spec).tag = PaperIO.SELECTED_OTHER_SPEC

        editTexts.forEach { editText ->
            editText.setOnLongClickListener(longClickListener)
        }
    }

    // Restores stored picks; other lists are shown comma-joined, e.g. ["Jazz", "Soul"] becomes
    // "Jazz, Soul".
    fun getSavedVal() {
        val paperGenre: String = PaperIO.getSelectedGenre()
        val paperOtherGenre: List<String> = PaperIO.getSelectedOtherGenre()
        val paperSpec: String = PaperIO.getSelectedSpec()
        val paperOtherSpec: List<String> = PaperIO.getSelectedOtherSpec()
        requireView().findViewById<EditText>(R.id.genre)?.setText(paperGenre)
        upload.categories[0].category = "Genre"
        upload.categories[0].main = paperGenre
        requireView().findViewById<EditText>(R.id.genre_other)?.setText(paperOtherGenre.joinToString())
        upload.categories[0].other = paperOtherGenre
        upload.categories[1].category = "Speciality"
        upload.categories[1].main = paperSpec
        requireView().findViewById<EditText>(R.id.speciality)?.setText(paperSpec)
        upload.categories[1].other = paperOtherSpec
        requireView().findViewById<EditText>(R.id.other_spec)?.setText(paperOtherSpec.joinToString())
        // Only the two main picks gate the buttons; e.g. genre "Rock" with an empty speciality
        // gives false, so both buttons are disabled.
        val btnValue = !upload.categories[1].main.isNullOrEmpty() && !upload.categories[0].main.isNullOrEmpty()
        validateButtons(btnValue)
    }

    // Long press clears the field and its saved selection, then re-validates the upload buttons
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            (view as? EditText)?.let {
                it.text.clear()
                PaperIO.delete(it.tag.toString())
                when (it.tag.toString()) {
                    PaperIO.SELECTED_GENRE -> {
                        upload.categories[0].main = null
                    }
                    PaperIO.SELECTED_SPEC -> {
                        upload.categories[1].main = null
                    }
                    PaperIO.SELECTED_OTHER_GENRE -> {
                        upload.categories[0].other = null
                    }
                    PaperIO.SELECTED_OTHER_SPEC -> {
                        upload.categories[1].other = null
                    }
                }
            }
            // Unlike the other checks, this one reads the genre and speciality field text rather
            // than upload.categories.
            validateButtons(arrayOf(
                requireView().findViewById<EditText>(R.id.genre),
                requireView().findViewById(R.id.speciality)
            ).all { !it.text.isNullOrEmpty() })
            // Returning true consumes the long press, so the field's click listener does not also
            // open CategoryActivity.
            return true
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning here leaves the fields, the saved picks and the button state as they were, and
        // skips the super call.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("what", "canceled")
            return
        }

        // Read once for the category branches; the video branches do not use it.
        val strings = data?.getStringArrayExtra("strings")

        if (requestCode == GALLERY) {
            Log.d("what", "gale")
            if (data != null)
                // Only a non-null result is used, but a result without a Uri throws on the
                // double-bang.
                uploadVideo(getPath(data.data!!))
        } else if (requestCode == CAMERA) {
            // The camera branch expects both the Intent and its Uri to be present and throws
            // otherwise.
            val contentURI = data!!.data
            uploadVideo(getPath(contentURI!!))
        } else if (requestCode == SPECIALITY) {
            upload.categories[1].category = "Speciality"
            // Only the first returned string is used; an empty or missing array yields "", which
            // keeps the buttons disabled.
            val item = if (!strings.isNullOrEmpty()) strings[0] else ""
            upload.categories[1].main = item
            requireView().findViewById<EditText>(R.id.speciality).setText(item)
            // An empty pick is not saved, so the previously stored speciality stays in PaperIO and
            // getSavedVal will show it again next time.
            if (!item.isNullOrEmpty()) {
                PaperIO.saveSelectedSpec(item)
            }
        } else if (requestCode == SPECIALITY_OTHER) {
            upload.categories[1].other = if (!strings.isNullOrEmpty()) strings.toList() else listOf()
            val textToShow = if (!strings.isNullOrEmpty()) strings.joinToString() else ""
            requireView().findViewById<EditText>(R.id.other_spec).setText(textToShow)
            // Other lists are saved even when empty, which replaces the stored list with an empty
            // one.
            PaperIO.saveSelectedOtherSpec(strings?.toList() ?: listOf())
        } else if (requestCode == GENRE) {
            upload.categories[0].category = "Genre"
            // Same rule as the speciality branch: the first string, or "" when none came back, and
            // only a non-empty pick is stored.
            upload.categories[0].main = if (!strings.isNullOrEmpty()) strings[0] else ""
            if (!strings.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.genre).setText(strings[0])
                PaperIO.saveSelectedGenre(strings[0])
            } else {
                requireView().findViewById<EditText>(R.id.genre).setText("")
            }
        } else if (requestCode == GENRE_OTHER) {
            upload.categories[0].other = if (!strings.isNullOrEmpty()) strings.toList() else listOf()
            val textToShow = if (!strings.isNullOrEmpty()) strings.joinToString() else ""
            requireView().findViewById<EditText>(R.id.genre_other).setText(textToShow)
            PaperIO.saveSelectedOtherGenre(strings?.toList() ?: listOf())
        }

        // Re-checked after every non-cancelled result, including the video branches.
        val btnValue =
            !upload.categories[1].main.isNullOrEmpty() && !upload.categories[0].main.isNullOrEmpty()
        validateButtons(btnValue)
        super.onActivityResult(requestCode, resultCode, data)
    }


    // The request is serialized as it stands at this moment, so later edits on this screen do not
    // reach the progress screen.
    private fun uploadVideo(path: String) {
        findNavController().navigate(
            R.id.action_uploadVideoFragment_to_uploadProgressFragment, bundleOf(
                Pair("path", path),
                Pair("info", Gson().toJson(upload))
            )
        )
    }

    private fun validateButtons(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.bt_get_video)?.isEnabled = isEnabled
        requireView().findViewById<Button>(R.id.bt_take_video)?.isEnabled = isEnabled
    }

    private fun getPath(uri: Uri): String {
        // FileUtils turns the content Uri into a file, and its path is what gets passed on.
        return FileUtils.from(context, uri).path
    }

    // Starts empty and is replaced in initialization with the four category fields.
    private var editTexts: ArrayList<EditText> = ArrayList()

    fun chooseVideoFromGallery() {
        // ACTION_GET_CONTENT limited to openable, on-device videos; the pick returns with the
        // GALLERY code.
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "video/*"
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        startActivityForResult(galleryIntent, GALLERY)
    }

}
