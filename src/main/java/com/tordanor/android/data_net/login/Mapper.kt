/*
 * Maps Retrofit responses from the login, profile, country, registration and fingerprint endpoints
 * into DataResult values for the domain layer. Each mapper first checks whether the HTTP call
 * succeeded, and many then check whether the body exists and whether the server's status field
 * equals "OK", before building a domain object. Failures carry the HTTP code and an
 * InternalErrorResult from InternalErrorConvert, taken from the server error code when a body is
 * available and otherwise from the HTTP code as a string. The functions share no state and can be
 * called in any order.
 */
package com.tordanor.android.data_net.login

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.base.entity.ErrorCode
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.parseError
import com.tordanor.android.data_net.fingerprint.entity.FingerPrintPayloadResponse
import com.tordanor.android.data_net.in_app_registration.response.SubscriberEntityResponse
import com.tordanor.android.data_net.login.entity.CountriesPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginPayloadResponse
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.login_core.entity.AccountData
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.TimePeriod

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import retrofit2.Response

/**
 * Matched case-sensitively by transform; the other mappers compare against a literal "OK" instead
 * of this constant.
 */
const val RESPONSE_LOGIN_SUCCESS_STATUS = "OK"

/**
 * Builds LoginNetResult whenever a payload exists, even if the status is not OK, so an error
 * result can still carry lock time and other payload data.
 */
internal fun Response<PayloadContainerResponse<LoginPayloadResponse>>.transform(): DataResult<LoginNetResult> {
    val payloadContainerResponse = body()
    SPlog.d("ERROR", " payloadContainerResponse ${payloadContainerResponse?.message} errorCode ${payloadContainerResponse?.errorCode}")
    // A non-2xx response skips body handling and maps the HTTP code itself, for example "401",
    // through InternalErrorConvert.
    return if (isSuccessful) {
        // A 2xx response without a parseable body yields an error holding only the HTTP code, with
        // no message or internal error.
        if (payloadContainerResponse == null) DataResult.error(code = code().toString())
        else {
            val loginPayloadResponse = payloadContainerResponse.payload
            var loginNetResult: LoginNetResult? = null
            if (loginPayloadResponse != null) {
                val announcementList = AnnouncementList(loginPayloadResponse.announcements, loginPayloadResponse.tokens)
                val timezone = loginPayloadResponse.timezone
                val expirationTime = loginPayloadResponse.expirationTime
                val devices = loginPayloadResponse.devices
                val profileId = loginPayloadResponse.profileId
                val providerId = loginPayloadResponse.providerId
                val deviceModel = loginPayloadResponse.deviceModel
                val location = loginPayloadResponse.location
                val externalIP = loginPayloadResponse.deviceExternalIP
                val deviceISP = loginPayloadResponse.deviceISP
                val packageName = loginPayloadResponse.packageName
                val apiVersion = loginPayloadResponse.apiVersion
                val deviceIdentifier = loginPayloadResponse.deviceIdentifier
                val deviceFirmware = loginPayloadResponse.deviceFirmware
                val accountNumber = loginPayloadResponse.accountNumber
                val version = loginPayloadResponse.version
                val subscriberName = loginPayloadResponse.subscriberName
                val subscriberPin = loginPayloadResponse.subscriberPin
                val subscriberId = loginPayloadResponse.subscriberId
                val logoUrl = loginPayloadResponse.logoUrl
                // A null screensaver stays null; otherwise the value passes through Int before
                // widening to Long.
                val screenSaver = loginPayloadResponse.screensaver?.toInt()?.toLong()

                val data = AccountData(timezone = timezone, apiVersion = apiVersion, deviceISP = deviceISP, deviceFirmware = deviceFirmware, packageName = packageName
                    , deviceExternalIP = externalIP, devices = devices, accountNumber = accountNumber, version = version, expirationTime = expirationTime
                    , profileId = profileId, providerId = providerId, subscriberName = subscriberName, deviceModel = deviceModel, location = location
                    , deviceIdentifier = deviceIdentifier, screenSaverTime = screenSaver, logoUrl = logoUrl, subscriberPin = subscriberPin
                    , subscriberId = subscriberId)

                // The arguments are positional, so their order must match the LoginNetResult
                // constructor; remainsLockSeconds is widened to Long and later read back as
                // spamBlockTime.
                loginNetResult = LoginNetResult(loginPayloadResponse.redirectUrl, loginPayloadResponse.remainsLockSeconds?.toLong()
                    , announcementList, loginPayloadResponse.toa, data, loginPayloadResponse.catchupEnabled
                    , loginPayloadResponse.vodEnabled, loginPayloadResponse.epgEnabled
                    , loginPayloadResponse.tvshowEnabled ?: loginPayloadResponse.vodEnabled
                    , loginPayloadResponse.radioEnabled, loginPayloadResponse.tvEnabled
                    , loginPayloadResponse.libraryEnabled, loginPayloadResponse.featuredCarouselsEnabled, loginPayloadResponse.isChatEnabled
                )

            }

            // Only the exact string "OK" counts as success; "ok" or "Ok" falls into the error
            // branch.
            if (payloadContainerResponse.status.equals(RESPONSE_LOGIN_SUCCESS_STATUS, ignoreCase = false)) {
                // An OK status with a null payload still ends as an error carrying only the HTTP
                // code.
                if (loginNetResult != null) DataResult.success(loginNetResult) else DataResult.error(code = code().toString())
            } else {
                // EC10 coming from this particular host means a wrong provider id
                val internalErrorResult: InternalErrorResult = if (payloadContainerResponse.errorCode == ErrorCode.EC10.code) {
                    // The host comes from the raw request URL; a missing request, URL or host
                    // compares unequal and falls back to the generic conversion.
                    val req = this.raw()
                    val host = req.request?.url?.host
                    if (host == "provider.example") InternalErrorResult.WRONG_PID else InternalErrorConvert.convert(payloadContainerResponse.errorCode)
                } else InternalErrorConvert.convert(payloadContainerResponse.errorCode)
                // Logs the lock time alongside the server error code.
                SPlog.d("ERROR", " loginNetResult?.spamBlockTime ${loginNetResult?.spamBlockTime} errorCode ${payloadContainerResponse.errorCode}")
                // The partially built result and its lock seconds travel with the error, so
                // callers can read the block time even though login failed.
                DataResult.error(message = payloadContainerResponse.message, data = loginNetResult, code = code().toString()
                , errorCode = payloadContainerResponse.errorCode, internalError = internalErrorResult
                , blockTime = loginNetResult?.spamBlockTime)
            }
        }
    } else DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
}

/**
 * Converts each payload entry into a Profile of id and name strings; a null payload with an OK
 * status gives an empty success list.
 */
internal fun Response<PayloadContainerResponse<List<ProfileEntityResponse>>>.transformToProfiles(): DataResult<List<Profile>> {
    val payloadContainerResponse = body()
    SPlog.d("ERROR", " payloadContainerResponse ${payloadContainerResponse?.message} errorCode ${payloadContainerResponse?.errorCode}")
    return when {
        isSuccessful ->
            if (payloadContainerResponse == null) DataResult.error(code = code().toString())
            else {
                if (payloadContainerResponse.status.equals("OK", ignoreCase = false)) {
                    val profiles = ArrayList<Profile>()
                    val payload = payloadContainerResponse.payload
                    if (payload != null) {
                        for (profile in payload) {
                            // Kotlin's toString on a null id or name yields the text "null", so
                            // missing fields become that string rather than being skipped.
                            profiles.add(Profile(profile.id.toString(), profile.name.toString()))
                        }
                    }
                    // Returns the profiles in payload order.
                    DataResult.success(profiles)
                } else DataResult.error(message = payloadContainerResponse.message, code = code().toString()
                    , errorCode = payloadContainerResponse.errorCode, internalError = InternalErrorConvert.convert(payloadContainerResponse.errorCode))
            }
        else -> {
            DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
        }
    }
}

/**
 * Returns the countries map from the payload; a null payload with an OK status gives an empty map.
 */
internal fun Response<PayloadContainerResponse<CountriesPayloadResponse>>.transformToCoгntries(): DataResult<HashMap<String, String>> {
    val payloadContainerResponse = body()
    SPlog.d("ERROR", " payloadContainerResponse ${payloadContainerResponse?.message} errorCode ${payloadContainerResponse?.errorCode}")
    return when {
        isSuccessful ->
            if (payloadContainerResponse == null) DataResult.error(code = code().toString())
            else {
                if (payloadContainerResponse.status.equals("OK", ignoreCase = false)) {
                    var mapOfCountries = hashMapOf<String, String>()
                    val payload = payloadContainerResponse.payload
                    if (payload != null) {
                        // The payload's countries map is used directly rather than copied, and the
                        // not-null assertion throws if the field is absent.
                        mapOfCountries = payload.countries!!
                    }
                    DataResult.success(mapOfCountries)
                } else DataResult.error(message = payloadContainerResponse.message, code = code().toString()
                    , errorCode = payloadContainerResponse.errorCode, internalError = InternalErrorConvert.convert(payloadContainerResponse.errorCode))
            }
        else -> DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
    }
}

/**
 * Ignores the body entirely and decides only on the HTTP status code.
 */
internal fun Response<PayloadContainerResponse<ProfileEntityResponse>>.transformToCode(): DataResult<String> {
    val payloadContainerResponse = body()
    val codeCommon = code()
    return when {
        // Only 204 counts as success, returned as the string "204"; a 200 response is reported as
        // an error with its code converted.
        codeCommon == 204 -> DataResult.success(codeCommon.toString())
        else -> DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
    }
}

/**
 * Any 2xx response succeeds; a missing body or id makes the profile id the text "null", and the
 * name is always empty.
 */
internal fun Response<PayloadContainerResponse<ProfileEntityResponse>>.transformToProfile(): DataResult<Profile> {
    val payloadContainerResponse = body()
    val codeCommon = code()
    return when {
        isSuccessful -> DataResult.success(Profile(payloadContainerResponse?.payload?.id.toString(), ""))
        else -> DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
    }
}

/**
 * Reads the registration payload into a timer value, its unit and the subscriber id.
 */
internal fun Response<PayloadContainerResponse<SubscriberEntityResponse>>.transformToRegisterData(): DataResult<RegisterData> {
    var payloadContainerResponse = body()
    // A 488 response bypasses error-body parsing and is converted from the HTTP code, like the
    // generic failure path.
    if (code() != 488) {
        return when {
            isSuccessful -> {
                if (payloadContainerResponse == null) DataResult.error(code = code().toString())
                else {
                    val id = payloadContainerResponse.payload?.id.toString()
                    // A missing time value defaults to 0.
                    val timer = payloadContainerResponse.payload?.timeValue ?: 0L
                    val timeStr = payloadContainerResponse.payload?.timePeriod?.toLowerCase(Locale.ROOT)
                    // Both sides are lowercased with Locale.ROOT so casing rules of the device
                    // locale cannot alter the match; "Hour" or "HOUR" maps to HOUR, and anything
                    // else, including null, maps to MINUTE.
                    val timePeriod = if (timeStr == TimePeriod.HOUR.toString().toLowerCase(Locale.ROOT)) TimePeriod.HOUR else TimePeriod.MINUTE
                    DataResult.success(RegisterData(timePeriod, timer, id))
                }
            }
            else -> {
                // Retrofit leaves body() null on failed responses, so the server's message and
                // error code must be parsed from the error body.
                val errorBody = errorBody()
                if (errorBody != null) {
                    // If there is no error body, payloadContainerResponse keeps the null from
                    // body(), and the message and error code passed on are null.
                    payloadContainerResponse = parseError(errorBody)
                }
                // Uses the server error code from the parsed body instead of the HTTP code.
                val internalErrorResult = InternalErrorConvert.convert(payloadContainerResponse?.errorCode)

                DataResult.error(payloadContainerResponse?.message, code = code().toString()
                    , internalError = internalErrorResult)
            }
        }
    } else {
        return DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
    }
}

/**
 * Any 2xx response succeeds; each config field is copied from the payload and is null when the
 * body or payload is missing.
 */
internal fun Response<PayloadContainerResponse<FingerPrintPayloadResponse>>.transformToConfig(): DataResult<FingerPrintConfig> {
    val response = body()
    val responseCode = code()
    return when {
        isSuccessful ->
            DataResult.success(FingerPrintConfig(response?.payload?.servers, response?.payload?.subjects, response?.payload?.token
                , response?.payload?.username, response?.payload?.password,response?.payload?.replySubject ))
        else -> DataResult.error(message(), code = code().toString(), internalError = InternalErrorConvert.convert(code().toString()))
    }
}


/**
 * Builds an ERROR status with an empty message and a fixed 401 code, with the internal error
 * derived from that code and no block time.
 */
private fun createRequestErrorResultDebug(): RequestStatus.ERROR {
    return RequestStatus.ERROR(message = "", receivedHTTPErrorCode = "401"
        , internalError = InternalErrorConvert.convert("401"), spamBlockTime = null)
}
