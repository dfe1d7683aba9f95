package com.tordanor.android.ui_stb.mainframe

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.notification.StbNotificationView
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StbSingleActivity : StbBaseActivity(), StbRouter, StbMediaFragmentProvider,
    StatisticGatherHolder,
    FeatureEnableChecker, SplashScreenOwner, AbsAnnouncementsDialog.ReloginListener,
    KeyboardControl, OutSideLoginListener,
    AnnouncementsDialog.StbPainterHolder,
    MainFramePresenterOwner, AppConfigProvider, NotificationListenerManager {

    @Inject
    internal lateinit var maintenanceListener: MaintenanceListener

    private lateinit var stbActivityViewModel: StbMainFrameViewModel
    private lateinit var navController: NavController
    private lateinit var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager
    private var mainContainer: ViewGroup? = null
    private var stbBgReloginProgress: View? = null
    private var bottomLogoView: AppCompatImageView? = null
    private var notificationView: StbNotificationView? = null
    private var fingerPrintView: FingerPrintLightView? = null
    private var navigationMenuAnimationDuration = 0L
    private var isRestored = false

    private var mSplashScreen: SplashScreenDialog? = null
    private var viewFabric: ViewsFabric? = null

    private var activityFingerprintListener: FingerPrintListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        (this.applicationContext as AppTordanor).subComponents.mainFrameComponents.provideStbComponent().inject(this)

        lifecycleScope.launch(Dispatchers.IO) {
            GlideApp.get(applicationContext).clearDiskCache()
            // The memory cache can only be cleared on the main thread
            withContext(Dispatchers.Main) { GlideApp.get(applicationContext).clearMemory() }
        }

        navigationMenuAnimationDuration = resources.getInteger(R.integer.stb_navigation_menu_animation_duration).toLong()

        SPlog.d("Player", " savedInstanceState $savedInstanceState ")
        isRestored = (this.applicationContext as AppTordanor).appSystemProvider.isLauncher || savedInstanceState != null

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
            it.height = ((displayMetrics.heightPixels) * 0.1).toInt()
        }

        stbActivityViewModel.initData(maintenanceListener)
        enableSecureScreenRecord()

        stbBgReloginProgress = findViewById(R.id.stb_bg_relogin_progress)

        mSplashScreen = findViewById(R.id.stb_splash_screen_layout)
        mSplashScreen?.refreshLogo(
            appLogoURL = stbActivityViewModel.appLogoURL,
            localResId = stbActivityViewModel.getAppLogoId(themeObservable.themeDataForObserve.value as AppTheme?)
        )
        if (savedInstanceState == null) showSplashScreen()

        val mainFrameModel: MainFrameModel? = stbActivityViewModel.mainFrameModel.value

        SPlog.d("StbSingleActivity", "onCreate ApplicationTordanor-$application   $savedInstanceState  ${themeObservable.themeDataForObserve.value.toString()}")
        navController = Navigation.findNavController(this, R.id.nav_host_fragmentSTB)
        navController.navigatorProvider.addNavigator(
            KeepStateNavigator(
                this,
                supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager,
                R.id.nav_host_fragmentSTB, stbActivityViewModel.isDeviceTvBox()
            )
        )
        navController.setGraph(R.navigation.stb_main_graf)

        if (mainFrameModel != null) {
            SPlog.d("StbSingleActivity", "BuildActivityUI_onCreate")
            buildStbActivityUI(mainFrameModel)
        }

        mainFrameNetworkDiagnosticManager = MainFrameNetworkDiagnosticManager(
            mainContainer!!,
            savedInstanceState != null,
            this,
            viewFabric,
            mainFramePresenter,
            stbActivityViewModel.viewModelScope,
            { refreshScreenData() },
            { getActivityBgResourceId() },
            { hideNavigationBar() },
            { hideSplashScreen() },
            { showWifiSettings() }
        )

        stbActivityViewModel.onReceiveFingerPrintListener(activityFingerprintListener)
        redrawKeyboard()
        bindLiveData()

        if (stbActivityViewModel.isNeedLogin()) {
            moveToNavigationItem(NavigationItems.LOGIN_BEGIN)
        }

        stbActivityViewModel.replyNats()
        setupMemoryUsages()

        val intent = intent
        performIntent(intent)
    }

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
}
