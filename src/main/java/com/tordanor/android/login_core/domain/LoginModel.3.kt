package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider

class LoginModel {
    private lateinit var loginDomainState: LoginDomainState
    private lateinit var repository: LoginRepository
    private lateinit var coreSystemProvider: SystemProvider
    private lateinit var loginSystemProvider: LoginSystemProvider

    private var isNeedLogOutFacebook: Boolean = false

    /**
     * The first three checks may return a screen state without contacting the server. Only after
     * them does doLogin run and its status get mapped to the next state.
     */
    suspend fun login(
        valPid: String?,
        validUserName: String?,
        validPassword: String?,
        validLinkCode: String?,
        validSecurityCode: String? = null,
        accessToken: String? = null
    ): LoginModelLogicResult {
        // On NoraGo an empty pid falls back to the stored one, and a non-empty pid is saved, so a
        // later call with no pid reuses it.
        var validPid = valPid
        if (loginSystemProvider.isNoraGo) {
            if (validPid.isNullOrEmpty()) validPid = repository.pid
            else repository.savePid(validPid)
        }
        val macAddress = repository.loginStoredSystemData.macAddress
        val serialNumber = repository.loginStoredSystemData.serialNumber

        // --------------------------- if begin screen
        if (!isAutoLogin() && isFirstAppLaunch() && macAddress.isEmpty() && serialNumber.isEmpty()) {
            // A REQUEST state wraps the screen that started it, so the screen is taken from
            // previousState and not from the request itself.
            val requestState = (getLoginDomainState() as? LoginDomainState.REQUEST)?.previousState ?: getLoginDomainState()
            var loginState = when {
                requestState is LoginDomainState.PROVIDER -> requestState
                requestState is LoginDomainState.CREDENTIALS_TYPE_SELECTION -> requestState
                requestState is LoginDomainState.CREDENTIALS_LINK -> requestState
                requestState is LoginDomainState.CREDENTIALS_US_PSW -> requestState
                else -> LoginDomainState.THEME_SELECT
            }
            // On NoraGo a provider must be chosen before credentials, so any credential screen is
            // replaced by PROVIDER.
            if (loginSystemProvider.isNoraGo && (requestState is LoginDomainState.CREDENTIALS_TYPE_SELECTION || requestState is LoginDomainState.CREDENTIALS_LINK || requestState is LoginDomainState.CREDENTIALS_US_PSW))
                loginState = LoginDomainState.PROVIDER(null, true)
            setLoginDomainState(loginState)

            val features = setupIsFeaturesData()
            // The cast assumes checkIsWG0062 is true only for an ERROR status; any other status
            // here would throw ClassCastException.
            if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
            )
            return LoginModelLogicResult(getLoginDomainState())
        }
        // ---------------------------------------------

        // --------------------------- if previous state is success or begin
        if (!isAutoLogin() && isStoredLoginDataEmpty() && !isFirstAppLaunch() && (getPreviousLoginDomainState() is LoginDomainState.SUCCESS || getPreviousLoginDomainState() is LoginDomainState.BEGIN)) {
            if (loginSystemProvider.isNoraGo) {
                if (validPid.isNullOrEmpty()) {
                    setLoginDomainState(LoginDomainState.PROVIDER(null, isFirstAppLaunch()))
                    return LoginModelLogicResult(getLoginDomainState())
                } else if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty() && validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                    isNeedLogOutFacebook = true
                    setLoginDomainState(
                        LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    )
                    doRedirect(validPid)
                    val features = setupIsFeaturesData()
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    // The selection state is rebuilt after doRedirect and the feature load, so the
                    // register and Facebook flags are read again once both have run. The state set
                    // before the redirect shows only while they are in progress.
                    isNeedLogOutFacebook = true
                    setLoginDomainState(
                        LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    )
                    return LoginModelLogicResult(getLoginDomainState())
                }
            } else {
                // Here the features are loaded before the state is built, so its flags already
                // reflect them. A geo-block check still overrides the result.
                if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty() && validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                    val features = setupIsFeaturesData()
                    isNeedLogOutFacebook = true
                    setLoginDomainState(
                        LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    )
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    return LoginModelLogicResult(getLoginDomainState())
                }
            }
        }
        // ---------------------------------------------

        // ----------------------------- if PROVIDER state
        if (!isAutoLogin() && validPid.isNullOrEmpty() && loginSystemProvider.isNoraGo) {
            setLoginDomainState(LoginDomainState.PROVIDER(null, isFirstAppLaunch()))
            return LoginModelLogicResult(getLoginDomainState())
        }
        // ---------------------------------------------

        val loginResult = doLogin(validPid, validUserName, validPassword, validLinkCode, validSecurityCode, accessToken)
        // This flag is cleared whether the login succeeds or fails.
        coreSystemProvider.isNeedLogin = false
        if (loginResult.requestStatus is RequestStatus.SUCCESS) {
            isNeedLogOutFacebook = false
            // The first-launch flag is dropped only on success, so a failed first login still
            // follows the first-launch screens.
            repository.discardFirstAppLaunch()
            val loginNetResult = loginResult.data
            // A null isToa counts as false. When terms must be accepted, the flow stops at TOA or
            // an error and no profile is created.
            if (loginNetResult != null && loginNetResult.isToa == true) {
                val resultTOA = repository.getTOA()
                if (resultTOA.requestStatus == RequestStatus.SUCCESS) {
                    val result = resultTOA.data
                    setLoginDomainState(LoginDomainState.TOA(result))
                } else handleErrorStatus(resultTOA.requestStatus as RequestStatus.ERROR)
                return LoginModelLogicResult(getLoginDomainState())
            }
            return createProfileIfNeeded()
        } else {
            val loginNetResult = loginResult.data
            // The failure path assumes every non-success status is ERROR; any other status throws
            // here.
            val requestStatus = loginResult.requestStatus as RequestStatus.ERROR
            val pid = validPid
            val username = validUserName
            val password = validPassword
            val validReseller = validLinkCode
            when (requestStatus.internalError) {
                InternalErrorResult.BAD_CREDENTIALS, InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER -> {
                    val previousState = getPreviousLoginDomainState()
                    var errorState: LoginDomainState = when {
                        // A failure straight after BEGIN leads to theme selection on first launch
                        // and to type selection otherwise. After a redirect it goes back to type
                        // selection. In every other case the previous screen is shown again.
                        previousState == LoginDomainState.BEGIN -> {
                            if (isFirstAppLaunch()) LoginDomainState.THEME_SELECT
                            else LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                                (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                    repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                                )
                            )
                        }
                        previousState is LoginDomainState.REDIRECTING -> LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                        else -> previousState
                    }
                    // Only the username/password screen gets an inline error block. Other screens
                    // receive the message only through the returned result.
                    if (errorState is LoginDomainState.CREDENTIALS_US_PSW) {
                        errorState.setLoginStateErrorBlock(
                            LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode,
                                requestStatus.message.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                                isAutoLogin() && repository.isFirstAppLaunch, null,
                                requestStatus.internalError
                            )
                        )
                    }
                    setLoginDomainState(errorState)
                    return LoginModelLogicResult(
                        getLoginDomainState(), requestStatus.message.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                        requestStatus.receivedServerErrorCode, requestStatus.internalError
                    )
                }
                InternalErrorResult.SPAM_BLOCK -> {
                    val blockTime = loginNetResult?.spamBlockTime
                    var responseState = getPreviousLoginDomainState()
                    when (responseState) {
                        is LoginDomainState.CREDENTIALS_US_PSW -> {
                            // The block holds the server's spamBlockTime, which may be null, and
                            // the moment it was recorded. Here the raw message is used even when
                            // blank; the fallback applies only to the returned result.
                            val loginStateErrorBlock = LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime, InternalErrorResult.SPAM_BLOCK,
                                System.currentTimeMillis()
                            )
                            responseState = LoginDomainState.CREDENTIALS_US_PSW(loginStateErrorBlock, repository.getIsResetPasswordAllowed())
                        }
                        is LoginDomainState.CREDENTIALS_LINK -> {
                            val loginStateErrorBlock = LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime, InternalErrorResult.SPAM_BLOCK,
                                System.currentTimeMillis()
                            )
                            responseState = LoginDomainState.CREDENTIALS_LINK(loginStateErrorBlock)
                        }
                        is LoginDomainState.SECURITY_CODE -> {
                            // SECURITY_CODE is updated in place, so the pid, username, password
                            // and link code stored in it are kept. The credential screens are
                            // instead rebuilt with a fresh block.
                            responseState.setLoginStateErrorBlock(
                                LoginStateErrorBlock(
                                    requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime,
                                    InternalErrorResult.SPAM_BLOCK, System.currentTimeMillis()
                                )
                            )
                        }
                        else -> responseState = LoginDomainState.ERROR(
                            LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime,
                                InternalErrorResult.SPAM_BLOCK, System.currentTimeMillis()
                            )
                        )
                    }
                    setLoginDomainState(responseState)
                    return LoginModelLogicResult(
                        getLoginDomainState(), requestStatus.message.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                        requestStatus.receivedServerErrorCode, requestStatus.internalError
                    )
                }
                // A REDIRECT response with no URL returns an ERROR result but leaves the domain
                // state unchanged. Otherwise the state before the redirect is kept inside
                // REDIRECTING, the redirect and feature load run, and then the flow either shows
                // type selection or retries the login.
                InternalErrorResult.REDIRECT -> {
                    val redirectUrl = loginNetResult?.redirectUrl ?: return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), "redirect URL is absent", requestStatus.receivedServerErrorCode
                    )
                    val previousState = getPreviousLoginDomainState()
                    setLoginDomainState(LoginDomainState.REDIRECTING(previousState))
                    repository.redirect(redirectUrl)
                    val features = setupIsFeaturesData()
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    if (getPreviousLoginDomainState() is LoginDomainState.PROVIDER) {
                        isNeedLogOutFacebook = true
                        setLoginDomainState(
                            LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                                (isFirstAppLaunch() || loginSystemProvider.isNoraGo), repository.getIsRegisterAllowed(), SocialLoginDto(
                                    repository.facebookAppId, repository.facebookClientToken, repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                                )
                            )
                        )
                        return LoginModelLogicResult(getLoginDomainState())
                    }
                    // The retry resends only pid, username, password and link code, so the
                    // security code and access token fall back to null. Each further REDIRECT
                    // response recurses once more.
                    return login(pid, username, password, validReseller)
                }
                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE, InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> {
                    isNeedLogOutFacebook = true
                    // Stored login data is cleared, so the next call finds no saved credentials.
                    repository.clearLoginStoredData()
                    setLoginDomainState(LoginDomainState.ERROR(null))
                }
                InternalErrorResult.TOA_ERROR,
                InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
                InternalErrorResult.ALREADY_HAVE_MAX_DEVICES,
                InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
                InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING, InternalErrorResult.PACKAGE_NOT_ALLOWED, InternalErrorResult.PLATFORM_NOT_ALLOWED,
                InternalErrorResult.INVALID_REQUEST_CODE,
                InternalErrorResult.HARD_LOGOUT,
                InternalErrorResult.NO_INTERNET_CONNECTION,
                InternalErrorResult.DEVICE_REDIRECT_FAILED,
                InternalErrorResult.COMMON_HTTP_ERROR,
                InternalErrorResult.NETWORK_EXCEPTION,
                InternalErrorResult.NO_ALLOWED_IP_ADDRESS,
                InternalErrorResult.GEO_BLOCK_ERROR,
                InternalErrorResult.API_IS_BLOCKED,
                InternalErrorResult.SOCKET_TIME_OUT,
                InternalErrorResult.INTERNAL_SERVER_ERROR,
                InternalErrorResult.UPDATING_SERVER,
                InternalErrorResult.UNKNOWN -> setLoginDomainState(LoginDomainState.ERROR(null))
                InternalErrorResult.WRONG_PID -> {
                    repository.resetRedirectSuspend()
                    setLoginDomainState(
                        LoginDomainState.PROVIDER(
                            LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                                isAutoLogin() && repository.isFirstAppLaunch, null,
                                InternalErrorResult.WRONG_PID
                            ), isFirstAppLaunch()
                        )
                    )
                    repository.savePid("")
                }
                InternalErrorResult.DEVICE_IS_DISABLED -> {
                    val error = LoginDomainState.ERROR(null, loginNetResult?.announcements)
                    setLoginDomainState(error)
                }
                // The credentials are kept in the state so the security-code step can send them
                // again along with the code.
                InternalErrorResult.LOGIN_SECURITY_CODE -> setLoginDomainState(LoginDomainState.SECURITY_CODE(null, pid, password, username, validReseller))
                else -> {}
            }

            // A blank server message is replaced by a local one chosen from the internal error.
            val responseErrorMessage = requestStatus.message.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError)

            // The server error code is preferred, and the HTTP code is used when it is null or
            // empty.
            val otherErrorCode =
                if (requestStatus.receivedServerErrorCode.isNullOrEmpty()) requestStatus.receivedHTTPErrorCode else requestStatus.receivedServerErrorCode
            return LoginModelLogicResult(getLoginDomainState(), responseErrorMessage, otherErrorCode, requestStatus.internalError)
        }
    }
}
