package com.tordanor.android.ui_stb.mainframe

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.finger_print.defaultFinger
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.notification.StbNotificationView
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StbSingleActivity :
    StbBaseActivity(),
    StbRouter,
    StbMediaFragmentProvider,
    StatisticGatherHolder,
    FeatureEnableChecker,
    SplashScreenOwner,
    AbsAnnouncementsDialog.ReloginListener,
    KeyboardControl,
    OutSideLoginListener,
    AnnouncementsDialog.StbPainterHolder,
    MainFramePresenterOwner,
    AppConfigProvider,
    NotificationListenerManager {

    /**
     * Must be assigned before any callback below runs; every handler reads it without a check.
     */
    private lateinit var stbActivityViewModel: StbMainFrameViewModel

    private lateinit var navController: NavController

    private var stbBgReloginProgress: View? = null

    private var lastFingerPrint: FingerPrint? = null
    private var fingerPrintListener: FingerPrintListener? = null
    private var notificationView: StbNotificationView? = null

    private var navMenu: View? = null

    private var isRestored = false
    private var isColdStart = true

    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null

    private var screenDataRefresher: ScreenDataRefresher? = null

    internal var outSideEventManager: OutSideEventManager? = null

    private val navigationItemSelectListener: NavigationItemSelectListener

    private fun onThemeChanged(theme: AppTheme) {
        // The keyboard is redrawn right after the theme is set so it picks up the new styling.
        setThemeByAppThemeItem(theme)
        redrawKeyboard()
        stbActivityViewModel.changeTheme(theme)

        // The splash screen is hidden only after the theme is applied.
        hideSplashScreen()

        // Views pooled under the old theme are dropped so notification items are inflated again
        // with the new one.
        notificationView?.recycledViewPool?.clear()
    }

    /**
     * The network diagnostic manager gets the first chance to handle the error; if it consumes it,
     * nothing else happens.
     */
    private fun onErrorResult(result: DataResult<*>) {
        mainFrameNetworkDiagnosticManager?.let {
            if (it.processInternalError(result)) {
                return
            }
        }

        // Null when the status is not ERROR; such a result still falls through to the error screen
        // below.
        val error: RequestStatus.ERROR? = result.requestStatus as? RequestStatus.ERROR

        SPlog.d("ErrorProcessor", " error ${error?.internalError?.name} ${stbActivityViewModel.isNeedLogin()}")
        // The throwable is reported before any branching, so it is recorded even when a relogin
        // follows.
        error?.throwable?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }

        when {
            error?.internalError == InternalErrorResult.NO_SESSION -> {
                // Skipped while a login is already running, so repeated NO_SESSION errors start
                // only one background relogin.
                if (!stbActivityViewModel.isLogining()) {
                    SPlog.d("ErrorProcessor", " error relogin ")

                    showReloginPreloader()
                    stbActivityViewModel.reLoginBG()
                }
            }
            else -> {
                SPlog.d("ErrorProcessor", " show error ")
                // Every other error, including an unknown or missing internalError, routes to the
                // error screen.
                navigationItemSelectListener.onItemSelect(NavigationItems.ERROR, false)
            }
        }
    }

    private fun onAnnouncementsTrigger(isTrigger: Boolean) {
        stbActivityViewModel.getAnnouncements()
    }

    private fun onAnnouncementsResult(result: DataResult<*>) {
        val announcements: AnnouncementList? = result.data as AnnouncementList?
        val announcementList: List<Announcement>? = announcements?.announcements
        val tokens: HashMap<String, String>? = (result.data as AnnouncementList?)?.tokens

        // A null or empty list shows no dialog; tokens are passed along only with a non-empty
        // list.
        if (announcementList != null && announcementList.isNotEmpty()) {
            val transaction = supportFragmentManager.beginTransaction()
            AnnouncementsDialog.newInstance(true, announcementList, tokens).show(transaction, "dialog")
        }
    }

    private fun hideReloginPreloader() {
        stbBgReloginProgress?.visibility = View.GONE
    }

    private fun showReloginPreloader() {
        stbBgReloginProgress?.visibility = View.VISIBLE
    }

    /**
     * Reuses the fragment tagged MEDIA_STB when the manager holds one; otherwise each call creates
     * a new, unattached instance.
     */
    override fun provideMediaFragment(): MediaFragment = supportFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment? ?: StbMediaFragment()

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * False for any error other than NO_SESSION, whatever the login state.
     */
    private fun isNeedReLoginForNoSessionCase(error: RequestStatus.ERROR): Boolean {
        val isNoSessionCase: Boolean = error.internalError == InternalErrorResult.NO_SESSION
        if (isNoSessionCase) {
            return stbActivityViewModel.isNeedLogin()
        }
        return false
    }

    override fun onStartScreen(screen: Fragment, navigationItem: NavigationItems, isNeedRefreshSession: Boolean, checkLatestRefreshSessionTime: Boolean) {
        stbActivityViewModel.onStartScreen(screen, navigationItem, isNeedRefreshSession, checkLatestRefreshSessionTime)
    }

    override fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        stbActivityViewModel.onStopScreen(screen, navigationItem)
    }

    override fun addScreenDataRefresher(screenDataRefresher: ScreenDataRefresher) {
        this.screenDataRefresher = screenDataRefresher
    }

    private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?) {
        val bundle = Bundle().apply {
            putString("message", errorRequest?.message)
            putSerializable("throwable", errorRequest?.throwable)
            putString("receivedHTTPErrorCode", errorRequest?.receivedHTTPErrorCode)
            putString("receivedServerErrorCode", errorRequest?.receivedServerErrorCode)

            // Only the first announcement is passed on; the rest of the list is dropped.
            if (!errorRequest?.announcements?.announcements.isNullOrEmpty()) {
                val announcement = errorRequest?.announcements?.announcements?.get(0)
                val tokens = errorRequest?.announcements?.tokens

                putParcelable("ERROR_KEY_ANNOUNCEMENTS", announcement)
                putSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS", tokens)
            } else {
                putParcelable("ERROR_KEY_ANNOUNCEMENTS", null)
                putSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS", null)
            }

            putSerializable("InternalErrorResult", errorRequest?.internalError)
            putSerializable("ERROR_SPAM_BLOCK_TIME", errorRequest?.spamBlockTime)
        }

        navController.navigate(R.id.errorFragment, bundle)
    }

    override fun logoutAndClearAll() {
        // Cache clearing runs asynchronously in the activity's scope; the steps below do not wait
        // for it, and it is cancelled if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            GlideApp.get(applicationContext).clearDiskCache()
            // The memory cache can only be cleared on the main thread
            withContext(Dispatchers.Main) {
                GlideApp.get(this@StbSingleActivity).clearMemory()
            }
        }

        if (stbActivityViewModel.isNPAWEnable()) {
            SPlog.d("NPAW", "end_session")
            YouboraConfigManager.endSession()
        }

        // The fingerprint overlay is hidden with the default finger so no previous user's
        // fingerprint stays on screen.
        lastFingerPrint = null
        fingerPrintListener?.onHide(defaultFinger)

        stbActivityViewModel.clearLogoUrl()
        stbActivityViewModel.clearAllUseCaseData()
        // False skips the check against the current error or login state, so logout always reaches
        // the login start screen.
        moveTo(NavigationItems.LOGIN_BEGIN, false)
    }

    override fun showNavigationBar() {
        stbActivityViewModel.showNavigationMenu()
    }

    override fun hideNavigationBar() {
        stbActivityViewModel.hideNavigationMenu()
    }

    /**
     * False when the menu view is not set.
     */
    override fun isNavBarFocused(): Boolean = navMenu?.hasFocus() ?: false

    /**
     * Read-once flag: the first caller gets the stored value and it is then reset, so later calls
     * return false until it is set again.
     */
    override fun isActivityRestored(): Boolean {
        val tmp = isRestored
        isRestored = false
        return tmp
    }

    /**
     * Read-once like isActivityRestored: only the first call after creation can return true.
     */
    override fun isColdStart(): Boolean {
        val tmp = isColdStart
        isColdStart = false
        return tmp
    }

    override fun changeLanguage(language: String) {
        // The language is saved before recreate() so the new activity instance starts with it.
        stbActivityViewModel.saveAppLanguage(language)
        recreate()
    }

    override fun showWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Some devices have no Wi-Fi settings screen; a toast is shown instead of letting
        // ActivityNotFoundException escape.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Sorry, settings are not available", Toast.LENGTH_LONG).show()
        }
    }

    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        navigationItemSelectListener.onItemSelect(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    override fun getCurrentNavItem(): NavigationItems? = outSideEventManager?.getCurrentNavItemFromFragment()

    override fun getPreviousNavItem(): NavigationItems = stbActivityViewModel.getPreviousNavigationItem()

    override fun reAttaching(navigationItem: NavigationItems) {
        moveToNavigationItem(navigationItem)
    }

    override fun enableNavigation(enable: Boolean) {
        stbActivityViewModel.enableNavigation(enable)
    }

    override fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        stbActivityViewModel.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    companion object {
        fun startInit(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }
}
