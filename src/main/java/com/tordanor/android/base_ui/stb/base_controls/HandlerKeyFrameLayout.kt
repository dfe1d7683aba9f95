/*
 * A FrameLayout that logs each dispatched key event and offers it to one optional listener before
 * normal child dispatch; setting the listener again replaces the previous one.
 */
package com.tordanor.android.base_ui.stb.base_controls

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout

import com.tordanor.android.base_core.qa.SPlog

class HandlerKeyFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @set:JvmName("globalFragmentDispatchKeyListenerSet")
    var globalFragmentDispatchKeyListener: OnDispatchKeyListener? = null

    fun setGlobalFragmentDispatchKeyListener(listener: OnDispatchKeyListener?) { globalFragmentDispatchKeyListener = listener }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        SPlog.d("KEYHAND", "Key Handler $event")

        // A true from the listener consumes the event and the children never see it; a null
        // listener or a false result falls through to FrameLayout.
        return globalFragmentDispatchKeyListener?.onDispatchKey(event) == true || super.dispatchKeyEvent(event)
    }

    interface OnDispatchKeyListener {
        fun onDispatchKey(event: KeyEvent): Boolean
    }
}
