/*
 * Shared base for app screens: it injects dependencies from the closest Kodein container, inflates
 * the layout a subclass names and keeps the first view so later view recreations can hand the same
 * view back. onCreateView picks the view, then onViewCreated runs the subclass initialization and
 * stores the view. Errors, success messages and progress indicators go to the hosting BaseActivity
 * or to Toasty on the UI thread. onDestroy signals presenter detachment.
 */
package com.bratalia.music.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bratalia.music.R
import com.bratalia.music.base.mvp.BaseViewInterface
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.extentions.keepScreenOn
import com.bratalia.music.extentions.noKeepScreenOn
import com.bratalia.music.model.Error
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.dialogs.NoInternetConnectionDialog
import com.wang.avi.AVLoadingIndicatorView
import es.dmoral.toasty.Toasty
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

abstract class BaseFragment : Fragment(), BaseViewInterface, KodeinAware {

    override val kodeinContext: KodeinContext<*> = kcontext(this)
    override val kodein: Kodein by closestKodein()

    /**
     * Set by whoever owns the presenter; onDestroy calls its presenterDetach, and nothing happens
     * while it is null.
     */
    var presenterDetachInterface: PresenterDetachInterface? = null
    protected var rootView: View? = null
    /**
     * Checked by showProgressBottom and hideProgressBottom; the default always returns true, so
     * the bottom progress bar is toggled unless a caller replaces it.
     */
    var isVisible: (Fragment) -> Boolean = { true }

    @LayoutRes
    protected abstract fun layout(): Int

    /**
     * firstInit is true only while no view has been stored yet; showError may call this again with
     * the stored view.
     */
    protected abstract fun initialization(view: View, firstInit: Boolean)


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.v("ScreenName", javaClass.name)
        // A layout id of 0 skips inflation and the screen-on and keyboard settings, deferring to
        // the superclass.
        val needToSetContentView = (layout() != 0)
        val inflatedView =
            if (needToSetContentView) {
                inflateLayout(inflater, container)
            } else {
                super.onCreateView(inflater, container, savedInstanceState)
            }

        val needToStoreRootViewForReuse = layout() != R.layout.performance_detail_fragment

        // A cached rootView is handed back whenever one exists, so the screen keeps its state when
        // the view is recreated. It is first detached from the parent it may still have (a pager
        // page whose parent screen was left). The performance detail layout is always given a fresh view.
        return if (rootView != null && needToStoreRootViewForReuse) {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
            rootView
        } else {
            inflatedView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Evaluated before rootView is assigned: the first call passes true, every later call
        // passes false, even for the performance detail layout whose view is fresh each time.
        initialization(view, rootView == null)
        rootView = view
        super.onViewCreated(view, savedInstanceState)
    }

    private fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        (activity as? BaseActivity)?.isNeedToHideKeyboard = layout() != R.layout.fragment_chat_fragment

        // The screen stays on for these two layouts; inflating any other layout turns it off
        // again.
        if (layout() == R.layout.performance_detail_fragment || layout() == R.layout.fragment_chat_fragment) {
            activity?.keepScreenOn()
        } else {
            activity?.noKeepScreenOn()
        }

        return inflater.inflate(layout(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterDetachInterface?.presenterDetach()
    }

    fun showError(message: Error) {
        // With no attached activity the whole error is dropped.
        activity?.runOnUiThread {
            hideProgressDialog()
            // Code 666 shows NoInternetConnectionDialog full-screen; its callback reruns
            // initialization on the stored view, and this code never gets a toast.
            if (message.code == 666) {
                val dialog = NoInternetConnectionDialog {
                    rootView?.let {
                        initialization(
                            it,
                            rootView == null
                        )
                    }
                }
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
                dialog.show(childFragmentManager, "tag")
            }
            // Code 401 finishes the activity and opens InitialActivity without a toast; other
            // codes toast a non-empty message.
            if (message.code == 401) {
                finish()
                context?.let { InitialActivity.start(it) }
            } else {
                if (message.message.isNotEmpty() && message.code != 666) {
                    context?.let {
                        Toasty.error(
                            it,
                            message.message
                        ).show()
                    }
                }
            }
        }

    }

    fun showSuccess(message: String) {
        if (message.isNotEmpty()) {
            activity?.runOnUiThread {
                context?.let { Toasty.success(it, message).show() }
            }
        }
    }

    fun hideKeyboard() {
        (activity as? BaseActivity)?.hideKeyboard()
    }

    override fun showProgressDialog() {
        (activity as? BaseActivity)?.showProgressDialog()
    }

    override fun hideProgressDialog() {
        (activity as? BaseActivity)?.hideProgressDialog()
    }

    fun showProgressBottom() {
        if (isVisible(this)) {
            (activity as? BaseActivity)?.let {
                it.findViewById<AVLoadingIndicatorView>(R.id.progress_bar_load_more)?.isVisible = true
            }
        }
    }

    fun hideProgressBottom() {
        if (isVisible(this)) {
            (activity as? BaseActivity)?.let {
                it.findViewById<AVLoadingIndicatorView>(R.id.progress_bar_load_more)
                    ?.isGone = true
            }
        }
    }

    private fun finish() {
        activity?.finish()
    }
}
