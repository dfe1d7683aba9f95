/*
 * Header strings for the sort and status enums; NONE_VALUE is shared by every NONE entry, and
 * RECENTLY uses NEWER.
 */
package com.tordanor.android.library_core.filters

const val NONE_VALUE = "NONE"
const val PENDING_VALUE = "PENDING"
const val READY_VALUE = "READY"
const val ERROR_VALUE = "ERROR"
const val SCHEDULED_VALUE = "SCHEDULED"
const val RETRY_VALUE = "RETRY"
const val DESCENDING_VALUE = "DESC"
const val ASCENDING_VALUE = "ASC"
const val RECENTLY_VALUE = "NEWER"
const val OLDEST_VALUE = "OLDEST"
