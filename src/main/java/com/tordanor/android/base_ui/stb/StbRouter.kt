package com.tordanor.android.base_ui.stb

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_ui.common.OutSideEventManager

/**
 * Calls the STB screens use to navigate and to reach shell-level UI such as the navigation bar,
 * exit dialog and Wi-Fi settings.
 */
interface StbRouter {

    fun showWifiSettings()
    fun refreshLogo(view: ImageView)

    fun showExitDialog()
    fun setOutSideEventListener(outSideEventManager: OutSideEventManager)

    fun isColdStart(): Boolean
    fun isActivityRestored(): Boolean

    fun getCurrentNavItem(): NavigationItems?
    fun getPreviousNavItem(): NavigationItems
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems)

    fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)
    fun reAttaching(navigationItem: NavigationItems)

    fun addScreenDataRefresher(screenDataRefresher: ScreenDataRefresher)
    fun removeScreenDataRefresher()

    fun isNavBarFocused(): Boolean

    fun enableNavigation(enable: Boolean)
    fun getUDPDirection(): UdpDirection?

    fun clearUdpDirection()
    fun getPushDirection(): PushDirection?
    fun clearPushDirection()

    fun hideNavigationBar()
    fun showNavigationBar()
    fun isMaintenanceInProgress(): Boolean

    /**
     * checkLatestRefreshSessionTime defaults to true, so a caller that omits it gets the check and
     * must pass false to skip it.
     */
    fun onStartScreen(screen: Fragment, navigationItem: NavigationItems, isNeedRefreshSession: Boolean, checkLatestRefreshSessionTime: Boolean = true)
    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems)

    fun changeLanguage(language: String)
    fun logoutAndClearAll()
    fun clearProfileUniqueData()
}
