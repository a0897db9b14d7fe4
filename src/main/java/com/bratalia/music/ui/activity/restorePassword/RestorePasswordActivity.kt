/*
 * Screen for asking for a password reset by email. The send button turns on only for a valid
 * address, and a tap passes that address to RestorePresenter. Its success callback shows the
 * message and opens the confirmation screen, while its error callback shows the error.
 */
package com.bratalia.music.ui.activity.restorePassword

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.extentions.validEmail
import com.bratalia.music.model.Error
import com.bratalia.music.ui.activity.RestorePasswordSuccessActivity
import com.bratalia.music.utils.KeyboardUtil
import com.bratalia.music.utils.sendEmail
import kotlinx.android.synthetic.main.activity_restore_password.*

class RestorePasswordActivity : BaseActivity(), RestorePasswordView {
    override fun onSuccess(message: String) {
        showSuccess(message)
        // The intent carries FLAG_ACTIVITY_NEW_TASK, and this activity is not finished here.
        startActivity(Intent(this, RestorePasswordSuccessActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun presenterDetach() {
        // Stores the presenter in the inherited presenterDetachInterface property.
        presenterDetachInterface = presenter
    }

    var presenter = RestorePresenter(this)
    override fun initialization() {
        tv_user_type.text = "Reset Password"
        ivBack.setOnClickListener { onBackPressed() }
        et_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit. A null Editable counts as invalid, so the button
                // stays disabled.
                bt_send.isEnabled = s?.toString()?.validEmail() ?: false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        bt_send.setOnClickListener {
            presenter.forgot(et_username.text.toString())
        }
        et_username.setOnEditorActionListener { textView, actionId, keyEvent ->
            KeyboardUtil.hideKeyboard(this)
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after the keyboard is hidden.
            false
        }
        tvEmail.setOnClickListener {
            sendEmail(this)
        }
    }

    override fun layout(): Int {
        return R.layout.activity_restore_password
    }
}
