/*
 * Login screen that re-checks whether the send button is enabled whenever the username or password
 * changes, and sends both to LoginPresenter when it is pressed. On success it logs an analytics
 * event, then either stores the credentials and opens the main screen, or, when email confirmation
 * is required, closes itself and opens the confirmation screen with the entered username. Errors
 * from the presenter are shown through the base activity.
 */
package com.bratalia.music.ui.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.extentions.valid
import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import com.bratalia.music.ui.activity.ActivityConfirmation
import com.bratalia.music.ui.activity.RegisterChooseActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.activity.restorePassword.RestorePasswordActivity
import com.bratalia.music.utils.KeyboardUtil
import com.bratalia.music.utils.sendEmail
import kotlinx.android.synthetic.main.activity_login.*
import org.kodein.di.generic.instance

class LoginActivity : BaseActivity(), LoginView {

    val analytics: FirebaseAnalytics by instance()
    /**
     * Created at construction with this activity as its view; presenterDetach hands it to the base
     * class.
     */
    private var presenter: LoginPresenter = LoginPresenter(this)

    override fun onLogin(user: User) {
        analytics.logEvent("login", Bundle().also {
            it.putString("method", "login")
        })
        // Credentials are saved only for confirmed accounts; unconfirmed users get no stored
        // session.
        if (!user.requiresEmailConfirmation) {
            PaperIO.saveAuthCred(user)
            MainActivity.start(this, true)
        } else {
            finish()
            // The third argument is true whenever userType differs from "artist".
            ActivityConfirmation.start(
                baseContext,
                et_username.text.toString(),
                user.userType != "artist"
            )
        }
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }


    override fun initialization() {
        tv_user_type.text = "Login"

        ivBack.setOnClickListener {
            onBackPressed()
        }

        bt_send.setOnClickListener {
            presenter.login(et_username.text.toString(), et_password.text.toString())
        }

        tv_forgot.setOnClickListener { startActivity(Intent(this,RestorePasswordActivity::class.java)) }

        tv_register.setOnClickListener {
            RegisterChooseActivity.start(this)
        }

        tvEmail.setOnClickListener { sendEmail(this) }

        // Both fields re-run checkAll after each edit, so the button tracks the latest text in
        // either field.
        et_password.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkAll()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et_username.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkAll()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Pressing the keyboard action on the password field hides the keyboard and moves focus to
        // the button rather than submitting; returning true consumes the event.
        et_password.setOnEditorActionListener { _, _, _ ->
            Log.wtf("event", "ss")
            KeyboardUtil.hideKeyboard(this)
            bt_send.requestFocus()
            true
        }

        bt_send.requestFocus()
    }

    private fun checkAll(){
        // The username must exceed one character ("ab" passes, "a" fails) and the password must
        // pass the valid extension check.
        bt_send.isEnabled = et_username.text.toString().length > 1 && et_password.text.toString().valid()
    }

    override fun layout(): Int {
        return R.layout.activity_login
    }

    companion object {
        /**
         * The NEW_TASK flag lets this start from a context that is not an activity.
         */
        fun start(context: Context){
            context.startActivity(
                Intent(context, LoginActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
