/*
 * Declares the settings contract. It covers locally stored preferences such as theme, player
 * language defaults, time format, debug views and player type. It also covers profile management,
 * username and password changes, and logout.
 */
package com.tordanor.android.settings_core

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import java.io.IOException

/**
 * Settings storage and account operations. Stored values are read and written synchronously.
 * Network-backed calls suspend.
 */
interface SettingsRepository {

    fun isDefaultThemeChecked(): Boolean
    fun getStoredSettingsData(): SettingsDataDTO

    /**
     * Callers can overwrite the stored player defaults and time format directly.
     */
    fun getDefaultSubsTrack(): String
    /**
     * The setter accepts null while the getter returns a non-null String, so implementations
     * decide what a null input leaves stored.
     */
    fun setDefaultSubsTrack(subsLang: String?)
    fun getDefaultAudioLang(): String
    fun setDefaultAudioLang(audioLang: String?)
    /**
     * The time format is kept as an Int whose meaning is set by implementations.
     */
    fun getTimeFormat(): Int
    fun setTimeFormat(timeFormat: Int)

    fun getDiagnosticShowPlayerDebugViews(): Boolean

    fun isDeviceDefaultPlayerUsed(): Boolean

    fun clearStoredPid()
    fun clearLoginStoredData()
    fun saveAppTheme(theme: AppTheme)
    fun saveDefaultThemeChecked(checked: Boolean)
    fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean)
    fun changeDevicePlayerType(isDefault: Boolean)

    suspend fun getProfiles(): DataResult<List<Profile>>
    /**
     * Both the old and the new profile are passed, and a String payload comes back rather than the
     * updated Profile.
     */
    suspend fun changeProfile(oldProfile: Profile, newProfile: Profile): DataResult<String>
    suspend fun activateProfile(profileId: String): DataResult<String>
    suspend fun deleteProfile(profileId: String): DataResult<String>
    suspend fun createProfile(name: String): DataResult<Profile>

    @Throws(IOException::class)
    suspend fun changeUsername(dto: ChangeUsernameDto, platform: String): DataResult<*>
    @Throws(IOException::class)
    suspend fun changePassword(dto: ChangePasswordDto, platform: String): DataResult<*>

    suspend fun logout(): DataResult<Unit>

    /**
     * The default profile id and name are set through plain non-suspending calls, separately from
     * activateProfile.
     */
    fun setDefaultProfileId(defaultProfileId: String)

    fun setDefaultProfileName(defaultProfileName: String)

    fun resetRedirect()
}
