/*
 * Names the four outcomes that MobileLoginInfoMessageHelper turns into a dialog or toast.
 */
package com.tordanor.android.login_ui.presentation.mobile

enum class InfoMessageType {
	SUBSCRIBER_CREATED,
	SUBSCRIBER_VERIFIED,
	RESET_PASSWORD_BEGIN,
	PASSWORD_UPDATED
}
