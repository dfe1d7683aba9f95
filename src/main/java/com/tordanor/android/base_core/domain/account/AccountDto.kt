/*
 * Request bodies for changing the password, with an optional logout, and for changing the
 * username.
 */
package com.tordanor.android.base_core.domain.account

data class ChangePasswordDto(val password: String, val newPassword: String, val isNeedLogOut: Boolean)

data class ChangeUsernameDto(val username: String)
