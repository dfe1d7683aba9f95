package com.tordanor.android.settings_ui.presentation.mobile

/**
 * Receives the change-username form when its submit button is pressed.
 */
interface ChangeUsernameEventListener {
    fun onSubmit(username: String)
}
