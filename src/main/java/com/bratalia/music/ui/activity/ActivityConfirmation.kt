/*
 * Shows a one-line congratulation that greets the name passed in the launch intent. start() builds
 * that intent and launches it as the root of a fresh task, and initialization() reads the same two
 * extras back to pick the wording.
 */
package com.bratalia.music.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity

class ActivityConfirmation : BaseActivity() {

    override fun layout() = R.layout.activity_confirmation

    override fun initialization() {
        // A missing flag reads as false, so only an explicit follower launch gets the
        // R.string.cong text; every other launch falls to R.string.cong_m.
        intent.getBooleanExtra("isFollower" , false).let { isFollower ->
            if (isFollower)
                findViewById<TextView>(R.id.t_cong).text =
                    this@ActivityConfirmation.resources.getString(R.string.cong, intent.getStringExtra(NAME))
            else {
                findViewById<TextView>(R.id.t_cong).text =
                    this@ActivityConfirmation.resources.getString(R.string.cong_m, intent.getStringExtra(NAME))
            }
        }
    }

    companion object {
        const val NAME = "NAME"
        fun start(context: Context, name : String?, isFollower : Boolean?) {
            // NEW_TASK with CLEAR_TASK removes every activity already in the task, so back from
            // this screen leaves the app instead of returning to the registration flow.
            context.startActivity(Intent(context, ActivityConfirmation::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(NAME, name).putExtra("isFollower", isFollower))
        }
    }
}
