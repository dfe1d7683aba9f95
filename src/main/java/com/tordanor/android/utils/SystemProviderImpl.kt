/*
 * Answers device, build and configuration questions for the rest of the app through the system and
 * login provider contracts. Device identity comes from the nested LoginDataProvider, which pairs a
 * network MAC address with a hardware-based, model-specific or random serial, and getSerial and
 * getMacAddress rebuild it on every call. Feature switches come from BuildConfig flags, boolean
 * resources or the private preferences file PREFS_FILE, and a few values are fixed literals. The
 * class also keeps an in-memory login flag, polls server reachability for up to ten seconds, and
 * can replace the process-wide default time zone.
 */
package com.tordanor.android.utils

import android.content.Context
import android.content.res.Configuration
import android.drm.DrmManagerClient
import android.os.Build
import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.BuildConfig
import com.tordanor.android.R
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPToast
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.shared_preferences.PREFS_DEVICE_SERIAL
import com.tordanor.android.data_db.shared_preferences.PREFS_FILE
import com.tordanor.android.data_db.shared_preferences.PREFS_USERDATA_VERSION
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.utils.device.generateMacAddress
import com.tordanor.android.utils.device.generateRandomSerialNumber
import com.tordanor.android.utils.device.getAndroidId
import com.tordanor.android.utils.device.getMacAddress
import com.tordanor.android.utils.device.getSerialNumberBasedOnHardware
import com.tordanor.android.utils.device.getSerialNumberForSPA210
import com.tordanor.android.utils.device.isDeviseTVBox
import com.tordanor.android.utils.device.isServerConnection
import com.tordanor.android.utils.device.isSuccessfulServerPing
import kotlinx.coroutines.delay
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Preferences and resources are read again on each call, so later changes to them show up at once;
 * only the TV-box check, the toast and the data provider are kept per instance.
 */
class SystemProviderImpl(applicationTordanor: ApplicationTordanor) : LoginSystemProvider,
        SystemProvider {

    var applicationTordanor: ApplicationTordanor = applicationTordanor
    /**
     * Lazy, so the toast helper is built only when getSPToast is first called.
     */
    private val spToast: SPToastImpl by lazy { SPToastImpl(this.applicationTordanor) }
    /**
     * Held only in memory: each new instance starts at false until setNeedLogin is called.
     */
    private var isNeedLogin: Boolean = false
    /**
     * Checked once in the constructor; isDeviceTVBox returns this cached result and never checks
     * again.
     */
    private val deviceTvBox = isDeviseTVBox(applicationTordanor)
    private val loginDataProvider: LoginDataProvider = LoginDataProvider(applicationTordanor)

    /**
     * Builds the full login data, including MAC lookup and serial derivation, just to return its
     * serial.
     */
    override fun getSerial(): String {
        return getLoginSystemData().serialNumber
    }

    class LoginDataProvider(var applicationTordanor: ApplicationTordanor) {

        data class MacStruct(var macAddress: String, var macAddressType: String)

        /**
         * The serial is random on each call, so when no interface MAC exists the MAC derived from
         * it also differs between calls.
         */
        fun getLoginSystemDataWithSerialGenerate(): LoginGetFromSystemDTO {
            //mac address is taken from the network interface or generated from the serial number
            var ethernetMacAddress: MacStruct? = null
            val macAddress = getMacAddress()
            if (macAddress != null) ethernetMacAddress = MacStruct(macAddress, "eth0")
            /**
             * The serial must exist before the fallback below, because a missing MAC is derived
             * from it.
             */
            val serialNumber: String = generateRandomSerialNumber()

            ethernetMacAddress = ethernetMacAddress ?: generateMacAddressFromSerial(serialNumber)

            return LoginGetFromSystemDTO(
                macAddress = ethernetMacAddress.macAddress,
                serialNumber = serialNumber,
                macAddressType = ethernetMacAddress.macAddressType,
                serialNumberType = "generateRandomSerialNumber",
                versionSerialNumberType = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate")
        }

        /**
         * Unlike the random variant, both serial paths here read device data, so repeated calls on
         * one device can give the same serial.
         */
        fun getLoginSystemData(): LoginGetFromSystemDTO {
            var ethernetMacAddress: MacStruct? = getEthernetMacAddress()
            val serialNumber: String
            val typeOfSerialNumber: String
            if (MagicDevicesUtils.isTordanorSPA210()) {
                serialNumber = getSerialNumberForSPA210()
                typeOfSerialNumber = "getSerialNumberForLauncher"
            } else {
                // The MAC passed here may be null when no interface address was found, so the
                // hardware serial must not rely on it.
                serialNumber = getSerialNumberBasedOnHardware(getAndroidId(applicationTordanor), ethernetMacAddress?.macAddress)
                typeOfSerialNumber = "getSerialNumberBasedOnHardwareParams"
            }
            // A device with no readable MAC still gets one, tagged as generated so it can be told
            // apart from a real "eth0" address.
            ethernetMacAddress = ethernetMacAddress ?: generateMacAddressFromSerial(serialNumber)
            return LoginGetFromSystemDTO(
                macAddress = ethernetMacAddress.macAddress,
                serialNumber = serialNumber,
                macAddressType = ethernetMacAddress.macAddressType,
                serialNumberType = typeOfSerialNumber,
                versionSerialNumberType = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate")
        }

        /**
         * Returns null rather than a generated value, leaving the fallback to the caller once a
         * serial is known.
         */
        private fun getEthernetMacAddress(): MacStruct? {
            val macAddress = getMacAddress()
            var ethernetMacAddress: MacStruct? = null
            if (macAddress != null) ethernetMacAddress = MacStruct(macAddress, "eth0")
            return ethernetMacAddress
        }


        private fun generateMacAddressFromSerial(serialNumber: String): MacStruct {
            // Uses String.hashCode, so equal serials always give the same generated MAC within the
            // same hashing rules.
            val macAddress = generateMacAddress(serialNumber.hashCode())
            return MacStruct(macAddress, "MacIsGeneratedFromSerial")
        }

    }

    /**
     * Returns null when no serial has been stored under PREFS_DEVICE_SERIAL.
     */
    override fun getDeviceSerialFromAppConfig(): String? {
        return applicationTordanor
                .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getString(PREFS_DEVICE_SERIAL, null)
    }

    override fun isApiVersionV3() : Boolean {
        val sp = applicationTordanor.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        try {
            // Splits on a dot followed by digits and a '#', then parses the first piece: "1.45.3#"
            // gives "1.45", which is 1.45 and passes; "1.40" has no match, parses whole as 1.4 and
            // passes; a missing key gives "0" and fails.
            val version: Float? = sp.getString(PREFS_USERDATA_VERSION, "0")?.split("\\.(\\d+#)".toRegex())?.get(0)?.toFloat()
            return (version ?: 0f) >= 1.39f
        } catch (e: Exception) {
            // Any text that does not parse as a float, such as "v1.4", ends here as false instead
            // of throwing.
            return false
        }
    }

    override fun isChangePasswordEnable() : Boolean {
        val sp = applicationTordanor.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        try {
            val version: Float? = sp.getString(PREFS_USERDATA_VERSION, "0")?.split("\\.(\\d+#)".toRegex())?.get(0)?.toFloat()
            // Same parsing as isApiVersionV3 with a higher bar: a stored "1.40" gives 1.4, below
            // 1.43, so this returns false.
            return (version ?: 0f) >= 1.43f
        } catch (e: Exception) {
            return false
        }
    }

    override fun getLoginSystemDataWithRandomSerialNumber(): LoginGetFromSystemDTO {
        return loginDataProvider.getLoginSystemDataWithSerialGenerate()
    }

    override fun getLoginSystemData(): LoginGetFromSystemDTO {
        return loginDataProvider.getLoginSystemData()
    }

    override fun isNeedLogin(): Boolean = isNeedLogin

    override fun setNeedLogin(isNeedLogin: Boolean) {
        this.isNeedLogin = isNeedLogin
    }

    override fun getDeviceModel(): String = Build.MODEL

    override fun getManufacturer(): String = Build.MANUFACTURER

    override fun getAppVersionCode(): Int = 230

    override fun getAppVersionName(): String = "2.9.230.638"

    override fun getApplicationID(): String = "com.acmestream.android"

    override fun getUpdatePath(): String = "acmestream"

    override fun getFlavourName(): String = "acmestream"

    /**
     * Like getSerial, this rebuilds the login data, so it returns a generated MAC when no
     * interface address is found.
     */
    override fun getMacAddress(): String = getLoginSystemData().macAddress

    override fun isNetworkAvailable(): Boolean = com.tordanor.android.utils.device.isNetworkAvailable(applicationTordanor)

    override fun isAutoLogin(): Boolean {
        return BuildConfig.AUTOLOGIN
    }

    override fun isServerConnectionCheck(url: URL, host: String): Boolean {
        // Short-circuits: the ping to the host is tried only when the URL check fails.
        return isServerConnection(url) || isSuccessfulServerPing(host)
    }

    /**
     * Returns true as soon as one check succeeds and false once the ten-second window has passed
     * without success.
     */
    override suspend fun pingConnectionForSure(currentServerHost: String, currentServerUrl: URL): Boolean {
        var needPing = true
        val constantValuePing = TimeUnit.SECONDS.toMillis(10L)
        // The deadline is fixed once at the start, so time spent inside slow checks also counts
        // against the window.
        val endSecond = System.currentTimeMillis() + constantValuePing

        run ping@{
            while (needPing) {
                // Only the start of an attempt is checked against the deadline: an attempt
                // starting at 9.5 s still waits one second and runs its checks, so the call can
                // run past ten seconds.
                if (System.currentTimeMillis() < endSecond) {
                    SPlog.d("UtilsCore", " System.currentTimeMillis() " + System.currentTimeMillis() + " endSecond " + endSecond)

                    // Waiting before the first check means even a reachable server costs at least
                    // one second; with fast checks there are about ten attempts.
                    delay(1000)
                    // A check is made only while a network is reported, so with no network the
                    // loop just waits until the deadline.
                    if (isNetworkAvailable()) {
                        if (isServerConnectionCheck(currentServerUrl, currentServerHost)) {
                            needPing = false
                            return@ping
                        }
                    }
                } else {
                    return@ping
                }
            }
        }
        return !needPing
    }

    override fun getExternalIP(): String {
        return com.tordanor.android.utils.device.getExternalIP()
    }

    override fun isDeviceTVBox(): Boolean = deviceTvBox

    override fun isLauncher(): Boolean {
        return BuildConfig.STB_LAUNCHER;
    }

    override fun isNoraGo(): Boolean {
        return BuildConfig.NORA_GO;
    }

    // show logo for client package
    fun isPackageLogoEnabled(): Boolean {
        return BuildConfig.IS_PACKAGE_LOGO_ENABLE;
    }

    override fun isExoPlayerByDefault(): Boolean {
        return BuildConfig.EXOPLAYER_PRIORITY;
    }

    override fun getAvailableLanguages(): List<String> {
        // Sorting by display name, which depends on the current default locale, fixes the order;
        // distinct then keeps the first of the many locales sharing a language code.
        return Locale.getAvailableLocales().sortedBy { it.displayLanguage }.map { it.language }.distinct()
    }

    override fun getSystemDefaultLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * Changes the default zone for the whole process, so every later date formatting that uses the
     * default is affected.
     */
    override fun setTimeZone(timeZoneName: String?) {
        if (timeZoneName != null) {
            // Per the Java TimeZone contract, an ID it does not recognise yields GMT rather than
            // null or an error.
            val serverTimezone = TimeZone.getTimeZone(timeZoneName)

            // Applies only to this one zone ID on Android versions below Q; the raw offset is
            // replaced only while the zone reports daylight time at the moment of the call.
            if (timeZoneName == "America/Sao_Paulo"
                    && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (serverTimezone.inDaylightTime(Date())) {
                    serverTimezone.rawOffset = -14400000
                }
            }

            TimeZone.setDefault(serverTimezone)

            SPlog.i("TIMEZONE", "Time Zone Set " + TimeZone.getDefault().id +
                    " timeZone from server " + timeZoneName +
                    " dstTime " + TimeZone.getDefault().dstSavings +
                    " useDst " + TimeZone.getDefault().inDaylightTime(Date()) +
                    " useDLT " + TimeZone.getDefault().useDaylightTime())
        } else {
            SPlog.i("TIMEZONE", "Default Time Zone Set " + TimeZone.getDefault().displayName
                    + " timeZone from server " + timeZoneName + " ")

            // With no server zone, the current default is set again, so the zone stays as it was
            // and only the log line above records the call.
            TimeZone.setDefault(TimeZone.getDefault())
        }
    }

    /**
     * Read from preferences only for NoraGo or package-logo builds. It is empty otherwise or when
     * nothing is stored.
     */
    override fun getPackageAppIconUrl(): String {
            // Reads the logo URL from the same preferences file under a literal key, and maps a
            // missing value to an empty string.
            return if (isNoraGo() || isPackageLogoEnabled()) {
                applicationTordanor
                        .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                        .getString("PREFS_USERDATA_LOGO_URL", null) ?: ""
            } else {
                ""
            }
        }

    override fun isScreenRecordProtectionEnable(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.enable_screen_recording_protection)
    }

    override fun isUseWidevineDrm(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.use_widevine_drm)
    }

    override fun isUsePlayreadyDrm(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.use_playready_drm)
    }

    override fun isUseMarlinDrm(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.use_marlin_drm)
    }

    override fun isShowAppsSection(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_apps_section)
    }

    override fun isChromeCastOn(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.chrome_cast)
    }

    override fun isUdpShareOn(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.udp_share)
    }

    override fun isHideTordanorInfo(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.hide_tordanor_info)
    }

    /**
     * Joins engine names as " name | " pieces: engines "a" and "b" give " a |  b | "; with no
     * engines the result is empty.
     */
    override fun getDrmInfo(context: Context): String {
        var drmManagerClient = DrmManagerClient(context);
        val drmEngines = drmManagerClient.availableDrmEngines;
        var str = "";
        for(s: String in drmEngines) {
            str += " " + s + " | ";
        }
        // Releases the DRM client once the names have been copied into the string.
        drmManagerClient.release()
        return str
    }

    /**
     * Looks up the enum constant by its name, falling back to ATB_TWILIGHT_SERPENTINE when no
     * constant has that name or the scan throws.
     */
    private fun getDefaultAtbDarkTheme(): AppTheme {
        try {
            for (item in AppTheme.values()) {
                if ("ATB_DARK_THEME" == item.name) {
                    return item
                }
            }
        } catch (ex: Exception) {
            return AppTheme.ATB_TWILIGHT_SERPENTINE
        }
        return AppTheme.ATB_TWILIGHT_SERPENTINE
    }

    override fun getSystemThemUiMode(): Int? {
        // Keeps only the night-mode bits of uiMode; returns null when resources or configuration
        // are null.
        return applicationTordanor.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
    }

    override fun getApplicationName(): String {
        return applicationTordanor.resources.getString(R.string.app_name)
    }

    override fun getSPToast(): SPToast {
        return spToast
    }

    override fun showMemoryUsage(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_memory_usage)
    }

    override fun showFullExoplayerLog(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_exoplayer_full_log)
    }

    override fun isNPAWEnable(): Boolean {
        return BuildConfig.NPAW_ENABLE
    }

    override fun getTimeFormatList(context: Context): List<String> {
        val displayTimeFormatList = context
                .resources.getStringArray(R.array.time_formats).toList()
        return displayTimeFormatList
    }

    override fun getBannerAutoScrollEnable(): Boolean {
        // Defaults to false when the flag has never been stored.
        return applicationTordanor
                .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getBoolean("PREFS_BANNERS_AUTOSCROLL_ENABLE", false)
    }

    override fun getBannerAutoScrollInt(): Int {
        // Defaults to 1 when no value has been stored.
        return applicationTordanor
                .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getInt("PREFS_BANNERS_AUTOSCROLL_IN", 1)
    }

    override fun getAppLogoID(): Int {
        return R.drawable.ic_app_logo_for_light_theme
    }

    override fun getAppLogoIDForDarkTheme(): Int {
        return R.drawable.ic_app_logo_for_dark_theme
    }

    override fun getBackgroundAppLogoID(): Int {
        return R.drawable.ic_app_logo_background_for_light_theme
    }

    override fun getBackgroundAppLogoIDForDarkTheme(): Int {
        return R.drawable.ic_app_logo_background_for_dark_theme
    }

    override fun getCurrentVersionOfSerialNumberGeneration(): String {
        // Same descriptor text as the versionSerialNumberType that both login-data builders put
        // into the DTO.
        return "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"
    }
}


/**
 * Same text as the type tag set by generateMacAddressFromSerial.
 */
const val GENERATED_MAC_ADDRESS_TYPE = "MacIsGeneratedFromSerial"

/**
 * These three values equal the serialNumberType strings the login-data builders write into the
 * DTO.
 */
const val GET_SERIAL_NUMBER_BASED_ON_HARDWARE_PARAMS = "getSerialNumberBasedOnHardwareParams"
const val GENERATE_RANDOM_SERIAL_NUMBER = "generateRandomSerialNumber"
const val GET_SERIAL_NUMBER_FOR_LAUNCHER = "getSerialNumberForLauncher"

/**
 * Equal to the wait and window values written as literals in pingConnectionForSure: one second
 * between attempts and ten seconds overall, in milliseconds.
 */
const val DELAY_TIME_BETWEEN_PINGS = 1000L
const val MAX_AWAIT_TIME_FOR_STB_PING = 10 * 1000

/**
 * Equal to the thresholds written as literals in isApiVersionV3 and isChangePasswordEnable.
 */
private const val MIN_API_VERSION_FOR_V3 = 1.39f
private const val MIN_API_VERSION_FOR_CHANGE_PASSWORD = 1.43f

/**
 * Matches the descriptor that the builders and getCurrentVersionOfSerialNumberGeneration return.
 */
const val VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"
/**
 * Serial-generation descriptors other than the current one, kept so they can be told apart from
 * VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE.
 */
val OLD_TYPE_GET_THE_SERIAL_NUMBER_TYPE_VERSIONS = arrayOf(
        "1.1 hardwareInfo to encryptMD5 or RandomGenerate",
        "1.2  hardwareInfo or serial Number+\"Launcher\"(for launchers versions) to encryptMD5 or RandomGenerate"
)
