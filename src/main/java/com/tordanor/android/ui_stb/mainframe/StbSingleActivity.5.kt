package com.tordanor.android.ui_stb.mainframe

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.Type
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity

// This file holds part of StbSingleActivity: navigation between items, the bottom logo and
// fingerprint light visibility, and the resume, pause and key handling of the activity.
// Members used here that are declared in other parts of the class:
//   val themeObservable: ThemeObservable
//   private fun isBottomLogoScreen(navItem: NavigationItems): Boolean
//   private fun performUdpIntent()
//   private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?)
//   fun hideNavigationBar()
//   val previousNavItem: NavigationItems?
//   fun hideSplashScreen()
//   val appConfig: AppConfig
//   private fun onShowFingerPrint(fingerPrint: FingerPrint, navigationItem: NavigationItems)
class StbSingleActivity : StbBaseActivity(), StbRouter, StbMediaFragmentProvider, StatisticGatherHolder, FeatureEnableChecker,
    SplashScreenOwner, AbsAnnouncementsDialog.ReloginListener, KeyboardControl, OutSideLoginListener,
    AnnouncementsDialog.StbPainterHolder, MainFramePresenterOwner, AppConfigProvider,
    NotificationListenerManager {

    private lateinit var navController: NavController
    private lateinit var stbActivityViewModel: StbMainFrameViewModel
    private var fingerPrintView: FingerPrintLightView? = null
    private var bottomLogoView: AppCompatImageView? = null
    private var navMenu: View? = null
    private var lastFingerPrint: FingerPrint? = null

    internal var outSideEventManager: OutSideEventManager? = null

    /**
     * Returns false only for EPG to TV_PLAYER and CATCH_UP to CATCH_UP_PLAYER, so the locked value
     * survives opening the player from those screens; every other move resets it.
     */
    private fun isNeedClearLockedValue(currentNavItem: NavigationItems, nextItem: NavigationItems): Boolean {
        return (currentNavItem == NavigationItems.EPG && nextItem == NavigationItems.TV_PLAYER).not() &&
                (currentNavItem == NavigationItems.CATCH_UP && nextItem == NavigationItems.CATCH_UP_PLAYER).not()
    }

    private fun moveToNavigationItem(navigationItem: NavigationItems) {
        QAUtils.onNewScreen(navigationItem.name)
        hideSplashScreen()

        val previousNavigationItem = stbActivityViewModel.previousNavigationItem
        // Stop logic is skipped when the current fragment already reports this item. Leaving the
        // group of the previous item triggers the external stop, while a move within the group, or
        // having no previous item, triggers the in-feature stop.
        if (outSideEventManager?.currentNavItemFromFragment != navigationItem) {
            if (previousNavigationItem != null && navigationItem.isSameNavigationGroup(previousNavigationItem).not()) {
                outSideEventManager?.onStopLogicForExternalMoving(navigationItem)
            } else {
                outSideEventManager?.onInFeatureStopLogic()
            }
        }

        // Read from the navigator rather than from outSideEventManager, so it is null before the
        // first destination is shown.
        val currentNavItem = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java) as KeepStateNavigator).currentFragmentNavItem
        if (currentNavItem != navigationItem) {
            // This has to come after the stop calls above, which would otherwise do nothing. Once
            // cleared, onKeyDown forwards no channel keys until a manager is assigned again.
            outSideEventManager = null
        }

        // A null current item, as on the first navigation, leaves the locked value untouched.
        if (currentNavItem != null && (isNeedClearLockedValue(currentNavItem, navigationItem))) {
            stbActivityViewModel.setDefaultLockedValue()
        }

        setupBottomLogoViewVisibility(navigationItem)
        SPlog.d(TAG, "moveToNavigationItem 0 $navigationItem")

        // Player screens always hide the light. Elsewhere, only a SHOW_WATERMARK fingerprint is
        // shown again; any other type hides the fingerprint fully.
        if (navigationItem.isPlayerItems()) {
            fingerPrintView?.hideFpLight()
        } else {
            val fingerPrint = lastFingerPrint
            if (fingerPrint != null) {
                if (fingerPrint.type != Type.SHOW_WATERMARK) {
                    fingerPrintView?.hideFp()
                } else {
                    onShowFingerPrint(fingerPrint, navigationItem)
                }
            } else {
                fingerPrintView?.hideFpLight()
            }
        }

        // The view state above is updated before navigating. Items with no branch fall to else and
        // do nothing.
        when (navigationItem) {
            NavigationItems.MOVIE_LIST -> navController.navigate(R.id.vodFragmentSTB)
            // The previous item is passed as an argument to the TV show screen.
            NavigationItems.TV_SHOW -> navController.navigate(R.id.stbTvShowMainFragment, bundleOf("PREVIOUS_NAVIGATION_ITEM" to previousNavItem))
            NavigationItems.TV_SHOW_PREVIEW -> navController.navigate(R.id.stbTvShowPreviewFragment)
            NavigationItems.TV_SHOW_PLAYER -> navController.navigate(R.id.stbTvShowPlayerFragment)
            NavigationItems.TV_SHOW_CATEGORY_CONTENT -> navController.navigate(R.id.stbTvShowCategoryContentFragment)
            NavigationItems.TV_SHOW_SEARCH -> navController.navigate(R.id.stbTvShowSearchFragment)
            NavigationItems.TV_SHOW_LIST -> {
                navController.navigate(R.id.stbTvShowListFragment)
            }

            NavigationItems.HOME -> {
                navController.navigate(R.id.stbMainFragment)
                // Runs only after the home destination has been requested.
                performUdpIntent()
            }
            NavigationItems.CATCH_UP -> navController.navigate(R.id.stbCatchupFragment)
            NavigationItems.CATCH_UP_PLAYER -> navController.navigate(R.id.stbCatchupPlayerFragment)
            NavigationItems.EPG -> navController.navigate(R.id.stbEpgFragment)
            NavigationItems.LIBRARY -> navController.navigate(R.id.stbLibraryFragment)
            NavigationItems.LIBRARY_PLAYER -> navController.navigate(R.id.stbLibraryPlayerFragment)
            NavigationItems.TV_SEARCH -> navController.navigate(R.id.tvLiveSearchFragment)
            NavigationItems.TV_LIST -> navController.navigate(R.id.stbTvFragment)
            NavigationItems.TV_MAIN_SCREEN -> navController.navigate(R.id.tvLiveMainScreen)
            NavigationItems.SETTINGS -> navController.navigate(R.id.stbSettingsFragment)
            NavigationItems.LOGIN -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.APPS -> navController.navigate(R.id.stbAppsFragment)
            NavigationItems.ERROR -> {
                val resultData: RequestStatus? = (application as AppTordanor).errorObserver.errorDataForObserve.value?.requestStatus
                // Null when the observed status is not an ERROR, and that null is passed on to
                // moveToErrorScreen.
                val dominError = (resultData as? RequestStatus.ERROR)
                QAUtils.onNewScreen(dominError.toString())
                val componentAnnouncement = ((application as AppTordanor).errorObserver.errorDataForObserve.value?.data as? LoginModelLogicResult)?.loginDomainState?.let { model ->
                    if (model is LoginModel.LoginDomainState.ERROR) {
                        model.announcement
                    } else {
                        null
                    }
                }

                moveToErrorScreen(dominError)
            }
            // Only logged; no destination is opened.
            NavigationItems.NO_NAVIGATION -> SPlog.e(TAG, "moveToNavigationItem  $navigationItem")
            NavigationItems.MOVIE_PREVIEW -> navController.navigate(R.id.stbMoviesPreviewFragment)
            NavigationItems.MOVIE_PLAYER -> navController.navigate(R.id.stbMoviesPlayerFragment)
            NavigationItems.MOVIE_SEARCH -> navController.navigate(R.id.stbMoviesSearchFragment)
            NavigationItems.MOVIE_CATEGORY_CONTENT -> navController.navigate(R.id.stbMoviesCategoryContentFragment)
            NavigationItems.MOVIE_MAIN -> navController.navigate(R.id.stbMoviesMainFragment)

            NavigationItems.TV_PLAYER -> navController.navigate(R.id.stbTvPlayerFragment)
            // All login variants open the same fragment and differ only by the item passed as its
            // start state.
            NavigationItems.LOGIN_BEGIN -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_CHANGE_PID -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_SELECT_CREDENTIAL -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_SECURITY_CODE -> navigateToLoginWithNavigaionInArgs(navigationItem)
            else -> Unit
        }
    }

    private fun setupBottomLogoViewVisibility(navigationItem: NavigationItems) {
        if (isBottomLogoScreen(navigationItem) && appConfig.isBottomLogoEnable) {
            AppPainter.refreshLogo(null, bottomLogoView, stbActivityViewModel.getBackgroundAppLogoId((themeObservable.themeDataForObserve.value)))
            bottomLogoView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so the view keeps its layout space.
            bottomLogoView?.visibility = View.INVISIBLE
        }
    }

    private fun navigateToLoginWithNavigaionInArgs(navigationItem: NavigationItems) {
        val args = Bundle()
        args.putSerializable("KEY_LOGIN_BEGIN_STATE", navigationItem)
        navController.navigate(R.id.loginFragmentSTB, args)
    }

    override fun onResume() {
        SPlog.d("Session_state", "onResume : ${stbActivityViewModel.getLoginState()}")
        super.onResume()
        // A session starts only when NPAW is enabled and the login state is SUCCESS.
        if (stbActivityViewModel.isNPAWEnable()) {
            if (stbActivityViewModel.getLoginState() == LoginModel.LoginDomainState.SUCCESS) {
                YouboraConfigManager.startSession(this, "<youbora-account-code>")
            }
        }

    }

    override fun onPause() {
        SPlog.d("Session_state", "onPause")
        // Ends the session whenever NPAW is enabled, even if onResume did not start one because
        // login had not succeeded. This runs before super.onPause.
        if (stbActivityViewModel.isNPAWEnable()) {
            YouboraConfigManager.endSession()
        }
        super.onPause()
        // The navigation bar is hidden when the activity pauses, if it was visible.
        if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
            hideNavigationBar()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // DPAD_DOWN is swallowed on the home screen while the nav menu holds focus, and likewise
        // whenever the menu is visible.
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode &&
            (outSideEventManager?.currentNavItemFromFragment == NavigationItems.HOME && navMenu?.hasFocus() == true)
        ) {
            return true
        }

        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && navMenu?.visibility == View.VISIBLE) {
            return true
        }

        // Channel keys are always consumed, even when no manager is set, so the base activity
        // never receives them.
        if (KeyEvent.KEYCODE_CHANNEL_UP == keyCode || KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode) {
            outSideEventManager?.onKeyEvent(event, keyCode)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val TAG: String = "StbSingleActivity"
    }
}
