/*
 * Declares the data operations behind login and onboarding: registration checks, verification
 * codes, login itself, server redirection, feature and social-login settings, password reset,
 * profiles, terms acceptance and locally kept login data. Suspend members report their outcome
 * through a DataResult. Plain members return at once and can be called outside coroutines. Where
 * data is stored is up to each implementation.
 */
package com.tordanor.android.login_core

import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import java.io.IOException
import java.net.URL

interface LoginRepository {
    @Throws(IOException::class)
    suspend fun checkRegisterStatus(
        platform: String?,
        id: String?,
        subscriber: Subscriber?,
        macAddress: String?,
        serialNumber: String?
    ): DataResult<out RegisterStatus?>

    suspend fun registerSubscriber(
        platform: String?,
        subscriber: Subscriber?
    ): DataResult<RegisterData?>

    suspend fun retrieveVerifyCode(
        platform: String?,
        id: String?
    ): DataResult<out Any?>

    suspend fun sendVerifyCode(
        platform: String?,
        id: String?,
        code: String?
    ): DataResult<EmailConfirmationDto?>

    /**
     * Defaults are declared here, and Kotlin forbids implementations from redeclaring them.
     * deviceModel, deviceType, authCode and accessToken have no defaults yet come after defaulted
     * parameters, so callers who skip the defaults must pass these by name.
     */
    suspend fun login(
        macAddress: String?,
        serialNumber: String?,
        pid: String? = null,
        userName: String? = null,
        password: String? = null,
        linkCode: String? = null,
        deviceModel: String?,
        securityCode: String? = null,
        deviceType: String?,
        authCode: String?,
        accessToken: String?
    ): DataResult<LoginNetResult>

    suspend fun redirect(newServerUrl: String?)

    fun getCurrentServerURL(): URL

    fun getCurrentServerHost(): String
    /**
     * resetRedirectSuspend must run in a coroutine, while resetRedirect can be called from plain
     * code.
     */
    suspend fun resetRedirectSuspend()
    fun resetRedirect()

    fun getFacebookAppId(): String?
    fun getFacebookClientToken(): String?

    suspend fun getSocialData(): DataResult<SocialLoginDto>
    fun setSocialData(data: SocialLoginDto?)

    /**
     * Like checkRegisterStatus, this declares IOException for Java callers on top of its
     * DataResult.
     */
    @Throws(IOException::class)
    suspend fun getFeaturesInformation(platform: String?): DataResult<FeaturesDataDto?>
    fun setupFeaturesDataAllowed(featuresDataDto: FeaturesDataDto?)
    /**
     * These take no arguments, so each answer must come from state the implementation already
     * holds.
     */
    fun getIsRegisterAllowed(): Boolean
    fun getIsFacebookLoginAllowed(): Boolean
    fun getIsResetPasswordAllowed(): Boolean

    suspend fun initiateResetPasswordProcess(
        platform: String?,
        account: String?
    ): DataResult<RegisterData?>

    suspend fun resetPassword(
        platform: String?,
        seasonId: String?,
        password: String?,
        resetCode: String?
    ): DataResult<out Any?>

    suspend fun confirmResetPasswordCode(
        platform: String?,
        seasonId: String?,
        resetCode: String?
    ): DataResult<out Any?>

    suspend fun getCountries(platform: String?): DataResult<out HashMap<String, String>>

    suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig>

    fun discardFirstAppLaunch()

    suspend fun loadProfiles(): DataResult<List<Profile>>
    suspend fun createProfile(profileName: String?): DataResult<Profile>
    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO>
    suspend fun acceptTOA(): DataResult<Unit>
    suspend fun getTOA(): DataResult<LoginAnnouncement>
    fun setDefaultProfileName(defaultProfileName: String)

    fun setDefaultProfileId(defaultProfileId: String)
    /**
     * Unlike the other code requests, this one yields a Long rather than a payload object.
     */
    suspend fun retrievePasswordVerifyCode(
        platform: String?,
        seasonId: String?,
        email: String?
    ): DataResult<Long>

    fun saveCreatedProfile(id: Int?)
    suspend fun activateProfile(profileId: String?): DataResult<String>
    fun isFirstAppLaunch(): Boolean
    /**
     * The save accepts null and runs in a coroutine, but getLoginStoredData is plain and non-null,
     * so implementations must return a value even when nothing was saved.
     */
    suspend fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO?)
    fun getLoginStoredData(): LoginSendToRepositoryDTO

    suspend fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO?)
    fun getLoginStoredSystemData(): LoginGetFromSystemDTO
    fun clearLoginStoredData()
    suspend fun getChatKeys(): DataResult<ChatKeySet>

    suspend fun saveAvailabilityFeature(data: LoginNetResult?)
    fun savePid(valPid: String?)
    fun getPid(): String?
}
