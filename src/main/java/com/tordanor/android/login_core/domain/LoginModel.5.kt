package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.RegisterStatus
import kotlinx.coroutines.delay

class LoginModel constructor(
    private val coreSystemProvider: SystemProvider,
    private val loginSystemProvider: LoginSystemProvider,
    private val repository: LoginRepository,
) {
    private lateinit var loginDomainState: LoginDomainState
    private var isNeedLogOutFacebook = false

    suspend fun sendVerifyCode(id: String, code: String): LoginModelLogicResult {
        // The same platform name is sent with the code and with every status check.
        val platformName = when (coreSystemProvider.isDeviceTVBox()) {
            true -> "stb"
            else -> "android"
        }

        val result = repository.sendVerifyCode(platformName, id, code)

        when (val requestStatus = result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // verifySuccess suspends until polling ends, so this call does not return while
                // registration is still pending.
                setLoginDomainState(verifySuccess(platformName, id))
                return LoginModelLogicResult(getLoginDomainState())
            }
            is RequestStatus.ERROR -> {
                val state = when (requestStatus.internalError) {
                    InternalErrorResult.SOCIAL_LOGIN_ERROR,
                    InternalErrorResult.NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
                    InternalErrorResult.SMS_CODE_IS_NOT_VALID,
                    InternalErrorResult.TOO_MANY_REQUEST,
                    -> buildInAppErrorState(requestStatus, result.data)
                    // An unconfirmed email is handled like success: it enters the same status
                    // polling, which waits while confirmation is pending.
                    InternalErrorResult.USER_HAS_EMAIL_NOT_CONFIRMED -> {
                        setLoginDomainState(verifySuccess(platformName, id))
                        return LoginModelLogicResult(getLoginDomainState())
                    }
                    else -> LoginDomainState.ERROR(null)
                }

                setLoginDomainState(state)
                return LoginModelLogicResult(
                    nextState = getLoginDomainState(),
                    errorMessage = requestStatus.message.ifBlank { getErrorMessage(requestStatus.internalError) },
                    errorSite = requestStatus.receivedServerErrorCode?.ifEmpty { requestStatus.receivedHTTPErrorCode } ?: requestStatus.receivedHTTPErrorCode,
                    internalError = requestStatus.internalError,
                )
            }
        }
    }

    private fun buildInAppErrorState(requestStatus: RequestStatus.ERROR, emailConfirmationDto: EmailConfirmationDto?): LoginDomainState.IN_APP_REGISTRATION {
        // Reads the state before it is replaced, so the verify form and subscriber carry over into
        // the error state.
        val dimState = getLoginDomainState()
        val inAppState = formInAppVerifyState(dimState)
        return LoginDomainState.IN_APP_REGISTRATION(
            inAppState = inAppState,
            errorBlock = LoginStateErrorBlock(
                codeServerError = requestStatus.receivedServerErrorCode,
                errorMessage = requestStatus.message,
                fatalError = false,
                remainSeconds = emailConfirmationDto?.remainsSeconds,
                internalError = requestStatus.internalError,
                errorTimeStamp = System.currentTimeMillis(),
            ),
            subscriber = getSubscriberValue(dimState),
        )
    }

    private suspend fun verifySuccess(platformName: String, id: String): LoginDomainState {
        val dimState = getLoginDomainState()
        val subscriber = when (dimState) {
            is LoginDomainState.IN_APP_REGISTRATION -> {
                (dimState.inAppState as? InAppState.Verify)?.codeTimeRetrieve
                dimState.subscriber
            }
            is LoginDomainState.REQUEST -> {
                // A REQUEST state wraps the state it came from, so the subscriber is taken from an
                // earlier in-app registration if there was one.
                if (dimState.previousState is LoginDomainState.IN_APP_REGISTRATION) {
                    (dimState.previousState as LoginDomainState.IN_APP_REGISTRATION).subscriber
                } else {
                    null
                }
            }
            else -> null
        }
        val storageSavedData = repository.getLoginStoredSystemData()
        // Starting as a pending value makes the loop run at least once. Only a status other than
        // IN_PROCESS or WAITING_EMAIL_CONFIRMATION, or an exception, ends it.
        var statusResult: RegisterStatus? = RegisterStatus.WAITING_EMAIL_CONFIRMATION

        // Poll the registration status once a second while it is still pending
        while (statusResult == RegisterStatus.IN_PROCESS || statusResult == RegisterStatus.WAITING_EMAIL_CONFIRMATION) {
            // The wait comes before each check, so the first status request is sent one second
            // after the code was accepted.
            delay(1000)
            statusResult = try {
                repository.checkRegisterStatus(
                    platformName,
                    id,
                    subscriber,
                    storageSavedData.macAddress,
                    storageSavedData.serialNumber,
                ).data
            } catch (ex: Exception) {
                // A failed check becomes null, which stops polling and counts as not FAILED below.
                // The flow then goes on to credentials selection rather than an error.
                null
            }
        }

        // Only an explicit FAILED keeps the user on the registration form with an error. Any other
        // end status, null included, leaves registration.
        val error = when (statusResult) {
            RegisterStatus.FAILED -> LoginStateErrorBlock(
                codeServerError = null,
                errorMessage = null,
                fatalError = false,
                remainSeconds = null,
                internalError = InternalErrorResult.REGISTRATION_REQUEST_HAS_FAILED,
                errorTimeStamp = null,
            )
            else -> null
        }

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
                    facebookAppId = repository.getFacebookAppId(),
                    facebookClientToken = repository.getFacebookClientToken(),
                    isFacebookLoginSwitchOn = repository.getIsFacebookLoginAllowed(),
                    isNeedLogOutFromFacebook = isNeedLogOutFacebook,
                ),
            )

        setLoginDomainState(newState)
        return getLoginDomainState()
    }

    suspend fun retrieveVerifyCode(id: String): LoginModelLogicResult {
        val platformName = when (coreSystemProvider.isDeviceTVBox()) {
            true -> "stb"
            else -> "android"
        }
        val result = repository.retrieveVerifyCode(platformName, id)
        when (val requestStatus = result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                val dimState = getLoginDomainState()
                val inAppState = formInAppVerifyState(dimState)

                // A successful resend clears any earlier error block but keeps the form and
                // subscriber.
                val state = LoginDomainState.IN_APP_REGISTRATION(inAppState, null, getSubscriberValue(dimState))
                setLoginDomainState(state)
            }
            is RequestStatus.ERROR -> {
                val state = when (requestStatus.internalError) {
                    InternalErrorResult.TOO_MANY_REQUEST,
                    InternalErrorResult.NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
                    -> {
                        val dimState = getLoginDomainState()
                        val inAppState = formInAppVerifyState(dimState)
                        val inAppFormedState = LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = inAppState,
                            errorBlock = LoginStateErrorBlock(
                                codeServerError = requestStatus.receivedServerErrorCode,
                                errorMessage = requestStatus.message,
                                fatalError = false,
                                remainSeconds = null,
                                internalError = requestStatus.internalError,
                                errorTimeStamp = System.currentTimeMillis(),
                            ),
                            subscriber = getSubscriberValue(dimState),
                        )

                        inAppFormedState
                    }
                    else -> LoginDomainState.ERROR(null)
                }

                setLoginDomainState(state)

                return LoginModelLogicResult(
                    nextState = getLoginDomainState(),
                    errorMessage = if (requestStatus.message.isBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
                    errorSite = requestStatus.receivedServerErrorCode?.ifEmpty { requestStatus.receivedHTTPErrorCode } ?: requestStatus.receivedHTTPErrorCode,
                    internalError = requestStatus.internalError,
                )
            }
        }

        return LoginModelLogicResult(
            nextState = getLoginDomainState(),
        )
    }

}
