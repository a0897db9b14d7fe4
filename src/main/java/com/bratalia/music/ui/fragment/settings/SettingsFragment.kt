/*
 * Shows the profile settings screen: the user's avatar and name, options shown only to artists,
 * and entries that open password, profile, history, category and info pages. User data comes from
 * the host MainActivity's userLiveData, which is observed on first initialization and drawn by
 * onGetUser. Genre and speciality changes open CategoryActivity for a result. onActivityResult
 * then writes the returned ids into the user from PaperIO and passes that user to MainActivity's
 * presenter. Logout clears stored data and preferences, then restarts at InitialActivity.
 */
package com.bratalia.music.ui.fragment.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import coil.api.load

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.FilterModel
import com.bratalia.music.model.User
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.activity.WebViewActivity
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.FilterDialog
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment
import com.bratalia.music.utils.AppPreferences
import com.bratalia.music.utils.setBlockingClickListener

import de.hdodenhof.circleimageview.CircleImageView

class SettingsFragment : BaseFragment(),
    SettingsView {

    /**
     * Compared with User.userType to decide whether change_layout is shown.
     */
    private val ARTIST = "artist"

    private var presenter = SettingsPresenter(this)

    /**
     * Runs on each userLiveData emission, so every update redraws the avatar, the name and the
     * visibility of change_layout.
     */
    override fun onGetUser(user: User) {
        // Shows the last profile image; a null or empty list or a null url passes null to load.
        requireView().findViewById<CircleImageView>(R.id.iv_avatar).load(user.profileImages?.lastOrNull()?.url)
        requireView().findViewById<TextView>(R.id.tv_name).text = user.fullName

        // The second test ignores case, so "Artist" or "ARTIST" also counts; a null userType fails
        // both tests and hides the layout.
        if (user.userType == ARTIST || ARTIST.equals(user.userType, true)) {
            requireView().findViewById<LinearLayout>(R.id.change_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.change_layout).visibility = View.GONE
        }
    }

    /**
     * Hands presenter errors to the inherited showError.
     */
    override fun onError(message: Error) {
        showError(message)
    }


    ////////////////////////////////////////////////////////////////
    //                          LIFE_CYCLE                        //
    ////////////////////////////////////////////////////////////////

    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.fragment_setttings
    }

    override fun presenterDetach() {
        // Stores the presenter in the inherited presenterDetachInterface field so the base class
        // can reach it.
        presenterDetachInterface = presenter
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * When isFirstInit is true, the observer and the back, password and profile listeners are set
     * once. The remaining listeners are assigned again on every call; a new assignment replaces
     * the earlier listener rather than adding to it.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {

        if (isFirstInit) {

            requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
                activity?.onBackPressed()
            }
            (activity as MainActivity).userLiveData.observe(this, Observer {
                onGetUser(it)
            })
            requireView().findViewById<TextView>(R.id.change_password).setOnClickListener {
                findNavController().navigate(R.id.action_settingsFragment_to_changePasswordFragment)
            }
            requireView().findViewById<CardView>(R.id.profile).setOnClickListener {
                findNavController().navigate(R.id.action_settingsFragment_to_userSettingsFragment)
            }

        }

        requireView().findViewById<TextView>(R.id.logout).setOnClickListener {
            // Stored data and preferences are cleared before InitialActivity starts.
            // finishAffinity then closes this task's activities, so Back cannot return to these
            // screens.
            PaperIO.clear()
            AppPreferences(activity).clearPreferences()
            startActivity(Intent(activity, InitialActivity::class.java))
            activity?.finishAffinity()
        }

        requireView().findViewById<TextView>(R.id.change_genre).setOnClickListener {
            // Request code 91 marks a genre pick and "type" 0 is sent with it. The chosen ids come
            // back as the "res" int array.
            startActivityForResult(Intent(context, CategoryActivity::class.java).apply {
                putExtra("amount", 4)
                putExtra("type", 0)
                putExtra("change", true)
                putExtra("from", "Settings")
            }, 91)
        }

        requireView().findViewById<TextView>(R.id.change_speciality).setOnClickListener {
            // Same as the genre picker, but with "type" 1 and request code 92.
            startActivityForResult(Intent(context, CategoryActivity::class.java).apply {
                putExtra("amount", 4)
                putExtra("type", 1)
                putExtra("change", true)
                putExtra("from", "Settings")
            }, 92)
        }

        requireView().findViewById<TextView>(R.id.history).setBlockingClickListener {
            findNavController().navigate(R.id.action_settings_to_history_fragment)
        }
        requireView().findViewById<TextView>(R.id.about).setBlockingClickListener {
            openInfoView(getString(R.string.about), getString(R.string.about_title))
        }
        requireView().findViewById<TextView>(R.id.privacy).setBlockingClickListener {
            openInfoView(getString(R.string.privacy_policy), getString(R.string.privacy_policy_title))
        }
        requireView().findViewById<TextView>(R.id.terms).setBlockingClickListener {
            openInfoView(getString(R.string.terms), getString(R.string.terms_title))
        }
        requireView().findViewById<TextView>(R.id.faqs).setBlockingClickListener {
            openInfoView(getString(R.string.faq), getString(R.string.faq_title))
        }

        // Runs on every initialization, so the title is set again each time the view is set up.
        initToolbar()
    }

    private fun initToolbar() {
        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.profile_settings)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are applied; a cancelled picker leaves the stored user unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode){
                91 -> {
                    // For example, res = [3, 7] becomes genre [3, 7]. A missing extra sets genre
                    // to null. If categoryValues is null, nothing is assigned, but updateUser is
                    // still called.
                    val list = data?.getIntArrayExtra("res")
                    val user = PaperIO.getAuthCred()
                    user.categoryValues?.genre = list?.toList()

                    (activity as MainActivity).presenter.updateUser(user)
                }
                92 -> {
                    val list = data?.getIntArrayExtra("res")
                    val user = PaperIO.getAuthCred()
                    // Same flow as 91, writing the ids to speciality instead.
                    user.categoryValues?.speciality = list?.toList()

                    (activity as MainActivity).presenter.updateUser(user)
                }
            }
        }
    }

    fun openInfoView(url: String, title: String) {
        // Does nothing while the fragment has no context; url and title go to WebViewActivity
        // unchanged.
        context?.let {
            WebViewActivity.start(it, url, title)
        }
    }

    private fun showDialog(
        list: List<FilterModel>,
        type: FilterMenuFragment.FilterEnum,
        showSearch: Boolean
    ) {
        FilterDialog(list, type, showSearch) { data, filterEnum ->
        }.apply {
            // setStyle runs before show so the dialog is built with the fullscreen theme.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
            show(childFragmentManager, "")
        }
    }
}
