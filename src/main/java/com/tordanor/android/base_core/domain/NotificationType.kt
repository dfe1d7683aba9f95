/*
 * Names the kinds of change notice about favorites and profiles.
 */
package com.tordanor.android.base_core.domain

enum class NotificationType {
    FAVORITE_ADDED,
    FAVORITE_REMOVED,
    PROFILE_DELETED,
    PROFILE_CHANGED
}
