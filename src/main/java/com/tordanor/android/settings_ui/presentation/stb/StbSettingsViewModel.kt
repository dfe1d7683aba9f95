/*
 * Gives the set-top-box settings screen its state and operations by passing every call to an
 * injected SettingsPresenter, and keeps no state of its own. Observable data comes through the
 * LiveData that the link methods return. Profile, player, language and time-format changes go
 * straight to the presenter. initMainData hands the presenter this ViewModel's coroutine scope, so
 * work launched there ends when the ViewModel is cleared.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter

import javax.inject.Inject

class StbSettingsViewModel @Inject constructor(private val presenter: SettingsPresenter) :
        StbBaseViewModel() {

    /**
     * The strategy and action hooks that StbBaseViewModel requires are empty here, so an Action
     * routed to this ViewModel has no effect.
     */
    override fun setDefaultStrategy() {}
    override fun setStubStrategy() {}
    override fun onAction(action: Action) {}

    /**
     * Each link call returns whatever LiveData instance the presenter provides, and observers
     * attach to that instance directly.
     */
    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO> = presenter.linkWithSettingsLiveData()
    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>> = presenter.linkWithSettingsProfileLiveData()
    fun linkWithDefaultProfileIdLiveData(): LiveData<String> = presenter.linkWithDefaultProfileIdLiveData()


    /**
     * The presenter decides when the navigation callback runs.
     */
    fun logout(navigateToLogin : () -> Unit) {
        presenter.logout(navigateToLogin)
    }

    fun getAppLogoID(theme: AppTheme?): Int = presenter.getAppLogoID(theme)
    fun getAppVersionName(): String = presenter.getAppVersionName()
    fun getSerial(): String = presenter.getSerial()
    fun getMacAddress(): String = presenter.getMacAddress()

    fun getProfiles() = presenter.getProfiles()
    fun updateProfile(oldProfile: Profile, newProfile: Profile) = presenter.updateProfile(oldProfile, newProfile)
    fun activateProfile(profile: Profile) = presenter.activateProfile(profile)
    fun deleteProfile(profileId: String) = presenter.deleteProfile(profileId)
    fun createProfile(name: String) = presenter.createProfile(name)
    fun getDefaultProfileId(): String = presenter.getDefaultProfileId()

    /**
     * viewModelScope is cancelled when this ViewModel is cleared, and that cancellation bounds any
     * coroutines the presenter starts in it.
     */
    fun initMainData() = presenter.initData(viewModelScope)
    fun getSettingsData() = presenter.getSettingsData()
    fun getAppLogoUrl() = presenter.getAppLogoUrl()

    fun isDefaultPlayer() = presenter.isDeviceDefaultPlayerUsed()
    fun changePlayer(isDefaultPlayer: Boolean) = presenter.changePlayerType(isDefaultPlayer)

    /**
     * These properties have no backing field, so every read and write goes to the presenter and
     * always reflects its current values.
     */
    var defaultSubsTrack: String
        get() = presenter.getDefaultSubsTrack()
        set(subsLang) = presenter.setDefaultSubsTrack(subsLang)
    var defaultAudioLang: String
        get() = presenter.getDefaultAudioLang()
        set(audioLang) = presenter.setDefaultAudioLang(audioLang)
    /**
     * The presenter builds these lists again on each access, and nothing caches them here.
     */
    val audioList get() = presenter.getAudioList()
    val subsList get() = presenter.getSubsList()

    val defaultAppLang: String get() = presenter.getDefaultAppLang()
    fun getAppLangsList() = presenter.getAppLangsList()

    var timeFormat: Int
        get() = presenter.getTimeFormat()
        set(timeFormat) = presenter.setTimeFormat(timeFormat)
    /**
     * The labels need a Context, while timeFormat itself is stored and read as an Int.
     */
    fun getTimeFormatList(context: Context): List<String> = presenter.getTimeFormatList(context)

    fun askOpenQADiagnosticPlayerDebugView() = presenter.askOpenQADiagnosticPlayerDebugView()
    fun isShowDiagnosticPlayerDebugViews() = presenter.isShowDiagnosticPlayerDebugViews()
}
