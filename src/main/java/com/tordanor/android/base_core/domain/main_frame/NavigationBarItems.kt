/*
 * Lists the navigation bar entries, each linked to the screen it opens.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.NavigationItems

/**
 * SEARCH has no screen, and MainFrameDomainModel uses it as the fallback selection.
 */
enum class NavigationBarItems(val navigationItem: NavigationItems?) {
    SEARCH(null), HOME(NavigationItems.HOME), TV(NavigationItems.TV_MAIN_SCREEN), VOD(NavigationItems.MOVIE_MAIN), TV_SHOWS(NavigationItems.TV_SHOW), CATCH_UP(NavigationItems.CATCH_UP), EPG(NavigationItems.EPG), LIBRARY(NavigationItems.LIBRARY), APPS(NavigationItems.APPS), SETTINGS(NavigationItems.SETTINGS)
}
