/*
 * Runs a sign-up flow that shows either a one-page fan form or a two-page musician form, chosen by
 * the launch extra, inside a ViewPager. Each page's callback merges its fields into one shared
 * user map; earlier pages advance the pager, and the last page hands the map to
 * RegistrationPresenter. The presenter answers through onSuccessRegister, which logs an analytics
 * sign-up event and opens the confirmation screen, or through onError. The pages list is lateinit
 * and only set in initialization, so the pager callbacks, back handling and onClick all depend on
 * that having run.
 */
package com.bratalia.music.ui.activity.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.viewpager.widget.ViewPager

import com.google.firebase.analytics.FirebaseAnalytics
import com.bratalia.music.R
import com.bratalia.music.adapter.viewPager.RegistrationAdapter
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import com.bratalia.music.ui.activity.ActivityConfirmation
import com.bratalia.music.ui.fragment.RegistrationFragment
import com.bratalia.music.ui.fragment.registrationAccount.RegistrationAccountFragment
import com.bratalia.music.ui.fragment.registrationAccountFan.RegistrationAccountFanFragment
import com.bratalia.music.ui.fragment.registrationMusic.RegistrationMusicFragment

import kotlinx.android.synthetic.main.activity_registration_new.*

import org.kodein.di.generic.instance

class RegistrationActivity : BaseActivity(), RegistrationView {

    companion object {
        const val TYPE = "type"
        fun start(context: Context, isFollower: Boolean) {
            // The new-task flag lets start be called from a context that is not an Activity.
            val intent = Intent(context, RegistrationActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra(TYPE, isFollower)
            context.startActivity(intent)
        }
    }

    var isFollower: Boolean = false
    private lateinit var pages: List<RegistrationFragment>
    val analytics: FirebaseAnalytics by instance()
    /**
     * Holds the fields gathered across pages. Later putAll calls overwrite matching keys, so going
     * back and resubmitting a page replaces its earlier values.
     */
    var user = HashMap<String, Any>()
    var presenter = RegistrationPresenter(this)
    override fun onSuccessRegister(user: User) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, "SIGN UP")
        bundle.putBoolean("isFollower", isFollower)
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
        // The confirmation screen gets the name from the User the presenter returned, not from the
        // local map.
        ActivityConfirmation.start(baseContext, user.fullName, isFollower)
    }

    override fun presenterDetach() {
        // Stores the presenter in the inherited presenterDetachInterface field.
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun initialization() {

        // When the extra is missing, the default false selects the musician flow
        // with two pages.
        isFollower = intent.getBooleanExtra(TYPE, false)
        if (isFollower) {
            window.setBackgroundDrawableResource(R.drawable.registration_bg)
        } else {
            window.setBackgroundDrawableResource(R.drawable.bg_musician)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        presenter.getList()
        if (isFollower) {
            // The fan flow has a single page, so the two-step progress indicator is hidden.
            status.visibility = View.GONE
            pages = arrayListOf(RegistrationAccountFanFragment {
                onClick(it)
            })
            tv_user_type.text = getText(R.string.fan_register)
        } else {
            pages = arrayListOf(
                RegistrationAccountFragment {
                    onClick(it)
                },
                RegistrationMusicFragment {
                    onClick(it)
                })
            tv_user_type.text = getText(R.string.musicain_register)
        }

        // The lambda lets the adapter read the pager's current index whenever it needs it.
        view_pager.adapter =
            RegistrationAdapter(supportFragmentManager, pages) { view_pager.currentItem }
        // Paging is driven by the buttons only; swipes are swallowed
        view_pager.setOnTouchListener { _, _ -> true }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Reads the current item rather than the scroll position, so the next button
                // reflects the page now shown.
                next.isEnabled = pages[view_pager.currentItem].isCorrect
            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 update the indicator; any other index leaves it
                // unchanged.
                setPosition(view_pager.currentItem)
            }
        }
        )
        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // In the musician flow, back on page 1 returns to page 0, and back on page 0 closes the
        // activity.
        if (view_pager.currentItem > 0) prev() else super.onBackPressed()
    }

    fun prev() {
        view_pager.currentItem = view_pager.currentItem - 1
    }

    fun setPosition(pos: Int) {
        when (pos) {
            0 -> {
                viewOne.setBackgroundResource(R.drawable.reg_prog_left_selected)
                viewTwo.setBackgroundResource(R.drawable.reg_prog_right)
            }
            1 -> {
                viewOne.setBackgroundResource(R.drawable.reg_prog_left)
                viewTwo.setBackgroundResource(R.drawable.reg_prog_right_selected)
            }
        }
    }

    override fun layout(): Int {
        return R.layout.activity_registration_new
    }

    // Collects the page's data, then moves to the next page or registers on the last one
    private val onClick = { it: HashMap<String, Any> ->
        user.putAll(it)
        if (pages.size - 1 > view_pager.currentItem) {
            // The page's data has already been merged even if it is not valid, in which case the
            // pager stays put.
            if (pages[view_pager.currentItem].isCorrect) {
                view_pager.currentItem = view_pager.currentItem + 1
            }
        } else {
            // This is reached on the last page. With two pages, page 0 gives 1 > 0 and advances,
            // while page 1 gives 1 > 1, which is false, so it registers. With one fan page, 0 > 0
            // is false, so it registers at once.
            presenter.register(user)
        }
    }
}
