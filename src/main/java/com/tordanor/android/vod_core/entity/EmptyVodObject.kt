package com.tordanor.android.vod_core.entity

import com.tordanor.android.base_core.domain.movie.Vod

/**
 * Placeholder tile of a row that has no content.
 */
class EmptyVodObject(override val id: Int = -1, override val name: String? = null) : Vod
