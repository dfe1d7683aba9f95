package com.tordanor.android.base_ui.mobile

import android.view.View

/**
 * The chat panel the activity hands to a player screen.
 */
interface MobileChatProvider {
    fun getChatActivationView(): View?
    fun getChatAnimationView(): View?
    fun onImeChanged(isImeVisible: Boolean, phone: Boolean)
    fun changeChatChannel(id: String, isChatEnableForChannel: Boolean, contentType: String)
}
