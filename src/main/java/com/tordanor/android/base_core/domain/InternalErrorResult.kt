/*
 * Error kinds the app tells apart, plus top-level predicates that classify them and read them out
 * of a DataResult. The DataResult helpers cast requestStatus to RequestStatus.ERROR, so callers
 * must pass only results already known to be errors; any other status throws ClassCastException.
 * SMS_CODE_IS_NOT_VALID is an alias, not a new constant, so it equals
 * CONFIRMATION_CODE_IS_NOT_VALID in every comparison and when branch. ErrorMessageProvider
 * supplies the fallback text for errors that carry no message.
 */
package com.tordanor.android.base_core.domain

import android.content.Context
import com.tordanor.android.R

/**
 * Constant order fixes each ordinal, so inserting or reordering constants shifts ordinal and
 * values() positions for anything that relies on them.
 */
enum class InternalErrorResult {

    REDIRECT,
    BAD_CREDENTIALS,
    SPAM_BLOCK,
    DEVICE_HAS_NO_SUBSCRIBER,
    PLATFORM_NOT_ALLOWED,
    UNKNOWN,
    TOA_ERROR,

    COMMON_HTTP_ERROR,
    WRONG_PID,
    LOGIN_SECURITY_CODE,
    INTERNAL_SERVER_ERROR,
    UPDATING_SERVER,

    DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
    DEVICE_IS_ALREADY_ASSYGNING,
    DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER,
    PACKAGE_NOT_ALLOWED,
    INVALID_REQUEST_CODE,

    ALREADY_HAVE_MAX_DEVICES,
    PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
    DEVICE_IS_DISABLED,
    DEVICE_REDIRECT_FAILED,
    HARD_LOGOUT,
    API_IS_BLOCKED,

    NO_ALLOWED_IP_ADDRESS,

    NO_INTERNET_CONNECTION,
    NO_SERVER_PING,
    SOCKET_TIME_OUT,
    NETWORK_EXCEPTION,
    REQUEST_BODY_MALFORMED,

    NO_SESSION,
    CONNECTED_AUTH_LOGOUT_NO_SESSION_ERROR,
    INVALID_REFERER,
    GEO_BLOCK_ERROR,
    GEO_BLOCK_CONTENT_ERROR,

    SUBSCRIBER_EMAIL_IS_NOT_UNIQUE,
    SUBSCRIPTION_IS_NOT_ACTIVE,
    SUBSCRIBER_EMAIL_IS_NOT_VALID,
    SUBSCRIBER_FIRST_NAME_IS_NOT_VALID,
    SUBSCRIBER_LAST_NAME_IS_NOT_VALID,
    SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID,
    SUBSCRIBER_ADDRESS_IS_NOT_VALID,
    SUBSCRIBER_CITY_IS_NOT_VALID,
    SUBSCRIBER_ZIP_CODE_IS_NOT_VALID,
    SUBSCRIBER_COUNTRY_IS_NOT_VALID,
    SUBSCRIBER_TIME_ZONE_IS_NOT_VALID,
    SUBSCRIBER_STATE_IS_NOT_VALID,

    UNSUPPORTED_PLATFORM,
    UNKNOWN_PROVIDER_HOSTNAME,
    IP_ADDRESS_LOCKED_BY_LIMIT,
    EMAIL_IS_NOT_VALID,
    PASSWORD_IS_NOT_VALID,
    EMAIL_ADDRESS_ALREADY_CONFIRMED,
    REGISTRATION_REQUEST_HAS_EXPIRED,
    IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK,
    CONFIRMATION_CODE_IS_NOT_VALID,
    NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED,
    NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
    TOO_MANY_REQUEST,
    IN_APP_REGISTRATION_DISABLED,
    REGISTRATION_REQUEST_HAS_FAILED,
    SOCIAL_LOGIN_ERROR,
    USER_HAS_EMAIL_NOT_CONFIRMED,

    PASSWORD_RESET_IS_DISABLED,
    PASSWORD_RESET_IS_NOT_ALLOWED_FOR_ACCOUNT,
    PASSWORD_RESET_TOO_MANY_NEW_CODE_REQUEST,
    PASSWORD_RESET_NO_MORE_REQUEST_FROM_THIS_API_ARE_ALLOWED,
    PASSWORD_RESET_NO_MORE_REQUEST_FROM_THIS_EMAIL_ARE_ALLOWED,
    PASSWORD_RESET_SESSION_IS_INVALID,
    PASSWORD_RESET_PASSWORD_CODE_IS_INVALID,
    PASSWORD_RESET_PASSWORD_CODE_SESSION_HAS_EXPIRED,
    PASSWORD_RESET_NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED,
    PASSWORD_RESET_NO_MORE_NEW_CODE_REQUEST_ALLOWED,
    PASSWORD_RESET_SESSION_ID_IS_INVALID,
    PASSWORD_RESET_PROFILE_AND_PACKAGE_IS_INACTIVE,
    PASSWORD_RESET_EMAIL_NOT_SPECIFIED,
    PASSWORD_RESET_PROVIDER_IS_NOT_SEND_VALUE,
    PASSWORD_RESET_PROVIDER_STATUS_DECLINED,

    SUBSCRIBER_USERNAME_IS_REQUIRED,
    SUBSCRIBER_USERNAME_NOT_CORRESPOND_TO_PATTERN,
    SUBSCRIBER_USERNAME_NOT_UNIQUE,
    SUBSCRIBER_USERNAME_IS_TOO_LONG_MAXIMUM_80,
    SUBSCRIBER_CONFIRMATION_LINK_IS_NOT_FOUND,
    SUBSCRIBER_PASSWORD_IS_REQUIRED,
    SUBSCRIBER_PASSWORD_IS_TOO_LONG,
    SUBSCRIBER_PASSWORD_IS_TOO_SHORT,
    SUBSCRIBER_PASSWORD_IS_INVALID,
    SUBSCRIBER_PASSWORD_IS_WRONG,
    /**
     * The semicolon closes the constant list so that the companion object and nested object can
     * follow.
     */
    SUBSCRIBER_PASSWORD_OLD_NEW_ARE_EQUAL;

    /** The login code's name for a wrong mailed code (WG0063). */
    companion object { val SMS_CODE_IS_NOT_VALID = CONFIRMATION_CODE_IS_NOT_VALID }

    /** The text shown for an error that has no message of its own. */
    object ErrorMessageProvider {
        /**
         * A null context gives null; otherwise it returns the default error string resource.
         */
        fun getErrorMessage(context: Context?): String? = context?.getString(R.string.error_in_app_default)
    }
}

/**
 * Only NO_SESSION counts; CONNECTED_AUTH_LOGOUT_NO_SESSION_ERROR does not.
 */
fun isNoSessionError(internalErrorResult: InternalErrorResult) =
    internalErrorResult == InternalErrorResult.NO_SESSION

/**
 * Exactly four kinds count as connection errors: SOCKET_TIME_OUT gives true, COMMON_HTTP_ERROR
 * gives false.
 */
fun isConnectionError(internalErrorResult: InternalErrorResult): Boolean =
    (internalErrorResult == InternalErrorResult.NO_SERVER_PING) ||
            (internalErrorResult == InternalErrorResult.SOCKET_TIME_OUT) ||
            (internalErrorResult == InternalErrorResult.NETWORK_EXCEPTION) ||
            (internalErrorResult == InternalErrorResult.NO_INTERNET_CONNECTION)

/**
 * The connection check runs first and short-circuits; each side casts separately, so a non-error
 * status throws before any result is returned.
 */
fun isNoConnectionNoSessionErrorProcessing(dataResult: DataResult<*>): Boolean =
    isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError) ||
            isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)

/**
 * The same cast precondition applies: a non-error status throws rather than returning false.
 */
fun isApiBlocked(dataResult: DataResult<*>): Boolean =
    (dataResult.requestStatus as RequestStatus.ERROR).internalError == InternalErrorResult.API_IS_BLOCKED
