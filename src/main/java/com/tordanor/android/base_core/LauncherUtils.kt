/*
 * Network helpers. Two suspend functions poll once per second for up to about 27 seconds, until
 * the network is available and, in the second form, until a given server also passes its check.
 * urlValidation blocks the calling thread while it opens an HTTP connection on the IO dispatcher.
 * It reports whether the status code falls in 200..300.
 */
package com.tordanor.android.base_core

import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object LauncherUtils {

    val DELAY_TIME_BETWEEN_PINGS: Long = 1000L
    val MAX_AWAIT_TIME_FOR_PING = 27000
    val MAX_BREAK_TIME_FOR_PING = 35000

    suspend fun delayWhileNoConnection(systemProvider: SystemProvider) {
        val endSecond = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_PING
        // The body sleeps first, so the first network check runs only after one second. Once the
        // deadline passes, the loop exits without a further check.
        do {
            if (System.currentTimeMillis() < endSecond) {
                delay(DELAY_TIME_BETWEEN_PINGS)
            } else break
        } while (!systemProvider.isNetworkAvailable())
    }

    suspend fun delayWhileNoConnection(systemProvider: SystemProvider, currentServerHost: String, currentServerUrl: URL): Boolean {
        var result = false
        val endSecond = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_PING
        do {
            if (System.currentTimeMillis() < endSecond) {
                SPlog.d("UtilsCore"," System.currentTimeMillis() "+System.currentTimeMillis() + " endSecond "+endSecond)
                delay(DELAY_TIME_BETWEEN_PINGS)
            } else {
                break
            }

        } while (!(systemProvider.isNetworkAvailable() && systemProvider.isServerConnectionCheck(currentServerUrl, currentServerHost)).also {
            // result holds the latest check. A timeout therefore returns the last failed value,
            // false, and a success returns true.
            result = it
        })

        return result
    }

    fun urlValidation(url: String): Boolean {
        var result = false
        runBlocking {
            withContext(IO) {
                var urlConnection: HttpURLConnection? = null
                try {
                    var urlToCheck = URL(url)
                    urlConnection = urlToCheck.openConnection() as HttpURLConnection
                    urlConnection.connect()
                    SPlog.d("SetplCast","${urlConnection.responseCode}")
                    // The range includes 300, a 3xx code, and any exception leaves result false.
                    if(urlConnection.getResponseCode() in 200..300) result = true
                }catch (e: Exception) { SPlog.d("SetplCast","$e") }
                finally { urlConnection?.disconnect() }
            }
        }
        return result
    }
}
