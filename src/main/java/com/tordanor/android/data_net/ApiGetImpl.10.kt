package com.tordanor.android.data_net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.in_app_registration.request.ConfirmResetPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.request.EmailRequestDto
import com.tordanor.android.data_net.in_app_registration.request.EmailVerificationDtoRequest
import com.tordanor.android.data_net.in_app_registration.request.IdRequestBody
import com.tordanor.android.data_net.in_app_registration.request.NewPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.response.ConfirmationEmailResponse
import com.tordanor.android.data_net.in_app_registration.response.SubscriberEntityResponse
import com.tordanor.android.data_net.login.transformToRegisterData
import com.tordanor.android.data_net.vods.transformToVodContinueWatching
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.repository.gateways.net.ApiGet

import okhttp3.ResponseBody

import retrofit2.Response

class ApiGetImpl(private var api: Api) : ApiGet {

    override suspend fun sendVerifyCode(platform: String, id: String, code: String): DataResult<EmailConfirmationDto> {
        val verifyResponse = api.sendVerifyCode(platform, EmailVerificationDtoRequest(id, code))
        if (verifyResponse.isSuccessful)
            return DataResult(
                RequestStatus.SUCCESS,
                EmailConfirmationDto(verifyResponse.body()?.payload?.remainsSeconds, verifyResponse.body()?.payload?.email)
            )
        // A failed call carries the same payload envelope in its error body, so it is parsed with
        // the same type to recover the server's error code and any payload. string() reads and
        // closes the body, so it is read only once here.
        val result2 = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        )
        // Both the HTTP status (as text) and the server's own error code go to convertNewType, so
        // the caller can tell, say, a 400 with one server code from a 400 with another.
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, errorCode = verifyResponse.code().toString(), certainErrorCode = result2.errorCode, errorConvert = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            EmailConfirmationDto(result2.payload?.remainsSeconds, result2.payload?.email)
        )
    }

    override suspend fun initiateResetPasswordProcess(platform: String, account: String): DataResult<RegisterData> {
        val verifyResponse = api.initiateResetPasswordProcess(platform, EmailRequestDto(account))
        if (verifyResponse.isSuccessful)
            return DataResult(RequestStatus.SUCCESS, verifyResponse.transformToRegisterData().data)
        val result2 = Gson().fromJson<PayloadContainerResponse<SubscriberEntityResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, SubscriberEntityResponse::class.java).type
        )
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, errorCode = verifyResponse.code().toString(), certainErrorCode = result2.errorCode, errorConvert = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            verifyResponse.transformToRegisterData().data
        )
    }

    override suspend fun retrievePasswordVerifyCode(platform: String, seasonId: String, email: String): DataResult<Long?> {
        val verifyResponse = api.resendPasswordResetCode(platform, IdRequestBody(seasonId = seasonId))
        if (verifyResponse.isSuccessful)
            // Success carries no value; only a failure returns remainsSeconds from the error
            // payload.
            return DataResult(RequestStatus.SUCCESS, null)
        val result2 = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        )
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, errorCode = verifyResponse.code().toString(), certainErrorCode = result2.errorCode, errorConvert = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            result2.payload?.remainsSeconds
        )
    }

    override suspend fun resetPassword(
        platform: String,
        seasonId: String,
        password: String,
        resetCode: String
    ): DataResult<*> {

        val verifyResponse = api.resetPassword(
            platform,
            NewPasswordRequestBody(
                seasonId = seasonId, newResetPassword = password, resetCode = resetCode
            )
        )

        if (verifyResponse.isSuccessful) return DataResult(RequestStatus.SUCCESS, null)
        // ResponseBody is only a placeholder type argument: this path reads errorCode and never
        // the payload.
        val result2 = Gson().fromJson<PayloadContainerResponse<okhttp3.ResponseBody>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
        )
        return DataResult(RequestStatus.ERROR(verifyResponse.message() ?: "", null, errorCode = verifyResponse.code().toString(), certainErrorCode = result2.errorCode, errorConvert = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)), null)
    }

    override suspend fun confirmResetPasswordCode(
        platform: String,
        seasonId: String,
        resetCode: String
    ): DataResult<*> {
        val response = api.confirmResetPasswordCode(platform, ConfirmResetPasswordRequestBody(seasonId = seasonId, resetCode = resetCode))
        if (response.isSuccessful) {
            return DataResult(RequestStatus.SUCCESS, null)

        } else {
            val parsedResponse = Gson().fromJson<PayloadContainerResponse<okhttp3.ResponseBody>>(
                response.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
            )
            return DataResult(
                RequestStatus.ERROR(
                    response.message() ?: "", null, errorCode = response.code().toString(), certainErrorCode = parsedResponse.errorCode, errorConvert = InternalErrorConvert.convertNewType(response.code().toString(), parsedResponse.errorCode)
                ), null
            )
        }
    }

    /**
     * T is reified so T::class.java exists at runtime. getParameterized builds the full
     * PayloadContainerResponse<T> type that Gson needs, since the generic argument is otherwise
     * erased.
     */
    private inline fun <reified T> parseInAppError(data: Response<PayloadContainerResponse<T>>): PayloadContainerResponse<T> {
        val result2: PayloadContainerResponse<T> = Gson().fromJson(
            data.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, T::class.java).type
        )
        return result2
    }

    override suspend fun getVodContinueWatching(
        page: Int,
        loadSize: Int,
        sortBy: String,
        sortOrder: String
    ): DataResult<Content<Vod>?> {
        val content: DataResult<Content<Vod>?>
        // Arguments go in the order loadSize, then page, not the order of this method's
        // parameters.
        val response = api.getVodsContinueWatching(loadSize, page, sortBy, sortOrder)
        // Success is decided by the envelope status "OK", not the HTTP code. A missing body, or a
        // 2xx with any other status, takes the error branch.
        if (response.body()?.status == "OK") content = DataResult(
            RequestStatus.SUCCESS,
            response.body()?.payload?.transformToVodContinueWatching()
        )
        else content = DataResult(createRequestErrorResult(response), null)
        return content
    }
}
