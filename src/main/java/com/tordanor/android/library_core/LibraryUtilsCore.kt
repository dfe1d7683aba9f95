/*
 * Holds refresh and retry interval constants and helpers that compare the system clock with
 * millisecond timestamps.
 */
package com.tordanor.android.library_core

import java.util.concurrent.TimeUnit

const val REFRESH_DELAY_TIME_IN_MIN: Int = 3
const val NO_SHOWING_RETRY_STATUS_PERIOD_IN_HOURS:Int = 4

/**
 * A null lastRetryTime gives false. Otherwise this is true once more than four hours, or
 * 14,400,000 ms, have passed.
 */
fun isRetryStatusNeededToShow(lastRetryTime:Long?):Boolean  = lastRetryTime?.let { System.currentTimeMillis() > it + TimeUnit.HOURS.toMillis(4L) }?: false

fun isCurrentTimeMoreThanProgrammTimeEnd(stopTime:Long) :Boolean = System.currentTimeMillis() > stopTime

/**
 * True only after stopTime plus 30 minutes, so stopTime 0 turns true after 1,800,000 ms.
 */
fun isCurrentTimeMoreThanProgrammTimeEndOn30(stopTime:Long) :Boolean = System.currentTimeMillis() > stopTime + TimeUnit.MINUTES.toMillis(30L)
