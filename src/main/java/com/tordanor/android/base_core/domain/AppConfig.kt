/*
 * Contract for app-wide settings: device identifiers, launch state, language and locale list,
 * feature flags for logos, password change and home screen, splash duration, and default and
 * selected themes.
 */
package com.tordanor.android.base_core.domain

import java.util.Locale

interface AppConfig {

    fun getMacAddress(): String
    fun getSerial(): String

    fun isFirstSystemLaunch(): Boolean
    fun getSelectedLanguageLocale(): Locale
    fun getAppLangsList(): List<Locale>

    fun isAppLogoEnable(): Boolean
    fun isBottomLogoEnable(): Boolean
    fun isPasswordChangeEnable(): Boolean
    fun getIsNewHomeScreen(): Boolean
    fun getSplashScreenTime(): Long

    fun getDefaultAppTheme(): AppTheme
    fun getDefaultAtbLightTheme(): AppTheme
    fun getDefaultAtbDarkTheme(): AppTheme

    fun getSelectedAppTheme(): AppTheme
}
