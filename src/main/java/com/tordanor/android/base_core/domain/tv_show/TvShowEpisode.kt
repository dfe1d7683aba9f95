package com.tordanor.android.base_core.domain.tv_show

import com.tordanor.android.base_core.domain.BaseIdEntity

/**
 * Represents entity for episode in tv show
 *
 * [watched] if episode watched
 * [landscapeImageUrl] cover for item
 * */
class TvShowEpisode(
        val displayNumber: String? = null,
        var watched: Boolean? = null,
        val releaseTime: Int? = null,
        val directors: String? = null,
        val sortOrder: Int? = null,
        val length: String? = null,
        val name: String? = null,
        val description: String? = null,
        override val id: Int,
        val stars: String? = null,
        val resolution: String? = null,
        val landscapeImageUrl: String? = null,
        val portraitImageUrl: String? = null,
        val backgroundImageUrl: String? = null,
        var watchedTime: Long? = null,
        var videoDuration: Long? = null,
        var latestPosition: Long? = null
) : BaseIdEntity
