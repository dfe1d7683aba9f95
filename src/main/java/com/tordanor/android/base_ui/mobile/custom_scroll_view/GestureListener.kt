/*
 * Turns flings from GestureDetector into left or right swipe callbacks. onFling classifies the
 * gesture from its start and end points, ignoring the velocities. It then passes the direction and
 * the starting y to onSwipe, which subclasses override; the base version consumes nothing.
 */
package com.tordanor.android.base_ui.mobile.custom_scroll_view

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.atan2

open class GestureListener : GestureDetector.SimpleOnGestureListener() {

    /**
     * Both thresholds are compared with MotionEvent coordinates, which are in pixels.
     */
    private val SWIPE_MIN_DISTANCE = 30
    private val SWIPE_MAX_OFF_PATH = 250

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val x = e1.x
        val y = e1.y
        val x2 = e2.x
        val y2 = e2.y
        return onSwipe(getDirection(e1, velocityX, e2, velocityY), y)
    }

    private fun getDirection(e1: MotionEvent, velocityX: Float, e2: MotionEvent, velocityY: Float): SwipeDirection? {
        var result: SwipeDirection? = null
        try {
            // A fling that drifts too far vertically is rejected, for example a start y of 100 and
            // an end y of 400, since 300 > 250.
            if (Math.abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH) {
                return null
            }

            // The horizontal travel must exceed 30. For example, x moving from 200 to 150 gives
            // LEFT because 50 > 30, while 200 to 220 gives null because 20 is too short.
            if (e1.x > e2.x && abs(e1.x - e2.x) > SWIPE_MIN_DISTANCE) {
                result = SwipeDirection.LEFT
            } else if (e1.x < e2.x && abs(e2.x - e1.x) > SWIPE_MIN_DISTANCE) {
                result = SwipeDirection.RIGHT
            }
        } catch (ex: Exception) {
        }

        return result
    }

    private fun getDirection(x1: Float, y1: Float, x2: Float, y2: Float): SwipeDirection? {
        val angle = getAngle(x1, y1, x2, y2)
        return SwipeDirection.fromAngle(angle)
    }

    private fun getAngle(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        var rad = atan2((y1 - y2).toDouble(), (x2 - x1).toDouble()) + Math.PI
        return (rad * 180 / Math.PI + 180) % 360
    }

    open fun onSwipe(direction: SwipeDirection?, y1: Float): Boolean {
        return false
    }
}
