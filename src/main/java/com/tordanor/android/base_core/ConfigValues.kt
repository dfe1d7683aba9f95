/*
 * Mutable global settings for EPG date ranges, cache clearing, the maintenance period and home row
 * size.
 */
package com.tordanor.android.base_core

object ConfigValues {

    var EPG_RANGE_BEFORE_DAYS: Int = 7 // in days
    var EPG_RANGE_AFTER_DAYS: Int = 7 // in days
    var EPG_CLEAR_CASH_INTERVAL_IN_HOURS: Int = 1 // in hours
    var EPG_RANGE_BEFORE_ON_TV_SCREEN_IN_DAYS = 0
    var EPG_RANGE_AFTER_ON_TV_SCREEN_IN_DAYS = 1

    /**
     * 1.15 times DateFormatUtils.ONE_HOUR, in whatever unit that constant uses.
     */
    var MAINTENANCE_INTERVAL: Double = 1.15 * DateFormatUtils.ONE_HOUR

    var MAX_ITEMS_IN_HOME_PAGE_ROW = 36
}
