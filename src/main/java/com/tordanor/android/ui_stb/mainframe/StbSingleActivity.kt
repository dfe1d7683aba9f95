/*
 * Hosts the whole set-top-box UI in one activity: a navigation host whose screens are switched by
 * moveToNavigationItem, plus a navigation menu bar, an on-screen keyboard, a splash view, a
 * fingerprint overlay and a device info strip. Requests to move, show or hide the menu, exit or
 * redraw are handed to StbMainFrameViewModel. Its MainFrameModel LiveData is observed in
 * bindLiveData, and buildStbActivityUI applies each value. Remote keys pass dispatchKeyEvent,
 * which may swallow them, then onKeyDown and onKeyUp, which map shortcuts and BACK per screen.
 * Push and UDP intents leave directions exposed through getPushDirection and getUDPDirection until
 * cleared, and onStart and onStop run a UDP server thread.
 */
package com.tordanor.android.ui_stb.mainframe

import com.tordanor.android.decodeSampledBitmapFromResource
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.CATCH_UP_GROUP
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.finger_print.Type
import com.tordanor.android.base_core.domain.finger_print.defaultFinger
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.udp.PlayerType
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.createUdpDirection
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formPushDirectionFromIntent
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.notification.StbNotificationView
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent
import com.tordanor.android.ui_stb.mainframe.navigation.getNavigationItemView
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class StbSingleActivity : StbBaseActivity(), StbRouter, StbMediaFragmentProvider, StatisticGatherHolder, FeatureEnableChecker,
        SplashScreenOwner, AbsAnnouncementsDialog.ReloginListener, KeyboardControl,
        OutSideLoginListener, AnnouncementsDialog.StbPainterHolder, MainFramePresenterOwner, AppConfigProvider,
        NotificationListenerManager {

    /**
     * Fallback for the menu slide duration in milliseconds; onCreate replaces it with the
     * stb_navigation_menu_animation_duration integer resource before any slide can run.
     */
    private val NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT = 500L
    /**
     * Splash duration returned by getSplashScreenTime whenever AppConfig does not report a first
     * system launch.
     */
    private val defaultSplashScreenTime = 1500L

    /**
     * Set by the F1, F2 and TV shortcuts in onKeyUp and read once through isColdStart, which
     * resets it, so only the first caller after such a key sees true.
     */
    internal var coldStart = false
    private var navigationMenuAnimationDuration = NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT

    @Inject
    lateinit var fingerPrintCommonEngine: FingerPrintCommonEngine

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    var navMenu: View? = null
    var viewFabric: ViewsFabric? = null

    /**
     * The cast runs on first access, not at construction, and throws ClassCastException if the
     * application is not AppTordanor.
     */
    val themeObservable: ThemeObservable by lazy {
        (applicationContext as AppTordanor).themeObservable
    }

    /**
     * Port bound by the UdpServerThread that onStart creates; each start makes a new thread and
     * socket.
     */
    val UdpServerPORT = 4445

    private var bottomLogoView: AppCompatImageView? = null
    private var deviceInfoBlock: ConstraintLayout? = null
    private var deviceMemoryTV: AppCompatTextView? = null
    private var deviceNetworkQuality: AppCompatTextView? = null
    /**
     * Direction parsed from the last push intent. It stays set until clearPushDirection, even when
     * the push could not be honoured, and getFirstNavigationItem checks it to choose the first
     * screen.
     */
    private var directionAfterPush: PushDirection? = null
    /**
     * Made by enableExitDialog; if it is still showing when the activity stops, onStop ends the
     * process.
     */
    private var exitDialog: Dialog? = null
    private var fingerPrintView: FingerPrintLightView? = null
    private var keyboardView: BigKeyboardView? = null
    private var mSplashScreen: SplashScreenDialog? = null
    private var mainContainer: ViewGroup? = null
    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null
    private var memoryStatusImage: AppCompatImageView? = null
    /**
     * Set in onCreate before anything navigates; moveToNavigationItem, onShowFingerPrint and
     * performUdpIntent ask its KeepStateNavigator which screen is current.
     */
    private lateinit var navController: NavController
    private var notificationView: StbNotificationView? = null
    /**
     * Event handler of the current screen, registered through setOutSideEventListener;
     * moveToNavigationItem drops it when the navigator's current screen differs from the target,
     * so each new screen must register again.
     */
    internal var outSideEventManager: OutSideEventManager? = null
    private var screenDataRefresher: ScreenDataRefresher? = null
    private var stbBgReloginProgress: View? = null
    /**
     * Background Timer that polls memory and Wi-Fi every ten seconds when the memory strip is
     * enabled; onDestroy cancels it.
     */
    private var memoryInfoTimer: Timer? = null

    private val exitOkClickListener = View.OnClickListener {
        finish()
    }

    /**
     * moveTo and the error path both go through this listener, which only hands the request to the
     * view model; the screen switch itself runs in moveToNavigationItem, reached from
     * buildStbActivityUI or directly from onCreate and reAttaching.
     */
    internal val navigationItemSelectListener = object : NavigationItemSelectListener {
        override fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            stbActivityViewModel.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
        }
    }

    override fun isMaintenanceInProgress(): Boolean = stbActivityViewModel.getMaintenanceState() == MaintenanceEngine.MaintenanceState.IN_PROGRESS

    private lateinit var stbActivityViewModel: StbMainFrameViewModel

    /**
     * Last print seen through onShow or onHide; moveToNavigationItem redraws or hides it on each
     * screen change, and logoutAndClearAll resets it to null.
     */
    private var lastFingerPrint: FingerPrint? = null
    private var fingerPrintListener: FingerPrintListener? = null

    /**
     * Given to the view model in onCreate and again in setFingerPrintListener. onShow routes the
     * print through onShowFingerPrint, while onHide records it, hides the overlay and forwards the
     * hide to the screen's own listener.
     */
    private var activityFingerprintListener = object : FingerPrintListener {
        override fun onShow(fingerPrint: FingerPrint) {
            onShowFingerPrint(fingerPrint, null)
        }

        override fun onHide(fingerPrint: FingerPrint) {
            lastFingerPrint = fingerPrint
            fingerPrintView?.hideFp()
            fingerPrintListener?.onHide(fingerPrint)
        }
    }

    /**
     * Message from the last UDP intent; performUdpIntent keeps it while login is still needed and
     * clears it only when the user answers the dialog.
     */
    private var udpMessage: UdpMessage? = null
    private var udpServerThread: UdpServerThread? = null
    /**
     * Built from udpMessage when the UDP dialog is accepted; exposed by getUDPDirection until
     * clearUdpDirection.
     */
    private var directionAfterUdp: UdpDirection? = null
    var udpDialog: Dialog? = null

    /**
     * Passed to initData in onCreate. A finished maintenance is forwarded to the current screen's
     * handler, and a failure is posted to the application error observer, whose values
     * bindLiveData routes to onErrorResult.
     */
    private var maintenanceListener = object : MaintenanceListener {
        override fun onFinished() {
            outSideEventManager?.onMaintenanceFinished()
        }

        override fun onStart() {
            stbActivityViewModel.crutchFuncForTemporaryUpdateDataForSdmc()
        }

        override fun onFailed(dataResult: DataResult<out Any>) {
            (application as AppTordanor).errorObserver.getErrorDataForPost().postValue(dataResult)
        }
    }


    /**
     * False until the first rebuildStbActivityUI, so the first MainFrameModel builds the menu and
     * background whatever its action.
     */
    private var isMainFrameBuild = false
    /**
     * True while a menu slide runs; onDispatchKey consumes every key except F4 while it is set.
     */
    internal var isNavigationAnimationExecuting = false
    /**
     * True when the app runs as the launcher or the activity was recreated with saved state.
     * onStart calls onRestored on the screen handler while it is true, and isActivityRestored
     * reads and clears it.
     */
    private var isRestored = false
    /**
     * Slide in progress; a new show or hide cancels it first, and its listeners reset the field to
     * null only while it still refers to that animator.
     */
    internal var yTranslationNavigationMenuExecutingAnimator: Animator? = null





    /**
     * Injection comes first because viewModelFactory and fingerPrintCommonEngine are used below.
     * The first buildStbActivityUI runs before the diagnostic manager is created, so that manager
     * gets the ViewsFabric made there; if no model exists yet, viewFabric is still null at that
     * point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of the saved bundle means the framework restores no fragment state;
        // savedInstanceState is still read below for isRestored, the splash and the diagnostic
        // manager's restored flag.
        super.onCreate(null)
        ((this.applicationContext as AppTordanor).subComponents.mainFrameComponents.provideStbComponent() as StbMainFrameSubComponent).inject(this)

        // Glide requires the disk cache to be cleared off the main thread, so the clear starts on
        // the IO dispatcher before switching to Main for the memory cache.
        lifecycleScope.launch(Dispatchers.IO) {
            GlideApp.get(applicationContext).clearDiskCache()
            // The memory cache can only be cleared on the main thread
            withContext(Dispatchers.Main) { GlideApp.get(applicationContext).clearMemory() }
        }

        navigationMenuAnimationDuration = resources.getInteger(R.integer.stb_navigation_menu_animation_duration).toLong()

        SPlog.d("Player", " savedInstanceState $savedInstanceState ")
        // Example: a launcher start without saved state gives true; a normal cold launch with a
        // null bundle gives false.
        isRestored = (this.applicationContext as AppTordanor).appSystemProvider.isLauncher() || savedInstanceState != null

        stbActivityViewModel = ViewModelProvider(this, viewModelFactory).get(StbMainFrameViewModel::class.java)

        setContentView(R.layout.stb_activity)

        mainContainer = findViewById(R.id.stb_activity_view)
        notificationView = findViewById(R.id.stb_notification_view)
        bottomLogoView = findViewById(R.id.stb_app_bottom_logo_view)
        fingerPrintView = findViewById(R.id.stb_activity_fingerprint_view)
        fingerPrintView?.setFingerData(fingerPrintCommonEngine)

        val displayMetrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        bottomLogoView?.layoutParams?.let {
            // The bottom logo gets a tenth of the screen height; a display 1080 pixels high gives
            // 108.
            it.height = ((displayMetrics.heightPixels) * 0.1).toInt()
        }

        stbActivityViewModel.initData(maintenanceListener)
        enableSecureScreenRecord()

        stbBgReloginProgress = findViewById(R.id.stb_bg_relogin_progress)

        mSplashScreen = findViewById(R.id.stb_splash_screen_layout)
        mSplashScreen?.refreshLogo(
            stbActivityViewModel.getAppLogoURL(),
            stbActivityViewModel.getAppLogoId(themeObservable.getThemeDataForObserve().value as AppTheme?)
        )
        // A recreated activity skips the splash. At this point mainFrameNetworkDiagnosticManager
        // is still null, so the network-checking gate in showSplashScreen does not apply.
        if (savedInstanceState == null) showSplashScreen()

        // Read directly because the observer in bindLiveData is added later; when a model already
        // exists, the UI is built at once.
        val mainFrameModel: MainFrameModel? = stbActivityViewModel.getMainFrameModel().value

        SPlog.d("StbSingleActivity", "onCreate ApplicationTordanor-$application   $savedInstanceState  ${themeObservable.getThemeDataForObserve().value.toString()}")
        navController = Navigation.findNavController(this, R.id.nav_host_fragmentSTB)
        // The custom navigator must be registered before setGraph, since the graph's destinations
        // are inflated against the navigators present at that moment; the !! throws if the layout
        // lacks the nav_host_fragmentSTB fragment.
        navController.navigatorProvider.addNavigator(
            KeepStateNavigator(
                this,
                supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager,
                R.id.nav_host_fragmentSTB, stbActivityViewModel.isDeviceTvBox()
            )
        )
        navController.setGraph(R.xml.stb_main_graf)

        if (mainFrameModel != null) {
            SPlog.d("StbSingleActivity", "BuildActivityUI_onCreate")
            buildStbActivityUI(mainFrameModel)
        }

        // The lambdas let the manager refresh screen data, get the background resource, hide the
        // menu and splash and open Wi-Fi settings without reaching private members;
        // mainContainer!! throws if the layout lacks stb_activity_view.
        mainFrameNetworkDiagnosticManager = MainFrameNetworkDiagnosticManager(
            mainContainer!!,
            savedInstanceState != null,
            this,
            viewFabric,
            getMainFramePresenter(),
            stbActivityViewModel.viewModelScope,
            { refreshScreenData() },
            { getActivityBgResourceId() },
            { hideNavigationBar() },
            { hideSplashScreen() },
            { showWifiSettings() }
        )

        stbActivityViewModel.onReceiveFingerPrintListener(activityFingerprintListener)
        // Builds the hidden on-screen keyboard with whatever painter viewFabric holds now; theme
        // changes rebuild it through redrawKeyboard.
        redrawKeyboard()
        bindLiveData()

        // With no login yet, it goes straight to the login start screen, bypassing the view model
        // round trip.
        if (stbActivityViewModel.isNeedLogin()) {
            moveToNavigationItem(NavigationItems.LOGIN_BEGIN)
        }

        stbActivityViewModel.replyNats()
        setupMemoryUsages()

        val intent = intent
        // A push intent that started the activity is handled the same way as one delivered later
        // through onNewIntent.
        performIntent(intent)
    }

    /**
     * Writes the text to the UDP log from the UI thread.
     */
    private fun updateState(state: String) {
        this@StbSingleActivity.runOnUiThread {
            SPlog.d("UDP", state)
        }
    }

    private fun updatePrompt(prompt: String) {
        this@StbSingleActivity.runOnUiThread {
            SPlog.d("UDP", prompt)
        }
    }

    /**
     * Appends each site-local address (10.x, 172.16 to 172.31, 192.168.x) of each interface as
     * "SiteLocalAddress: <ip>" followed by a newline. No such address gives an empty string. On a
     * SocketException, the exception text is appended to whatever was collected.
     */
    private fun getIpAddress(): String {
        var ip = ""
        try {
            val enumNetworkInterfaces = NetworkInterface
                .getNetworkInterfaces()
            while (enumNetworkInterfaces.hasMoreElements()) {
                val networkInterface = enumNetworkInterfaces.nextElement()
                val enumInetAddress = networkInterface
                    .inetAddresses
                while (enumInetAddress.hasMoreElements()) {
                    val inetAddress = enumInetAddress.nextElement()
                    if (inetAddress.isSiteLocalAddress) {
                        ip += """
                        SiteLocalAddress: ${inetAddress.hostAddress}
                        
                        """.trimIndent()
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
            ip += """
            Something Wrong! $e
            
            """.trimIndent()
        }
        return ip
    }

    /**
     * Blocks the calling thread for as long as it runs. It binds UDP port 7766 on all interfaces
     * and sends each datagram's text as a local broadcast with action BROADCAST_ACTION and extra
     * EXTENDED_DATA_STATUS. It returns only when an IOException ends the loop, a failed bind
     * included.
     */
    private fun startReciever() {
        try {
            val broadcastIP: InetAddress = InetAddress.getByName("0.0.0.0")
            val port = 7766
            val socket = DatagramSocket(port, broadcastIP)
            socket.broadcast = true
            while (true) {
                Log.i("_UDP", "Ready to receive broadcast packets!")
                //Receive a packet
                val recvBuf = ByteArray(15000)
                val packet = DatagramPacket(recvBuf, 15000)
                socket.receive(packet)

                //Packet received
                Log.i("_UDP", "Packet received from: " + packet.address.hostAddress)
                // The whole 15000-byte buffer is decoded, not just packet.length bytes, so the
                // trim strips the zero padding: a 5-byte payload yields 5 characters plus 14995
                // NUL characters, all of them <= ' '. Leading and trailing spaces of the payload
                // are lost as well.
                val message = String(packet.data, Charsets.UTF_8).trim { it <= ' ' }
                Log.i("_UDP", "Packet received; data: $message")

                // Forward the payload to local receivers
                val intent = Intent("BROADCAST_ACTION").putExtra("EXTENDED_DATA_STATUS", message)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        } catch (e: IOException) {
            Log.i("_UDP", "Oops" + e.message)
        }
    }



    /**
     * When the view model enables it, the strip is shown and setupMemoryInfo runs at once and then
     * every 10000 ms on the Timer's own thread; otherwise the block is GONE and no timer is
     * created.
     */
    private fun setupMemoryUsages() {
        deviceInfoBlock = findViewById<ConstraintLayout>(R.id.info_block)
        deviceMemoryTV = findViewById<AppCompatTextView>(R.id.memory_text_view)
        deviceNetworkQuality = findViewById<AppCompatTextView>(R.id.network_text_view)
        memoryStatusImage = findViewById<AppCompatImageView>(R.id.memory_status_image)
        if (!stbActivityViewModel.showMemoryUsage()) {
            deviceInfoBlock?.visibility = View.GONE
        } else {
            deviceInfoBlock?.visibility = View.VISIBLE
            val t = Timer("SetupMemoryInfo")
            memoryInfoTimer = t
            val tt = object : TimerTask() {
                override fun run() {
                    setupMemoryInfo()
                }
            }
            t.schedule(tt, 0, 10000)
        }
    }

    /**
     * True for any screen that is neither a player item nor one of the two preview screens;
     * TV_SHOW_PREVIEW and MOVIE_PREVIEW give false.
     */
    private fun isBottomLogoScreen(navItem: NavigationItems): Boolean {
        return !isPlayerItems(navItem) && (navItem != NavigationItems.TV_SHOW_PREVIEW && navItem != NavigationItems.MOVIE_PREVIEW)
    }

    /**
     * Wraps the base context before the activity attaches it, so every resource this activity
     * loads follows the language and theme chosen in AppConfig.
     */
    override fun attachBaseContext(base: Context) {
        var resultContext = base
        resultContext = configureContext(resultContext)
        super.attachBaseContext(resultContext)
    }

    private fun configureContext(context: Context): Context {
        //locale
        val appConfig = (context.applicationContext as AppTordanor).getAppConfig()
        val selectedLanguageLocal = appConfig.getSelectedLanguageLocale()
        val selectedAppTheme = appConfig.getSelectedAppTheme()

        val currentConfig = Configuration(context.resources.configuration)
        // Locale.setDefault also changes the process-wide default, so formatting elsewhere that
        // relies on the default locale follows the chosen language.
        Locale.setDefault(selectedLanguageLocal)
        currentConfig.setLocale(selectedLanguageLocal)

        // createConfigurationContext returns a new context; the context passed in keeps its old
        // configuration.
        val overriddenContext = context.createConfigurationContext(currentConfig)

        //theme
        val id = getThemeByAppThemeItem(selectedAppTheme)
        overriddenContext.setTheme(id)

        return overriddenContext
    }

    /**
     * An intent with an "action" string extra is treated as a UDP hand-off carrying a parcelable
     * "udpMessage"; any other non-null intent is parsed as a push, and a null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getStringExtra("action") != null) {
            SPlog.d("_UDP", "start_activity")
            udpMessage = intent.getParcelableExtra("udpMessage")
            performUdpIntent()
        } else if (intent != null) {
            performIntent(intent)
        }
    }

    /**
     * Offers the media named in udpMessage in a dialog. While login is needed, nothing is shown
     * and the message is kept; the HOME branch of moveToNavigationItem calls this again and offers
     * it once HOME is reached.
     */
    private fun performUdpIntent() {
        udpMessage?.let {
            val currentItem: NavigationItems? =
                (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java).getStbCurrentFragment())?.getFragmentNavigationItemIdentification()
            if (!stbActivityViewModel.isNeedLogin()) {
                // The type is matched against PlayerType ordinals; an unknown type gives an empty
                // caption and, in the positive handler, no player move.
                val playerTypeString =
                    when (udpMessage?.udpObject?.mediaItemType) {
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
                // Only one UDP dialog is shown at a time; a newer message replaces the one on
                // screen.
                udpDialog?.let { dialog ->
                    if (dialog.isShowing) dialog.dismiss()
                }
                udpDialog = DialogFactory.createDialog(
                    context = this,
                    layoutInflater = layoutInflater,
                    title = resources.getString(
                        com.tordanor.android.settings_ui.R.string.udp_dialog_title, playerTypeString, udpMessage?.udpObject?.mediaItemName ?: ""
                    ),
                    message = resources.getString(
                        com.tordanor.android.settings_ui.R.string.udp_dialog_message, playerTypeString.lowercase(), fromRoom
                    ),
                    positiveBtnText = com.tordanor.android.settings_ui.R.string.vod_preview_play_btn,
                    positiveClickListener = {
                        if (udpMessage?.udpObject != null) {
                            // HOME is requested first, then the direction returned by
                            // getUDPDirection is built from the message before the posted player
                            // move runs.
                            moveTo(NavigationItems.HOME, true)
                            directionAfterUdp = createUdpDirection(udpMessage?.udpObject!!)
                            val mediaItemType = udpMessage?.udpObject?.mediaItemType
                            // Moves are posted, and a move replaces one not yet delivered: the player move waits
                            // until HOME has arrived, so an open player is opened afresh and reads the direction.
                            window.decorView.post { when (mediaItemType) {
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
                            } }
                        }
                        udpMessage = null
                    },
                    negativeClickListener = {
                        udpMessage = null
                    },
                    painter = checkNotNull(viewFabric).getStbBaseViewPainter()
                )
                udpDialog?.show()
            }
        }
    }

    /**
     * Example: a push arriving on HOME with TV enabled and channels loaded opens TV_PLAYER. The
     * same push on ERROR or on any login screen shows the toast instead, and the direction stays
     * stored.
     */
    private fun performIntent(receivedIntent: Intent) {
        directionAfterPush = formPushDirectionFromIntent(receivedIntent)
        val model = stbActivityViewModel.getMainFrameModel().value
        val receivedNav = model?.navigationItem
        val isGoodState = directionAfterPush != null
            && !LOGIN_GROUP.contains(receivedNav) && NavigationItems.ERROR != receivedNav
            && isTvEnable() && !stbActivityViewModel.isTvChannelsRepositoryEmpty()

        if (isGoodState) {
            moveTo(NavigationItems.TV_PLAYER, true)
        } else {
            directionAfterPush?.let { showPushErrorMessageToast() }
        }
    }

    private fun showPushErrorMessageToast() {
        // ErrorMessageUtils may return null for the given module state, and then no toast appears.
        ErrorMessageUtils.getPushErrorToastMessage(
            context = this,
            isModuleEnabled = isTvEnable(),
            isModuleEmpty = stbActivityViewModel.isTvChannelsRepositoryEmpty()
        )?.let { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // A new server thread is started on every start, paired with the stop in onStop.
        udpServerThread = UdpServerThread(UdpServerPORT).also { it.start() }

        if (isRestored) {
            SPlog.d("Player", " ActivitySideEventManager onStart $outSideEventManager ")
            outSideEventManager?.onRestored()
        }
    }

    override fun onStop() {
        // Clearing the flag alone would leave the thread blocked in receive; closing the socket
        // makes receive throw, and the thread then ends through its catch and finally blocks.
        udpServerThread?.let {
            it.updateRunning(false)
            it.socket?.close()
            udpServerThread = null
        }
        super.onStop()
        // Each time the activity stops, the view model's channel lock state is reset to its
        // default.
        setDefaultLockedValue()
        // An exit dialog still open at stop ends the process with status 0 rather than leaving the
        // activity in the background.
        if (exitDialog?.isShowing == true) {
            exitProcess(0)
        }
        // Hidden so the splash does not reappear when the user comes back.
        mSplashScreen?.visibility = View.GONE
    }

    private fun setThemeByAppThemeItem(appTheme: AppTheme) {
        setTheme(getThemeByAppThemeItem(appTheme))
    }

    /**
     * Each listed AppTheme maps to its style, and any other value falls back to
     * ATBLightDefaultTheme.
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

    /**
     * The old keyboard is removed before the new one is added, so two keyboards never stack. The
     * new view is drawn by the current painter, starts GONE, and only showKeyboard makes it
     * visible.
     */
    private fun redrawKeyboard() {
        mainContainer?.removeView(keyboardView)

        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        keyboardView = BigKeyboardView(
            null, viewFabric?.getStbBaseViewPainter(), lp, this, getAppConfig()
        )

        keyboardView?.visibility = View.GONE

        mainContainer?.addView(keyboardView)
    }

    /**
     * Observers follow this activity's lifecycle. LiveData hands the current value to a new
     * observer once the activity starts, so a model already present in onCreate is applied there
     * and then again through this observer.
     */
    private fun bindLiveData() {
        Log.d("BackPress", " bindLiveData ")
        stbActivityViewModel.getMainFrameModel().observe(
            this,
            { model: MainFrameModel ->
                SPlog.d("StbSingleActivity", "BuildActivityUI_bindLiveData")
                Log.d("BackPress", " buildStbActivityUI observe ")
                buildStbActivityUI(model)
            }
        )

        themeObservable.getThemeDataForObserve().observe(this, Observer { onThemeChanged(it) })
        val errorApp = application as AppTordanor
        errorApp.getErrorObserver().getErrorDataForObserve().observe(this, Observer { onErrorResult(it) })

        val announcementApp = (application as AppTordanor)
        announcementApp.getAnnouncementObserver().getAnnouncementsDataForObserve().observe(this, Observer { onAnnouncementsResult(it) })
        val announcementComesApp = (application as AppTordanor)
        announcementComesApp.getAnnouncementObserver().getAnnouncementsDataComesForObserve().observe(this, Observer { onAnnouncementsTrigger(it) })
    }


    /**
     * setTheme affects only views inflated afterwards, so the keyboard is rebuilt. Clearing the
     * notification view's pool keeps rows styled for the old theme from being reused.
     */
    private fun onThemeChanged(theme: AppTheme) {
        setThemeByAppThemeItem(theme)
        redrawKeyboard()
        stbActivityViewModel.changeTheme(theme)

        hideSplashScreen()

        notificationView?.recycledViewPool?.clear()
    }

    /**
     * The diagnostic manager gets the first chance, and handling stops if it returns true. A
     * NO_SESSION error starts a background relogin with its overlay unless a login is running.
     * Every other result, including one without an ERROR status, opens the error screen without
     * the current-state check.
     */
    private fun onErrorResult(result: DataResult<*>) {
        mainFrameNetworkDiagnosticManager?.let {
            if (it.processInternalError(result)) {
                return
            }
        }

        val error: RequestStatus.ERROR? = result.requestStatus as? RequestStatus.ERROR

        SPlog.d("ErrorProcessor", " error ${error?.internalError?.name} ${stbActivityViewModel.isNeedLogin()}")
        error?.throwable?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }

        when {
            error?.internalError == InternalErrorResult.NO_SESSION -> {
                if (!stbActivityViewModel.isLogining()) {
                    SPlog.d("ErrorProcessor", " error relogin ")

                    showReloginPreloader()
                    stbActivityViewModel.reLoginBG()
                }
            }
            else -> {
                SPlog.d("ErrorProcessor", " show error ")
                navigationItemSelectListener.onItemSelect(NavigationItems.ERROR, false)
            }
        }
    }

    /**
     * The flag's value is not read; any emission asks the view model to load announcements.
     */
    private fun onAnnouncementsTrigger(isTrigger: Boolean) {
        stbActivityViewModel.getAnnouncements()
    }

    /**
     * data must be an AnnouncementList or null, since the cast throws for any other type. A
     * missing or empty list shows nothing; otherwise one dialog with the whole list is shown under
     * the tag "dialog".
     */
    private fun onAnnouncementsResult(result: DataResult<*>) {
        val announcements: AnnouncementList? = result.data as AnnouncementList?
        val announcementList: List<Announcement>? = announcements?.announcements
        val tokens: HashMap<String, String>? = (result.data as AnnouncementList?)?.tokens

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
     * Reuses the fragment tagged MEDIA_STB when it exists; otherwise a new, unattached
     * StbMediaFragment is returned.
     */
    override fun provideMediaFragment(): MediaFragment = supportFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment? ?: StbMediaFragment()

    fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * True only for NO_SESSION errors while the view model reports that login is needed; every
     * other error gives false.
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

    /**
     * Packs the error into arguments for errorFragment. Only the first announcement is passed,
     * together with the tokens, and both keys are null when there are none. A null error still
     * navigates, with every value null.
     */
    private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?) {
        val bundle = Bundle().apply {
            putString("message", errorRequest?.message)
            putSerializable("throwable", errorRequest?.throwable)
            putString("receivedHTTPErrorCode", errorRequest?.receivedHTTPErrorCode)
            putString("receivedServerErrorCode", errorRequest?.receivedServerErrorCode)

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

    /**
     * Image caches are cleared in the background and the NPAW session ends if enabled. The screen
     * listener is told to hide the default print, logo and use-case data are wiped, and then the
     * move to LOGIN_BEGIN skips the current-state check.
     */
    override fun logoutAndClearAll() {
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

        lastFingerPrint = null
        fingerPrintListener?.onHide(defaultFinger)

        stbActivityViewModel.clearLogoUrl()
        stbActivityViewModel.clearAllUseCaseData()
        moveTo(NavigationItems.LOGIN_BEGIN, false)
    }

    override fun showNavigationBar() {
        stbActivityViewModel.showNavigationMenu()
    }

    override fun hideNavigationBar() {
        stbActivityViewModel.hideNavigationMenu()
    }

    override fun isNavBarFocused(): Boolean = navMenu?.hasFocus() ?: false

    /**
     * Returns the flag and clears it, so a second call gives false until the activity is
     * recreated.
     */
    override fun isActivityRestored(): Boolean {
        val tmp = isRestored
        isRestored = false
        return tmp
    }

    override fun isColdStart(): Boolean {
        val tmp = coldStart
        coldStart = false
        return tmp
    }

    /**
     * The language must be saved before recreate, because the recreated activity reads it in
     * attachBaseContext.
     */
    override fun changeLanguage(language: String) {
        stbActivityViewModel.saveAppLanguage(language)
        recreate()
    }

    /**
     * On boxes without a Wi-Fi settings screen, the toast is shown instead of the activity start
     * failing.
     */
    override fun showWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Sorry, settings are not available", Toast.LENGTH_LONG).show()
        }
    }

    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        navigationItemSelectListener.onItemSelect(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    /**
     * Comes from the screen's handler, so it is null between a move that drops the handler and the
     * new screen registering.
     */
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




    /**
     * False only for EPG to TV_PLAYER and CATCH_UP to CATCH_UP_PLAYER, so the lock state survives
     * opening a channel from the guide; HOME to TV_PLAYER gives true.
     */
    private fun isNeedClearLockedValue(currentNavItem: NavigationItems, nextItem: NavigationItems): Boolean {
        return (currentNavItem == NavigationItems.EPG && nextItem == NavigationItems.TV_PLAYER).not() &&
                (currentNavItem == NavigationItems.CATCH_UP && nextItem == NavigationItems.CATCH_UP_PLAYER).not()
    }

    /**
     * Stops the current screen's logic and drops its handler, resets the lock state, updates the
     * bottom logo and fingerprint overlay, and then navigates. The destinations are fragments in
     * the nav graph, chosen by item.
     */
    private fun moveToNavigationItem(navigationItem: NavigationItems) {
        QAUtils.onNewScreen(navigationItem.name)
        hideSplashScreen()

        val previousNavigationItem = stbActivityViewModel.getPreviousNavigationItem()
        // This runs only when the target differs from the screen the handler reports. A move into
        // another navigation group than the previous item gets the external stop; a move in the
        // same group, or with no previous item, gets the in-feature stop.
        if (outSideEventManager?.currentNavItemFromFragment != navigationItem) {
            if (previousNavigationItem != null && isSameNavigationGroup(navigationItem, previousNavigationItem).not()) {
                outSideEventManager?.onStopLogicForExternalMoving(navigationItem)
            } else {
                outSideEventManager?.onInFeatureStopLogic()
            }
        }

        val currentNavItem = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java) as KeepStateNavigator).getCurrentFragmentNavItem()
        // The handler belongs to the outgoing screen; once it is dropped, key and event forwarding
        // do nothing until the new screen calls setOutSideEventListener.
        if (currentNavItem != navigationItem) {
            outSideEventManager = null
        }

        if (currentNavItem != null && (isNeedClearLockedValue(currentNavItem, navigationItem))) {
            stbActivityViewModel.setDefaultLockedValue()
        }

        setupBottomLogoViewVisibility(navigationItem)
        SPlog.d(TAG, "moveToNavigationItem 0 $navigationItem")

        // Player screens never show the activity overlay. Elsewhere a remembered print is redrawn
        // only if its type is SHOW_WATERMARK, other types are hidden, and with none remembered the
        // light overlay is hidden.
        if (isPlayerItems(navigationItem)) {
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

        when (navigationItem) {
            NavigationItems.MOVIE_LIST -> navController.navigate(R.id.vodFragmentSTB)
            NavigationItems.TV_SHOW -> navController.navigate(R.id.stbTvShowMainFragment, bundleOf("PREVIOUS_NAVIGATION_ITEM" to getPreviousNavItem()))
            NavigationItems.TV_SHOW_PREVIEW -> navController.navigate(R.id.stbTvShowPreviewFragment)
            NavigationItems.TV_SHOW_PLAYER -> navController.navigate(R.id.stbTvShowPlayerFragment)
            NavigationItems.TV_SHOW_CATEGORY_CONTENT -> navController.navigate(R.id.stbTvShowCategoryContentFragment)
            NavigationItems.TV_SHOW_SEARCH -> navController.navigate(R.id.stbTvShowSearchFragment)
            NavigationItems.TV_SHOW_LIST -> {
                navController.navigate(R.id.stbTvShowListFragment)
            }

            // Reaching HOME also re-offers any UDP message that was held back while login was
            // needed.
            NavigationItems.HOME -> {
                navController.navigate(R.id.stbMainFragment)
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
            // The error shown is the latest value of the application error observer, not a
            // parameter; a missing or non-ERROR status yields a null error and an error screen
            // with empty arguments.
            NavigationItems.ERROR -> {
                val resultData: RequestStatus? = (application as AppTordanor).errorObserver.getErrorDataForObserve().value?.requestStatus
                val dominError = (resultData as? RequestStatus.ERROR)
                QAUtils.onNewScreen(dominError.toString())
                val componentAnnouncement = ((application as AppTordanor).errorObserver.getErrorDataForObserve().value?.data as? LoginModelLogicResult)?.loginDomainState?.let { model ->
                    if (model is LoginModel.LoginDomainState.ERROR) {
                        model.announcement
                    } else {
                        null
                    }
                }

                moveToErrorScreen(dominError)
            }
            NavigationItems.NO_NAVIGATION -> SPlog.e(TAG, "moveToNavigationItem  $navigationItem")
            NavigationItems.MOVIE_PREVIEW -> navController.navigate(R.id.stbMoviesPreviewFragment)
            NavigationItems.MOVIE_PLAYER -> navController.navigate(R.id.stbMoviesPlayerFragment)
            NavigationItems.MOVIE_SEARCH -> navController.navigate(R.id.stbMoviesSearchFragment)
            NavigationItems.MOVIE_CATEGORY_CONTENT -> navController.navigate(R.id.stbMoviesCategoryContentFragment)
            NavigationItems.MOVIE_MAIN -> navController.navigate(R.id.stbMoviesMainFragment)

            NavigationItems.TV_PLAYER -> navController.navigate(R.id.stbTvPlayerFragment)
            // Every login entry point opens the same fragment, which is told the entry through
            // KEY_LOGIN_BEGIN_STATE.
            NavigationItems.LOGIN_BEGIN -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_CHANGE_PID -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_SELECT_CREDENTIAL -> navigateToLoginWithNavigaionInArgs(navigationItem)
            NavigationItems.LOGIN_SECURITY_CODE -> navigateToLoginWithNavigaionInArgs(navigationItem)
            else -> Unit
        }
    }

    /**
     * The logo appears only on screens allowed by isBottomLogoScreen and only when AppConfig
     * enables it; INVISIBLE rather than GONE keeps its space in the layout.
     */
    private fun setupBottomLogoViewVisibility(navigationItem: NavigationItems) {
        if (isBottomLogoScreen(navigationItem) && getAppConfig().isBottomLogoEnable()) {
            AppPainter.refreshLogo(null, bottomLogoView, stbActivityViewModel.getBackgroundAppLogoId((themeObservable.getThemeDataForObserve().value)))
            bottomLogoView?.visibility = View.VISIBLE
        } else {
            bottomLogoView?.visibility = View.INVISIBLE
        }
    }

    private fun navigateToLoginWithNavigaionInArgs(navigationItem: NavigationItems) {
        val args = Bundle()
        args.putSerializable("KEY_LOGIN_BEGIN_STATE", navigationItem)
        navController.navigate(R.id.loginFragmentSTB, args)
    }

    /**
     * An NPAW session starts on every resume after a successful login and ends in onPause, so each
     * resume-to-pause span forms one session.
     */
    override fun onResume() {
        SPlog.d("Session_state", "onResume : ${stbActivityViewModel.getLoginState()}")
        super.onResume()
        if (stbActivityViewModel.isNPAWEnable()) {
            if (stbActivityViewModel.getLoginState() == LoginModel.LoginDomainState.SUCCESS) {
                YouboraConfigManager.startSession(this, "tordanor")
            }
        }

    }

    override fun onPause() {
        SPlog.d("Session_state", "onPause")
        if (stbActivityViewModel.isNPAWEnable()) {
            YouboraConfigManager.endSession()
        }
        super.onPause()
        // An open menu bar is hidden whenever the activity pauses.
        if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
            hideNavigationBar()
        }

    }

    /**
     * A down press is consumed while the home menu has focus or the menu is visible, so focus does
     * not move before onKeyUp decides. Channel keys go to the screen's handler and are consumed
     * even when no handler is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode &&
            (outSideEventManager?.currentNavItemFromFragment == NavigationItems.HOME && navMenu?.hasFocus() == true)
        ) {
            return true
        }

        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && navMenu?.visibility == View.VISIBLE) {
            return true
        }

        if (KeyEvent.KEYCODE_CHANNEL_UP == keyCode || KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode) {
            outSideEventManager?.onKeyEvent(event, keyCode)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }




    /**
     * The view model's item is first aligned with the screen the handler reports, and the keyboard
     * is closed for keys that leave it. F1, F2 and TV open their module only when enabled but are
     * consumed either way. MENU toggles the bar, and other unmapped keys go to the base class.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        SPlog.d(
            "StbSingleActivity",
            "onKeyUp keyCode $keyCode \nPreviousNavItem ${getPreviousNavItem()}"
        )

        val navItemBeforeKey = outSideEventManager?.getCurrentNavItemFromFragment()
        if (navItemBeforeKey != null && navItemBeforeKey != stbActivityViewModel.getMainFrameModel().value?.navigationItem) {
            stbActivityViewModel.setNavigationItemDirectly(navItemBeforeKey)
        }

        if (keyboardView != null &&
            keyboardView?.visibility == View.VISIBLE &&
            (keyCode == KeyEvent.KEYCODE_F1 ||
                keyCode == KeyEvent.KEYCODE_F2 ||
                keyCode == KeyEvent.KEYCODE_F6 ||
                keyCode == KeyEvent.KEYCODE_TV ||
                keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_MENU)
        ) {
            hideKeyboard()
        }

        when (keyCode) {
            KeyEvent.KEYCODE_F2 -> {
                if (stbActivityViewModel.isEpgEnable()) {
                    // Only the F1, F2 and TV shortcuts set coldStart; F6 does not.
                    coldStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.EPG, true)
                }
                return true
            }
            KeyEvent.KEYCODE_F1 -> {
                if (stbActivityViewModel.isMoviesEnable()) {
                    coldStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.MOVIE_MAIN, true)
                }
                return true
            }

            KeyEvent.KEYCODE_TV -> {
                if (stbActivityViewModel.isTvEnable()) {
                    coldStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.TV_PLAYER, true)
                }
                return true
            }

            KeyEvent.KEYCODE_F6 -> {
                stbActivityViewModel.moveToNavigationItem(NavigationItems.SETTINGS, true)
                return true
            }

            KeyEvent.KEYCODE_MENU -> {
                if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
                    stbActivityViewModel.hideNavigationMenu()
                } else {
                    stbActivityViewModel.showNavigationMenu()
                }
                return true
            }

            // Down on HOME with the menu focused is passed to the screen; in every other state it
            // closes the menu.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (outSideEventManager?.getCurrentNavItemFromFragment() == NavigationItems.HOME && navMenu != null && navMenu!!.hasFocus()) {
                    outSideEventManager?.onKeyEvent(event!!, keyCode)
                } else {
                    stbActivityViewModel.hideNavigationMenu()
                }
                return true
            }

            KeyEvent.KEYCODE_F4 -> {
                showWifiSettings()
                return true
            }

            KeyEvent.KEYCODE_BACK -> {
                Log.d("BackPress", " KeyEvent.KEYCODE_BACK ")
                // Decided by the model's current item. Most screens show the exit dialog when the
                // bar has focus and otherwise let the screen handle back, which gives false when
                // no handler is set. NOW_LIVE and unlisted items go to the view model's backPress.
                when (stbActivityViewModel.getMainFrameModel().value?.navigationItem) {
                    NavigationItems.SEARCH -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        }
                        return outSideEventManager?.onBackPressed() ?: false
                    }

                    NavigationItems.VOD_SEARCH -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        }
                        return outSideEventManager?.onBackPressed() ?: false
                    }

                    NavigationItems.NOW_LIVE -> {
                        Log.d("BackPress", " backPress ")
                        stbActivityViewModel.backPress()
                        return true
                    }

                    NavigationItems.TV_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            // Example: a previous HOME returns home and a previous CATCH_UP
                            // returns there; otherwise the feature stack's previous screen is
                            // used, with CATCH_UP when the stack is empty or no handler exists.
                            if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                                moveTo(NavigationItems.HOME, false)
                            } else if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.CATCH_UP) {
                                moveTo(NavigationItems.CATCH_UP, false)
                            } else {
                                var previousNavItem: NavigationItems? = null
                                if (outSideEventManager != null) {
                                    previousNavItem = outSideEventManager!!.getPreviousNavItemFromFeatureStack()
                                }
                                if (previousNavItem != null) {
                                    moveTo(previousNavItem, false)
                                } else {
                                    moveTo(NavigationItems.CATCH_UP, false)
                                }
                            }
                            return true
                        }
                    }

                    NavigationItems.MOVIE_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.EPISODE_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.TRAILER_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.CATCH_UP_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.EPG -> {
                        // EPG goes back home when the previous item is HOME and to LIBRARY in
                        // every other case, including no previous item.
                        if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        moveTo(NavigationItems.LIBRARY, false)
                        return true
                    }

                    NavigationItems.TV_MAIN_SCREEN,
                    NavigationItems.MOVIE_MAIN_VIEW,
                    NavigationItems.MOVIE_VIEW,
                    NavigationItems.TV_SERIES_VIEW,
                    NavigationItems.EPISODE_VIEW,
                    NavigationItems.TV_SERIES_VIEW_5_STYLE,
                    NavigationItems.MOVIE_MAIN,
                    NavigationItems.CATCH_UP_DETAIL,
                    NavigationItems.TRAILER_VIEW -> {
                        // When the bar has focus, the exit dialog opens and the key is consumed;
                        // otherwise the handler's answer is returned.
                        if (isNavBarFocused()) {
                            showExitDialog()
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                        return true
                    }

                    NavigationItems.LIBRARY -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            true
                        } else {
                            outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.TV_SERIES_VIEW_SCROLL_STYLE,
                    NavigationItems.SETTINGS,
                    NavigationItems.ANNOUNCEMENTS,
                    NavigationItems.HELP,
                    NavigationItems.TEST_CASE,
                    NavigationItems.MAIN_FRAME,
                    NavigationItems.HOME,
                    NavigationItems.CATCH_UP -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    else -> {
                        Log.d("BackPress", " backPress ")
                        stbActivityViewModel.backPress()
                        return true
                    }
                }
            }

            else -> return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Only TV screens other than TV_MAIN_SCREEN and catch-up screens are asked to reset their last
     * selection; other screens are untouched.
     */
    fun resetFragmentValuesIfNeeded() {
        val navigationItems = stbActivityViewModel.getMainFrameModel().value?.navigationItem
        if ((navigationItems in TV_GROUP && navigationItems != NavigationItems.TV_MAIN_SCREEN) || navigationItems in CATCH_UP_GROUP) {
            outSideEventManager?.onResetLastSelectionLogic()
        }
    }


    /**
     * Applies one MainFrameModel. The relogin overlay follows the model, a fresh ViewsFabric is
     * made for its theme, and the first model builds the frame. Bar visibility is then synced and
     * the model's action is carried out.
     */
    private fun buildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity",
            "${mainFrame.mainFrameAction.name} ${mainFrame.newAppTheme}\n ${mainFrame.oldNavigationBarItem} ${mainFrame.newNavigationBarItem}")

        if (mainFrame.isReloginProgressVisible) showReloginPreloader() else hideReloginPreloader()
        viewFabric = ViewsFabric(applicationContext, mainFrame.newAppTheme)

        if (!isMainFrameBuild) {
            rebuildStbActivityUI(mainFrame)
        }

        // Show/hide actions animate the bar themselves; other actions only sync its visibility and focus
        if (mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR &&
            mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR
        ) {
            if (mainFrame.isNavigationBarVisible) {
                if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
                    // When the bar is already shown, focus moves to the item the model marks;
                    // otherwise the bar is only made visible and focus stays where it is.
                    val item = getNavigationItemView(mainFrame.navigationItems,
                        mainFrame.newNavigationBarItem
                    )
                    item?.requestFocus()
                } else {
                    navMenu?.visibility = View.VISIBLE
                }
            } else {
                navMenu?.visibility = View.INVISIBLE
            }
        }

        when (mainFrame.mainFrameAction) {
            MainFrameDomainModel.MainFrameChange.EXIT -> {
                enableExitDialog()
            }
            MainFrameDomainModel.MainFrameChange.REDRAWING -> {
                rebuildStbActivityUI(mainFrame)
            }
            MainFrameDomainModel.MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS -> {
                redrawKeyboard()
                mainFrameNetworkDiagnosticManager?.reDrawWaitingConnectScreen(viewFabric)
                rebuildStbActivityUI(mainFrame)
            }
            // The screen switch runs before the bar is rebuilt, and focus goes to the selected
            // item only when the bar is meant to be visible.
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM -> {
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                if (mainFrame.isNavigationBarVisible) {
                    val item = getNavigationItemView(mainFrame.navigationItems,
                        mainFrame.newNavigationBarItem
                    )
                    item?.requestFocus()
                }
            }

            MainFrameDomainModel.MainFrameChange.REFRESH_DATA_ITEM -> {
                refreshScreenData()
            }

            MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR -> {
                // Posted to the menu view so its measured height is used for the offset; a
                // 120-pixel bar slides to translationY -120.
                navMenu?.post(
                    Runnable { // app works in main thread
                        if (yTranslationNavigationMenuExecutingAnimator != null) {
                            yTranslationNavigationMenuExecutingAnimator!!.cancel()
                        }
                        val translationY: Float = 0f - (navMenu?.height ?: 0)
                        val yTranslationAnimator =
                            ObjectAnimator.ofFloat(
                                navMenu!!,
                                "translationY",
                                translationY
                            )
                        yTranslationAnimator.setDuration(navigationMenuAnimationDuration)
                        isNavigationAnimationExecuting = true
                        yTranslationAnimator.start()
                        yTranslationNavigationMenuExecutingAnimator = yTranslationAnimator
                        yTranslationAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                isNavigationAnimationExecuting = true
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                isNavigationAnimationExecuting = false
                                // Cleared only while it still refers to this animator, so a slide
                                // started meanwhile keeps its reference.
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                                // Hide the bar once it has fully slid out of view
                                if (navMenu?.translationY == translationY) {
                                    navMenu?.visibility = View.INVISIBLE
                                }
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                isNavigationAnimationExecuting = false
                                animation?.removeListener(this)
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                isNavigationAnimationExecuting = true
                            }
                        })
                        navMenu?.clearFocus()
                    }
                )
            }

            // Runs immediately, not posted. The screen is told first, focus goes to the selected
            // item and any running slide is cancelled. The bar is made visible before it slides
            // back to translationY 0.
            MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR -> {
                outSideEventManager?.onNavigationMenuShow()

                val item = getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                item?.requestFocus()

                if (yTranslationNavigationMenuExecutingAnimator != null) yTranslationNavigationMenuExecutingAnimator?.cancel()
                navMenu?.setVisibility(View.VISIBLE)
                val yTranslationAnimator = ObjectAnimator.ofFloat(navMenu!!, "translationY", 0f)
                yTranslationAnimator.duration = navigationMenuAnimationDuration
                isNavigationAnimationExecuting = true
                yTranslationAnimator.start()

                yTranslationNavigationMenuExecutingAnimator = yTranslationAnimator

                yTranslationAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isNavigationAnimationExecuting = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isNavigationAnimationExecuting = false
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        isNavigationAnimationExecuting = false
                        animation?.removeListener(this)
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        isNavigationAnimationExecuting = true
                    }
                })
            }
            MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY -> moveToNavigationItem(mainFrame.navigationItem)
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN -> {
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                val item = getNavigationItemView(mainFrame.navigationItems,
                    mainFrame.newNavigationBarItem
                )
                item?.requestFocus()
            }
            else -> {}
        }
    }




    /**
     * The screen is told a refresh is coming before the refresh itself; both calls do nothing when
     * no refresher is registered.
     */
    private fun refreshScreenData() {
        notifyScreenAboutRefreshScreenData()
        screenDataRefresher?.refreshDataScreen()
    }

    private fun notifyScreenAboutRefreshScreenData() {
        screenDataRefresher?.onRefreshScreenData()
    }

    /**
     * A new dialog is made for each EXIT action; viewFabric!! holds here because
     * buildStbActivityUI assigns it before dispatching the action.
     */
    private fun enableExitDialog() {
        exitDialog = DialogFactory.createExitDialog(
            context = this,
            layoutInflater = layoutInflater,
            positiveClickListener = exitOkClickListener,
            viewPainter = viewFabric!!.stbBaseViewPainter
        )
        exitDialog?.show()
    }

    /**
     * Only asks the view model; the dialog itself is created by enableExitDialog when an EXIT
     * action reaches buildStbActivityUI.
     */
    override fun showExitDialog() {
        SPlog.d("BackPress", " showExitDialog ")
        stbActivityViewModel.showExitDialog()
    }

    /**
     * When onDispatchKey consumes a key, super is skipped, so focused views, onKeyDown and onKeyUp
     * never see it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (onDispatchKey(event)) {
            SPlog.d("BaseStbActivity", " DISPATCHED dispatchKeyEvent +  event= $event\n activity name $localClassName")
            true
        } else {
            SPlog.d("BaseStbActivity", " dispatchKeyEvent +  event= $event\n activity name $localClassName")
            super.dispatchKeyEvent(event)
        }
    }

    // Returns true when the key is consumed; keys are swallowed while logging in or animating the navigation, except F4
    fun onDispatchKey(event: KeyEvent): Boolean {
        // The condition reads (not logging in and not animating) or F4: during a slide, only F4
        // reaches the diagnostic manager. A key that passes is consumed only when the manager
        // answers RETURN_TRUE; with no manager, every such key goes on.
        if (!stbActivityViewModel.isLogining() && !isNavigationAnimationExecuting || KeyEvent.KEYCODE_F4 == event.keyCode) {
            val result = mainFrameNetworkDiagnosticManager?.processOnDispatchKey(event) { showExitDialog() }
            if (result == MainFrameNetworkDiagnosticManager.ProcessOnDispatchKeyResult.RETURN_TRUE) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * The background comes from PictureCacheManager when cached. Otherwise Glide decodes the
     * resource down-sampled to about 960 by 540, blurs it and applies it when ready, so the window
     * keeps its old background until then.
     */
    fun rebuildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity", "rebuildStbActivityUI")
        val cachedBackground = PictureCacheManager.get(getActivityBgResourceId())
        if (cachedBackground != null) {
            ViewCompat.setBackground(window.decorView, cachedBackground)
            mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(cachedBackground)
            mSplashScreen?.let { ViewCompat.setBackground(it, cachedBackground) }
        } else {
            GlideApp.with(this)
                .load(decodeSampledBitmapFromResource(resources, getActivityBgResourceId(), 960, 540))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3)))
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        ViewCompat.setBackground(window.decorView, resource)
                        mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(resource)
                        mSplashScreen?.let { ViewCompat.setBackground(it, resource) }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
        var navMenuHeight = 0
        if (navMenu != null) {
            // The old bar's height is kept because the new view has not been laid out yet and
            // would report 0; a hidden new bar is placed at minus that height so a later show
            // slides it down.
            navMenuHeight = navMenu?.height ?: 0
            SPlog.d("Navigation", "rebuildStbActivityUI 1 navMenu?.isVisible = ${navMenu?.isVisible}")
            mainContainer!!.removeView(navMenu)
        }
        navMenu = buildNavigationMenu(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
        mainContainer!!.addView(navMenu)
        if (mainFrame.isNavigationBarVisible) {
            navMenu?.visibility = View.VISIBLE
            navMenu?.translationY = 0f
        } else {
            navMenu?.visibility = View.INVISIBLE
            navMenu?.translationY = -navMenuHeight.toFloat()
        }
        SPlog.d("Navigation", "rebuildStbActivityUI 2 navMenu?.isVisible = ${navMenu?.isVisible}")
        // Marks the frame as built, so later models skip the initial rebuild in
        // buildStbActivityUI.
        isMainFrameBuild = true
        mainFrameNetworkDiagnosticManager?.paintConnectScreenButtons(viewFabric)
    }

    override fun getStatisticGather(): StatisticGather? {
        return stbActivityViewModel.getStatisticGather()
    }

    fun getNavigationItemSelectListener(): NavigationItemSelectListener {
        return navigationItemSelectListener
    }

    /**
     * Example: with a push pending, TV enabled and channels loaded, the result is TV_PLAYER. If TV
     * is off or no channels are loaded, a toast explains why and HOME is returned, as it is when
     * there is no push.
     */
    override fun getFirstNavigationItem(): NavigationItems {
        if (directionAfterPush != null) {
            if (isTvEnable()) {
                val isTvChannelsLoaded = !stbActivityViewModel.isTvChannelsRepositoryEmpty()
                if (isTvChannelsLoaded) {
                    return NavigationItems.TV_PLAYER
                }
            }
            showPushErrorMessageToast()
        }
        return NavigationItems.HOME
    }

    override fun isFeaturedEnabled(): Boolean {
        return stbActivityViewModel.isFeaturedEnabled()
    }

    override fun isTvEnable(): Boolean {
        return stbActivityViewModel.isTvEnable()
    }

    override fun isTvshowEnable(): Boolean {
        return stbActivityViewModel.isTvshowEnable()
    }

    override fun isMoviesEnable(): Boolean {
        return stbActivityViewModel.isMoviesEnable()
    }

    override fun isLibraryEnable(): Boolean {
        return stbActivityViewModel.isLibraryEnable()
    }

    override fun isCatchupEnable(): Boolean {
        return stbActivityViewModel.isCatchupEnable()
    }

    override fun isEpgEnable(): Boolean {
        return stbActivityViewModel.isEpgEnable()
    }

    override fun isLockedChannelEnableWithThisPin(value: String?, packageType: Int): Boolean {
        return stbActivityViewModel.isLockedChannelEnableWithThisPid(value, packageType)
    }

    override fun setDefaultLockedValue() {
        stbActivityViewModel.setDefaultLockedValue()
    }

    /**
     * The activity keeps the handler and the view model gets it too; moveToNavigationItem later
     * clears only the activity's reference.
     */
    override fun setOutSideEventListener(outSideEventManager: OutSideEventManager) {
        this.outSideEventManager = outSideEventManager
        stbActivityViewModel.onReceiveOutSideEventListener(outSideEventManager)
    }

    /**
     * The screen's listener is kept only for forwarding; the view model is handed the activity's
     * own listener, so prints pass through onShowFingerPrint first.
     */
    override fun setFingerPrintListener(fingerPrintListener: FingerPrintListener?) {
        this.fingerPrintListener = fingerPrintListener
        stbActivityViewModel.onReceiveFingerPrintListener(activityFingerprintListener)
    }

    override fun onRelogin() {
        stbActivityViewModel.simpleLogin(this)
    }

    /**
     * Skipped when the diagnostic manager exists and its network-checking state is off; otherwise
     * the splash is raised above its siblings so it covers them.
     */
    override fun showSplashScreen() {
        mainFrameNetworkDiagnosticManager?.let {
            if (!it.isNetworkCheckingStateIsEnabled()) return
        }
        mSplashScreen?.apply {
            showSplashScreen(getSplashScreenTime())
            bringToFront()
        }
    }

    override fun hideSplashScreen() {
        SPlog.d("SplashScreenDialog", "hideSplashScreen()")
        mSplashScreen?.tryCloseOutside(getSplashScreenTime())
    }

    /**
     * The keyboard is filled for this request, made visible and given focus; nothing happens when
     * no keyboard view exists.
     */
    override fun showKeyboard(
            keyEventListener: BigKeyboardView.BigKeyboardKeyEventListener,
            defaultValue: String,
            keyboardType: CustomKeyboard.KeyBoardStyle,
            isNeedShowSpacebar: Boolean,
            title: String,
            isPasswordType: Boolean,
            hint: String,
            maxLength: Int?
    ) {
        keyboardView?.let {
            it.prepareKeyboard(
                keyEventListener, defaultValue, keyboardType,
                isNeedShowSpacebar,
                title, isPasswordType,
                hint, maxLength
            )
            it.visibility = View.VISIBLE
            it.requestFocus()
        }
    }

    override fun hideKeyboard() {
        keyboardView?.visibility = View.GONE
    }

    override fun onDestroy() {
        SPlog.d("Session_state", "onDestroy")
        QAUtils.CrashLoggerUtils.log("--> stb activity on destroy")
        memoryInfoTimer?.cancel()
        memoryInfoTimer = null
        super.onDestroy()
        SPlog.d("StbSingleActivity", "onDestroy() ApplicationTordanor-" + application)
    }

    override fun getBaseStbViewPainter(): ViewsFabric.BaseStbViewPainter? {
        return viewFabric?.stbBaseViewPainter
    }

    override fun getStbTextViewPainter(): ViewsFabric.StbTextViewPainter? {
        return viewFabric?.stbTextViewPainter
    }

    /**
     * FLAG_SECURE makes the system block screenshots and screen recording of this window.
     */
    private fun enableSecureScreenRecord() {
        if (stbActivityViewModel.isScreenRecordProtectionEnable()) {
            val flags = WindowManager.LayoutParams.FLAG_SECURE
            window.setFlags(flags, flags)
        }
    }

    override fun getMainFramePresenter(): MainFramePresenter = stbActivityViewModel.getPresenter()

    /**
     * Runs on the Timer thread and touches views only inside runOnUiThread. Example: 1610612736
     * bytes free of 2147483648 show as 1536 of 2048 MB, and calculateSignalLevel with 5 levels
     * gives 0 to 4. The lowMemory flag picks the indicator.
     */
    private fun setupMemoryInfo() {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        activityManager.getMemoryInfo(mi)

        val availableMegs = mi.availMem / (1024 * 1024)
        val totalMegs = mi.totalMem / (1024 * 1024)
        val status = mi.lowMemory
        val available = mi.availMem / mi.totalMem
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val numberOfLevels = 5
        val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, numberOfLevels)

        runOnUiThread {
            deviceMemoryTV?.text = resources.getString(R.string.stb_memory, availableMegs, totalMegs)
            deviceNetworkQuality?.text = resources.getString(R.string.stb_network, level)
            SPlog.d("show_memory_usage", "test")
            if (status) memoryStatusImage?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.low_memory_indicator)) else
                memoryStatusImage?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.high_memory_indicator))
        }
    }

    override fun clearPushDirection() {
        directionAfterPush = null
    }

    override fun clearUdpDirection() {
        directionAfterUdp = null
    }

    override fun clearProfileUniqueData() {
        stbActivityViewModel.clearProfileUniqueData()
    }

    override fun getPushDirection(): PushDirection? = directionAfterPush
    override fun getUDPDirection(): UdpDirection? = directionAfterUdp

    override fun getAppConfig(): AppConfig {
        return (applicationContext as AppTordanor).appConfig
    }


    /**
     * App-wide prints outside player screens go to the activity overlay on normal screens, and on
     * the login fragment only in profile state. They are hidden on other login screens, and HOME's
     * listener is also told. In every other case the overlay is hidden and drawing is left to the
     * screen's listener.
     */
    private fun onShowFingerPrint(fingerPrint: FingerPrint, navigationItem: NavigationItems? = null) {
        lastFingerPrint = fingerPrint
        val currentFrag = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java)).getStbCurrentFragment()
        val navItem = navigationItem ?: currentFrag?.getFragmentNavigationItemIdentification()
        val isLogin = LOGIN_GROUP.contains(navItem)
        runOnUiThread {
            if (fingerPrint.payload.appWide && navItem != null && !isPlayerItems(navItem)) {
                if (!isLogin) {
                    fingerPrintView?.showFp(fingerPrint)
                } else if (currentFrag is StbLoginFragment) {
                    if (currentFrag.isLoginStateProfile()) fingerPrintView?.showFp(fingerPrint)
                    else fingerPrintView?.hideFp()
                } else {
                    fingerPrintView?.hideFp()
                }

                if (navItem == NavigationItems.HOME) fingerPrintListener?.onShow(fingerPrint)
                return@runOnUiThread
            }

            fingerPrintView?.hideFp()
            fingerPrintListener?.onShow(fingerPrint)
        }
    }

    /**
     * Example: a first system launch uses the configured splash time, and every later launch uses
     * 1500 ms.
     */
    private fun getSplashScreenTime(): Long {
        return if (getAppConfig().isFirstSystemLaunch()) getAppConfig().getSplashScreenTime() else defaultSplashScreenTime
    }

    /**
     * When AppConfig enables the logo, it is loaded from the view model's URL with the current
     * theme's logo id; otherwise the view is GONE.
     */
    override fun refreshLogo(view: ImageView) {
        if (getAppConfig().isAppLogoEnable()) {
            view.visibility = View.VISIBLE

            val url = stbActivityViewModel.getAppLogoURL()
            val id = stbActivityViewModel.getAppLogoId(themeObservable.getThemeDataForObserve().value)

            AppPainter.refreshLogo(url, view, id)

        } else {
            view.visibility = View.GONE
        }
    }

    override fun isChatEnable(): Boolean {
        return false
    }

    override fun removeScreenDataRefresher() {
    }

    override fun onLoginFinished() {
    }

    override fun isHomeEnable(): Boolean {
        return true
    }

    /**
     * Answers each datagram on serverPort with an empty datagram sent back to the sender's address
     * and port. running is checked only between packets, so stopping also needs the socket closed.
     */
    private class UdpServerThread(var serverPort: Int) : Thread() {
        var running = false
        var socket: DatagramSocket? = null
        fun updateRunning(running: Boolean) {
            this.running = running
        }

        override fun run() {
            running = true
            try {
                try {
                    SPlog.d("UDP", "Starting UDP Server")
                    val address = "255.255.255.255"
                    socket = DatagramSocket(serverPort, InetAddress.getByName(address))
                    socket!!.broadcast = true
                    SPlog.d("UDP", "UDP Server is running $socket")
                    while (running) {
                        val buf = ByteArray(15000)
                        val packet = DatagramPacket(buf, buf.size)
                        socket!!.receive(packet)

                        val clientAddress = packet.address
                        val clientPort = packet.port
                        SPlog.d("UDP", """Request from: $clientAddress:$clientPort""" + "\n")
                        val res = String(packet.data, Charsets.UTF_8).trim { it <= ' ' } // parse the request packet
                        SPlog.d("UDP", """Request from: $clientAddress:$clientPort""" + "\n message:" + res)
                        val msg = ""
                        val sendData = msg.toByteArray()
                        val sendPacket = DatagramPacket(sendData, sendData.size, clientAddress, clientPort)
                        socket!!.send(sendPacket)
                    }
                    Log.e("UDP", "UDP Server ended")
                } catch (e: SocketException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } finally {
                // The finally block closes the socket on every exit path, including after onStop
                // has already closed it; a second close has no effect.
                if (socket != null) {
                    socket!!.close()
                    Log.e("UDP", "socket.close()")
                }
            }
        }
    }

    companion object {
        /**
         * Starts the activity with the caller's intent as given; no extras or flags are added.
         */
        fun startInit(context: Context, intent: Intent) {
            context.startActivity(intent)
        }

        private const val TAG: String = "StbSingleActivity"
    }
}
