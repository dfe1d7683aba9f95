/*
 * Pairs a VOD category with a list of its child items, which stays null until someone assigns it.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common.entity

import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.entity.VodCategory

data class MobileVodParentModel(
    val category: VodCategory,
    var children: List<Vod>? = null
)
