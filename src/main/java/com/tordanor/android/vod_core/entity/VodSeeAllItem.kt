package com.tordanor.android.vod_core.entity

import com.tordanor.android.base_core.domain.movie.Vod

/**
 * The "See All" tile closing a row; total is the number of items the category holds.
 */
data class VodSeeAllItem(override val id: Int, override val name: String?, val total: Int) : Vod
