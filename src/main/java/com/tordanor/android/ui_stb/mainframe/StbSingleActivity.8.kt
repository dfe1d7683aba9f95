package com.tordanor.android.ui_stb.mainframe

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppBaseConst
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class StbSingleActivity : StbBaseActivity(),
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
    companion object {
        fun startInit(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }

    /**
     * Seconds converted to milliseconds.
     */
    private val defaultSplashScreenTime: Long = AppBaseConst.SPASH_DELAY_IN_SECONDS * 1000L

    private lateinit var stbActivityViewModel: StbMainFrameViewModel

    private lateinit var navController: NavController

    private fun enableSecureScreenRecord() {
        if (stbActivityViewModel.isScreenRecordProtectionEnable) {
            val flags = WindowManager.LayoutParams.FLAG_SECURE
            // FLAG_SECURE keeps this window out of screenshots and screen recordings.
            window.setFlags(flags, flags)
        }
    }

    override fun getMainFramePresenter(): MainFramePresenter = stbActivityViewModel.presenter

    private fun setupMemoryInfo() {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        activityManager.getMemoryInfo(mi)

        // Bytes to MiB, e.g. 2147483648 / 1048576 = 2048.
        val availableMegs = mi.availMem / (1024 * 1024)
        val totalMegs = mi.totalMem / (1024 * 1024)
        val status = mi.lowMemory
        val available = mi.availMem / mi.totalMem
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val numberOfLevels = 5
        // Maps the RSSI onto levels 0 through 4.
        val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, numberOfLevels)

        // The views may not be bound yet, so every update is null-safe.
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

    private var lastFingerPrint: FingerPrint? = null
    private var directionAfterPush: PushDirection? = null
    private var directionAfterUdp: UdpDirection? = null
    private var fingerPrintListener: FingerPrintListener? = null
    private var fingerPrintView: FingerPrintLightView? = null
    private var deviceMemoryTV: AppCompatTextView? = null
    private var deviceNetworkQuality: AppCompatTextView? = null
    private var memoryStatusImage: AppCompatImageView? = null

    private fun onShowFingerPrint(fingerPrint: FingerPrint, navigationItem: NavigationItems? = null) {
        // Stored before the UI-thread hop, so lastFingerPrint is updated even if the block runs
        // later.
        lastFingerPrint = fingerPrint
        val currentFrag = (navController.navigatorProvider.getNavigator(KeepStateNavigator::class.java)).stbCurrentFragment
        // An explicitly passed item takes precedence over the item of the fragment currently
        // shown.
        val navItem = navigationItem ?: currentFrag?.fragmentNavigationItemIdentification
        val isLogin = LOGIN_GROUP.contains(navItem)
        runOnUiThread {
            // App-wide fingerprints outside player screens go to the overlay view. On login
            // screens the overlay shows only while the login fragment is in its profile state.
            // Otherwise it is hidden.
            if (fingerPrint.payload.appWide && navItem != null && !navItem.isPlayerItems()) {
                if (!isLogin) {
                    fingerPrintView?.showFp(fingerPrint)
                } else if (currentFrag is StbLoginFragment) {
                    if (currentFrag.isLoginStateProfile()) fingerPrintView?.showFp(fingerPrint)
                    else fingerPrintView?.hideFp()
                } else {
                    fingerPrintView?.hideFp()
                }

                // HOME also passes the fingerprint to the listener.
                if (navItem == NavigationItems.HOME) fingerPrintListener?.onShow(fingerPrint)
                return@runOnUiThread
            }

            // Every other case, including player screens, hides the overlay and leaves display to
            // the listener.
            fingerPrintView?.hideFp()
            fingerPrintListener?.onShow(fingerPrint)
        }
    }

    private fun getSplashScreenTime(): Long {
        // On first system launch the configured splashScreenTime is used as is. Otherwise the
        // default in milliseconds applies.
        return if (getAppConfig().isFirstSystemLaunch) (getAppConfig().splashScreenTime).toLong() else defaultSplashScreenTime
    }

    override fun refreshLogo(view: ImageView) {
        if (getAppConfig().isAppLogoEnable) {
            view.visibility = View.VISIBLE

            val url = stbActivityViewModel.appLogoURL
            // The logo id depends on the theme value observed right now.
            val id = stbActivityViewModel.getAppLogoId(getThemeObservable().themeDataForObserve.value)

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
                    // Bound to the broadcast address on serverPort, so this socket receives
                    // broadcast datagrams sent to that port.
                    socket = DatagramSocket(serverPort, InetAddress.getByName(address))
                    socket!!.broadcast = true
                    SPlog.d("UDP", "UDP Server is running $socket")
                    // running is only checked between datagrams. receive() blocks, so
                    // updateRunning(false) takes effect after the next packet arrives or once the
                    // socket is closed.
                    while (running) {
                        // A fresh buffer is allocated for every datagram. Anything longer than
                        // 15000 bytes is truncated to fit.
                        val buf = ByteArray(15000)
                        val packet = DatagramPacket(buf, buf.size)
                        socket!!.receive(packet)

                        val clientAddress = packet.address
                        val clientPort = packet.port
                        SPlog.d("UDP", """Request from: $clientAddress:$clientPort""" + "\n")
                        // packet.data is the whole 15000-byte buffer, not just the received
                        // length, so unused zero bytes decode to NUL characters; trimming
                        // everything up to ' ' strips them along with spaces and control
                        // characters.
                        val res = String(packet.data, Charsets.UTF_8).trim { it <= ' ' } // parse the request packet
                        SPlog.d("UDP", """Request from: $clientAddress:$clientPort""" + "\n message:" + res)
                        val msg = ""
                        val sendData = msg.toByteArray()
                        // The reply is an empty payload, sent back to the sender's address and
                        // port.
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
                // Runs whether the loop ends normally or by exception, so the port is released in
                // both cases.
                if (socket != null) {
                    socket!!.close()
                    Log.e("UDP", "socket.close()")
                }
            }
        }
    }
}
