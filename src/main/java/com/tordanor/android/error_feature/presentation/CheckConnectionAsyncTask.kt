/*
 * Runs a server reachability check on a background thread and reports the outcome to a
 * ConnectionResult callback on the UI thread. doInBackground reads the current server host and URL
 * from ErrorUseCase and asks SystemProvider to check them. onPostExecute then hands the boolean to
 * the callback.
 */
package com.tordanor.android.error_feature.presentation

import android.os.AsyncTask

import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.ErrorUseCase

import okhttp3.HttpUrl

class CheckConnectionAsyncTask(private val connectionResult: ConnectionResult, private val systemProvider: SystemProvider, private val errorUseCase: ErrorUseCase) : AsyncTask<HttpUrl, Void, Boolean>() {

    override fun doInBackground(vararg httpUrls: HttpUrl?): Boolean {

        val ETSStringURL = errorUseCase.getCurrentServerHost()
        val ETSServerURL = errorUseCase.getCurrentServerUrl()
        // If either the host or the URL is null, no check runs and the result is true.
        return if (ETSStringURL != null && ETSServerURL != null) {
            systemProvider.isServerConnectionCheck(ETSServerURL, ETSStringURL)
        } else
            true
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
        connectionResult.onConnectionResult(aBoolean!!)
    }

    interface ConnectionResult {

        fun onConnectionResult(result: Boolean)
    }
}
