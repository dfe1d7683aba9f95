/*
 * Sorts themes into dark and light; the seven listed constants count as dark, while null and every
 * other theme count as light, so a new dark theme must be added here.
 */
package com.tordanor.android.base_core.domain

fun isDarkTheme(currentTheme: AppTheme?): Boolean {
    return when (currentTheme) {
        AppTheme.MOBILE_DARK_DEFAULT_THEME,
        AppTheme.MOBILE_GRAY_MINT_THEME,
        AppTheme.ATB_DARK_THEME,
        AppTheme.ATB_SUNSET_SAPPHIRE_THEME,
        AppTheme.ATB_FOREST_DARK,
        AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME,
        AppTheme.ATB_TWILIGHT_SERPENTINE,
        -> {
            true
        }
        else -> false
    }
}
