/*
 * Posts the current wall-clock time in milliseconds to a LiveData once a minute from a
 * java.util.Timer thread, starting right at construction. postValue delivers each event to
 * observers on the main thread.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.MutableLiveData
import java.util.Timer
import java.util.TimerTask

class GlobalTimer {

    val timerLiveData = MutableLiveData<TimeEvent>()

    val timer = Timer()
    /**
     * This is read only in init, so changing it later does not alter the running schedule.
     */
    var TIMER_INTERVAL: Long = 1000 * 60
    var timeEventTask: GlobalTimeTask

    init {
        timeEventTask = GlobalTimeTask()
        timer.schedule(this.timeEventTask, 0, this.TIMER_INTERVAL)
    }

    inner class GlobalTimeTask : TimerTask() {
        override fun run() {
            timerLiveData.postValue(TimeEvent(System.currentTimeMillis()))
        }
    }

    fun provideTimerObserver(): MutableLiveData<TimeEvent> {
        return this.timerLiveData
    }

    data class TimeEvent(val long: Long)
}
