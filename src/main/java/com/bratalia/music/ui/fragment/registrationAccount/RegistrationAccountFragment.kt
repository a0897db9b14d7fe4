/*
 * Validates a registration form for username, email, full name, password and confirmation, and
 * enables the next button only when every local rule and a server availability check pass. Text
 * watchers and focus listeners all call checkAll, which derives isCorrect and the bt_next state
 * from the field text and from the error slots of the input layouts. When username or email loses
 * focus, both values go to presenter.checkUser, and results come back through onSuccessCheck,
 * which posts its work to the UI thread before it sets errors and the server flag. Editing
 * username or email clears that flag, so each change needs a fresh check. The next button packs
 * the field texts into a map for the constructor callback.
 */
package com.bratalia.music.ui.fragment.registrationAccount

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.bratalia.music.R
import com.bratalia.music.extentions.valid
import com.bratalia.music.extentions.validEmail
import com.bratalia.music.extentions.validUsername
import com.bratalia.music.model.Error
import com.bratalia.music.ui.fragment.RegistrationFragment
import com.bratalia.music.ui.fragment.registrationAccountFan.RegistrationAccountFanPresenter
import com.bratalia.music.ui.fragment.registrationAccountFan.RegistrationAccountFanView
import com.bratalia.music.utils.KeyboardUtil
import kotlinx.android.synthetic.main.registration_account_fragment_new.*

class RegistrationAccountFragment(val onClick: (HashMap<String, Any>) -> Unit) :
    RegistrationFragment(onClick), RegistrationAccountFanView {
    // Becomes true only when onSuccessCheck receives a result containing "NOT". It resets to false
    // on any username or email edit and on any other result, and checkAll rejects the form while
    // it is false.
    private var isServerCheckPassed = false
    // The presenter is built with this fragment as its view, so onSuccessCheck and onError here
    // receive its callbacks.
    private var presenter = RegistrationAccountFanPresenter(this)
    // Mirrors the enabled state of bt_next, because checkAll always sets both together.
    override var isCorrect = false
    override fun layout(): Int {
        // Turns on the options menu as a side effect of supplying the layout id.
        setHasOptionsMenu(true)
        return R.layout.registration_account_fragment_new
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        // Forwards presenter errors to the inherited showError.
        showError(message)
    }

    // Checks the gates in this order: server flag, email format, password rule, non-empty full
    // name, matching confirmation, then no error on any of the five layouts. The first failure
    // disables Next. Full name is only tested with isNotEmpty here, so a name of "  " passes this
    // step and is rejected only once its focus listener has put an error on ti_full_name.
    private fun checkAll() {
        if (!isServerCheckPassed) {
            isCorrect = false
            bt_next.isEnabled = false
            return
        }
        if (validEmail(et_email.text.toString())) {
            if (valid(et_password.text.toString())) {
                if (et_full_name.text.toString().isNotEmpty()) {
                    if (et_password.text.toString() == et_confirm_password.text.toString()) {
                        // The username has no direct rule in this method, so its validity reaches
                        // checkAll only through ti_username.error, which onSuccessCheck sets.
                        if (ti_conf_password.error == null && ti_password.error == null && ti_username.error == null && ti_email.error == null && ti_full_name.error == null) {
                            isCorrect = true;bt_next.isEnabled = true;return
                        } else {
                            isCorrect = false;bt_next.isEnabled = false;return
                        }
                    } else {
                        isCorrect = false;bt_next.isEnabled = false;return
                    }
                } else {
                    isCorrect = false;bt_next.isEnabled = false;return
                }
            } else {
                isCorrect = false;bt_next.isEnabled = false;return
            }
        } else {
            isCorrect = false;bt_next.isEnabled = false;return
        }

    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Listeners are attached only on the first init, so re-initialization does not stack
        // duplicate handlers.
        if (isFirstInit) {
            // On the keyboard editor action, hides the keyboard and re-evaluates the form. Focus
            // then goes to Next when the form is valid and back to username otherwise. Returning
            // false leaves the event unconsumed.
            et_confirm_password.setOnEditorActionListener { _, _, _ ->
                KeyboardUtil.hideKeyboard(activity)
                checkAll()
                if (isCorrect) {
                    bt_next.requestFocus()
                } else {
                    et_username.requestFocus()
                }
                return@setOnEditorActionListener false
            }
            et_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            et_username.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any username edit invalidates the earlier server answer, so Next stays
                    // disabled until the field loses focus and a new "NOT" result arrives.
                    isServerCheckPassed = false
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            et_email.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The same invalidation applies to email edits, since the server check covers
                    // both values.
                    isServerCheckPassed = false
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            et_full_name.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            et_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            et_confirm_password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkAll()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            bt_next.setOnClickListener {
                val hash = HashMap<String, Any>()
                hash["username"] = et_username.text.toString()
                hash["email"] = et_email.text.toString()
                hash["password"] = et_password.text.toString()
                hash["passwordConfirm"] = et_confirm_password.text.toString()
                hash["fullname"] = et_full_name.text.toString()
                // Always registers the account as "artist".
                hash["userType"] = "artist"
                onClick.invoke(hash)
            }
            // Leaving the field with only whitespace sets the error, because the trimmed length of
            // "   " is 0. Regaining focus clears it.
            et_full_name.setOnFocusChangeListener { _, hasFocus ->
                ti_full_name.error = if (!hasFocus) {
                    if (TextUtils.getTrimmedLength(et_full_name.text) < 1) {
                        "Please enter full name."
                    } else {
                        null
                    }
                } else {
                    null
                }
                checkAll()
            }
            et_username.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Both current values are sent whenever either field loses focus.
                    presenter.checkUser(
                        et_username.text.toString(),
                        et_email.text.toString()
                    )
                    // Local rule: fewer than 3 characters, or a failure of validUsername, calls
                    // onSuccessCheck("valU") directly. For example, "ab" has length 2, takes that
                    // path and keeps the server flag false.
                    if (et_username.text.length >= 3) {
                        if (!validUsername(et_username.text.toString())) {
                            onSuccessCheck("valU")
                        }
                    } else {
                        onSuccessCheck("valU")
                    }
                } else {
                    ti_username.error = null
                }
                checkAll()
            }
            et_email.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    presenter.checkUser(
                        et_username.text.toString(),
                        et_email.text.toString()
                    )
                    // An empty or malformed email calls onSuccessCheck("valE"), which forces the
                    // email_error message.
                    if (et_email.text.isNotEmpty()) {
                        if (!validEmail(et_email.text.toString()))
                            onSuccessCheck("valE")
                    } else {
                        onSuccessCheck("valE")
                    }
                } else {
                    ti_email.error = null
                }
                checkAll()
            }
            et_password.setOnFocusChangeListener { _, hasFocus ->
                ti_password.error = if (!hasFocus) {
                    if (!valid(et_password.text.toString())) {
                        // A password that fails valid gets pwd_error only if it is not blank. An
                        // empty or whitespace-only password shows no error here, but checkAll
                        // still applies valid itself.
                        if (et_password.text == null || TextUtils.getTrimmedLength(et_password.text) != 0) {
                            getString(R.string.pwd_error)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                // The mismatch error is recomputed here too, so editing the password after the
                // confirmation updates it. An empty confirmation shows no mismatch from this
                // listener.
                ti_conf_password.error =
                    if (et_password.text.toString() == et_confirm_password.text.toString()) {
                        null
                    } else {
                        if (et_confirm_password.text.isNotEmpty()) {
                            "Passwords do not match."
                        } else {
                            null
                        }
                    }
                checkAll()
            }
            et_confirm_password.setOnFocusChangeListener { _, hasFocus ->
                ti_conf_password.error = if (!hasFocus) {
                    // Unlike the password listener, this one reports a mismatch even for an empty
                    // confirmation: password "abc12345" with confirmation "" sets the error.
                    if (et_password.text.toString().equals(et_confirm_password.text.toString())) {
                        null
                    } else "Passwords do not match."
                } else {
                    null
                }
                checkAll()
            }
        }
    }

    // result carries server markers (NOT, EMAIL, USER) or local validation markers (valE, valU)
    override fun onSuccessCheck(result: String) {
        // If the fragment has no activity, activity is null and nothing in this block runs.
        activity?.runOnUiThread {
            // Only a "NOT" result clears the server errors. Any other value, including the local
            // markers "valE" and "valU", leaves isServerCheckPassed false.
            if (result.contains("NOT")) {
                ti_username.error = null
                ti_email.error = null
                isServerCheckPassed = true
            } else {
                isServerCheckPassed = false
                // Markers are matched as substrings, so a result containing both "EMAIL" and
                // "USER" flags both fields. An invalid email format is also flagged here with the
                // duplicate-email message.
                if (!validEmail(et_email.text.toString()) || result.contains("EMAIL")) {
                    ti_email.error = "Email  is already use"
                }
                if (result.contains("USER")) {
                    ti_username.error = "Username is already use"
                }
            }
            // The local email check runs after the server branch and can overwrite its message.
            // "valE" always forces email_error. Otherwise only an empty or malformed email
            // replaces the current error.
            if (!result.contains("valE")) {
                if (et_email.text.isEmpty()) {
                    ti_email.error = getString(R.string.email_error)
                } else if (!validEmail(et_email.text.toString())) {
                    ti_email.error = getString(R.string.email_error)
                }
            } else {
                ti_email.error = getString(R.string.email_error)
            }
            // An invalid or too-short username replaces any server message with user_name_error.
            if (et_username.text.length >= 3) {
                if (!validUsername(et_username.text.toString())) {
                    ti_username.error = getString(R.string.user_name_error)
                }
            } else {
                ti_username.error = getString(R.string.user_name_error)
            }
            // Runs last, so it overrides the previous step: for "ab" with "valU", user_name_error
            // is set first and then replaced by "Use another Username".
            if (result.contains("valU")) {
                ti_username.error = "Use another Username"
            }
            // Re-evaluates the form after the errors and the server flag change, so bt_next
            // reflects this result.
            checkAll()
        }
    }
}
