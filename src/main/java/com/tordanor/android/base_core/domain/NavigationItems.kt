/*
 * Enumerates every destination the app can navigate to, from the login steps through the lists,
 * players, settings and detail views. Constants are grouped only by membership in the arrays in
 * NavigationItemsKt. A constant added here belongs to no group until it is put into one of those
 * arrays, and until then isSameNavigationGroup returns false for it.
 */
package com.tordanor.android.base_core.domain

enum class NavigationItems {
    LOGIN,
    LOGIN_BEGIN,
    LOGIN_CHANGE_PID,
    LOGIN_SELECT_CREDENTIAL,
    LOGIN_CHOOSE_PROFILE,
    LOGIN_CREATE_PROFILE,
    LOGIN_SECURITY_CODE,
    ERROR,

    MOVIE_LIST,
    HOME,
    CATCH_UP,
    EPG,
    LIBRARY,
    TV_LIST,
    TV_MAIN_SCREEN,
    TV_SEARCH,
    SETTINGS,
    ACCOUNT_INFO,
    GLOBAL_SETTINGS,
    SETTINGS_PROFILE,
    SETTINGS_CREATE_PROFILE,
    SETTINGS_EDIT_PROFILE,
    DEVICE_INFO,
    THEMES,

    NO_NAVIGATION,

    MOVIE_PREVIEW,
    MOVIE_PLAYER,
    TV_PLAYER,
    MOVIE_MAIN,
    MOVIE_SEARCH,
    MOVIE_CATEGORY_CONTENT,
    CATCH_UP_PLAYER,
    CATCH_UP_CONTENT,
    LIBRARY_PLAYER,
    TV_SHOW,
    TV_SHOW_PREVIEW,
    TV_SHOW_PLAYER,
    TV_SHOW_LIST,
    TV_SHOW_CATEGORY_CONTENT,
    TV_SHOW_SEARCH,

    APPS,
    VOD,

    SEARCH,
    VOD_SEARCH,
    NOW_LIVE,
    EPISODE_PLAYER,
    TRAILER_PLAYER,
    MOVIE_MAIN_VIEW,
    MOVIE_VIEW,
    TV_SERIES_VIEW,
    EPISODE_VIEW,
    TV_SERIES_VIEW_5_STYLE,
    CATCH_UP_DETAIL,
    TRAILER_VIEW,
    TV_SERIES_VIEW_SCROLL_STYLE,
    ANNOUNCEMENTS,
    HELP,
    TEST_CASE,
    MAIN_FRAME
}
