package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.RegisterData
import java.util.concurrent.TimeUnit

/**
 * Each method sends the repository a device type, then maps a success or error result to a new
 * loginDomainState plus a LoginModelLogicResult. Only error codes the flow can recover from keep
 * the user on the forgot-password screen.
 */
class LoginModel {

    /**
     * These lateinit fields must be assigned before any method runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coreSystemProvider: SystemProvider
    private lateinit var loginSystemProvider: LoginSystemProvider
    private var isNeedLogOutFacebook: Boolean = false
    private lateinit var repository: LoginRepository

    /**
     * Needed for the unchecked DataResult<SocialLoginDto> cast on the social data result.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun setupIsFeaturesData(): DataResult<Any> {
        // TV boxes report "stb" and every other device reports "android"; the other methods use
        // the same mapping.
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        // An exception becomes an error result, so the feature flags and social data below are
        // still written instead of the call aborting.
        val result = try {
            repository.getFeaturesInformation(deviceType)
        } catch (exp: Exception) {
            DataResult.error(exp.message, null, exp)
        }
        if (result.requestStatus == RequestStatus.SUCCESS) {
            // On failure the stored features are reset to null, so a failed fetch leaves no flags
            // from an earlier call in place.
            repository.setupFeaturesDataAllowed(result.data as FeaturesDataDto?)
        } else {
            repository.setupFeaturesDataAllowed(null)
        }
        // Error results go through the same cast; null data makes the condition false and selects
        // the fallback branch.
        val socialLoginDto = when {
            (result.data as FeaturesDataDto?)?.isFacebookLoginEnable == true -> {
                // Social data is fetched only when Facebook login is enabled. Otherwise a DTO
                // holding just the client token is stored.
                val socialResult = repository.getSocialData()
                (socialResult as DataResult<SocialLoginDto>).data
            }
            else -> {
                SocialLoginDto(
                    null,
                    repository.facebookClientToken
                )
            }
        }
        // Stored even when null, which happens if the social fetch returns no data.
        repository.setSocialData(socialLoginDto)
        // The features result is returned, not the social one, so a failed social fetch does not
        // change the outcome.
        return result
    }

    suspend fun initiateResetPasswordProcess(account: String?): LoginModelLogicResult {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        val result = repository.initiateResetPasswordProcess(deviceType, account)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // 60000L gives a 60-second window starting from the current time.
                loginDomainState = LoginDomainState.Forgot_Password(
                    currentError = null,
                    data = ForgotPasswordState.Begin(
                        account,
                        result.data as RegisterData?,
                        60000L,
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
                        // For these codes the flow stays on the Begin step and shows the error.
                        // The null window and 0L start mean no countdown runs. Any other code
                        // becomes a generic ERROR state.
                        LoginDomainState.Forgot_Password(
                            currentError = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            data = ForgotPasswordState.Begin(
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
                LoginModelLogicResult(
                    loginDomainState,
                    if (errorStatus.message.isBlank()) {
                        // A blank server message falls back to the local text for the internal
                        // error.
                        getErrorMessage(
                            errorStatus.internalError
                        )
                    } else {
                        errorStatus.message
                    },
                    if (errorStatus.receivedServerErrorCode.isNullOrEmpty()) {
                        // The server error code is preferred. The HTTP code is used only when the
                        // server code is null or empty.
                        errorStatus.receivedHTTPErrorCode
                    } else {
                        errorStatus.receivedServerErrorCode
                    },
                    errorStatus.internalError
                )
            }
        }
    }

    suspend fun retrievePasswordVerifyCode(registerData: RegisterData?, email: String?): LoginModelLogicResult {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) {
            "stb"
        } else {
            "android"
        }
        // A null registerData sends an empty id rather than skipping the request.
        val result = repository.retrievePasswordVerifyCode(deviceType, registerData?.id ?: "", email)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = LoginDomainState.Forgot_Password(
                    currentError = null,
                    data = ForgotPasswordState.Verify(
                        email,
                        registerData,
                        60000L,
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
                            currentError = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            data = ForgotPasswordState.Verify(
                                email,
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
                    if (errorStatus.message.isBlank()) {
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
        // As in retrievePasswordVerifyCode, a missing registerData is sent as an empty id.
        val result = repository.resetPassword(deviceType, registerData?.id ?: "", password, resetCode)

        return when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // A successful reset leaves the forgot-password flow and returns to credential
                // type selection.
                loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(
                    hasPreviouslyLoggedInUsers = isFirstAppLaunch() || loginSystemProvider.isNoraGo(),
                    isRegisterAllowed =  repository.getIsRegisterAllowed(),
                    socialLoginState = SocialLoginDto(
                        repository.facebookAppId,
                        repository.facebookClientToken,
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
                        // The code, retrieval time and spam-block start are kept, so the user can
                        // retry without a running countdown restarting. A null email becomes "".
                        LoginDomainState.Forgot_Password(
                            currentError = LoginStateErrorBlock(
                                errorStatus.receivedServerErrorCode,
                                errorStatus.message,
                                false,
                                null,
                                errorStatus.internalError,
                                System.currentTimeMillis()
                            ),
                            data = ForgotPasswordState.ChangePassword(
                                email = email ?: "",
                                userData = registerData,
                                resetCode = resetCode,
                                retrieveCodeTime = retrieveCodeTime,
                                spamBlockTimeStart = spamBlockTimeStart
                            )
                        )
                    }
                    else -> {
                        LoginDomainState.ERROR(null)
                    }
                }
                LoginModelLogicResult(
                    loginDomainState,
                    if (errorStatus.message.isBlank()) getErrorMessage(errorStatus.internalError) else errorStatus.message,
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
}
