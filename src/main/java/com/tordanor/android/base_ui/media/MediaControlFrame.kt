/*
 * Wraps a ConstraintLayout so an optional listener sees each key, pre-IME key, shortcut key and
 * touch event before the layout's own dispatch, and hears size changes after the layout has
 * handled them. When the listener returns true the event is consumed and never reaches the
 * children. Because the interface methods default to false or no-op, an implementer overrides only
 * the events it cares about. Separately, the frame keeps one global focus listener, adds it to the
 * view tree observer, and removeGlobalFocus takes that stored instance off again.
 */
package com.tordanor.android.base_ui.media

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.qa.SPlog

class MediaControlFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    /**
     * While this is null, every event goes straight to the normal ConstraintLayout dispatch.
     */
    var onMediaControlFrameEventListener: OnMediaControlFrameEventListener? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Comparing with true treats a null listener and a false result the same way: both fall
        // through to super.
        if (onMediaControlFrameEventListener?.dispatchKeyEvent(event) == true) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (onMediaControlFrameEventListener?.dispatchKeyEventPreIme(event) == true) {
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        if (onMediaControlFrameEventListener?.dispatchKeyShortcutEvent(event) == true) {
            return true
        }
        return super.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (onMediaControlFrameEventListener?.dispatchTouchEvent(ev) == true) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Super runs first, so the listener sees the new size only after the layout has processed
        // it.
        super.onSizeChanged(w, h, oldw, oldh)
        onMediaControlFrameEventListener?.onSizeChanged(w, h, oldw, oldh)
    }

    fun addGlobalListener(onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener) {
        // The reference is kept so removeGlobalFocus can unregister the same instance. A second
        // call overwrites it, so only the latest listener can later be removed.
        this.onGlobalFocusChangeListener = onGlobalFocusChangeListener
        SPlog.d("Global", " addGlobalListener $onGlobalFocusChangeListener viewTreeObserver $viewTreeObserver ")
        viewTreeObserver?.addOnGlobalFocusChangeListener(onGlobalFocusChangeListener)
    }

    fun removeGlobalFocus() {
        SPlog.d("Global", " removeGlobalFocus $onGlobalFocusChangeListener viewTreeObserver $viewTreeObserver ")
        viewTreeObserver?.removeOnGlobalFocusChangeListener(onGlobalFocusChangeListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Callbacks mirror the frame's overrides one for one. For the dispatch methods, true means
     * "handled, stop here".
     */
    interface OnMediaControlFrameEventListener {
        fun dispatchKeyEvent(event: KeyEvent): Boolean = false
        fun dispatchKeyEventPreIme(event: KeyEvent): Boolean = false
        fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean = false
        fun dispatchTouchEvent(ev: MotionEvent): Boolean = false
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {}
    }
}
