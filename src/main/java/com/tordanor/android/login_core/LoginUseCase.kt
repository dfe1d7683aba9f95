/*
 * Runs the login flow by wrapping one LoginModel, which holds the current login domain state, and
 * turning each model result into a DataResult. Results whose state is ERROR become error results
 * carrying the message, code, internal error type, spam block time and announcement. Other results
 * become success, and caught exceptions become error results. Several methods read the model's
 * state, unwrapping REQUEST to its previous state, to pick which credentials or forgot-password
 * data to send, so they rely on earlier calls having set that state. Profile, country, push and
 * stored-data calls go straight to the repository or the providers.
 */
package com.tordanor.android.login_core

import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.domain.push.PushRepository
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.login_core.domain.ForgotPasswordState
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_core.entity.RegisterData

import java.util.HashMap

import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private var repository: LoginRepository,
    val loginSystemProvider: LoginSystemProvider,
    val coreSystemProvider: SystemProvider,
    private var pushRepository: PushRepository,
) {

    /**
     * Built once from the same repository and providers, this model keeps the flow state for the
     * lifetime of this use case. Every login, verify and password call reads and changes it, and
     * clearUseCaseData resets it to BEGIN.
     */
    private var loginModel: LoginModel = LoginModel(repository, loginSystemProvider, coreSystemProvider)

    /**
     * Runs the model's login with no explicit credentials. On the device model checked below, it
     * first suspends until the core provider reports a connection, so the request is not sent
     * while offline.
     */
    suspend fun loginSimple(): DataResult<LoginModelLogicResult> {
        return try {
            if (MagicDevicesUtils.isTordanorSPA210()) {
                LauncherUtils.delayWhileNoConnection(coreSystemProvider)
            }
            val dtoResult = loginModel.login()
            checkOnError(dtoResult)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Passes only the pid. The model's other login arguments are left at their defaults.
     */
    suspend fun loginWithPidUseCase(pid: String): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.login(pid)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * The pid is passed as null, so only the username and password are supplied.
     */
    suspend fun loginWithUsrPswUseCase(userName: String, password: String): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.login(null, validUserName = userName, validPassword = password)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * The pid, username and password are passed as null so that only the link code is supplied.
     */
    suspend fun loginWithLinkCodeUseCase(linkCode: String): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.login(null, null, null, validLinkCode = linkCode)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Picks which of the given credentials reach the model from the screen the flow is on. If a
     * request is pending, the state is REQUEST and its previousState is used, so a retry still
     * resolves to the credential screen.
     */
    suspend fun login(pid: String?, userName: String?, password: String?, linkCode: String?, accessToken: String?): DataResult<LoginModelLogicResult> {
        try {
            val currentState =
                if (loginModel.loginDomainState !is LoginModel.LoginDomainState.REQUEST) loginModel.loginDomainState else (loginModel.loginDomainState as LoginModel.LoginDomainState.REQUEST).previousState
            val loginModelResultDTO = when {
                // Example: with the state REQUEST(previousState = CREDENTIALS_LINK), only pid and
                // linkCode are forwarded, and userName, password and accessToken are dropped.
                currentState is LoginModel.LoginDomainState.CREDENTIALS_LINK -> loginModel.login(valPid = pid, validLinkCode = linkCode)
                currentState is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> loginModel.login(
                    valPid = pid,
                    validUserName = userName,
                    validPassword = password
                )
                else -> loginModel.login(valPid = pid, validUserName = userName, validPassword = password, validLinkCode = linkCode, accessToken = accessToken)
            }
            return checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            return DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * The token is tagged "FCM". This method has no try/catch, so any exception from the push
     * repository reaches the caller.
     */
    suspend fun sendPushToken(token: String) {
        pushRepository.sendPushToken(PushToken(token, "FCM"))
    }

    suspend fun acceptTOA(): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.acceptTOA()
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    suspend fun sendSecurityCode(securityCode: String?): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.sendSecurityCode(securityCode)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * This and the following state-switch methods make no request. They always return success
     * wrapping the model's new state.
     */
    fun backStateNavigation(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.backToPreviousState())
    }

    fun finishSpamBlock(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.finishSpamBlock())
    }

    fun changeStateToRequest(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToRequest())
    }

    fun selectLincCodeState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToLincCode())
    }

    /**
     * Maps a navigation target to a starting state. LOGIN_BEGIN and LOGIN perform a full
     * loginSimple request, while the other targets only switch the model's state. Only the
     * loginSimple path catches exceptions.
     */
    suspend fun setBeginState(beginState: NavigationItems?): DataResult<LoginModelLogicResult> {
        SPlog.d("LoginUseCase", "login ->$beginState")
        when (beginState) {
            NavigationItems.LOGIN_BEGIN, NavigationItems.LOGIN -> {
                return loginSimple()
            }
            NavigationItems.LOGIN_CHANGE_PID -> {
                return DataResult.success(loginModel.changeStateToPid())
            }
            NavigationItems.LOGIN_SELECT_CREDENTIAL -> {
                // Feature data is fetched before the credential choice is shown, so a geo-block
                // can be reported instead of the selection screen.
                val featureResult = loginModel.setupIsFeaturesData()
                if (loginModel.checkIsWG0062(featureResult.requestStatus)) {
                    // The error carries an ERROR(null) state and the geo-block internal error
                    // type. The code is read from the status's receivedServerErrorCode, which
                    // assumes the status is RequestStatus.ERROR whenever checkIsWG0062 returns
                    // true.
                    val errorDataResult = DataResult.error(
                        message = null,
                        data = LoginModelLogicResult(
                            LoginModel.LoginDomainState.ERROR(null)
                        ), internalError = InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK,
                        code = (featureResult.requestStatus as RequestStatus.ERROR).receivedServerErrorCode
                    )
                    return errorDataResult
                }
                return DataResult.success(loginModel.changeStateToSelectCredential())
            }
            NavigationItems.LOGIN_SECURITY_CODE -> {
                return DataResult.success(loginModel.changeStateToSecurityCode())
            }
            else -> {
                return DataResult.success(loginModel.getCurrentState())
            }
        }
    }

    fun currentState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.getCurrentState())
    }

    fun selectUserPswState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToUserPsw())
    }

    fun selectInAppRegistration(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToInAppRegistration())
    }

    /**
     * Converts a model result into a DataResult. Only the ERROR state yields an error, and
     * blockTime is null when the error has no loginStateErrorBlock. The full result stays in data,
     * so callers can still read the state on failure.
     */
    private fun checkOnError(loginModelResultDTO: LoginModelLogicResult): DataResult<LoginModelLogicResult> {
        SPlog.d("ERROR", " loginModelResultDTO ${loginModelResultDTO.code}")
        if (loginModelResultDTO.loginDomainState is LoginModel.LoginDomainState.ERROR) {
            return DataResult.error(
                message = loginModelResultDTO.errorMessage,
                data = loginModelResultDTO,
                code = loginModelResultDTO.code,
                internalError = loginModelResultDTO.loginErrorType,
                blockTime = (loginModelResultDTO.loginDomainState as LoginModel.LoginDomainState.ERROR).loginStateErrorBlock?.spamBlockTime,
                announcement = (loginModelResultDTO.loginDomainState as? LoginModel.LoginDomainState.ERROR)?.announcement
            )
        }
        return DataResult.success(loginModelResultDTO)
    }

    /**
     * Applies the same ERROR-to-error mapping as checkOnError.
     */
    private fun checkOnCreateProfileError(loginModelResultDTO: LoginModelLogicResult): DataResult<LoginModelLogicResult> {
        SPlog.d("ERROR", " loginModelResultDTO ${loginModelResultDTO.code}")
        if (loginModelResultDTO.loginDomainState is LoginModel.LoginDomainState.ERROR) {
            return DataResult.error(
                message = loginModelResultDTO.errorMessage,
                data = loginModelResultDTO,
                code = loginModelResultDTO.code,
                internalError = loginModelResultDTO.loginErrorType,
                blockTime = (loginModelResultDTO.loginDomainState as LoginModel.LoginDomainState.ERROR).loginStateErrorBlock?.spamBlockTime,
                announcement = (loginModelResultDTO.loginDomainState as? LoginModel.LoginDomainState.ERROR)?.announcement
            )
        }
        return DataResult.success(loginModelResultDTO)
    }

    /**
     * A NoraGo build starts at pid entry, and any other build starts at credential selection.
     */
    fun selectTheme(): DataResult<LoginModelLogicResult> {
        return if (loginSystemProvider.isNoraGo()) {
            DataResult.success(loginModel.changeStateToPid())
        } else {
            DataResult.success(loginModel.changeStateToSelectCredential())
        }
    }

    fun getApplicationLogoID(): Int {
        return loginSystemProvider.getAppLogoID()
    }

    fun getApplicationLogoIDForDarkTheme(): Int {
        return loginSystemProvider.getAppLogoIDForDarkTheme()
    }

    /**
     * Repository failures are thrown as exceptions and wrapped here as error results; the same
     * holds for activateProfile and createProfile.
     */
    suspend fun loadProfiles(): DataResult<List<Profile>> {
        return try {
            repository.loadProfiles()
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    suspend fun activateProfile(profileId: String): DataResult<String> {
        return try {
            repository.activateProfile(profileId = profileId)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    suspend fun createProfile(profileName: String): DataResult<Profile> {
        return try {
            repository.createProfile(profileName = profileName)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    fun setDefaultProfileId(defaultProfileId: String) = repository.setDefaultProfileId(defaultProfileId)

    fun setDefaultProfileName(defaultProfileName: String) = repository.setDefaultProfileName(defaultProfileName)

    /**
     * The stored serial number is preferred. An empty stored value falls back to the system
     * provider's serial number.
     */
    fun getSerialNumber(): String {
        val dataFromSystemDTO = repository.getLoginStoredSystemData()
        return if (dataFromSystemDTO.serialNumber.isEmpty()) {
            loginSystemProvider.getLoginSystemData().serialNumber
        } else {
            dataFromSystemDTO.serialNumber
        }
    }

    /**
     * A null stored account number is returned as an empty string.
     */
    fun getAccountNumber(): String {
        val model = repository.getLoginStoredData()
        return model.accountNumber ?: ""
    }

    fun getAppPackageLogoUrl(): String {
        return coreSystemProvider.getPackageAppIconUrl()
    }

    fun getApplicationId(): String {
        return coreSystemProvider.getApplicationID()
    }

    /**
     * Does the same as finishSpamBlock: it ends the model's spam block state and wraps it as
     * success.
     */
    fun spamBlockOnFinished(): DataResult<LoginModelLogicResult> {
        val finishSpamBlock = loginModel.finishSpamBlock()
        return DataResult.success(finishSpamBlock)
    }

    fun isFirstAppLaunch(): Boolean {
        return repository.isFirstAppLaunch()
    }

    fun discardFirstAppLaunch() = repository.discardFirstAppLaunch()

    /**
     * A missing pid is returned as an empty string.
     */
    fun getPID(): String = repository.getPid() ?: ""

    fun clearLoginStoredData() = repository.clearLoginStoredData()

    fun getExternalIP(): String {
        return coreSystemProvider.getExternalIP()
    }

    /**
     * The device type sent is "stb" on a TV box and "android" otherwise. This call is not wrapped
     * in try/catch, so exceptions propagate.
     */
    suspend fun getCountries(): DataResult<HashMap<String, String>> {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        return repository.getCountries(deviceType)
    }

    suspend fun createSubscriber(subscriber: Subscriber): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.createSubscriber(subscriber)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig> = repository.getFingerPrintConfig()

    /**
     * Requests a verify code for the given id. The current time in milliseconds is handed to the
     * verify state as its start time.
     */
    suspend fun retrieveVerifyCode(id: String): DataResult<LoginModelLogicResult> {
        val result = try {
            val loginModelResultDTO = loginModel.retrieveVerifyCode(id)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
        // The verify state is entered whether or not the request succeeded
        loginModel.changeStateToVerify(System.currentTimeMillis())
        // The request's result is returned, not the state from changeStateToVerify, so a failed
        // request still reports its error.
        return result
    }

    suspend fun sendVerifyCode(id: String, code: String): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.sendVerifyCode(id, code)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Enters the verify state using the current time as its start, without requesting a code.
     */
    fun selectVerifyState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToVerify(System.currentTimeMillis()))
    }

    fun selectTypeState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToSelectCredential())
    }

    fun selectForgotPasswordBegin(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToForgotPasswordBegin())
    }

    /**
     * Only the subscriber's email is sent to start the reset.
     */
    suspend fun initiateResetPasswordProcess(subscriber: Subscriber): DataResult<LoginModelLogicResult> {
        return try {
            val loginModelResultDTO = loginModel.initiateResetPasswordProcess(subscriber.email)
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Requires the model to be in Forgot_Password, either directly or as the previous state of
     * REQUEST. The cast below runs outside the try, so a REQUEST whose previous state is something
     * else throws to the caller instead of returning an error result.
     */
    suspend fun updatePassword(password: String): DataResult<LoginModelLogicResult> {
        val currentModelState = loginModel.loginDomainState
        val state = when {
            currentModelState is LoginModel.LoginDomainState.REQUEST -> currentModelState.previousState as LoginModel.LoginDomainState.Forgot_Password
            currentModelState is LoginModel.LoginDomainState.Forgot_Password -> currentModelState
            else -> null
        }
        return try {
            // The password state must be ChangePassword to supply resetCode. That cast runs inside
            // the try, so any other password state becomes an error result.
            val loginModelResultDTO = loginModel.resetPassword(
                state?.passwordState?.registerData,
                password,
                (state?.passwordState as ForgotPasswordState.ChangePassword).resetCode,
                state.passwordState!!.email,
                state.passwordState!!.remainsSeconds,
                state.passwordState!!.spamTimeStart
            )
            return checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    fun moveToResetPasswordVerifyState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.changeStateToForgotPasswordVerify())
    }

    /**
     * Resolves the Forgot_Password state in the same way as updatePassword, but with a safe cast.
     * Any other state becomes null.
     */
    suspend fun confirmResetPasswordVerifyCode(code: String): DataResult<LoginModelLogicResult> {
        val currentModelState = loginModel.loginDomainState
        val state = when {
            currentModelState is LoginModel.LoginDomainState.REQUEST -> currentModelState.previousState as? LoginModel.LoginDomainState.Forgot_Password
            currentModelState is LoginModel.LoginDomainState.Forgot_Password -> currentModelState
            else -> null
        }
        return try {
            // With a null state, the model receives null registerData, an empty email, null
            // remainsSeconds and a spamTimeStart of 0.
            val loginModelResultDTO = loginModel.confirmResetPasswordVerifyCode(
                state?.passwordState?.registerData,
                code,
                state?.passwordState?.email ?: "",
                state?.passwordState?.remainsSeconds,
                state?.passwordState?.spamTimeStart ?: 0
            )
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Requires the state to be Forgot_Password directly, because REQUEST is not unwrapped here.
     * The cast runs outside the try, so any other state throws to the caller.
     */
    suspend fun retrievePasswordVerifyCode(): DataResult<LoginModelLogicResult> {
        val state = loginModel.loginDomainState as LoginModel.LoginDomainState.Forgot_Password
        return try {
            val registerData: RegisterData? = state.passwordState.registerData
            val email: String? = state.passwordState.email
            // A null email is sent as an empty string.
            val loginModelResultDTO = loginModel.retrievePasswordVerifyCode(registerData, email ?: "")
            checkOnError(loginModelResultDTO)
        } catch (ex: Exception) {
            DataResult.error(message = ex.message, exception = ex)
        }
    }

    /**
     * Resets only the model's flow state to BEGIN. Stored login data is kept, because
     * clearLoginStoredData clears that separately.
     */
    fun clearUseCaseData() {
        loginModel.loginDomainState = LoginModel.LoginDomainState.BEGIN
    }
}
