package com.tordanor.android.data_net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.in_app_registration.request.CheckRegisterRequestBody
import com.tordanor.android.data_net.in_app_registration.request.IdRequestBody
import com.tordanor.android.data_net.in_app_registration.request.SubscriberRequestBody
import com.tordanor.android.data_net.in_app_registration.response.ConfirmationEmailResponse
import com.tordanor.android.data_net.in_app_registration.response.FeaturesDataResponse
import com.tordanor.android.data_net.in_app_registration.response.RegisterStatusResponse
import com.tordanor.android.data_net.in_app_registration.response.SubscriberEntityResponse
import com.tordanor.android.data_net.login.transformToRegisterData
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.login_core.entity.getRegisterStatusByValue
import com.tordanor.android.repository.gateways.net.ApiGet
import okhttp3.ResponseBody

/**
 * Turns Api responses into DataResult values. Every error path reports the HTTP code as a string
 * in eventCode and maps it, with the server's errorCode, through InternalErrorConvert.
 */
class ApiGetImpl : ApiGet {

    /**
     * This must be assigned before any method runs. Otherwise the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: Api

    override suspend fun getFeaturesInformation(platform: String): DataResult<FeaturesDataDto> {
        val response = api.getFeaturesInformation(platform)

        if (response.isSuccessful) {
            // A 2xx response still counts as a failure when the payload carries an errorCode. Any
            // flag missing from a successful payload defaults to false.
            return if (response.body()?.errorCode == null) {
                DataResult(
                    status = RequestStatus.SUCCESS,
                    data = FeaturesDataDto(
                        response.body()?.payload?.isRegistrationEnabled ?: false,
                        response.body()?.payload?.isResetPasswordEnabled ?: false,
                        response.body()?.payload?.isFacebookEnabled ?: false
                    )
                )
            } else {
                // This branch is reached only when the body parsed and holds an errorCode, so the
                // body is normally the one used here.
                val body = response.body() ?: Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(response.errorBody()?.string(), object : TypeToken<PayloadContainerResponse<ConfirmationEmailResponse>>() {}.type)

                val errorCode: InternalErrorResult = InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)

                DataResult(
                    status = RequestStatus.ERROR(response.message() ?: "", null, errorCode = response.body()?.errorCode, eventCode = response.code().toString(), errorMessage = errorCode),
                    data = FeaturesDataDto(
                        false,
                        false,
                        response.body()?.payload?.isFacebookEnabled ?: false
                    )
                )
            }
        } else {
            val body = Gson().fromJson<PayloadContainerResponse<FeaturesDataResponse>>(response.errorBody()?.string(), object : TypeToken<PayloadContainerResponse<FeaturesDataResponse>>() {}.type)

            // For a 2xx response, body() is null here, so the Facebook flag below falls back to
            // false. All three flags end up false.
            val errorCode: InternalErrorResult = InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)

            return DataResult(
                status = RequestStatus.ERROR(response.message() ?: "", null, errorCode = body.errorCode, eventCode = response.code().toString(), errorMessage = errorCode),
                data = FeaturesDataDto(
                    false,
                    false,
                    response.body()?.payload?.isFacebookEnabled ?: false
                )
            )
        }
    }

    // Failed requests still report SUCCESS, with an empty social login configuration.
    override suspend fun getSocialLoginInformation(): DataResult<SocialLoginDto> {
        val response = api.getSocialLoginInformation()

        return if (response.isSuccessful) {
            if (response.body()?.errorCode == null) {
                DataResult(
                    status = RequestStatus.SUCCESS,
                    data = SocialLoginDto(
                        response.body()?.payload?.appId,
                        response.body()?.payload?.clientToken
                    )
                )
            } else {
                DataResult(
                    status = RequestStatus.SUCCESS,
                    data = SocialLoginDto(
                        null,
                        null
                    )
                )
            }
        } else {
            DataResult(
                status = RequestStatus.SUCCESS,
                data = SocialLoginDto(
                    null,
                    null
                )
            )
        }
    }

    override suspend fun registerSubscriber(
        platform: String,
        subscriber: Subscriber
    ): DataResult<RegisterData> {
        val response = api.registerSubscriber(
            platform,
            SubscriberRequestBody(subscriber.email, subscriber.password, subscriber.username)
        )

        return if (response.isSuccessful) {
            // The String? equals extension returns false for a null receiver. A missing body or
            // status therefore takes the error branch, not the success one.
            if (response.body()?.status.equals("OK")) {
                transformToRegisterData(response)
            } else {
                // A 2xx response whose status is not "OK" becomes an error built from that
                // response.
                DataResult(status = createRequestErrorResult(response), data = null)
            }
        } else {
            val body = Gson().fromJson<PayloadContainerResponse<SubscriberEntityResponse>>(
                response.errorBody()?.string(),
                object :
                    TypeToken<PayloadContainerResponse<SubscriberEntityResponse>>() {}.type
            )

            val errorCode: InternalErrorResult =
                InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)

            DataResult(
                status = RequestStatus.ERROR(
                    response.message() ?: "",
                    null,
                    errorCode = body.errorCode,
                    eventCode = response.code().toString(),
                    errorMessage = errorCode
                ),
                data = null
            )
        }
    }

    override suspend fun checkRegisterStatus(
        platform: String,
        id: String,
        subscriber: Subscriber?,
        macAddress: String?,
        serialNumber: String?
    ): DataResult<RegisterStatus> {
        // With no subscriber, the credentials are sent as empty strings rather than omitted. A
        // confirmation email is always requested.
        val response = api.checkRegisterState(
            platform,
            id,
            CheckRegisterRequestBody(
                serialNumber = serialNumber,
                macAddress = macAddress,
                email = subscriber?.email ?: "",
                password = subscriber?.password ?: "",
                username = subscriber?.username ?: "",
                sendEmail = true
            )
        )

        // Only the status inside the body is checked, not the HTTP code.
        return if (response.body()?.status.equals("OK")) {
            DataResult.success(getRegisterStatusByValue(response.body()?.payload?.status))
        } else {
            // The error body can be consumed only once, so it is read a single time for both parses.
            val errorBodyString = response.errorBody()?.string()

            val body = Gson().fromJson<PayloadContainerResponse<RegisterStatusResponse>>(
                errorBodyString,
                object :
                    TypeToken<PayloadContainerResponse<RegisterStatusResponse>>() {}.type
            )

            // The same text is parsed a second time, this time to read the errorCode used for the
            // error mapping.
            val bodyFail = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
                errorBodyString,
                object :
                    TypeToken<PayloadContainerResponse<ConfirmationEmailResponse>>() {}.type
            )

            val errorCode: InternalErrorResult =
                InternalErrorConvert.convertNewType(response.code().toString(), bodyFail.errorCode)

            // errorCode is always left null here. The data still carries the register status from
            // the error payload, so callers get a status even on failure.
            DataResult(
                status = RequestStatus.ERROR(
                    response.message() ?: "",
                    null,
                    errorCode = null,
                    eventCode = response.code().toString(),
                    errorMessage = errorCode
                ),
                data = getRegisterStatusByValue(body.payload?.status)
            )
        }
    }

    override suspend fun retrieveVerifyCode(
            platform: String,
            id: String
    ): DataResult<*> {
        val response = api.retrieveVerifyCode(
                platform,
                IdRequestBody(id)
        )
        return if (response.isSuccessful) {
            // Any 2xx counts as success, and the body is not read.
            DataResult(status = RequestStatus.SUCCESS, Unit)
        } else {
            val body = Gson().fromJson<PayloadContainerResponse<ResponseBody>>(
                    response.errorBody()?.string(),
                    object :
                            TypeToken<PayloadContainerResponse<ResponseBody>>() {}.type
            )

            val errorCode: InternalErrorResult =
                    InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)
            DataResult(
                    status = RequestStatus.ERROR(
                            response.message() ?: "",
                            null,
                            errorCode = body.errorCode,
                            eventCode = response.code().toString(),
                            errorMessage = errorCode
                    ),
                    data = null
            )
        }
    }
}
