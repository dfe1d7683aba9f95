/*
 * Turns raw touch events on a view into swipe and tap callbacks. onTouch hands every event to a
 * GestureDetector whose inner listener claims each down event, so the detector keeps tracking the
 * gesture. A fling is classified by its dominant axis and reported through SwipeListener only when
 * both its distance and its velocity exceed 100. A confirmed single tap reports the id given at
 * construction.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import kotlin.math.abs

class OnSwipeTouchListener(
    ctx: Context?,
    private val swipeListener: SwipeListener,
    val id: Int?
) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(ctx, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            // Returning false here would stop the view from receiving the rest of the gesture, so
            // no fling or tap would ever be detected.
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            try {
                // A missing event counts as coordinate 0. Example: start y 300 and end y 120 give
                // diffY -180, which is an upward movement.
                val diffY: Float = (e2?.y ?: 0f) - (e1?.y ?: 0f)
                val diffX: Float = (e2?.x ?: 0f) - (e1?.x ?: 0f)

                // Ties go to the vertical branch. Example: diffX 150, diffY -40 and velocityX 500
                // report onSwipeRight, while diffX 80 falls short of the threshold and returns
                // false.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            swipeListener.onSwipeRight()
                        } else {
                            swipeListener.onSwipeLeft()
                        }
                        return true
                    }
                } else {
                    if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            swipeListener.onSwipeDown()
                        } else {
                            swipeListener.onSwipeUp()
                        }
                        return true
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }

        /**
         * Returns true whatever onSingleTap returns, so its result is ignored.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            swipeListener.onSingleTap(id)
            return true
        }
    }

    companion object {
        /**
         * Compared with event coordinates in pixels and with velocities in pixels per second, as
         * GestureDetector reports them.
         */
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}

/** What OnSwipeTouchListener reports: the four swipe directions and a single tap on the view with the given id. */
interface SwipeListener {
    fun onSwipeUp()
    fun onSwipeDown()
    fun onSwipeRight()
    fun onSwipeLeft()
    fun onSingleTap(id: Int?): Boolean
}
