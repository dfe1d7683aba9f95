/*
 * Maps a featured-carousel response into a FeaturesContentDTO by matching its type string against
 * FeaturedCarouselType names and converting each content item with the mapper that fits that type.
 * Each branch sets the carousel type and builds the entity list together, and an unmatched type
 * string yields a TV_SHOW DTO with no content.
 */
package com.tordanor.android.data_net.carousels

import com.tordanor.android.base_core.domain.FeaturesContentDTO
import com.tordanor.android.base_core.domain.media.FeaturedCarouselContentEntity
import com.tordanor.android.base_core.domain.media.FeaturedCarouselType
import com.tordanor.android.data_net.tv.entity.transform
import com.tordanor.android.data_net.vods.transformToMovie
import com.tordanor.android.data_net.vods.transformToTvShow

fun FeaturedCarouselsResponse.transformToFeaturedCarouselContentEntities(): FeaturesContentDTO {
    // Declared without a value and assigned exactly once in each when branch, which the compiler
    // checks before the return reads it.
    val featuredCarouselType: FeaturedCarouselType
    val entities: List<FeaturedCarouselContentEntity> = when (type) {
        FeaturedCarouselType.TV_CHANNEL.name -> {
            featuredCarouselType = FeaturedCarouselType.TV_CHANNEL
            // Each item keeps its own id, content type and order; if its channel is null the
            // entity is still built with a null baseNameEntity. The TV_SHOW and VOD branches do
            // the same with tvShow and movie.
            content.map { itContentResponse ->
                FeaturedCarouselContentEntity(
                    carouselId = id,
                    contentItemId = itContentResponse.contentItemId,
                    contentType = itContentResponse.contentType,
                    order = itContentResponse.order,
                    baseNameEntity = itContentResponse.channel?.transform()
                )
            }
        }
        FeaturedCarouselType.TV_SHOW.name -> {
            featuredCarouselType = FeaturedCarouselType.TV_SHOW
            content.map { itContentResponse ->
                FeaturedCarouselContentEntity(
                    carouselId = id,
                    contentItemId = itContentResponse.contentItemId,
                    contentType = itContentResponse.contentType,
                    order = itContentResponse.order,
                    baseNameEntity = itContentResponse.tvShow?.transformToTvShow()
                )
            }
        }
        FeaturedCarouselType.VOD.name -> {
            featuredCarouselType = FeaturedCarouselType.VOD
            content.map { itContentResponse ->
                FeaturedCarouselContentEntity(
                    carouselId = id,
                    contentItemId = itContentResponse.contentItemId,
                    contentType = itContentResponse.contentType,
                    order = itContentResponse.order,
                    baseNameEntity = itContentResponse.movie?.transformToMovie()
                )
            }
        }
        else -> {
            featuredCarouselType = FeaturedCarouselType.TV_SHOW
            emptyList()
        }
    }

    // A missing isEnabledOnModulePage flag counts as enabled.
    return FeaturesContentDTO(
        type = featuredCarouselType,
        isEnabledOnModulePage = isEnabledOnModulePage ?: true,
        content = entities
    )
}
