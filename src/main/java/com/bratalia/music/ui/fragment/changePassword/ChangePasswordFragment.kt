/*
 * Provides the change-password screen, where the user enters the current password, a new one and a
 * confirmation. Each edit rechecks all three fields, enabling Save and setting per-field errors.
 * Save hands the current and new passwords to the presenter and shows a progress dialog. The
 * presenter's callback then either closes the screen on success or shows the error, hiding the
 * dialog in both cases.
 */
package com.bratalia.music.ui.fragment.changePassword

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.extentions.valid
import com.bratalia.music.model.Error
import kotlinx.android.synthetic.main.fragment_change_password.view.*

class ChangePasswordFragment : BaseFragment(), ChangePasswordView {

    // Created with this fragment as its view; presenterDetach hands it to the base class as
    // presenterDetachInterface.
    private var presenter: ChangePasswordPresenter = ChangePasswordPresenter(this)

    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.fragment_change_password
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // The title is set on every initialization, not only the first.
        val tvTitle: TextView = requireView().tv_title
        tvTitle.text = getString(R.string.change_password)

        // Listeners are attached only on first init so that repeated initialization does not stack
        // duplicate click handlers or text watchers.
        if (isFirstInit) {
            requireView().back.setOnClickListener {
                activity?.onBackPressed()
            }
            requireView().save.setOnClickListener {
                presenter.changePassword(requireView().et_current.text.toString(),
                        requireView().et_new.text.toString())
                // The dialog is shown after the request is launched and is hidden again in
                // onChangePassword or onError.
                showProgressDialog()
            }

            // A single watcher is shared by all three fields, so any edit re-evaluates the button
            // state and every error together.
            val textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Save needs both passwords to pass valid() and the confirmation to equal the
                    // new password exactly; for example, new "abc" with confirm "abd" keeps it
                    // disabled.
                    requireView().save.isEnabled = requireView().et_current.text.toString().valid() &&
                            requireView().et_new.text.toString().valid() &&
                            requireView().et_new.text.toString() == requireView().et_confirm.text.toString()

                    // An invalid field only shows an error once it holds more than whitespace
                    requireView().ti_current.error = if (!requireView().et_current.text.toString().valid()
                            && requireView().et_current.text?.let { TextUtils.getTrimmedLength(it) } != 0)
                        getString(R.string.pwd_error)
                    else
                        null
                    requireView().ti_password.error = if (!requireView().et_new.text.toString().valid()
                            && requireView().et_new.text?.let { TextUtils.getTrimmedLength(it) } != 0)
                        getString(R.string.pwd_error)
                    else
                        null
                    // An empty confirmation shows no error; new "abc" with confirm "ab" shows the
                    // mismatch message.
                    requireView().ti_conf_password.error = if (requireView().et_new.text.toString() == requireView().et_confirm.text.toString()
                            || requireView().et_confirm.text.isEmpty())
                        null
                    else
                        "Passwords do not match."
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            requireView().et_current.addTextChangedListener(textWatcher)
            requireView().et_new.addTextChangedListener(textWatcher)
            requireView().et_confirm.addTextChangedListener(textWatcher)
        }
    }

    override fun onChangePassword(message: String) {
        hideProgressDialog()
        // On success the dialog is hidden and the screen is left through the back action.
        activity?.onBackPressed()
    }

    override fun onError(message: Error) {
        showError(message)
        hideProgressDialog()
    }

}
