/*
 * Holds the outcome of a login network call: an optional redirect, block time, announcements,
 * account data and per-feature enable flags.
 */
package com.tordanor.android.login_core.entity

import com.tordanor.android.base_core.domain.announcement.AnnouncementList

/**
 * Every field defaults to null, so an unset flag stays distinct from false; only the six var
 * properties can change after construction.
 */
data class LoginNetResult(
    var redirectUrl: String? = null,
    var spamBlockTime: Long? = null,
    var announcements: AnnouncementList? = null,
    var isToa: Boolean? = null,
    var loginData: AccountData? = null,
    val isCatchUpEnabled: Boolean? = null,
    val isMoviesEnabled: Boolean? = null,
    val isEpgEnabled: Boolean? = null,
    val isTvshowEnabled: Boolean? = null,
    val isRadioEnabled: Boolean? = null,
    val isTvEnabled: Boolean? = null,
    var isLibraryEnabled: Boolean? = null,
    val isFeaturedCarouselEnabled: Boolean? = null,
    val isChatEnabled: Boolean? = null,
)
