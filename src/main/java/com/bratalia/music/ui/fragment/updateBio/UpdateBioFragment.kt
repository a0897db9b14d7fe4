/*
 * Shows an editing screen for either the long biography or the short "What's On" text of the
 * cached user in PaperIO.authCred, depending on the "bio_type" argument. layout() and
 * initialization() each read that argument the same way, so the chosen XML layout and the fields
 * filled in always match. Save writes the edited text back into that same authCred object, passes
 * it to the MainActivity presenter's updateUser, and then goes back. The avatar is loaded with
 * Coil from the user's profile images in both modes.
 */
package com.bratalia.music.ui.fragment.updateBio

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import coil.Coil
import coil.request.LoadRequestBuilder

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.enums.BioType
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.Error
import com.bratalia.music.ui.activity.main.MainActivity

import de.hdodenhof.circleimageview.CircleImageView

class UpdateBioFragment : BaseFragment(), UpdateBioView {
    private val presenter = UpdateBioPresenter(this)

    override fun layout(): Int {
        // A missing argument, or one that is not a BioType, falls back to SHORT, so only an
        // explicit FULL selects the long-bio layout.
        val bioType = arguments?.get("bio_type") as? BioType ?: BioType.SHORT
        setHasOptionsMenu(true)
        return when {
            bioType == BioType.FULL -> R.layout.update_bio_fragment
            else -> R.layout.update_bio_whatson
        }

    }

    override fun presenterDetach() { presenterDetachInterface = presenter }
    override fun onError(message: Error) = showError(message)
    override fun onUpdateSuccess(listResponse: PerfResponse) {
        activity?.runOnUiThread {

        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        val bioType = arguments?.get("bio_type") as? BioType ?: BioType.SHORT
        val back = requireView().findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            activity?.onBackPressed()
        }
        // The same authCred instance is edited in place and sent to updateUser; if artistInfo is
        // null, the safe-call assignment is skipped and the unchanged object is still sent.
        val authCred = PaperIO.authCred
        when {
            bioType == BioType.FULL -> {
                requireView().findViewById<AppCompatEditText>(R.id.et_bio).setText(authCred.artistInfo?.biography)
                requireView().findViewById<TextView>(R.id.tv_title).text =
                        resources.getString(R.string.update_bio)
                requireView().findViewById<TextView>(R.id.tv_name).text = authCred.fullName
                requireView().findViewById<TextView>(R.id.tv_location).text = authCred.locationName
                requireView().findViewById<Button>(R.id.bt_save).setOnClickListener {
                    authCred.artistInfo?.biography =
                            requireView().findViewById<AppCompatEditText>(R.id.et_bio).text.toString()
                    (activity as MainActivity).presenter.updateUser(authCred)
                    // Navigation back happens as soon as updateUser returns, with no check of its
                    // outcome.
                    activity?.onBackPressed()
                }
            }
            else -> {
                requireView().findViewById<AppCompatEditText>(R.id.et_bio).setText(authCred.artistInfo?.shortBio)
                // Unlike the FULL branch, this title is a literal rather than a string resource.
                requireView().findViewById<TextView>(R.id.tv_title).text = "What's On"
                requireView().findViewById<TextView>(R.id.tv_name).text = authCred.fullName
                requireView().findViewById<TextView>(R.id.tv_location).text = authCred.locationName
                // Initial counter, e.g. a 42-character shortBio shows "42/170", and a null
                // artistInfo or shortBio shows "0/170".
                requireView().findViewById<TextView>(R.id.tv_whatson_count).text =
                        "${authCred.artistInfo?.shortBio?.length ?: 0}/170"
                requireView().findViewById<AppCompatEditText>(R.id.et_bio)
                        .addTextChangedListener(object : TextWatcher {
                            // Runs after every edit, including deletions, so the counter always
                            // reflects the current text length.
                            override fun afterTextChanged(s: Editable?) {
                                requireView().findViewById<TextView>(R.id.tv_whatson_count).text =
                                        "${s.toString().length}/170"
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        })
                requireView().findViewById<Button>(R.id.bt_save).setOnClickListener {
                    authCred.artistInfo?.shortBio =
                            requireView().findViewById<AppCompatEditText>(R.id.et_bio).text.toString()
                    (activity as MainActivity).presenter.updateUser(authCred)
                    activity?.onBackPressed()
                }
            }
        }
        // Looked up as CircleImageView but only used as an ImageView for Coil.
        val avatar: ImageView = requireView().findViewById<CircleImageView>(R.id.iv_avatar)
        // Uses the last profile image. A null or empty list gives null data.
        val avatarUrl = authCred.profileImages?.lastOrNull()?.url
        val loader = Coil.loader()
        val context: Context = avatar.context
        // The request uses the loader's defaults and targets the avatar view; load() then starts
        // it.
        val builder = LoadRequestBuilder(context, loader.defaults).data(avatarUrl)
        builder.target(avatar)
        loader.load(builder.build())
    }
}
