package com.tordanor.android.ui_stb.mainframe

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.udp.PlayerType
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.createUdpDirection
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formPushDirectionFromIntent
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

class StbSingleActivity : StbBaseActivity(),
    StbRouter,
    StbMediaFragmentProvider, StatisticGatherHolder,
    FeatureEnableChecker,
    SplashScreenOwner,
    AbsAnnouncementsDialog.ReloginListener,
    KeyboardControl,
    OutSideLoginListener,
    AnnouncementsDialog.StbPainterHolder,
    MainFramePresenterOwner,
    AppConfigProvider,
    NotificationListenerManager {

    private var isRestored: Boolean = false

    private lateinit var stbActivityViewModel: StbMainFrameViewModel
    private lateinit var navController: NavController

    var outSideEventManager: OutSideEventManager? = null

    private var udpDialog: Dialog? = null
    private var exitDialog: Dialog? = null
    private var mSplashScreen: SplashScreenDialog? = null
    private var viewFabric: ViewsFabric? = null
    private var keyboardView: BigKeyboardView? = null
    private var mainContainer: ViewGroup? = null

    private var udpMessage: UdpMessage? = null
    private var directionAfterPush: PushDirection? = null
    private var directionAfterUdp: UdpDirection? = null

    private var deviceMemoryTV: AppCompatTextView? = null
    private var deviceNetworkQuality: AppCompatTextView? = null
    private var memoryStatusImage: AppCompatImageView? = null
    private var deviceInfoBlock: ConstraintLayout? = null

    private var udpServerThread: UdpServerThread? = null

    private fun setupMemoryUsages() {
        deviceInfoBlock = findViewById<ConstraintLayout>(R.id.info_block)
        deviceMemoryTV = findViewById<AppCompatTextView>(R.id.memory_text_view)
        deviceNetworkQuality = findViewById<AppCompatTextView>(R.id.network_text_view)
        memoryStatusImage = findViewById<AppCompatImageView>(R.id.memory_status_image)
        // When memory usage is off, the block is hidden and no timer is started.
        if (!stbActivityViewModel.showMemoryUsage()) {
            deviceInfoBlock?.visibility = View.GONE
        } else {
            deviceInfoBlock?.visibility = View.VISIBLE
            val t = Timer("SetupMemoryInfo")
            val tt = object : TimerTask() {
                override fun run() {
                    setupMemoryInfo()
                }
            }
            // Runs immediately and then every 10000 ms (10 s) on the Timer's own thread, not the
            // main thread.
            t.schedule(tt, 0, 10000)
        }
    }

    private fun isBottomLogoScreen(navItem: NavigationItems): Boolean {
        // True for every screen except player screens and the TV show and movie preview screens.
        return !isPlayerItems(navItem) && (navItem != NavigationItems.TV_SHOW_PREVIEW && navItem != NavigationItems.MOVIE_PREVIEW)
    }

    /**
     * The locale and theme are applied to the base context before super attaches it, so every
     * resource lookup in this activity already sees the chosen language and theme.
     */
    override fun attachBaseContext(base: Context) {
        var resultContext = base
        resultContext = configureContext(resultContext)
        super.attachBaseContext(resultContext)
    }

    /**
     * Returns a new context built from a copy of the current configuration. Locale.setDefault also
     * changes the process-wide default locale, not just this context.
     */
    private fun configureContext(context: Context): Context {
        //locale
        val appConfig = (context.applicationContext as AppTordanor).getAppConfig()
        val selectedLanguageLocal = appConfig.getSelectedLanguageLocale()
        val selectedAppTheme = appConfig.getSelectedAppTheme()

        // Copying keeps the resources' own configuration object from being changed by setLocale.
        val currentConfig = Configuration(context.resources.configuration)
        Locale.setDefault(selectedLanguageLocal)
        currentConfig.setLocale(selectedLanguageLocal)

        val overriddenContext = context.createConfigurationContext(currentConfig)

        //theme
        val id = getThemeByAppThemeItem(selectedAppTheme)
        overriddenContext.setTheme(id)

        return overriddenContext
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent carrying an "action" extra is handled as a UDP message. Any other non-null
        // intent is treated as a possible push navigation. A null intent is ignored.
        if (intent?.getStringExtra("action") != null) {
            SPlog.d("_UDP", "start_activity")
            udpMessage = intent.getParcelableExtra("udpMessage")
            performUdpIntent()
        } else if (intent != null) {
            performIntent(intent)
        }
    }

    private fun performUdpIntent() {
        udpMessage?.let {
            val currentItem: NavigationItems? =
                (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java).stbCurrentFragment)?.getFragmentNavigationItemIdentification()
            // The dialog is only built when no login is needed. Otherwise udpMessage stays set and
            // nothing is shown.
            if (!stbActivityViewModel.isNeedLogin()) {
                val playerTypeString =
                    when (udpMessage?.udpObject?.mediaItemType) {
                        // mediaItemType holds a PlayerType ordinal. Reordering that enum changes
                        // which caption is picked. An unknown type gives an empty caption.
                        PlayerType.TV.ordinal -> {
                            baseContext.getString(R.string.tv_channel)
                        }
                        PlayerType.MOVIE.ordinal -> {
                            baseContext.getString(R.string.movie)
                        }
                        PlayerType.TV_SHOW.ordinal -> {
                            baseContext.getString(R.string.tv_show)
                        }
                        PlayerType.CATCHUP.ordinal -> {
                            baseContext.getString(R.string.stb_catchup_catchup_programme_caption)
                        }
                        else -> {
                            ""
                        }
                    }
                val fromRoom = udpMessage?.fromDevice
                // Any previous UDP dialog is dismissed first, so a new message replaces it rather
                // than stacking.
                udpDialog?.let { dialog ->
                    if (dialog.isShowing) dialog.dismiss()
                }
                udpDialog = DialogFactory.createDialog(
                    context = this,
                    inflater = layoutInflater,
                    title = resources.getString(
                        com.tordanor.android.settings_ui.R.string.udp_dialog_title, playerTypeString, udpMessage?.udpObject?.mediaItemName ?: ""
                    ),
                    description = resources.getString(
                        com.tordanor.android.settings_ui.R.string.udp_dialog_message, playerTypeString.lowercase(), fromRoom
                    ),
                    positiveTextBtn = com.tordanor.android.settings_ui.R.string.vod_preview_play_btn,
                    positiveAction = {
                        if (udpMessage?.udpObject != null) {
                            // The stack is reset to HOME first, and directionAfterUdp is set
                            // before the player move. An unknown media type ends on HOME with a
                            // direction set.
                            moveTo(NavigationItems.HOME, true)
                            directionAfterUdp = createUdpDirection(udpMessage?.udpObject!!)
                            when (udpMessage?.udpObject?.mediaItemType) {
                                PlayerType.TV.ordinal -> {
                                    moveTo(NavigationItems.TV_PLAYER, true)
                                }
                                PlayerType.MOVIE.ordinal -> {
                                    moveTo(NavigationItems.MOVIE_PLAYER, true)
                                }
                                PlayerType.TV_SHOW.ordinal -> {
                                    moveTo(NavigationItems.TV_SHOW_PLAYER, true)
                                }
                                PlayerType.CATCHUP.ordinal -> {
                                    moveTo(NavigationItems.CATCH_UP, true)
                                }
                            }
                        }
                        udpMessage = null
                    },
                    negativeAction = {
                        udpMessage = null
                    },
                    painter = checkNotNull(viewFabric).getStbBaseViewPainter(),
                    animatedQuestion = true
                )
                udpDialog?.show()
            }
        }
    }

    private fun performIntent(receivedIntent: Intent) {
        directionAfterPush = formPushDirectionFromIntent(receivedIntent)
        val model = stbActivityViewModel.getMainFrameModel().value
        val receivedNav = model?.navigationItem
        // Navigation goes ahead only when a push direction could be formed, the current screen is
        // not a login or error screen, TV is enabled and channels are loaded.
        val isGoodState = directionAfterPush != null
            && !LOGIN_GROUP.contains(receivedNav) && NavigationItems.ERROR != receivedNav
            && isTvEnable() && !stbActivityViewModel.isTvChannelsRepositoryEmpty()

        if (isGoodState) {
            moveTo(NavigationItems.TV_PLAYER, true)
        } else {
            // The toast is shown only for a formed but unusable direction. An intent that yields
            // no direction is dropped silently.
            directionAfterPush?.let { showPushErrorMessageToast() }
        }
    }

    private fun showPushErrorMessageToast() {
        ErrorMessageUtils.getPushErrorToastMessage(
            context = this,
            isTvCapabilityDisabled = !isTvEnable(),
            isTvChannelsEmpty = stbActivityViewModel.isTvChannelsRepositoryEmpty()
        )?.let { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart() {
        super.onStart()

        // onRestored is only sent once isRestored is true.
        if (isRestored) {
            SPlog.d("Player", " ActivitySideEventManager onStart $outSideEventManager ")
            outSideEventManager?.onRestored()
        }
    }

    override fun onStop() {
        // The UDP server thread is told to stop and its reference is dropped, so onStop never
        // leaves it marked as running.
        udpServerThread?.let {
            it.setRunning1(false)
            udpServerThread = null
        }
        super.onStop()
        setDefaultLockedValue()
        // Leaving the activity while the exit dialog is showing ends the whole process.
        if (exitDialog?.isShowing == true) {
            exitProcess(0)
        }
        mSplashScreen?.visibility = View.GONE
    }

    private fun setThemeByAppThemeItem(appTheme: AppTheme) {
        setTheme(getThemeByAppThemeItem(appTheme))
    }

    /**
     * Any theme not listed falls back to the light default style.
     */
    private fun getThemeByAppThemeItem(appTheme: AppTheme): Int {
        return when (appTheme) {
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> R.style.ATBLightDefaultTheme
            AppTheme.ATB_DARK_THEME -> R.style.ATBDefaultDarkTheme
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> R.style.ATBSunsetSapphireTheme
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> R.style.ATBMidnightMountainTheme
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> R.style.ATBMiddayMountainTheme
            AppTheme.ATB_FOREST_DARK -> R.style.ATBForestDark
            AppTheme.ATB_FOREST_LIGHT -> R.style.ATBForestLight
            AppTheme.ATB_TWILIGHT_SERPENTINE -> R.style.ATBTwilightSerpentineTheme
            else -> R.style.ATBLightDefaultTheme
        }
    }

    private fun redrawKeyboard() {
        // The old keyboard view is removed before a new one is built with the current painter and
        // config, so at most one keyboard sits in the container.
        mainContainer?.removeView(keyboardView)

        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        keyboardView = BigKeyboardView(
            null, viewFabric?.getStbBaseViewPainter(), lp, this, getAppConfig()
        )

        // The new keyboard starts hidden.
        keyboardView?.visibility = View.GONE

        mainContainer?.addView(keyboardView)
    }

    private fun bindLiveData() {
        Log.d("BackPress", " bindLiveData ")
        // Each MainFrameModel emission rebuilds the activity UI. The observer is bound to this
        // activity's lifecycle.
        stbActivityViewModel.getMainFrameModel().observe(
            this,
            { model: MainFrameModel ->
                SPlog.d("StbSingleActivity", "BuildActivityUI_bindLiveData")
                Log.d("BackPress", " buildStbActivityUI observe ")
                buildStbActivityUI(model)
            }
        )

        // The theme, error and announcement observers are also lifecycle-bound, so they deliver
        // only while the activity is active.
        themeObservable.getThemeDataForObserve().observe(this, Observer { onAppThemeChanged(this, it) })
        val errorApp = application as AppTordanor
        errorApp.getErrorObserver().getErrorDataForObserve().observe(this, Observer { onErrorDataResult(this, it) })

        val announcementApp = (application as AppTordanor)
        announcementApp.getAnnouncementObserver().getAnnouncementsDataForObserve().observe(this, Observer { onAnnouncementsDataResult(this, it) })
        val announcementComesApp = (application as AppTordanor)
        announcementComesApp.getAnnouncementObserver().getAnnouncementsDataComesForObserve().observe(this, Observer { onAnnouncementsComesResult(this, it) })
    }
}
