/*
 * Gives one registered listener the first look at every key event and key shortcut dispatched
 * through this layout. If the listener returns true, the event stops there; otherwise normal
 * ConstraintLayout dispatch runs. Each event is logged before the listener is asked. Only one
 * listener is held, and registering another replaces it.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.qa.SPlog

open class HandlerKeyByConstraintLayout : ConstraintLayout {

    private var globalFragmentDispatchKeyListener: OnDispatchKeyListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        SPlog.d("KEYHAND", "Key Handler $event")

        // A missing listener counts as unhandled, since null == true is false.
        val isHandled = globalFragmentDispatchKeyListener?.onDispatchKey(event) == true
        return if (isHandled) {
            isHandled
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Shortcut events go to the same listener, then fall back to the default shortcut dispatch.
     */
    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        SPlog.d("KEYHAND", "Key Handler dispatchKeyShortcutEvent $event")

        // A null event skips the listener, whose parameter is non-null, and goes straight to
        // default dispatch.
        return if (event == null) {
            super.dispatchKeyShortcutEvent(event)
        } else {
            val isHandled = globalFragmentDispatchKeyListener?.onDispatchKey(event) == true
            return if (isHandled) {
                isHandled
            } else {
                super.dispatchKeyShortcutEvent(event)
            }
        }
    }

    interface OnDispatchKeyListener {
        fun onDispatchKey(event: KeyEvent): Boolean
    }

    fun setGlobalDispatchKeyListener(listener: OnDispatchKeyListener) {
        globalFragmentDispatchKeyListener = listener
    }
}
