/*
 * Stores the app's login session, device identity, feature flags, player choices and settings in
 * the single SharedPreferences file named by PREFS_FILE, behind the SharedPreferencesGet gateway.
 * Methods open that file through applicationContext on each call and either read a key with a
 * fallback default or write through an editor that ends with apply(), so the object keeps no state
 * of its own beyond the context. Login data enters through saveLoginData and comes back out
 * through getStoredLoginData, getStoredSettingsData and getChatUserData, while clearLoginData and
 * clearPid each remove a different subset of keys. Feature flags are stored as the ints 1, 0 or -1
 * and read back as true only for 1. Some getters write a default on their first read, and the
 * player-option and default-audio methods need applicationContext to be an AppTordanor.
 */
package com.tordanor.android.data_db.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

/**
 * The injected context is stored in a public var and the preferences file is looked up again on
 * every call, so a reassigned context applies to all later reads and writes. Because the object
 * caches nothing, any number of instances see the same data.
 */
class TordanorSharedPreferences @Inject constructor(
    var applicationContext: Context
) : SharedPreferencesGet{
    /**
     * Writing null through putString removes the key, so getAppPackageLogoUrl returns null
     * afterwards. The literal key has the same value as the PREFS_USERDATA_LOGO_URL constant.
     */
    override fun clearAppLogoUrl() {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_USERDATA_LOGO_URL", null)
        editor.apply()
    }

    /**
     * Rebuilds the login DTO from the keys that saveLoginData writes. Any key never saved or
     * already removed by clearLoginData comes back as null.
     */
    override fun getStoredLoginData(): LoginSendToRepositoryDTO {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val deviceExternalIp: String? = prefs.getString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, null)
        val expirationTime: String? = prefs.getString(PREFS_USERDATA_EXPIRATION_TIME_STR, null)
        val devices: String? = prefs.getString(PREFS_USERDATA_DEVICES, null)
        val deviceIsp: String? = prefs.getString(PREFS_USERDATA_DEVICE_ISP, null)
        val deviceModel: String? = prefs.getString(PREFS_USERDATA_DEVICE_MODEL, null)
        val deviceIdentifier: String? = prefs.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)
        val packageName: String? = prefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
        // This reads the PID that saveLoginData stores from providerId, not the separate
        // PREFS_DEVICE_LATEST_SUCCES_PID key that savePid and getPid use.
        val latestSuccessPIDStr: String? = prefs.getString(PREFS_USERDATA_PID, null)
        val profileId: String? = prefs.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
        val timezone: String? = prefs.getString(PREFS_USERDATA_TIMEZONE, null)
        val location: String? = prefs.getString(PREFS_USERDATA_LOCATION_FULL, null)
        val version: String? = prefs.getString(PREFS_USERDATA_VERSION, null)
        val apiVersion: String? = prefs.getString(PREFS_USERDATA_API_VERSION, null)
        val subscriberName: String? = prefs.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
        val accountNumber: String? = prefs.getString(PREFS_USERDATA_ACCOUNT_NUMBER, null)
        val deviceFirmware: String? = prefs.getString(PREFS_USERDATA_DEVICE_FIRMWARE, null)
        // saveDefaultProfileId writes this same key too, so the value returned here is whichever
        // of the two methods wrote last.
        val defaultProfileId: String? = prefs.getString("PREFS_DEFAULT_PROFILE_ID", null)
        // getLong never returns null. An absent key, or a null screenSaverTime that saveLoginData
        // stored as -1, therefore comes back as -1, so a saved null reads back as -1 rather than
        // null.
        val screenSaverTime: Long? = prefs.getLong(PREFS_USERDATA_SCREEN_SAVER_TIME, -1)
        // The DTO is built from positional arguments, so the order here must match its
        // constructor. Swapping two neighbouring String arguments would compile but store each
        // value in the wrong field. One slot is always passed null.
        return LoginSendToRepositoryDTO(
            timezone,
            deviceIsp,
            deviceIdentifier,
            apiVersion,
            deviceFirmware,
            packageName,
            latestSuccessPIDStr,
            deviceExternalIp,
            devices,
            accountNumber,
            version,
            expirationTime,
            profileId,
            subscriberName,
            deviceModel,
            location,
            null,
            defaultProfileId,
            screenSaverTime
        )
    }

    /**
     * Each read falls back to an empty string, and the elvis operator covers a null from
     * getString, so none of the five fields is ever null. Compare getStoredSettingsData, which
     * reads serial and MAC with a null default.
     */
    override fun getStoredLoginSystemData(): LoginGetFromSystemDTO {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val deviceSerial: String = prefs.getString(PREFS_DEVICE_SERIAL, "") ?: ""
        val deviceMacAddress: String = prefs.getString(PREFS_DEVICE_MAC_ADDRESS, "") ?: ""
        val serialNumberType: String = prefs.getString(PREFS_SERIAL_NUMBER_TYPE, "") ?: ""
        val deviceMacAddressType: String = prefs.getString(PREFS_DEVICE_MAC_ADDRESS_TYPE, "") ?: ""
        val versionSerialNumberType: String = prefs.getString(PREFS_VERSION_SERIAL_NUMBER_TYPE, "") ?: ""
        // The arguments go in a different order from the reads above, MAC address first and then
        // serial, and must follow the DTO constructor's positional order.
        return LoginGetFromSystemDTO(deviceMacAddress, deviceSerial, deviceMacAddressType, serialNumberType, versionSerialNumberType)
    }

    /**
     * Only saveLoginData writes this key and clearLoginData removes it, so the result is null
     * before login and after logout.
     */
    override fun getPinCode(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_USERDATA_SUBSCRIBER_PIN, null)
    }

    /**
     * The PID goes to its own key, separate from the PREFS_USERDATA_PID that saveLoginData writes.
     * clearLoginData leaves it alone and only clearPid removes it. A null argument removes the
     * key.
     */
    override fun savePid(valPid: String?) {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PREFS_DEVICE_LATEST_SUCCES_PID, valPid)
        editor.apply()
    }

    /**
     * Returns the package name most recently written by saveLoginData.
     */
    override fun getCurrentPackage(): String? {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
    }


    /**
     * Reads back the key written by savePid. The result is null until savePid runs with a non-null
     * value, and again after clearPid.
     */
    override fun getPid(): String? {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_DEVICE_LATEST_SUCCES_PID, null)
    }

    /**
     * The chat fields come from saveLoginData, and the pid here is the providerId stored under
     * PREFS_USERDATA_PID. The ChatUserData arguments are positional in the order pid, name, id,
     * publish key, subscribe key.
     */
    override fun getChatUserData(): ChatUserData {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val pid: String? = prefs.getString(PREFS_USERDATA_PID, null)
        val subscriberId: String? = prefs.getString(PREFS_USERDATA_SUBSCRIBER_ID, null)
        val subscriberName = prefs.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
        val chatPublishKey: String? = prefs.getString(PREFS_USERDATA_CHAT_PUBLISH_KEY, null)
        val chatSubscribeKey: String? = prefs.getString(PREFS_USERDATA_CHAT_SUBSCRIBE_KEY, null)
        return ChatUserData(pid, subscriberName, subscriberId, chatPublishKey, chatSubscribeKey)
    }

    /**
     * Writes every login field in one editor batch. Any null String field removes its key rather
     * than storing null, so a later read returns that getter's default.
     */
    override fun saveLoginData(loginStoreData: LoginSendToRepositoryDTO) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // The package name is read before the editor overwrites it, so the older value can be kept
        // as the previous package. For example, with "A" stored and a login carrying "B", the
        // previous package becomes "A" and the current one "B". Logging in again with "B" makes
        // both keys "B".
        val previousPackageName: String? = prefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)

        val editor = prefs.edit()
        editor.putString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, loginStoreData.deviceExternalIP)
        editor.putString(PREFS_USERDATA_EXPIRATION_TIME_STR, loginStoreData.expirationTime)
        editor.putString(PREFS_USERDATA_DEVICES, loginStoreData.devices)
        editor.putString(PREFS_USERDATA_DEVICE_ISP, loginStoreData.deviceISP)
        editor.putString(PREFS_USERDATA_DEVICE_MODEL, loginStoreData.deviceModel)
        editor.putString(PREFS_USERDATA_DEVICE_IDENTIFIER, loginStoreData.deviceIdentifier)
        editor.putString(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME, previousPackageName)
        editor.putString(PREFS_USERDATA_PACKAGE_NAME, loginStoreData.packageName)
        editor.putString(PREFS_USERDATA_PROFILE_ID_STR, loginStoreData.profileId)
        editor.putString(PREFS_USERDATA_TIMEZONE, loginStoreData.timezone)
        editor.putString(PREFS_USERDATA_LOCATION_FULL, loginStoreData.location)
        // The DTO's providerId is stored under the PID key, and getStoredLoginData and
        // getChatUserData read it back from there.
        editor.putString(PREFS_USERDATA_PID, loginStoreData.providerId)
        editor.putString(PREFS_USERDATA_VERSION, loginStoreData.version)
        editor.putString(PREFS_USERDATA_API_VERSION, loginStoreData.apiVersion)
        editor.putString(PREFS_USERDATA_SUBSCRIBER_NAME, loginStoreData.subscriberName)
        editor.putString(PREFS_USERDATA_ACCOUNT_NUMBER, loginStoreData.accountNumber)
        editor.putString(PREFS_USERDATA_DEVICE_FIRMWARE, loginStoreData.deviceFirmware)
        editor.putString("PREFS_DEFAULT_PROFILE_ID", loginStoreData.defaultProfileId)
        // A null screen saver time is stored as -1, the same value getScreenSaverTime and
        // getStoredLoginData use when the key is missing.
        editor.putLong(PREFS_USERDATA_SCREEN_SAVER_TIME, loginStoreData.screenSaverTime ?: -1)
        editor.putString(PREFS_USERDATA_SUBSCRIBER_PIN, loginStoreData.subscriberPin)
        // The PIN, logo URL, subscriber id and chat keys are written here, but getStoredLoginData
        // does not read them back. They are read through getPinCode, getAppPackageLogoUrl and
        // getChatUserData.
        editor.putString("PREFS_USERDATA_LOGO_URL", loginStoreData.logoUrl)
        editor.putString(PREFS_USERDATA_SUBSCRIBER_ID, loginStoreData.subscriberId)

        editor.putString(PREFS_USERDATA_CHAT_PUBLISH_KEY, loginStoreData.chatPublishKey)
        editor.putString(PREFS_USERDATA_CHAT_SUBSCRIBE_KEY, loginStoreData.chatSubscribeKey)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so reads right after this call already see the new values.
        editor.apply()
    }

    /**
     * Any null field in the DTO removes its key. getStoredLoginSystemData then returns an empty
     * string for that field.
     */
    override fun saveLoginSystemData(loginStoreSystemData: LoginGetFromSystemDTO) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

        val editor = prefs.edit()
        editor.putString(PREFS_DEVICE_SERIAL, loginStoreSystemData.serialNumber)
        editor.putString(PREFS_DEVICE_MAC_ADDRESS, loginStoreSystemData.macAddress)
        editor.putString(PREFS_SERIAL_NUMBER_TYPE, loginStoreSystemData.serialNumberType)
        editor.putString(PREFS_DEVICE_MAC_ADDRESS_TYPE, loginStoreSystemData.macAddressType)
        editor.putString(PREFS_VERSION_SERIAL_NUMBER_TYPE, loginStoreSystemData.versionSerialNumberType)
        editor.apply()
    }

    /**
     * Holds the package name that was current just before the last saveLoginData call. It is null
     * after clearLoginData or before a second login.
     */
    override fun getPreviousPackage(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME, null)
    }

    /**
     * The profile id is stored as a decimal string, so 42 becomes "42", and getStoredLoginData and
     * getStoredSettingsData return it as that string. A null id removes the key.
     */
    override fun saveProfileID(id: Int?) {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PREFS_USERDATA_PROFILE_ID_STR, id?.toString())
        editor.apply()
    }


    // 1 = enabled, 0 = disabled, -1 = not provided
    private fun featureAvailabilityPrefsValue(enabledValue: Boolean?): Int = enabledValue?.let { if (it) 1 else 0 } ?: -1

    /**
     * These parameters are non-null Booleans, so this method only ever stores 1 or 0 and never -1.
     * The keys have the plural prefix PREFS_FEATURES_, which sets them apart from the
     * PREFS_FEATURE_ keys written by saveFeaturesAvailability.
     */
    override fun saveFeaturesOnModuleAvailables(
        isTvFeaturesModulePageEnabled: Boolean,
        isTvShowFeaturesModulePageEnabled: Boolean,
        isMovieFeaturesModulePageEnabled: Boolean
    ) {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // "PREFS_FEATURES_AVAILABLE_TV" is a different key from "PREFS_FEATURE_AVAILABLE_TV"
        // further down. isTvFeaturesAvailability reads the first one and isTVAvailability reads
        // the second.
        editor.putInt("PREFS_FEATURES_AVAILABLE_TV", featureAvailabilityPrefsValue(isTvFeaturesModulePageEnabled))
        editor.putInt(
            "PREFS_FEATURES_AVAILABLE_TV_SHOW",
            featureAvailabilityPrefsValue(isTvShowFeaturesModulePageEnabled)
        )
        editor.putInt("PREFS_FEATURES_AVAILABLE_MOVIE", featureAvailabilityPrefsValue(isMovieFeaturesModulePageEnabled))
        editor.apply()
    }

    /**
     * Each flag from the login result is passed through featureAvailabilityPrefsValue, so a null
     * flag would be stored as -1. clearLoginData does not remove any of these eight keys, so they
     * survive a logout.
     */
    override fun saveFeaturesAvailability(data: LoginNetResult) {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("PREFS_FEATURE_AVAILABLE_VOD", featureAvailabilityPrefsValue(data.isMoviesEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_TVSHOW", featureAvailabilityPrefsValue(data.isTvshowEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_TV", featureAvailabilityPrefsValue(data.isTvEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_EPG", featureAvailabilityPrefsValue(data.isEpgEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_CATCH_UP", featureAvailabilityPrefsValue(data.isCatchUpEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_LIBRARY", featureAvailabilityPrefsValue(data.isLibraryEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_CHAT", featureAvailabilityPrefsValue(data.isChatEnabled))
        editor.putInt("PREFS_FEATURE_AVAILABLE_FEATURED", featureAvailabilityPrefsValue(data.isFeaturedCarouselEnabled))
        editor.apply()
    }

    /**
     * Only a stored 1 means enabled. Both 0 and the "not provided" -1 read as false. The per-key
     * default passed to getInt decides the result only when the key is entirely absent.
     */
    private fun featureAvailabilityFromSP(savedValue: Int): Boolean = if (savedValue == 1) true else false
    /**
     * Reads the flag from saveFeaturesAvailability and is false until a 1 has been stored there.
     */
    override fun isFeaturedEnabled(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_FEATURED", 0))
    }

    override fun isTvshowAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_TVSHOW", 0))
    }

    override fun isMoviesAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_VOD", 0))
    }

    override fun isChatAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_CHAT", 0))
    }

    /**
     * Unlike most flags here, TV defaults to enabled when the key is absent. If
     * saveFeaturesAvailability stored -1 because the TV flag was null, this still returns false,
     * because only 1 counts.
     */
    override fun isTVAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_TV", 1))
    }

    override fun isEPGAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_EPG", 0))
    }

    /**
     * Catch-up defaults to true when never saved, but a saved 0 or -1 reads as false.
     */
    override fun isCatchUpAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_CATCH_UP", 1))
    }

    /**
     * The module-page flags default to enabled for TV and TV shows, but not for movies below.
     * After clearLoginData removes these keys, the methods return true, true and false.
     */
    override fun isTvShowFeaturesAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURES_AVAILABLE_TV_SHOW", 1))
    }

    override fun isTvFeaturesAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURES_AVAILABLE_TV", 1))
    }

    /**
     * Movies default to disabled when the key is missing. A stored 1 from
     * saveFeaturesOnModuleAvailables is the only way to get true.
     */
    override fun isMovieFeaturesAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURES_AVAILABLE_MOVIE", 0))
    }

    override fun isLibraryAvailability(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(prefs.getInt("PREFS_FEATURE_AVAILABLE_LIBRARY", 0))
    }

    /**
     * Combines the device serial and MAC address saved by saveLoginSystemData with the fields from
     * saveLoginData and the default profile name. Here every missing value is null, unlike the
     * empty strings from getStoredLoginSystemData.
     */
    override fun getStoredSettingsData(): SettingsDataDTO {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val deviceSerial: String? = prefs.getString(PREFS_DEVICE_SERIAL, null)
        val deviceMacAddress: String? = prefs.getString(PREFS_DEVICE_MAC_ADDRESS, null)
        val deviceExternalIp: String? = prefs.getString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, null)
        val expirationTime: String? = prefs.getString(PREFS_USERDATA_EXPIRATION_TIME_STR, null)
        val devices: String? = prefs.getString(PREFS_USERDATA_DEVICES, null)
        val deviceIsp: String? = prefs.getString(PREFS_USERDATA_DEVICE_ISP, null)
        val deviceModel: String? = prefs.getString(PREFS_USERDATA_DEVICE_MODEL, null)
        val deviceIdentifier: String? = prefs.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)
        val packageName: String? = prefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
        val profileId: String? = prefs.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
        val timezone: String? = prefs.getString(PREFS_USERDATA_TIMEZONE, null)
        val location: String? = prefs.getString(PREFS_USERDATA_LOCATION_FULL, null)
        val version: String? = prefs.getString(PREFS_USERDATA_VERSION, null)
        val apiVersion: String? = prefs.getString(PREFS_USERDATA_API_VERSION, null)
        val subscriberName: String? = prefs.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
        val accountNumber: String? = prefs.getString(PREFS_USERDATA_ACCOUNT_NUMBER, null)
        val deviceFirmware: String? = prefs.getString(PREFS_USERDATA_DEVICE_FIRMWARE, null)
        val defaultProfileId: String? = prefs.getString("PREFS_DEFAULT_PROFILE_ID", null)
        val defaultProfileName: String? = prefs.getString("PREFS_DEFAULT_PROFILE_Name", null)
        // The SettingsDataDTO arguments are positional, and their order differs from the order of
        // the reads above. Keep the list matching the constructor when adding fields.
        return SettingsDataDTO(
            profileId,
            deviceSerial,
            deviceMacAddress,
            deviceIdentifier,
            deviceModel,
            deviceExternalIp,
            deviceIsp,
            timezone,
            apiVersion,
            expirationTime,
            accountNumber,
            packageName,
            devices,
            location,
            version,
            subscriberName,
            deviceFirmware,
            defaultProfileId,
            defaultProfileName
        )
    }

    /**
     * Returns -1 when no time was saved, or when saveLoginData stored a null time.
     */
    override fun getScreenSaverTime(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_USERDATA_SCREEN_SAVER_TIME, -1)
    }

    /**
     * Paired with getTvContentLastUpdateTime. The value is stored exactly as given, with no unit
     * conversion.
     */
    override fun saveTvContentLastUpdateTime(lastUpdateTime: Long) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(PREFS_TV_CONTENT_LAST_UPDATE_TIME, lastUpdateTime)
        editor.apply()
    }

    override fun getAppPackageLogoUrl(): String? {
        val prefs: SharedPreferences =
            applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_USERDATA_LOGO_URL", null)
    }

    /**
     * Returns 0 until a time has been saved, so callers comparing against it see content that was
     * never updated as the oldest possible update.
     */
    override fun getTvContentLastUpdateTime(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_TV_CONTENT_LAST_UPDATE_TIME, 0)
    }

    override fun saveLatestTVChannel(id: Int) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("PREFS_TV_LATEST_TV_CHANNEL", id)
        editor.apply()
    }

    /**
     * Returns -1 when no channel has been saved yet.
     */
    override fun getLatestTVChannelId(): Int {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getInt("PREFS_TV_LATEST_TV_CHANNEL", -1)
    }

    /**
     * No method of this class writes this key. When it is absent, the result is 7.
     */
    override fun getCatchupDaysCount(): Int {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getInt("PREFS_FEATURE_CATCHUP_DAYS_COUNT", 7)
    }

    /**
     * Stores the enum constant's name, so renaming an AppTheme constant leaves earlier stored
     * values that no longer match any name.
     */
    override fun saveAppTheme(appTheme: AppTheme) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        prefs.edit().putString("PREFS_MAIN_FRAME_APP_THEME", appTheme.name).apply()
    }

    /**
     * Returns an empty string, not null, when no theme has been saved. Callers have to map the
     * name back to AppTheme themselves.
     */
    override fun getStoredAppTheme(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_MAIN_FRAME_APP_THEME", "")
    }

    /**
     * True until discardFirstAppLaunch has stored false. No method here sets it back to true.
     */
    override fun isFirstAppLaunch(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("PREFS_FIRST_APP_LAUNCH_Name", true)
    }

    override fun discardFirstAppLaunch() {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PREFS_FIRST_APP_LAUNCH_Name", false)
        editor.apply()
    }

    override fun savePlayerMuteOption(mute: Boolean) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(PREFS_PLAYER_MUTE_OPT, mute)
        editor.apply()
    }

    /**
     * Defaults to not muted when never saved.
     */
    override fun getPlayerMuteOption(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean(PREFS_PLAYER_MUTE_OPT, false)
    }

    override fun isDeviceDefaultPlayerUsedAndSetFirstValueIfNeeded(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // PREFS_FILE values: -1 means never stored, 1 means the device player, 0 means not. The
        // key comes from the application id, so each application id keeps its own choice.
        // applicationContext must be an AppTordanor, or the cast throws ClassCastException.
        val predefDefaultPlayerUsed: Int = prefs.getInt(MagicDevicesUtils.getSharedPrefNameForPlayerOption((applicationContext as AppTordanor).getAppSystemProvider().getApplicationID()),  -1)
        // On the first call no value is stored yet, so the choice is taken from
        // isExoPlayerByDefault and written with changeDevicePrefPlayerOption. A true there stores
        // 0 and returns false, a false stores 1 and returns true. Later calls return the stored
        // value, and any value other than 1 counts as false.
        if (predefDefaultPlayerUsed == -1) {
            if ((applicationContext as AppTordanor).getAppSystemProvider().isExoPlayerByDefault()) {
                changeDevicePrefPlayerOption(false)
                return false
            } else {
                changeDevicePrefPlayerOption(true)
                return true
            }
        } else
            return predefDefaultPlayerUsed == 1
    }

    /**
     * Returns whatever string saveLastLicense stored, with no decoding, or null if none was
     * stored.
     */
    override fun getLastSavedLicense(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_PERSISTENT_LICENSE, null)
    }

    /**
     * The license string is stored unchanged. Passing null removes the key, and
     * getLastSavedLicense then returns null.
     */
    override fun saveLastLicense(licenseByte64: String?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PREFS_PERSISTENT_LICENSE, licenseByte64)
        editor.apply()
    }

    /**
     * The audio and subtitle indexes are kept as strings and are null until saved. Parsing them is
     * left to the caller.
     */
    override fun getLastSelectedAudioIndex(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT, null)
    }

    override fun getLastSelectedSubIndex(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT, null)
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT, index)
        editor.apply()
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT, index)
        editor.apply()
    }

    /**
     * The first read with no stored value writes "OFF" and returns it. Later reads return whatever
     * setDefaultSubsTrack stored.
     */
    override fun getDefaultSubsTrack(): String {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        var defaultSubsTrack: String? = prefs.getString("PREFS_SETTINGS_DEFAULT_SUBS", null)
        if (defaultSubsTrack == null) {
            defaultSubsTrack = "OFF"
            setDefaultSubsTrack(defaultSubsTrack)
        }
        return defaultSubsTrack
    }

    /**
     * Returns 0 until setTimeFormat stores another value. Nothing here checks which ints are
     * valid.
     */
    override fun getTimeFormat(): Int {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", 0)
    }

    override fun getDefaultAudioLang(): String {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        var defaultAudioLang: String? = prefs.getString("PREFS_SETTINGS_DEFAULT_AUDIO", null)
        // The first read with no stored value copies the system default language into preferences.
        // After that the stored language stays fixed even if the system language changes. Requires
        // applicationContext to be an AppTordanor.
        if (defaultAudioLang == null) {
            defaultAudioLang = (applicationContext as AppTordanor).getAppSystemProvider().getSystemDefaultLanguage()
            setDefaultAudioLang(defaultAudioLang)
        }
        return defaultAudioLang
    }

    /**
     * Storing null removes the key, so the next getDefaultSubsTrack call writes and returns "OFF"
     * again.
     */
    override fun setDefaultSubsTrack(subsLang: String?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_SETTINGS_DEFAULT_SUBS", subsLang)
        editor.apply()
    }

    override fun setTimeFormat(timeFormat: Int) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", timeFormat)
        editor.apply()
    }

    /**
     * A null argument removes the key, and the next getDefaultAudioLang call then copies the
     * system language in again.
     */
    override fun setDefaultAudioLang(audioLang: String?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_SETTINGS_DEFAULT_AUDIO", audioLang)
        editor.apply()
    }

    /**
     * Reads the language saved by saveAppLanguage and returns null if none was saved. No default
     * is written.
     */
    override fun getStoredLanguage(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", null)
    }

    override fun saveAppLanguage(lang: String) {
        // The file name here is a literal, but it has the same value as PREFS_FILE, so
        // getStoredLanguage reads from this same file.
        val prefs: SharedPreferences = applicationContext.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", lang)
        editor.apply()
    }

    /**
     * Writes under the same key derived from the application id that
     * isDeviceDefaultPlayerUsedAndSetFirstValueIfNeeded reads, storing 1 for true and 0 for false.
     * Like that method, it needs applicationContext to be an AppTordanor.
     */
    override fun changeDevicePrefPlayerOption(defPlayer: Boolean) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt(
            MagicDevicesUtils.getSharedPrefNameForPlayerOption((applicationContext as AppTordanor).getAppSystemProvider().getApplicationID()),
            if (defPlayer) 1 else 0
        )
        editor.apply()
    }

    /**
     * A null list removes the snapshot key, because statsInJSON stays null. Any list, including an
     * empty one that becomes "[]", is saved as Gson JSON and logged.
     */
    override fun saveStatistic(stats: List<Stat>?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        var statsInJSON: String? = null

        if (stats != null) {
            statsInJSON = Gson().toJson(stats)
            SPlog.d("Stat", "UtilsCore saveStatSessionsSnapshot()" + statsInJSON)
        }
        editor.putString("PREFS_STATISTIC_SESSION_SNAPSHOT", statsInJSON)
        editor.apply()
    }

    override fun getOldSessionStatisticData(): Collection<Stat>? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val statisticSnapshot: String? = prefs.getString("PREFS_STATISTIC_SESSION_SNAPSHOT", null)

        // The key is absent after a null save, so the result is null. Otherwise Gson turns the
        // JSON back into a collection, an empty one for "[]". Gson throws if the stored text is
        // not valid JSON for this type.
        return if (statisticSnapshot != null) Gson().fromJson(statisticSnapshot, object : TypeToken<Collection<Stat?>?>() {}.type) else null
    }

    /**
     * Saving null removes the snapshot key, so getOldSessionStatisticData returns null afterwards.
     */
    override fun clearOldSessionStatisticData() {
        saveStatistic(null)
    }

    /**
     * This is the same key saveLoginData writes from defaultProfileId, so the next login
     * overwrites it. clearLoginData also removes it.
     */
    override fun saveDefaultProfileId(defaultProfileId: String) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_DEFAULT_PROFILE_ID", defaultProfileId)
        editor.apply()
    }

    /**
     * clearLoginData does not remove the default profile name, so it stays after a logout while
     * the default profile id is removed.
     */
    override fun saveDefaultProfileName(defaultProfileName: String) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_DEFAULT_PROFILE_Name", defaultProfileName)
        editor.apply()
    }

    override fun getDefaultProfileId(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

        return prefs.getString("PREFS_DEFAULT_PROFILE_ID", null)
    }

    override fun getDefaultProfileName(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_DEFAULT_PROFILE_Name", null)
    }

    /**
     * The TV show and movie database update times are stored under separate keys, and each reads
     * back as 0 until saved.
     */
    override fun saveLastDbTvshowUpdateTime(lastUpdateTime: Long) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(PREFS_LAST_TVSHOW_DB_UPDATE_TIME, lastUpdateTime)
        editor.apply()
    }

    override fun getLastDbTvshowUpdateTime(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_LAST_TVSHOW_DB_UPDATE_TIME, 0)
    }

    override fun saveLastDbMoviesUpdateTime(lastUpdateTime: Long) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(PREFS_LAST_MOVIES_DB_UPDATE_TIME, lastUpdateTime)
        editor.apply()
    }

    override fun getLastDbMoviesUpdateTime(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_LAST_MOVIES_DB_UPDATE_TIME, 0)
    }

    /**
     * Returns 0 until saveLastClearDrmTime has run.
     */
    override fun getLastClearDrmTime(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_LAST_DRM_CLEAR_UPDATE_TIME, 0)
    }

    override fun saveLastClearDrmTime(time: Long) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(PREFS_LAST_DRM_CLEAR_UPDATE_TIME, time)
        editor.apply()
    }

    /**
     * Paired with getLastSessionRefreshing, which returns 0 when no time has been saved.
     */
    override fun setLastSessionRefreshingTime(lastRefreshingeTime: Long) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong("PREFS_LAST_SESSION_REFRESHING_TIME", lastRefreshingeTime)
        editor.apply()
    }

    override fun getLastSessionRefreshing(): Long {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong("PREFS_LAST_SESSION_REFRESHING_TIME", 0)
    }

    /**
     * Removes the login keys written by saveLoginData and the three module-page flags. The
     * separate PID from savePid, the system data, the PREFS_FEATURE_ flags and the default profile
     * name stay in place.
     */
    override fun clearLoginData() {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove(PREFS_USERDATA_DEVICE_EXTERNAL_IP)
        editor.remove(PREFS_USERDATA_EXPIRATION_TIME_STR)
        editor.remove(PREFS_USERDATA_DEVICES)
        editor.remove(PREFS_USERDATA_DEVICE_ISP)
        editor.remove(PREFS_USERDATA_DEVICE_MODEL)
        editor.remove(PREFS_USERDATA_DEVICE_IDENTIFIER)
        editor.remove(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME)
        editor.remove(PREFS_USERDATA_PACKAGE_NAME)
        editor.remove(PREFS_USERDATA_PROFILE_ID_STR)
        editor.remove(PREFS_USERDATA_PID)
        editor.remove(PREFS_USERDATA_TIMEZONE)
        editor.remove(PREFS_USERDATA_LOCATION_FULL)
        editor.remove(PREFS_USERDATA_VERSION)
        editor.remove(PREFS_USERDATA_API_VERSION)
        editor.remove(PREFS_USERDATA_SUBSCRIBER_NAME)
        editor.remove(PREFS_USERDATA_ACCOUNT_NUMBER)
        editor.remove(PREFS_USERDATA_DEVICE_FIRMWARE)
        editor.remove("PREFS_DEFAULT_PROFILE_ID")
        editor.remove(PREFS_USERDATA_SCREEN_SAVER_TIME)
        editor.remove(PREFS_USERDATA_SUBSCRIBER_PIN)
        editor.remove(PREFS_USERDATA_SUBSCRIBER_ID)
        editor.remove("PREFS_USERDATA_LOGO_URL")
        editor.remove(PREFS_USERDATA_CHAT_SUBSCRIBE_KEY)
        editor.remove(PREFS_USERDATA_CHAT_PUBLISH_KEY)
        // Once these keys are gone, the module-page getters fall back to their absent defaults of
        // false, true and true in the order movie, TV, TV show.
        editor.remove("PREFS_FEATURES_AVAILABLE_MOVIE")
        editor.remove("PREFS_FEATURES_AVAILABLE_TV")
        editor.remove("PREFS_FEATURES_AVAILABLE_TV_SHOW")
        editor.apply()
    }

    /**
     * Besides the PID from savePid, this removes the three login-option flags written by
     * setupFeaturesDataAllowed. Their getters then return false. The app id and client token saved
     * by setSocialData stay in place.
     */
    override fun clearPid() {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove(PREFS_DEVICE_LATEST_SUCCES_PID)
        editor.remove("PREFS_REGISTER_AVAILABLE")
        editor.remove("PREFS_RESET_PASSWORD_AVAILABLE")
        editor.remove("PREFS_FACEBOOK_LOGIN_AVAILABLE")
        editor.apply()
    }

    override fun saveDefaultThemeChecked(isChecked: Boolean) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PREFS_DEFAULT_THEME_CHECKED", isChecked)
        editor.apply()
    }

    /**
     * When nothing has been saved, the result depends on the platform. It is true on API levels
     * above 28, which is VERSION_CODES.P, and false on 28 and below.
     */
    override fun isDefaultThemeChecked(): Boolean {
        val defaultThemeCheckValue: Boolean = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) true else false
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("PREFS_DEFAULT_THEME_CHECKED",  defaultThemeCheckValue)
    }

    override fun saveAutoScrollEnabled(autoScrollEnabled: Boolean) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PREFS_BANNERS_AUTOSCROLL_ENABLE", autoScrollEnabled)
        editor.apply()
    }

    override fun saveAutoScrollIn(autoScrollIn: Int) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("PREFS_BANNERS_AUTOSCROLL_IN", autoScrollIn)
        editor.apply()
    }

    /**
     * Returns 5 until a value has been saved.
     */
    override fun getAutoScrollIn(): Int {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getInt("PREFS_BANNERS_AUTOSCROLL_IN", 5)
    }

    override fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("QA_DIAGNOSTIC_SHOW_PLAYER_DEBUG_VIEWS", showPlayerDebugViews)
        editor.apply()
    }

    /**
     * Defaults to false when never saved.
     */
    override fun getDiagnosticShowPlayerDebugViews(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("QA_DIAGNOSTIC_SHOW_PLAYER_DEBUG_VIEWS", false)
    }

    /**
     * A null DTO or a null field stores false, so all three flags are always written explicitly
     * after this call.
     */
    override fun setupFeaturesDataAllowed(featuresDataDto: FeaturesDataDto?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PREFS_REGISTER_AVAILABLE", featuresDataDto?.isRegistrationEnabled ?: false)
        editor.putBoolean("PREFS_RESET_PASSWORD_AVAILABLE", featuresDataDto?.isResetPasswordEnabled ?: false)
        editor.putBoolean("PREFS_FACEBOOK_LOGIN_AVAILABLE", featuresDataDto?.isFacebookLoginEnable ?: false)
        editor.apply()
    }

    /**
     * Each of these three getters returns false when the key is absent, for example after
     * clearPid.
     */
    override fun getIsRegisterAllowed(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("PREFS_REGISTER_AVAILABLE", false)
    }

    override fun getIsResetPasswordAllowed(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("PREFS_RESET_PASSWORD_AVAILABLE", false)
    }

    override fun getIsFacebookLoginAllowed(): Boolean {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean("PREFS_FACEBOOK_LOGIN_AVAILABLE", false)
    }

    /**
     * A null DTO writes null for both keys, which removes them, so the two getters below then
     * return null.
     */
    override fun setSocialData(data: SocialLoginDto?) {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PREFS_FACEBOOK_APP_ID", data?.appId)
        editor.putString("PREFS_FACEBOOK_CLIENT_TOKEN", data?.clientToken)
        editor.apply()
    }

    /**
     * Returns the app id saved by setSocialData, or null if none has been saved.
     */
    override fun getFacebookAppId(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_FACEBOOK_APP_ID", null)
    }

    override fun getFacebookClientToken(): String? {
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getString("PREFS_FACEBOOK_CLIENT_TOKEN", null)
    }

}


/**
 * The class spells most of its keys out as string literals with the same values as these
 * constants. Changing a constant's value here does not change what those methods read or write,
 * and changing a literal there makes existing stored values unreadable.
 */
const val QA_DIAGNOSTIC_SHOW_PLAYER_DEBUG_VIEWS = "QA_DIAGNOSTIC_SHOW_PLAYER_DEBUG_VIEWS"
const val PREFS_BANNERS_AUTOSCROLL_IN = "PREFS_BANNERS_AUTOSCROLL_IN"
const val PREFS_BANNERS_AUTOSCROLL_ENABLE = "PREFS_BANNERS_AUTOSCROLL_ENABLE"

const val PREFS_MAIN_FRAME_APP_THEME = "PREFS_MAIN_FRAME_APP_THEME"
const val PREFS_USERDATA_LOGO_URL = "PREFS_USERDATA_LOGO_URL"

/**
 * These private constants hold the key strings the login-option and social methods write as
 * literals.
 */
private const val PREFS_REGISTER_AVAILABLE = "PREFS_REGISTER_AVAILABLE"
private const val PREFS_RESET_PASSWORD_AVAILABLE = "PREFS_RESET_PASSWORD_AVAILABLE"
private const val PREFS_FACEBOOK_LOGIN_AVAILABLE = "PREFS_FACEBOOK_LOGIN_AVAILABLE"
private const val PREFS_FACEBOOK_APP_ID = "PREFS_FACEBOOK_APP_ID"
private const val PREFS_FACEBOOK_CLIENT_TOKEN = "PREFS_FACEBOOK_CLIENT_TOKEN"

private const val PREFS_SETTINGS_DEFAULT_AUDIO = "PREFS_SETTINGS_DEFAULT_AUDIO"
private const val PREFS_SETTINGS_DEFAULT_SUBS = "PREFS_SETTINGS_DEFAULT_SUBS"
private const val PREFS_SETTINGS_DEFAULT_APP_LANGUAGE = "PREFS_SETTINGS_DEFAULT_APP_LANGUAGE"

/**
 * These values use the plural PREFS_FEATURES_ prefix, while the group below uses PREFS_FEATURE_.
 * The two sets are distinct keys in the same file.
 */
private const val PREFS_FEATURES_TV_MODULE_PAGE_AVAILABLE = "PREFS_FEATURES_AVAILABLE_TV"
private const val PREFS_FEATURES_MOVIE_MODULE_PAGE_AVAILABLE = "PREFS_FEATURES_AVAILABLE_MOVIE"
private const val PREFS_FEATURES_TV_SHOW_MODULE_PAGE_AVAILABLE = "PREFS_FEATURES_AVAILABLE_TV_SHOW"

/**
 * These three values match the 1, 0 and -1 that featureAvailabilityPrefsValue writes as literals.
 */
private const val KEY_FEATURE_AVAILABLE_NULL = -1
private const val KEY_FEATURE_AVAILABLE_FALSE = 0
private const val KEY_FEATURE_AVAILABLE_TRUE = 1

private const val PREFS_FEATURE_AVAILABLE_FEATURED = "PREFS_FEATURE_AVAILABLE_FEATURED"
private const val PREFS_FEATURE_AVAILABLE_MOVIES = "PREFS_FEATURE_AVAILABLE_VOD"
private const val PREFS_FEATURE_AVAILABLE_TV = "PREFS_FEATURE_AVAILABLE_TV"
private const val PREFS_FEATURE_AVAILABLE_CATCH_UP = "PREFS_FEATURE_AVAILABLE_CATCH_UP"
private const val PREFS_FEATURE_AVAILABLE_EPG = "PREFS_FEATURE_AVAILABLE_EPG"
private const val PREFS_FEATURE_AVAILABLE_TVSHOW = "PREFS_FEATURE_AVAILABLE_TVSHOW"
private const val PREFS_FEATURE_AVAILABLE_CHAT = "PREFS_FEATURE_AVAILABLE_CHAT"
private const val PREFS_FEATURE_AVAILABLE_LIBRARY = "PREFS_FEATURE_AVAILABLE_LIBRARY"

private const val PREFS_FEATURE_CATCHUP_DAYS_COUNT = "PREFS_FEATURE_CATCHUP_DAYS_COUNT"

/**
 * Unlike most keys here, this one and the player keys below are used by name in the class, so
 * their values are the ones actually stored.
 */
internal val PREFS_PERSISTENT_LICENSE = "PREFS_PERSISTENT_LICENSE"

/**
 * The single preferences file that the class opens in MODE_PRIVATE. saveAppLanguage writes the
 * same name as a literal.
 */
val PREFS_FILE = "Shared_Pref"
internal val PREFS_PLAYER_MUTE_OPT = "Player_Mute_Option"
internal val PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT = "PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT"
internal val PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT = "PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT"

val PREFS_DEVICE_LATEST_SUCCES_PID = "PREFS_DEVICE_LATEST_SUCCES_PID"
/**
 * The stored key strings for MAC address and serial differ from the constant names. Changing them
 * would leave previously saved device data unread.
 */
val PREFS_DEVICE_MAC_ADDRESS = "Device_Gen_MacAddress"
val PREFS_DEVICE_MAC_ADDRESS_TYPE = "PREFS_DEVICE_MAC_ADDRESS_TYPE"
val PREFS_DEVICE_SERIAL = "Device_Gen_Serial"
val PREFS_IS_NEW_SERIAL_ALGORITHM = "PREFS_IS_NEW_SERIAL_ALGORITHM"
val PREFS_SERIAL_NUMBER_TYPE = "PREFS_SERIAL_NUMBER_TYPE"
val PREFS_VERSION_SERIAL_NUMBER_TYPE = "PREFS_VERSION_SERIAL_NUMBER_TYPE"

val PREFS_LAST_DRM_CLEAR_UPDATE_TIME = "PREFS_LAST_DRM_CLEAR_UPDATE_TIME"
/**
 * The movies update time is stored under the key string PREFS_LAST_DB_UPDATE_TIME, despite the
 * constant's name.
 */
val PREFS_LAST_MOVIES_DB_UPDATE_TIME = "PREFS_LAST_DB_UPDATE_TIME"
val PREFS_LAST_TVSHOW_DB_UPDATE_TIME = "PREFS_LAST_TVSHOW_DB_UPDATE_TIME"

val PREFS_TV_CONTENT_LAST_UPDATE_TIME = "PREFS_TV_CONTENT_LAST_UPDATE_TIME"

val PREFS_USERDATA_PACKAGE_NAME = "PREFS_USERDATA_PACKAGE_NAME"
val PREFS_USERDATA_PREVIOUS_PACKAGE_NAME = "PREFS_USERDATA_PREVIOUS_PACKAGE_NAME"
val PREFS_USERDATA_EXPIRATION_TIME_STR = "PREFS_USERDATA_EXPIRATION_TIME_STR"
val PREFS_USERDATA_SUBSCRIBER_NAME = "PREFS_USERDATA_SUBSCRIBER_NAME"
val PREFS_USERDATA_ACCOUNT_NUMBER = "PREFS_USERDATA_ACCOUNT_NUMBER"
val PREFS_USERDATA_SUBSCRIBER_ID = "PREFS_USERDATA_SUBSCRIBER_ID"
val PREFS_USERDATA_PID = "PREFS_USERDATA_PID"
val PREFS_USERDATA_DEVICES = "PREFS_USERDATA_DEVICES"
val PREFS_USERDATA_SESSION_ID = "PREFS_USERDATA_SESSION_ID"
val PREFS_USERDATA_TIMEZONE = "PREFS_USERDATA_TIMEZONE"
val PREFS_USERDATA_PROFILE_ID_STR = "PREFS_USERDATA_PROFILE_ID_STR"
val PREFS_USERDATA_SCREEN_SAVER_TIME = "PREFS_USERDATA_SCREEN_SAVER_TIME"
val PREFS_USERDATA_SUBSCRIBER_PIN = "PREFS_USERDATA_SUBSCRIBER_PIN"

val PREFS_USERDATA_DEVICE_MODEL = "PREFS_USERDATA_DEVICE_MODEL"
val PREFS_USERDATA_DEVICE_FIRMWARE = "PREFS_USERDATA_DEVICE_FIRMWARE"
val PREFS_USERDATA_DEVICE_ISP = "PREFS_USERDATA_DEVICE_ISP"
val PREFS_USERDATA_DEVICE_EXTERNAL_IP = "PREFS_USERDATA_DEVICE_EXTERNAL_IP"
val PREFS_USERDATA_DEVICE_IDENTIFIER = "PREFS_USERDATA_DEVICE_IDENTIFIER"
val PREFS_USERDATA_LOCATION_FULL = "PREFS_USERDATA_LOCATION_FULL"

val PREFS_USERDATA_CHAT_PUBLISH_KEY = "PREFS_USERDATA_CHAT_PUBLISH_KEY"
val PREFS_USERDATA_CHAT_SUBSCRIBE_KEY = "PREFS_USERDATA_CHAT_SUBSCRIBE_KEY"

val PREFS_USERDATA_API_VERSION = "PREFS_USERDATA_API_VERSION"
val PREFS_USERDATA_VERSION = "PREFS_USERDATA_VERSION"

private const val PREFS_LAST_SESSION_REFRESHING_TIME = "PREFS_LAST_SESSION_REFRESHING_TIME"
private const val PREFS_STATISTIC_SESSION_SNAPSHOT = "PREFS_STATISTIC_SESSION_SNAPSHOT"
private const val PREFS_TV_LATEST_TV_CHANNEL = "PREFS_TV_LATEST_TV_CHANNEL"
private const val PREFS_FIRST_APP_LAUNCH = "PREFS_FIRST_APP_LAUNCH_Name"
private const val PREFS_DEFAULT_PROFILE_ID = "PREFS_DEFAULT_PROFILE_ID"
private const val PREFS_DEFAULT_PROFILE_NAME = "PREFS_DEFAULT_PROFILE_Name"
private const val PREFS_DEFAULT_THEME_CHECKED = "PREFS_DEFAULT_THEME_CHECKED"
private const val PREFS_SETTINGS_DEFAULT_TIME_FORMAT = "PREFS_SETTINGS_DEFAULT_TIME_FORMAT"
