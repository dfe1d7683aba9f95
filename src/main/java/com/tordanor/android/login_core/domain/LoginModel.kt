package com.tordanor.android.login_core.domain

import com.npaw.youbora.lib6.YouboraLog
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.login_core.utils.AuthUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

/**
 * Name given to the first profile that createProfileIfNeeded creates when the stored login data
 * has no profile id.
 */
private const val DEFAULT_PROFILE_NAME = "Default"
/**
 * Resend timer put into remainsSeconds of the Begin and Verify password states after a successful
 * request. Together with the server's wait, which is converted by TimeUnit.SECONDS.toMillis, this
 * means that field is filled in milliseconds.
 */
private const val DEFAULT_SPAM_TIME: Long = 60000

class LoginModel(
    private var repository: LoginRepository,
    private var loginSystemProvider: LoginSystemProvider,
    private var coreSystemProvider: SystemProvider
) {

    /**
     * Log key for the warning doLogin writes when the stored ids came from an older serial number
     * generation version.
     */
    private val LOG_KEY_SERIAL_WARNING = "SerialWarning"
    /**
     * Device type that doLogin sends from a TV box; the other requests in this class send the same
     * values as literals.
     */
    private val DEVICE_TYPE_STB = "stb"
    /**
     * Device type sent from every other device; doLogin computes an auth code only for this type.
     */
    private val DEVICE_TYPE_MOBILE = "android"

    /**
     * Current screen of the flow, starting at BEGIN. Each state-changing method below replaces it
     * and returns the new value, and the REQUEST and REDIRECTING wrappers keep the replaced screen
     * as previousState.
     */
    var loginDomainState: LoginDomainState = LoginDomainState.BEGIN

    /**
     * Set by each doLogin call: true when the device ids had to be read from the system or no
     * login data was stored yet, false otherwise.
     */
    private var isFirstLogin = false
    /**
     * Copied into the SocialLoginDto of every credential selection state built after it changes.
     * It is set when login() reaches credential selection or clears stored data, and reset after a
     * successful login.
     */
    private var isNeedLogOutFacebook = false
    /**
     * Reports doLogin's flag only on a TV box; on any other device it returns false.
     */
    fun isFirstLogin(): Boolean {
        return isFirstLogin && coreSystemProvider.isDeviceTVBox()
    }

    /**
     * True only on a TV box, while the repository still marks the first launch and auto login is
     * off. A successful login calls discardFirstAppLaunch on the repository.
     */
    fun isFirstAppLaunch(): Boolean {
        return repository.isFirstAppLaunch() && coreSystemProvider.isDeviceTVBox() && !isAutoLogin()
    }

    fun isAutoLogin(): Boolean {
        return coreSystemProvider.isAutoLogin()
    }

    /**
     * Retries login with the code. The pid, user name, password and link code are the ones login()
     * stored in SECURITY_CODE when the server answered LOGIN_SECURITY_CODE; no access token is
     * sent again.
     */
    suspend fun sendSecurityCode(securityCode: String?): LoginModelLogicResult {
        // The presenter has wrapped the SECURITY_CODE state in REQUEST, which holds the credentials.
        // Otherwise the login is sent with null credentials and only the security code.
        val state = getPreviousLoginDomainState() as? LoginDomainState.SECURITY_CODE
        // Goes through login() rather than doLogin, so the pid fallback, the screen checks and the
        // error mapping all apply to the code attempt.
        return login(
            state?.pid,
            state?.userName,
            state?.psw,
            state?.lincCode,
            securityCode
        )
    }

    /**
     * Sends one login request with the device's MAC address and serial number. On success it
     * merges the account data into the stored login data and sets the Youbora options, feature
     * availability and time zone. It returns the raw DataResult and never touches
     * loginDomainState; login() and doRedirect handle the result themselves. A failed request
     * returns before anything is stored.
     */
    private suspend fun doLogin(
        validPid: String? = null,
        validUserName: String? = null,
        validPassword: String? = null,
        validLinkCode: String? = null,
        validSecurityCode: String? = null,
        accessToken: String? = null
    ): DataResult<LoginNetResult> {
        // This stored login data object is updated in place further down and saved back, rather
        // than replaced.
        val storedLoginData = repository.getLoginStoredData()
        var savedLoginSystemData = repository.getLoginStoredSystemData()
        var macAddress = savedLoginSystemData.macAddress
        var serialNumber = savedLoginSystemData.serialNumber
        // Cleared on every call, so the flag reflects only this login.
        isFirstLogin = false
        // No stored MAC address or serial number yet: take them from the system and store them
        if (macAddress.isEmpty() || serialNumber.isEmpty()) {
            isFirstLogin = true
            savedLoginSystemData = loginSystemProvider.getLoginSystemData()
            macAddress = savedLoginSystemData.macAddress
            serialNumber = savedLoginSystemData.serialNumber
            // Once stored, these ids are read back by later logins, and login()'s begin screen
            // check, which needs both ids empty, no longer applies.
            repository.saveLoginSystemData(savedLoginSystemData)
        }
        // Empty stored login data also counts as a first login, even when the ids were already
        // stored.
        if (storedLoginData.isEmpty()) isFirstLogin = true
        // Set-top boxes log in without an auth code
        val deviceType: String
        val authCode: String?
        if (coreSystemProvider.isDeviceTVBox()) {
            deviceType = DEVICE_TYPE_STB
            authCode = null
        } else {
            deviceType = DEVICE_TYPE_MOBILE
            // The auth code is computed from the upper-cased serial number and MAC address plus
            // the current time in milliseconds. The letter case of the stored values therefore
            // does not change it, and each call passes a new time.
            authCode = AuthUtils.getAuthCode(serialNumber.toUpperCase(), macAddress.toUpperCase(), System.currentTimeMillis())
        }
        // Records the stored data and pid for QA before the request; the same line runs again
        // after a success with the updated data.
        QAUtils.addUserData("${storedLoginData}pid $validPid" + "\ndeviceModel $deviceType")
        val result =
            repository.login(
                macAddress,
                serialNumber,
                validPid,
                validUserName,
                validPassword,
                validLinkCode,
                loginSystemProvider.getDeviceModel(),
                validSecurityCode,
                deviceType,
                authCode,
                accessToken
            )
        // Only logs. A stored id set from an older serial number generation still logs in, and the
        // check runs whether or not the request succeeded.
        if (savedLoginSystemData.versionSerialNumberType != loginSystemProvider.getCurrentVersionOfSerialNumberGeneration()) {
            SPlog.w(LOG_KEY_SERIAL_WARNING, "User has old serial number algorithm")
        }

        // Any failure returns here with nothing saved; login() maps the error to a state.
        if (result.requestStatus != RequestStatus.SUCCESS) return result

        // Chat keys are requested only when the server enables chat. Otherwise a success holding
        // null is used, so both keys below become null.
        val chatKeys =
            if (result.data?.isChatEnabled == true) repository.getChatKeys() else DataResult.success(null)
        // A successful result without loginData throws instead of returning an error result.
        val data = result.data?.loginData ?: throw  Exception("NO LOGIN DATA!!!")

        // Each field returned by the server overwrites the stored value.
        storedLoginData.accountNumber = data.accountNumber
        storedLoginData.apiVersion = data.apiVersion
        storedLoginData.deviceExternalIP = data.deviceExternalIP
        storedLoginData.deviceFirmware = data.deviceFirmware
        storedLoginData.deviceISP = data.deviceISP
        storedLoginData.deviceIdentifier = data.deviceIdentifier
        storedLoginData.deviceModel = data.deviceModel
        storedLoginData.expirationTime = data.expirationTime
        storedLoginData.devices = data.devices
        storedLoginData.location = data.location
        storedLoginData.packageName = data.packageName
        storedLoginData.profileId = data.profileId
        storedLoginData.providerId = data.providerId
        storedLoginData.subscriberName = data.subscriberName
        storedLoginData.timezone = data.timezone
        storedLoginData.version = data.version
        storedLoginData.subscriberPin = data.subscriberPin
        storedLoginData.screenSaverTime = data.screenSaverTime
        storedLoginData.logoUrl = data.logoUrl
        storedLoginData.subscriberId = data.subscriberId
        // The keys are null when chat is off or the key request returned no data, which clears any
        // keys stored by an earlier login.
        storedLoginData.chatPublishKey = chatKeys.data?.publishKey
        storedLoginData.chatSubscribeKey = chatKeys.data?.subscriberKey

        // Saved before the Youbora and feature setup, so the account data is already persisted if
        // a later step throws.
        repository.saveLoginData(storedLoginData)

        // Sets Youbora logging to verbose. It then reads the shared options, fills them with this
        // login's account and device values and assigns them back.
        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)
        val options = YouboraConfigManager.youboraOption
        options.parseCdnNode = true
        options.parseCdnSwitchHeader = false
        options.parseManifest = true
        // The profile id serves as the anonymous user id.
        options.userAnonymousId = data.profileId
        options.networkIP = data.deviceExternalIP
        options.username = data.subscriberName
        options.networkIsp = data.deviceISP
        options.contentPackage = data.packageName
        options.deviceModel = data.deviceModel
        options.deviceId =  data.deviceIdentifier
        options.appReleaseVersion = coreSystemProvider.getAppVersionName()
        options.contentCustomDimension1 = data.providerId
        YouboraConfigManager.youboraOption = options
        SPlog.d("Profile log", "${data.profileId}")

        // When the server did not send isLibraryEnabled, MagicDevicesUtils.isLibraryWhiteList
        // decides from the application id. The whole result is then saved as the feature
        // availability.
        if (result.data?.isLibraryEnabled == null) {
            result.data?.isLibraryEnabled = MagicDevicesUtils.isLibraryWhiteList(coreSystemProvider.getApplicationID())
        }
        repository.saveAvailabilityFeature(result.data!!)

        // The time zone comes from the stored data that was just updated from this response.
        loginSystemProvider.setTimeZone(storedLoginData.timezone)
        QAUtils.addUserData("${storedLoginData}pid $validPid" + "\ndeviceModel $deviceType")
        // The caller receives the server result, changed only by the isLibraryEnabled default
        // above.
        return result
    }

    /**
     * Accepts the terms on the server. On success it continues to profile creation and then
     * SUCCESS; a failed acceptance ends on ERROR with the server's message and code.
     */
    suspend fun acceptTOA(): LoginModelLogicResult {
        val result = repository.acceptTOA()
        return when (val requestStatus = result.requestStatus) {
            is RequestStatus.ERROR -> handleErrorStatus(requestStatus)
            is RequestStatus.SUCCESS -> createProfileIfNeeded()
        }
    }


    /**
     * Picks the next screen in a fixed order: the begin screen on a first launch, then credential
     * type selection when nothing is stored and no credentials were given, then the provider
     * screen when a pid is needed, and otherwise a network login through doLogin. Each branch
     * stores the new loginDomainState and returns it. A failed login is mapped to a screen by its
     * InternalErrorResult, and a REDIRECT answer makes this method follow the redirect and call
     * itself again.
     */
    suspend fun login(
        valPid: String? = null,
        validUserName: String? = null,
        validPassword: String? = null,
        validLinkCode: String? = null,
        validSecurityCode: String? = null,
        accessToken: String? = null
    ): LoginModelLogicResult {
        // The parameter is copied so the stored pid can replace it.
        var validPid = valPid
        // With isNoraGo() true, an empty pid is replaced by the stored one and a non-empty pid is
        // saved. For example, a call without a pid after an earlier call with pid P runs with P.
        if (loginSystemProvider.isNoraGo()) {
            if (validPid.isNullOrEmpty()) validPid = repository.getPid()
            else repository.savePid(validPid)
        }
        // Read before doLogin, which may fill them, so both are empty only when no login or
        // registration has stored device ids yet.
        val macAddress = repository.getLoginStoredSystemData().macAddress
        val serialNumber = repository.getLoginStoredSystemData().serialNumber

        // --------------------------- if begin screen
        if (!isAutoLogin() && isFirstAppLaunch() && macAddress.isEmpty() && serialNumber.isEmpty()) {
            // Looks one level through REQUEST to find the screen the user was on.
            val requestState = (loginDomainState as? LoginDomainState.REQUEST)?.previousState ?: loginDomainState
            // A user already on the provider screen or a credential screen stays there; from
            // anywhere else, such as BEGIN, the result is THEME_SELECT.
            var loginState = when {
                requestState is LoginDomainState.PROVIDER -> requestState
                requestState is LoginDomainState.CREDENTIALS_TYPE_SELECTION -> requestState
                requestState is LoginDomainState.CREDENTIALS_LINK -> requestState
                requestState is LoginDomainState.CREDENTIALS_US_PSW -> requestState
                else -> LoginDomainState.THEME_SELECT
            }
            // With isNoraGo() true, the credential screens are replaced by PROVIDER with a back
            // button, so this phase ends only on THEME_SELECT or PROVIDER.
            if (loginSystemProvider.isNoraGo() && (requestState is LoginDomainState.CREDENTIALS_TYPE_SELECTION || requestState is LoginDomainState.CREDENTIALS_LINK || requestState is LoginDomainState.CREDENTIALS_US_PSW))
                loginState = LoginDomainState.PROVIDER(null, true)
            loginDomainState = loginState

            // Feature data is fetched and stored on every entry, and only a geo block error is
            // reported. The cast below holds because checkIsWG0062 is true only for ERROR. The
            // returned ERROR is not written to loginDomainState, which keeps the screen set above.
            val features = setupIsFeaturesData()
            if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
            )
            return LoginModelLogicResult(loginDomainState)
        }
        // ---------------------------------------------

        // --------------------------- if previous state is success or begin
        if (!isAutoLogin() && isStoredLoginDataEmpty() && !isFirstAppLaunch() && (getPreviousLoginDomainState() is LoginDomainState.SUCCESS || getPreviousLoginDomainState() is LoginDomainState.BEGIN)) {
            if (loginSystemProvider.isNoraGo()) {
                // On isNoraGo(), a missing pid goes to PROVIDER. The first-launch argument is
                // false here because this branch excludes a first launch, so there is no back
                // button.
                if (validPid.isNullOrEmpty()) {
                    loginDomainState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
                    return LoginModelLogicResult(loginDomainState)
                } else if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty() && validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                    isNeedLogOutFacebook = true
                    // Built before and rebuilt after doRedirect and setupIsFeaturesData, so the
                    // returned state reads the register and Facebook flags from the repository
                    // after the feature data has been stored. showBackButton is true because
                    // isNoraGo() is.
                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    // Logs in with the pid alone, only to follow a REDIRECT answer; any other
                    // outcome is ignored here.
                    doRedirect(validPid)
                    val features = setupIsFeaturesData()
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    isNeedLogOutFacebook = true
                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    return LoginModelLogicResult(loginDomainState)
                }
            } else {
                // Same choice without isNoraGo(): no pid is needed and features are fetched first.
                // showBackButton is false because this branch excludes a first launch.
                if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty() && validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                    val features = setupIsFeaturesData()
                    isNeedLogOutFacebook = true
                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                    // Here loginDomainState is already the selection screen when a geo block is
                    // reported in the returned ERROR.
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    return LoginModelLogicResult(loginDomainState)
                }
            }
        }
        // ---------------------------------------------

        // ----------------------------- if PROVIDER state
        if (!isAutoLogin() && validPid.isNullOrEmpty() && loginSystemProvider.isNoraGo()) {
            loginDomainState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
            return LoginModelLogicResult(loginDomainState)
        }
        // ---------------------------------------------

        val loginResult = doLogin(validPid, validUserName, validPassword, validLinkCode, validSecurityCode, accessToken)
        // Cleared whatever the outcome of the request.
        coreSystemProvider.setNeedLogin(false)
        // On success, the Facebook logout flag is reset and the repository's first-launch mark is
        // discarded before the TOA check.
        if (loginResult.requestStatus is RequestStatus.SUCCESS) {
            isNeedLogOutFacebook = false
            repository.discardFirstAppLaunch()
            val loginNetResult = loginResult.data
            // When the server requires the terms of agreement, their text is fetched and TOA is
            // shown; profile creation waits for acceptTOA.
            if (loginNetResult != null && loginNetResult.isToa == true) {
                val resultTOA = repository.getTOA()
                if (resultTOA.requestStatus == RequestStatus.SUCCESS) {
                    val result = resultTOA.data
                    loginDomainState = LoginDomainState.TOA(result)
                } else return handleErrorStatus(resultTOA.requestStatus as RequestStatus.ERROR)
                return LoginModelLogicResult(loginDomainState)
            }
            // No TOA is needed, so a first profile is created if none is stored, and the flow ends
            // on SUCCESS.
            return createProfileIfNeeded()
        } else {
            // The attempted credentials are kept under new names for the REDIRECT retry and the
            // SECURITY_CODE state.
            val loginNetResult = loginResult.data
            val requestStatus = loginResult.requestStatus as RequestStatus.ERROR
            val pid = validPid
            val username = validUserName
            val password = validPassword
            val validReseller = validLinkCode
            when (requestStatus.internalError) {
                // Stays on the screen the request came from. From BEGIN it goes to THEME_SELECT on
                // a first launch and to credential selection otherwise; from REDIRECTING it goes
                // to credential selection. Only the user name and password screen receives an
                // error block, and the block is written into that existing state object.
                InternalErrorResult.BAD_CREDENTIALS, InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER -> {
                    val previousState = getPreviousLoginDomainState()
                    var errorState: LoginDomainState = when {
                        previousState == LoginDomainState.BEGIN -> {
                            if (isFirstAppLaunch()) LoginDomainState.THEME_SELECT
                            else LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                                (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                    repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                                )
                            )
                        }
                        previousState is LoginDomainState.REDIRECTING -> LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                            (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                            )
                        )
                        else -> previousState
                    }
                    if (errorState is LoginDomainState.CREDENTIALS_US_PSW) {
                        // hideErrorMessage asks the repository directly for the first-launch mark,
                        // because isFirstAppLaunch() is always false under auto login.
                        errorState.loginStateErrorBlock = LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode,
                                requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                                isAutoLogin() && repository.isFirstAppLaunch(), null,
                                requestStatus.internalError
                            )
                    }
                    loginDomainState = errorState
                    return LoginModelLogicResult(
                        loginDomainState, requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                        requestStatus.receivedServerErrorCode, requestStatus.internalError
                    )
                }
                // Spam block: the server's spamBlockTime and the current time start a countdown on
                // the screen the request came from, and finishSpamBlock later clears it.
                InternalErrorResult.SPAM_BLOCK -> {
                    val blockTime = loginNetResult?.spamBlockTime
                    var responseState = getPreviousLoginDomainState()
                    when (responseState) {
                        is LoginDomainState.CREDENTIALS_US_PSW -> {
                            val loginStateErrorBlock = LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime, InternalErrorResult.SPAM_BLOCK,
                                System.currentTimeMillis()
                            )
                            // A fresh state replaces the old one and reads the reset password flag
                            // again.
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
                            // SECURITY_CODE is changed in place, so its stored credentials survive
                            // for sendSecurityCode.
                            responseState.loginStateErrorBlock = LoginStateErrorBlock(
                                    requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime,
                                    InternalErrorResult.SPAM_BLOCK, System.currentTimeMillis()
                                )
                        }
                        else -> responseState = LoginDomainState.ERROR(
                            LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message, false, blockTime,
                                InternalErrorResult.SPAM_BLOCK, System.currentTimeMillis()
                            )
                        )
                    }
                    loginDomainState = responseState
                    return LoginModelLogicResult(
                        loginDomainState, requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                        requestStatus.receivedServerErrorCode, requestStatus.internalError
                    )
                }
                // Redirect. Without a URL in the response, an ERROR is returned while
                // loginDomainState keeps its value.
                InternalErrorResult.REDIRECT -> {
                    val redirectUrl = loginNetResult?.redirectUrl ?: return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), "redirect URL is absent", requestStatus.receivedServerErrorCode
                    )
                    // REDIRECTING wraps the original screen, so getPreviousLoginDomainState still
                    // finds that screen after the redirect.
                    val previousState = getPreviousLoginDomainState()
                    loginDomainState = LoginDomainState.REDIRECTING(previousState)
                    repository.redirect(redirectUrl)
                    // Feature data is fetched again after the redirect, with the same geo block
                    // check as on the begin screen.
                    val features = setupIsFeaturesData()
                    if (checkIsWG0062(features.requestStatus)) return LoginModelLogicResult(
                        LoginDomainState.ERROR(null), null, (features.requestStatus as RequestStatus.ERROR).receivedServerErrorCode, InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
                    )
                    // A redirect reached from PROVIDER opens credential selection instead of
                    // retrying the login.
                    if (getPreviousLoginDomainState() is LoginDomainState.PROVIDER) {
                        isNeedLogOutFacebook = true
                        loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                                (isFirstAppLaunch() || loginSystemProvider.isNoraGo()), repository.getIsRegisterAllowed(), SocialLoginDto(
                                    repository.getFacebookAppId(), repository.getFacebookClientToken(), repository.getIsFacebookLoginAllowed(), isNeedLogOutFacebook
                                )
                            )
                        return LoginModelLogicResult(loginDomainState)
                    }
                    // Otherwise the same pid, user name, password and link code are sent again,
                    // without a security code or access token.
                    return login(pid, username, password, validReseller)
                }
                // The stored login data is cleared and the flow ends on ERROR.
                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE, InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> {
                    isNeedLogOutFacebook = true
                    repository.clearLoginStoredData()
                    loginDomainState = LoginDomainState.ERROR(null)
                }
                // All of these end on a plain ERROR, returned with the message and code built
                // below.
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
                InternalErrorResult.UNKNOWN -> loginDomainState = LoginDomainState.ERROR(null)
                // Wrong pid: the redirect is reset, the provider screen shows the error, and the
                // pid saved by login() on isNoraGo() is overwritten with an empty string.
                InternalErrorResult.WRONG_PID -> {
                    repository.resetRedirectSuspend()
                    loginDomainState = LoginDomainState.PROVIDER(
                            LoginStateErrorBlock(
                                requestStatus.receivedServerErrorCode, requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                                isAutoLogin() && repository.isFirstAppLaunch(), null,
                                InternalErrorResult.WRONG_PID
                            ), isFirstAppLaunch()
                        )
                    repository.savePid("")
                }
                // A disabled device shows ERROR with the server's announcements.
                InternalErrorResult.DEVICE_IS_DISABLED -> {
                    val error = LoginDomainState.ERROR(null, loginNetResult?.announcements)
                    loginDomainState = error
                }
                // The server asks for a security code, so the attempted credentials are kept in
                // the state for sendSecurityCode.
                InternalErrorResult.LOGIN_SECURITY_CODE -> loginDomainState = LoginDomainState.SECURITY_CODE(null, pid, password, username, validReseller)
                else -> {}
            }

            // Errors not listed above leave loginDomainState unchanged. The message is the
            // server's when it is not blank, otherwise the value of getErrorMessage.
            val responseErrorMessage = requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError)

            // Uses the server error code unless it is null or empty, then the HTTP code. For
            // example, an empty server code with HTTP code "503" gives "503".
            val otherErrorCode =
                if (requestStatus.receivedServerErrorCode.isNullOrEmpty()) requestStatus.receivedHTTPErrorCode else requestStatus.receivedServerErrorCode
            return LoginModelLogicResult(loginDomainState, responseErrorMessage, otherErrorCode, requestStatus.internalError)
        }
    }

    /**
     * Returns the stored state without changing it.
     */
    fun getCurrentState(): LoginModelLogicResult {
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * A login whose stored data has no profile gets a first profile under the default name.
     */
    private suspend fun createProfileIfNeeded(): LoginModelLogicResult {
        // Checks the stored data that doLogin just saved; a stored profile id skips creation.
        if (repository.getLoginStoredData().profileId.isNullOrEmpty()) {
            // PROFILE_CREATING is the state while the request runs, and getCurrentState shows it.
            loginDomainState = LoginDomainState.PROFILE_CREATING
            val result = repository.createFirstProfile(DEFAULT_PROFILE_NAME)
            val requestStatus = result.requestStatus
            // On failure nothing is saved and the flow ends on ERROR.
            if (requestStatus is RequestStatus.ERROR) return handleErrorStatus(requestStatus)
            // The created profile's id is passed on; it is null when the response carried no data.
            repository.saveCreatedProfile(result.data?.id)
        }
        loginDomainState = LoginDomainState.SUCCESS
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Ends on ERROR(null) with the server message, or getErrorMessage when that is blank. It
     * passes only the server error code, without the HTTP code fallback that login() uses.
     */
    private fun handleErrorStatus(requestStatus: RequestStatus.ERROR): LoginModelLogicResult {
        loginDomainState = LoginDomainState.ERROR(null)
        return LoginModelLogicResult(
            loginDomainState = loginDomainState,
            errorMessage = if (requestStatus.message.isNullOrBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
            code = requestStatus.receivedServerErrorCode,
            loginErrorType = requestStatus.internalError
        )
    }

    // The state that was active before a request or redirect started, or the current one.
    private fun getPreviousLoginDomainState(): LoginDomainState {
        // Only one level is removed, and REQUEST is checked first. REQUEST(REDIRECTING(X)) returns
        // REDIRECTING(X), and REDIRECTING(REQUEST(X)) returns REQUEST(X).
        return (loginDomainState as? LoginDomainState.REQUEST)?.previousState
            ?: (loginDomainState as? LoginDomainState.REDIRECTING)?.previousState
            ?: loginDomainState
    }

    /**
     * Removes the error block, including any spam countdown, from the current state object itself.
     * States without a block, and a state wrapped in REQUEST, stay as they are.
     */
    fun finishSpamBlock(): LoginModelLogicResult {
        val currentState = loginDomainState
        when (currentState) {
            is LoginDomainState.ERROR -> currentState.loginStateErrorBlock = null
            is LoginDomainState.CREDENTIALS_LINK -> currentState.loginStateErrorBlock = null
            is LoginDomainState.CREDENTIALS_US_PSW -> currentState.loginStateErrorBlock = null
            is LoginDomainState.PROVIDER -> currentState.loginStateErrorBlock = null
            is LoginDomainState.SECURITY_CODE -> currentState.loginStateErrorBlock = null
            else -> {}
        }
        // The same object is stored again; only its field changed.
        loginDomainState = currentState
        return LoginModelLogicResult(loginDomainState = currentState)
    }

    /**
     * Moves one screen back from the current state. States not handled below, such as REQUEST,
     * ERROR or TOA, stay unchanged.
     */
    fun backToPreviousState(): LoginModelLogicResult {
        val currentState = loginDomainState
        var newState = currentState
        when (currentState) {
            is LoginDomainState.PROVIDER -> {
                // The provider screen leads back to THEME_SELECT only on a first launch; otherwise
                // nothing changes.
                if (isFirstAppLaunch()) {
                    newState = LoginDomainState.THEME_SELECT
                }
            }
            is LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                // On isNoraGo(), credential selection goes back to the provider screen after the
                // redirect is reset; otherwise it goes to THEME_SELECT on a first launch.
                if (loginSystemProvider.isNoraGo()) {
                    repository.resetRedirect()
                    newState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
                } else if (isFirstAppLaunch()) {
                    newState = LoginDomainState.THEME_SELECT
                }
            }
            is LoginDomainState.IN_APP_REGISTRATION -> {
                // Code verification goes back to the form, keeping the subscriber but dropping the
                // registration data; the form goes back to credential selection.
                if (currentState.inAppState is InAppState.Verify) {
                    newState = LoginDomainState.IN_APP_REGISTRATION(
                        InAppState.Creating(null),
                        null,
                        currentState.subscriber
                    )
                } else {
                    val isFirstAppRun = isFirstAppLaunch() || loginSystemProvider.isNoraGo()
                    val isRegisterAllowed = repository.getIsRegisterAllowed()
                    val isFacebookLoginAllowed = repository.getIsFacebookLoginAllowed()
                    val socialLoginDto = SocialLoginDto(
                        repository.getFacebookAppId(),
                        repository.getFacebookClientToken(),
                        isFacebookLoginAllowed,
                        isNeedLogOutFacebook
                    )
                    newState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppRun, isRegisterAllowed, socialLoginDto)
                }
            }
            is LoginDomainState.CREDENTIALS_US_PSW,
            is LoginDomainState.CREDENTIALS_LINK,
            is LoginDomainState.SECURITY_CODE -> {
                // Every credential entry screen, including the security code screen, goes back to
                // credential selection.
                val isFirstAppRun = isFirstAppLaunch() || loginSystemProvider.isNoraGo()
                val isRegisterAllowed = repository.getIsRegisterAllowed()
                val isFacebookLoginAllowed = repository.getIsFacebookLoginAllowed()
                val socialLoginDto = SocialLoginDto(
                    repository.getFacebookAppId(),
                    repository.getFacebookClientToken(),
                    isFacebookLoginAllowed,
                    isNeedLogOutFacebook
                )
                newState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppRun, isRegisterAllowed, socialLoginDto)
            }
            is LoginDomainState.Forgot_Password -> {
                // Password recovery steps back one at a time. Begin returns to user name and
                // password entry, Verify returns to Begin keeping only the email, and
                // ChangePassword returns to Verify keeping the countdown.
                newState = when (val passwordState = currentState.passwordState) {
                    is ForgotPasswordState.Begin -> LoginDomainState.CREDENTIALS_US_PSW(
                        null,
                        repository.getIsResetPasswordAllowed()
                    )
                    is ForgotPasswordState.Verify -> LoginDomainState.Forgot_Password(
                        null,
                        ForgotPasswordState.Begin(passwordState.email, null, null, 0L)
                    )
                    is ForgotPasswordState.ChangePassword -> LoginDomainState.Forgot_Password(
                        null,
                        ForgotPasswordState.Verify(
                            passwordState.email,
                            passwordState.registerData,
                            passwordState.remainsSeconds,
                            passwordState.spamTimeStart
                        )
                    )
                }
            }
            else -> {}
        }
        loginDomainState = newState
        return LoginModelLogicResult(loginDomainState = newState)
    }

    /**
     * Runs doLogin with the pid alone and follows the redirect URL when the answer is REDIRECT.
     * Any other result, success included, is ignored here, though doLogin has already saved a
     * success.
     */
    private suspend fun doRedirect(pid: String) {
        val pidResult = doLogin(pid)

        val requestStatus = pidResult.requestStatus
        when (requestStatus) {
            is RequestStatus.ERROR -> {
                val data = pidResult.data as LoginNetResult?
                val internalError = requestStatus.internalError
                when (internalError) {
                    InternalErrorResult.REDIRECT -> {
                        repository.redirect(data?.redirectUrl!!)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    private fun isStoredLoginDataEmpty(): Boolean {
        val loginStoredData = repository.getLoginStoredData()
        return loginStoredData.isEmpty()
    }

    /**
     * Wraps the current screen in REQUEST. Calling this twice nests two wrappers, and
     * getPreviousLoginDomainState removes only one.
     */
    fun changeStateToRequest(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.REQUEST(loginDomainState)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Opens link code entry with no error.
     */
    fun changeStateToLincCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_LINK(null)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Switches registration to code verification. It keeps the registration data, code retrieval
     * time and subscriber from the current registration state, directly or inside one REQUEST;
     * from any other state they are all null.
     */
    fun changeStateToVerify(retrieveCodeTime: Long? = null): LoginModelLogicResult {
        val tmpLoginDomainState = loginDomainState
        val inAppState = formInAppVerifyState(tmpLoginDomainState)
        val subscriber = getSubscriberValue(tmpLoginDomainState)
        loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
            inAppState = inAppState,
            loginStateErrorBlock = null,
            subscriber = subscriber)

        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Opens user name and password entry, reading from the repository whether password reset is
     * offered.
     */
    fun changeStateToUserPsw(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_US_PSW(
            null,
            repository.getIsResetPasswordAllowed()
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Opens the registration form. It keeps the subscriber and registration data when the current
     * state is registration, directly or inside one REQUEST; otherwise the form starts empty.
     */
    fun changeStateToInAppRegistration(): LoginModelLogicResult {
        val tmpLoginDomainState = loginDomainState
        var subscriber: Subscriber? = null
        var registerData: RegisterData? = null
        if (tmpLoginDomainState is LoginDomainState.IN_APP_REGISTRATION) {
            subscriber = tmpLoginDomainState.subscriber
            registerData = tmpLoginDomainState.inAppState.registerData
        } else if (tmpLoginDomainState is LoginDomainState.REQUEST) {
            if (tmpLoginDomainState.previousState is LoginDomainState.IN_APP_REGISTRATION) {
                subscriber = (tmpLoginDomainState.previousState as LoginDomainState.IN_APP_REGISTRATION).subscriber
                registerData = (tmpLoginDomainState.previousState as LoginDomainState.IN_APP_REGISTRATION).inAppState.registerData
            }
        }
        loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
            inAppState = InAppState.Creating(registerData = registerData),
            loginStateErrorBlock = null,
            subscriber = subscriber)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Opens credential selection. The back button shows on a first launch or with isNoraGo(), and
     * the register and Facebook flags come from the repository.
     */
    fun changeStateToSelectCredential(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
            showBackButton = isFirstAppLaunch() || loginSystemProvider.isNoraGo(),
            isInAppEnable = repository.getIsRegisterAllowed(),
            socialLoginDto = SocialLoginDto(
                repository.getFacebookAppId(),
                repository.getFacebookClientToken(),
                repository.getIsFacebookLoginAllowed(),
                isNeedLogOutFacebook = isNeedLogOutFacebook
            )
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Opens security code entry with no stored credentials, so sendSecurityCode from here passes
     * null credentials to login(). The result still carries the LOGIN_SECURITY_CODE type.
     */
    fun changeStateToSecurityCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.SECURITY_CODE(null)
        return LoginModelLogicResult(
            loginDomainState = loginDomainState,
            errorMessage = getErrorMessage(InternalErrorResult.LOGIN_SECURITY_CODE),
            loginErrorType = InternalErrorResult.LOGIN_SECURITY_CODE
        )
    }

    /**
     * Resets the redirect, then opens the provider screen.
     */
    fun changeStateToPid(): LoginModelLogicResult {
        repository.resetRedirect()
        loginDomainState = LoginDomainState.PROVIDER(
            null,
            isFirstAppLaunch()
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * Registers the subscriber for this platform. Success and EMAIL_ADDRESS_ALREADY_CONFIRMED both
     * set the returned id on the given Subscriber and reopen the form with the server's
     * registration data. Validation errors reopen the form with an error block, and any other
     * error ends on ERROR.
     */
    suspend fun createSubscriber(subscriber: Subscriber): LoginModelLogicResult {
        val category = if (coreSystemProvider.isDeviceTVBox()) "stb" else "android"
        val requestResult = repository.registerSubscriber(category, subscriber)
        val requestStatus = requestResult.requestStatus
        return when (requestStatus) {
            is RequestStatus.SUCCESS -> {
                // The caller's Subscriber object is changed: its id becomes the server's id, or an
                // empty string when no data came back.
                subscriber.id = (requestResult.data as RegisterData?)?.id ?: ""
                loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
                    inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                    loginStateErrorBlock = null,
                    subscriber = subscriber)
                LoginModelLogicResult(loginDomainState = loginDomainState)
            }
            is RequestStatus.ERROR -> {
                when (requestStatus.internalError) {
                    // Treated like success for the state, yet the result is still returned with
                    // the error message and type below.
                    InternalErrorResult.EMAIL_ADDRESS_ALREADY_CONFIRMED -> {
                        subscriber.id = (requestResult.data as RegisterData?)?.id ?: ""
                        loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                            loginStateErrorBlock = null,
                            subscriber = subscriber)
                    }
                    // Field and limit errors keep the user on the form with the server's message
                    // and code.
                    InternalErrorResult.SUBSCRIBER_USERNAME_NOT_UNIQUE,
                    InternalErrorResult.PASSWORD_IS_NOT_VALID,
                    InternalErrorResult.EMAIL_IS_NOT_VALID,
                    InternalErrorResult.IP_ADDRESS_LOCKED_BY_LIMIT,
                    InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID -> {
                        loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorCode = requestStatus.receivedServerErrorCode,
                                errorMessage = requestStatus.message,
                                hideErrorMessage = false,
                                spamBlockTime = null,
                                internalError = requestStatus.internalError,
                                spamBlockTimeStart = System.currentTimeMillis()),
                            subscriber = subscriber)
                    }
                    else -> {
                        loginDomainState = LoginDomainState.ERROR(null)
                    }
                }
                // The code is the server's unless it is null or empty, then the HTTP code.
                LoginModelLogicResult(
                    loginDomainState = loginDomainState,
                    errorMessage = if (requestStatus.message.isNullOrBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
                    code = if (requestStatus.receivedServerErrorCode.isNullOrEmpty()) requestStatus.receivedHTTPErrorCode else requestStatus.receivedServerErrorCode,
                    loginErrorType = requestStatus.internalError
                )
            }
        }
    }


    /**
     * Sends the verification code. Success, and also USER_HAS_EMAIL_NOT_CONFIRMED, go to
     * verifySuccess, which waits for the registration to finish. The listed code errors stay on
     * verification with an error block, and other errors end on ERROR.
     */
    suspend fun sendVerifyCode(id: String, code: String): LoginModelLogicResult {
        val platformName = when (coreSystemProvider.isDeviceTVBox()) {
            true -> "stb"
            else -> "android"
        }

        val result = repository.sendVerifyCode(platformName, id, code)

        when (val requestStatus = result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = verifySuccess(platformName, id)
                return LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                val state = when (requestStatus.internalError) {
                    InternalErrorResult.SOCIAL_LOGIN_ERROR,
                    InternalErrorResult.NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
                    InternalErrorResult.SMS_CODE_IS_NOT_VALID,
                    InternalErrorResult.TOO_MANY_REQUEST,
                    -> buildInAppErrorState(requestStatus, result.data)
                    // Handled like success, and returns without an error message.
                    InternalErrorResult.USER_HAS_EMAIL_NOT_CONFIRMED -> {
                        loginDomainState = verifySuccess(platformName, id)
                        return LoginModelLogicResult(loginDomainState)
                    }
                    else -> LoginDomainState.ERROR(null)
                }

                loginDomainState = state
                return LoginModelLogicResult(
                    loginDomainState = loginDomainState,
                    errorMessage = requestStatus.message?.takeIf { it.isNotBlank() } ?: getErrorMessage(requestStatus.internalError),
                    code = requestStatus.receivedServerErrorCode?.ifEmpty { requestStatus.receivedHTTPErrorCode } ?: requestStatus.receivedHTTPErrorCode,
                    loginErrorType = requestStatus.internalError,
                )
            }
        }
    }

    /**
     * Builds a verification state with an error. The registration data, retrieval time and
     * subscriber are kept from the current state, and the server's remainsSeconds, when present,
     * becomes the block's countdown, started now.
     */
    private fun buildInAppErrorState(requestStatus: RequestStatus.ERROR, emailConfirmationDto: EmailConfirmationDto?): LoginDomainState.IN_APP_REGISTRATION {
        val dimState = loginDomainState
        val inAppState = formInAppVerifyState(dimState)
        return LoginDomainState.IN_APP_REGISTRATION(
            inAppState = inAppState,
            loginStateErrorBlock = LoginStateErrorBlock(
                errorCode = requestStatus.receivedServerErrorCode,
                errorMessage = requestStatus.message,
                hideErrorMessage = false,
                spamBlockTime = emailConfirmationDto?.remainsSeconds,
                internalError = requestStatus.internalError,
                spamBlockTimeStart = System.currentTimeMillis(),
            ),
            subscriber = getSubscriberValue(dimState),
        )
    }

    /**
     * Polls the registration status until it leaves IN_PROCESS and WAITING_EMAIL_CONFIRMATION,
     * then chooses the next screen. FAILED stays on verification with
     * REGISTRATION_REQUEST_HAS_FAILED, and any other end opens credential selection. The
     * subscriber comes from the current registration state, directly or inside one REQUEST, and is
     * null otherwise.
     */
    private suspend fun verifySuccess(platformName: String, id: String): LoginDomainState {
        val dimState = loginDomainState
        val subscriber = when (dimState) {
            is LoginDomainState.IN_APP_REGISTRATION -> {
                (dimState.inAppState as? InAppState.Verify)?.codeTimeRetrieve
                dimState.subscriber
            }
            is LoginDomainState.REQUEST -> {
                if (dimState.previousState is LoginDomainState.IN_APP_REGISTRATION) {
                    (dimState.previousState as LoginDomainState.IN_APP_REGISTRATION).subscriber
                } else {
                    null
                }
            }
            else -> null
        }
        // A new install registers before any login stored the device's ids: they are taken from the system and
        // stored, as a login does, so the finished registration is tied to the ids the next login sends.
        val storageSavedData = repository.getLoginStoredSystemData().takeIf { it.macAddress.isNotEmpty() && it.serialNumber.isNotEmpty() }
            ?: loginSystemProvider.getLoginSystemData().also { repository.saveLoginSystemData(it) }
        // Starting at WAITING_EMAIL_CONFIRMATION makes the loop run at least once. For example,
        // the answers IN_PROCESS, WAITING_EMAIL_CONFIRMATION and then a final status take three
        // requests, each after a one-second delay.
        var statusResult: RegisterStatus? = RegisterStatus.WAITING_EMAIL_CONFIRMATION

        // Poll the registration status once a second while it is still pending
        while (statusResult == RegisterStatus.IN_PROCESS || statusResult == RegisterStatus.WAITING_EMAIL_CONFIRMATION) {
            delay(1000)
            // A thrown request or a response without data yields null, which also ends the loop.
            statusResult = try {
                repository.checkRegisterStatus(
                    platformName,
                    id,
                    subscriber,
                    storageSavedData.macAddress,
                    storageSavedData.serialNumber,
                ).data
            } catch (ex: Exception) {
                null
            }
        }

        // Only FAILED produces an error; a null ending is treated like completion.
        val error = when (statusResult) {
            RegisterStatus.FAILED -> LoginStateErrorBlock(
                errorCode = null,
                errorMessage = null,
                hideErrorMessage = false,
                spamBlockTime = null,
                internalError = InternalErrorResult.REGISTRATION_REQUEST_HAS_FAILED,
                spamBlockTimeStart = null,
            )
            else -> null
        }

        // With an error the user stays on verification; otherwise credential selection opens.
        val newState = error?.let {
            LoginDomainState.IN_APP_REGISTRATION(
                formInAppVerifyState(dimState),
                error,
                getSubscriberValue(dimState),
            )
        }
            ?: LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                isFirstAppLaunch() || loginSystemProvider.isNoraGo(),
                repository.getIsRegisterAllowed(),
                SocialLoginDto(
                    appId = repository.getFacebookAppId(),
                    clientToken = repository.getFacebookClientToken(),
                    isFacebookEnabled = repository.getIsFacebookLoginAllowed(),
                    isNeedLogOutFacebook = isNeedLogOutFacebook,
                ),
            )

        loginDomainState = newState
        return loginDomainState
    }

    /**
     * Asks the server for a new verification code. Success keeps the current verification data,
     * including its codeTimeRetrieve, because nothing from the response is stored.
     * TOO_MANY_REQUEST and NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED add an error block without a
     * countdown, and other errors end on ERROR.
     */
    suspend fun retrieveVerifyCode(id: String): LoginModelLogicResult {
        val platformName = when (coreSystemProvider.isDeviceTVBox()) {
            true -> "stb"
            else -> "android"
        }
        val result = repository.retrieveVerifyCode(platformName, id)
        when (val requestStatus = result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                val dimState = loginDomainState
                val inAppState = formInAppVerifyState(dimState)

                val state = LoginDomainState.IN_APP_REGISTRATION(inAppState, null, getSubscriberValue(dimState))
                loginDomainState = state
            }
            is RequestStatus.ERROR -> {
                val state = when (requestStatus.internalError) {
                    InternalErrorResult.TOO_MANY_REQUEST,
                    InternalErrorResult.NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
                    -> {
                        val dimState = loginDomainState
                        val inAppState = formInAppVerifyState(dimState)
                        val inAppFormedState = LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = inAppState,
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorCode = requestStatus.receivedServerErrorCode,
                                errorMessage = requestStatus.message,
                                hideErrorMessage = false,
                                spamBlockTime = null,
                                internalError = requestStatus.internalError,
                                spamBlockTimeStart = System.currentTimeMillis(),
                            ),
                            subscriber = getSubscriberValue(dimState),
                        )

                        inAppFormedState
                    }
                    else -> LoginDomainState.ERROR(null)
                }

                loginDomainState = state

                return LoginModelLogicResult(
                    loginDomainState = loginDomainState,
                    errorMessage = if (requestStatus.message.isNullOrBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
                    code = requestStatus.receivedServerErrorCode?.ifEmpty { requestStatus.receivedHTTPErrorCode } ?: requestStatus.receivedHTTPErrorCode,
                    loginErrorType = requestStatus.internalError,
                )
            }
        }

        // Success returns the new state without a message or code.
        return LoginModelLogicResult(
            loginDomainState = loginDomainState,
        )
    }



    /**
     * Fetches the feature switches for this device type and stores them, or stores null when the
     * request failed or threw; a thrown exception becomes an error result carrying its message.
     * Facebook data is then fetched only when the switches enable Facebook login. Otherwise a
     * SocialLoginDto with no app id, the stored client token and both flags false is stored. The
     * raw result is returned so callers can test it with checkIsWG0062.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun setupIsFeaturesData(): DataResult<Any?> {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        val result = try {
            repository.getFeaturesInformation(deviceType)
        } catch (exp: Exception) {
            DataResult.error(exp.message, null, exp)
        }
        if (result.requestStatus == RequestStatus.SUCCESS) {
            repository.setupFeaturesDataAllowed(result.data as FeaturesDataDto?)
        } else {
            repository.setupFeaturesDataAllowed(null)
        }
        val socialLoginDto = when {
            (result.data as FeaturesDataDto?)?.isFacebookLoginEnable == true -> {
                // The social data result is cast without a check, and its data, null included, is
                // what gets stored.
                val socialResult = repository.getSocialData()
                (socialResult as DataResult<SocialLoginDto>).data
            }
            else -> {
                SocialLoginDto(
                    null,
                    repository.getFacebookClientToken()
                )
            }
        }
        repository.setSocialData(socialLoginDto)
        return result
    }

    /**
     * Starts password recovery for the account. Success opens Begin with the server's registration
     * data and a DEFAULT_SPAM_TIME countdown from now. The listed reset errors stay on Begin with
     * an error block and no countdown, and other errors end on ERROR.
     */
    suspend fun initiateResetPasswordProcess(account: String?): LoginModelLogicResult {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        val result = repository.initiateResetPasswordProcess(deviceType, account)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // DEFAULT_SPAM_TIME gives a 60-second window starting from the current time.
                loginDomainState = LoginDomainState.Forgot_Password(
                    loginStateErrorBlock = null,
                    passwordState = ForgotPasswordState.Begin(
                        account,
                        result.data as RegisterData?,
                        DEFAULT_SPAM_TIME,
                        System.currentTimeMillis()
                    )
                )
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                val errorStatus = result.requestStatus as RequestStatus.ERROR
                loginDomainState = when (errorStatus.internalError) {
                    InternalErrorResult.PASSWORD_RESET_SESSION_ID_IS_INVALID,
                    InternalErrorResult.PASSWORD_RESET_PROFILE_AND_PACKAGE_IS_INACTIVE,
                    InternalErrorResult.PASSWORD_RESET_EMAIL_NOT_SPECIFIED,
                    InternalErrorResult.PASSWORD_RESET_PROVIDER_IS_NOT_SEND_VALUE,
                    InternalErrorResult.PASSWORD_RESET_PROVIDER_STATUS_DECLINED -> {
                        LoginDomainState.Forgot_Password(
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            passwordState = ForgotPasswordState.Begin(
                                account,
                                result.data as RegisterData?,
                                null,
                                0L
                            )
                        )
                    }
                    else -> {
                        LoginDomainState.ERROR(null)
                    }
                }
                // The message and code follow the same fallback as login(): the server text unless
                // blank, and the server code unless null or empty.
                LoginModelLogicResult(
                    loginDomainState,
                    if (errorStatus.message.isNullOrBlank()) {
                        getErrorMessage(
                            errorStatus.internalError
                        )
                    } else {
                        errorStatus.message
                    },
                    if (errorStatus.receivedServerErrorCode.isNullOrEmpty()) {
                        errorStatus.receivedHTTPErrorCode
                    } else {
                        errorStatus.receivedServerErrorCode
                    },
                    errorStatus.internalError
                )
            }
        }
    }

    /**
     * Requests a new reset code for the registration id, which is an empty string when
     * registerData is null. Success restarts the DEFAULT_SPAM_TIME countdown on Verify. A listed
     * error stays on Verify with the server's wait converted from seconds (for example, 30 becomes
     * 30000), or null when no wait was sent.
     */
    suspend fun retrievePasswordVerifyCode(registerData: RegisterData?, email: String?): LoginModelLogicResult {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        val result = repository.retrievePasswordVerifyCode(deviceType, registerData?.id ?: "", email)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = LoginDomainState.Forgot_Password(
                    loginStateErrorBlock = null,
                    passwordState = ForgotPasswordState.Verify(
                        email ?: "",
                        registerData,
                        DEFAULT_SPAM_TIME,
                        System.currentTimeMillis()
                    )
                )
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                val errorStatus = result.requestStatus as RequestStatus.ERROR
                loginDomainState = when (errorStatus.internalError) {
                    InternalErrorResult.PASSWORD_RESET_SESSION_IS_INVALID,
                    InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_SESSION_HAS_EXPIRED,
                    InternalErrorResult.PASSWORD_RESET_NO_MORE_NEW_CODE_REQUEST_ALLOWED,
                    InternalErrorResult.PASSWORD_RESET_TOO_MANY_NEW_CODE_REQUEST,
                    InternalErrorResult.PASSWORD_RESET_NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED -> {
                        LoginDomainState.Forgot_Password(
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            passwordState = ForgotPasswordState.Verify(
                                email ?: "",
                                registerData,
                                (result.data as Long?)?.let { TimeUnit.SECONDS.toMillis(it) },
                                System.currentTimeMillis()
                            )
                        )
                    }
                    else -> {
                        LoginDomainState.ERROR(null)
                    }
                }
                LoginModelLogicResult(
                    loginDomainState,
                    if (errorStatus.message.isNullOrBlank()) {
                        getErrorMessage(
                            errorStatus.internalError
                        )
                    } else {
                        errorStatus.message
                    },
                    if (errorStatus.receivedServerErrorCode.isNullOrEmpty()) {
                        errorStatus.receivedHTTPErrorCode
                    } else {
                        errorStatus.receivedServerErrorCode
                    },
                    errorStatus.internalError
                )
            }
        }
    }

    /**
     * Sends the new password with the reset code, and success opens credential selection. The
     * listed password and code errors stay on ChangePassword, rebuilt from the caller's values so
     * the code and countdown survive; other errors end on ERROR.
     */
    suspend fun resetPassword(
        registerData: RegisterData?,
        password: String?,
        resetCode: String?,
        email: String?,
        retrieveCodeTime: Long?,
        spamBlockTimeStart: Long
    ): LoginModelLogicResult {

        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        // A null registerData sends an empty id.
        val result = repository.resetPassword(deviceType, registerData?.id ?: "", password, resetCode)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                    showBackButton = isFirstAppLaunch() || loginSystemProvider.isNoraGo(),
                    isInAppEnable = repository.getIsRegisterAllowed(),
                    socialLoginDto = SocialLoginDto(
                        repository.getFacebookAppId(),
                        repository.getFacebookClientToken(),
                        repository.getIsFacebookLoginAllowed(),
                        isNeedLogOutFacebook
                    )
                )
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                val errorStatus = result.requestStatus as RequestStatus.ERROR
                loginDomainState = when (errorStatus.internalError) {
                    InternalErrorResult.PASSWORD_IS_NOT_VALID,
                    InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_IS_INVALID,
                    InternalErrorResult.PASSWORD_RESET_SESSION_IS_INVALID,
                    InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_SESSION_HAS_EXPIRED,
                    InternalErrorResult.PASSWORD_RESET_NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED -> {
                        LoginDomainState.Forgot_Password(
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            passwordState = ForgotPasswordState.ChangePassword(
                                email = email ?: "",
                                registerData = registerData,
                                resetCode = resetCode ?: "",
                                remainsSeconds = retrieveCodeTime,
                                spamTimeStart = spamBlockTimeStart
                            )
                        )
                    }
                    else -> {
                        LoginDomainState.ERROR(null)
                    }
                }
                LoginModelLogicResult(
                    loginDomainState,
                    if (errorStatus.message.isNullOrBlank()) getErrorMessage(errorStatus.internalError) else errorStatus.message,
                    if (errorStatus.receivedServerErrorCode.isNullOrEmpty()) {
                        errorStatus.receivedHTTPErrorCode
                    } else {
                        errorStatus.receivedServerErrorCode
                    },
                    errorStatus.internalError
                )
            }
        }
    }


    /*
     * RECOVERY PASSWORD
     * */

    suspend fun confirmResetPasswordVerifyCode(
        registerData: RegisterData?,
        resetCode: String?,
        email: String?,
        retrieveCodeTime: Long?,
        spamBlockTimeStart: Long
    ): LoginModelLogicResult {
        // Confirms the reset code. Success moves to ChangePassword holding the code and the
        // caller's countdown. A listed error stays on Verify with an error block and the same
        // countdown, and other errors end on ERROR.
        val source = if (coreSystemProvider.isDeviceTVBox()) "stb" else "android"
        val registerResult = repository.confirmResetPasswordCode(source, registerData?.id ?: "", resetCode)

        return when (val status = registerResult.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = LoginDomainState.Forgot_Password(
                    passwordState = ForgotPasswordState.ChangePassword(
                        email = email ?: "",
                        registerData = registerData,
                        remainsSeconds = retrieveCodeTime,
                        spamTimeStart = spamBlockTimeStart,
                        resetCode = resetCode ?: "",
                    )
                )
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                loginDomainState = when (status.internalError) {
                    InternalErrorResult.PASSWORD_IS_NOT_VALID,
                    InternalErrorResult.PASSWORD_RESET_SESSION_IS_INVALID,
                    InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_SESSION_HAS_EXPIRED,
                    InternalErrorResult.PASSWORD_RESET_NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED,
                    InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_IS_INVALID-> {
                        LoginDomainState.Forgot_Password(
                            loginStateErrorBlock = LoginStateErrorBlock(
                                errorCode = status.receivedServerErrorCode,
                                errorMessage = status.message,
                                spamBlockTime = null,
                                spamBlockTimeStart = System.currentTimeMillis(),
                                internalError = status.internalError,
                                hideErrorMessage = false
                            ),
                            passwordState = ForgotPasswordState.Verify(
                                email = email ?: "",
                                registerData = registerData,
                                remainsSeconds = retrieveCodeTime,
                                spamTimeStart = spamBlockTimeStart
                            )
                        )
                    }
                    else -> {
                        LoginDomainState.ERROR(null)
                    }
                }
                // Uses the server message unless it is blank, and the server code unless it is
                // null or empty, then the HTTP code.
                val errorMessage = if (status.message.isNullOrBlank()) getErrorMessage(status.internalError) else status.message
                val errorCode = if (status.receivedServerErrorCode.isNullOrEmpty()) status.receivedHTTPErrorCode else status.receivedServerErrorCode
                LoginModelLogicResult(loginDomainState, errorMessage, errorCode, status.internalError)
            }
        }
    }

    /**
     * True only for an ERROR whose internal error is the geo block one; any success gives false.
     */
    fun checkIsWG0062(requestStatus: RequestStatus): Boolean = requestStatus is RequestStatus.ERROR && requestStatus.internalError == InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK

    /**
     * Opens the first recovery step with no email, data or countdown.
     */
    fun changeStateToForgotPasswordBegin(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.Forgot_Password(
            passwordState = ForgotPasswordState.Begin(null, null, null, 0L)
        )
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Opens the code step, copying the email, registration data and countdown from the current
     * recovery state, looking through one REQUEST; every step carries the same fields. A null
     * countdown becomes 0, and from any other state everything starts empty. For example, right
     * after initiateResetPasswordProcess, the Begin countdown of DEFAULT_SPAM_TIME and its start
     * time carry over unchanged.
     */
    fun changeStateToForgotPasswordVerify(): LoginModelLogicResult {
        var stateForReSend: LoginDomainState? = loginDomainState
        if (stateForReSend is LoginDomainState.REQUEST) {
            stateForReSend = stateForReSend.previousState
        }
        var email = ""
        var remainsSeconds = 0L
        var spamTimeStart = 0L
        var registerData: RegisterData? = null
        if (stateForReSend is LoginDomainState.Forgot_Password) {
            when(val forgotState = stateForReSend.passwordState) {
                is ForgotPasswordState.Begin -> {
                    email = forgotState.email ?: ""
                    registerData = forgotState.registerData
                    remainsSeconds = forgotState.remainsSeconds ?: 0
                    spamTimeStart = forgotState.spamTimeStart
                }
                is ForgotPasswordState.ChangePassword -> {
                    email = forgotState.email ?: ""
                    registerData = forgotState.registerData
                    remainsSeconds = forgotState.remainsSeconds ?: 0
                    spamTimeStart = forgotState.spamTimeStart
                }
                is ForgotPasswordState.Verify -> {
                    email = forgotState.email ?: ""
                    registerData = forgotState.registerData
                    remainsSeconds = forgotState.remainsSeconds ?: 0
                    spamTimeStart = forgotState.spamTimeStart
                }
            }

        }

        loginDomainState = LoginDomainState.Forgot_Password(
            passwordState = ForgotPasswordState.Verify(
                email = email,
                registerData = registerData,
                remainsSeconds = remainsSeconds,
                spamTimeStart = spamTimeStart
            )
        )
        return LoginModelLogicResult(loginDomainState)
    }

    /*
     *
     * INAPP REGISTRATION
     *
     * */

    private fun formInAppVerifyState(previousModelState: LoginDomainState): InAppState.Verify {
        // Builds a Verify step from a registration state, directly or inside one REQUEST. The
        // registration data is kept from either step, the retrieval time only from Verify, and any
        // other state gives both null. For example, Creating(data) gives Verify(null, data).
        var retrieveTime: Long? = null
        var registerData: RegisterData? = null

        if (previousModelState is LoginDomainState.IN_APP_REGISTRATION) {
            if (previousModelState.inAppState is InAppState.Verify) {
                retrieveTime = (previousModelState.inAppState as InAppState.Verify).codeTimeRetrieve
                registerData = previousModelState.inAppState.registerData
            } else {
                registerData = previousModelState.inAppState.registerData
            }
        } else if (previousModelState is LoginDomainState.REQUEST) {
            if (previousModelState.previousState is LoginDomainState.IN_APP_REGISTRATION) {
                if ((previousModelState.previousState as LoginDomainState.IN_APP_REGISTRATION).inAppState is InAppState.Verify) {
                    retrieveTime = ((previousModelState.previousState as LoginDomainState.IN_APP_REGISTRATION).inAppState as InAppState.Verify).codeTimeRetrieve
                    registerData = (previousModelState.previousState as LoginDomainState.IN_APP_REGISTRATION).inAppState.registerData
                } else {
                    registerData = (previousModelState.previousState as LoginDomainState.IN_APP_REGISTRATION).inAppState.registerData
                }
            }
        }

        return InAppState.Verify(
            retrieveTime,
            registerData
        )
    }

    /*
     * UTIL
     * */

    private fun getSubscriberValue(previousModelState: LoginDomainState): Subscriber? {
        // Returns the subscriber of a registration state, directly or inside one REQUEST, and null
        // for any other state.
        var subscriber: Subscriber? = null

        if (previousModelState is LoginDomainState.IN_APP_REGISTRATION) {
            subscriber = previousModelState.subscriber
        } else if (previousModelState is LoginDomainState.REQUEST) {
            if (previousModelState.previousState is LoginDomainState.IN_APP_REGISTRATION) {
                subscriber = (previousModelState.previousState as LoginDomainState.IN_APP_REGISTRATION).subscriber
            }
        }

        return subscriber
    }

    private fun getErrorMessage(internalError: InternalErrorResult?): String? = null

    enum class LoginType {
        FACEBOOK
    }

    /**
     * Screens of the login flow. REQUEST and REDIRECTING wrap the screen they replaced. Several
     * states have var error blocks that login() and finishSpamBlock change in place, and because
     * these are data classes, those fields also take part in equality.
     */
    sealed class LoginDomainState {
        object BEGIN : LoginDomainState()
        object THEME_SELECT : LoginDomainState()
        /**
         * Set by changeStateToRequest while a request runs.
         */
        data class REQUEST(val previousState: LoginDomainState) : LoginDomainState()
        /**
         * An error screen; announcements are set only for a disabled device.
         */
        data class ERROR(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var announcement: AnnouncementList? = null,
            var showBackButton: Boolean = false
        ) : LoginDomainState()
        data class Forgot_Password(
            var loginStateErrorBlock: LoginStateErrorBlock? = null,
            var passwordState: ForgotPasswordState
        ) : LoginDomainState()
        /**
         * Provider entry. showBackButton follows isFirstAppLaunch(), except when the begin screen
         * replaces a credential screen on isNoraGo(), where it is true.
         */
        data class PROVIDER(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var showBackButton: Boolean
        ) : LoginDomainState()
        data class IN_APP_REGISTRATION(
            val inAppState: InAppState,
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var subscriber: Subscriber?
        ) : LoginDomainState()

        object PROFILE_SELECTED : LoginDomainState()
        object SUCCESS : LoginDomainState()


        /**
         * Set while login() follows a REDIRECT, holding the screen the login started from.
         */
        data class REDIRECTING(val previousState: LoginDomainState) : LoginDomainState()

        /**
         * isInAppEnable is the repository's register-allowed flag wherever this state is built
         * here.
         */
        data class CREDENTIALS_TYPE_SELECTION(
            var showBackButton: Boolean,
            val isInAppEnable: Boolean,
            val socialLoginDto: SocialLoginDto,
        ) : LoginDomainState()

        object PROFILE_CREATING : LoginDomainState()

        data class CREDENTIALS_US_PSW(var loginStateErrorBlock: LoginStateErrorBlock?, var isResetPasswordAvailable: Boolean) : LoginDomainState()

        data class CREDENTIALS_LINK(var loginStateErrorBlock: LoginStateErrorBlock?) : LoginDomainState()

        /**
         * The fields are ordered pid, psw, userName, lincCode; login() fills them in that order
         * for sendSecurityCode to read back.
         */
        data class SECURITY_CODE(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var pid: String? = null,
            var psw: String? = null,
            var userName: String? = null,
            var lincCode: String? = null,
        ) : LoginDomainState()

        /**
         * Shown after a login that requires terms acceptance; the announcement may be null.
         */
        data class TOA(val toaAnnouncement: LoginAnnouncement?) : LoginDomainState()

    }

    /**
     * An error shown on a screen. It is not a data class, so two blocks are equal only when they
     * are the same object. spamBlockTime is a countdown length from the server, and
     * spamBlockTimeStart is the millisecond time it began.
     */
    class LoginStateErrorBlock(
        val errorCode: String?,
        val errorMessage: String?,
        val hideErrorMessage: Boolean,
        val spamBlockTime: Long?,
        val internalError: InternalErrorResult?,
        val spamBlockTimeStart: Long? = null
    )


}
