/*
 * Intent extra keys and sentinel id values shared by notification handling.
 */
package com.tordanor.android.base_core

// EXTRA NOTIFICATION CONSTANTS
const val EXTRA_NOTIFICATION_CONTENT = "contentType";
const val EMPTY_ID = -1

const val EXTRA_NOTIFICATION_TV_CHANNEL_ID = "contentId";
const val ZERO_ID = 0;

const val EXTRA_VALUE_DIRECTION_ON_CHANNEL = "TV_CHANNEL"
