/*
 * Landing screen with two entry points, sign up and log in, each opening its own activity. start()
 * launches it into a new task.
 */
package com.bratalia.music.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.ui.activity.login.LoginActivity

class InitialActivity : BaseActivity() {

    override fun layout() = R.layout.activity_initial_new

    override fun initialization() {

        // baseContext is not an Activity context, so the launched screens depend on the NEW_TASK
        // flag their own start() methods set.
        findViewById<Button>(R.id.bt_sign).setOnClickListener {
            RegisterChooseActivity.start(this@InitialActivity.baseContext)
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            LoginActivity.start(this@InitialActivity.baseContext)
        }

        // Applies the landing background to the whole window rather than to a view in the layout.
        window.setBackgroundDrawableResource(R.drawable.landing_page_bg)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InitialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
