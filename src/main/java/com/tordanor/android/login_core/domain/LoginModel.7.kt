package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.entity.RegisterData

class LoginModel constructor(
    private val coreSystemProvider : SystemProvider,
    private val repository: LoginRepository,
) {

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
        // The request source is "stb" on a TV box and "android" on every other device.
        val source = if (coreSystemProvider.isDeviceTVBox()) "stb" else "android"
        // A null registerData sends an empty id rather than skipping the request.
        val registerResult = repository.confirmResetPasswordCode(source, registerData?.id ?: "", resetCode)

        return when (val status = registerResult.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // The verified resetCode is carried into ChangePassword, with the email,
                // registerData and both timers passed through unchanged.
                loginDomainState = LoginDomainState.Forgot_Password(
                    passwordState = ForgotPasswordState.ChangePassword(
                        email = email,
                        registerData = registerData,
                        remainsSeconds = retrieveCodeTime,
                        spamTimeStart = spamBlockTimeStart,
                        resetCode = resetCode,
                    )
                )
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                // Only the reset-code and password errors below keep the user on the Verify screen
                // with an error block. Any other error replaces the flow with a generic ERROR that
                // has no error block.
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
                // A blank server message falls back to getErrorMessage, which always returns null.
                val errorMessage = if (status.message.isBlank()) getErrorMessage(status.internalError) else status.message
                // The server error code wins. The HTTP code is used only when the server code is
                // null or empty.
                val errorCode = if (status.receivedServerErrorCode.isNullOrEmpty()) status.receivedHTTPErrorCode else status.receivedServerErrorCode
                LoginModelLogicResult(loginDomainState, errorMessage, errorCode, status.internalError)
            }
        }
    }

    /**
     * This is true only for an ERROR status whose internal error is the geo-block IP rejection.
     */
    fun checkIsWG0062(requestStatus: RequestStatus): Boolean = requestStatus is RequestStatus.ERROR && requestStatus.internalError == InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK

    fun changeStateToForgotPasswordBegin(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.Forgot_Password(
            passwordState = ForgotPasswordState.Begin(null, null, null, 0L)
        )
        return LoginModelLogicResult(loginDomainState)
    }

    fun changeStateToForgotPasswordVerify(): LoginModelLogicResult {
        // Unwrap one REQUEST level so that a resend made while a request is pending still sees the
        // Forgot_Password fields.
        var stateForReSend: LoginDomainState? = loginDomainState
        if (stateForReSend is LoginDomainState.REQUEST) {
            stateForReSend = stateForReSend.previousState
        }
        var email = ""
        var remainsSeconds = 0L
        var spamTimeStart = 0L
        var registerData: RegisterData? = null
        // Any other state leaves the defaults in place: empty email, null registerData and zero
        // timers.
        if (stateForReSend is LoginDomainState.Forgot_Password) {
            when(val forgotState = stateForReSend.passwordState) {
                is ForgotPasswordState.Begin -> {
                    email = forgotState.email ?: ""
                    registerData = forgotState.registerData
                    // A null remaining time becomes 0.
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
        var retrieveTime: Long? = null
        var registerData: RegisterData? = null

        // codeTimeRetrieve is kept only when the previous state was already Verify. Otherwise only
        // registerData carries over.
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
        var subscriber: Subscriber? = null

        // The subscriber is read from an IN_APP_REGISTRATION state, directly or through one
        // REQUEST wrapper. Otherwise it is null.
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

    sealed class LoginDomainState {
        object BEGIN : LoginDomainState()
        object THEME_SELECT : LoginDomainState()
        /**
         * REQUEST keeps the state that was active before the request, so that state's data can be
         * read back afterwards.
         */
        data class REQUEST(val previousState: LoginDomainState) : LoginDomainState()
        class ERROR(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var showBackButton: Boolean = false
        ) : LoginDomainState()
        /**
         * The error block defaults to null, so a plain state change carries no error.
         */
        class Forgot_Password(
            var loginStateErrorBlock: LoginStateErrorBlock? = null,
            var passwordState: ForgotPasswordState
        ) : LoginDomainState()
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
    }

    class LoginStateErrorBlock(
        val errorCode: String?,
        val errorMessage: String?,
        val hideErrorMessage: Boolean,
        val spamBlockTime: Long?,
        val internalError: InternalErrorResult?,
        val spamBlockTimeStart: Long? = null
    )


}
