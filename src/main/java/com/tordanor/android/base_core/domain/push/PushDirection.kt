/*
 * Turns push payload fields into a TV player destination, or returns null.
 */
package com.tordanor.android.base_core.domain.push

import com.tordanor.android.base_core.domain.NavigationItems

fun createPushDirection(navigationItem: String?, channelId: Int): PushDirection? {
    var pushDirection: PushDirection? = null

    // The match is case-sensitive, and a null navigationItem never matches it. Channel ids 0 and
    // -1 also produce null.
    if (navigationItem.equals("TV_CHANNEL", false) && channelId != -1 && channelId != 0)
        pushDirection = PushDirection(NavigationItems.TV_PLAYER, channelId)

    return pushDirection
}
