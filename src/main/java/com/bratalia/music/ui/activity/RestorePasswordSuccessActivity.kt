/*
 * Confirms that a password reset went through. The main button returns to login, and the email
 * text opens a mail action through sendEmail.
 */
package com.bratalia.music.ui.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.ui.activity.login.LoginActivity
import com.bratalia.music.utils.GradientTextView
import com.bratalia.music.utils.sendEmail

class RestorePasswordSuccessActivity : BaseActivity() {
    override fun layout() = R.layout.activity_restore_password_success


    override fun initialization() {
        findViewById<GradientTextView>(R.id.tv_user_type).apply {
            text = "Reset Password"
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // Login is started first, and finishAffinity then closes this screen together with every
        // activity below it that shares its affinity, so back from login does not reopen the reset
        // flow.
        findViewById<Button>(R.id.bt_send).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finishAffinity()
        }
        findViewById<TextView>(R.id.tvEmail).apply {
            setOnClickListener {
                // Passes the activity itself rather than the inner TextView that `this` would
                // otherwise refer to inside apply.
                sendEmail(this@RestorePasswordSuccessActivity)
            }
        }
    }
}
