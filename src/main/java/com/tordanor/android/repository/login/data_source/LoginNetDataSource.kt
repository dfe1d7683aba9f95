/*
 * Gives the login flow one entry point onto ApiGet for session, terms, profile, registration,
 * password, feature and social calls. Each method calls a single ApiGet method and returns its
 * result, so nothing is cached or changed here. getCurrentServerHost, getCurrentServerURL and the
 * redirect and reset methods all act on the same injected api, and no copy of host data is kept in
 * this class. Nullable inputs are passed through as null, except in redirect.
 */
package com.tordanor.android.repository.login.data_source

import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.repository.gateways.net.ApiGet
import java.io.IOException
import java.net.URL
import java.util.HashMap
import javax.inject.Inject

class LoginNetDataSource @Inject constructor(private var api: ApiGet) {

    /**
     * This getter does not suspend, so plain non-coroutine code can call it. The value comes
     * straight from api.
     */
    fun getCurrentServerHost(): String = api.getCurrentServerHost()

    fun getCurrentServerURL(): URL = api.getCurrentServerUrl()

    /**
     * newServerUrl must not be null even though its type allows it. The !! throws
     * NullPointerException before api.redirect runs.
     */
    suspend fun redirect(newServerUrl: String?) {
        api.redirect(newServerUrl!!)
    }

    /**
     * This is the suspending version of resetRedirect. Each calls its own reset method on api, so
     * callers pick one based on whether they are inside a coroutine.
     */
    suspend fun resetRedirectSuspend() {
        api.resetRedirectSuspend()
    }

    fun resetRedirect() {
        api.resetRedirect()
    }

    suspend fun login(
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
        // Named arguments bind each of the eleven String? values to the matching api parameter.
        // Because of this, reordering either parameter list cannot silently swap values such as
        // userName and password, and nulls are passed on as null.
        return api.login(
            macAddress = macAddress,
            serialNumber = serialNumber,
            pid = pid,
            userName = userName,
            password = password,
            linkCode = linkCode,
            deviceModel = deviceModel,
            securityCode = securityCode,
            authCode = authCode,
            deviceType = deviceType,
            accessToken = accessToken
        )
    }

    suspend fun logout(): DataResult<Unit> = api.logout()

    /**
     * Calls api.getToA, and acceptTOA below calls api.acceptToA; the casing differs from the api
     * names.
     */
    suspend fun getTOA(): DataResult<LoginAnnouncement> = api.getToA()

    suspend fun acceptTOA(): DataResult<Unit> = api.acceptToA()

    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        return api.createFirstProfile(defaultName)
    }

    suspend fun getProfiles(): DataResult<List<Profile>> {
        return api.getProfiles()
    }

    suspend fun updateProfile(oldProfile: Profile, newProfile: Profile): DataResult<String> {
        return api.updateProfile(oldProfile, newProfile)
    }

    suspend fun activateProfile(profileId: String?): DataResult<String> {
        return api.activateProfile(profileId)
    }

    suspend fun deleteProfile(profileId: String?): DataResult<String> {
        return api.deleteProfile(profileId)
    }

    suspend fun createProfile(name: String?): DataResult<Profile> {
        return api.createProfile(name)
    }

    suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>> {
        return api.getCountries(platform)
    }

    suspend fun getChatKeys(): DataResult<ChatKeySet> {
        return api.getChatKeySet()
    }

    suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig> {
        return api.getFingerPrintConfig()
    }

    suspend fun registerSubscriber(platform: String?, subscriber: Subscriber?): DataResult<RegisterData> {
        return api.registerSubscriber(platform, subscriber)
    }

    @Throws(IOException::class)
    suspend fun checkRegisterStatus(
        platform: String?,
        id: String?,
        subscriber: Subscriber?,
        macAddress: String?,
        serialNumber: String?
    ): DataResult<RegisterStatus> {
        return api.checkRegisterStatus(platform, id, subscriber, macAddress, serialNumber)
    }

    @Throws(IOException::class)
    suspend fun getFeaturesInformation(platform: String?): DataResult<FeaturesDataDto> {
        return api.getFeaturesInformation(platform)
    }

    suspend fun retrieveVerifyCode(platform: String?, id: String?): DataResult<Any> {
        return api.retrieveVerifyCode(platform, id)
    }

    suspend fun sendVerifyCode(platform: String?, id: String?, code: String?): DataResult<EmailConfirmationDto> {
        return api.sendVerifyCode(platform, id, code)
    }

    suspend fun initiateResetPasswordProcess(platform: String?, account: String?): DataResult<RegisterData> {
        return api.initiateResetPasswordProcess(platform, account)
    }

    suspend fun retrievePasswordVerifyCode(platform: String?, seasonId: String?, email: String?): DataResult<Long> {
        return api.retrievePasswordVerifyCode(platform, seasonId, email)
    }

    suspend fun resetPassword(
        platform: String?,
        seasonId: String?,
        password: String?,
        resetCode: String?
    ): DataResult<Any> {
        return api.resetPassword(platform, seasonId, password, resetCode)
    }

    suspend fun confirmResetPasswordCode(platform: String?, seasonId: String?, resetCode: String?): DataResult<Any> {
        return api.confirmResetPasswordCode(platform, seasonId, resetCode)
    }

    /**
     * Calls api.getSocialLoginInformation and returns the result without storing it. Saving it is
     * left to the caller, for example through LoginSharedPrefDataSource.setSocialData.
     */
    suspend fun getSocialData(): DataResult<SocialLoginDto> {
        return api.getSocialLoginInformation()
    }

    /**
     * The argument order is swapped on the way to api: dto comes first here, but platform comes
     * first in api.changePassword. changeUsername below does the same.
     */
    @Throws(IOException::class)
    suspend fun changePassword(dto: ChangePasswordDto?, platform: String?): DataResult<Any> {
        return api.changePassword(platform, dto)
    }

    @Throws(IOException::class)
    suspend fun changeUsername(dto: ChangeUsernameDto?, platform: String?): DataResult<Any> {
        return api.changeUsername(platform, dto)
    }
}
