/*
 * Serves login, registration, password reset, profile and feature-flag data by handing each call
 * to one of two data sources. Server host and URL, redirects, terms acceptance, login, chat keys,
 * profiles, social data, verification codes, countries, fingerprint config and registration go to
 * the network source. Stored login and system data, the pid, profile ids, the first-launch flag,
 * feature flags and the Facebook ids go to the shared-preference source. The class keeps no state
 * of its own, so a network result is stored only if a caller passes it to the matching save or set
 * method.
 */
package com.tordanor.android.repository.login.repository

import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource

import java.io.IOException
import java.net.URL
import java.util.HashMap

import javax.inject.Inject

/**
 * The two sources are public `var`s, so they can be swapped after injection; every method reads
 * the current reference when it is called.
 */
class LoginRepositoryImpl @Inject constructor(
    var netDataSource: LoginNetDataSource,
    var loginSharedPrefDataSource: LoginSharedPrefDataSource
) : LoginRepository {

    /**
     * This and `getCurrentServerURL` both read from the network source, so they follow any
     * redirect that source has applied.
     */
    override fun getCurrentServerHost(): String {
        return netDataSource.getCurrentServerHost()
    }

    override fun getCurrentServerURL(): URL {
        return netDataSource.getCurrentServerURL()
    }

    /**
     * `!!` throws NullPointerException on a null argument before the preference source is reached,
     * so nothing is written for null.
     */
    override suspend fun saveAvailabilityFeature(data: LoginNetResult?) {
        loginSharedPrefDataSource.saveAvailabilityFeature(data!!)
    }

    override fun getLoginStoredData(): LoginSendToRepositoryDTO {
        return loginSharedPrefDataSource.getLoginStoredData()
    }

    override fun getLoginStoredSystemData(): LoginGetFromSystemDTO {
        return loginSharedPrefDataSource.getLoginStoredSystemData()
    }

    /**
     * Same null rule as `saveAvailabilityFeature`: a null DTO fails here instead of clearing the
     * stored login data.
     */
    override suspend fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO?) {
        loginSharedPrefDataSource.saveLoginData(loginRepositoryData!!)
    }

    /**
     * A null system DTO throws at `!!` and leaves the stored system data unchanged.
     */
    override suspend fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO?) {
        loginSharedPrefDataSource.saveLoginSystemData(loginRepositorySystemData!!)
    }

    override fun getPid(): String? {
        return loginSharedPrefDataSource.getPid()
    }

    /**
     * Unlike the login-data savers, a null pid is passed on unchanged, so how null is stored is up
     * to the preference source.
     */
    override fun savePid(valPid: String?) {
        loginSharedPrefDataSource.savePid(valPid)
    }

    /**
     * Redirection lives entirely in the network source; a null URL is forwarded as is.
     */
    override suspend fun redirect(newServerUrl: String?) {
        netDataSource.redirect(newServerUrl)
    }

    /**
     * Two reset entry points exist: this one is for coroutines, and `resetRedirect` below is for
     * non-suspending callers. Both go to the same data source.
     */
    override suspend fun resetRedirectSuspend() {
        return netDataSource.resetRedirectSuspend()
    }

    override fun resetRedirect() {
        return netDataSource.resetRedirect()
    }

    /**
     * `getTOA` fetches the terms, and this call reports acceptance; the repository does not check
     * that the terms were fetched first.
     */
    override suspend fun acceptTOA(): DataResult<Unit> {
        return netDataSource.acceptTOA()
    }

    override suspend fun getTOA(): DataResult<LoginAnnouncement> {
        return netDataSource.getTOA()
    }

    /**
     * The returned `IdDTO` is not stored here; a caller has to pass its id to `saveCreatedProfile`
     * to keep it.
     */
    override suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        return netDataSource.createFirstProfile(defaultName)
    }

    /**
     * Stores the id through `saveProfileId`; a null id is forwarded.
     */
    override fun saveCreatedProfile(id: Int?) {
        return loginSharedPrefDataSource.saveProfileId(id)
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
        deviceType: String?,
        authCode: String?,
        accessToken: String?
    ): DataResult<LoginNetResult> {
        // The network result is returned as is; keeping the credentials or feature availability
        // needs separate calls to `saveLoginData` and `saveAvailabilityFeature`.
        return netDataSource.login(macAddress, serialNumber, pid, userName, password, linkCode, deviceModel, securityCode, authCode, deviceType, accessToken)
    }

    override suspend fun getChatKeys(): DataResult<ChatKeySet> {
        return netDataSource.getChatKeys()
    }

    /**
     * The repository name differs from the data-source call: profiles come from `getProfiles`.
     */
    override suspend fun loadProfiles(): DataResult<List<Profile>> {
        return netDataSource.getProfiles()
    }

    override suspend fun activateProfile(profileId: String?): DataResult<String> {
        return netDataSource.activateProfile(profileId)
    }

    override suspend fun createProfile(profileName: String?): DataResult<Profile> {
        return netDataSource.createProfile(profileName)
    }

    /**
     * This and `setDefaultProfileName` store values independently, so a caller updating the
     * default profile should set both.
     */
    override fun setDefaultProfileId(defaultProfileId: String) {
        return loginSharedPrefDataSource.setDefaultProfileId(defaultProfileId)
    }

    override fun setDefaultProfileName(defaultProfileName: String) {
        return loginSharedPrefDataSource.setDefaultProfileName(defaultProfileName)
    }

    override fun clearLoginStoredData() {
        return loginSharedPrefDataSource.clearLoginStoredData()
    }

    /**
     * Paired with `discardFirstAppLaunch`; the flag keeps its stored value until that is called.
     */
    override fun isFirstAppLaunch(): Boolean {
        return loginSharedPrefDataSource.isFirstAppLaunch()
    }

    override fun discardFirstAppLaunch() {
        return loginSharedPrefDataSource.discardFirstAppLaunch()
    }

    /**
     * The DTO is forwarded even when null; the three `getIs...Allowed` readers below return
     * whatever this call stored.
     */
    override fun setupFeaturesDataAllowed(featuresDataDto: FeaturesDataDto?) {
        return loginSharedPrefDataSource.setupFeaturesDataAllowed(featuresDataDto)
    }

    override fun getIsRegisterAllowed(): Boolean {
        return loginSharedPrefDataSource.getIsRegisterAllowed()
    }

    override fun getIsFacebookLoginAllowed(): Boolean {
        return loginSharedPrefDataSource.getIsFacebookLoginAllowed()
    }

    override fun getIsResetPasswordAllowed(): Boolean {
        return loginSharedPrefDataSource.getIsResetPasswordAllowed()
    }

    /**
     * Social data is only fetched; `setSocialData` has to be called with the result to keep it.
     */
    override suspend fun getSocialData(): DataResult<SocialLoginDto> {
        return netDataSource.getSocialData()
    }

    override fun setSocialData(data: SocialLoginDto?) {
        return loginSharedPrefDataSource.setSocialData(data)
    }

    override fun getFacebookAppId(): String? {
        return loginSharedPrefDataSource.getFacebookAppId()
    }

    override fun getFacebookClientToken(): String? {
        return loginSharedPrefDataSource.getFacebookClientToken()
    }

    override suspend fun sendVerifyCode(platform: String?, id: String?, code: String?): DataResult<EmailConfirmationDto?> {
        return netDataSource.sendVerifyCode(platform, id, code)
    }

    /**
     * The reset steps (initiate, retrieve code, confirm code, reset) are separate calls, and no
     * order between them is enforced here; each one only forwards its arguments.
     */
    override suspend fun initiateResetPasswordProcess(platform: String?, account: String?): DataResult<RegisterData?> {
        return netDataSource.initiateResetPasswordProcess(platform, account)
    }

    override suspend fun retrievePasswordVerifyCode(platform: String?, seasonId: String?, email: String?): DataResult<Long> {
        return netDataSource.retrievePasswordVerifyCode(platform, seasonId, email)
    }

    override suspend fun resetPassword(platform: String?, seasonId: String?, password: String?, resetCode: String?): DataResult<out Any?> {
        return netDataSource.resetPassword(platform, seasonId, password, resetCode)
    }

    override suspend fun confirmResetPasswordCode(platform: String?, seasonId: String?, resetCode: String?): DataResult<out Any?> {
        return netDataSource.confirmResetPasswordCode(platform, seasonId, resetCode)
    }

    /**
     * The country map is passed through without copying or sorting.
     */
    override suspend fun getCountries(platform: String?): DataResult<out HashMap<String, String>> {
        return netDataSource.getCountries(platform)
    }

    override suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig> {
        return netDataSource.getFingerPrintConfig()
    }

    /**
     * Registration and `checkRegisterStatus` are separate round trips; the caller passes the same
     * platform and subscriber to both.
     */
    override suspend fun registerSubscriber(platform: String?, subscriber: Subscriber?): DataResult<RegisterData?> {
        return netDataSource.registerSubscriber(platform, subscriber)
    }

    @Throws(IOException::class)
    override suspend fun checkRegisterStatus(platform: String?, id: String?, subscriber: Subscriber?, macAddress: String?, serialNumber: String?): DataResult<out RegisterStatus?> {
        return netDataSource.checkRegisterStatus(platform, id, subscriber, macAddress, serialNumber)
    }

    @Throws(IOException::class)
    override suspend fun getFeaturesInformation(platform: String?): DataResult<FeaturesDataDto?> {
        return netDataSource.getFeaturesInformation(platform)
    }

    override suspend fun retrieveVerifyCode(platform: String?, id: String?): DataResult<out Any?> {
        return netDataSource.retrieveVerifyCode(platform, id)
    }
}
