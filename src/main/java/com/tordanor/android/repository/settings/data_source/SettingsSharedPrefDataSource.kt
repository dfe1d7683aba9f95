/*
 * Thin settings source that forwards every call one-to-one to the injected SharedPreferencesGet
 * and keeps no state of its own. Player choice, profile, theme, subtitle and audio language, time
 * format and diagnostic flags are all read and written through that one gateway, so any defaults,
 * storage keys or validation live there, not here.
 */
package com.tordanor.android.repository.settings.data_source

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

class SettingsSharedPrefDataSource @Inject constructor(private var sharedPreferencesGet: SharedPreferencesGet) {

    fun getStoredSettingsData(): SettingsDataDTO = sharedPreferencesGet.getStoredSettingsData()
    /**
     * The flag goes to the gateway unchanged, and isDeviceDefaultPlayerUsed reads it back through
     * a different gateway call.
     */
    fun changeDevicePlayerType(isDefault: Boolean) = sharedPreferencesGet.changeDevicePrefPlayerOption(isDefault)
    fun isDeviceDefaultPlayerUsed(): Boolean = sharedPreferencesGet.isDeviceDefaultPlayerUsedAndSetFirstValueIfNeeded()
    fun setDefaultProfileId(defaultProfileId: String) = sharedPreferencesGet.saveDefaultProfileId(defaultProfileId)
    fun setDefaultProfileName(defaultProfileName: String) = sharedPreferencesGet.saveDefaultProfileName(defaultProfileName)
    /**
     * Login data and the pid are cleared by two separate gateway calls, and neither wrapper calls
     * the other.
     */
    fun clearLoginStoredData() = sharedPreferencesGet.clearLoginData()
    fun clearStoredPid() = sharedPreferencesGet.clearPid()
    fun saveAppTheme(theme: AppTheme) = sharedPreferencesGet.saveAppTheme(theme)
    fun isDefaultThemeChecked(): Boolean = sharedPreferencesGet.isDefaultThemeChecked()
    fun saveDefaultThemeChecked(checked: Boolean) = sharedPreferencesGet.saveDefaultThemeChecked(checked)
    fun getDefaultSubsTrack(): String = sharedPreferencesGet.getDefaultSubsTrack()
    /**
     * The time format is a plain Int passed through without any range check at this level.
     */
    fun getTimeFormat(): Int = sharedPreferencesGet.getTimeFormat()
    fun getDefaultAudioLang(): String = sharedPreferencesGet.getDefaultAudioLang()

    /**
     * The subtitle and audio setters accept null even though their getters return a non-null
     * String. Null is passed on untouched, so how a cleared value reads back depends on the
     * gateway.
     */
    fun setDefaultSubsTrack(subsLang: String?) = sharedPreferencesGet.setDefaultSubsTrack(subsLang)
    fun setTimeFormat(timeFormat: Int) = sharedPreferencesGet.setTimeFormat(timeFormat)
    fun setDefaultAudioLang(audioLang: String?) = sharedPreferencesGet.setDefaultAudioLang(audioLang)

    fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean) = sharedPreferencesGet.saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews)
    fun getDiagnosticShowPlayerDebugViews(): Boolean = sharedPreferencesGet.getDiagnosticShowPlayerDebugViews()
}
