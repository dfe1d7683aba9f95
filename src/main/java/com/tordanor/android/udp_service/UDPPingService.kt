/*
 * Runs a foreground Android service that keeps a background thread listening for UDP broadcasts,
 * so a TV box can answer discovery pings and be told to start playback over the network. onCreate
 * posts the ongoing notification a foreground service needs; each onStartCommand ends the current
 * Pinger and starts a new one, and onDestroy ends it. The Pinger thread builds a UDPHelper whose
 * listener parses incoming JSON into UdpMessage and compares its ids with values saved in shared
 * preferences. A matching ping gets a reply carrying this device's info, and a matching play
 * launches StbSingleActivity with the message.
 */
package com.tordanor.android.udp_service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.udp.UDPHelper
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.utils.device.isDeviseTVBox

import java.io.IOException

class UDPPingService : Service() {
    /**
     * Current listener thread; replaced on every start command and ended when the service is
     * destroyed.
     */
    private var pinger: Pinger? = null

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }

    override fun onDestroy() {
        // Ends the Pinger's UDPHelper so listening stops before the service is torn down.
        pinger?.end()
        super.onDestroy()
    }

    override fun onCreate() {
        pinger = Pinger(applicationContext)
        SPlog.d("_UDP", "create UDPPingService")
        super.onCreate()
        // From Android O a notification needs a registered channel, so one is created there; older
        // versions skip channel creation.
        val notificationChannelId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible name of the channel.
                    val channelName = "My Background Service"

                    val channelId = "my_service"

                    createNotificationChannel(channelId, channelName)
                } else {
                    ""
                }

        val notification = NotificationCompat.Builder(this, notificationChannelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
        // Promotes the service to the foreground with this ongoing, minimum-priority notification.
        startForeground(101, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Ends the current Pinger before making a new one, so repeated start commands never leave
        // two threads listening. Because onCreate always sets pinger, this branch runs on every
        // call.
        when {
            pinger != null -> {
                pinger!!.end()
                pinger = Pinger(applicationContext)
            }
        }
        // Starting the Thread runs Pinger.run on its own thread, keeping the UDP setup off the
        // main thread.
        pinger?.start()


        // If we get killed, after returning from here, restart
        return START_STICKY
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_NONE
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Thread that owns one UDPHelper. end() is called from the service's main thread while run()
     * may still be setting up, so running and udp are volatile to make each thread's writes
     * visible to the other.
     */
    private class Pinger(ctx: Context) : Thread() {
        private var context: Context = ctx
        @Volatile
        private var running = true
        @Volatile
        var udp: UDPHelper? = null
        val PREFS_FILE = "Shared_Pref"
        internal val PREFS_USERDATA_SUBSCRIBER_NAME = "PREFS_USERDATA_SUBSCRIBER_NAME"
        internal val PREFS_USERDATA_PROFILE_ID_STR = "PREFS_USERDATA_PROFILE_ID_STR"
        internal val PREFS_USERDATA_DEVICE_IDENTIFIER = "PREFS_USERDATA_DEVICE_IDENTIFIER"

        /**
         * If end() runs before udp is assigned, its udp?.end() finds nothing. So after building
         * the helper, run checks running again and ends the new helper if a stop already came in.
         * An IOException is logged, and the thread then finishes without listening.
         */
        override fun run() {
            try {
                udp = UDPHelper(
                        context,
                        object : UDPHelper.BroadcastListener {
                            override fun onReceive(msg: String?, ip: String?) {
                                Log.v("_UDP", "receive message $msg from $ip")
                                SPlog.d("_UDP", "onReceive")
                                // Only TV boxes act on messages; the same check is passed to
                                // UDPHelper as its last constructor argument.
                                if (isDeviseTVBox(context)) {
                                    // Malformed JSON becomes null and the listener returns, so bad
                                    // packets are dropped without throwing.
                                    val udpMessage: UdpMessage = try {
                                        Gson().fromJson<UdpMessage?>(msg, UdpMessage::class.java)
                                    } catch (e: JsonParseException) {
                                        null
                                    } ?: return
                                    val sharedPref: SharedPreferences? = context.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                                    // Message types other than ping and play fall through the when
                                    // and are ignored.
                                    when (udpMessage.messageType) {
                                        "ping" -> {
                                            val profileId = sharedPref?.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
                                            SPlog.d("_UDP", "" + udpMessage.userInfo?.id + "  " + profileId)
                                            // Replies only when the sender's user id equals the
                                            // profile id stored on this device, answering with a
                                            // device message built from getDeviceInfo.
                                            if (profileId == udpMessage.userInfo?.id) {

                                                val message = UdpMessage("device", getDeviceInfo())
                                                val json = Gson().toJson(message)
                                                udp?.send(json)
                                            }
                                        }
                                        "play" -> {
                                            val profileId = sharedPref?.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
                                            val deviceId = sharedPref?.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)
                                            // Playback starts only when both stored ids exist and
                                            // the message names this exact profile and device; on
                                            // any mismatch the compared values are logged instead.
                                            if (profileId != null && deviceId != null && udpMessage.userInfo?.id == profileId && udpMessage.deviceInfo?.id == deviceId) {
                                                SPlog.d("_UDP", "start_activity: $msg")
                                                val activityIntent = Intent(context, StbSingleActivity::class.java)
                                                activityIntent.putExtra("action", "start")
                                                activityIntent.putExtra("udpMessage", udpMessage)
                                                // NEW_TASK is required to start an activity from a
                                                // non-activity context. REORDER_TO_FRONT brings an
                                                // already running StbSingleActivity forward instead
                                                // of stacking another copy.
                                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                                context.startActivity(activityIntent)
                                            } else {
                                                SPlog.d("_UDP", " ${udpMessage.userInfo?.id} == $profileId &&  ${udpMessage.deviceInfo?.id} == $deviceId")
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        isDeviseTVBox(context)
                )
                if (running) udp?.start()
                if (!running) udp?.end()
            } catch (ioe: IOException) {
                SPlog.d("_UDP", "IOException ${ioe.printStackTrace()}")
                ioe.printStackTrace()
            }
        }

        fun end() {
            running = false
            udp?.end()
        }

        /**
         * Pairs the stored device identifier, or null if none was saved, with the display name
         * from getDeviceName.
         */
        fun getDeviceInfo(): DeviceInfo {
            val sharedPref: SharedPreferences? = context.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val profileId = sharedPref?.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)

            return DeviceInfo(profileId, getDeviceName())
        }

        /**
         * Avoids repeating the manufacturer. With manufacturer vendor and model vendor X1, the
         * model already starts with it, giving Vendor X1; with model Box 2 the result is Vendor
         * Box 2.
         */
        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

        /**
         * Upper-cases only the first character and leaves the rest unchanged, so box-A becomes
         * Box-A; null or empty input returns an empty string.
         */
        private fun capitalize(str: String?): String {
            if (str == null || str.isEmpty()) {
                return ""
            }
            val first = str[0]
            return if (Character.isUpperCase(first)) {
                str
            } else {
                Character.toUpperCase(first) + str.substring(1)
            }
        }
    }
}
