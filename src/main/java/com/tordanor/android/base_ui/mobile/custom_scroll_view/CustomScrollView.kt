/*
 * A scroll view that also passes each touch event to a gesture detector, so horizontal swipes and
 * confirmed single taps can be reported to a SwipeListener set through setSwipeListener. The
 * scroll view always handles the event first, and the detector's result only decides the return
 * value when it consumes the gesture. A gesture reaches the listener only when isBannerPosition
 * accepts its y coordinate. With no listener set, no callback runs and every gesture falls back to
 * default handling.
 */
package com.tordanor.android.base_ui.mobile.custom_scroll_view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.NestedScrollView

class CustomScrollView : NestedScrollView {
    private var gestureListener: SwipeListener? = null
    private val gestureDetectorCompat: GestureDetectorCompat =
            GestureDetectorCompat(context, object : GestureListener() {
                // This fires only after the detector has ruled out a double tap, and taps outside
                // the banner go to the default handler, which does not consume them.
                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    if (e != null && gestureListener != null && gestureListener!!.isBannerPosition(e.y)) {
                        gestureListener?.onSingleTap()
                        return true
                    }
                    return super.onSingleTapConfirmed(e)
                }

                // The y passed here is the y where the fling started. A null direction means the
                // fling was not accepted as a horizontal swipe, so it is not consumed.
                override fun onSwipe(direction: SwipeDirection?, y: Float): Boolean {
                    return when (direction) {
                        SwipeDirection.RIGHT -> {
                            if (gestureListener != null && gestureListener!!.isBannerPosition(y)) {
                                gestureListener?.onSwipeRight()
                                true
                            } else {
                                false
                            }
                        }
                        SwipeDirection.LEFT -> {
                            if (gestureListener != null && gestureListener!!.isBannerPosition(y)) {
                                gestureListener?.onSwipeLeft()
                                true
                            } else {
                                false
                            }
                        }
                        else -> {
                            false
                        }
                    }
                }

            })


    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * The scroll view sees every event before the detector, so scrolling keeps working even when a
     * swipe is consumed. The event counts as handled if either of them consumed it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val scrollTouch = super.dispatchTouchEvent(ev)

        return if (this.gestureDetectorCompat.onTouchEvent(ev)) {
            true
        } else
            scrollTouch
    }

    fun setSwipeListener(listener: SwipeListener) {
        gestureListener = listener
    }

    /**
     * isBannerPosition is checked before each callback and gates it.
     */
    interface SwipeListener {
        fun onSwipeRight()
        fun onSwipeLeft()
        fun onSingleTap()
        fun isBannerPosition(y: Float): Boolean
    }

}
