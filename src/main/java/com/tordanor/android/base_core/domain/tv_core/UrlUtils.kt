/*
 * Fills placeholders in a backend URL with the app's label, its store page URL and its package
 * name, URL-encoding each value before it is substituted.
 */
package com.tordanor.android.base_core.domain.tv_core

import android.content.Context
import android.net.Uri
import com.tordanor.android.base_core.MagicDevicesUtils
import java.net.URLEncoder

object UrlUtils {

    /**
     * Null or blank input is returned as is. The store URL is an Amazon link when
     * MagicDevicesUtils.isAmazon() is true, otherwise a Google Play link.
     */
    fun checkParamsForReplace(context: Context, urlFromBackend: String?): String? {
        var urlToReplace = urlFromBackend
        if (!urlToReplace.isNullOrBlank()) {
            val applicationContext = context.applicationContext
            var packageName = applicationContext.packageName

            val appStoreUrl: String = if (MagicDevicesUtils.isAmazon()) {
                if (packageName == "com.example.tvapp") {
                    val asin = "YOUR_AMAZON_ASIN"
                    // This app is listed on Amazon by its ASIN, which also replaces the package name below
                    packageName = asin
                    Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=$asin").toString()
                } else {
                    Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=$packageName").toString()
                }

            } else Uri.parse("https://play.google.com/store/apps/details?id=$packageName").toString()

            urlToReplace = replaceParam(urlToReplace, "[AV_APPNAME]", context.applicationInfo.loadLabel(context.packageManager).toString())
            urlToReplace = replaceParam(urlToReplace, "[AV_APPSTOREURL]", appStoreUrl)
            urlToReplace = replaceParam(urlToReplace, "[AV_APPPKGNAME]", packageName)
        }
        return urlToReplace
    }

    /**
     * Tries the URL-encoded placeholder first, for example "[AV_APPNAME]" as "%5BAV_APPNAME%5D",
     * and the plain one only if that is absent; every occurrence of the found form is replaced,
     * and the value is always encoded, so a space becomes "+".
     */
    private fun replaceParam(url: String, paramName: String, paramValue: String): String {
        var updUrl = url
        val paramNameEnc: String = URLEncoder.encode(paramName, "UTF-8")
        val paramValueEnc: String = URLEncoder.encode(paramValue, "UTF-8")
        if (updUrl.contains(paramNameEnc, true)) {
            updUrl = updUrl.replace(paramNameEnc, paramValueEnc, true)
        } else if (updUrl.contains(paramName, true)) {
            updUrl = updUrl.replace(paramName, paramValueEnc)
        }
        return updUrl
    }
}
