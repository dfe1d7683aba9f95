/*
 * Sends and receives JSON messages through a UDPHelper broadcast channel. Incoming text is parsed
 * into UdpMessage, and only "device" messages are passed to handleDeviceMessage on the main
 * thread. Outgoing messages are stamped with the profile id and subscriber name from shared
 * preferences, serialized with Gson and sent from coroutines on Dispatchers.Default.
 * initUdpService must run first; without it udpHelper stays null and sends are silently skipped.
 */
package com.tordanor.android.base_core.domain.udp

import android.content.Context
import android.os.Build
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.udp.UDPHelper

import io.nats.client.Connection
import io.nats.client.Dispatcher

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UdpManager : CoroutineScope {

    /**
     * job is read on each access, so a launch before either send method has assigned job throws.
     * Each send replaces job, so only the latest launch belongs to the stored Job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job


    val PREFS_FILE = "Shared_Pref"
    internal val PREFS_USERDATA_SUBSCRIBER_NAME = "PREFS_USERDATA_SUBSCRIBER_NAME"
    internal val PREFS_USERDATA_PROFILE_ID_STR = "PREFS_USERDATA_PROFILE_ID_STR"

    var dispatcher: Dispatcher? = null
    private var connection: Connection? = null
    lateinit var job: Job

    var udpHelper: UDPHelper? = null
    var context: Context? = null
    internal var udpListener: UdpListener? = null


    /**
     * Stores the context used later for preference lookups and creates the helper with its receive
     * callback.
     */
    fun initUdpService(ctx: Context) {
        this.context = ctx
        udpHelper = UDPHelper(ctx, object : UDPHelper.BroadcastListener {
            override fun onReceive(msg: String?, ip: String?) {
                Log.v("_UDP", "receive message $msg from $ip")
                SPlog.d("_UDP", "onReceive")
                // A parse failure becomes null and is logged, so unreadable messages are dropped
                // rather than thrown.
                val message: UdpMessage? = try {
                    Gson().fromJson(msg, UdpMessage::class.java)
                } catch (e: JsonParseException) {
                    SPlog.d("_UDP", "unreadable message from $ip")
                    null
                }
                if(message != null && message.messageType == "device") {
                    GlobalScope.launch(Dispatchers.Main) {
                        handleDeviceMessage(message, this@UdpManager)
                    }
                }
            }
        }, false)
    }

    fun initData(udpListener: UdpListener?) {
        this.udpListener = udpListener
    }

    private fun createDispatcher() {

    }

    /**
     * Synchronized so that concurrent sends cannot start the helper at the same moment. An
     * IllegalThreadStateException from a repeated or late start is logged and ignored.
     */
    @Synchronized
    private fun startHelper() {
        try {
            udpHelper?.start()
        } catch (e: IllegalThreadStateException) {
            SPlog.d("_UDP", "helper thread already started or ended")
        }
    }

    /**
     * Wraps the raw text in a UdpMessage and attaches user info read from shared preferences. Each
     * value is null if absent or if no context is set. The message is then serialized and sent.
     */
    fun sendMessage(message: String) {
        job = Job()
        launch {
            SPlog.d("_UDP", "try send message")
            if (udpHelper != null) {
                SPlog.d("_UDP", "send message")
                // Starts the helper whenever it is not alive, for example before the first send.
                if(udpHelper == null || udpHelper?.isAlive() == false)
                startHelper()
                val udpMessage = UdpMessage(message)
                val profileIdStr: String?
                val preferencesLeft = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                profileIdStr = preferencesLeft?.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
                val subscriberName = preferencesLeft?.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
                udpMessage.userInfo = UserInfo(profileIdStr, subscriberName)

                val jsonString = Gson().toJson(udpMessage)

                udpHelper?.send(jsonString)
            }
        }
    }

    /**
     * Follows the same flow as sendMessage, but mutates the caller's UdpMessage and also sets
     * fromDevice to this device's name.
     */
    fun sendEventMessage(udpMessage:UdpMessage) {
        job = Job()
        launch {
            SPlog.d("_UDP", "try send event message")
            if (udpHelper != null) {
                SPlog.d("_UDP", "send event message")
                if(udpHelper == null || udpHelper?.isAlive() == false)
                    startHelper()
                val message : UdpMessage
                val profileIdStr: String?
                val subscriberName: String?
                val preferencesLeft = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                profileIdStr = preferencesLeft?.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
                subscriberName = preferencesLeft?.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
                val uinfo = UserInfo(profileIdStr, subscriberName)
                message = udpMessage
                message.userInfo = uinfo
                message.fromDevice = getDeviceName()

                SPlog.d("_UDP", "send from $profileIdStr")

                val jsonString = Gson().toJson(message)

                udpHelper?.send(jsonString)
            }
        }
    }


    /**
     * Does nothing if initUdpService has not run.
     */
    fun disconnect() {
        udpHelper?.end()
    }

    /**
     * Build.ID is the build label, not a per-unit identifier, so devices on the same build share
     * it.
     */
    fun getDeviceInfo() : DeviceInfo{
        return DeviceInfo(Build.ID, getDeviceName())

    }

    /** Returns the consumer friendly device name  */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case sensitive. Manufacturer "acme" with model "acme Tab" gives "Acme Tab",
        // while model "Tab 2" gives "Acme Tab 2".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Uppercases only the first character. Null or empty input gives an empty string, and a string
     * that already starts in uppercase is returned unchanged.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }



}
