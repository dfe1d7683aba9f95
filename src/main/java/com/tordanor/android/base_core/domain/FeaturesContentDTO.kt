package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.media.FeaturedCarouselContentEntity
import com.tordanor.android.base_core.domain.media.FeaturedCarouselType

/** One featured carousel: its kind, whether module pages show it, and its items. */
data class FeaturesContentDTO(
    val type: FeaturedCarouselType,
    val isEnabledOnModulePage: Boolean,
    val content: List<FeaturedCarouselContentEntity>
)
