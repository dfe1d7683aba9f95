/*
 * Describes a TV category, defines its reserved ids and picks the name to display. For the three
 * reserved ids, showedName prefers an explicit override, then a dictionary lookup, then the stored
 * name. Every other id shows the stored name.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.DictionaryProvider

/**
 * Because this is a data class, state takes part in equals, so two copies with the same id but
 * different states are unequal.
 */
data class TvCategory constructor(
    val sortOrder: Int? = null,
    var state: LoadingState? = LoadingState.READY_FOR_LOADING,
    override val name: String? = null,
    override val id: Int
) : BaseNameEntity

/**
 * The reserved ids 0, -1 and -2 each select their own naming branch in showedName.
 */
const val ALL_CATEGORY_TV_CATEGORY_ID = 0
const val ALL_CATEGORY_TV_CATEGORY_NAME = "All"

const val OTHER_CATEGORY_TV_CATEGORY_ID = -1
const val OTHER_CATEGORY_TV_CATEGORY_NAME = "Other"

const val CAROUSELS_CATEGORY_TV_CATEGORY_ID = -2
const val CAROUSELS_CATEGORY_TV_CATEGORY_NAME = "CAROUSELS"

fun TvCategory.showedName(dictionaryProvider: DictionaryProvider? = null,
                          allCategoryName: String? = null,
                          otherCategoryName: String? = null,
                          featuredCarouselTVCategoryName: String? = null): String? {
    return when (id) {
        CAROUSELS_CATEGORY_TV_CATEGORY_ID -> {
            // With no override and no dictionary provider, this falls back to the stored name,
            // which may itself be null.
            val featuredCarouselTVCategoryNewName = featuredCarouselTVCategoryName ?: dictionaryProvider?.getStringFromRes("Featured TV Channels")
            featuredCarouselTVCategoryNewName ?: name
        }

        ALL_CATEGORY_TV_CATEGORY_ID -> {
            allCategoryName ?: dictionaryProvider?.getStringFromRes("ALL") ?: name
        }

        OTHER_CATEGORY_TV_CATEGORY_ID -> {
            otherCategoryName ?: dictionaryProvider?.getStringFromRes("Others") ?: name
        }

        else -> {
            name
        }
    }
}
