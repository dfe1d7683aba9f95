/*
 * Sorts navigation destinations into fixed groups of related screens and answers two questions
 * about them: whether two destinations share a group, and whether one is a player screen.
 * getNavigationGroup scans the group arrays and returns the shared array instance that holds an
 * item. isSameNavigationGroup relies on that instance identity when it compares. The JvmName keeps
 * Java callers on NavigationItemsKt.
 */
@file:JvmName("NavigationItemsKt")

package com.tordanor.android.base_core.domain

val LOGIN_GROUP =
    arrayOf(
        NavigationItems.LOGIN,
        NavigationItems.LOGIN_BEGIN,
        NavigationItems.LOGIN_CHANGE_PID,
        NavigationItems.LOGIN_SELECT_CREDENTIAL,
        NavigationItems.LOGIN_CHOOSE_PROFILE,
        NavigationItems.LOGIN_CREATE_PROFILE,
        NavigationItems.LOGIN_SECURITY_CODE
    )
val TV_GROUP = arrayOf(
    NavigationItems.TV_MAIN_SCREEN,
    NavigationItems.TV_LIST,
    NavigationItems.TV_PLAYER,
    NavigationItems.TV_SEARCH
)
val MOVIE_GROUP = arrayOf(
    NavigationItems.MOVIE_LIST,
    NavigationItems.MOVIE_MAIN,
    NavigationItems.MOVIE_PREVIEW,
    NavigationItems.MOVIE_PLAYER,
    NavigationItems.MOVIE_SEARCH,
    NavigationItems.MOVIE_CATEGORY_CONTENT,
    NavigationItems.VOD
)
val TV_SHOW_GROUP = arrayOf(
    NavigationItems.TV_SHOW,
    NavigationItems.TV_SHOW_PREVIEW,
    NavigationItems.TV_SHOW_PLAYER,
    NavigationItems.TV_SHOW_SEARCH,
    NavigationItems.TV_SHOW_LIST,
    NavigationItems.TV_SHOW_CATEGORY_CONTENT
)
val CATCH_UP_GROUP = arrayOf(
    NavigationItems.CATCH_UP,
    NavigationItems.CATCH_UP_PLAYER,
    NavigationItems.CATCH_UP_CONTENT
)
val EPG_GROUP = arrayOf(NavigationItems.EPG)
val LIBRARY_GROUP = arrayOf(NavigationItems.LIBRARY, NavigationItems.LIBRARY_PLAYER)
val SETTINGS_GROUP = arrayOf(
    NavigationItems.SETTINGS,
    NavigationItems.ACCOUNT_INFO,
    NavigationItems.GLOBAL_SETTINGS,
    NavigationItems.SETTINGS_PROFILE,
    NavigationItems.SETTINGS_CREATE_PROFILE,
    NavigationItems.SETTINGS_EDIT_PROFILE,
    NavigationItems.DEVICE_INFO,
    NavigationItems.THEMES
)

/**
 * Returns false whenever either item is in no group, so HOME compared with HOME gives false, while
 * MOVIE_PLAYER compared with VOD gives true because both resolve to MOVIE_GROUP.
 */
fun isSameNavigationGroup(item1: NavigationItems, item2: NavigationItems): Boolean {
    val navigationGroup1 = getNavigationGroup(item1)
    val navigationGroup2 = getNavigationGroup(item2)
    return if (navigationGroup1 == null || navigationGroup2 == null) {
        false
    } else {
        // Array equals compares references, which works here because both lookups return the same
        // top-level array object for a given group.
        navigationGroup1.equals(navigationGroup2)
    }
}

/**
 * No item appears in two arrays, so the order of these checks does not change the result; items
 * such as HOME, ERROR or SEARCH fall through to null.
 */
fun getNavigationGroup(items: NavigationItems): Array<NavigationItems>? {
    return when {
        TV_GROUP.contains(items) -> {
            TV_GROUP
        }
        MOVIE_GROUP.contains(items) -> {
            MOVIE_GROUP
        }
        CATCH_UP_GROUP.contains(items) -> {
            CATCH_UP_GROUP
        }
        EPG_GROUP.contains(items) -> {
            EPG_GROUP
        }
        LIBRARY_GROUP.contains(items) -> {
            LIBRARY_GROUP
        }
        SETTINGS_GROUP.contains(items) -> {
            SETTINGS_GROUP
        }
        TV_SHOW_GROUP.contains(items) -> {
            TV_SHOW_GROUP
        }
        LOGIN_GROUP.contains(items) -> {
            LOGIN_GROUP
        }
        else -> null
    }
}

/**
 * Only these five destinations count as players, so EPISODE_PLAYER and TRAILER_PLAYER return
 * false.
 */
fun isPlayerItems(item: NavigationItems): Boolean {
    return when (item) {
        NavigationItems.MOVIE_PLAYER,
        NavigationItems.TV_PLAYER,
        NavigationItems.TV_SHOW_PLAYER,
        NavigationItems.CATCH_UP_PLAYER,
        NavigationItems.LIBRARY_PLAYER -> {
            true
        }
        else -> {
            false
        }
    }
}
