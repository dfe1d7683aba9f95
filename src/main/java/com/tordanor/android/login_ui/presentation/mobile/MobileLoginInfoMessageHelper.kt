/*
 * Turns an InfoMessageType into on-screen feedback. Three types open an in-app dialog whose button
 * runs one of the supplied navigation lambdas. PASSWORD_UPDATED shows a long bottom-centred toast
 * with a custom layout.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.login_ui.R

class MobileLoginInfoMessageHelper {
	fun showInfoMessageDialog(
		context: Context,
		layoutInflater: LayoutInflater,
		messageType: InfoMessageType,
		subscriber: Subscriber?,
		moveToSelectLambda: () -> Unit,
		moveToVerifyLambda: () -> Unit,
		moveToVerifyPasswordCodeLambda: () -> Unit
	) {
		when (messageType) {
			InfoMessageType.SUBSCRIBER_CREATED      -> {
				showDialog(
					context, layoutInflater,
					R.string.mobile_login_account_created_dialog_message,
					R.string.hello,
					R.string.stb_custom_dialog_ok,
					{ moveToVerifyLambda() }
				)
			}
			InfoMessageType.SUBSCRIBER_VERIFIED     -> {
				showDialog(
					context, layoutInflater,
					R.string.mobile_login_account_verified_dialog_message,
					R.string.mobile_login_account_verified_dialog_title,
					R.string.sign_in,
					{ moveToSelectLambda() }
				)
			}
			// Uses the same message, title and button text as SUBSCRIBER_CREATED; only the lambda
			// run by the button differs.
			InfoMessageType.RESET_PASSWORD_BEGIN    -> {
				showDialog(
					context, layoutInflater,
					R.string.mobile_login_account_created_dialog_message,
					R.string.hello,
					R.string.stb_custom_dialog_ok,
					{ moveToVerifyPasswordCodeLambda() }
				)
			}
			InfoMessageType.PASSWORD_UPDATED -> {
				// Inflated without a parent because the toast owns the view.
				val view: View = layoutInflater.inflate(R.layout.mob_login_toast_password_root, null)
				Toast(context).also { toast ->
					with(toast) {
						setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
						duration = Toast.LENGTH_LONG
						setView(view)
						show()
					}
				}
			}
		}
	}
}

/**
 * Visible only within this file; the Kotlin lambdas above convert to View.OnClickListener, which
 * is passed to DialogFactory.createInAppDialog before the dialog is shown.
 */
private fun showDialog(
	context: Context,
	layoutInflater: LayoutInflater,
	message: Int,
	title: Int,
	btnText: Int,
	listener: View.OnClickListener
) {
	DialogFactory.createInAppDialog(context, layoutInflater, message, title, btnText, listener).show()
}
