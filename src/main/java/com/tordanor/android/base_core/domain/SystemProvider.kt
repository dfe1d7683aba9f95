/*
 * Declares the device, build and feature-flag facts that other modules query, from network
 * reachability and app identity to DRM choices, login flags and logo resources. Most members take
 * no arguments. The rest are two server connection checks, one of them suspending, a setter for
 * the login flag, and two methods that need an Android Context.
 */
package com.tordanor.android.base_core.domain

import android.content.Context
import com.tordanor.android.base_core.qa.SPToast
import java.net.URL

// base data for all others modules
interface SystemProvider {
    fun isNetworkAvailable(): Boolean
    /**
     * Being suspend, it can only be called from a coroutine or another suspend function, unlike
     * the non-suspending isServerConnectionCheck.
     */
    suspend fun pingConnectionForSure(currentServerHost: String, currentServerUrl: URL): Boolean

    fun getApplicationName(): String
    fun getApplicationID(): String
    fun getAppVersionCode(): Int
    fun getAppVersionName(): String
    fun getSystemDefaultLanguage(): String
    fun getDeviceSerialFromAppConfig(): String?
    fun getAvailableLanguages(): List<String>

    fun showMemoryUsage(): Boolean
    fun showFullExoplayerLog(): Boolean

    fun isHideTordanorInfo(): Boolean

    fun isApiVersionV3(): Boolean

    fun isUsePlayreadyDrm(): Boolean
    fun isUseWidevineDrm(): Boolean
    fun isUseMarlinDrm(): Boolean
    fun isExoPlayerByDefault(): Boolean
    fun isChromeCastOn(): Boolean
    fun isUdpShareOn(): Boolean

    fun isScreenRecordProtectionEnable(): Boolean
    fun getMacAddress(): String
    fun getManufacturer(): String
    fun isDeviceTVBox(): Boolean
    fun getSerial(): String
    fun getDeviceModel(): String
    fun isChangePasswordEnable(): Boolean
    fun getFlavourName(): String
    fun isAutoLogin(): Boolean
    fun isNeedLogin(): Boolean
    /**
     * Pairs with isNeedLogin, making the login flag the one writable piece of state in this
     * interface.
     */
    fun setNeedLogin(isNeedLogin: Boolean)
    fun isLauncher(): Boolean
    fun getSPToast(): SPToast
    fun isNPAWEnable(): Boolean
    fun getBannerAutoScrollEnable(): Boolean
    fun getBannerAutoScrollInt(): Int
    fun isShowAppsSection(): Boolean
    fun getPackageAppIconUrl(): String
    /**
     * Nullable, so callers must handle the case where no UI mode value is given.
     */
    fun getSystemThemUiMode(): Int?
    fun getAppLogoID(): Int
    fun getAppLogoIDForDarkTheme(): Int
    fun getBackgroundAppLogoID(): Int
    fun getBackgroundAppLogoIDForDarkTheme(): Int
    fun getUpdatePath(): String
    fun getExternalIP(): String

    fun getDrmInfo(context: Context): String
    fun getTimeFormatList(context: Context): List<String>

    fun isServerConnectionCheck(url: URL, host: String): Boolean
}
