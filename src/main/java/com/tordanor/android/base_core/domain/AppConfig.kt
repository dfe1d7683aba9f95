package com.tordanor.android.base_core.domain

import java.util.Locale

/**
 * A read-only view of identity, language, branding and theme settings. Implementations supply
 * every value.
 */
interface AppConfig {

    val macAddress: String
    val serial: String

    val isFirstSystemLaunch: Boolean
    val selectedLanguageLocale: Locale
    val appLangsList: List<Locale>

    val isAppLogoEnable: Boolean
    val isBottomLogoEnable: Boolean
    val isPasswordChangeEnable: Boolean
    fun getIsNewHomeScreen(): Boolean
    val splashScreenTime: Long

    val defaultAppTheme: AppTheme
    val defaultAtbLightTheme: AppTheme
    val defaultAtbDarkTheme: AppTheme

    val selectedAppTheme: AppTheme
}
