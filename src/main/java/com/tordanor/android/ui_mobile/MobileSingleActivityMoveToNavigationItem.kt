/*
 * After waiting delayMillis, shows appLogo for SETTINGS, or when the config enables the logo and
 * isFeatureMainScreen holds. Otherwise it hides the logo with INVISIBLE, which keeps its layout
 * space.
 */
package com.tordanor.android.ui_mobile

import android.view.View
import com.tordanor.android.base_core.domain.NavigationItems
import kotlinx.coroutines.delay

internal suspend fun MobileSingleActivity.moveToNavigationItemLogoVisibility(
    delayMillis: Long,
    navigationItem: NavigationItems
) {
    delay(delayMillis)
    if ((getAppConfig().isAppLogoEnable() && isFeatureMainScreen(navItem = navigationItem)) || navigationItem == NavigationItems.SETTINGS) {
        appLogo?.visibility = View.VISIBLE
    } else {
        appLogo?.visibility = View.INVISIBLE
    }
}
