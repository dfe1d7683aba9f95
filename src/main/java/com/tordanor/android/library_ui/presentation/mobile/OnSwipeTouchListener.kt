/*
 * Turns fling gestures on a view into left, right, top or bottom callbacks that subclasses
 * implement. onTouch hands each event to a GestureDetector built in init. onDown returns true so
 * that the rest of the gesture keeps arriving. A fling fires one callback only when its dominant
 * axis passes both the distance and the velocity threshold.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Distance in pixels along the dominant axis; a move must exceed it.
 */
private const val SWIPE_THRESHOLD = 100

/**
 * Speed in pixels per second along the same axis; a fling must exceed it.
 */
private const val SWIPE_VELOCITY_THRESHOLD = 100

abstract class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // A tie goes to the vertical branch. Example: dx = -150, dy = 40 and vx = -800
                // pass both checks and call onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    abstract fun onSwipeRight()

    abstract fun onSwipeLeft()

    abstract fun onSwipeTop()

    abstract fun onSwipeBottom()

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }
}
