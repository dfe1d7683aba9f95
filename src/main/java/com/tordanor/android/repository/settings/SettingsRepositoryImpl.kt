/*
 * Implements SettingsRepository over two sources. Local settings such as player type, languages,
 * time format, theme, profile defaults and the debug-view flag go to SettingsSharedPrefDataSource.
 * Logout, profile and account changes, and resetRedirect go to LoginNetDataSource. All of those
 * login-source calls except resetRedirect are suspend, and their DataResult values are returned
 * unchanged, so errors reach callers in whatever shape that source produces. The class adds no
 * logic, caching or ordering between caller and sources.
 */
package com.tordanor.android.repository.settings

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource
import com.tordanor.android.settings_core.SettingsRepository
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import java.io.IOException

import javax.inject.Inject

class SettingsRepositoryImpl @Inject constructor(
    val dataSource: SettingsSharedPrefDataSource,
    val dataLoginNetDataSource: LoginNetDataSource,
) : SettingsRepository {
    /**
     * Logout goes through the login source only; stored login data in dataSource is not touched
     * here, and clearing it is a separate call, clearLoginStoredData.
     */
    override suspend fun logout(): DataResult<Unit> {
        return dataLoginNetDataSource.logout()
    }

    override fun getStoredSettingsData(): SettingsDataDTO {
        return dataSource.getStoredSettingsData()
    }

    override fun changeDevicePlayerType(isDefault: Boolean) {
        dataSource.changeDevicePlayerType(isDefault)
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean {
        return dataSource.isDeviceDefaultPlayerUsed()
    }


    override suspend fun getProfiles(): DataResult<List<Profile>> {
        return dataLoginNetDataSource.getProfiles()
    }

    /**
     * Both the old and the new Profile are handed to updateProfile, a different name from this
     * interface's changeProfile.
     */
    override suspend fun changeProfile(oldProfile: Profile, newProfile: Profile): DataResult<String> {
        return dataLoginNetDataSource.updateProfile(oldProfile, newProfile)
    }

    override suspend fun activateProfile(profileId: String): DataResult<String> {
        return dataLoginNetDataSource.activateProfile(profileId)
    }

    override suspend fun deleteProfile(profileId: String): DataResult<String> {
        return dataLoginNetDataSource.deleteProfile(profileId)
    }

    override suspend fun createProfile(name: String): DataResult<Profile> {
        return dataLoginNetDataSource.createProfile(name)
    }

    override fun getDefaultSubsTrack(): String {
        return dataSource.getDefaultSubsTrack()
    }

    /**
     * The Int is passed through as is; its meaning comes from how the data source stores it.
     */
    override fun getTimeFormat(): Int {
        return dataSource.getTimeFormat()
    }

    override fun getDefaultAudioLang(): String {
        return dataSource.getDefaultAudioLang()
    }

    /**
     * Accepts null, while getDefaultSubsTrack returns a non-null String, so how a null is stored
     * and read back is left to dataSource.
     */
    override fun setDefaultSubsTrack(subsLang: String?) {
        dataSource.setDefaultSubsTrack(subsLang)
    }

    override fun setTimeFormat(timeFormat: Int) {
        dataSource.setTimeFormat(timeFormat)
    }

    override fun setDefaultAudioLang(audioLang: String?) {
        dataSource.setDefaultAudioLang(audioLang)
    }

    override fun setDefaultProfileId(defaultProfileId: String) {
        dataSource.setDefaultProfileId(defaultProfileId)
    }

    override fun setDefaultProfileName(defaultProfileName: String) {
        dataSource.setDefaultProfileName(defaultProfileName)
    }

    override fun clearLoginStoredData() {
        dataSource.clearLoginStoredData()
    }

    override fun clearStoredPid() {
        dataSource.clearStoredPid()
    }

    /**
     * Unlike the other LoginNetDataSource calls, this one is neither suspend nor returns a value.
     */
    override fun resetRedirect() {
        dataLoginNetDataSource.resetRedirect()
    }

    override fun saveAppTheme(theme: AppTheme) {
        dataSource.saveAppTheme(theme)
    }

    override fun isDefaultThemeChecked() : Boolean {
        return dataSource.isDefaultThemeChecked()
    }

    override fun saveDefaultThemeChecked(checked : Boolean) {
        dataSource.saveDefaultThemeChecked(checked)
    }

    override fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean) {
        dataSource.saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews)
    }

    override fun getDiagnosticShowPlayerDebugViews(): Boolean {
        return dataSource.getDiagnosticShowPlayerDebugViews()
    }

    @Throws(IOException::class)
    override suspend fun changePassword(dto: ChangePasswordDto, platform: String): DataResult<Any> {
        return dataLoginNetDataSource.changePassword(dto, platform)
    }

    @Throws(IOException::class)
    override suspend fun changeUsername(dto: ChangeUsernameDto, platform: String): DataResult<Any> {
        return dataLoginNetDataSource.changeUsername(dto, platform)
    }
}
