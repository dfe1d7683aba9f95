/*
 * Describes one live channel as a MediaEntity, with its number, EPG id, logo and access flags;
 * mediaType and mediaStatisticsType default to Chanel and TV.
 */
package com.tordanor.android.base_core.domain.tv_core.live

import com.tordanor.android.base_core.domain.media.MediaEntity
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.MediaType

/**
 * Only id and locked lack defaults, so every caller must supply both.
 */
data class BaseChannel(
    val orderType: String? = null,
    val epgId: String? = null,
    val channelNumber: Int? = null,
    var liveRewind: Boolean? = null,
    override val name: String? = null,
    override val id: Int,
    val locked: Boolean,
    val resolution: String? = null,
    val logoUrl: String? = null,
    val isChatAllowed: Boolean = false,
    var lastUpdatedTime: Long = 0L,
    override val mediaType: MediaType = MediaType.Chanel,
    override val mediaStatisticsType: MediaStatisticsType = MediaStatisticsType.TV,
    val isBlockedByAcl: Boolean = false,
) : MediaEntity
