package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

object Utils {
    /** The programme running now, or null. */
    fun getCurrentProgramme(programmes: List<BaseEpgProgramme>?): BaseEpgProgramme? {
        val now = System.currentTimeMillis()
        return programmes?.firstOrNull { it.startMillis <= now && now < it.stopMillis }
    }
}

/** The "see all" tile closing a category row; itemsInCategory is the category's channel count. */
data class LiveSeeAllItem(val categoryId: Int, override val name: String?, val itemsInCategory: Int) : BaseNameEntity {
    override val id: Int get() = categoryId
}

data class PosterItem(val imageUrl: String, val title: String, val link: String)
