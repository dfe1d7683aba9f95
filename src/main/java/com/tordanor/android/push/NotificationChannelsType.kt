package com.tordanor.android.push

/** Notification channels the app posts to; the name is the channel id. */
enum class NotificationChannelsType { PUSH_NOTIFIACATION }
