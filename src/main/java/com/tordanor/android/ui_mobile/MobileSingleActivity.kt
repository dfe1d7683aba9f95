/*
 * Hosts every mobile screen in one activity. It injects the main frame view model, restores or
 * picks the screen orientation, inflates the layout and registers a KeepStateNavigator with the
 * nav controller before setting the graph. Screens and helpers call back through the router,
 * feature checker, full-screen and provider interfaces, and most of those calls are passed to the
 * view model. The view model then emits a MainFrameModel, and changeMobileActivityUI turns its
 * action into navController navigation and bottom bar changes. Several pieces of state are shared
 * across these methods: the current screen's outSideEventManager, isFullScreenActive (which limits
 * when the bar may show), the one-shot coldStart flag and the pending push direction.
 */
package com.tordanor.android.ui_mobile

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.facebook.login.LoginManager
import com.google.android.gms.cast.framework.CastSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel.MainFrameChange
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.udp.UDPHelper
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.getCorrectMobileOrientation
import com.tordanor.android.base_ui.formPushDirectionFromIntent
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.mobile.MobileChatProvider
import com.tordanor.android.base_ui.mobile.MobileMediaFragmentProvider
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.mobile.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.NavigationBarItemWithImgAndDesc
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListSelectedUnselected
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.ui_mobile.base_controls.AnnouncementsDialog
import com.tordanor.android.ui_mobile.base_controls.MobileBaseActivity
import com.tordanor.android.ui_mobile.cast.CastManager
import com.tordanor.android.ui_mobile.chat.ChatView
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Locale
import javax.inject.Inject
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Implements router, media fragment provider, statistics holder, feature checker, full-screen
 * setter, relogin listener, login listener and app config provider, so fragments and helpers reach
 * the activity through these interfaces. It is also a Picasso Target whose loaded bitmap becomes
 * the window background.
 */
class MobileSingleActivity : MobileBaseActivity(), MobileRouter, Target, MobileMediaFragmentProvider,
    StatisticGatherHolder, FeatureEnableChecker, FullScreenSetter, AbsAnnouncementsDialog.ReloginListener, OutSideLoginListener, AppConfigProvider {

    /**
     * Filled by the mobile main frame subcomponent's inject call in onCreate. That call must run
     * before the view model is requested from this factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created in onCreate right after injection. Its main frame LiveData is where the navigation
     * and bar changes handled in changeMobileActivityUI come from.
     */
    private lateinit var mobileActivityViewModel: MobileMainFrameViewModel
    /**
     * Replaced with a new instance for the current theme on every rebuildActivityUI. Reading it
     * before the first rebuild throws UninitializedPropertyAccessException.
     */
    lateinit var viewFabric: ViewsFabric
    /**
     * Built in rebuildActivityUI next to viewFabric. It is the instance handed to
     * buildNavigationMenu, so it is non-null by the time the bar is built.
     */
    private var viewThemeFabric: ViewsFabric? = null
    private lateinit var navController: NavController
    /**
     * Holds the bundle passed with SETTINGS_EDIT_PROFILE until the view model routes the move back
     * and moveToNavigationItem passes it to navigate. It is never cleared, so a later edit-profile
     * move without args reuses the last bundle.
     */
    private var editProfileArgs: Bundle? = null

    /**
     * Lazy, so the application context is first read after the activity is attached. The theme
     * LiveData it exposes is observed in onCreate.
     */
    private val themeObservable: ThemeObservable by lazy { (applicationContext as AppTordanor).themeObservable }

    /**
     * Registered by the current screen through setOutSideEventListener. It receives back presses,
     * keyboard insets, activity results, logo changes and maintenance and restore events.
     * moveToNavigationItem drops it when moving to a different item, so a screen being left no
     * longer gets these events.
     */
    private var outSideEventManager: OutSideEventManager? = null

    /**
     * Set from every incoming intent in performIntent. getFirstNavigationItem and getPushDirection
     * read it; clearPushDirection and the ERROR branch of moveToNavigationItem reset it to null.
     */
    private var directionAfterPush: PushDirection? = null

    /**
     * Remembers that the keyboard was open on the TV player. The insets pass that closes it can
     * then restore the screen's layout once instead of on every later pass.
     */
    private var isPrevImeVisible: Boolean = false
    /**
     * True when this instance was created with saved state. onStart then tells the current screen
     * through onRestored.
     */
    private var isRestored: Boolean = false
    /**
     * Switched only by setFullScreen and clearFullScreen. Every branch that would show the bottom
     * bar checks it first, so the bar stays hidden while full screen is active.
     */
    private var isFullScreenActive: Boolean = false

    /**
     * Passed to the view model in initMaindata. A maintenance start clears cached data, a finish
     * notifies the current screen, and a failure posts the result to the app-wide error LiveData.
     * The error observer registered in onCreate then turns that result into a relogin or the error
     * screen.
     */
    private var maintenanceListener = object : MaintenanceListener {
        override fun onStart() {
            mobileActivityViewModel.crutchFuncForCleaDataForMaintenance()
        }

        override fun onFinished() {
            outSideEventManager?.onMaintenanceFinished()
        }

        override fun onFailed(dataResult: DataResult<out Any>) {
            (application as AppTordanor).errorObserver.getErrorDataForPost().postValue(dataResult)
        }
    }

    /**
     * Internal, so other code in the module can reach it. Its layout changes are forwarded to the
     * current screen, and its window position feeds getLogoLocation.
     */
    internal var appLogo: ImageView? = null
    /**
     * Serves as the context for the exit dialog, as the view passed to hideKeyboard, and as the
     * reference whose top edge getLogoLocation subtracts.
     */
    private var mainContentContainer: ViewGroup? = null
    /**
     * The seven bottom bar text views are bound in initViews. They must be bound before
     * buildNavigationMenu runs, because disableNavigationBarItems touches all of them.
     */
    private lateinit var homeNavigationView: AppCompatTextView
    private lateinit var vodNavigationView: AppCompatTextView
    private lateinit var tvNavigationView: AppCompatTextView
    private lateinit var catchupNavigationView: AppCompatTextView
    private lateinit var epgNavigationView: AppCompatTextView
    private lateinit var libraryNavigationView: AppCompatTextView
    private lateinit var settingsNavigationView: AppCompatTextView
    /**
     * Overlay shown while a background relogin runs. Its visibility follows
     * isReloginProgressVisible in each main frame model and the NO_SESSION error branch.
     */
    private var mobileBgReloginProgress: View? = null
    /**
     * The view returned by the bar builder in buildNavigationMenu. It is null until the first
     * rebuild, which is why the visibility toggles use safe calls; removeNavigationSelection and
     * getNavigationItemView cast it to ConstraintLayout.
     */
    private var navMenu: View? = null
    /**
     * One-shot flag set by some bottom bar taps and consumed by isColdStart. Only the first reader
     * after a tap sees true.
     */
    private var coldStart: Boolean = false

    /**
     * Recreated on each getChatView call and detached from its old parent before being replaced.
     */
    private var chatView: ChatView? = null
    /**
     * Created once on the first chat request with valid keys. It is destroyed and set to null on
     * logout and in onDestroy, so the next chat builds a fresh client for the current user.
     */
    private var pubnub: PubNub? = null
    /**
     * Set by the current screen. A REFRESH_DATA_ITEM action calls it.
     */
    private var screenDataRefresher: ScreenDataRefresher? = null
    private var castManager: CastManager? = null
    /**
     * Lives from onResume to onPause, so notification toasts are shown only while the activity is
     * in the foreground.
     */
    private var notificationJob: Job? = null
    var udpHelper: UDPHelper? = null
    /**
     * Order matters here: injection, then the view model, then the content view, then views, then
     * observers, then the nav graph, then the intent. Later steps read what earlier ones set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null stops the framework from restoring saved fragments. The real bundle is
        // still used below for isRestored and the saved orientation.
        super.onCreate(null)
        ((applicationContext as AppTordanor).subComponents.mainFrameComponents.provideMobileComponent() as MobileMainFrameSubComponent).inject(this)
        // Clears Glide's disk cache on the IO dispatcher each time the activity is created,
        // without blocking the UI.
        lifecycleScope.launch(Dispatchers.IO) {
            GlideApp.get(applicationContext).clearDiskCache()
            withContext(Dispatchers.Main) {
            }

        }
        isRestored = savedInstanceState != null
        mobileActivityViewModel = ViewModelProvider(this, viewModelFactory).get(MobileMainFrameViewModel::class.java)

        // Loads main frame data and registers maintenanceListener, so maintenance callbacks may
        // arrive from this point on.
        mobileActivityViewModel.initMaindata(maintenanceListener)

        // FLAG_SECURE is set before any content is shown, so the first frame is already protected
        // when the feature is on.
        enableSecureScreenRecord()

        // A missing bundle or key yields -1, and -1 means the orientation is computed fresh. For
        // example, a saved value of 1 (portrait) is restored as is, while a first launch computes
        // it from resources.
        val currentOrientation = savedInstanceState?.getInt("KEY_INSTANCE_STATE_BUNDLE_ORIENTATION", -1) ?: -1
        var orientation = if (currentOrientation == -1) { getCorrectMobileOrientation(resources) } else { currentOrientation }
        if (orientation == -1) { orientation = getCorrectMobileOrientation(resources) }
        // Assigned only when it differs, because setting requestedOrientation can trigger a
        // configuration change.
        if (requestedOrientation != orientation) { requestedOrientation = orientation }

        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.mobile_activity)

        // The cast manager is created and initialised before the views. onResume, onPause and
        // setOutSideEventListener later reach it through a safe call.
        castManager = CastManager(this, (this.applicationContext as AppTordanor).appSystemProvider).apply {
            initCast()
        }
        mainContentContainer = findViewById(R.id.mobile_activity_main_content_container)
        initYouboraPlugin()
        // Binds the bar views that rebuildActivityUI, which runs a few lines below, depends on.
        initViews()

        appLogo = findViewById(R.id.app_logo_view)
        // Any layout change of the logo, such as a size or position change, lets the current
        // screen realign around it.
        appLogo?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> outSideEventManager?.onOutsideLogoChanged() }

        // Keyboard handling applies only when chat is enabled. On the TV player, an open keyboard
        // hides the bar and passes the screen the keyboard height and the height left above it. On
        // other screens, except login and error, only the bar visibility is restored. The insets
        // are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->

            val isImeVisible: Boolean = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Uses the last emitted model. If no model exists yet, items is null and the TV player
            // branch is skipped.
            val items = (mobileActivityViewModel.getMainFrameModel().value as? MainFrameModel?)?.navigationItem
            if (isChatEnable()) {
                if (items == NavigationItems.TV_PLAYER) {

                    val bottomKeyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    if (isImeVisible) {
                        isPrevImeVisible = true
                        // With a 2000 px tall decor view and an 800 px keyboard, the screen
                        // receives changeInsets(800, 1200, true).
                        outSideEventManager?.changeInsets(bottomKeyboard, view.height - bottomKeyboard, true)
                        navMenu?.isVisible = false
                    } else {
                        if (!isFullScreenActive) {
                            navMenu?.isVisible = true
                        } else {
                            navMenu?.isVisible = false
                        }
                        // Runs only if the keyboard was open before and full screen is off.
                        // Resetting the flag makes later passes skip the call.
                        if (isPrevImeVisible && !isFullScreenActive) {
                            isPrevImeVisible = false
                            outSideEventManager?.changeInsets(bottomKeyboard, view.height, false)
                        }
                    }

                } else if (!LOGIN_GROUP.contains(items) && items != NavigationItems.ERROR) {
                    isPrevImeVisible = false
                    if (isFullScreenActive) {
                        navMenu?.isVisible = false
                    } else {
                        navMenu?.isVisible = true
                    }
                }
            }

            insets
        }

        SPlog.d("MobileSingleActivity", mobileActivityViewModel.toString())

        (mobileActivityViewModel.getMainFrameModel().value as? MainFrameModel?)?.let { rebuildActivityUI(it) }

        // Every model emission is handled by its mainFrameAction in changeMobileActivityUI.
        mobileActivityViewModel.getMainFrameModel().observe(this, { changeMobileActivityUI(it) })
        // Applies the theme to this activity and then reports it to the view model.
        themeObservable.getThemeDataForObserve().observe(this, {
            SPlog.d("MobileSingleActivity", "theme observe $it")
            setupTheme(it)
            mobileActivityViewModel.changeTheme(it)
        })
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_mobile)
        // The non-null assertion relies on the layout containing this nav host fragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)!!
        // setup custom navigator
        val navigator = KeepStateNavigator(this, navHostFragment.childFragmentManager, R.id.nav_host_fragment_mobile, mobileActivityViewModel.isDeviceTvBox())
        // The custom navigator must be added before setGraph, so destinations in the graph that
        // use it can be resolved.
        navController.navigatorProvider.addNavigator(navigator)
        navController.setGraph(R.xml.mobile_main_graf)

        (application as AppTordanor).errorObserver.getErrorDataForObserve().observe(this, {
            val messageOfError = (it.requestStatus as RequestStatus.ERROR)
            SPlog.d("ErrorProcessor", " error ${messageOfError.internalError.name}")
            messageOfError.throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            appLogo?.visibility = View.INVISIBLE

            if (messageOfError.internalError == InternalErrorResult.NO_SESSION) {
                if (!mobileActivityViewModel.isLogining()) {
                    SPlog.d("ErrorProcessor", " error relogin ")
                    showReloginPreloader()
                    mobileActivityViewModel.reLoginInBG()
                }
            } else {
                SPlog.d("ErrorProcessor", " show error ")
                navigationItemSelectListener.onItemSelect(NavigationItems.ERROR, false)
            }
        })

        // When login is needed, this goes straight to the login screen and skips the view model
        // round trip.
        if (mobileActivityViewModel.isNeedLogin()) {
            moveToNavigationItem(NavigationItems.LOGIN_BEGIN)

        }

        (application as AppTordanor).announcementObserver.getAnnouncementsDataForObserve().observe(this, {
            // The announcement list and its token map come from the same AnnouncementList. The
            // dialog is shown only when the list is non-empty.
            val items: List<Announcement>? = (it.data as? AnnouncementList)?.announcements
            val items2: HashMap<String, String>? = (it.data as? AnnouncementList)?.tokens
            if (items != null && items.isNotEmpty()) {
                val ft = supportFragmentManager.beginTransaction()
                AnnouncementsDialog.newInstance(true, items, items2).show(ft, "dialog")
            }
        })
        (application as AppTordanor).announcementObserver.getAnnouncementsDataComesForObserve().observe(this, { mobileActivityViewModel.getAnnouncements() })

        // Handles a push in the launching intent. Later intents arrive through onNewIntent.
        performIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        castManager?.onResume()

        // Cancelling any previous job first keeps a single collector running.
        notificationJob?.cancel()
        notificationJob = lifecycleScope.launch(Dispatchers.Main) {
            NotificationEngine.notificationFlow.collectLatest {
                showNotificationToast(it, layoutInflater, this@MobileSingleActivity)
            }
        }

        // Restarts the Youbora session on resume, but only after a successful login.
        if (mobileActivityViewModel.isNPAWEnable()) {
            when (mobileActivityViewModel.getLoginState()) {
                LoginModel.LoginDomainState.SUCCESS -> {
                    YouboraConfigManager.startSession(this, "tordanor")
                }
                else -> {
                }
            }
        }
    }

    /**
     * The notification collector is stopped before the superclass pause, so no toast is built for
     * a paused activity.
     */
    override fun onPause() {
        notificationJob?.cancel()
        notificationJob = null
        castManager?.onPause()
        super.onPause()
    }

    override fun getRemoteSession(): CastSession? = castManager?.remoteSession

    @Throws(UnknownHostException::class)
    private fun sendMessage() {
        var datagramSocket: DatagramSocket? = null
        try {
            datagramSocket = DatagramSocket(4445, InetAddress.getByName("255.255.255.255"))
            datagramSocket.broadcast = true
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        var inetAddress: InetAddress? = null
        try {
            inetAddress = InetAddress.getByName("255.255.255.255")
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        }

        val message = "Hello IdeasAndroid!".toByteArray()

        val packet = DatagramPacket(message, message.size, inetAddress, 4445)

        try {
            datagramSocket?.send(packet)
            SPlog.d("UDP", "send message " + "Hello IdeasAndroid!")
        } catch (e: IOException) {
            SPlog.d("UDP", "err message " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Maps each notification type to a string and an icon. For the two profile types, the profile
     * name comes first and the string is lowercased: a name "Kids" and a string "Profile Set
     * Active" give "Kids profile set active". Other types show the string alone.
     */
    fun showNotificationToast(notification: Notification, layoutInflater: LayoutInflater, context: Context) {
        val layout = layoutInflater.inflate(R.layout.mobile_notification_item, null)

        var name: String? = ""
        val text: String
        val image: Int

        when (notification.type) {
            NotificationType.FAVORITE_ADDED -> {
                text = getString(R.string.added_to_favorite)
                image = R.drawable.mobile_ic_notification_heart_circle
            }
            NotificationType.PROFILE_DELETED -> {
                name = notification.name
                text = getString(R.string.profile_was_deleted)
                image = R.drawable.mobile_ic_user_circle
            }
            NotificationType.FAVORITE_REMOVED -> {
                text = getString(R.string.removed_from_favorite)
                image = R.drawable.mobile_ic_times_circle
            }
            NotificationType.PROFILE_CHANGED -> {
                name = notification.name
                text = getString(R.string.profile_set_active)
                image = R.drawable.mobile_ic_user_circle
            }
        }

        val notificationImage: ImageView = layout.findViewById(R.id.mobile_notification_item_type_image)
        val notificationName: TextView = layout.findViewById(R.id.mobile_notification_item_name)
        notificationImage.setImageResource(image)

        // An empty or null name falls back to the plain string, so a profile notification without
        // a name still shows text.
        if (name.isNullOrEmpty()) {
            notificationName.text = text
        } else {
            notificationName.text = "$name ${text.lowercase(Locale.ROOT)}"
        }

        // The custom layout is shown near the bottom, raised by a dimension resource so it clears
        // the bottom bar area.
        val toast = Toast(this).apply {
            setGravity(Gravity.BOTTOM, 0, resources.getDimensionPixelSize(R.dimen.margin_90px_90dp))
            duration = Toast.LENGTH_LONG
            view = layout
        }
        toast.show()

        // Cancels the toast after 3000 ms, which is shorter than the 3.5 s of LENGTH_LONG.
        stopToast(toast)
    }

    private fun stopToast(toast: Toast) {
        // The no-argument Handler uses the calling thread's looper. Here that is the main thread,
        // because the collector runs on Dispatchers.Main.
        Handler().postDelayed({ toast.cancel() }, 3000)
    }

    /**
     * Returns null when chat is disabled or the chat keys are missing. The previous chat view is
     * removed from its parent first, so only one instance is ever attached.
     */
    override fun getChatView(context: Context, onClickListener: View.OnClickListener, scope: CoroutineScope): MobileChatProvider? {
        (chatView?.parent as? ViewGroup)?.removeView(chatView)
        chatView = if (isChatEnable()) {
            val chatUserData = mobileActivityViewModel.getChatUserData()
            if (pubnub == null) {
                initPubNub(chatUserData)
            }
            pubnub?.let { ChatView(context, it, onClickListener, chatUserData, scope) }
        } else {
            null
        }
        return chatView
    }

    /**
     * Null until the bar is built; otherwise the bar's height in pixels, which is 0 before layout.
     */
    override fun getBottomBarHeight(): Int? = navMenu?.height

    override fun clearProfileUniqueData() {
        mobileActivityViewModel.clearProfileUniqueData()
    }

    /**
     * Starts the Youbora session at creation whenever the feature is on, whatever the login state.
     * onResume, by contrast, also requires a successful login.
     */
    private fun initYouboraPlugin() {
        if (mobileActivityViewModel.isNPAWEnable()) {
            SPlog.d("NPAW", "start_session")
            YouboraConfigManager.startSession(this, "tordanor")
        }
    }

    /**
     * Both keys must be non-empty; otherwise pubnub stays null and getChatView returns null. A
     * tordanor.pubnub.origin system property, when set, replaces the origin and turns TLS off. The
     * user-name metadata call runs asynchronously, and its result is ignored.
     */
    private fun initPubNub(chatUserData: ChatUserData) {
        if (!chatUserData.subscribeKey.isNullOrEmpty() && !chatUserData.publishKey.isNullOrEmpty()) {
            val config = PNConfiguration(UserId(chatUserData.subscriberId.orEmpty()))
            config.setPublishKey(chatUserData.publishKey)
            config.setSubscribeKey(chatUserData.subscribeKey)
            System.getProperty("tordanor.pubnub.origin")?.let { config.setOrigin(it); config.setSecure(false) }
            pubnub = PubNub(config)
            pubnub?.setUUIDMetadata()?.name(chatUserData.subscriberName)?.async { _, _ -> }
        }
    }

    /**
     * Handles pushes delivered to the already running activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) performIntent(intent)
    }

    /**
     * A push is acted on only outside the login and error screens. It opens the TV player when TV
     * is enabled and channels are loaded; otherwise a toast explains why it could not.
     * directionAfterPush stays set in both cases.
     */
    private fun performIntent(receivedIntent: Intent) {
        directionAfterPush = formPushDirectionFromIntent(receivedIntent)

        val mainFrameModel = mobileActivityViewModel.getMainFrameModel().value as? MainFrameModel?
        val currentNavItem = mainFrameModel?.navigationItem

        if (directionAfterPush != null && !LOGIN_GROUP.contains(currentNavItem) && NavigationItems.ERROR != currentNavItem) {

            if (isTvEnable()) {
                if (!mobileActivityViewModel.isTvChannelsRepositoryEmpty()) {
                    moveTo(NavigationItems.TV_PLAYER, true)
                    return
                }
            }
            showPushErrorMessageToast()
        }
    }

    /**
     * The helper may return null, in which case no toast is shown.
     */
    private fun showPushErrorMessageToast() {
        val errorMessage = ErrorMessageUtils.getPushErrorToastMessage(
                this@MobileSingleActivity,
                isTvEnable(),
                mobileActivityViewModel.isTvChannelsRepositoryEmpty()
        )
        errorMessage?.let { Toast.makeText(this@MobileSingleActivity, errorMessage, Toast.LENGTH_SHORT).show() }
    }

    private fun setupTheme(themeName: AppTheme) {
        SPlog.d("SetTheme", themeName.name)
        // Affects views inflated after this call; existing views are refreshed through the REDRAW
        // actions.
        setTheme(getRessThemeByAppThemeItem(themeName))
    }

    /**
     * Any theme not listed falls back to the light default. The same mapping serves setupTheme and
     * attachBaseContext, so both agree.
     */
    private fun getRessThemeByAppThemeItem(themeName: AppTheme): Int {
        return when (themeName) {
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> R.style.MobileLightDefaultTheme
            AppTheme.MOBILE_DARK_DEFAULT_THEME -> R.style.MobileDarkDefaultTheme
            AppTheme.MOBILE_GRAY_MINT_THEME -> R.style.MobileGrayMintTheme
            AppTheme.MOBILE_RED_SPARK_THEME -> R.style.MobileRedSparkTheme
            else -> R.style.MobileLightDefaultTheme
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate, so a recreated activity keeps the orientation it had forced, for
        // example portrait on small phones.
        outState.putInt(KEY_INSTANCE_STATE_BUNDLE_ORIENTATION, requestedOrientation)
    }

    private fun initViews() {
        homeNavigationView = findViewById(R.id.mobile_navigation_home_view)
        vodNavigationView = findViewById(R.id.mobile_navigation_vod_view)
        tvNavigationView = findViewById(R.id.mobile_navigation_tv_view)
        catchupNavigationView = findViewById(R.id.mobile_navigation_catchup_view)
        epgNavigationView = findViewById(R.id.mobile_navigation_epg_view)
        libraryNavigationView = findViewById(R.id.mobile_navigation_library_view)
        settingsNavigationView = findViewById(R.id.mobile_navigation_settings_view)
        mobileBgReloginProgress = findViewById(R.id.mobile_bg_relogin_progress)
    }

    /**
     * Saves the language and recreates the activity. The new instance picks up the language in
     * attachBaseContext.
     */
    override fun changeLanguage(lang: String) {
        mobileActivityViewModel.saveAppLanguage(lang)
        recreate()
    }

    override fun attachBaseContext(base: Context) {
        // Wraps the base context before anything is inflated, so resources and the theme use the
        // saved locale and theme from the start.
        super.attachBaseContext(applySelectedAppLanguage(base))
    }

    override fun isMaintenanceInProgress() = mobileActivityViewModel.getMaintenanceState() == MaintenanceEngine.MaintenanceState.IN_PROGRESS

    /**
     * Returns the flag and clears it. After a Home tap, the first call returns true and every
     * later call returns false until the next tap that sets it.
     */
    override fun isColdStart(): Boolean {
        val res = coldStart
        coldStart = false
        return res
    }

    /**
     * Copies the current configuration, sets the saved locale and builds a new context with it.
     * Locale.setDefault also changes the JVM default locale for the whole process. The saved theme
     * is applied to the new context.
     */
    private fun applySelectedAppLanguage(context: Context): Context {
        val appConfig: AppConfig = (context.applicationContext as AppTordanor).appConfig
        val selectedLanguageLocale: Locale = appConfig.getSelectedLanguageLocale()
        val selectedAppTheme: AppTheme = appConfig.getSelectedAppTheme()

        val config = Configuration(context.resources.configuration)

        Locale.setDefault(selectedLanguageLocale)

        config.setLocale(selectedLanguageLocale)
        val newContext = context.createConfigurationContext(config)
        newContext.setTheme(getRessThemeByAppThemeItem(selectedAppTheme))
        return newContext
    }

    /**
     * Keeps a single headless StbMediaFragment under the tag "MEDIA_MOBILE". commitNow adds it
     * synchronously, so the next call finds it by tag instead of adding a second one.
     */
    override fun provideMediaFragment(): MediaFragment {

        var mediaFragment = supportFragmentManager.findFragmentByTag("MEDIA_MOBILE") as? MediaFragment
        if (mediaFragment == null) {
            mediaFragment = StbMediaFragment()
            supportFragmentManager.beginTransaction().add(mediaFragment, "MEDIA_MOBILE").commitNow()
        }
        return mediaFragment
    }

    override fun provideFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Goes through the view model, never directly to navController. The move then returns as a
     * model change handled in changeMobileActivityUI.
     */
    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        navigationItemSelectListener.onItemSelect(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    /**
     * Only three items use args. Edit profile stores the bundle and then takes the normal view
     * model route. The two login profile screens navigate directly and bypass the view model. Any
     * other item is ignored.
     */
    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean, args: Bundle) {
        when (navigationItem) {
            NavigationItems.SETTINGS_EDIT_PROFILE -> {
                editProfileArgs = args
                moveTo(navigationItem, isCheckErrorOrLoginIsCurrentState)
            }
            NavigationItems.LOGIN_CHOOSE_PROFILE -> navController.navigate(R.id.mobileLoginChooseProfileFragment, args)
            NavigationItems.LOGIN_CREATE_PROFILE -> navController.navigate(R.id.mobileLoginCreateProfileFragment, args)
            else -> {
            }
        }
    }

    /**
     * Hides the relogin overlay; safe to call before the view is bound.
     */
    private fun hideReloginPreloader() {
        mobileBgReloginProgress?.visibility = View.GONE
    }

    private fun showReloginPreloader() {
        mobileBgReloginProgress?.visibility = View.VISIBLE
    }

    /**
     * Returns false for four drill-in moves only: CATCH_UP to CATCH_UP_CONTENT, CATCH_UP_CONTENT
     * to CATCH_UP_PLAYER and back, and EPG to TV_PLAYER. Those keep the locked value, and every
     * other pair resets it. For example, EPG to TV_PLAYER keeps it, while TV_PLAYER to EPG clears
     * it.
     */
    private fun isNeedClearLockedValue(currentItem: NavigationItems, nextItem: NavigationItems): Boolean {
        return (currentItem != NavigationItems.CATCH_UP || nextItem != NavigationItems.CATCH_UP_CONTENT)
                && (currentItem != NavigationItems.CATCH_UP_CONTENT || nextItem != NavigationItems.CATCH_UP_PLAYER)
                && (currentItem != NavigationItems.CATCH_UP_PLAYER || nextItem != NavigationItems.CATCH_UP_CONTENT)
                && (currentItem != NavigationItems.EPG || nextItem != NavigationItems.TV_PLAYER)
    }

    /**
     * Every bar tap and router move goes through this listener into the view model. The view model
     * answers with a model that changeMobileActivityUI handles.
     */
    private val navigationItemSelectListener = object : NavigationItemSelectListener {
        override fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            mobileActivityViewModel.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
        }
    }

    /**
     * Performs the actual navigation for a model change. It forces portrait where needed, drops
     * the outside manager when the item changes, resets locked values and then navigates after a
     * short delay.
     */
    private fun moveToNavigationItem(navigationItem: NavigationItems) {
        SPlog.d("MobileSingleActivity", "moveToNavigationItem 0 $navigationItem")
        QAUtils.onNewScreen(navigationItem.name)

        // On phones narrower than 600dp, every screen that is not a player is forced into
        // portrait.
        if (!isPlayerItems(navigationItem) &&
                resources.getBoolean(R.bool.is_phone_less_then_600dp) &&
                requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Asks the custom navigator which item is shown now. The cast relies on the navigator
        // registered in onCreate.
        val currentFragmentNavItem = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java) as KeepStateNavigator).getCurrentFragmentNavItem()

        if (currentFragmentNavItem != navigationItem) outSideEventManager = null

        if (currentFragmentNavItem != null) {
            if (isNeedClearLockedValue(currentFragmentNavItem, navigationItem)) {
                mobileActivityViewModel.setDefaultLockedValue()
            }
        }

        // There is no delay when the target is HOME or when HOME is being left, and 10 ms
        // otherwise. For example, HOME to VOD navigates at once, while TV_LIST to TV_PLAYER waits
        // 10 ms.
        val nextDelay: Long = if (NavigationItems.HOME == navigationItem) {
            0L
        } else if (currentFragmentNavItem == NavigationItems.HOME && NavigationItems.HOME != navigationItem) {
            0L
        } else {
            10L
        }

        // The lifecycle scope dispatches on Main.immediate. With a zero delay the block runs
        // before launch returns; with 10 ms it runs on a later loop turn and is cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch {
            delay(nextDelay)

        when (navigationItem) {
            // NO_NAVIGATION only logs an error and stays on the current screen.
            NavigationItems.NO_NAVIGATION -> SPlog.e("MobileSingleActivity", "moveToNavigationItem 1 $navigationItem")
            NavigationItems.LOGIN_BEGIN -> navController.navigate(R.id.mobileLoginFragment)
            NavigationItems.ERROR -> {
                // Takes the latest posted error, which may be null, and clears any pending push so
                // it does not fire after the error screen.
                val requestStatus = (application as AppTordanor).errorObserver.getErrorDataForObserve().value?.requestStatus as? RequestStatus.ERROR
                moveToErrorScreen(requestStatus)
                clearPushDirection()
            }

            // MOVIE_MAIN and MOVIE_LIST, and likewise TV_SHOW and TV_SHOW_LIST, lead to the same
            // destinations.
            NavigationItems.MOVIE_MAIN -> navController.navigate(R.id.mobileMoviesListFragment)
            NavigationItems.MOVIE_LIST -> navController.navigate(R.id.mobileMoviesListFragment)
            NavigationItems.TV_SHOW -> navController.navigate(R.id.mobileTvShowListFragment)
            NavigationItems.TV_SHOW_LIST -> navController.navigate(R.id.mobileTvShowListFragment)
            NavigationItems.TV_SHOW_CATEGORY_CONTENT -> navController.navigate(R.id.mobileTvShowCategoryContentFragment)
            NavigationItems.MOVIE_CATEGORY_CONTENT -> navController.navigate(R.id.mobileMoviesCategoryContentFragment)
            NavigationItems.TV_MAIN_SCREEN -> navController.navigate(R.id.mobileTvMainFragment)
            NavigationItems.HOME -> navController.navigate(R.id.mobileMainFragment)
            NavigationItems.TV_LIST -> navController.navigate(R.id.mobileTvFragment)
            NavigationItems.TV_PLAYER -> navController.navigate(R.id.mobileTvPlayerFragment)
            NavigationItems.TV_SHOW_PREVIEW -> navController.navigate(R.id.mobileTvShowPreviewFragment)
            NavigationItems.VOD -> navController.navigate(R.id.mobileVodFragment)
            NavigationItems.MOVIE_PREVIEW -> navController.navigate(R.id.mobileVodPreviewFragment)
            NavigationItems.CATCH_UP -> navController.navigate(R.id.mobileCatchupFragment)
            NavigationItems.CATCH_UP_CONTENT -> navController.navigate(R.id.mobileCatchupProgrammesFragment)
            NavigationItems.CATCH_UP_PLAYER -> navController.navigate(R.id.mobileCatchupPlayFragment)
            NavigationItems.EPG -> navController.navigate(R.id.mobileEpgFragment)
            NavigationItems.LIBRARY -> navController.navigate(R.id.mobileLibraryFragment)
            NavigationItems.LIBRARY_PLAYER -> navController.navigate(R.id.mobileLibraryPlayerFragment)
            NavigationItems.SETTINGS -> navController.navigate(R.id.mobileSettingsFragment)
            NavigationItems.SETTINGS_EDIT_PROFILE -> navController.navigate(R.id.mobileSettingsEditUserProfileFragment, editProfileArgs)
            NavigationItems.DEVICE_INFO -> navController.navigate(R.id.mobileSettingsDeviceInformationFragment)
            NavigationItems.THEMES -> navController.navigate(R.id.mobileSettingsThemesFragment)
            NavigationItems.ACCOUNT_INFO -> navController.navigate(R.id.mobileSettingsAccountInformationFragment)
            NavigationItems.GLOBAL_SETTINGS -> navController.navigate(R.id.mobileSettingsGlobalSettingsFragment)
            NavigationItems.SETTINGS_PROFILE -> navController.navigate(R.id.mobileSettingsProfilesFragment)
            NavigationItems.SETTINGS_CREATE_PROFILE -> navController.navigate(R.id.mobileSettingsCreateUserProfileFragment)
            else -> navigateToLoginWithNavigaionInArgs(navigationItem)
        }
        }
    }

    /**
     * Items without their own destination, such as other login steps, open the login screen with
     * the item under KEY_LOGIN_BEGIN_STATE, so login can start at that step.
     */
    private fun navigateToLoginWithNavigaionInArgs(navigationItem: NavigationItems) {
        val bundle = Bundle()
        bundle.putSerializable("KEY_LOGIN_BEGIN_STATE", navigationItem)
        navController.navigate(R.id.mobileLoginFragment, bundle)
    }

    /**
     * Copies each error field into the bundle. A null error gives a bundle whose values are all
     * null.
     */
    private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?) {
        val bundle = Bundle().apply {
            putString("message", errorRequest?.message)
            putSerializable("throwable", errorRequest?.throwable)
            putString("receivedHTTPErrorCode", errorRequest?.receivedHTTPErrorCode)
            putString("receivedServerErrorCode", errorRequest?.receivedServerErrorCode)
            putSerializable("InternalErrorResult", errorRequest?.internalError)
            putSerializable("ERROR_SPAM_BLOCK_TIME", errorRequest?.spamBlockTime)
        }
        navController.navigate(R.id.mobileErrorFragment, bundle)
    }

    /**
     * A pending push wins when TV is enabled and channels are loaded; otherwise a toast is shown
     * and the normal order follows. Because isHomeEnable always returns true, the fallback always
     * returns HOME.
     */
    override fun getFirstNavigationItem(): NavigationItems {
        if (directionAfterPush != null) {
            if (isTvEnable()) {
                if (!mobileActivityViewModel.isTvChannelsRepositoryEmpty()) {
                    return NavigationItems.TV_PLAYER
                }
            }
            showPushErrorMessageToast()
        }

        return when {
            isHomeEnable() -> {
                NavigationItems.HOME
            }
            isTvEnable() -> {
                NavigationItems.TV_MAIN_SCREEN
            }
            isMoviesEnable() -> {
                NavigationItems.MOVIE_MAIN
            }
            isCatchupEnable() -> {
                NavigationItems.CATCH_UP
            }
            isEpgEnable() -> {
                NavigationItems.EPG
            }
            isLibraryEnable() -> {
                NavigationItems.LIBRARY
            }
            else -> {
                NavigationItems.SETTINGS
            }
        }
    }

    /**
     * The relogin overlay follows the model first. Then the action decides between navigation, a
     * full rebuild, a data refresh or a bar visibility change.
     */
    private fun changeMobileActivityUI(mainFrame: MainFrameModel) {
        SPlog.d(
                "Navigation", "changeMobileActivityUI ${mainFrame.mainFrameAction}\n" +
                "${mainFrame.newNavigationBarItem} ${mainFrame.oldNavigationBarItem}" +
                " mainFrame.isNavigationBarVisible ${mainFrame.isNavigationBarVisible}"
        )

        if (mainFrame.isReloginProgressVisible) {
            showReloginPreloader()
        } else {
            hideReloginPreloader()
        }

        when (mainFrame.mainFrameAction) {

            MainFrameChange.NOTHING_CHANGED -> {
                val item = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java) as KeepStateNavigator).getCurrentFragmentNavItem()
                // Only hides the bar. It hides it on login and error screens and in full screen,
                // and it is never shown from here.
                if (LOGIN_GROUP.contains(item) || item == NavigationItems.ERROR || isFullScreenActive) {
                    navMenu?.isVisible = false
                }
            }
            MainFrameChange.REDRAWING, MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS -> {
                rebuildActivityUI(mainFrame)
            }
            MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM -> {
                SPlog.d("Navigation", " CHANGE_NAVIGATION_BAR_ITEM ${mainFrame.navigationItem} old ${mainFrame.oldNavigationBarItem} new ${mainFrame.newNavigationBarItem}")
                // Navigates first, then moves the bar highlight to the new item. The bar is shown
                // only outside login, error and full screen.
                moveToNavigationItem(mainFrame.navigationItem)
                removeNavigationSelection()
                val newSelectedItem = getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                newSelectedItem?.isSelected = true
                if (!LOGIN_GROUP.contains(mainFrame.navigationItem) && mainFrame.navigationItem != NavigationItems.ERROR && !isFullScreenActive) {
                    navMenu?.isVisible = true
                }
                SPlog.d("Navigation", " CHANGE_NAVIGATION_BAR_ITEM new $newSelectedItem")
            }
            MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN -> {
                // Coming from login, the bar is rebuilt for the loaded items before navigating.
                // Showing the menu is requested through the view model.
                rebuildActivityUI(mainFrame)
                moveToNavigationItem(mainFrame.navigationItem)
                val newSelectedItem = getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                newSelectedItem?.isSelected = true
                showNavigationMenu()
            }
            MainFrameChange.NAVIGATE_ONLY -> {
                moveToNavigationItem(mainFrame.navigationItem)
                // Takes the bar visibility straight from the model, without the full-screen check.
                navMenu?.isVisible = mainFrame.isNavigationBarVisible
            }
            MainFrameChange.REFRESH_DATA_ITEM -> {
                refreshScreenData()
            }
            MainFrameChange.HIDE_NAVIGATION_BAR -> {
                SPlog.d("Navigation", "HIDE_NAVIGATION_BAR  ")
                navMenu?.isVisible = false
            }
            MainFrameChange.SHOW_NAVIGATION_BAR -> {
                SPlog.d("Navigation", "SHOW_NAVIGATION_BAR ")
                navMenu?.isVisible = true
            }
            else -> {
            }
        }
    }

    private fun refreshScreenData() {
        screenDataRefresher?.refreshDataScreen()
    }

    private fun removeNavigationSelection() {
        // Deselects every child of the bar, including items that are hidden.
        for (container in (navMenu as ConstraintLayout).children) {
            container.isSelected = false
        }
    }

    /**
     * Maps a bar item to its bound view. The loop returns on its first pass, so the result is null
     * only when the bar is unbuilt or empty, or for APPS and SEARCH. VOD and TV_SHOWS share the
     * VOD view.
     */
    private fun getNavigationItemView(allNavigationBarItems: List<NavigationBarItems>, navigationBarItem: NavigationBarItems): View? {
        navMenu?.let {
            for (i in (it as ConstraintLayout).children.withIndex()) {
                when (navigationBarItem) {
                    NavigationBarItems.HOME -> return homeNavigationView
                    NavigationBarItems.VOD, NavigationBarItems.TV_SHOWS -> return vodNavigationView
                    NavigationBarItems.TV -> return tvNavigationView
                    NavigationBarItems.CATCH_UP -> return catchupNavigationView
                    NavigationBarItems.EPG -> return epgNavigationView
                    NavigationBarItems.LIBRARY -> return libraryNavigationView
                    NavigationBarItems.APPS, NavigationBarItems.SEARCH -> {
                    }
                    NavigationBarItems.SETTINGS -> return settingsNavigationView
                }
            }
        }
        return null
    }

    /**
     * Rebuilds the theme-dependent parts in order: both fabrics, the logo, the activity background
     * and the bar. It then sets bar visibility from the model without checking full screen.
     */
    private fun rebuildActivityUI(mainFrame: MainFrameModel) {
        SPlog.d(
                "Navigation", "rebuildActivityUI ${mainFrame.isNavigationBarVisible}" +
                " ${mainFrame.navigationItem}"
        )
        viewFabric = ViewsFabric(applicationContext, mainFrame.newAppTheme)
        appLogo?.let { AppPainter.refreshLogo(mobileActivityViewModel.getAppLogoURL(), it, mobileActivityViewModel.getAppLogoId(mainFrame.newAppTheme)) }
        viewThemeFabric = ViewsFabric(applicationContext, mainFrame.newAppTheme)
        AppPainter.refreshActivityBackground(
                this,
                this,
                getActivityBgResourceId(this),
                getActivityBgResourceId(this)
        )

        // viewThemeFabric was assigned just above, so the non-null assertion holds.
        navMenu = buildNavigationMenu(
                viewThemeFabric!!,
                mainFrame.navigationItems,
                mainFrame.navigationItem
        )

        if (mainFrame.isNavigationBarVisible) {
            navMenu?.isVisible = true
        } else {
            navMenu?.isVisible = false
        }
    }

    /**
     * Reuses the bar already in the layout rather than inflating a new one. Each shadow layer of
     * its background is tinted from the current theme attributes, all items are hidden, and the
     * listed ones are added back. The background must be a LayerDrawable that holds every layer id
     * used here.
     */
    private fun buildNavigationMenu(viewFabric: ViewsFabric, navigationItems: List<NavigationBarItems>, newNavigationItem: NavigationItems): View {

        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM

        SPlog.d("MobileSingleActivity", "mobileActivityUiBuilder ${themeObservable.getThemeDataForObserve().value}")

        val navigationBarConstraintLayout = findViewById<ConstraintLayout>(R.id.mobile_navigation_bar)
        val backgroundLayerDrawable = navigationBarConstraintLayout.background as LayerDrawable
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_bg_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_card_body_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_3_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_3_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_6_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_6_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_9_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_9_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_12_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_12_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_15_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_15_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_18_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_18_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_21_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_21_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_24_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_24_opacity_shadow_color)))
        backgroundLayerDrawable.findDrawableByLayerId(R.id.shadow_shape_27_color)
                .setTintList(ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this, R.attr.custom_theme_27_opacity_shadow_color)))

        val builder = viewFabric.getMobileNavigationBarBuilder(navigationBarConstraintLayout)
        // Returning true consumes touches that no child item handles, so taps on empty bar space
        // do not reach content underneath.
        navigationBarConstraintLayout.setOnTouchListener { _, _ -> true }
        // Hides every item first, so only items created from this list become visible again.
        // TV_SHOWS, SEARCH and APPS produce null and stay hidden.
        disableNavigationBarItems()
        navigationItems.forEach {
            val creationNavItemResult = createNavigationBarItemWithImgAndDesc(it)
            creationNavItemResult?.let { newItem ->
                builder.addNavigationItemWithImgAndDesc(creationNavItemResult)
                // Marks the item selected when its navigation item is in the same group as the
                // target, so sub-screens keep their tab highlighted.
                it.navigationItem?.let { navItem ->
                    newItem.textView.isSelected = isSameNavigationGroup(navItem, newNavigationItem)
                }
            }
        }

        return builder.buildMobile()
    }

    private fun disableNavigationBarItems() {
        vodNavigationView.visibility = View.GONE
        tvNavigationView.visibility = View.GONE
        catchupNavigationView.visibility = View.GONE
        epgNavigationView.visibility = View.GONE
        libraryNavigationView.visibility = View.GONE
        settingsNavigationView.visibility = View.GONE
        homeNavigationView.visibility = View.GONE
    }

    /**
     * Sets up the text, click target and visibility of each bar view. HOME, TV and EPG taps always
     * set coldStart; VOD sets it only when VOD is not already shown; catch-up, library and
     * settings never set it. The TV tab opens TV_MAIN_SCREEN.
     */
    private fun createNavigationBarItemWithImgAndDesc(navigationBarItem: NavigationBarItems): NavigationBarItemWithImgAndDesc? {
        val navigationBarItemPair: NavigationBarItemWithImgAndDesc? = when (navigationBarItem) {
            NavigationBarItems.HOME -> {
                NavigationBarItemWithImgAndDesc(
                        homeNavigationView.apply {
                            text = getString(R.string.navigation_home_header)
                            setOnClickListener(View.OnClickListener {
                                coldStart = true
                                navigationItemSelectListener.onItemSelect(NavigationItems.HOME, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.mobile_ic_home_selector)
                )
            }
            NavigationBarItems.VOD -> {
                NavigationBarItemWithImgAndDesc(
                        vodNavigationView.apply {
                            text = getString(R.string.mobile_navigation_vod_header)
                            setOnClickListener(View.OnClickListener {
                                // Tapped while shown, the kept VOD page is not rebuilt and would leave the flag unread.
                                if ((navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java) as KeepStateNavigator).getCurrentFragmentNavItem() != NavigationItems.VOD) coldStart = true
                                navigationItemSelectListener.onItemSelect(NavigationItems.VOD, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_vod_selector)
                )
            }
            NavigationBarItems.TV -> {
                NavigationBarItemWithImgAndDesc(
                        tvNavigationView.apply {
                            text = getString(R.string.mobile_navigation_tv_header)
                            setOnClickListener(View.OnClickListener {
                                coldStart = true
                                navigationItemSelectListener.onItemSelect(NavigationItems.TV_MAIN_SCREEN, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_tv_selector)
                )
            }
            NavigationBarItems.CATCH_UP -> {
                NavigationBarItemWithImgAndDesc(
                        catchupNavigationView.apply {
                            text = getString(R.string.mobile_navigation_catchup_header)
                            setOnClickListener(View.OnClickListener {
                                navigationItemSelectListener.onItemSelect(NavigationItems.CATCH_UP, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_catchup_selector)
                )
            }
            NavigationBarItems.EPG -> {
                NavigationBarItemWithImgAndDesc(
                        epgNavigationView.apply {
                            text = getString(R.string.mobile_navigation_epg_header)
                            setOnClickListener(View.OnClickListener {
                                coldStart = true
                                // Runs before the EPG move, while the model still names the TV
                                // screen being left.
                                resetFragmentValuesIfNeeded()
                                navigationItemSelectListener.onItemSelect(NavigationItems.EPG, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_epg_selector)
                )
            }
            NavigationBarItems.LIBRARY -> {
                NavigationBarItemWithImgAndDesc(
                        libraryNavigationView.apply {
                            text = getString(R.string.mobile_navigation_library_header)
                            setOnClickListener(View.OnClickListener {
                                navigationItemSelectListener.onItemSelect(NavigationItems.LIBRARY, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_library_selector)
                )
            }
            NavigationBarItems.SETTINGS -> {
                NavigationBarItemWithImgAndDesc(
                        settingsNavigationView.apply {
                            text = getString(R.string.mobile_navigation_settings_header)
                            setOnClickListener(View.OnClickListener {
                                navigationItemSelectListener.onItemSelect(NavigationItems.SETTINGS, true)
                            })
                            visibility = View.VISIBLE
                        }, getDrawable(R.drawable.ic_settings_selector)
                )
            }
            NavigationBarItems.TV_SHOWS -> {
                null
            }
            NavigationBarItems.SEARCH -> {
                null
            }
            NavigationBarItems.APPS -> {
                null
            }
        }

        // Shared styling for every created item: centred single-line text with selected and
        // unselected colours, focusable and clickable.
        navigationBarItemPair?.textView?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        navigationBarItemPair?.textView?.setTextColor(
                getTextColorStateListSelectedUnselected(
                        getColorFromAttr(this, R.attr.custom_theme_accent_color),
                        getColorFromAttr(this, R.attr.custom_theme_body_text_color)
                )
        )
        navigationBarItemPair?.textView?.gravity = Gravity.CENTER
        navigationBarItemPair?.textView?.isSingleLine = true
        // The one-argument setTextAppearance exists from API 23; older devices use the context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationBarItemPair?.textView?.setTextAppearance(R.style.TextStyle_12px_6sp)
        } else {
            navigationBarItemPair?.textView?.setTextAppearance(applicationContext, R.style.TextStyle_12px_6sp)
        }
        navigationBarItemPair?.textView?.isFocusable = true
        navigationBarItemPair?.textView?.isClickable = true

        return navigationBarItemPair
    }

    override fun getStatisticGather(): StatisticGather {
        return mobileActivityViewModel.getStatisticGather()
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    /**
     * The error drawable may be null, which leaves the window without a background.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        window.setBackgroundDrawable(errorDrawable)
    }

    /**
     * A loaded bitmap replaces the window background, which shows behind all screens.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        val drawable = BitmapDrawable(this@MobileSingleActivity.resources, bitmap)
        window.setBackgroundDrawable(drawable)
    }

    /**
     * Navigates directly and skips the view model, so the model's current item is not updated
     * here.
     */
    override fun reAttaching(navigationItem: NavigationItems) {
        moveToNavigationItem(navigationItem)
    }

    override fun enableNavigation(enable: Boolean) {
        mobileActivityViewModel.enableNavigation(enable)
    }

    override fun showNavigationMenu() {
        mobileActivityViewModel.showNavigationMenu()
    }

    override fun hideNavigationMenu() {
        mobileActivityViewModel.hideNavigationMenu()
    }

    override fun onBackPressed() {
        SPlog.d("MobSingleActivity", " onBackPressed ")
        // The current screen handles back first. When it returns anything but true, or no manager
        // is registered, the exit dialog appears. The superclass back handling is never called.
        if (outSideEventManager?.onBackPressed() != true) {
            tryExitDialog()
        }
    }

    /**
     * Built only when the content container exists. The positive button ends the whole process
     * with status 0. Text styling is applied in the show listener because the message, title and
     * buttons exist only once the dialog is shown. The background is set after show for the same
     * reason.
     */
    private fun tryExitDialog() {
        val context = mainContentContainer?.context

        if (context != null) {
            val exitDialog: AlertDialog = AlertDialog.Builder(context)
                    .setMessage(R.string.exit_hint)
                    .setPositiveButton(R.string.exit_btn) { _, _ -> exitProcess(status = 0) }
                    .setNegativeButton(R.string.delete_profile_dialog_negative_button) { dialog, _ -> dialog?.dismiss() }
                    .create()

            exitDialog.setOnShowListener {
                val dialogTextView: TextView? = exitDialog.findViewById(android.R.id.message)

                dialogTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.body_16px_16sp))
                dialogTextView?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_body_text_color))

                val dialogTitle: TextView? = exitDialog.findViewById(R.id.alertTitle)
                dialogTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sub_header_18px_18sp))
                dialogTitle?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_header_text_color))

                val dialogPositive: TextView? = exitDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                dialogPositive?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.body_16px_16sp))
                dialogPositive?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_error_text_color))

                val dialogNegative: TextView? = exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                dialogNegative?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.body_16px_16sp))
                dialogNegative?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_header_text_color))
            }
            exitDialog.show()

            exitDialog.window?.setBackgroundDrawable(ColorDrawable(getColorFromAttr(context, R.attr.custom_theme_background_color)))
        }
    }

    /**
     * Resets the last TV selection only on TV group screens other than the TV main screen.
     */
    fun resetFragmentValuesIfNeeded() {
        val mainFrameModel = mobileActivityViewModel.getMainFrameModel().value as? MainFrameModel?
        val navItem = mainFrameModel?.navigationItem
        if (TV_GROUP.contains(navItem)) {
            if (navItem != NavigationItems.TV_MAIN_SCREEN) {
                outSideEventManager?.onResetLastSelectionLogic()
            }
        }
    }

    override fun isFeaturedEnabled() = mobileActivityViewModel.isFeaturedEnable()
    /**
     * Always true, so Home is always present as a feature and is the default first screen.
     */
    override fun isHomeEnable() = true
    override fun isTvEnable() = mobileActivityViewModel.isTvEnable()
    override fun isTvshowEnable() = mobileActivityViewModel.isTvshowEnable()
    override fun isMoviesEnable() = mobileActivityViewModel.isMoviesEnable()
    override fun isLibraryEnable() = mobileActivityViewModel.isLibraryEnable()
    override fun isCatchupEnable() = mobileActivityViewModel.isCatchupEnable()
    override fun isEpgEnable() = mobileActivityViewModel.isEpgEnable()
    override fun isChatEnable() = mobileActivityViewModel.isChatEnable()
    override fun isLockedChannelEnableWithThisPin(value: String?, i: Int) = mobileActivityViewModel.isLockedChannelEnableWithThisPid(value, i)
    override fun setDefaultLockedValue() = mobileActivityViewModel.setDefaultLockedValue()
    override fun getPreviousNavItem() = mobileActivityViewModel.getPreviousNavigaionItem()
    /**
     * Null when no screen has registered a manager.
     */
    override fun getCurrentNavItem() = outSideEventManager?.getCurrentNavItemFromFragment()

    override fun showExitDialog() {
        mobileActivityViewModel.showExitDialog()
    }

    /**
     * Logout runs in this order: an async cache clear, ending the Youbora session, destroying the
     * chat client so the next user gets a new one, Facebook logout, hiding the logo, clearing
     * use-case data, and then moving to login through the view model.
     */
    override fun logoutAndClearAll() {
        lifecycleScope.launch(Dispatchers.IO) {
            GlideApp.get(applicationContext).clearDiskCache()
            withContext(Dispatchers.Main) {
            }
        }
        if (mobileActivityViewModel.isNPAWEnable()) {
            SPlog.d("NPAW", "end_session")
            YouboraConfigManager.endSession()
        }
        pubnub?.destroy()
        pubnub = null

        LoginManager.getInstance().logOut()
        appLogo?.visibility = View.INVISIBLE
        mobileActivityViewModel.clearAllUseCaseData()

        moveTo(NavigationItems.LOGIN_BEGIN, true)
    }

    override fun onStartScreen(screen: Fragment, navigationItem: NavigationItems, isNeedRefreshSession: Boolean) {
        mobileActivityViewModel.onStartScreen(screen, navigationItem, isNeedRefreshSession)
    }

    override fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mobileActivityViewModel.onStopScreen(screen, navigationItem)
    }

    override fun setScreenDataRefresher(screenDataRefresher: ScreenDataRefresher?) {
        this.screenDataRefresher = screenDataRefresher
    }

    /**
     * Media screens' managers are also handed to the cast manager so cast events reach the player.
     */
    override fun setOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        this.outSideEventManager = outSideEventManager
        if (outSideEventManager is MediaOutSideEventManager) castManager?.setOutSideEventManager(outSideEventManager)

    }

    /**
     * The screen sees the result before the superclass forwards it to fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        outSideEventManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * isRestored is never reset, so every onStart of a restored instance notifies the screen.
     * Connection checking then starts unless it is already running.
     */
    override fun onStart() {
        super.onStart()
        if (isRestored) {
            SPlog.d("Player", " ActivitySideEventManager onStart $outSideEventManager ")
            outSideEventManager?.onRestored()
        }
        startBgCheckConnectionIfNeeded()
    }

    override fun onStop() {
        // The locked value is reset whenever the activity stops, including when the app goes to
        // the background.
        setDefaultLockedValue()
        super.onStop()
    }

    override fun onLoginFinished() {
    }

    /**
     * Immersive sticky mode hides the status and navigation bars, and the keyboard is closed. Any
     * exception from hiding the keyboard is only logged.
     */
    override fun setFullScreen() {
        isFullScreenActive = true
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

        try {
            mainContentContainer?.let { hideKeyboard(it) }
        } catch (e: Exception) {
            SPlog.d("Error", "Hide keyboard error")
        }
    }

    /**
     * Restores the system bars. The bottom bar itself is shown again by the next insets pass or
     * model change.
     */
    override fun clearFullScreen() {
        isFullScreenActive = false
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE)
    }

    /**
     * Leaves full screen and clears profiles in the view model. It also destroys the chat client,
     * since a new instance builds its own.
     */
    override fun onDestroy() {
        QAUtils.CrashLoggerUtils.log("--> mobile activity on destroy")
        clearFullScreen()

        mobileActivityViewModel.clearProfiles()

        pubnub?.destroy()
        pubnub = null
        super.onDestroy()
    }

    override fun onRelogin() {
        mobileActivityViewModel.simpleLogin(this)
    }

    private fun startBgCheckConnectionIfNeeded() {
        mobileActivityViewModel.getNetworkConnectionStateObservable().observe(this) {
            SPlog.d("MobileConnection", "networkConnectionScreenState = $it")
        }

        if (!mobileActivityViewModel.isConnectChecking()) {
            mobileActivityViewModel.startBackgroundInternetChecking()
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and keeps the window out of recordings and non-secure
     * displays.
     */
    private fun enableSecureScreenRecord() {
        if (mobileActivityViewModel.isScreenRecordProtectionEnable()) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun clearPushDirection() {
        directionAfterPush = null
    }

    override fun getPushDirection() = directionAfterPush
    override fun getAppConfig() = (applicationContext as AppTordanor).appConfig

    /**
     * Returns the logo's bottom-right corner, with y measured from the content container's top.
     * For example, a logo at (40, 100) sized 200x60 with the container top at 80 gives [240, 80].
     * When the logo is disabled and no stable position is asked for, the result is [0, 0].
     */
    override fun getLogoLocation(isStablePosition: Boolean): IntArray {
        val location = IntArray(2)

        return when {
            getAppConfig().isAppLogoEnable() || isStablePosition -> {
                val parentLocation = IntArray(2)
                mainContentContainer?.getLocationInWindow(parentLocation)
                appLogo?.getLocationInWindow(location)
                location[0] += appLogo?.width ?: 0
                location[1] += appLogo?.height ?: 0

                if (parentLocation[1] != 0) location[1] -= parentLocation[1]

                location
            }
            else -> location
        }
    }

    override fun showAppLogo() {
        // Shows the logo only when the config enables it, while hiding always works.
        if (getAppConfig().isAppLogoEnable()) appLogo?.visibility = View.VISIBLE
    }

    override fun hideAppLogo() {
        appLogo?.visibility = View.INVISIBLE
    }

    /**
     * True for seven top-level items; HOME and LIBRARY are not among them.
     */
    fun isFeatureMainScreen(navItem: NavigationItems): Boolean {
        return navItem == NavigationItems.MOVIE_MAIN ||
                navItem == NavigationItems.TV_MAIN_SCREEN ||
                navItem == NavigationItems.CATCH_UP ||
                navItem == NavigationItems.TV_SHOW ||
                navItem == NavigationItems.EPG ||
                navItem == NavigationItems.VOD ||
                navItem == NavigationItems.SETTINGS
    }

    companion object {
        /**
         * Starts the given intent as it is; the caller supplies the target and flags.
         */
        fun startInit(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }
}
