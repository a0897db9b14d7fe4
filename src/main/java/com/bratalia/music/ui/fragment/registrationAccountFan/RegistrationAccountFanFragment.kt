/*
 * Drives the fan sign-up form. Text watchers and focus listeners on each field set inline errors
 * on the ti_ layouts and call checkAll. checkAll enables bt_next only when every field is valid,
 * the terms box is checked and the server has confirmed that the names are free. Leaving the
 * username or email field asks the presenter to check both names, and its answer and local format
 * failures both arrive in onSuccessCheck. Editing either name clears the confirmation, so a fresh
 * check must follow before bt_next can pass the collected values to the onClick callback.
 */
package com.bratalia.music.ui.fragment.registrationAccountFan

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.bratalia.music.R
import com.bratalia.music.extentions.valid
import com.bratalia.music.extentions.validEmail
import com.bratalia.music.extentions.validUsername
import com.bratalia.music.model.Error
import com.bratalia.music.ui.activity.WebViewActivity
import com.bratalia.music.ui.fragment.RegistrationFragment
import com.bratalia.music.utils.KeyboardUtil
import kotlinx.android.synthetic.main.registration_account_fan_fragment_new.*

class RegistrationAccountFanFragment(val onClick: (HashMap<String, Any>) -> Unit = {}) : RegistrationAccountFanView, RegistrationFragment(onClick) {

    override fun layout(): Int {
        // Turns on options-menu callbacks for this fragment as a side effect, before returning the
        // layout resource.
        setHasOptionsMenu(true)
        return R.layout.registration_account_fan_fragment_new
    }



    // Built with this fragment as its view. Its checkUser method is called from the username and
    // email focus listeners.
    private var presenter: RegistrationAccountFanPresenter = RegistrationAccountFanPresenter(this)
    // Flipped on every click of cbTerms and only used to set bt_next just before checkAll
    // recomputes it.
    private var checked = false
    // Holds the result of the last checkAll and is exposed through RegistrationAccountFanView.
    override var isCorrect = false
    // Set once the server confirms that neither the username nor the email is taken
    private var isServerCheckPassed: Boolean = false


    override fun onError(message: Error) {
        showError(message)
    }


    override fun presenterDetach() {
        // Hands the presenter to the inherited presenterDetachInterface field.
        presenterDetachInterface = presenter

    }


    private fun checkAll() {

        // All of these must hold at once: server check passed, valid email and password, matching
        // confirmation, a non-empty full name, no error on any of the five layouts, and terms
        // checked. A full name of only spaces passes here, but the focus listener trims it. Any
        // error left by a focus listener keeps the button disabled until it is cleared.
        if (isServerCheckPassed && et_email.text.toString().validEmail() && et_password.text.toString().valid() && et_password.text.toString() == et_confirm_password.text.toString() && et_full_name.text.toString().isNotEmpty() && ti_conf_password.error == null && ti_password.error == null && ti_username.error == null && ti_email.error == null && ti_full_name.error == null && cbTerms.isChecked) {
            isCorrect = true
            bt_next.isEnabled = true
        } else {
            isCorrect = false
            bt_next.isEnabled = false
        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        if (isFirstInit) {
            // Each watcher reruns checkAll after every edit, so the button follows typing and not
            // only focus changes.
            et_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })

            et_username.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // An edit invalidates any earlier server confirmation. The button stays
                    // disabled until a later check returns a result containing NOT.
                    isServerCheckPassed = false
                    checkAll()

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })

            et_email.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // Same reset as for the username, because the server check covers both names.
                    isServerCheckPassed = false
                    checkAll()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })

            et_full_name.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })

            et_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })

            et_confirm_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            })


            et_confirm_password.setOnEditorActionListener { textView, actionId, keyEvent ->
                KeyboardUtil.hideKeyboard(activity)
                checkAll()
                // Returning false lets the default editor action still run after the keyboard is
                // hidden.
                return@setOnEditorActionListener false
            }


            bt_next.setOnClickListener {
                val map = HashMap<String, Any>()
                map["username"] = et_username.text.toString()
                map["email"] = et_email.text.toString()
                map["password"] = et_password.text.toString()
                map["passwordConfirm"] = et_confirm_password.text.toString()
                map["fullname"] = et_full_name.text.toString()
                // Fixed account type for this form. The map carries both password fields, so the
                // receiver gets the confirmation too.
                map["userType"] = "follower"

                onClick(map)
            }

            et_full_name.setOnFocusChangeListener { _, isFocus ->
                ti_full_name.error = "Please enter full name.".takeIf { !isFocus && TextUtils.getTrimmedLength(et_full_name.text) < 1 }
                checkAll()
            }


            et_username.setOnFocusChangeListener { _, isFocus ->

                if (!isFocus) {
                    // Asks the server about both names. The local check then feeds onSuccessCheck
                    // directly, which also clears isServerCheckPassed.
                    presenter.checkUser(et_username.text.toString(), et_email.text.toString())

                    if (et_username.text.length >= 3) {
                        if (!et_username.text.toString().validUsername()) onSuccessCheck("valU")
                    } else onSuccessCheck("valU")

                } else {
                    // Errors are cleared on entering the field and recomputed on leaving it.
                    ti_username.error = null
                }
                checkAll()
            }

            et_email.setOnFocusChangeListener { _, isFocus ->
                if (!isFocus) {
                    presenter.checkUser(et_username.text.toString(), et_email.text.toString())
                    // For a malformed address such as "abc", onSuccessCheck("EMAIL") first sets
                    // the already-in-use text in its else branch. Its later format check then
                    // overwrites that with email_error, and isServerCheckPassed stays false.
                    if (et_email.text.isEmpty() || !et_email.text.toString().validEmail()) onSuccessCheck("EMAIL")
                } else {
                    ti_email.error = null
                }
                checkAll()

            }


            et_password.setOnFocusChangeListener { _, isFocus ->
                ti_password.error = getString(R.string.pwd_error).takeIf { !isFocus && !et_password.text.toString().valid() && (et_password.text == null || TextUtils.getTrimmedLength(et_password.text) != 0) }
                // Refreshed whenever the password field gains or loses focus, but only once the
                // confirmation has text.
                ti_conf_password.error = "Passwords do not match.".takeIf { et_password.text.toString() != et_confirm_password.text.toString() && et_confirm_password.text.isNotEmpty() }
                checkAll()
            }

            cbTerms.setOnClickListener {
                checked = !checked
                // checkAll runs right after and overwrites this from cbTerms.isChecked and the
                // other conditions.
                bt_next.isEnabled = checked
                checkAll()
            }

            et_confirm_password.setOnFocusChangeListener { _, isFocus ->
                ti_conf_password.error = "Passwords do not match.".takeIf { !isFocus && et_password.text.toString() != et_confirm_password.text.toString() }

                checkAll()
            }

            tv_agreement.setOnClickListener {
                // Nothing opens if context is null.
                context?.let { context -> WebViewActivity.start(context, getString(R.string.agreement), getString(R.string.agreement_title)) }
            }


        }
    }

    // Server and local checks end up here. A result containing "NOT" means neither name is taken.
    // Any other result, including the local "valU" and "EMAIL" codes, clears isServerCheckPassed. The local
    // format checks below then run on top of the server result. The last assignment to each error
    // wins, so a "valU" result always ends with "Use another Username".
    override fun onSuccessCheck(result: String) {
        // With no activity the block is skipped, so no field or flag changes.
        activity?.runOnUiThread {
            // Example: a server result "USER" leaves isServerCheckPassed false and sets the
            // username-taken message. If the email is also malformed, the email layout ends with
            // email_error because the format check below runs later.
            if (result.contains("NOT")) {
                ti_username.error = null
                ti_email.error = null
                isServerCheckPassed = true

            } else {
                isServerCheckPassed = false
                if (!et_email.text.toString().validEmail() || result.contains("EMAIL")) ti_email.error = "Email  is already use"
                if (result.contains("USER")) ti_username.error = "Username is already use"
            }

            if (result.contains("valE")) {
                ti_email.error = getString(R.string.email_error)
            } else if (et_email.text.isEmpty() || !et_email.text.toString().validEmail()) ti_email.error = getString(R.string.email_error)

            // For "ab", length 2 fails the first test and the username gets the format message
            // even if the result contained NOT, so checkAll keeps the button disabled.
            if (et_username.text.length >= 3) {
                if (!et_username.text.toString().validUsername()) ti_username.error = "Please enter a Username. Must be min 3 characters and Alphanumeric"
            } else ti_username.error = "Please enter a Username. Must be min 3 characters and Alphanumeric"

            if (result.contains("valU")) {
                ti_username.error = "Use another Username"
            }
            // Runs last, so the button reflects the errors and the flag set above.
            checkAll()
        }
    }

}
