/*
 * Immutable bundle of flags, device identifiers and an app icon that an error screen displays.
 */
package com.tordanor.android.error_core.Entity

/**
 * Only appIconResID lacks a default, and noServerPing may stay null.
 */
class ErrorScreenModel(
    val noServerPing: Boolean? = null,
    val noInternet: Boolean = false,
    val isChangeCredentialBtnVisible: Boolean = false,
    val isChangePidBtnVisible: Boolean = false,
    val isTryAgainBtnVisible: Boolean = false,
    val serialNumber: String? = null,
    val mac: String? = null,
    val appIconResID: Int,
    val appIconUrl: String? = null
)
