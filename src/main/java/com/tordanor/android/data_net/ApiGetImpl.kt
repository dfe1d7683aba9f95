/*
 * Adapts the app's ApiGet gateway to an HTTP service object obtained from ApiProvider. Each
 * Retrofit Response becomes a DataResult: its requestStatus is RequestStatus.SUCCESS or a
 * RequestStatus.ERROR, and its data is the payload mapped by transform extensions. The service
 * object lives in the mutable api field; redirect, the two resetRedirect variants and
 * reCreateApiMechanism replace it, and calls started afterwards go to the new instance. Methods
 * judge success either by a body status equal to "OK" or by Retrofit's isSuccessful, and many send
 * failures through createRequestErrorResult, which raises coreSystemProvider's need-login flag for
 * no-session HTTP errors. The registration and password methods instead parse the error body with
 * Gson to read the server's errorCode, and login calls ApiProvider.setCookie after success.
 */
package com.tordanor.android.data_net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.FeaturesContentDTO
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.domain.media.BannersNetResult
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.banners.Banners
import com.tordanor.android.data_net.banners.transformToBannersContentEntities
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.base.entity.requestBody.FavoriteBaseTypeRequestBody
import com.tordanor.android.data_net.base.entity.requestBody.WatchedFavoriteMovieTypeRequestBody
import com.tordanor.android.data_net.base.entity.transform
import com.tordanor.android.data_net.carousels.transformToFeaturedCarouselContentEntities
import com.tordanor.android.data_net.catchups.CatchupPayload
import com.tordanor.android.data_net.catchups.transform
import com.tordanor.android.data_net.catchups.transformToProgrammeMap
import com.tordanor.android.data_net.epg.EpgRequest
import com.tordanor.android.data_net.in_app_registration.request.ChangePasswordRequest
import com.tordanor.android.data_net.in_app_registration.request.ChangeUsernameRequest
import com.tordanor.android.data_net.in_app_registration.request.CheckRegisterRequestBody
import com.tordanor.android.data_net.in_app_registration.request.ConfirmResetPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.request.EmailRequestDto
import com.tordanor.android.data_net.in_app_registration.request.EmailVerificationDtoRequest
import com.tordanor.android.data_net.in_app_registration.request.IdRequestBody
import com.tordanor.android.data_net.in_app_registration.request.NewPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.request.SubscriberRequestBody
import com.tordanor.android.data_net.in_app_registration.response.ConfirmationEmailResponse
import com.tordanor.android.data_net.in_app_registration.response.FeaturesDataResponse
import com.tordanor.android.data_net.in_app_registration.response.RegisterStatusResponse
import com.tordanor.android.data_net.in_app_registration.response.SubscriberEntityResponse
import com.tordanor.android.data_net.library.response.transform
import com.tordanor.android.data_net.login.entity.LoginRequestData
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.PubNubResponse
import com.tordanor.android.data_net.login.entity.ToAAccept
import com.tordanor.android.data_net.login.entity.UpdateProfileRequestBody
import com.tordanor.android.data_net.login.transform
import com.tordanor.android.data_net.login.transformToCode
import com.tordanor.android.data_net.login.transformToConfig
import com.tordanor.android.data_net.login.transformToCoгntries
import com.tordanor.android.data_net.login.transformToProfile
import com.tordanor.android.data_net.login.transformToProfiles
import com.tordanor.android.data_net.login.transformToRegisterData
import com.tordanor.android.data_net.push.PushTokenEntity
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.data_net.tv.entity.RewindRequestChannelUrlBody
import com.tordanor.android.data_net.tv.entity.UpdateTimeResponse
import com.tordanor.android.data_net.tv.entity.transform
import com.tordanor.android.data_net.tv.entity.transformToChannelAndCategorIdsDTO
import com.tordanor.android.data_net.tv.transformToCatchUpUrl
import com.tordanor.android.data_net.tv.transformToRewindTVUrlContainer
import com.tordanor.android.data_net.tv.transformToTVUrl
import com.tordanor.android.data_net.vods.VodContinueWatchingRequestBody
import com.tordanor.android.data_net.vods.transform
import com.tordanor.android.data_net.vods.transformToLibraryUrl
import com.tordanor.android.data_net.vods.transformToMovieCategory
import com.tordanor.android.data_net.vods.transformToMovies
import com.tordanor.android.data_net.vods.transformToTvShow
import com.tordanor.android.data_net.vods.transformToTvShowCategory
import com.tordanor.android.data_net.vods.transformToTvShowEpisode
import com.tordanor.android.data_net.vods.transformToTvShowEpisodes
import com.tordanor.android.data_net.vods.transformToTvShowSeason
import com.tordanor.android.data_net.vods.transformToTvShowSeasons
import com.tordanor.android.data_net.vods.transformToTvShowUrl
import com.tordanor.android.data_net.vods.transformToVodContinueWatching
import com.tordanor.android.library_core.LibraryReq
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.login_core.entity.getRegisterStatusByValue
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Receives its collaborators by injection. beginServerUrl is the default base URL: it builds the
 * first api instance and is what resetRedirect and resetRedirectSuspend return to.
 * appCertificateProvider, announcementsProcessing and coreSystemProvider are passed unchanged into
 * every ApiProvider.api call in this class. coreSystemProvider also chooses between V2 and V3
 * endpoints and holds the need-login flag.
 */
class ApiGetImpl @Inject constructor(
    private var appCertificateProvider: AppCertificateProvider,
    private val beginServerUrl: String,
    private val announcementsProcessing: AnnouncementsProcessing,
    private val coreSystemProvider: SystemProvider,
) : ApiGet {
    /**
     * The service object that every request in this class goes through. Each method reads this
     * field when it starts its call. After a redirect or reset, later calls use the rebuilt
     * instance, while a call already suspended keeps the instance it began with.
     */
    private var api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)

    init {
        // QAUtils is told the starting URL, the same one the first api instance was built with.
        // redirect and both reset methods make the matching call whenever they rebuild api with a
        // different URL.
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    // api is built in the constructor, so ApiProvider always holds a base URL here.
    override fun getCurrentServerUrl(): URL = ApiProvider.getServerUrl()!!
    /**
     * Reads the host from ApiProvider rather than from beginServerUrl, so after a redirect it
     * reflects the redirected server. The !! throws if ApiProvider returns null.
     */
    override fun getCurrentServerHost(): String = ApiProvider.getServerHost()!!

    /**
     * Success here is Retrofit's isSuccessful, so any 2xx answer counts whatever the body says.
     * The data is null in both outcomes, and only the status tells the caller whether the token
     * was accepted.
     */
    override suspend fun sendPushToken(token: PushToken): DataResult<Unit> {
        val responseEntity = PushTokenEntity(token.token, token.pushProviderType)
        val response = api.sendPushToken(responseEntity)

        when (response.isSuccessful) {
            true -> {
                return DataResult(RequestStatus.SUCCESS, null)
            }
            false -> {
                return DataResult(createRequestErrorResult(response), null)
            }
        }
    }

    /**
     * A trailing slash is added only when it is missing, so "host/api" becomes "host/api/" and
     * "host/api/" stays as it is. QAUtils is notified before api is rebuilt with the corrected
     * URL. beginServerUrl is left untouched, so the reset methods can still go back to it.
     */
    override suspend fun redirect(newServerUrl: String) {
        var correctUrl = newServerUrl
        if (!correctUrl.endsWith('/')) {
            correctUrl += '/'
        }
        QAUtils.onUrlWasChanged(correctUrl)
        api = ApiProvider.api(appCertificateProvider, correctUrl, announcementsProcessing, coreSystemProvider)
    }

    /**
     * Rebuilds api from beginServerUrl, undoing any redirect, and only then notifies QAUtils.
     * resetRedirect below runs the same two steps without suspend.
     */
    override suspend fun resetRedirectSuspend() {
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    /**
     * Same steps as resetRedirectSuspend, callable from code that is not running in a coroutine.
     */
    override fun resetRedirect() {
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    /**
     * Rebuilds the service object for the server in use now, read back through
     * getCurrentServerUrl, so a redirected server stays in effect while the other ApiProvider
     * inputs are applied again. QAUtils is not notified here.
     */
    override fun reCreateApiMechanism() {
        api = ApiProvider.api(
            appCertificateProvider,
            getCurrentServerUrl().toString(),
            announcementsProcessing,
            coreSystemProvider
        )
    }

    /**
     * Succeeds only when the body status equals OK; a missing body or any other status goes to
     * createRequestErrorResult. Only the first announcement's message and subject are used, while
     * tokens come from the whole AnnouncementList. An empty announcements list still yields
     * SUCCESS, with a null message and subject.
     */
    override suspend fun getToA(): DataResult<LoginAnnouncement> {
        val response = api.getToAMessage()
        if (response.body()?.status == OK) {
            val singleAnnouncement = (response.body()?.payload as AnnouncementList?)?.announcements?.getOrNull(0)

            return DataResult(
                RequestStatus.SUCCESS,
                LoginAnnouncement(
                    singleAnnouncement?.message,
                    singleAnnouncement?.subject,
                    (response.body()?.payload as AnnouncementList?)?.tokens
                )
            )
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    /**
     * The request always sends accept = true; this method has no way to decline. Success is judged
     * by isSuccessful, not by the body status.
     */
    override suspend fun acceptToA(): DataResult<Unit> {
        val responseAnswerAccept = ToAAccept(accept = true)
        val response = api.sendToAAnswer(responseAnswerAccept)

        when (response.isSuccessful) {
            true -> {
                return DataResult(RequestStatus.SUCCESS, null)
            }
            false -> {
                return DataResult(createRequestErrorResult(response), null)
            }
        }
    }

    /**
     * Succeeds only when the body status is OK and the payload holds a non-null profile id. An OK
     * answer without an id falls through to createRequestErrorResult. For HTTP 200 with no
     * errorCode in the body, that reports the server code as the string "null". Unlike
     * createProfile, this method runs no need-login check of its own.
     */
    override suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        val response = api.createFirstProfile(ProfileEntityResponse(name = defaultName))
        if (response.body()?.status == OK) {
            val idRegisteredProfileFirst = (response.body()?.payload as ProfileEntityResponse?)?.id

            if (idRegisteredProfileFirst != null)
                return DataResult(RequestStatus.SUCCESS, IdDTO((response.body()?.payload as ProfileEntityResponse?)?.id!!))
        }
        return DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun login(
        macAddress: String?,
        serialNumber: String?,
        pid: String?,
        userName: String?,
        password: String?,
        linkCode: String?,
        deviceModel: String?,
        securityCode: String?,
        authCode: String?,
        deviceType: String?,
        accessToken: String?
    ): DataResult<LoginNetResult> {
        // FACEBOOK's toString() is sent as the login type only when a token is present. A null
        // accessToken and an empty one both give a null type.
        val typeOfLogin =
            if (accessToken.isNullOrEmpty()) null else LoginModel.LoginType.FACEBOOK.toString()
        // LoginRequestData is filled positionally, so the order here must match its constructor.
        // authCode is passed before securityCode, the reverse of this method's parameter order.
        val loginRequestData = LoginRequestData(
            typeOfLogin,
            macAddress,
            serialNumber,
            pid,
            userName,
            password,
            linkCode,
            deviceModel,
            authCode,
            securityCode,
            accessToken
        )
        // deviceType travels as its own argument to the login call, separate from the request
        // body.
        val response = api.login(deviceType, loginRequestData)

        // transform() builds the whole DataResult, including any error status, from the raw
        // response. On success ApiProvider.setCookie is called before the result is returned. On
        // failure the status is cast to RequestStatus.ERROR, which relies on transform() producing
        // only SUCCESS or ERROR. A no-session error is then relabelled through
        // mutateIfNeededNoSessionToAuthNoSession.
        var loginDTO = response.transform()
        when (loginDTO.requestStatus == RequestStatus.SUCCESS) {
            true -> {
                ApiProvider.setCookie()
            }
            false -> {
                (loginDTO.requestStatus as RequestStatus.ERROR).internalError
                val currentERROR = loginDTO.requestStatus as RequestStatus.ERROR
                val newError = mutateIfNeededNoSessionToAuthNoSession(currentERROR)
                loginDTO = DataResult(newError, loginDTO.data)
            }
        }
        return loginDTO
    }

    /**
     * Success is isSuccessful. On failure createRequestErrorResult runs first, so its need-login
     * check sees the original internal error. Only after that does
     * mutateIfNeededNoSessionToAuthNoSession relabel a NO_SESSION error.
     */
    override suspend fun logout(): DataResult<Unit> {
        val response = api.logout()
        if (response.isSuccessful)
            return DataResult(RequestStatus.SUCCESS, null)
        else {
            val currentError = createRequestErrorResult(response)
            return DataResult(mutateIfNeededNoSessionToAuthNoSession(currentError), null)
        }
    }

    // A missing session during login/logout is reported as an auth-logout error, all other fields kept
    private fun mutateIfNeededNoSessionToAuthNoSession(currentRequestStatus: RequestStatus.ERROR): RequestStatus.ERROR =
        if (currentRequestStatus.internalError == InternalErrorResult.NO_SESSION)
            RequestStatus.ERROR(
                currentRequestStatus.message,
                currentRequestStatus.throwable,
                currentRequestStatus.receivedHTTPErrorCode,
                currentRequestStatus.receivedServerErrorCode,
                InternalErrorResult.CONNECTED_AUTH_LOGOUT_NO_SESSION_ERROR,
                currentRequestStatus.spamBlockTime,
                currentRequestStatus.announcements
            )
        else currentRequestStatus

    /**
     * Profile mapping and error building happen in transformToProfiles. This method only adds the
     * need-login check: an error whose internal code counts as no-session sets
     * coreSystemProvider's flag, and the result is returned unchanged.
     */
    override suspend fun getProfiles(): DataResult<List<Profile>> {
        val response = api.getProfiles().transformToProfiles()
        if (response.requestStatus is RequestStatus.ERROR) {
            checkForRiseReloginFlagInCaseOfNoSession((response.requestStatus as RequestStatus.ERROR).internalError)
        }
        return response
    }

    /**
     * The old profile's id identifies the profile in both the path and the body. Only the name is
     * taken from newProfile.
     */
    override suspend fun updateProfile(oldProfile: Profile, newProfile: Profile): DataResult<String> {
        val updateProfileRequestBody = UpdateProfileRequestBody(
            oldProfile.id,
            newProfile.name
        )
        // transformToCode turns the response into a DataResult<String>. The also block runs the
        // need-login check on an error and passes the result through unchanged.
        return api.updateProfile(oldProfile.id, updateProfileRequestBody)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    /**
     * Same shape as updateProfile. A null profileId is handed straight to the API call, and any
     * error result gets the need-login check before it is returned.
     */
    override suspend fun activateProfile(profileId: String?): DataResult<String> {
        return api.activateProfile(profileId)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    /**
     * Mirrors activateProfile with the delete endpoint; the returned string comes from
     * transformToCode.
     */
    override suspend fun deleteProfile(profileId: String?): DataResult<String> {
        return api.deleteProfile(profileId)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    /**
     * Calls the same endpoint as createFirstProfile, with a ProfileEntityResponse built from name.
     * It maps the full payload through transformToProfile and runs the need-login check on
     * failure, whereas createFirstProfile keeps only the id and skips that check.
     */
    override suspend fun createProfile(name: String?): DataResult<Profile> {
        return api.createFirstProfile(
            ProfileEntityResponse(name)
        ).transformToProfile().also { dataResult ->
            if (dataResult.requestStatus is RequestStatus.ERROR) {
                val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
            }
        }
    }

    /**
     * Builds the query as an insertion-ordered map. For example, page "2", loadSize "20",
     * categoryId "5", an empty searchStr and isFavoriteOnly false give page=2, count=20,
     * categoryId=5, only-favorites=false, with no q key. The V2 endpoint is used unless
     * coreSystemProvider reports API V3.
     */
    override suspend fun getMoviePage(page: String, loadSize: String, categoryId: String, searchStr: String?, isFavoriteOnly: Boolean): DataResult<Content<Movie>> {
        val params = LinkedHashMap<String, String>()
        params["page"] = page
        params["count"] = loadSize
        params["categoryId"] = categoryId
        // isNullOrEmpty drops both null and "" searches, so the q key appears only when there is
        // text to search for.
        if (!searchStr.isNullOrEmpty()) params["q"] = searchStr
        // The favourites flag is always sent, as the string "true" or "false".
        params["only-favorites"] = isFavoriteOnly.toString()
        SPlog.d("Search", " params $params")
        val response = if (!coreSystemProvider.isApiVersionV3()) {
            api.getMovieListV2(params)
        } else {
            api.getMovieList(params)
        }
        // equals on a nullable String returns false for null, so a missing body takes the error
        // branch just like a status other than OK. An OK body with a null payload gives SUCCESS
        // with null data.
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.let {
                    it.transformToMovies()
                }
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    /**
     * A null payload becomes an empty list, so the caller gets SUCCESS with no categories rather
     * than null data.
     */
    override suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>> {
        val response = api.getMovieCategories()
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.map { it.transformToMovieCategory() }
                    ?: emptyList()
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    /**
     * Each item's updated string is parsed by DateFormatUtils; a null updated value is passed as
     * "", and the parser decides what that yields. A null payload gives SUCCESS with an empty
     * list.
     */
    override suspend fun getMoviesUpdatedInfo(): DataResult<List<UpdateTimeItem>> {
        val response = api.getMovieListUpdatedInfo()
        return if (response.body()?.status.equals("OK")) {
            if (response.body()?.payload != null) {
                DataResult(
                    RequestStatus.SUCCESS,
                    response.body()?.payload?.map {
                        UpdateTimeItem(
                            it.id,
                            DateFormatUtils.parseFromStringToZDataFormat(it.updated ?: "")
                        )
                    } ?: emptyList()
                )
            } else {
                DataResult(RequestStatus.SUCCESS, emptyList())
            }
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    /**
     * When the payload is null the result is still SUCCESS, carrying MovieUrl(null, id). The
     * caller keeps the requested id and must check the URL itself for null.
     */
    override suspend fun getMovieUrl(id: Int): DataResult<MovieUrl> {
        val response = api.getMovieUrl(id)
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.let { it.transform(id) } ?: MovieUrl(null, id)
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    /*
     * A call counts as successful only when the body status is exactly "OK". Any other result goes
     * through createRequestErrorResult.
     */
    //MOVIES

    override suspend fun getMovieTrailerUrl(id: Int): DataResult<MovieUrl> {
        // The payload is cast with as? to UrlResponse. A null payload, or one of another type,
        // becomes MovieUrl(null, id) and is still reported as SUCCESS.
        val dataSet = api.getMovieTrailerUrl(id)
        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val movieUrl = (dataSet.body()?.payload as? UrlResponse)?.transform(id)
            DataResult(requestStatus, movieUrl ?: MovieUrl(null, id))
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    /**
     * The response is discarded and nothing is returned. The caller learns neither success nor
     * failure, and no need-login check runs for this call.
     */
    override suspend fun markMovieAsWatched(id: Int) {
        api.markMovieAsWatched(id)
    }

    /**
     * The two API versions use different endpoints. On V3 the update-info list supplies the ids, a
     * null id becomes -1 and a null payload becomes an empty list. On V2 the ids-only movie list
     * is used, and a null payload gives SUCCESS with null data rather than an empty list.
     */
    override suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>> {
        return if (coreSystemProvider.isApiVersionV3()) {
            val dataSet = api.getMovieListUpdatedInfo()
            if (dataSet.body()?.status.equals("OK")) {
                val requestStatus = RequestStatus.SUCCESS
                // The as? cast checks only that the payload is a List, because element types are
                // erased at run time. The items are then read as UpdateTimeResponse in the map
                // below.
                val result = (dataSet.body()?.payload as? List<UpdateTimeResponse>) ?: emptyList()
                DataResult(requestStatus, result.map { IdDTO(it.id ?: -1) })
            } else {
                DataResult(createRequestErrorResult(dataSet), null)
            }
        } else {
            val map = mutableMapOf<String, String>().apply {
                put("idsOnly", "")
            }
            val dataSet = api.getMoviesListIds(map)
            if (dataSet.body()?.status.equals("OK")) {
                val requestStatus = RequestStatus.SUCCESS
                val result = (dataSet.body()?.payload as? List<BaseIdResponse>)?.map { it.transform() }
                DataResult(requestStatus, result)
            } else {
                DataResult(createRequestErrorResult(dataSet), null)
            }
        }
    }

    // CATCH UP


    override suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>> {
        // The payload is cast to a list of CatchupPayload and each item is transformed. A null
        // payload, or one that is not a List, gives SUCCESS with an empty list.
        val dataSet = api.getAllAvailableCathupsForPackage()

        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val result = (dataSet.body()?.payload as? List<CatchupPayload>)?.map { it.transform() }
            DataResult(requestStatus, result ?: emptyList())
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    override suspend fun getProgrammesForCatchup(
        channelId: Int,
        cathupId: Int,
    ): DataResult<Map<Long, List<CatchupProgramme>>> {
        val dataSet = api.getProgrammesForCatchup(channelId, cathupId)

        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val result = dataSet.body()?.payload
            // Programmes come back grouped under Long keys built by transformToProgrammeMap. A
            // null or empty payload gives SUCCESS with an empty map without calling it.
            val transformResult = if (result.isNullOrEmpty()) emptyMap() else transformToProgrammeMap(result)
            DataResult(requestStatus, transformResult)
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    /**
     * A null or non-UrlResponse payload becomes CatchUpUrl(null, -1). Unlike getMovieUrl, this
     * fallback does not carry the requested id. A URL that is found is keyed by
     * catchUpProgrammeId.
     */
    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
        val dataSet = api.getCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val movieUrl = (dataSet.body()?.payload as? UrlResponse)?.transformToCatchUpUrl(catchUpProgrammeId)
            DataResult(requestStatus, movieUrl ?: CatchUpUrl(null, -1))
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }
    // TV
    override suspend fun getTvChannelsList(categoryId: List<TvCategory>?): DataResult<TvChannelsDTO> {
        val params = mutableMapOf<String, String>().apply {
            put("categoryId", "0")
        }
        val dataSet = if (coreSystemProvider.isApiVersionV3()) {
            api.getTvChannelsList(params)
        } else {
            // The V2 request also carries type=TV, while V3 is sent categoryId alone.
            params["type"] = "TV"
            api.getTvChannelsListV2(params)
        }
        return if (dataSet.body()?.status.equals("OK")) {
            val result = dataSet.body()?.payload
            // A null payload gives SUCCESS with a DTO whose two lists are empty, so a successful
            // result here never has null data.
            if (result != null) {
                DataResult(
                    RequestStatus.SUCCESS,
                    TvChannelsDTO(channels = result.map { it.transform() },
                        channelAndCategoryIdsDTOList = transformToChannelAndCategorIdsDTO(result, categoryId))
                )
            } else {
                DataResult(
                    RequestStatus.SUCCESS, TvChannelsDTO(channels = emptyList(),
                    channelAndCategoryIdsDTOList = emptyList())
                )
            }
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    /**
     * Categories are sorted by id in ascending order, and allCategory, when given, is inserted at
     * index 0 afterwards, so it leads the list whatever its id. For example, payload ids 3, 1, 2
     * with an allCategory give allCategory, 1, 2, 3; without one the result is 1, 2, 3.
     */
    override suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<List<TvCategory>> {
        val response = api.getTvCategoryList()
        return if (response.body()?.status == "OK") {
            val list = (response.body()?.payload?.map { it.transform() } ?: emptyList())
                .sortedBy { it.id }
                .toMutableList()
            allCategory?.let { list.add(0, allCategory) }
            // This return exits the function from inside the if expression; the else branch
            // supplies the value of the outer return.
            return DataResult(RequestStatus.SUCCESS, list)
        } else
            DataResult(createRequestErrorResult(response))
    }

    override suspend fun getUpdateTimeForTvChannels(): DataResult<List<UpdateTimeItem>> {
        // Picks the V2 channel update endpoint unless the provider reports V3. A null payload
        // yields SUCCESS with an empty list, and a null updated string is parsed as "".
        val response = if (!coreSystemProvider.isApiVersionV3()) api.getUpdateInfoForChannelsV2() else api.getUpdateInfoForChannels()
        if (response.body()?.status == "OK") {
            val resultPayload = response.body()?.payload
            return if (resultPayload != null) {
                DataResult(RequestStatus.SUCCESS, resultPayload.map { UpdateTimeItem(it.id, DateFormatUtils.parseFromStringToZDataFormat(it.updated ?: "")) })
            } else {
                DataResult(RequestStatus.SUCCESS, emptyList())
            }
        } else
            return DataResult(createRequestErrorResult(response))
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        val response = api.getTVUrl(tvChannelId)
        return if (response.body()?.status == "OK") {
            // A missing payload becomes TVUrl(null, -1), still reported as SUCCESS. A URL that is
            // found is tied to tvChannelId by transformToTVUrl.
            DataResult(RequestStatus.SUCCESS, response.body()?.payload?.transformToTVUrl(tvChannelId) ?: TVUrl(null, -1))
        } else
            DataResult(createRequestErrorResult(response))
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        // The request carries seconds. TimeUnit truncates, so 90500 ms becomes 90 s and the
        // sub-second part is lost.
        val body = RewindRequestChannelUrlBody(timeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis))
        val response = api.getRewindTVUrl(tvChannelId, body)
        return if (response.body()?.status == "OK") {
            // A missing payload still gives SUCCESS, with a container whose only set field is
            // tvChannelId.
            DataResult(RequestStatus.SUCCESS, response.body()?.payload?.transformToRewindTVUrlContainer(tvChannelId)
                    ?: RewindTVUrlContainer(null, null, null, tvChannelId, null))
        } else
            DataResult(createRequestErrorResult(response))
    }

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean> {
        // Talks to a separate rewind API built by ApiProvider for the given baseUrl rather than to
        // the api field. Both arguments are asserted non-null with !!.
        val rewindApi = ApiProvider.getRewindApi(baseUrl = baseUrl!!)
        val response = rewindApi.sendContinueMessage(rewindTVUrlId!!)
        // A failure reports the HTTP code and message as COMMON_HTTP_ERROR, with false as data. It
        // does not pass through createRequestErrorResult, so no need-login check runs.
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, true)
        } else
            DataResult(RequestStatus.ERROR(response.message(), null, response.code().toString(), null, InternalErrorResult.COMMON_HTTP_ERROR), false)
    }

    override suspend fun getEpgProgrammes(
            channelsEpgIdList: List<String>,
            fromDate: String,
            toDate: String
    ): DataResult<List<BaseEpgProgrammeListWrapper>> {
        // One request covers all listed channels between fromDate and toDate. Each payload map
        // entry becomes one wrapper, which keeps the entry's key.
        val request = EpgRequest(fromDate, toDate, channelsEpgIdList)
        val response = api.getEPG(request)
        // If fromDate cannot be parsed, the lower bound becomes 0, so the filter below keeps every
        // programme with a non-negative start.
        val actualStartMillis = DateFormatUtils.programmeTimeFromString(fromDate) ?: 0L

        if (response.body()?.status == "OK") {
            val epgList = response.body()?.payload?.map {
                // Missing text fields become "" and unparsable times become 0, and every programme
                // starts as InternalRecordStatus.ABSENT. A programme whose start cannot be parsed
                // gets startMillis 0, so it is dropped whenever the lower bound is above 0. For
                // example, with a bound of 1000, a programme starting at 1000 is kept and one at
                // 900 is dropped.
                val baseEpgProgramStub = it.value.map { tvEpg ->
                    BaseEpgProgramme(
                            stop = tvEpg.stop ?: "",
                            start = tvEpg.start ?: "",
                            startMillis = DateFormatUtils.programmeTimeFromString(tvEpg.start) ?: 0L,
                            stopMillis = DateFormatUtils.programmeTimeFromString(tvEpg.stop) ?: 0L,
                            description = tvEpg.description ?: "",
                            title = tvEpg.title ?: "",
                            recordStatus = InternalRecordStatus.ABSENT
                    )
                }
                // Programmes that start before the requested range are dropped
                BaseEpgProgrammeListWrapper(baseEpgProgramStub.filter { stub -> stub.startMillis >= actualStartMillis }, it.key)
            }

            // A null payload gives SUCCESS with null data, not an empty list.
            return DataResult(RequestStatus.SUCCESS, epgList)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getLibraryRecords(requestBody: LibraryRequestModel): DataResult<LibraryContent> {
        // The request model is converted by transform() before sending. The answer is SUCCESS only
        // for body status OK, and an OK answer with a null payload gives SUCCESS with null
        // content.
        val response = api.getLibraryRecords(requestBody.transform())

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val content: LibraryContent? = payload?.transform()

            DataResult(status, content)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        // Same pattern for a single record: an OK answer with a null payload is SUCCESS with null
        // data.
        val response = api.getLibraryRecord(recordId)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val record: LibraryRecord? = payload?.transform()

            DataResult(status, record)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        val response = api.getLibraryRecordUrl(recordId)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            // recordId is passed into transformToLibraryUrl, so the URL result stays linked to the
            // record it was asked for.
            val url: LibraryUrl? = payload?.transformToLibraryUrl(recordId)

            DataResult(status, url)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun deleteLibraryRecords(recordIds: List<LibraryRecord>): DataResult<Any> {
        // LibraryReq.createRecordsIdsList turns the records into the id list that is sent. Success
        // is isSuccessful, with null data in both outcomes.
        val idsList = LibraryReq.createRecordsIdsList(recordIds)
        val response = api.deleteLibraryRecords(idsList)

        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any> {
        // Success is isSuccessful with null data; a failure goes through createRequestErrorResult.
        val response = api.deleteLibraryRecord(recordId)

        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun startProgrammeRecord(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO> {
        // Start and end arrive in milliseconds and are converted by
        // DateFormatUtils.formatMillisToSeconds before sending. On an OK answer the payload
        // becomes the new record's IdDTO, which is null when the payload is missing.
        val startTimeSeconds = DateFormatUtils.formatMillisToSeconds(startTime)
        val stopTimeSeconds = DateFormatUtils.formatMillisToSeconds(endTime)
        val response = api.startProgrammeRecord(channelId, startTimeSeconds, stopTimeSeconds)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val record: IdDTO? = payload?.transform()

            DataResult(status, record)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    /**
     * Builds the error status for a failed response in one of two ways, chosen by whether the HTTP
     * code is exactly 200. A 200 means the server answered but its body status was not OK, so the
     * body's errorCode and message drive the result. Any other code is mapped from the HTTP code
     * alone and may raise the need-login flag.
     */
    private fun <T> createRequestErrorResult(data: Response<PayloadContainerResponse<T>>): RequestStatus.ERROR {
        // Only 200 takes the body branch. A 204 from a caller that checks the body status lands in
        // the HTTP branch with receivedHTTPErrorCode "204". Callers that check isSuccessful reach
        // this method only for codes outside 200..299.
        return if (data.code() == 200) {
            val code = data.code().toString()
            // toString on a null errorCode gives the string "null". A 200 body with no errorCode
            // therefore reports receivedServerErrorCode "null", while InternalErrorConvert.convert
            // receives the actual null.
            val status = data.body()?.errorCode.toString()
            val message = data.body()?.message ?: ""
            val internalErrorResult = InternalErrorConvert.convert(data.body()?.errorCode)
            // No need-login check runs in this branch, so a no-session error carried in a 200 body
            // sets no flag here.
            return RequestStatus.ERROR(message, null, receivedHTTPErrorCode = code, receivedServerErrorCode = status, internalError = internalErrorResult)
        } else {
            // The HTTP code as a string, for example "401", is what InternalErrorConvert maps to
            // an internal error. The need-login flag is raised at once if that error counts as
            // no-session.
            val internalErrorResult = InternalErrorConvert.convert(data.code().toString())
            checkForRiseReloginFlagInCaseOfNoSession(internalErrorResult)
            val code = data.code().toString()
            RequestStatus.ERROR(data.message() ?: "", null, receivedHTTPErrorCode = code, internalError = internalErrorResult)
        }
    }

    // Without a parsed error value, the error body is read as a payload container
    private fun <T> createRequestErrorResultNew(
        data: Response<PayloadContainerResponse<T>>,
        errorValue: PayloadContainerResponse<T>?
    ): RequestStatus.ERROR {
        val errorCode = errorValue ?: Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            data.errorBody()?.string(),
            TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        ) as PayloadContainerResponse<T>
        val internalErrorResult =
            InternalErrorConvert.convertNewType(
                data.code().toString(),
                errorCode.errorCode
            )

        val code = data.code().toString()
        return RequestStatus.ERROR(
            data.message() ?: "",
            null,
            receivedHTTPErrorCode = code,
            receivedServerErrorCode = errorValue?.errorCode,
            internalError = internalErrorResult
        )
    }

    override suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit> {
        SPlog.d("SendStatistic", "send")
        // headerRequestId is passed as its own argument to sendStatistic. Success is isSuccessful,
        // and each outcome is logged through SPlog before the result is returned.
        val response = api.sendStatistic(collection, headerRequestId)
        return if (response.isSuccessful) {
            SPlog.d("sendStatistic", "Success")
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            SPlog.d("sendStatistic", "Fail")
            DataResult(createRequestErrorResult(response), null)
        }
    }

    // Implementation of ApiGet that calls the remote API.
    override suspend fun continueSession(): DataResult<Unit> {
        // Success is isSuccessful. A non-2xx answer goes through createRequestErrorResult, whose
        // HTTP branch raises the need-login flag when the code maps to a no-session error.
        val response = api.continueSession()
        return if (response.isSuccessful) DataResult(RequestStatus.SUCCESS, null) else DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun refreshSession(): DataResult<Unit> {
        // Same handling as continueSession, for the refresh endpoint.
        val response = api.refreshSession()
        return if (response.isSuccessful) DataResult(RequestStatus.SUCCESS, null) else DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun getAnnouncement(): DataResult<AnnouncementList> {
        val response = api.getAnnouncements()
        // Any body whose status is not OK, a missing body included, is an error. On success the
        // AnnouncementList payload is returned untransformed and may be null.
        return if (response.body()?.status != "OK") DataResult(createRequestErrorResult(response), null)
        else DataResult(RequestStatus.SUCCESS, response.body()?.payload)
    }

    override suspend fun getTvShowsCategories(): DataResult<List<TvShowCategory>> {
        val response = api.getTvShowsCategories()
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            // Categories come from the payload's content list; a null payload or null content
            // gives SUCCESS with an empty list.
            val categoriesList = response.body()?.payload?.content?.map { it.transformToTvShowCategory() } ?: emptyList()
            DataResult(RequestStatus.SUCCESS, categoriesList)
        }
    }

    override suspend fun getTvShowsSubCategories(categoryId: Int): DataResult<List<TvShowCategory>> {
        val response = api.getTvShowsSubCategories(categoryId)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            // Same mapping as getTvShowsCategories, applied to the subcategories of categoryId.
            val categoriesList = response.body()?.payload?.content?.map { it.transformToTvShowCategory() } ?: emptyList()
            DataResult(RequestStatus.SUCCESS, categoriesList)
        }
    }

    override suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        // The favourites argument is added only when isOnlyFavorite is true, as the string "true".
        // Otherwise the overload without it is called, so the parameter is omitted rather than
        // sent as "false", unlike in getMoviePage.
        val response = if (requestModel.isOnlyFavorite) api.getTvShows(requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy,
            requestModel.sort.sortOrder, requestModel.categoryId, requestModel.isOnlyFavorite.toString())
        else api.getTvShows(requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy,
            requestModel.sort.sortOrder, requestModel.categoryId)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            val result = response.body()?.payload?.let { it.transformToTvShow() }
            DataResult(RequestStatus.SUCCESS, result)
        }
    }

    override suspend fun getTvShowsByIds(ids: List<Int>): DataResult<Content<TvShow>> {
        // All ids go in one request; an OK answer with a null payload gives SUCCESS with null
        // data.
        val response = api.getTvShowsByIds(ids)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            val result = response.body()?.payload?.let { it.transformToTvShow() }
            DataResult(RequestStatus.SUCCESS, result)
        }
    }

    override suspend fun getTvShowsUpdatedInfo(): DataResult<List<UpdateTimeItem>> {
        val response = api.getTvShowListUpdatedInfo()
        return if (response.body()?.status != "OK") DataResult(createRequestErrorResult(response), null)
        else {
            // The elvis covers a null payload by giving SUCCESS with an empty list; a null updated
            // string is parsed as "".
            response.body()?.payload?.let {
                DataResult(RequestStatus.SUCCESS,
                    it.map { item ->
                        UpdateTimeItem(id = item.id, DateFormatUtils.parseFromStringToZDataFormat(item.updated ?: ""))
                    })
            } ?: DataResult(RequestStatus.SUCCESS, emptyList())
        }
    }

    // TV show requests: trailers, seasons, episodes, episode URLs and the watched-marking calls.
    // Each one calls the API and maps the response.
    override suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        // A missing payload gives SUCCESS with TvShowUrl(null, tvShowId), which keeps the show id.
        val result = api.getTvShowTrailerUrl(tvShowId)
        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowsSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        // Paging, search and sort values come from requestModel. An OK answer with a null payload
        // gives SUCCESS with null data.
        val result = api.getTvShowsSeasons(tvShowId = tvShowId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowSeasons())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodes(requestModel: TvShowRequestModel, tvShowId: Int): DataResult<Content<TvShowEpisode>> {
        // Episodes across the whole show, paged like getTvShowsSeasons; the categoryId and
        // favourites fields of requestModel are not sent here.
        val result = api.getTvShowEpisodes(tvShowId = tvShowId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowEpisodes())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodesForSeason(requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int): DataResult<Content<TvShowEpisode>> {
        // Same as getTvShowEpisodes but scoped to seasonId, through the season endpoint.
        val result = api.getTvShowEpisodesForSeason(tvShowId = tvShowId,
                seasonId = seasonId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowEpisodes())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int): DataResult<TvShowUrl> {
        // The URL result is keyed by tvShowId, not episodeId, and a missing payload gives
        // TvShowUrl(null, tvShowId).
        val result = api.getTvShowEpisodeUrl(tvShowId = tvShowId,
                episodeId = episodeId)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowUrlForSeasonedEpisode(tvShowId: Int, episodeId: Int, seasonId: Int): DataResult<TvShowUrl> {
        // Same as getTvShowEpisodeUrl via the season endpoint; the result is again keyed by
        // tvShowId.
        val result = api.getTvShowUrlForSeasonedEpisode(tvShowId = tvShowId,
                episodeId = episodeId,
                seasonId = seasonId)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun markTvShowSeasonedEpisodeAsWatched(tvShowId: Int, seasonId: Int, episodeId: Int): DataResult<Any> {
        // Success is isSuccessful with null data. The seasoned and unseasoned variants below
        // differ only in the endpoint they call.
        val result = api.markTvShowSeasonedEpisodeAsWatched(tvShowId, seasonId, episodeId)
        return if (result.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, episodeId: Int): DataResult<Any> {
        val result = api.markTvShowEpisodeAsWatched(tvShowId, episodeId)
        return if (result.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    /**
     * Both the success and the error result are built by the transform extension on the countries
     * response; nothing else is checked here.
     */
    override suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>> = api.getCountries(platform).transformToCoгntries()
    override suspend fun getAllCarouselsFeatured(dateTime: String?): DataResult<List<FeaturesContentDTO>> {
        // Each payload item is transformed in order, and a null payload and an empty one both give
        // SUCCESS with an empty list.
        val result = api.getAllCarouselsFeatured(dateTime)
        return if (result.body()?.status == "OK") {
            val data = ArrayList<FeaturesContentDTO>()
            result.body()?.payload?.forEach {
                data.add(it.transformToFeaturedCarouselContentEntities())
            }
            if (result.body()?.payload != null) DataResult.success(data)
            else DataResult.success(emptyList())
        } else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getChatKeySet(): DataResult<ChatKeySet> {
        // An OK answer with a null payload still gives SUCCESS, with both keys null in the
        // ChatKeySet.
        val result: Response<PayloadContainerResponse<PubNubResponse>> = api.getChatKeys()
        if (result.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                ChatKeySet(result.body()?.payload?.publishKey, result.body()?.payload?.subscriberKey)
            )
        } else return DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getBanners(): DataResult<BannersNetResult> {
        // Banners arrive as collections of bundles. The bundles of all collections are flattened
        // in order into one list, while the scroll settings are single values for the whole
        // result.
        val result = api.getBanners()
        if (result.body()?.status == "OK") {

            val listBunners: List<Banners>? = result.body()?.payload
            var autoScrollEnabled = false
            var autoScrollIn = 0
            // The loop overwrites both values on each pass, so the last collection's settings win.
            // For example, collections with (true, 5) then (false, 8) give false and 8. A null or
            // empty list leaves false and 0.
            listBunners?.forEach { banner ->
                autoScrollEnabled = banner.autoScrollEnabled
                autoScrollIn = banner.autoScrollIn
            }

            val bunners = listBunners?.flatMap { collections ->
                collections.bannerBundles.map {
                    transformToBannersContentEntities(it)
                }
            } ?: emptyList()
            val bannersNetResult = BannersNetResult(autoScrollEnabled, autoScrollIn, bunners)
            return DataResult(RequestStatus.SUCCESS, bannersNetResult)
        }
        return DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig> {
        // Both the status and the mapping are decided inside transformToConfig.
        return api.getFingerPrintConfig().transformToConfig()
    }

    override suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isFavorite: Boolean, isWatched: Boolean?): DataResult<Any> {
        // The body takes vodId, isWatched and isFavorite in that order, which differs from the
        // parameter order. A null isWatched is passed on as null.
        val body = WatchedFavoriteMovieTypeRequestBody(vodId, isWatched, isFavorite)
        val result = api.addRemoveFavoritesWatchedStateMovie(vodId, body)
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, null)
        else DataResult(createRequestErrorResult(result), null)
    }


    override suspend fun addRemoveFavoritesStateChannels(channelId: Int, isFavorite: Boolean): DataResult<Any> {
        // Success here carries Unit as data, not null as in most isSuccessful checks in this
        // class; the radio and TV show variants below do the same.
        val result = api.addRemoveFavoritesStateChannels(channelId, FavoriteBaseTypeRequestBody(channelId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun addRemoveFavoritesStateRadio(channelId: Int, isFavorite: Boolean): DataResult<Any> {
        val result = api.addRemoveFavoritesStateRadio(channelId, FavoriteBaseTypeRequestBody(channelId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun addRemoveFavoritesStateTvShow(tvShowId: Int, isFavorite: Boolean): DataResult<Any> {
        val result = api.addRemoveFavoritesStateTvShow(tvShowId, FavoriteBaseTypeRequestBody(tvShowId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

    /*
     * Turns Api responses into DataResult values. Every error path reports the HTTP code as a string
     * in receivedHTTPErrorCode and maps it, with the server's errorCode, through InternalErrorConvert.
     */
    override suspend fun getFeaturesInformation(platform: String?): DataResult<FeaturesDataDto> {
        // Three outcomes. A 2xx answer with no errorCode reports the three flags from the payload,
        // each false when missing. A 2xx answer with an errorCode is an ERROR whose registration
        // and reset flags are forced to false, while the Facebook flag is still read from the
        // body. A non-2xx answer parses the error body for errorCode; Retrofit's body() is null
        // then, so all three flags are false.
        val response = api.getFeaturesInformation(platform)

        if (response.isSuccessful) {
            return if (response.body()?.errorCode == null) {
                DataResult(
                    requestStatus = RequestStatus.SUCCESS,
                    data = FeaturesDataDto(
                        response.body()?.payload?.isRegistrationEnabled ?: false,
                        response.body()?.payload?.isResetPasswordEnabled ?: false,
                        response.body()?.payload?.isFacebookEnabled ?: false
                    )
                )
            } else {
                val body = response.body() ?: Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(response.errorBody()?.string(), object : TypeToken<PayloadContainerResponse<ConfirmationEmailResponse>>() {}.type)

                val errorCode: InternalErrorResult = InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)

                DataResult(
                    requestStatus = RequestStatus.ERROR(response.message() ?: "", null, receivedServerErrorCode = response.body()?.errorCode, receivedHTTPErrorCode = response.code().toString(), internalError = errorCode),
                    data = FeaturesDataDto(
                        false,
                        false,
                        response.body()?.payload?.isFacebookEnabled ?: false
                    )
                )
            }
        } else {
            // The error body is read once and parsed as a container of FeaturesDataResponse. Only
            // its errorCode is used, both as receivedServerErrorCode and, together with the HTTP
            // code string, in convertNewType.
            val body = Gson().fromJson<PayloadContainerResponse<FeaturesDataResponse>>(response.errorBody()?.string(), object : TypeToken<PayloadContainerResponse<FeaturesDataResponse>>() {}.type)

            val errorCode: InternalErrorResult = InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)

            return DataResult(
                requestStatus = RequestStatus.ERROR(response.message() ?: "", null, receivedServerErrorCode = body.errorCode, receivedHTTPErrorCode = response.code().toString(), internalError = errorCode),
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
        // Every outcome is reported as SUCCESS, so callers must test appId and clientToken for
        // null to know whether a configuration arrived. A 2xx answer with an errorCode is treated
        // like a failed request.
        val response = api.getSocialLoginInformation()

        return if (response.isSuccessful) {
            if (response.body()?.errorCode == null) {
                DataResult(
                    requestStatus = RequestStatus.SUCCESS,
                    data = SocialLoginDto(
                        response.body()?.payload?.appId,
                        response.body()?.payload?.clientToken
                    )
                )
            } else {
                DataResult(
                    requestStatus = RequestStatus.SUCCESS,
                    data = SocialLoginDto(
                        null,
                        null
                    )
                )
            }
        } else {
            DataResult(
                requestStatus = RequestStatus.SUCCESS,
                data = SocialLoginDto(
                    null,
                    null
                )
            )
        }
    }

    override suspend fun registerSubscriber(
        platform: String?,
        subscriber: Subscriber?
    ): DataResult<RegisterData> {
        // A null subscriber sends null email, password and username.
        val response = api.registerSubscriber(
            platform,
            SubscriberRequestBody(subscriber?.email, subscriber?.password, subscriber?.username)
        )

        // Three outcomes. A 2xx answer with body status OK is mapped by transformToRegisterData. A
        // 2xx answer without OK goes through createRequestErrorResult, which for HTTP 200 takes
        // its codes from the body. A non-2xx answer parses the error body.
        return if (response.isSuccessful) {
            if (response.body()?.status.equals("OK")) {
                response.transformToRegisterData()
            } else {
                DataResult(requestStatus = createRequestErrorResult(response), data = null)
            }
        } else {
            // The error body is parsed as a SubscriberEntityResponse container. The safe calls
            // handle a null parse result, leaving the server code null both in the ERROR and in
            // convertNewType.
            val body = Gson().fromJson<PayloadContainerResponse<SubscriberEntityResponse>>(
                response.errorBody()?.string(),
                object :
                    TypeToken<PayloadContainerResponse<SubscriberEntityResponse>>() {}.type
            )

            val errorCode: InternalErrorResult =
                InternalErrorConvert.convertNewType(response.code().toString(), body?.errorCode)

            DataResult(
                requestStatus = RequestStatus.ERROR(
                    response.message() ?: "",
                    null,
                    receivedServerErrorCode = body?.errorCode,
                    receivedHTTPErrorCode = response.code().toString(),
                    internalError = errorCode
                ),
                data = null
            )
        }
    }

    override suspend fun checkRegisterStatus(
        platform: String?,
        id: String?,
        subscriber: Subscriber?,
        macAddress: String?,
        serialNumber: String?
    ): DataResult<RegisterStatus> {
        // Missing subscriber fields are sent as "" rather than null, and sendEmail is always true.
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

        // Success needs body status OK, and the payload's status value is mapped by
        // getRegisterStatusByValue. A 2xx answer without OK also lands in the error branch. There
        // errorBody() is null, so both parses below yield null, and the result carries only the
        // HTTP code and whatever getRegisterStatusByValue returns for null.
        return if (response.body()?.status.equals("OK")) {
            DataResult.success(getRegisterStatusByValue(response.body()?.payload?.status))
        } else {
            // The error body can be consumed only once, so it is read a single time for both parses.
            val errorBodyString = response.errorBody()?.string()

            // The first parse reads the payload's register status, which is returned as data even
            // though the request failed.
            val body = Gson().fromJson<PayloadContainerResponse<RegisterStatusResponse>>(
                errorBodyString,
                object :
                    TypeToken<PayloadContainerResponse<RegisterStatusResponse>>() {}.type
            )

            // The second parse reads the same text with a ConfirmationEmailResponse payload type.
            // Only its errorCode is used, to build the internal error, while
            // receivedServerErrorCode is left null.
            val bodyFail = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
                errorBodyString,
                object :
                    TypeToken<PayloadContainerResponse<ConfirmationEmailResponse>>() {}.type
            )

            val errorCode: InternalErrorResult =
                InternalErrorConvert.convertNewType(response.code().toString(), bodyFail?.errorCode)

            DataResult(
                requestStatus = RequestStatus.ERROR(
                    response.message() ?: "",
                    null,
                    receivedServerErrorCode = null,
                    receivedHTTPErrorCode = response.code().toString(),
                    internalError = errorCode
                ),
                data = getRegisterStatusByValue(body?.payload?.status)
            )
        }
    }

    override suspend fun retrieveVerifyCode(
            platform: String?,
            id: String?
    ): DataResult<Any> {
        val response = api.retrieveVerifyCode(
                platform,
                IdRequestBody(id)
        )
        // Success is isSuccessful with Unit as data. On failure the error body is parsed with
        // ResponseBody as the payload type, and only its errorCode is used.
        return if (response.isSuccessful) {
            DataResult(requestStatus = RequestStatus.SUCCESS, Unit)
        } else {
            val body = Gson().fromJson<PayloadContainerResponse<ResponseBody>>(
                    response.errorBody()?.string(),
                    object :
                            TypeToken<PayloadContainerResponse<ResponseBody>>() {}.type
            )

            val errorCode: InternalErrorResult =
                    InternalErrorConvert.convertNewType(response.code().toString(), body.errorCode)
            DataResult(
                    requestStatus = RequestStatus.ERROR(
                            response.message() ?: "",
                            null,
                            receivedServerErrorCode = body.errorCode,
                            receivedHTTPErrorCode = response.code().toString(),
                            internalError = errorCode
                    ),
                    data = null
            )
        }
    }

    override suspend fun sendVerifyCode(platform: String?, id: String?, code: String?): DataResult<EmailConfirmationDto> {
        val verifyResponse = api.sendVerifyCode(platform, EmailVerificationDtoRequest(id, code))
        // Success returns the remaining seconds and email from the body. On failure the error body
        // is parsed as a ConfirmationEmailResponse container, and the resulting ERROR still
        // carries remainsSeconds and email from it.
        if (verifyResponse.isSuccessful)
            return DataResult(
                RequestStatus.SUCCESS,
                EmailConfirmationDto(verifyResponse.body()?.payload?.remainsSeconds, verifyResponse.body()?.payload?.email)
            )
        val result2 = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        )
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, receivedHTTPErrorCode = verifyResponse.code().toString(), receivedServerErrorCode = result2.errorCode, internalError = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            EmailConfirmationDto(result2.payload?.remainsSeconds, result2.payload?.email)
        )
    }

    override suspend fun initiateResetPasswordProcess(platform: String?, account: String?): DataResult<RegisterData> {
        val verifyResponse = api.initiateResetPasswordProcess(platform, EmailRequestDto(account))
        // transformToRegisterData is applied to the response on both paths. On success only its
        // data is kept, under a fresh SUCCESS; on failure that data is paired with an ERROR built
        // from the parsed error body.
        if (verifyResponse.isSuccessful)
            return DataResult(RequestStatus.SUCCESS, verifyResponse.transformToRegisterData().data)
        val result2 = Gson().fromJson<PayloadContainerResponse<SubscriberEntityResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, SubscriberEntityResponse::class.java).type
        )
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, receivedHTTPErrorCode = verifyResponse.code().toString(), receivedServerErrorCode = result2.errorCode, internalError = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            verifyResponse.transformToRegisterData().data
        )
    }

    override suspend fun retrievePasswordVerifyCode(platform: String?, seasonId: String?, email: String?): DataResult<Long> {
        // The request identifies the reset session by seasonId in IdRequestBody. Success carries
        // null data, and a failure returns remainsSeconds from the parsed error body as data.
        val verifyResponse = api.resendPasswordResetCode(platform, IdRequestBody(seasonId = seasonId))
        if (verifyResponse.isSuccessful)
            return DataResult(RequestStatus.SUCCESS, null)
        val result2 = Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        )
        return DataResult(
            RequestStatus.ERROR(verifyResponse.message() ?: "", null, receivedHTTPErrorCode = verifyResponse.code().toString(), receivedServerErrorCode = result2.errorCode, internalError = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)),
            result2.payload?.remainsSeconds
        )
    }

    override suspend fun resetPassword(
        platform: String?,
        seasonId: String?,
        password: String?,
        resetCode: String?
    ): DataResult<Any> {

        val verifyResponse = api.resetPassword(
            platform,
            NewPasswordRequestBody(
                seasonId = seasonId, newResetPassword = password, resetCode = resetCode
            )
        )

        // Success is isSuccessful with null data. On failure only the errorCode of the parsed
        // error body is used, together with the HTTP code, to build the ERROR.
        if (verifyResponse.isSuccessful) return DataResult(RequestStatus.SUCCESS, null)
        val result2 = Gson().fromJson<PayloadContainerResponse<okhttp3.ResponseBody>>(
            verifyResponse.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
        )
        return DataResult(RequestStatus.ERROR(verifyResponse.message() ?: "", null, receivedHTTPErrorCode = verifyResponse.code().toString(), receivedServerErrorCode = result2.errorCode, internalError = InternalErrorConvert.convertNewType(verifyResponse.code().toString(), result2.errorCode)), null)
    }

    override suspend fun confirmResetPasswordCode(
        platform: String?,
        seasonId: String?,
        resetCode: String?
    ): DataResult<Any> {
        // Same handling as resetPassword, for the step that confirms the reset code.
        val response = api.confirmResetPasswordCode(platform, ConfirmResetPasswordRequestBody(seasonId = seasonId, resetCode = resetCode))
        if (response.isSuccessful) {
            return DataResult(RequestStatus.SUCCESS, null)

        } else {
            val parsedResponse = Gson().fromJson<PayloadContainerResponse<okhttp3.ResponseBody>>(
                response.errorBody()?.string(), TypeToken.getParameterized(PayloadContainerResponse::class.java, ResponseBody::class.java).type
            )
            return DataResult(
                RequestStatus.ERROR(
                    response.message() ?: "", null, receivedHTTPErrorCode = response.code().toString(), receivedServerErrorCode = parsedResponse.errorCode, internalError = InternalErrorConvert.convertNewType(response.code().toString(), parsedResponse.errorCode)
                ), null
            )
        }
    }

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
    ): DataResult<Content<Vod>> {
        val content: DataResult<Content<Vod>>
        // The api call takes loadSize before page, the reverse of this method's parameters.
        // Success needs body status OK, and a null payload gives SUCCESS with null content.
        val response = api.getVodsContinueWatching(loadSize, page, sortBy, sortOrder)
        if (response.body()?.status == "OK") content = DataResult(
            RequestStatus.SUCCESS,
            response.body()?.payload?.transformToVodContinueWatching()
        )
        else content = DataResult(createRequestErrorResult(response), null)
        return content
    }

    override suspend fun addContinueWatchingEpisode(tvShowId: Int, seasonId: Int?, episodeId: Int, stoppedTime: Int): DataResult<Unit> {
        val result: DataResult<Unit>
        // The season-scoped endpoint is used only when seasonId is non-null, and both paths send
        // the same body holding stoppedTime. Success needs body status OK, and an error result
        // carries Unit rather than null as data.
        if (seasonId != null) {
            val continueWatchingDto = VodContinueWatchingRequestBody(stoppedTime = stoppedTime)
            val bodyResponse = api.addContinueWatchingTvShowEpisodeWithSeason(tvShowId, seasonId, episodeId, continueWatchingDto)

            val status = bodyResponse.body()?.status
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
        // seasonId selects the endpoint as in addContinueWatchingEpisode. An OK answer with a null
        // payload gives SUCCESS with null data.
        if (seasonId != null) {
            val response = api.getTvShowEpisodeByIdWithSeason(tvShowId, seasonId, episodeId)
            val status = response.body()?.status

            if (status.equals("OK")) {
                val transformedBody = response.body()?.payload?.transformToTvShowEpisode()

                result = DataResult(RequestStatus.SUCCESS, transformedBody)

            } else {
                val errorStatus = createRequestErrorResult(response)
                result = DataResult(errorStatus, null)
            }
        } else {
            val response = api.getTvShowEpisodeById(tvShowId, episodeId)
            val status = response.body()?.status

            if (status.equals("OK")) {
                val transformedBody = response.body()?.payload?.transformToTvShowEpisode()

                result = DataResult(RequestStatus.SUCCESS, transformedBody)

            } else {
                val errorStatus = createRequestErrorResult(response)
                result = DataResult(errorStatus, null)
            }
        }
        return result
    }

    override suspend fun getTvShowSeasonById(tvShowId: Int, seasonId: Int): DataResult<TvShowSeason> {
        val result: DataResult<TvShowSeason>
        // Fetches one season by id; an error result carries null data.
        val response = api.getTvShowSeasonById(tvShowId, seasonId)
        val status = response.body()?.status

        if (status.equals("OK")) {
            val transformedBody = response.body()?.payload?.transformToTvShowSeason()

            result = DataResult(RequestStatus.SUCCESS, transformedBody)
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

        // Success carries null data and an error carries Unit.
        val status = bodyResponse.body()?.status
        if (status.equals("OK")) {
            result = DataResult(RequestStatus.SUCCESS, null)
        } else {
            val errorStatus = createRequestErrorResult(bodyResponse)
            result = DataResult(errorStatus, Unit)
        }
        return result
    }

    override suspend fun setTvShowWatchedState(tvShowId: Int, seasonId: Int?, episodeId: Int, isWithSeason: Boolean): DataResult<Boolean> {
        val result: DataResult<Boolean>
        // The season endpoint is used only when isWithSeason is true and seasonId is non-null;
        // isWithSeason true with a null seasonId falls back to the episode endpoint. The data is
        // true on an OK answer and false otherwise.
        val bodyResponse = if (isWithSeason && seasonId != null) {
            api.setTvShowEpisodeWatchedStateWithSeason(tvShowId, seasonId, episodeId)
        } else {
            api.setTvShowEpisodeWatchedState(tvShowId, episodeId)
        }

        val status = bodyResponse.body()?.status
        if (status.equals("OK")) {
            result = DataResult(RequestStatus.SUCCESS, true)
        } else {
            val errorStatus = createRequestErrorResult(bodyResponse)
            result = DataResult(errorStatus, false)
        }
        return result
    }

    override suspend fun changePassword(platform: String?, changePasswordDto: ChangePasswordDto?): DataResult<Any> {
        // A null dto sends null for all three fields.
        val changeRequest = ChangePasswordRequest(changePasswordDto?.password,
                changePasswordDto?.newPassword,
                changePasswordDto?.isNeedLogOut)
        val response = api.changeSubscriberPassword(platform, changeRequest)
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            val errorResponseBody = response.errorBody()
            // The error body is parsed once. RequestStatus.ERROR is filled positionally: message,
            // no throwable, HTTP code, server errorCode, then the internal error from
            // convertNewType.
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

    override suspend fun changeUsername(platform: String?, usernameDto: ChangeUsernameDto?): DataResult<Any> {
        // Same flow as changePassword, with only the username sent.
        val changeRequest = ChangeUsernameRequest(usernameDto?.username)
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

    /**
     * Only raises the flag, never clears it, and isNoSessionError decides which internal errors
     * count. It is called from createRequestErrorResult's non-200 branch and from getProfiles,
     * updateProfile, activateProfile, deleteProfile and createProfile.
     */
    private fun checkForRiseReloginFlagInCaseOfNoSession(internalError: InternalErrorResult) {
        if (isNoSessionError(internalError)) coreSystemProvider.setNeedLogin(true)
    }

    companion object {
        /**
         * getToA and createFirstProfile compare the body status against this constant; the other
         * methods compare against the literal "OK", which has the same value.
         */
        const val OK = "OK"
    }
}
