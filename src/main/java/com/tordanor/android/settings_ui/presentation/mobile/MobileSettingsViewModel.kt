/*
 * Serves the mobile settings screen by forwarding each call to the injected SettingsPresenter and
 * returning its result unchanged. Data reaches the screen through LiveData objects obtained from
 * the presenter, while setters and actions go straight to it. initMainData passes viewModelScope,
 * so work the presenter launches in that scope is cancelled when this ViewModel is cleared. The
 * strategy hooks and onAction from the base class do nothing here.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.SettingsError
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter

import javax.inject.Inject

class MobileSettingsViewModel @Inject constructor(
    var presenter: SettingsPresenter
) : MobileBaseViewModel() {

    /**
     * Both strategy hooks are empty, so no default or stub behaviour is selected.
     */
    public override fun setDefaultStrategy() {

    }

    public override fun setStubStrategy() {

    }

    /**
     * Actions sent to this ViewModel are ignored.
     */
    override fun onAction(action: Action) {

    }

    /**
     * Call this before relying on the linked LiveData. The presenter gets viewModelScope to run
     * its loading in.
     */
    fun initMainData() {
        presenter.initData(viewModelScope)
    }

    /**
     * Returns whatever LiveData the presenter supplies. Observers should attach to this result and
     * not expect the ViewModel to keep its own copy.
     */
    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO> {
        return presenter.linkWithSettingsLiveData()
    }

    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>> {
        return presenter.linkWithSettingsProfileLiveData()
    }

    fun changePlayerType(isDefault: Boolean) {
        presenter.changePlayerType(isDefault)
    }

    fun isDeviceDefaultPlayerUsed(): Boolean {
        return presenter.isDeviceDefaultPlayerUsed()
    }

    fun getAppLogoID(theme: AppTheme): Int {
        return presenter.getAppLogoID(theme)
    }

    /**
     * The callback goes to the presenter untouched, so the presenter decides when navigation to
     * login happens.
     */
    fun logout(navigateToLogin: () -> Unit) {
        presenter.logout(navigateToLogin)
    }

    fun getAppVersionName(): String {
        return presenter.getAppVersionName()
    }

    fun getSerial(): String {
        return presenter.getSerial()
    }

    fun getMacAddress(): String {
        return presenter.getMacAddress()
    }

    /**
     * Returns nothing and only forwards the request.
     */
    fun getProfiles() {
        presenter.getProfiles()
    }

    fun getSettingsData() {
        presenter.getSettingsData()
    }

    fun getDefaultProfileId(): String {
        return presenter.getDefaultProfileId()
    }

    fun getDefaultProfileName(): String {
        return presenter.getDefaultProfileName()
    }

    fun activateProfile(profile: Profile) {
        presenter.activateProfile(profile)
    }

    fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        presenter.updateProfile(oldProfile, newProfile)
    }

    fun deleteProfile(profileId: String) {
        presenter.deleteProfile(profileId)
    }

    fun createProfile(name: String) {
        presenter.createProfile(name)
    }

    fun getAppLogoUrl(): String? = presenter.getAppLogoUrl()

    fun saveAppTheme(theme: AppTheme) {
        presenter.saveAppTheme(theme)
    }

    fun getDefaultAppTheme(): AppTheme {
        return presenter.getDefaultAppTheme()
    }

    fun isDefaultThemeChecked(): Boolean {
        return presenter.isDefaultThemeChecked()
    }

    fun saveDefaultThemeChecked(checked: Boolean) {
        presenter.saveDefaultThemeChecked(checked)
    }

    fun getDefaultAudio(): String = presenter.getDefaultAudioLang()

    fun getDefaultSubs(): String = presenter.getDefaultSubsTrack()

    fun getTimeFormat(): Int = presenter.getTimeFormat()

    /**
     * This getter asks the presenter on every read, so the list is never cached here and can
     * differ between reads.
     */
    val audioTracks: List<String> get() = presenter.getAudioList()

    val subsTracks: List<String> get() = presenter.getSubsList()

    /**
     * The code is passed as is, with no check against subsTracks.
     */
    fun setDefaultSub(languageCode: String) {
        presenter.setDefaultSubsTrack(languageCode)
    }

    fun setTimeFormat(timeFormat: Int) {
        presenter.setTimeFormat(timeFormat)
    }

    fun setDefaultAudio(languageCode: String) {
        presenter.setDefaultAudioLang(languageCode)
    }

    val defaultAppLang: String
        get() = presenter.getDefaultAppLang()

    val appLangsList: List<String>
        get() = presenter.getAppLangsList()

    /**
     * The Context goes to the presenter, which builds the display strings for the time formats.
     */
    fun getTimeFormatList(context: Context): List<String> = presenter.getTimeFormatList(context)

    fun askOpenQADiagnosticPlayerDebugView(): Boolean = presenter.askOpenQADiagnosticPlayerDebugView()

    fun isShowDiagnosticPlayerDebugViews(): Boolean = presenter.isShowDiagnosticPlayerDebugViews()

    fun changePassword(dto: ChangePasswordDto) {
        presenter.changePassword(dto)
    }

    fun changeUsername(username: ChangeUsernameDto) {
        presenter.changeUsername(username)
    }

    /**
     * Each emission pairs the submitted DTO with a nullable SettingsError. SingleLiveData is used
     * for these one-off results.
     */
    fun linkPasswordLiveData(): SingleLiveData<Pair<ChangePasswordDto, SettingsError?>> = presenter.linkChangePasswordLiveData()

    fun linkUsernameLiveData(): SingleLiveData<Pair<ChangeUsernameDto, SettingsError?>> = presenter.linkChangeUsernameLiveData()
}
