/*
 * Supplies app-wide settings: a language list built once from the build config, the chosen locale
 * and theme read from stored preferences with fallbacks, and build flags and device details passed
 * straight through. Theme choice runs getSelectedAppTheme to a theme name, then getAppTheme parses
 * it and falls back to getDefaultAppTheme on an unknown name. The default depends on whether the
 * device is a TV box, the application id, the API level and the system night mode.
 * getDefaultAppTheme and getDefaultAppThemeName apply the same rules, one as enum values and one
 * as names, so they must change together.
 */
package com.tordanor.android

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.os.Build
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import java.util.Locale
import javax.inject.Inject

class AppConfigImpl @Inject constructor(private val systemProvider: SystemProvider, private val sharedPreferences: TordanorSharedPreferences) : AppConfig {
    /**
     * Filled only in init, in BuildConfig.LANG_LIST order, and not changed after construction.
     */
    private val appLanguages = mutableListOf<Locale>()

    init {
        val systemLangs = Locale.getAvailableLocales().asList()
        for (lang in BuildConfig.LANG_LIST) {
            // Takes the first installed locale whose language code matches, so the entry may carry
            // a country; a code with no installed locale is skipped, and a code listed twice is
            // added twice.
            val temp = systemLangs.firstOrNull { it.language == lang }
            temp?.let { appLanguages.add(it) }
        }
    }

    override fun getMacAddress(): String = systemProvider.getMacAddress()

    override fun getSerial(): String = systemProvider.getSerial()

    /**
     * Returns a new list sorted by language name as shown in the current default locale; the
     * stored order is untouched.
     */
    override fun getAppLangsList(): List<Locale> = appLanguages.sortedBy { it.displayLanguage }

    override fun getSelectedLanguageLocale(): Locale {
        val userPref = sharedPreferences.getStoredLanguage()
        // A non-empty stored code is returned as a locale even if it is absent from the app list.
        if (userPref.isNullOrEmpty()) {
            val systemPref = Locale("en")
            // contains relies on Locale equality, so only an entry with the same language and no
            // country or variant matches.
            return if (appLanguages.contains(systemPref)) {
                systemPref
            } else {
                // English is the last fallback when neither candidate is in the app list.
                val readyPref = Locale(systemProvider.getSystemDefaultLanguage())
                if (appLanguages.contains(readyPref)) {
                    readyPref
                } else {
                    Locale.ENGLISH
                }
            }
        } else {
            return Locale(userPref)
        }
    }

    override fun getSelectedAppTheme(): AppTheme {
        val isTVBox = systemProvider.isDeviceTVBox()
        val storedTheme = sharedPreferences.getStoredAppTheme()
        // With no stored theme, the default name is used; on a non-TV device with the
        // default-theme flag set, the default is used again; otherwise the stored name wins. On a
        // TV box the flag is ignored.
        return getAppTheme(if (storedTheme.isNullOrEmpty()) {
            getDefaultAppThemeName()
        } else if (!isTVBox && sharedPreferences.isDefaultThemeChecked()) {
            getDefaultAppThemeName()
        } else {
            storedTheme
        })
    }

    /**
     * enumValueOf throws for a name that is no AppTheme constant, such as an outdated stored
     * value, and the catch then returns the device default.
     */
    private fun getAppTheme(themeName: String): AppTheme = try {
        enumValueOf(themeName)
    } catch (e: Exception) {
        getDefaultAppTheme()
    }

    override fun getDefaultAppTheme(): AppTheme {
        // Follow the system night mode only where supported; otherwise use dark themes
        if (BuildConfig.APPLICATION_ID == "com.example.partnerapp" || Build.VERSION.SDK_INT <= 28) {
            return if (systemProvider.isDeviceTVBox()) {
                getDefaultAtbDarkTheme()
            } else {
                getDefaultMobileDarkTheme()
            }
        } else {
            // A null ui mode, or any value other than UI_MODE_NIGHT_YES, selects the light
            // variant.
            val uiModeValue: Int? = systemProvider.getSystemThemUiMode()
            if (uiModeValue != null && uiModeValue == UI_MODE_NIGHT_YES) {
                return if (systemProvider.isDeviceTVBox()) {
                    getDefaultAtbDarkTheme()
                } else {
                    getDefaultMobileDarkTheme()
                }
            } else {
                return if (systemProvider.isDeviceTVBox()) {
                    getDefaultAtbLightTheme()
                } else {
                    getDefaultMobileLightTheme()
                }
            }
        }
    }

    private fun getDefaultAppThemeName(): String {
        // Follow the system night mode only where supported; otherwise use dark themes
        if (BuildConfig.APPLICATION_ID == "com.example.partnerapp" || Build.VERSION.SDK_INT <= 28) {
            // On a TV box every branch yields ATB_DARK_THEME; only non-TV devices switch to the
            // light name.
            return if (systemProvider.isDeviceTVBox()) {
                "ATB_DARK_THEME"
            } else {
                "MOBILE_DARK_DEFAULT_THEME"
            }
        } else {
            val uiModeValue: Int? = systemProvider.getSystemThemUiMode()
            if (uiModeValue != null && uiModeValue == UI_MODE_NIGHT_YES) {
                return if (systemProvider.isDeviceTVBox()) {
                    "ATB_DARK_THEME"
                } else {
                    "MOBILE_DARK_DEFAULT_THEME"
                }
            } else {
                return if (systemProvider.isDeviceTVBox()) {
                    "ATB_DARK_THEME"
                } else {
                    "MOBILE_LIGHT_DEFAULT_THEME"
                }
            }
        }
    }

    override fun getDefaultAtbDarkTheme(): AppTheme = try {
        AppTheme.valueOf("ATB_DARK_THEME")
    } catch (e: Exception) {
        AppTheme.ATB_DARK_THEME
    }

    override fun getDefaultAtbLightTheme(): AppTheme = try {
        AppTheme.valueOf("ATB_DARK_THEME")
    } catch (e: Exception) {
        AppTheme.ATB_DARK_THEME
    }

    private fun getDefaultMobileDarkTheme(): AppTheme = try {
        AppTheme.valueOf("MOBILE_DARK_DEFAULT_THEME")
    } catch (e: Exception) {
        AppTheme.MOBILE_DARK_DEFAULT_THEME
    }

    private fun getDefaultMobileLightTheme(): AppTheme = try {
        AppTheme.valueOf("MOBILE_LIGHT_DEFAULT_THEME")
    } catch (e: Exception) {
        AppTheme.MOBILE_LIGHT_DEFAULT_THEME
    }

    /**
     * These flags come from BuildConfig, so they are fixed for each build and cannot change at
     * runtime.
     */
    override fun isBottomLogoEnable(): Boolean = BuildConfig.BOTTOM_LOGO_ENABLE

    override fun isAppLogoEnable(): Boolean = BuildConfig.APP_LOGO_ENABLE

    override fun getSplashScreenTime(): Long = BuildConfig.SPLASH_SCREEN_TIME

    override fun getIsNewHomeScreen(): Boolean = BuildConfig.IS_NEW_HOME_SCREEN

    override fun isPasswordChangeEnable(): Boolean = systemProvider.isChangePasswordEnable()

    override fun isFirstSystemLaunch(): Boolean = sharedPreferences.isFirstAppLaunch()
}
