package com.tordanor.android.settings_ui.presentation.mobile

/**
 * Receives the change-password form when its submit button is pressed.
 */
interface ChangePasswordEventListener {
    fun onSubmit(oldPassword: String, newPassword: String, confirmNewPassword: String, isNeedLogout: Boolean)
}
