package com.tordanor.android.base_core.domain

import android.content.Context
import com.tordanor.android.base_core.qa.SPToast
import java.net.URL

// base data for all others modules
interface SystemProvider {
    fun isNetworkAvailable(): Boolean
    /**
     * This suspends, so it must be called from a coroutine. isServerConnectionCheck does not
     * suspend and runs on the caller's thread.
     */
    suspend fun pingConnectionForSure(currentServerHost: String, currentServerUrl: URL): Boolean

    val applicationName: String
    val applicationID: String
    val appVersionCode: Int
    val appVersionName: String
    val systemDefaultLanguage: String
    /**
     * Nullable, so callers must handle a config that supplies no serial.
     */
    val deviceSerialFromAppConfig: String?
    val availableLanguages: List<String>

    fun showMemoryUsage(): Boolean
    fun showFullExoplayerLog(): Boolean

    val isHideTordanorInfo: Boolean

    val isApiVersionV3: Boolean

    val isUsePlayreadyDrm: Boolean
    val isUseWidevineDrm: Boolean
    val isUseMarlinDrm: Boolean
    val isExoPlayerByDefault: Boolean
    val isChromeCastOn: Boolean
    val isUdpShareOn: Boolean

    val isScreenRecordProtectionEnable: Boolean
    val macAddress: String
    val manufacturer: String
    val isDeviceTVBox: Boolean
    val serial: String
    val deviceModel: String
    val isChangePasswordEnable: Boolean
    val flavourName: String
    val isAutoLogin: Boolean
    /**
     * This is the only writable member. Implementations must keep the value that callers assign.
     */
    var isNeedLogin: Boolean
    val isLauncher: Boolean
    val sPToast: SPToast
    val isNPAWEnable: Boolean
    val bannerAutoScrollEnable: Boolean
    val bannerAutoScrollInt: Int
    val isShowAppsSection: Boolean
    val packageAppIconUrl: String
    /**
     * Nullable, so callers need a fallback when no theme mode is given.
     */
    val systemThemUiMode: Int?
    val appLogoID: Int
    val appLogoIDForDarkTheme: Int
    val backgroundAppLogoID: Int
    val backgroundAppLogoIDForDarkTheme: Int
    val updatePath: String
    val externalIP: String

    fun getDrmInfo(context: Context): String
    fun getTimeFormatList(context: Context): List<String>

    fun isServerConnectionCheck(url: URL, host: String): Boolean
}
