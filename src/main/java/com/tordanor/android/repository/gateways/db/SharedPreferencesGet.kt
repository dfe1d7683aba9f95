/*
 * Declares the contract for reading and writing the app's stored settings: login data, feature
 * flags, language, theme, player choices, timestamps, license and session statistics. Most values
 * come as a getter paired with a save or set method. A few clear methods drop the login data, the
 * pid, the logo URL and the old statistics. Non-null return types oblige any implementation to
 * produce a value even when nothing has been saved.
 */
package com.tordanor.android.repository.gateways.db

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.settings_core.entity.SettingsDataDTO

interface SharedPreferencesGet {
    fun isFirstAppLaunch(): Boolean

    fun getStoredLoginData(): LoginSendToRepositoryDTO
    fun saveLoginData(loginStoreData: LoginSendToRepositoryDTO)
    fun getStoredLoginSystemData(): LoginGetFromSystemDTO
    fun saveLoginSystemData(loginStoreSystemData: LoginGetFromSystemDTO)
    fun isTVAvailability(): Boolean
    fun getAppPackageLogoUrl(): String?
    fun isEPGAvailability(): Boolean
    fun isCatchUpAvailability(): Boolean
    fun isMoviesAvailability(): Boolean
    fun isTvshowAvailability(): Boolean
    fun isChatAvailability(): Boolean
    fun isLibraryAvailability(): Boolean
    fun isFeaturedEnabled(): Boolean
    fun getCatchupDaysCount(): Int
    /**
     * Feature flags are written in one call from a whole LoginNetResult, but each flag is read
     * back through its own is*Availability query.
     */
    fun saveFeaturesAvailability(data: LoginNetResult)
    /**
     * The three module-page flags are set together here and read back one by one through
     * isTvFeaturesAvailability, isTvShowFeaturesAvailability and isMovieFeaturesAvailability.
     */
    fun saveFeaturesOnModuleAvailables(isTvFeaturesModulePageEnabled: Boolean, isTvShowFeaturesModulePageEnabled: Boolean, isMovieFeaturesModulePageEnabled: Boolean)
    fun isTvFeaturesAvailability(): Boolean
    fun isTvShowFeaturesAvailability(): Boolean
    fun isMovieFeaturesAvailability(): Boolean
    fun saveAppLanguage(lang: String)
    fun getStoredLanguage(): String?
    fun saveProfileID(id: Int?)
    fun saveLatestTVChannel(id: Int)
    fun getLatestTVChannelId(): Int
    fun getAutoScrollIn(): Int
    fun saveAutoScrollIn(autoScrollIn: Int)
    fun saveAutoScrollEnabled(autoScrollEnabled: Boolean)
    fun getStoredAppTheme(): String?
    fun saveAppTheme(appTheme: AppTheme)
    /**
     * Update times are non-null Long, so an implementation has to return some value before the
     * first save.
     */
    fun getLastDbMoviesUpdateTime(): Long
    fun saveLastDbMoviesUpdateTime(lastUpdateTime: Long)
    fun getLastDbTvshowUpdateTime(): Long
    fun saveLastDbTvshowUpdateTime(lastUpdateTime: Long)
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedSubIndex(index: String?)
    fun getLastSelectedAudioIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun getPlayerMuteOption(): Boolean
    fun savePlayerMuteOption(mute: Boolean)
    fun getTvContentLastUpdateTime(): Long
    fun saveTvContentLastUpdateTime(lastUpdateTime: Long)
    fun discardFirstAppLaunch()
    fun getPid(): String?
    fun savePid(valPid: String?)
    fun getChatUserData(): ChatUserData
    fun setSocialData(data: SocialLoginDto?)
    fun getPreviousPackage(): String?
    fun getCurrentPackage(): String?
    fun getScreenSaverTime(): Long
    fun getPinCode(): String?
    fun getIsRegisterAllowed(): Boolean
    fun getIsFacebookLoginAllowed(): Boolean
    fun getIsResetPasswordAllowed(): Boolean
    fun getFacebookAppId(): String?
    fun getFacebookClientToken(): String?
    fun setupFeaturesDataAllowed(registerAllowed: FeaturesDataDto?)
    fun clearPid()
    fun clearLoginData()
    fun clearAppLogoUrl()
    fun getTimeFormat(): Int
    fun setTimeFormat(timeFormat: Int)
    fun isDefaultThemeChecked(): Boolean
    fun saveDefaultThemeChecked(isChecked: Boolean)
    /**
     * The setter accepts null but this getter returns a non-null String, so an implementation must
     * turn a stored null into some value; the same holds for getDefaultSubsTrack and
     * setDefaultSubsTrack.
     */
    fun getDefaultAudioLang(): String
    fun setDefaultAudioLang(audioLang: String?)
    fun getDefaultSubsTrack(): String
    fun setDefaultSubsTrack(subsLang: String?)
    fun getLastSavedLicense(): String?
    fun saveLastLicense(licenseByte64: String?)
    fun getLastClearDrmTime(): Long
    fun saveLastClearDrmTime(time: Long)
    fun getDefaultProfileName(): String?
    fun getDefaultProfileId(): String?
    fun saveDefaultProfileName(defaultProfileId: String)
    fun saveDefaultProfileId(defaultProfileId: String)
    fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean)
    fun getDiagnosticShowPlayerDebugViews(): Boolean
    fun getStoredSettingsData(): SettingsDataDTO
    fun getLastSessionRefreshing(): Long
    fun setLastSessionRefreshingTime(lastRefreshingeTime: Long)

    /**
     * Both null and an empty collection are possible returns, so callers must handle each;
     * saveStatistic writes this data and clearOldSessionStatisticData removes it.
     */
    fun getOldSessionStatisticData(): Collection<Stat>?
    fun saveStatistic(stats: List<Stat>?)
    fun clearOldSessionStatisticData()


    fun changeDevicePrefPlayerOption(defPlayer: Boolean)
    /**
     * changeDevicePrefPlayerOption is the explicit setter for the value this query reads.
     */
    fun isDeviceDefaultPlayerUsedAndSetFirstValueIfNeeded(): Boolean
}
