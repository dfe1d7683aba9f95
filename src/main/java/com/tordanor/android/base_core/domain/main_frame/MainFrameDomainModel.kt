/*
 * Holds the main frame's mutable navigation state and turns each UI event into a MainFrameModel
 * snapshot. That state covers the theme, the session's navigation bar items, the selected bar
 * item, bar visibility, the navigation switch, the current and previous screen, relogin progress
 * and pin-lock timing. Each event method updates the private fields, records one MainFrameChange
 * telling the view what to redraw, and returns a model built from the fields. isNavigationPossible
 * gates most events: while the current item is ERROR or a LOGIN screen, or navigation is switched
 * off, moves are ignored and the bar cannot be shown. Calls share these fields without
 * synchronization, so their order decides the result.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.qa.SPlog

/**
 * The constructor values only seed the fields. latestMainFrameAction is returned by
 * getCurrentState until an event replaces it. isTvBox, true by default, makes moveToNavigationItem
 * hide the bar after most moves.
 */
class MainFrameDomainModel(private var currentAppTheme: AppTheme,
                           private var currentNavigationBarItem: NavigationBarItems,
                           private var isNavigationBarVisibility: Boolean,
                           private var isNavigationEnable: Boolean,
                           private var sessionNavigationBarItemList: List<NavigationBarItems>,
                           private var latestMainFrameAction: MainFrameChange,
                           internal var currentNavigationItem: NavigationItems,
                           private var isTvBox: Boolean = true,
                           isRelogining: Boolean = false
) {
    /**
     * Each event method stores exactly one of these in latestMainFrameAction and hands it to the
     * view through MainFrameModel.mainFrameAction.
     */
    enum class MainFrameChange {
        NOTHING_CHANGED, REDRAWING, REDRAW_THEME_DEPENDENT_VIEWS, CHANGE_NAVIGATION_BAR_ITEM, CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN, NAVIGATE_ONLY, GO_TO_FIRST_DATA_ITEM, REFRESH_DATA_ITEM, HIDE_NAVIGATION_BAR, SHOW_NAVIGATION_BAR, EXIT
    }

    /**
     * This is true from onReloginStarted until either finish call. Only eraseLastMainFrameAction
     * and refreshCurrentNavigationItem pass it on as isReloginProgressVisible; every other model
     * gets the default false.
     */
    var isRelogining: Boolean = isRelogining
        private set

    /**
     * This is a plain flag for outside readers, set only through setIsNeedRefreshScreen; no method
     * here reads it.
     */
    var isNeedRefreshScreen = false
        private set

    var lockedEnableForId: Int? = null
        set(value) {
            field = value
            PinCodeLockedUtils.setLockedEnableForPid(value)
        }

    /**
     * This holds the time of the last pin unlock, set through setLastLockedTime and read by
     * isLockedChannelEnable.
     */
    private var lastTimeLockedPinAllow: Long? = null

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private val maxAcceptableIntervalForLockedPin = 30 * 60 * 1000 // in millisseconds

    /**
     * moveToNavigationItem overwrites this on every call, even when the move is refused, so it can
     * equal the current item.
     */
    var previousNavItem: NavigationItems? = null
        private set

    /**
     * The comparison uses equals, so reapplying the active theme yields NOTHING_CHANGED and leaves
     * the theme field as it was.
     */
    fun changeTheme(appTheme: AppTheme): MainFrameModel {
        if (appTheme == currentAppTheme) {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        } else {
            currentAppTheme = appTheme
            latestMainFrameAction = MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    fun onReloginStarted(): MainFrameModel {
        isRelogining = true
        return eraseLastMainFrameAction()
    }

    fun onReloginFinishedFail(): MainFrameModel {
        isRelogining = false
        return eraseLastMainFrameAction()
    }

    /**
     * Clears the relogin flag first, so the returned REFRESH_DATA_ITEM model reports
     * isReloginProgressVisible as false.
     */
    fun onReloginFinishedSuccess(): MainFrameModel {
        isRelogining = false
        return refreshCurrentNavigationItem()
    }

    /**
     * Keeps every field and only clears the pending action, so a later getCurrentState does not
     * replay the old action.
     */
    fun eraseLastMainFrameAction(): MainFrameModel {
        latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem, isRelogining)
    }

    fun refreshCurrentNavigationItem(): MainFrameModel {
        latestMainFrameAction = MainFrameChange.REFRESH_DATA_ITEM
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem, isRelogining)
    }

    /**
     * Unlike moveToNavigationItem, this skips the isNavigationPossible gate and both reported bar
     * items are the new one. TV_PLAYER selects the TV entry. Any other item takes the first bar
     * entry with the same navigationItem; SEARCH, holding null, never matches. Without a match the
     * bar is hidden on SEARCH with NAVIGATE_ONLY. With a match the bar shows unless the target is
     * ERROR, and navigation is re-enabled.
     */
    fun jumpFromLoginToNavigationItem(navigationItems: NavigationItems, sessionNavigationBarItems: List<NavigationBarItems>): MainFrameModel {
        sessionNavigationBarItemList = sessionNavigationBarItems
        currentNavigationItem = navigationItems
        val fromList = NavigationBarItems.values().find {
            it.navigationItem == navigationItems || (navigationItems == NavigationItems.TV_PLAYER && it.navigationItem == NavigationItems.TV_MAIN_SCREEN)
        }
        if (fromList != null) {
            currentNavigationBarItem = fromList
            latestMainFrameAction = MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN
            isNavigationBarVisibility = navigationItems != NavigationItems.ERROR
            if (isNavigationBarVisibility) {
                isNavigationEnable = true
            }
        } else {
            latestMainFrameAction = MainFrameChange.NAVIGATE_ONLY
            currentNavigationBarItem = NavigationBarItems.SEARCH
            isNavigationBarVisibility = false
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, navigationItems)
    }

    /**
     * With checkErrorOrLoginCurrentState false, the gate is skipped. The gate is also skipped when
     * the target is ERROR, so an error screen can be reached from anywhere.
     */
    fun moveToNavigationItem(navigationItem: NavigationItems, checkErrorOrLoginCurrentState: Boolean = true): MainFrameModel {
        SPlog.d("MainFrameDomain", "${currentNavigationItem} -> $navigationItem")
        // Both previous values are captured before any change, so the returned model can report
        // old and new bar items.
        val previousNavigationBarItem = currentNavigationBarItem
        previousNavItem = currentNavigationItem

        val isNavigationBarVisible: Boolean
        // The gate tests the current item, not the target, so leaving a LOGIN or ERROR screen
        // requires checkErrorOrLoginCurrentState false. A refused move also leaves
        // currentNavigationItem untouched.
        if ((navigationItem != NavigationItems.ERROR) && checkErrorOrLoginCurrentState && !isNavigationPossible()) {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        } else {
            val isChangeNavigationItem = currentNavigationItem != navigationItem
            SPlog.d("MainFrameDomain", "isChangeNavigationItem ${isChangeNavigationItem} ")
            currentNavigationItem = navigationItem
            if (isChangeNavigationItem) {
                // The first entry in declaration order wins, matching either directly or through
                // isSameNavigationGroup. SEARCH is skipped because its navigationItem is null.
                val fromList = NavigationBarItems.values().find {
                    it.navigationItem == navigationItem || (it.navigationItem?.let { item -> isSameNavigationGroup(item, navigationItem) } == true)
                }
                if (fromList != null) {
                    currentNavigationBarItem = fromList
                    latestMainFrameAction = MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM
                } else {
                    latestMainFrameAction = MainFrameChange.NAVIGATE_ONLY
                    currentNavigationBarItem = NavigationBarItems.SEARCH
                }
            } else {
                // Re-selecting the current item jumps to its first data item only while the bar is
                // showing.
                latestMainFrameAction = if (this.isNavigationBarVisibility) {
                    MainFrameChange.GO_TO_FIRST_DATA_ITEM
                } else {
                    MainFrameChange.NOTHING_CHANGED
                }
            }
        }
        // This uses the visibility from before the move. Example: on a TV box with the bar
        // visible, moving HOME to MOVIE_MAIN selects VOD, whose item matches, so the bar stays
        // visible. A target without a bar entry falls to SEARCH, whose null never matches, so the
        // bar hides.
        val isClickOnCurrentEbItem = currentNavigationItem == currentNavigationBarItem.navigationItem && this.isNavigationBarVisibility
        this.isNavigationBarVisibility = false
        // When the bar is re-shown, isNavigationPossible is evaluated on the new current item, so
        // landing on ERROR or a LOGIN screen still hides it.
        if (!isTvBox || isClickOnCurrentEbItem) {
            this.isNavigationBarVisibility = isNavigationPossible()
        }
        isNavigationBarVisible = this.isNavigationBarVisibility
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, previousNavigationBarItem, currentNavigationBarItem, isNavigationBarVisible, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * Navigation is refused on ERROR and on every LOGIN screen, and whenever
     * enableNavigation(false) is in effect.
     */
    private fun isNavigationPossible() = NavigationItems.ERROR != currentNavigationItem
            && NavigationItems.LOGIN != currentNavigationItem
            && NavigationItems.LOGIN_BEGIN != currentNavigationItem
            && NavigationItems.LOGIN_CHANGE_PID != currentNavigationItem
            && NavigationItems.LOGIN_SELECT_CREDENTIAL != currentNavigationItem
            && NavigationItems.LOGIN_SECURITY_CODE != currentNavigationItem
            && isNavigationEnable

    /**
     * This always returns true, so the checks that combine it depend only on isNavigationPossible.
     */
    private fun isShowNavigationPossible() = true

    /**
     * When navigation is possible, the first press reveals a hidden bar and a press with the bar
     * visible goes to showExitDialog.
     */
    fun backPress(systemProvider: SystemProvider): MainFrameModel {
        if (isNavigationPossible() && isShowNavigationPossible()) {
            if (isNavigationBarVisibility) {
                return showExitDialog(systemProvider)
            } else {
                latestMainFrameAction = MainFrameChange.SHOW_NAVIGATION_BAR
                isNavigationBarVisibility = true
            }
        } else {
            // On other blocked screens the bar hides, but latestMainFrameAction keeps its previous
            // value, so the model repeats the last action.
            isNavigationBarVisibility = false
            if (currentNavigationItem == NavigationItems.ERROR) {
                return showExitDialog(systemProvider)
            }
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * When systemProvider.isLauncher() is true, no EXIT is issued. Visibility and navigation are
     * not changed either way.
     */
    fun showExitDialog(systemProvider: SystemProvider): MainFrameModel {
        if (systemProvider.isLauncher()) {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        } else {
            latestMainFrameAction = MainFrameChange.EXIT
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * A show request on a blocked screen is turned into HIDE_NAVIGATION_BAR, so the bar cannot
     * stay open there.
     */
    fun showNavigation(): MainFrameModel {
        SPlog.d("Navigation", " showNavigation isNavigationPossible " + isNavigationPossible() + " isShowNavigationPossible " + isShowNavigationPossible() + " isNavigationBarVisibility " + isNavigationBarVisibility)
        if (isNavigationPossible() && isShowNavigationPossible()) {
            if (isNavigationBarVisibility) {
                latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
            } else {
                isNavigationBarVisibility = true
                latestMainFrameAction = MainFrameChange.SHOW_NAVIGATION_BAR
            }
        } else {
            latestMainFrameAction = MainFrameChange.HIDE_NAVIGATION_BAR
            isNavigationBarVisibility = false
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * Unlike showNavigation, this skips the navigation gate and reacts only to the current
     * visibility.
     */
    fun hideNavigation(): MainFrameModel {
        SPlog.d("Navigation", " hideNavigation() isNavigationPossible " + isNavigationPossible() + " isShowNavigationPossible " + isShowNavigationPossible())
        if (isNavigationBarVisibility) {
            isNavigationBarVisibility = false
            latestMainFrameAction = MainFrameChange.HIDE_NAVIGATION_BAR
        } else {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * This does not reset the action, so repeated calls return the same mainFrameAction until
     * another event changes it.
     */
    fun getCurrentState(): MainFrameModel =
            MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)

    /**
     * Only the flag changes here, not the visibility. It takes effect through isNavigationPossible
     * on later events.
     */
    fun enableNavigation(enable: Boolean): MainFrameModel {
        isNavigationEnable = enable
        latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * The check is strict. Example: an unlock at 1,000,000 ms stays valid while the clock reads
     * below 2,800,000 ms, and a null time is always false.
     */
    fun isLockedChannelEnable(): Boolean {
        if (lastTimeLockedPinAllow != null && lastTimeLockedPinAllow!! + maxAcceptableIntervalForLockedPin > System.currentTimeMillis()) {
            return true
        }
        return false
    }

    /**
     * The value goes to PinCodeLockedUtils and to the local copy that isLockedChannelEnable reads.
     */
    internal fun setLastLockedTime(value: Long?) {
        PinCodeLockedUtils.setLastLockedTime(value)
        lastTimeLockedPinAllow = value
    }

    fun setIsNeedRefreshScreen(isNeedRefreshScreen: Boolean) {
        this.isNeedRefreshScreen = isNeedRefreshScreen
    }

    fun setPreviousNavItem(navigationItems: NavigationItems) {
        previousNavItem = navigationItems
    }

    /**
     * The returned model is discarded, but the move still updates every field, including
     * previousNavItem, the action and bar visibility.
     */
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        moveToNavigationItem(fragmentNavigationItemIdentification, false)
    }

}
