/*
 * Turns an InternalErrorResult, which may be null, into a localized message for the user and,
 * separately, into a short code string; it also picks a toast text from a module's state. The
 * message and the code come from two independent `when` expressions, so a result can have a
 * specific message but only the code "UNKNOWN", or the other way round. Callers that show both
 * must call each method themselves. No state is kept, so the methods can be called in any order.
 */
package com.tordanor.android.base_ui

import android.content.Context
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.InternalErrorResult.*

object ErrorMessageUtils {

    // Each text is read through Context.getString, so it follows the device's current locale. A
    // null result gets the generic try-again text, and so does any enum value that has no branch
    // here, through the else branch.
    fun getDefaultErrorMessage(
        context: Context,
        internalErrorResult: InternalErrorResult?,
        throwable: Throwable?
    ): String {
        val defaultMessage: String = when (internalErrorResult) {
            BAD_CREDENTIALS -> context.getString(R.string.error_text_ec10)
            // SPAM_BLOCK returns an empty string, not a resource, so a caller that shows this
            // result directly shows no text.
            SPAM_BLOCK -> ""
            DEVICE_HAS_NO_SUBSCRIBER -> context.getString(R.string.error_text_ec12)
            PLATFORM_NOT_ALLOWED -> context.getString(R.string.error_text_ec21)
            TOA_ERROR -> context.getString(R.string.error_text_ec16)
            // This resource is a format string; the app_name resource is passed as its only
            // argument and filled into the message.
            GEO_BLOCK_ERROR -> context.getString(
                R.string.error_WB0051,
                context.getString(R.string.app_name)
            )
            IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK -> context.getString(
                R.string.error_WG0062
            )
            // WRONG_PID uses the same resource as BAD_CREDENTIALS, so the user cannot tell the two
            // cases apart from the text.
            WRONG_PID -> context.getString(R.string.error_text_ec10)
            LOGIN_SECURITY_CODE -> context.getString(R.string.stb_login_security_description_tv_ec15)
            UPDATING_SERVER -> context.getString(R.string.error_503_instruction)
            DEVICE_WAS_SUCCESSFULLY_ASSIGNED -> context.getString(R.string.error_text_ec01)
            DEVICE_IS_ALREADY_ASSYGNING -> context.getString(R.string.error_text_ec02)
            DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER -> context.getString(R.string.error_text_ec03)
            PACKAGE_NOT_ALLOWED -> context.getString(R.string.error_text_ec04)
            INVALID_REQUEST_CODE -> context.getString(R.string.error_text_ec05)
            ALREADY_HAVE_MAX_DEVICES -> context.getString(R.string.error_text_ec06)
            PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED -> context.getString(R.string.error_text_ec07)
            DEVICE_IS_DISABLED -> context.getString(R.string.error_text_ec11)
            DEVICE_REDIRECT_FAILED -> context.getString(R.string.error_text_ec14)
            REDIRECT -> context.getString(R.string.error_text_ec13)
            API_IS_BLOCKED -> context.getString(R.string.error_text_ec300)
            NO_ALLOWED_IP_ADDRESS -> context.getString(R.string.error_text_ec50)
            INTERNAL_SERVER_ERROR -> context.getString(R.string.error_text_internal_server_error)
            SOCKET_TIME_OUT -> context.getString(R.string.error_text_socket_timeout)
            HARD_LOGOUT -> context.getString(R.string.error_text_ec20)
            REQUEST_BODY_MALFORMED -> context.getString(R.string.error_WB0400)
            INVALID_REFERER -> context.getString(R.string.error_WG0021)
            SUBSCRIBER_EMAIL_IS_NOT_UNIQUE -> context.getString(R.string.error_WG0022)
            SUBSCRIPTION_IS_NOT_ACTIVE -> context.getString(R.string.error_WG0023)
            SUBSCRIBER_EMAIL_IS_NOT_VALID -> context.getString(R.string.error_WG0024)
            SUBSCRIBER_FIRST_NAME_IS_NOT_VALID -> context.getString(R.string.error_WG0025)
            SUBSCRIBER_LAST_NAME_IS_NOT_VALID -> context.getString(R.string.error_WG0026)
            SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID -> context.getString(R.string.error_WG0027)
            SUBSCRIBER_ADDRESS_IS_NOT_VALID -> context.getString(R.string.error_WG0028)
            SUBSCRIBER_CITY_IS_NOT_VALID -> context.getString(R.string.error_WG0029)
            SUBSCRIBER_ZIP_CODE_IS_NOT_VALID -> context.getString(R.string.error_WG0030)
            SUBSCRIBER_COUNTRY_IS_NOT_VALID -> context.getString(R.string.error_WG0031)
            SUBSCRIBER_TIME_ZONE_IS_NOT_VALID -> context.getString(R.string.error_WG0032)
            SUBSCRIBER_STATE_IS_NOT_VALID -> context.getString(R.string.error_WG0033)
            UNSUPPORTED_PLATFORM -> context.getString(R.string.error_WG0035)
            UNKNOWN_PROVIDER_HOSTNAME -> context.getString(R.string.error_WG0036)
            // The explicit null branch gives the same text as the else branch below it.
            null -> context.getString(R.string.error_text_error_try_again_or_call)
            else -> context.getString(R.string.error_text_error_try_again_or_call)
        }
        return defaultMessage
    }

    // Gives a code string with no Context involved. Any value without a branch, including null,
    // gives "UNKNOWN". For example, SUBSCRIBER_CITY_IS_NOT_VALID gives "WG0029", while
    // BAD_CREDENTIALS has no branch here and gives "UNKNOWN".
    fun getDefaultErrorCode(internalErrorResult: InternalErrorResult?): String {
        val defaultMessage: String = when (internalErrorResult) {
            INTERNAL_SERVER_ERROR -> "WG0500"
            // NETWORK_EXCEPTION gives an empty string, which is different from the "UNKNOWN" that
            // unlisted values get.
            NETWORK_EXCEPTION -> ""
            REQUEST_BODY_MALFORMED -> "WG0400"
            INVALID_REFERER -> "WG0021"
            SUBSCRIBER_EMAIL_IS_NOT_UNIQUE -> "WG0022"
            SUBSCRIPTION_IS_NOT_ACTIVE -> "WG0023"
            SUBSCRIBER_EMAIL_IS_NOT_VALID -> "WG0024"
            SUBSCRIBER_FIRST_NAME_IS_NOT_VALID -> "WG0025"
            SUBSCRIBER_LAST_NAME_IS_NOT_VALID -> "WG0026"
            SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID -> "WG0027"
            SUBSCRIBER_ADDRESS_IS_NOT_VALID -> "WG0028"
            SUBSCRIBER_CITY_IS_NOT_VALID -> "WG0029"
            SUBSCRIBER_ZIP_CODE_IS_NOT_VALID -> "WG0030"
            SUBSCRIBER_COUNTRY_IS_NOT_VALID -> "WG0031"
            SUBSCRIBER_TIME_ZONE_IS_NOT_VALID -> "WG0032"
            SUBSCRIBER_STATE_IS_NOT_VALID -> "WG0033"
            UNSUPPORTED_PLATFORM -> "WG0035"
            UNKNOWN_PROVIDER_HOSTNAME -> "WG0036"
            else -> "UNKNOWN"
        }
        return defaultMessage
    }

    // The disabled check runs first, so a module that is both disabled and empty gets the
    // no-TV-module text. A null return means the module is enabled and has items, so there is
    // nothing to toast.
    fun getPushErrorToastMessage(context: Context, isModuleEnabled: Boolean, isModuleEmpty: Boolean): String? {
        if(!isModuleEnabled)
            return context.getString(R.string.tv_toast_error_message_no_tv_module)
        if(isModuleEmpty)
            return context.getString(R.string.no_items_in_category)
        return null
    }
}
