package com.bratalia.music.utils

import android.os.CountDownTimer
import androidx.lifecycle.LiveData

class CountDownTimerLiveData(
        val totalTime: Long,
        val interval: Long,
        var onFinishTimer: () -> Unit
) : LiveData<TimerTickModel>() {

    private var isFinished = true

    private var timer = getTimer(totalTime, interval)


    // A running countdown stays unfinished, so onActive resumes it; one never started, finished
    // or stopped stays finished.
    override fun onInactive() {
        timer.cancel()
    }

    override fun onActive() {
        if (!isFinished) {
            // Resumes from the last posted time, which becomes the new timer's start.
            timer = getTimer(this.value?.time ?: 0, interval)
            timer.start()
        }
    }

    fun start() {
        if (isFinished) {
            isFinished = false
            // A new timer: the full time, and a fresh tick counter
            timer = getTimer(totalTime, interval).apply { start() }
        }
    }

    fun stop() {
        timer.cancel()
        isFinished = true
        value = null
    }

    private fun getTimer(time: Long, delay: Long): CountDownTimer =
            object : CountDownTimer(time, delay) {

                var ticksCount = time
                override fun onFinish() {
                    isFinished = true
                    onFinishTimer()
                    ticksCount = time
                    // Carries this timer's starting time, which is below totalTime after a resume.
                    postValue(TimerTickModel(true, time))
                }

                // Posts its own counter, not millisUntilFinished: the first tick carries the full
                // time, each later one interval less.
                override fun onTick(millisUntilFinished: Long) {
                    postValue(TimerTickModel(false, ticksCount))
                    ticksCount -= delay
                }
            }

}
