/*
 * Shared base for the app's screens. onCreate inflates the layout from layout(), then calls the
 * subclass's initialization(), and only after that builds the progress dialog and makes the status
 * bar transparent. Each screen's lifetime is held in a Job behind a CoroutineScope on
 * Dispatchers.Default and in a CompositeDisposable for Rx requests; onDestroy ends both, together
 * with the presenter hook. Error and success messages and the progress dialog switch to the UI
 * thread through runOnUiThread, so they can be called from background work. The class also offers
 * permission requests, status-bar styling and clickable links inside text.
 */
package com.bratalia.music.base

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.bratalia.music.R
import com.bratalia.music.base.mvp.BaseViewInterface
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.Error
import com.bratalia.music.network.API
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.dialogs.NoInternetConnectionDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import es.dmoral.toasty.Toasty

import io.reactivex.disposables.CompositeDisposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.kodein.di.generic.instance

abstract class BaseActivity : BaseKodeinActivity(), BaseViewInterface {

    val api: API by instance()

    var requests = CompositeDisposable()
    private val parentJob = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips all setup, including initProgressDialog, so progressDialog stays
        // uninitialized; showProgressDialog and hideProgressDialog then do nothing because of
        // their isInitialized check.
        if (layout() != 0) {
            // An exception from inflating, from initialization() or from the dialog and status-bar
            // setup is caught and only logged, so the steps after the failing one are skipped but
            // the activity keeps running.
            try {
                setContentView(layout())
                initialization()
                initProgressDialog()
                setTransparentStatusBar(true, false)
            } catch (e: Exception) {
                Log.e("SHIT", "crash create fragment")
            }
        }
    }

    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Default

    /**
     * The scope is built once, at construction, from parentJob plus Dispatchers.Default, so its
     * coroutines run off the main thread and are all cancelled when onDestroy cancels parentJob.
     */
    val scope = CoroutineScope(coroutineContext)

    /**
     * Asks for the camera, storage and location permissions in one request; RxPermissions emits a
     * single granted flag that is true only when all five are granted.
     */
    fun checkPermissions() {
        val rxPermissions = RxPermissions(this)
        val permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        rxPermissions
            .request(*permissions)
            .subscribe { granted ->
                // Keep asking until every permission is granted, while one denied can still be
                // asked for: one denied for good makes Android answer at once, without asking.
                if (!granted && permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                    checkPermissions()
                }
            }
    }

    fun showError(message: Error) {
        runOnUiThread {
            // Code 666 opens the full-screen no-internet dialog and hands it a lambda that reruns
            // initialization() to reload the screen.
            if (message.code == 666) {
                val dialog = NoInternetConnectionDialog {
                    initialization()
                }
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
                dialog.show(supportFragmentManager, "tag")
            }
            // A 401 finishes this screen and opens InitialActivity. Any other code with a
            // non-empty message shows an error toast, 666 never shows a toast, and an empty
            // message shows nothing.
            if (message.code == 401) {
                finish()
                InitialActivity.start(this)
            }
            else if (message.message.isNotEmpty() && message.code != 666) Toasty.error(
                this,
                message.message
            ).show()
        }
    }

    /**
     * While true, every touch hides the soft keyboard first; a subclass sets it to false to keep
     * the keyboard open while the user taps.
     */
    var isNeedToHideKeyboard = true

    /**
     * The keyboard is hidden before the event is passed on, so this happens on every touch event
     * of a gesture, moves included, and the touch still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isNeedToHideKeyboard) {
            hideKeyboard()
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    fun hideKeyboard() {
        // With no focused view the decor view's token is used, so hideSoftInputFromWindow still
        // has a window to act on; if both are missing, a null token is passed and clearFocus is
        // skipped.
        var view = currentFocus
        if (view == null) {
            if (window != null) {
                view = window!!.decorView
            }
        }

        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view?.windowToken, 0)
        view?.clearFocus()
    }

    abstract fun layout(): Int

    abstract fun initialization()

    fun showSuccess(message: String) {
        if (message.isNotEmpty()) runOnUiThread { Toasty.success(this, message).show() }
    }

    private lateinit var progressDialog: Dialog

    /**
     * Builds a full-screen, untitled dialog with a transparent background over the layout.
     * Cancelling it, for example with the back key, calls the activity's onBackPressed, so the
     * back key acts on the screen and not only on the dialog.
     */
    private fun initProgressDialog() {
        progressDialog = Dialog(this, R.style.AppTheme)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.dialog_progress)
        progressDialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        progressDialog.setOnCancelListener { onBackPressed() }
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The isShowing check keeps a repeated call from showing the dialog again; a call from any
     * thread is posted to the UI thread.
     */
    override fun showProgressDialog() {
        runOnUiThread {
            if (::progressDialog.isInitialized && progressDialog != null) {
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
            }
        }
    }

    override fun hideProgressDialog() {
        runOnUiThread {
            if (::progressDialog.isInitialized && progressDialog != null) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        }
    }

    /**
     * A screen sets this so its presenter is detached in onDestroy; when it is null there is
     * nothing to detach.
     */
    var presenterDetachInterface: PresenterDetachInterface? = null

    override fun onDestroy() {
        // The presenter is detached before the activity's own teardown runs; this screen's
        // coroutines and Rx subscriptions end with it.
        presenterDetachInterface?.presenterDetach()
        parentJob.cancel()
        requests.clear()
        super.onDestroy()
    }

    /**
     * On Lollipop and later, isTransparent lays the content out under the status bar and makes the
     * bar transparent; otherwise the bar takes colorAccent. Dark status-bar text applies only from
     * Marshmallow on. Passing false does not clear layout flags set by an earlier call. Below
     * Lollipop, only the translucent-status window flag is switched.
     */
    fun setTransparentStatusBar(isTransparent: Boolean, isDarkTexts: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            if (isTransparent) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            if (isDarkTexts && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor =
                if (isTransparent) getColorResource(android.R.color.transparent, applicationContext)
                else
                    getColorResource(R.color.colorAccent, applicationContext)
        } else {

            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, isTransparent)
        }
    }

    /**
     * Sets or clears the given bits in the window's flags and then assigns the attributes back so
     * the window applies them; for example, flags 0b0100 with bits 0b0001 becomes 0b0101 when on,
     * and 0b0101 goes back to 0b0100 when off.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    fun getColorResource(colorResource: Int, context: Context?): Int {
        // The context must not be null; the !! throws a NullPointerException when it is.
        return ContextCompat.getColor(context!!, colorResource)
    }

    /**
     * Makes the first occurrence of the string resource inside the TextView's text clickable,
     * drawn in colorAccent without underline; for the text "Accept Terms" and the resource
     * "Terms", start is 7 and end is 12. The text is rebuilt from its plain string, so any earlier
     * styling is dropped. LinkMovementMethod is what delivers taps to the span, and the
     * transparent highlight hides the tap flash.
     */
    fun setHyperLink(textView: TextView, messageHyperTextStringId: Int, onClick: (view: View) -> Unit) {
        val text = textView.text.toString()
        val start = text.indexOf(getString(messageHyperTextStringId))
        val end = start + getString(messageHyperTextStringId).length
        val link = SpannableString(textView.text.toString())
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColorResource(R.color.colorAccent, applicationContext)
                ds.isUnderlineText = false
            }

            override fun onClick(view: View) {
                view.invalidate()
                onClick.invoke(view)
            }
        }
        link.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.highlightColor = Color.TRANSPARENT
        textView.text = link
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
