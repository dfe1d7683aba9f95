package com.tordanor.android.base_ui.mobile.custom_scroll_view

/**
 * Direction of a swipe, from its angle in degrees (0 = right, 90 = up, counter-clockwise).
 */
enum class SwipeDirection {
    UP, DOWN, LEFT, RIGHT;

    companion object {
        fun fromAngle(angle: Double): SwipeDirection? = when {
            angle in 45.0..135.0 -> UP
            angle > 135.0 && angle < 225.0 -> LEFT
            angle in 225.0..315.0 -> DOWN
            angle in 0.0..360.0 -> RIGHT
            else -> null
        }
    }
}
