/*
 * One progress record: an optional duration, the latest position and a watched timestamp.
 */
package com.tordanor.android.vod_core.tv_show

data class VodProgressDto(
        val duration: Long?,
        val latestPosition: Long,
        val watchedTime: Long
)
