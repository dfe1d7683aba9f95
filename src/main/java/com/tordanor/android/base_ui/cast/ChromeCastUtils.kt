/*
 * Provides Cast helpers. One returns the current Cast session, but only when Play services is
 * usable and the provider reports Chromecast on. The others build receiver image URLs from a
 * template with a {{size}} placeholder, trying candidate sizes in order. The first URL that
 * LauncherUtils.urlValidation accepts is returned, and a no-logo URL from resources is the
 * fallback.
 */
package com.tordanor.android.base_ui.cast

import android.content.Context

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.R

/**
 * Returns null when the context is null, Play services is not SUCCESS, the provider is null or
 * reports off, or no session is current.
 */
fun getCurrentCastSession(context: Context?, systemProvider: SystemProvider?): CastSession? {
    val isServiceAvailable = if (context != null) {
        val googleApi = GoogleApiAvailability.getInstance()
        googleApi.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } else {
        false
    }

    val isChromeCastOn = systemProvider?.isChromeCastOn() ?: false
    if (isServiceAvailable && isChromeCastOn && context != null) {
        // An exception while obtaining the shared instance is reported as no session.
        return try {
            CastContext.getSharedInstance(context).sessionManager.currentCastSession
        } catch (ex: Exception) {
            null
        }
    }
    return null
}

/**
 * Null or empty sizes switch to the fixed channel sizes; otherwise the given sizes are tried in
 * list order.
 */
fun getImgUrl(url: String?, context: Context, sizesValues: List<String>? = null): String {
    return if (sizesValues == null || sizesValues.isEmpty()) {
        val noLogoUrl = context.getString(R.string.no_logo_url_for_cast)
        getChannelSizesImgUrl(url, noLogoUrl)
    } else {
        val noLogoUrl = context.getString(R.string.no_logo_url_for_cast)
        getImgUrl(url, noLogoUrl, sizesValues)
    }
}

fun getImgUrl(imgUrl: String?, noImgUrl: String, sizesValues: List<String>): String {
    return if (imgUrl.isNullOrEmpty()) {
        noImgUrl
    } else {
        // For sizes ["300x200", "100x50"], "300x200" is substituted first and the first URL that
        // passes validation wins.
        for (value in sizesValues) {
            val imgUrlWithSize = imgUrl.replace("{{size}}", "$value")

            if (LauncherUtils.urlValidation(imgUrlWithSize))
                return imgUrlWithSize
        }

        noImgUrl
    }
}

fun getChannelSizesImgUrl(
    imgUrl: String?,
    noImgUrl: String
): String {


    // Only null is checked here; for "" both replacements are empty, so the when falls to
    // noImgUrl.
    return if (imgUrl == null) {
        noImgUrl
    } else {
        // A template without the placeholder makes both candidates equal to imgUrl itself.
        val mWCellImg = imgUrl.replace("{{size}}", "170x100")
        val mSWCellImg = imgUrl.replace("{{size}}", "53x31")

        when {
            mWCellImg.isNullOrEmpty().not() -> {
                if (LauncherUtils.urlValidation(mWCellImg)) {
                    mWCellImg
                } else {
                    if (LauncherUtils.urlValidation(mSWCellImg)) {
                        mSWCellImg
                    } else noImgUrl
                }
            }
            else -> noImgUrl
        }
    }
}
