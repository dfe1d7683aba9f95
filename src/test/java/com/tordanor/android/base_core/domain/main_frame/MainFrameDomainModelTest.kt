/*
 * Checks how MainFrameDomainModel turns a move to a screen into a navigation bar change, and the
 * isSameNavigationGroup rules behind it.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainFrameDomainModelTest {

    /**
     * The model starts on the HOME bar item, with all bar items available and HOME as the current
     * screen.
     */
    private fun model() = MainFrameDomainModel(
        AppTheme.ATB_DARK_THEME, NavigationBarItems.HOME, false, true, NavigationBarItems.values().toList(),
        MainFrameDomainModel.MainFrameChange.REDRAWING, NavigationItems.HOME
    )

    @Test
    fun screenInsideASectionSelectsThatSectionsBarItem() {
        val model = model()
        // TV_PLAYER belongs to the TV section, so the bar item changes from HOME to TV.
        val toPlayer = model.moveToNavigationItem(NavigationItems.TV_PLAYER)
        assertEquals(MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM, toPlayer.mainFrameAction)
        assertEquals(NavigationBarItems.TV, toPlayer.newNavigationBarItem)

        val toVod = model.moveToNavigationItem(NavigationItems.MOVIE_PREVIEW)
        assertEquals(NavigationBarItems.VOD, toVod.newNavigationBarItem)

        // A screen outside any section only navigates, and the reported bar item is SEARCH, not
        // the current HOME.
        val toUngrouped = model.moveToNavigationItem(NavigationItems.NO_NAVIGATION)
        assertEquals(MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY, toUngrouped.mainFrameAction)
        assertEquals(NavigationBarItems.SEARCH, toUngrouped.newNavigationBarItem)
    }

    @Test
    fun groupingRules() {
        assertTrue(isSameNavigationGroup(NavigationItems.VOD, NavigationItems.MOVIE_PLAYER))
        assertTrue(isSameNavigationGroup(NavigationItems.DEVICE_INFO, NavigationItems.SETTINGS))
        // The TV and catch-up players are in separate groups.
        assertFalse(isSameNavigationGroup(NavigationItems.TV_PLAYER, NavigationItems.CATCH_UP_PLAYER))
        // Ungrouped items are never in a group, not even with themselves; login screens are one group.
        assertFalse(isSameNavigationGroup(NavigationItems.HOME, NavigationItems.HOME))
        // LOGIN and LOGIN_BEGIN are in one group, unlike the ungrouped HOME above.
        assertTrue(isSameNavigationGroup(NavigationItems.LOGIN, NavigationItems.LOGIN_BEGIN))
    }
}
