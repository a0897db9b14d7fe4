/*
 * Handles a tap on the record control. If audio permission is granted, it stores the press time in
 * the shared LongRef, replaces the bottom bar with the recording panel and runs a three-second
 * countdown. When the countdown ends, it starts the fragment's recording timer and then the
 * recording. If recording fails to start, the panel is closed again. Without permission, it only
 * asks for it and leaves the UI alone.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.extentions.keepScreenOn
import com.bratalia.music.view.CustomRelativeLayout
import kotlin.jvm.internal.Ref

class AudioRecordTouchListener(val fragment: ChatFragment, val startTouch: Ref.LongRef): View.OnClickListener {

    override fun onClick(view: View?) {
        if (fragment.checkAudioPermission()) {
            // The press time goes into the shared LongRef, so any code holding the same Ref can
            // read when recording was requested.
            startTouch.element = System.currentTimeMillis()
            // The panel opens in countdown mode: the countdown digit shows, and the microphone,
            // wave, bottom bar and cancel button are hidden until recording is running.
            fragment.requireView().findViewById<CustomRelativeLayout>(R.id.rl_record_chat).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tv_micro_text_counter).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.iv_micro).visibility = View.GONE
            fragment.requireView().findViewById<CustomRelativeLayout>(R.id.bottom).visibility = View.INVISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wave).visibility = View.GONE
            // The elapsed-time label is reset before each attempt, so a previous recording's value
            // never shows.
            fragment.requireView().findViewById<TextView>(R.id.tv_timer_record_chat).text = fragment.getString(R.string.zero_audio_value)
            fragment.requireView().findViewById<ImageView>(R.id.tv_cancel_recording).visibility = View.GONE

            Log.e("ACTION_DOWN", System.currentTimeMillis().toString())
            // Three-second countdown shown before recording actually starts. It is kept as the
            // fragment's timer, which ends it if the view goes first.
            fragment.timer = object : CountDownTimer(3000L, 1000L) {
                override fun onFinish() {
                    // Skipped when the fragment is no longer attached to an activity.
                    fragment.activity?.let { it.keepScreenOn() }
                    // The timer is started with the maximum length before startRecording is tried,
                    // so a failed start has to cancel fragment.timer.
                    fragment.startTimer(fragment.audioTimerMaxLength)
                    if (!fragment.startRecording()) {
                        // Nothing is recording: the panel closes and the microphone button is back
                        fragment.timer.cancel()
                        fragment.requireView().findViewById<ImageView>(R.id.iv_micro).visibility = View.VISIBLE
                        // The early return skips the visibility changes below, which belong to a
                        // recording in progress.
                        return fragment.clearBottom()
                    }
                    // Recording is live: the countdown digit gives way to the elapsed timer, the
                    // cancel button and the wave.
                    fragment.requireView().findViewById<TextView>(R.id.tv_timer_record_chat).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.tv_cancel_recording).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.tv_micro_text_counter).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.iv_wave).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.iv_micro).visibility = View.VISIBLE
                }

                override fun onTick(millis: Long) {
                    // The remaining milliseconds are rounded up to whole seconds, e.g. 2995 ms
                    // shows 3 and 995 ms shows 1.
                    fragment.requireView().findViewById<TextView>(R.id.tv_micro_text_counter).text = ((millis / 1000).toInt() + 1).toString()
                }
            }.apply { start() }

        } else {
            // The countdown and panel are not touched, so the user has to tap again after
            // granting.
            fragment.requestAudioPermissions()
        }
    }
}
