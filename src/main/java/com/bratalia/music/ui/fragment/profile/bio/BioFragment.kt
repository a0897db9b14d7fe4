/*
 * Shows one user's profile details: location, genre and speciality names, and biography. On first
 * initialization it asks the presenter for the user, using the stored login credentials, and fills
 * the text views when the result comes back through onGetUser. The edit button shows only on the
 * logged-in user's own profile, and tapping it runs the onClick passed in. presenterDetach hands
 * the presenter to the base fragment.
 */
package com.bratalia.music.ui.fragment.profile.bio

import android.view.View
import android.widget.TextView

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.User

class BioFragment(var userId: String, var onClick: () -> Unit = {}) :
    BaseFragment(), BioView {

    private val presenter = BioPresenter(this)

    override fun onGetUser(user: User) {
        // The result may arrive off the main thread, so the view work is posted to the UI thread.
        // If the fragment has no activity, the update is dropped.
        activity?.runOnUiThread {
            // If the fragment's view is already gone, the whole fill is skipped, because
            // requireView would throw.
            if (view?.findViewById<TextView>(R.id.tv_location) != null) {
                // A null location shows a single space.
                requireView().findViewById<TextView>(R.id.tv_location).text =
                    user.locationName ?: " "
                // Category values are indices into the cached category lists
                requireView().findViewById<TextView>(R.id.tv_genre).text =
                    PaperIO.genre.let { genre ->
                        user.categoryValues?.genre?.filterNotNull()?.map { genre[it].name } ?: listOf()
                    }.joinToString()
                // Works like the genre line: null indices are dropped, and each remaining index
                // picks the name at that position in the cached list. For example, indices 1 and 3
                // become the two names joined by ", ".
                requireView().findViewById<TextView>(R.id.tv_speciality).text =
                    PaperIO.speciality.let { speciality ->
                        user.categoryValues?.speciality?.filterNotNull()?.map { speciality[it].name } ?: listOf()
                    }.joinToString()
                requireView().findViewById<TextView>(R.id.tv_bio).text =
                    user.artistInfo?.biography ?: " "
            }
        }
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<TextView>(R.id.tvEditBio).setOnClickListener {
            onClick()
        }
        // The button only shows when the logged-in id equals the profile's userId.
        requireView().findViewById<TextView>(R.id.tvEditBio).visibility =
            if (PaperIO.authCred.id != userId) View.GONE else View.VISIBLE
        // Only the first initialization requests the user; later calls just rebind the edit
        // button.
        if (isFirstInit) getUserInfo(userId)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getUserInfo(userId: String) {
        // username, uuid and loginToken come from the stored credentials.
        PaperIO.authCred.run {
            presenter.getUserInfo(username, uuid, loginToken, userId)
        }
    }

    override fun layout(): Int {
        return R.layout.fragment_bio
    }
}
