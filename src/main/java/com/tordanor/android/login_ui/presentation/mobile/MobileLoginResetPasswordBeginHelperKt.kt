/*
 * Defines the email pattern that the reset-password helper matches input against.
 */
package com.tordanor.android.login_ui.presentation.mobile

internal val REG_EXP_EMAIL = ".+@.+\\..+$"
