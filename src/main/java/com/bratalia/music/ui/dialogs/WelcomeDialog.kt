package com.bratalia.music.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.extentions.SECOND
import com.white.progressview.CircleProgressView

/**
 * onResult gets true when the user picks update and false when they disable the dialog; it runs
 * before dismiss(). A dialog the system re-creates starts with none, until its activity sets it.
 */
@Suppress("NAME_SHADOWING")
class WelcomeDialog(
        var onResult: (Boolean) -> Unit = {}
) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.welcome_layout, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Artists fill the ring to 60 percent, everyone else to 75. The branch also picks the
        // background and text.
        val percentage = if (PaperIO.getAuthCred().userType == "artist") {
            requireView().findViewById<NestedScrollView>(R.id.llMainLayout)
                    .setBackgroundResource(R.drawable.bg_musician)
            requireView().findViewById<TextView>(R.id.tvUpdateDesc).text = getString(R.string.artist_update)
            60
        } else {
            requireView().findViewById<NestedScrollView>(R.id.llMainLayout)
                    .setBackgroundResource(R.drawable.registration_bg)
            requireView().findViewById<TextView>(R.id.tvUpdateDesc).text = getString(R.string.fan_update)
            75
        }
        // Waits one second, then animates from 0 to the target over another second. For example, a
        // fan's ring reaches 75 two seconds after creation. A dialog closed before then has no
        // view left, and nothing is animated.
        requireView().findViewById<CircleProgressView>(R.id.circle_progress_normal).postDelayed({
            view?.findViewById<CircleProgressView>(R.id.circle_progress_normal)
                    ?.setProgressInTime(0, percentage,SECOND)
        }, SECOND)

        requireView().findViewById<Button>(R.id.btn_disable_dialog).setOnClickListener {
            onResult(false)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_update_info).setOnClickListener {
            onResult(true)
            dismiss()
        }
    }


}
