package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.login.transform
import com.tordanor.android.data_net.login.transformToProfiles
import com.tordanor.android.data_net.login.entity.LoginRequestData
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.ToAAccept
import com.tordanor.android.data_net.push.PushTokenEntity
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.repository.gateways.net.ApiGet
import java.net.URL
import javax.inject.Inject
import retrofit2.Response

class ApiGetImpl @Inject constructor(
    private var appCertificateProvider: AppCertificateProvider,
    private val beginServerUrl: String,
    private val announcementsProcessing: AnnouncementsProcessing,
    private val coreSystemProvider: SystemProvider,
) : ApiGet {
    /**
     * Built once against beginServerUrl; redirect, resetRedirect and reCreateApiMechanism replace
     * it, so every call uses whichever instance was assigned last.
     */
    private var api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)

    init {
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    override val currentServerUrl: URL?
        get() = ApiProvider.getServerUrl()
    override val currentServerHost: String
        get() = ApiProvider.getServerHost()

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

    override suspend fun redirect(newServerUrl: String) {
        // Retrofit requires a base URL ending in '/', so for example "host/api" becomes
        // "host/api/" and an existing slash is left alone.
        var correctUrl = newServerUrl
        if (!correctUrl.endsWith('/')) {
            correctUrl += '/'
        }
        // QA tooling is told the new URL before the client is rebuilt against it.
        QAUtils.onUrlWasChanged(correctUrl)
        api = ApiProvider.api(appCertificateProvider, correctUrl, announcementsProcessing, coreSystemProvider)
    }

    override suspend fun resetRedirectSuspend() {
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    override fun resetRedirect() {
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    /**
     * Rebuilds against the server ApiProvider currently reports, so an active redirect is kept and
     * not reset to beginServerUrl.
     */
    override fun reCreateApiMechanism() {
        api = ApiProvider.api(
            appCertificateProvider,
            currentServerUrl.toString(),
            announcementsProcessing,
            coreSystemProvider
        )
    }

    override suspend fun getToA(): DataResult<LoginAnnouncement> {
        val response = api.getToAMessage()
        // Success is judged by the body's status string, not the HTTP code; a missing body counts
        // as an error.
        if (response.body()?.status == OK) {
            // Only the first announcement is used; an empty or missing list still gives SUCCESS
            // with null message and subject.
            val singleAnnouncement = (response.body()?.payload as AnnouncementList?)?.announcements?.getOrNull(0)

            return DataResult(
                RequestStatus.SUCCESS,
                LoginAnnouncement(
                    singleAnnouncement?.Message,
                    singleAnnouncement?.Subject,
                    (response.body()?.payload as AnnouncementList?)?.tokens
                )
            )
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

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

    override suspend fun createFirstProfile(defaultName: String): DataResult<IdDTO> {
        val response = api.createFirstProfile(ProfileEntityResponse(name = defaultName))
        // Needs both an OK status and a non-null id; an OK body without an id falls through to the
        // error result.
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
        deviceType: String,
        accessToken: String?
    ): DataResult<LoginNetResult> {
        // A non-empty accessToken marks the login as FACEBOOK; null or empty leaves the type null.
        val typeOfLogin =
            if (accessToken.isNullOrEmpty()) null else LoginModel.LoginType.FACEBOOK.toString()
        // Arguments are positional, so this order, with authCode before securityCode, must follow
        // LoginRequestData's parameters.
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
        val response = api.login(deviceType, loginRequestData)

        var loginDTO = transform(response)
        when (loginDTO.requestStatus == RequestStatus.SUCCESS) {
            true -> {
                // The session cookie is stored only after a successful login.
                ApiProvider.setCookie()
            }
            false -> {
                (loginDTO.requestStatus as RequestStatus.ERROR).internalError
                // Any non-SUCCESS status is taken to be ERROR; another subtype would throw
                // ClassCastException here.
                val currentERROR = loginDTO.requestStatus as RequestStatus.ERROR
                val newError = mutateIfNeededNoSessionToAuthNoSession(currentERROR)
                loginDTO = DataResult(newError, loginDTO.data)
            }
        }
        return loginDTO
    }

    override suspend fun logout(): DataResult<Unit> {
        val response = api.logout()
        // Logout is judged by the HTTP result alone, unlike the body status check used for ToA and
        // profiles.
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

    override suspend fun getProfiles(): DataResult<List<Profile>> {
        val response = transformToProfiles(api.getProfiles())
        if (response.requestStatus is RequestStatus.ERROR) {
            // On a profiles error the relogin check runs as a side effect; the result is returned
            // unchanged either way.
            checkForRiseReloginFlagInCaseOfNoSession((response.requestStatus as RequestStatus.ERROR).internalError)
        }
        return response
    }

    companion object {
        /**
         * Status value in a response body that marks a successful request.
         */
        const val OK = "OK"
    }
}
