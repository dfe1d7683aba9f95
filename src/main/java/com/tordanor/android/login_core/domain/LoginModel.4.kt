package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData

/**
 * Holds the login screen state and works out each transition from it. Every public method stores
 * the new state and returns it in a LoginModelLogicResult.
 */
class LoginModel constructor(
    private val coreSystemProvider: SystemProvider
) {
    /**
     * Both must be assigned before any method that uses them. Otherwise an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var repository: LoginRepository
    private lateinit var loginSystemProvider: LoginSystemProvider

    private var loginDomainState: LoginDomainState? = null
    /**
     * Nothing in this class changes this flag, so every SocialLoginDto built here gets true.
     */
    private var isNeedLogOutFacebook: Boolean = true

    fun getCurrentState(): LoginModelLogicResult {
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    /**
     * The stored data is read but not checked, so the state always becomes SUCCESS.
     */
    private suspend fun createProfileIfNeeded(): LoginModelLogicResult {
        repository.getLoginStoredData()
        setLoginDomainState(LoginDomainState.SUCCESS)
        return LoginModelLogicResult(loginDomainState = getLoginDomainState())
    }

    private fun handleErrorStatus(requestStatus: RequestStatus.ERROR): LoginModelLogicResult {
        // Any previous state is discarded. A blank server message is replaced by the text for the
        // internal error.
        loginDomainState = LoginDomainState.ERROR(null)
        return LoginModelLogicResult(
            loginDomainState = loginDomainState,
            errorMessage = if (requestStatus.message.isBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
            errorCode = requestStatus.receivedServerErrorCode,
            internalError = requestStatus.internalError
        )
    }

    // The state that was active before a request or redirect started, or the current one.
    private fun getPreviousLoginDomainState(): LoginDomainState? {
        // Only one wrapper is removed, so REQUEST(REQUEST(x)) gives the inner REQUEST, not x.
        return (loginDomainState as? LoginDomainState.REQUEST)?.previousState
            ?: (loginDomainState as? LoginDomainState.REDIRECTING)?.previousState
            ?: loginDomainState
    }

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
        // The error block is cleared on the same object, so this assignment keeps the identical
        // instance. States without an error block stay unchanged.
        loginDomainState = currentState
        return LoginModelLogicResult(loginDomainState = currentState)
    }

    fun backToPreviousState(): LoginModelLogicResult {
        val currentState = loginDomainState
        var newState = currentState
        when (currentState) {
            is LoginDomainState.PROVIDER -> {
                // The step back to theme selection happens only on first launch. Otherwise the
                // state is unchanged.
                if (isFirstAppLaunch()) {
                    newState = LoginDomainState.THEME_SELECT
                }
            }
            is LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                // On NoraGo the redirect is cleared before returning to provider entry.
                if (loginSystemProvider.isNoraGo()) {
                    repository.resetRedirect()
                    newState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
                } else if (isFirstAppLaunch()) {
                    newState = LoginDomainState.THEME_SELECT
                }
            }
            is LoginDomainState.IN_APP_REGISTRATION -> {
                // Going back from Verify returns to Creating without registerData but keeps the
                // subscriber.
                if (currentState.inAppState is InAppState.Verify) {
                    newState = LoginDomainState.IN_APP_REGISTRATION(
                        InAppState.Creating(null),
                        null,
                        currentState.subscriber
                    )
                } else {
                    // This is also true on NoraGo builds, whether or not this is the first launch.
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
                // Each back step moves forgot-password one stage earlier: ChangePassword goes to
                // Verify, Verify goes to Begin, and Begin leaves for the username/password screen.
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

    private suspend fun doRedirect(pid: String) {
        val pidResult = doLogin(pid)

        val requestStatus = pidResult.requestStatus
        // Only a REDIRECT error does anything here. A successful login and every other error are
        // ignored.
        when (requestStatus) {
            is RequestStatus.ERROR -> {
                val data = pidResult.data as LoginNetResult?
                val internalError = requestStatus.internalError
                when (internalError) {
                    InternalErrorResult.REDIRECT -> {
                        // A REDIRECT error must carry a LoginNetResult with a non-null
                        // redirectUrl, or the !! here throws a NullPointerException.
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

    fun changeStateToRequest(): LoginModelLogicResult {
        // This wraps the current state, so calling it twice nests one REQUEST inside another.
        loginDomainState = LoginDomainState.REQUEST(loginDomainState)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToLincCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_LINK(null)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToVerify(retrieveCodeTime: Long? = null): LoginModelLogicResult {
        val tmpLoginDomainState = loginDomainState
        val inAppState = formInAppVerifyState(tmpLoginDomainState)
        val subscriber = getSubscriberValue(tmpLoginDomainState)
        loginDomainState = LoginDomainState.IN_APP_REGISTRATION(
            inAppState = inAppState,
            inAppStateErrorBlock = null,
            subscriber = subscriber)

        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToUserPsw(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_US_PSW(
            null,
            repository.getIsResetPasswordAllowed()
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToInAppRegistration(): LoginModelLogicResult {
        val tmpLoginDomainState = loginDomainState
        var subscriber: Subscriber? = null
        var registerData: RegisterData? = null
        // The subscriber and registerData carry over only from IN_APP_REGISTRATION, directly or
        // wrapped in a REQUEST. From any other state the form starts empty.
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
            inAppStateErrorBlock = null,
            subscriber = subscriber)
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToSelectCredential(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
            isFirstAppRun = isFirstAppLaunch() || loginSystemProvider.isNoraGo(),
            isRegisterAllowed = repository.getIsRegisterAllowed(),
            socialLoginDto = SocialLoginDto(
                repository.getFacebookAppId(),
                repository.getFacebookClientToken(),
                repository.getIsFacebookLoginAllowed(),
                isNeedLogOutFacebook = isNeedLogOutFacebook
            )
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    fun changeStateToSecurityCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.SECURITY_CODE(
            secretCode = null,
            errorCode = null,
            messageText = null,
            loginCredentials = null,
            isRetrySecurityCode = null
        )
        // LOGIN_SECURITY_CODE is returned with this state to supply the prompt text, even though
        // the request did not fail.
        return LoginModelLogicResult(
            loginDomainState = loginDomainState,
            errorMessage = getErrorMessage(InternalErrorResult.LOGIN_SECURITY_CODE),
            internalError = InternalErrorResult.LOGIN_SECURITY_CODE
        )
    }

    fun changeStateToPid(): LoginModelLogicResult {
        // The redirect is cleared first so provider entry starts without the previous target.
        repository.resetRedirect()
        loginDomainState = LoginDomainState.PROVIDER(
            null,
            isFirstAppLaunch()
        )
        return LoginModelLogicResult(loginDomainState = loginDomainState)
    }

    suspend fun createSubscriber(subscriber: Subscriber): LoginModelLogicResult {
        // The registration category is "stb" on TV boxes and "android" everywhere else.
        val category = if (coreSystemProvider.isDeviceTVBox()) "stb" else "android"
        val requestResult = repository.registerSubscriber(category, subscriber)
        val requestStatus = requestResult.requestStatus
        return when (requestStatus) {
            is RequestStatus.SUCCESS -> {
                // The id falls back to an empty string when the response has no RegisterData.
                subscriber.id = (requestResult.data as RegisterData?)?.id ?: ""
                setLoginDomainState(LoginDomainState.IN_APP_REGISTRATION(
                    inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                    inAppStateErrorBlock = null,
                    subscriber = subscriber))
                LoginModelLogicResult(loginDomainState = getLoginDomainState())
            }
            is RequestStatus.ERROR -> {
                when (requestStatus.internalError) {
                    // An already confirmed email is handled like success and keeps the subscriber
                    // in registration. The result below still carries the error message and code.
                    InternalErrorResult.EMAIL_ADDRESS_ALREADY_CONFIRMED -> {
                        subscriber.id = (requestResult.data as RegisterData?)?.id ?: ""
                        setLoginDomainState(LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                            inAppStateErrorBlock = null,
                            subscriber = subscriber))
                    }
                    // Validation and lock errors keep the user on the registration form with the
                    // entered subscriber. The error block is not a spam block, and its timer
                    // starts now.
                    InternalErrorResult.SUBSCRIBER_USERNAME_NOT_UNIQUE,
                    InternalErrorResult.PASSWORD_IS_NOT_VALID,
                    InternalErrorResult.EMAIL_IS_NOT_VALID,
                    InternalErrorResult.IP_ADDRESS_LOCKED_BY_LIMIT,
                    InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID -> {
                        setLoginDomainState(LoginDomainState.IN_APP_REGISTRATION(
                            inAppState = InAppState.Creating(registerData = requestResult.data as RegisterData?),
                            inAppStateErrorBlock = LoginStateErrorBlock(
                                errorCode = requestStatus.receivedServerErrorCode,
                                errorMessage = requestStatus.message,
                                isSpamBlock = false,
                                countRemain = null,
                                status = requestStatus.internalError,
                                spamTimeStart = System.currentTimeMillis()),
                            subscriber = subscriber))
                    }
                    else -> {
                        // Any other error drops the registration state, so the entered subscriber
                        // and registerData are lost.
                        setLoginDomainState(LoginDomainState.ERROR(null))
                    }
                }
                LoginModelLogicResult(
                    loginDomainState = getLoginDomainState(),
                    errorMessage = if (requestStatus.message.isBlank()) getErrorMessage(requestStatus.internalError) else requestStatus.message,
                    errorCode = if (requestStatus.receivedServerErrorCode.isNullOrEmpty()) requestStatus.receivedHTTPErrorCode else requestStatus.receivedServerErrorCode,
                    internalError = requestStatus.internalError
                )
            }
        }
    }
}
