package com.tordanor.android.base_ui.stb

/**
 * The on-screen keyboard that the TV activity shows over a screen.
 */
interface KeyboardControl {
    fun showKeyboard(
        keyEventListener: BigKeyboardView.BigKeyboardKeyEventListener,
        defaultValue: String,
        keyboardType: CustomKeyboard.KeyBoardStyle,
        isNeedShowSpacebar: Boolean,
        title: String,
        isPasswordType: Boolean,
        hint: String = "",
        maxLength: Int? = null
    )

    fun hideKeyboard()
}
