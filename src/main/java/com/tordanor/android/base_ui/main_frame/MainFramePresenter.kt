/*
 * Contract for the main screen's presenter. It covers frame state as LiveData of MainFrameModel,
 * moves between NavigationItems, start and stop callbacks from fragments, session refresh and
 * login entry points, feature toggles, and theme and logo lookup. initData receives its
 * CoroutineScope and MaintenanceListener from the caller, so implementations don't own that scope.
 * Network checking is split into a separate NetworkCheckingPresenter, reached through
 * getNetworkCheckingPresenter.
 */
package com.tordanor.android.base_ui.main_frame

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_ui.common.OutSideEventManager

import kotlinx.coroutines.CoroutineScope

interface MainFramePresenter {

    fun clearData()
    fun initData(viewModelScope: CoroutineScope, maintenanceListener: MaintenanceListener)
    fun backPress()

    fun enableNavigation(enable: Boolean)

    fun showExitDialog()

    fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager)

    fun getMainFrameModel(): LiveData<MainFrameModel>
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems)
    /**
     * The boolean is passed alongside the target item. How it changes the move is left to the
     * implementation.
     */
    fun moveToNavigationItem(navigationItems: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)
    fun getPreviousNavItem(): NavigationItems

    /**
     * checkLatestRefreshSessionTime is true when omitted. Kotlin forbids overrides from
     * redeclaring a default, so this true holds for calls through every implementation.
     */
    fun onStartScreen(
        fragmentInstance: Fragment,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean, checkLatestRefreshSessionTime: Boolean = true
    )

    fun onStopScreen(fragmentInstance: Fragment, fragmentNavigationItems: NavigationItems)

    fun refreshSession()

    fun isNPAWEnable(): Boolean

    fun isLibraryEnable(): Boolean

    fun isFeaturedEnabled(): Boolean

    fun isTVEnable(): Boolean

    fun isTvshowEnable(): Boolean

    fun isMoviesEnable(): Boolean

    fun isEpgEnable(): Boolean

    fun isCatchupEnable(): Boolean

    fun isShouldShowNavigationMenu(): Boolean

    fun isChatEnable(): Boolean

    fun isLogining(): Boolean

    fun isNeedLogin(): Boolean

    fun showMemoryUsage(): Boolean

    fun showNavigationMenu()

    fun hideNavigationMenu()

    fun isDeviceTvBox(): Boolean

    fun isLauncher(): Boolean

    fun isScreenRecordProtectionEnable(): Boolean

    fun changeTheme(appTheme: AppTheme)

    /**
     * Both logo lookups map an AppTheme to an Int resource id, so the logo can differ per theme.
     */
    fun getAppLogoId(themeValue: AppTheme): Int

    fun getBackgroundAppLogoId(themeValue: AppTheme): Int

    /**
     * The result is nullable, so callers must handle a missing URL.
     */
    fun getAppLogoURL(): String?

    fun clearAppLogoUrl()

    fun getNetworkCheckingPresenter(): NetworkCheckingPresenter

    fun getStatGather(): StatisticGather

    fun saveAppLanguage(language: String)

    fun setDefaultLockedValue()

    /**
     * Takes a password and an integer id together and yields only a yes/no answer.
     */
    fun isLockedChannelEnableWithThisPid(password: String, id: Int): Boolean

    fun getChatUserData(): ChatUserData

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState

    fun getAnnouncements()

    fun continueSession()

    fun reLoginInBg()

    fun loginSimple(outSideListener: OutSideLoginListener)
}
