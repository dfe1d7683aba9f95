/*
 * Provides a connectivity check through ConnectivityManager, an HTTP reachability probe, a public
 * IP lookup through ifconfig.me, a one-packet ping run as a shell process, and a text description
 * of the active network. Each helper opens and releases its own connection or process. I/O
 * failures come back as false or an empty string instead of being thrown.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.net.ConnectivityManager

import com.tordanor.android.base_core.qa.SPlog

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

private const val WAIT_TIME_FOR_CHECK_SERVER_CONNECTION = 1000
/**
 * Positional arguments put the host last, so formatting with (host, "") yields "/system/bin/ping
 * -c 1  host " and sends exactly one echo request.
 */
private const val HOST_PING_COMAND = "/system/bin/ping -c 1 %2\$s %1\$s "
private val WAIT_TIME = "-W $WAIT_TIME_FOR_CHECK_SERVER_CONNECTION"


private fun isNetworkConnectionAvailable(context: Context): Boolean {
    val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val netInfo = cm.activeNetworkInfo

    return netInfo != null && netInfo.isConnected
}

fun isNetworkAvailable(context: Context): Boolean {
    return isNetworkConnectionAvailable(context.applicationContext)
}

fun isServerConnection(url: URL):Boolean{
    var urlConnection: HttpURLConnection? = null
    try {
        SPlog.d("UtilsCore", "connection  url == $url")
        // A URL that does not open an HTTP connection, such as a file: URL, raises a
        // NullPointerException, which reaches the caller because only IOException is handled.
        urlConnection = (url.openConnection() as? HttpURLConnection) ?: throw NullPointerException()
        urlConnection.connect()
        val responseCode = urlConnection.responseCode
        // HttpURLConnection returns -1 when the reply is not valid HTTP, so any real status,
        // including 404 or 500, counts as reachable.
        if (responseCode != -1) {
            SPlog.d("UtilsCore", "connection urlc.getResponseCode() == ${urlConnection.responseCode}")
            return true
        }
    } catch (e: IOException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " connection server error")
    } finally {
        urlConnection?.disconnect()
    }
    return false
}

fun getExternalIP(): String {
    Runtime.getRuntime()

    var connection: HttpURLConnection? = null
    try {
        val urlConnection: URLConnection = URL("https://ifconfig.me/ip").openConnection()
        connection = (urlConnection as? HttpURLConnection) ?: throw NullPointerException()
        connection.connect()

        val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
        // Only the first line of the response body is returned as the address, and use closes the
        // reader.
        val line: String = reader.use { it.readLine() }
        connection.disconnect()
        return line
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        connection?.disconnect()
    }

    return ""
}

fun isSuccessfulServerPing(host: String): Boolean {
    val runn = Runtime.getRuntime()

    try {
        val command = String.format(
            HOST_PING_COMAND, host, ""
        )
        SPlog.d("UtilsCore","command == $command")
        val exitValue = runn.exec(command).waitFor()
        SPlog.d("UtilsCore","exitVa == $exitValue$host")
        // Exit status 0 means ping got a reply, while I/O errors or interruption give false.
        return exitValue == 0
    } catch (e: IOException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " ping server error")
    } catch (e: InterruptedException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " ping server error")
    }

    return false
}

fun getConnectionType(context: Context): String {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    if (activeNetwork == null) {
        return "NO_DEFAULT_NETWORK"
    } else if (!activeNetwork.isConnectedOrConnecting) {
        return "NOT_CONNECTED_AND_NOT_CONNECTING"
    }
    // Joins the type and subtype names across a newline, for example "MOBILE \n LTE".
    return String.format("%1\$s \n %2\$s", activeNetwork.typeName ?: "", activeNetwork.subtypeName ?: "")
}
