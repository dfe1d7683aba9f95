/*
 * Connects the settings screen to SettingsUseCase by exposing LiveData the UI observes and
 * forwarding most calls straight to the use case. initData must run first: it stores the coroutine
 * scope used by the password and username changes, and it hands this object to the use case so
 * results can come back through it. The profile list lives in settingsProfileLiveData.
 * pendingProfiles mirrors the newest list handed to postValue, so add and delete calls made before
 * delivery build on each other and not on an older value. Password and username changes run on the
 * IO dispatcher and report through single-event LiveData.
 */
package com.tordanor.android.settings_ui.presenter.di

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.SettingsError
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.settings_core.SettingsUseCase
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both the UI-facing and the core SettingsPresenter interfaces. initData passes this
 * object to the use case so the use case can call back into it.
 */
class SettingsPresenterImpl @Inject constructor(
    private val useCase: SettingsUseCase,
    private val errorProcessing: ErrorProcessing,
    private val fingerPrintManager: FingerPrintManager
) : SettingsPresenter, com.tordanor.android.settings_core.SettingsPresenter {
    /**
     * Filled by getSettingsData with a snapshot taken from the use case at the time of the call.
     */
    private val settingsLiveData = MutableLiveData<SettingsDataDTO>()
    private val settingsProfileLiveData = MutableLiveData<List<Profile>>()

    /**
     * Latest profile list handed to postValue; it may not have reached settingsProfileLiveData yet.
     */
    private var pendingProfiles: List<Profile>? = null
    /**
     * Filled only through updateDefaultProfileIdLiveData.
     */
    private val defaultProfileIdLiveData = MutableLiveData<String>()

    /**
     * Each event pairs the submitted request with an error that may be null.
     */
    private val passwordLiveData = SingleLiveData<Pair<ChangePasswordDto, SettingsError?>>()
    private val usernameLiveData = SingleLiveData<Pair<ChangeUsernameDto, SettingsError?>>()

    /**
     * Assigned only in initData. changePassword or changeUsername called before initData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    override fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        // Hands the use case the same scope and this presenter, so its work is tied to the
        // caller's scope.
        useCase.initData(viewModelScope, this)
    }

    override fun getSettingsData() {
        // postValue allows the call from any thread, but observers get the value later on the main
        // thread.
        settingsLiveData.postValue(useCase.getSettingsData())
    }

    override fun showLogoutUnsuccessfulMessage(message: DataResult<Unit>) {
        errorProcessing.errorDataForPost.postValue(message)
    }

    override fun logout(navigateToLogin: () -> Unit) {
        // The fingerprint manager is disconnected before the use case logout starts, whatever the
        // outcome of that logout.
        fingerPrintManager.disconnect()
        useCase.logout(navigateToLogin)
    }

    override fun linkWithSettingsLiveData(): MutableLiveData<SettingsDataDTO> {
        return settingsLiveData
    }

    override fun linkWithSettingsProfileLiveData(): MutableLiveData<List<Profile>> {
        return settingsProfileLiveData
    }

    override fun linkWithDefaultProfileIdLiveData(): MutableLiveData<String> {
        return defaultProfileIdLiveData
    }

    override fun linkChangePasswordLiveData(): SingleLiveData<Pair<ChangePasswordDto, SettingsError?>> {
        return passwordLiveData
    }

    override fun linkChangeUsernameLiveData(): SingleLiveData<Pair<ChangeUsernameDto, SettingsError?>> {
        return usernameLiveData
    }

    override fun changePlayerType(isDefault: Boolean) {
        useCase.changeDevicePlayerType(isDefault)
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean {
        return useCase.isDeviceDefaultPlayerUsed()
    }

    override fun getAppLogoID(theme: AppTheme?): Int {
        return useCase.getAppLogoID(theme)
    }

    override fun getAppLogoUrl(): String {
        return useCase.getAppLogoUrl()
    }

    override fun getAppVersionName(): String {
        return useCase.getAppVersionName()
    }

    override fun getSerial(): String {
        return useCase.getSerial()
    }

    override fun getMacAddress(): String {
        return useCase.getMacAddress()
    }

    override fun getProfiles() {
        useCase.getProfiles()
    }

    /**
     * Synchronized with the add and delete methods so the read-modify-write of pendingProfiles is
     * never interleaved. For example, setup [A,B] followed at once by add C posts [A,B,C] even
     * while the LiveData value is still null.
     */
    @Synchronized
    override fun setupSettingsProfileBlock(profileList: List<Profile>) {
        pendingProfiles = profileList
        settingsProfileLiveData.postValue(profileList)
    }

    override fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        useCase.updateProfile(oldProfile, newProfile)
    }

    override fun activateProfile(profile: Profile) {
        useCase.activateProfile(profile)
    }

    override fun deleteProfile(profileId: String) {
        useCase.deleteProfile(profileId)
    }

    /**
     * Renames matching profiles in place inside the delivered list and ignores pendingProfiles. It
     * uses the value setter, which LiveData allows only on the main thread.
     */
    override fun updateProfileInfoLiveData(profile: Profile) {
        val profilesList = settingsProfileLiveData.value
        // A null or empty list leaves everything unchanged.
        if (profilesList.isNullOrEmpty().not()) {
            profilesList!!.forEach {
                if (profile.id == it.id) it.name = profile.name
            }
            // Reassigning the same list object makes observers fire for the in-place name change.
            settingsProfileLiveData.value = settingsProfileLiveData.value
        }
    }

    override fun updateDefaultProfileIdLiveData(profileId: String) {
        defaultProfileIdLiveData.postValue(profileId)
    }

    /**
     * Builds a new list without every profile whose id matches, so duplicates are all removed. For
     * example, [A,B,C] with B's id gives [A,C]. A list must already exist in pendingProfiles or
     * the LiveData, or the !! throws.
     */
    @Synchronized
    override fun deleteProfileLiveData(profileId: String) {
        val newList = mutableListOf<Profile>()
        (pendingProfiles ?: settingsProfileLiveData.value)!!.forEach {
            if (profileId != it.id)
                newList.add(it)
        }
        pendingProfiles = newList
        settingsProfileLiveData.postValue(newList)
    }

    override fun createProfile(name: String) {
        useCase.createProfile(name)
    }

    /**
     * Copies the newest known list into a fresh one and appends the profile. With no list yet, the
     * result is just [profile].
     */
    @Synchronized
    override fun addProfileLiveData(profile: Profile) {
        val profilesList = mutableListOf<Profile>()
        val currentList = pendingProfiles ?: settingsProfileLiveData.value

        if (currentList.isNullOrEmpty().not()) {
            profilesList.addAll(currentList!!)
        }

        profilesList.add(profile)
        pendingProfiles = profilesList
        settingsProfileLiveData.postValue(profilesList)
    }

    override fun getDefaultProfileId(): String {
        return useCase.getDefaultProfileId()
    }

    override fun getDefaultProfileName(): String {
        return useCase.getDefaultProfileName()
    }

    override fun saveAppTheme(theme: AppTheme) {
        useCase.saveAppTheme(theme)
    }

    override fun getDefaultAppTheme(): AppTheme {
        return useCase.getDefaultAppTheme()
    }

    override fun isDefaultThemeChecked(): Boolean {
        return useCase.isDefaultThemeChecked()
    }

    override fun saveDefaultThemeChecked(checked: Boolean) {
        useCase.saveDefaultThemeChecked(checked)
    }

    override fun getDefaultSubsTrack(): String {
        return useCase.getDefaultSubsTrack()
    }

    override fun getTimeFormat(): Int {
        return useCase.getTimeFormat()
    }

    override fun getDefaultAudioLang(): String {
        return useCase.getDefaultAudioLang()
    }

    override fun setDefaultSubsTrack(subsLang: String) {
        useCase.setDefaultSubsTrack(subsLang)
    }

    override fun setTimeFormat(timeFormat: Int) {
        useCase.setTimeFormat(timeFormat)
    }

    override fun setDefaultAudioLang(audioLang: String) {
        useCase.setDefaultAudioLang(audioLang)
    }

    override fun getAudioList(): List<String> {
        return useCase.getAudioList()
    }

    override fun getSubsList(): List<String> {
        return useCase.getSubsList()
    }

    override fun getAppLangsList(): List<String> {
        return useCase.getAppLangsList()
    }

    override fun getDefaultAppLang(): String {
        return useCase.getDefaultAppLang()
    }

    override fun getTimeFormatList(context: Context): List<String> {
        return useCase.getTimeFormatList(context)
    }

    override fun askOpenQADiagnosticPlayerDebugView(): Boolean {
        return useCase.askOpenQADiagnosticPlayerDebugView()
    }

    override fun isShowDiagnosticPlayerDebugViews(): Boolean {
        return useCase.isShowDiagnosticPlayerDebugViews()
    }

    override fun changePassword(dto: ChangePasswordDto) {
        // The use case call runs on the IO dispatcher. The result is then posted from the main
        // dispatcher, so observers get it on the main thread.
        scope.launch(Dispatchers.IO) {
            val result = useCase.changePassword(dto)
            withContext(Dispatchers.Main) { passwordLiveData.postValue(result) }
        }
    }

    /**
     * Same flow as changePassword, using the username DTO and usernameLiveData.
     */
    override fun changeUsername(dto: ChangeUsernameDto) {
        scope.launch(Dispatchers.IO) {
            val result = useCase.changeUsername(dto)
            withContext(Dispatchers.Main) { usernameLiveData.postValue(result) }
        }
    }
}
