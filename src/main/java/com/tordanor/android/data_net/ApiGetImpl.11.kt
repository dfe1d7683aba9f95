package com.tordanor.android.data_net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.in_app_registration.request.ChangePasswordRequest
import com.tordanor.android.data_net.in_app_registration.request.ChangeUsernameRequest
import com.tordanor.android.data_net.vods.VodContinueWatchingRequestBody
import com.tordanor.android.data_net.vods.transformToTvShowEpisode
import com.tordanor.android.data_net.vods.transformToTvShowSeason
import com.tordanor.android.repository.gateways.net.ApiGet
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Maps each Api call to a DataResult. The result is success only for the conditions each method
 * checks; every other reply is turned into an error status.
 */
class ApiGetImpl(private var api: Api) : ApiGet {

    override suspend fun addContinueWatchingEpisode(tvShowId: Int, seasonId: Int?, episodeId: Int, stoppedTime: Int): DataResult<Unit> {
        val result: DataResult<Unit>
        // Episodes that have a season go through the season-scoped route. Otherwise only the show
        // and episode ids are sent.
        if (seasonId != null) {
            val continueWatchingDto = VodContinueWatchingRequestBody(stoppedTime = stoppedTime)
            val bodyResponse = api.addContinueWatchingTvShowEpisodeWithSeason(tvShowId, seasonId, episodeId, continueWatchingDto)

            val status = bodyResponse.body()?.status
            // Success needs the body status to be exactly "OK", case included. The null-safe
            // equals returns false when the body is null, so an empty or unparsed reply takes the
            // error path.
            if (status.equals("OK")) {
                result = DataResult.success(Unit)
            } else {
                val errorStatus = createRequestErrorResult(bodyResponse)
                result = DataResult(errorStatus, Unit)
            }
        } else {
            val continueWatchingDto = VodContinueWatchingRequestBody(stoppedTime = stoppedTime)
            val bodyResponse = api.addContinueWatchingTvShowEpisode(tvShowId, episodeId, continueWatchingDto)

            val status = bodyResponse.body()?.status
            if (status.equals("OK")) {
                result = DataResult.success(Unit)
            } else {
                val errorStatus = createRequestErrorResult(bodyResponse)
                result = DataResult(errorStatus, Unit)
            }
        }
        return result
    }

    override suspend fun getTvShowEpisodeById(tvShowId: Int, seasonId: Int?, episodeId: Int): DataResult<TvShowEpisode> {
        val result: DataResult<TvShowEpisode>
        if (seasonId != null) {
            val response = api.getTvShowEpisodeByIdWithSeason(tvShowId, seasonId, episodeId)
            val status = response.body()?.status

            if (status.equals("OK")) {
                // A body with status "OK" but no payload still gives a success result, with null
                // data.
                val transformedBody = response.body()?.payload?.transformToTvShowEpisode()

                result = DataResult.success(transformedBody)

            } else {
                val errorStatus = createRequestErrorResult(response)
                result = DataResult(errorStatus, null)
            }
        } else {
            val response = api.getTvShowEpisodeById(tvShowId, episodeId)
            val status = response.body()?.status

            if (status.equals("OK")) {
                val transformedBody = response.body()?.payload?.transformToTvShowEpisode()

                result = DataResult.success(transformedBody)

            } else {
                val errorStatus = createRequestErrorResult(response)
                result = DataResult(errorStatus, null)
            }
        }
        return result
    }

    override suspend fun getTvShowSeasonById(tvShowId: Int, seasonId: Int): DataResult<TvShowSeason> {
        val result: DataResult<TvShowSeason>
        val response = api.getTvShowSeasonById(tvShowId, seasonId)
        val status = response.body()?.status

        if (status.equals("OK")) {
            val transformedBody = response.body()?.payload?.transformToTvShowSeason()

            result = DataResult.success(transformedBody)
        } else {
            val errorStatus = createRequestErrorResult(response)
            result = DataResult(errorStatus, null)
        }
        return result
    }

    override suspend fun addContinueWatchingMovie(id: Int, stoppedTime: Int): DataResult<Unit> {
        val result: DataResult<Unit>

        val continueWatchingDto = VodContinueWatchingRequestBody(stoppedTime = stoppedTime)
        val bodyResponse = api.setStoppedTimeForMovie(id, continueWatchingDto)

        val status = bodyResponse.body()?.status
        if (status.equals("OK")) {
            // On success this result carries null as its data. The error path carries Unit.
            result = DataResult(RequestStatus.SUCCESS, null)
        } else {
            val errorStatus = createRequestErrorResult(bodyResponse)
            result = DataResult(errorStatus, Unit)
        }
        return result
    }

    override suspend fun setTvShowWatchedState(tvShowId: Int, seasonId: Int?, episodeId: Int, isWithSeason: Boolean): DataResult<Boolean> {
        val result: DataResult<Boolean>
        // The season route is used only when isWithSeason is set and seasonId is present.
        // Otherwise the show-level route is used, even if a seasonId was passed.
        val bodyResponse = if (isWithSeason && seasonId != null) {
            api.setTvShowEpisodeWatchedStateWithSeason(tvShowId, seasonId, episodeId)
        } else {
            api.setTvShowEpisodeWatchedState(tvShowId, episodeId)
        }

        val status = bodyResponse.body()?.status
        if (status.equals("OK")) {
            // The data is true on success and false on error, so callers can read the outcome from
            // the value alone.
            result = DataResult(RequestStatus.SUCCESS, true)
        } else {
            val errorStatus = createRequestErrorResult(bodyResponse)
            result = DataResult(errorStatus, false)
        }
        return result
    }

    override suspend fun changePassword(platform: String, changePasswordDto: ChangePasswordDto): DataResult<out Any> {
        val changeRequest = ChangePasswordRequest(changePasswordDto.password,
                changePasswordDto.newPassword,
                changePasswordDto.isNeedLogOut)
        val response = api.changeSubscriberPassword(platform, changeRequest)
        // Unlike the other calls here, success is judged by the HTTP status (2xx) rather than by a
        // status field in the body, so a 2xx reply counts as success whatever its body says.
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            val errorResponseBody = response.errorBody()
            // The error body is a stream that can be read only once, so it is read here and
            // nowhere else. getParameterized builds the generic type at runtime, because
            // PayloadContainerResponse<ResponseBody>::class alone loses its type argument.
            val convertToContainer: PayloadContainerResponse<ResponseBody> = Gson().fromJson(
                    errorResponseBody?.string(),
                    TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
            )
            // The HTTP code goes in as text, together with the server's own errorCode, so the two
            // can be mapped to one internal error kind.
            val requestStatus = RequestStatus.ERROR(response.message() ?: "",
                    null, response.code().toString(), convertToContainer.errorCode,
                    InternalErrorConvert.convertNewType(response.code().toString(), convertToContainer.errorCode))
            DataResult(requestStatus, null)
        }
    }

    override suspend fun changeUsername(platform: String, usernameDto: ChangeUsernameDto): DataResult<out Any> {
        val changeRequest = ChangeUsernameRequest(usernameDto.username)
        val response = api.changeSubscriberUsername(platform, changeRequest)
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            val errorResponseBody = response.errorBody()
            val convertToContainer: PayloadContainerResponse<ResponseBody> = Gson().fromJson(
                    errorResponseBody?.string(),
                    TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
            )
            val requestStatus = RequestStatus.ERROR(response.message() ?: "",
                    null, response.code().toString(), convertToContainer.errorCode,
                    InternalErrorConvert.convertNewType(response.code().toString(), convertToContainer.errorCode))
            DataResult(requestStatus, null)
        }
    }

    private fun checkForRiseReloginFlagInCaseOfNoSession(internalError: InternalErrorResult) {
    }
}
