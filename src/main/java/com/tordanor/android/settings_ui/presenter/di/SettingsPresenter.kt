/*
 * Sets out the contract that settings screens call for account, profile, player, subtitle, audio,
 * theme, app-language, time-format and diagnostic operations. Observable data is exposed through
 * LiveData and SingleLiveData streams from the link methods. Many commands return Unit, and the
 * implementation decides how their outcomes reach callers.
 */
package com.tordanor.android.settings_ui.presenter.di

import android.content.Context

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.SettingsError
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import kotlinx.coroutines.CoroutineScope

interface SettingsPresenter {
    fun getAppLogoUrl(): String
    fun getAppVersionName(): String
    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>>
    fun linkWithDefaultProfileIdLiveData(): LiveData<String>
    /**
     * Each emission pairs the submitted request with an optional SettingsError, so one observer
     * receives both the input and any error.
     */
    fun linkChangeUsernameLiveData(): SingleLiveData<Pair<ChangeUsernameDto, SettingsError?>>
    fun linkChangePasswordLiveData(): SingleLiveData<Pair<ChangePasswordDto, SettingsError?>>
    /**
     * Returns nothing, so callers watching settings read them from linkWithSettingsLiveData and
     * not from this call.
     */
    fun getSettingsData()
    /**
     * Takes the caller's scope, so any coroutines the implementation launches stop when that scope
     * is cancelled.
     */
    fun initData(viewModelScope: CoroutineScope)
    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO>
    /**
     * Navigation after logout arrives as a callback, and the presenter does not perform it itself.
     */
    fun logout(navigateToLogin: () -> Unit)
    fun getAppLogoID(theme: AppTheme?): Int
    fun getSerial(): String
    fun getMacAddress(): String
    fun changeUsername(dto: ChangeUsernameDto)
    fun changePassword(dto: ChangePasswordDto)
    fun getDefaultProfileName(): String
    /**
     * Returns nothing, and the profile list is exposed separately through
     * linkWithSettingsProfileLiveData.
     */
    fun getProfiles()
    fun updateProfile(oldProfile: Profile, newProfile: Profile)
    fun activateProfile(profile: Profile)
    fun deleteProfile(profileId: String)
    fun createProfile(name: String)
    fun getDefaultProfileId(): String
    fun isDeviceDefaultPlayerUsed(): Boolean
    fun changePlayerType(isDefault: Boolean)
    fun getDefaultSubsTrack(): String
    fun getDefaultAudioLang(): String
    fun setDefaultSubsTrack(subsLang: String)
    fun setDefaultAudioLang(audioLang: String)
    fun getAudioList(): List<String>
    fun getSubsList(): List<String>
    fun getDefaultAppTheme(): AppTheme
    /**
     * The theme and its default-checked flag are saved through separate calls, each with its own
     * getter.
     */
    fun saveAppTheme(theme : AppTheme)
    fun isDefaultThemeChecked(): Boolean
    fun saveDefaultThemeChecked(checked : Boolean)
    fun getDefaultAppLang(): String
    fun getAppLangsList(): List<String>
    fun getTimeFormat(): Int
    fun getTimeFormatList(context: Context): List<String>
    fun setTimeFormat(timeFormat: Int)
    fun askOpenQADiagnosticPlayerDebugView(): Boolean
    fun isShowDiagnosticPlayerDebugViews(): Boolean
}
