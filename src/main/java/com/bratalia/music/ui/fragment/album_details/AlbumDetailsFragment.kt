/*
 * Shows one album's photos in a grid and lets the logged-in owner rename or delete it. The id,
 * title, date and user JSON come from the fragment arguments. Each resume asks the presenter for
 * the album's items, and the presenter reports back through the view callbacks below. The title
 * field links the rename dialog to onUpdateSuccess: the dialog sets it before the update request,
 * and the callback then shows it in the header.
 */
package com.bratalia.music.ui.fragment.album_details

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.GridAlbumItemAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.extentions.humanizeDiff
import com.bratalia.music.extentions.validTitle
import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import com.bratalia.music.model.album_item.AlbumItemsResponse
import com.bratalia.music.ui.activity.fullPhotoActivity.FullPhotoActivity
import com.bratalia.music.utils.GradientTextView

class AlbumDetailsFragment : BaseFragment(), AlbumDetailsView {
    /**
     * Built with this fragment as its view; presenterDetach hands the same instance to the base
     * class through presenterDetachInterface.
     */
    private var presenter = AlbumDetailsPresenter(this)
    private var adapter: GridAlbumItemAdapter? = null


    @Suppress("NAME_SHADOWING")
    var title = ""

    /**
     * The result string is ignored. The header takes the title field, not the server's reply.
     */
    override fun onUpdateSuccess(result: String) {

        // Posts to the UI thread, so the header can be updated whatever thread the presenter calls
        // from. With no activity attached, nothing happens.
        activity?.runOnUiThread {
            requireView().findViewById<GradientTextView>(R.id.tv_user_type).apply {
                text = title
            }
        }

    }

    override fun onDeleteSuccess(result: String) {
        showSuccess(result)
        activity?.onBackPressed()
    }

    /**
     * Replaces the grid contents rather than appending to them. A null results list becomes an
     * empty one.
     */
    override fun onGetImagesList(response: AlbumItemsResponse) {

        activity?.runOnUiThread {
            adapter?.clear()
            adapter?.addAll(response.results?.toMutableList() ?: mutableListOf())

            if (!response.results.isNullOrEmpty()) {
                // For example, 12 results give the humanized date followed by " • 12 Photos". With
                // no "date" argument, the text starts with "null".
                view?.findViewById<TextView>(R.id.tv_status)?.text =
                        "${arguments?.getString("date")?.humanizeDiff()} \u2022 ${response.results.size} Photos"
            } else {
                // An album with no photos closes this screen instead of showing an empty grid.
                activity?.onBackPressed()
            }
        }
    }

    override fun layout(): Int {
        return R.layout.album_details_fragment
    }

    override fun presenterDetach() {
        presenterDetachInterface = this.presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    /**
     * Reloads on every resume, so the list is fetched again when the user returns from the full
     * photo screen. With no "id" argument, no request is made.
     */
    override fun onResume() {
        super.onResume()
        arguments?.getString("id")?.let {
            presenter.getAlbumItems(it)
        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }

        // A tapped item opens the full photo screen only when both the item and its id are
        // non-null.
        adapter = GridAlbumItemAdapter(mutableListOf()) {
            it?.id?.let { photoId -> FullPhotoActivity.start(context, photoId) }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_photos).adapter = adapter
        // The parsed user is used only for the owner check below.
        val user = Gson().fromJson(arguments?.getString("user"), User::class.java)

        requireView().findViewById<GradientTextView>(R.id.tv_user_type).text = arguments?.getString("title")
        title = arguments?.getString("title") ?: ""

        requireView().findViewById<ImageView>(R.id.ivHelp).setImageResource(R.drawable.ic_settings)
        // Album options are only available to the album's owner
        requireView().findViewById<ImageView>(R.id.ivHelp)
            .visibility = if (PaperIO.getAuthCred().id != user.id) View.INVISIBLE else View.VISIBLE

        // The options dialog has three buttons: positive opens rename, negative starts delete, and
        // neutral closes the dialog.
        requireView().findViewById<ImageView>(R.id.ivHelp).setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(getString(R.string.album_options))
            builder.setMessage(getString(R.string.album_text))
            builder.setPositiveButton(getString(R.string.edit_album_info)) { _, _ ->
                val builder = AlertDialog.Builder(context)
                builder.setTitle("SPRK")
                builder.setMessage(getString(R.string.enter_album_name))

                val inflater = LayoutInflater.from(context)
                // Uses the fragment's root as parent without attaching to it, so the inflated
                // layout's parameters resolve against the root. The dialog then takes the view
                // through setView.
                val editDialog = inflater.inflate(R.layout.edit_text_alert,
                    requireView() as ViewGroup,
                    false
                )

                val input = editDialog.findViewById<EditText>(R.id.input)

                builder.setView(editDialog)

                builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    title = input.text.toString()
                    arguments?.getString("id")?.let { presenter.updateAlbum(it, title) }
                }
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
                builder.create().apply {
                    show()
                    // getButton returns the buttons only after show(), so all styling comes after
                    // it.
                    val positiveButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
                    val negativeButton = this.getButton(AlertDialog.BUTTON_NEGATIVE)
                    positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                    negativeButton.setTextColor(negativeButton.resources.getColor(R.color.red_500))
                    input.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // OK is enabled only when validTitle accepts the text, and it turns
                            // gray while disabled.
                            positiveButton.isEnabled = s.toString().validTitle()
                            if (positiveButton.isEnabled) {
                                positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                            } else {
                                positiveButton.setTextColor(positiveButton.resources.getColor(R.color.gray71))
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    })


                    // Runs after the watcher is added, so the watcher sees the current title at
                    // once and sets OK's starting state. For example, if the title fails
                    // validTitle, OK opens disabled.
                    input.setText(title)
                }
            }

            // Delete does not act right away: it opens a second dialog, and only that dialog's OK
            // calls deleteAlbum.
            builder.setNegativeButton(getString(R.string.delete)) { dialog, _ ->

                val confirmDialog = AlertDialog.Builder(context).apply {
                    setTitle(getString(R.string.are_you_sure))

                    setPositiveButton(getString(R.string.ok)) { _, _ ->
                        arguments?.getString("id")?.let {
                            // On success the presenter calls onDeleteSuccess, which shows the
                            // message and leaves this screen.
                            presenter.deleteAlbum(it)
                        }
                    }
                    setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }
                }.create()


                confirmDialog.show()
                confirmDialog.apply {
                    val positiveButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
                    val negativeButton = this.getButton(AlertDialog.BUTTON_NEGATIVE)
                    positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                    negativeButton.setTextColor(negativeButton.resources.getColor(R.color.red_500))
                }
                // Closes the options dialog once the confirmation dialog is showing, so only the
                // confirmation dialog stays on screen.
                dialog.dismiss()

            }
            builder.setNeutralButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

            builder.create().apply {
                show()


                val positiveButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
                val negativeButton = this.getButton(AlertDialog.BUTTON_NEGATIVE)
                val neutralButton = this.getButton(AlertDialog.BUTTON_NEUTRAL)
                positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                negativeButton.setTextColor(negativeButton.resources.getColor(R.color.red_500))
                neutralButton.setTextColor(neutralButton.resources.getColor(R.color.blue))

            }
        }
    }
}
