/*
 * Featured-carousel and banner types: the carousel kinds, one carousel item with its order, the
 * banner content and resource kinds, and a banner result carrying its auto-scroll setting and
 * list.
 */
package com.tordanor.android.base_core.domain.media

import com.tordanor.android.base_core.domain.BaseNameEntity

enum class FeaturedCarouselType { TV_CHANNEL, TV_SHOW, VOD }

data class FeaturedCarouselContentEntity(
    val carouselId: Int,
    val contentItemId: Int,
    val contentType: String?,
    val order: Int?,
    val baseNameEntity: BaseNameEntity?
)

/** The banner content kinds, compared by name with BannersContentEntity.contentType. */
enum class BannersType {
    VOD, VOD_CATEGORY, VOD_SUBCATEGORY, TV_SHOW, TV_SHOW_CATEGORY, TV_SHOW_SUBCATEGORY, TV_CHANNEL, TV_CATEGORY, TV_SUBCATEGORY
}

/** Compared by name with BannersContentEntity.resourceType. */
enum class BannersResourceType { WITHOUT_LINK }

data class BannersNetResult(val autoScrollEnabled: Boolean, val autoScrollIn: Int, val bannersList: List<BannersContentEntity>)
