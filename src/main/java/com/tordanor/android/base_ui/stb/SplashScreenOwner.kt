package com.tordanor.android.base_ui.stb

/**
 * The TV activity's splash screen, shown while sign-in runs.
 */
interface SplashScreenOwner {
    fun showSplashScreen()
    fun hideSplashScreen()
}
