/*
 * Lets the user choose whether to register as an artist or as a follower. Both buttons open the
 * same registration activity and differ only in the boolean they pass, while the back arrow reuses
 * the normal back handling.
 */
package com.bratalia.music.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.ui.activity.registration.RegistrationActivity
import com.bratalia.music.utils.GradientTextView

class RegisterChooseActivity : BaseActivity() {
    override fun layout()= R.layout.activity_register_choose_new

    override fun initialization() {
        findViewById<GradientTextView>(R.id.tv_user_type).apply {
            text = "Register"
        }
        // The artist button passes false and the follower button passes true. Both use
        // applicationContext, which is not an Activity, so RegistrationActivity.start has to
        // supply its own new-task flag.
        findViewById<Button>(R.id.bt_artist).setOnClickListener {
            RegistrationActivity.start(
                applicationContext,
                false,
            )
        }
        findViewById<Button>(R.id.bt_follower).setOnClickListener {
            RegistrationActivity.start(
                applicationContext,
                true,
            )
        }
        // Routing the arrow through onBackPressed keeps it in step with the system back key.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterChooseActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
