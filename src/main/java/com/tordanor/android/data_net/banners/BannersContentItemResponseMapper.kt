/*
 * Turns a banner bundle from the network into a BannersContentEntity, mapping its embedded content
 * item to a movie, TV show, channel or one of three category types.
 * transformToBannersContentEntities reads the bundle's contentType and dispatches to one of the
 * six extension mappers below. Each mapper copies fields from the same BannerContentItemResponse,
 * and the movie and TV show category mappers recurse into subCategories.
 */
package com.tordanor.android.data_net.banners

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.media.BannersType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.data_net.banners.entity.BannerContentItemResponse
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

/**
 * The landscape image maps to backgroundImageUrl and the response's backgroundImageUrl maps to
 * landscapeImageUrl.
 */
fun BannerContentItemResponse.transformToTvShow(): TvShow {
    return TvShow(
            backgroundImageUrl = landscapeImageUrl,
            isTrailerExists = isTrailerExists,
            year = year,
            portraitImageUrl = portraitImageUrl,
            directors = directors,
            name = name,
            description = description,
            ageRatings = ageRatings,
            id = id,
            stars = stars,
            isWithSeason = isWithSeason,
            landscapeImageUrl = backgroundImageUrl,
            seasonCount = seasonCount,
            episodeCount = episodeCount
    )
}

/**
 * A missing watched or trailer flag counts as false.
 */
fun BannerContentItemResponse.transformToMovie(): Movie {
    // stoppedTime is converted with toLong() to fill latestPosition.
    return Movie(
            id = id,
            name = name,
            img = imageUrl,
            description = description,
            length = length,
            ageRating = ageRatings,
            orderType = orderType,
            year = year,
            directors = directors,
            stars = stars,
            resolution = resolution,
            watched = watched ?: false,
            price = price,
            trailerPresent = trailerPresent ?: false,
            latestPosition = stoppedTime.toLong(),
            imageBackgroundUrl = imageBackgroundUrl,
            imageHorizontalUrl = imageHorizontalUrl,
            isBlockedByAcl = isBlockedByAcl
    )
}

/**
 * Unlike the movie flags, a missing locked value defaults to true, so such a channel is treated as
 * locked.
 */
fun BannerContentItemResponse.transformToChannel(): BaseChannel {
    return BaseChannel(
            orderType = orderType,
            epgId = epgId,
            channelNumber = channelNumber,
            liveRewind = liveRewind,
            name = name,
            id = id,
            locked = locked ?: true,
            resolution = resolution,
            logoUrl = logoUrl,
            isBlockedByAcl = isBlockedByAcl
    )
}

/**
 * Only sort order, name and id are carried over; any subCategories on the item are dropped.
 */
fun BannerContentItemResponse.transformToTVCategory(): TvCategory {
    return TvCategory(sortOrder = sortOrder, name = name, id = id)
}


/**
 * Each nesting level is mapped by this same function, so the tree depth matches the response; a
 * null subCategories stays null and an empty list stays empty.
 */
fun BannerContentItemResponse.transformToMovieCategory(): MovieCategory {
    return MovieCategory(
            id = id,
            name = name,
            sortOrder = sortOrder,
            subCategories = subCategories?.map { it.transformToMovieCategory() }
    )
}

/**
 * The third parameter is passed as null positionally, and tvShowQuantity fills views.
 */
fun BannerContentItemResponse.transformToTvShowCategory(): TvShowCategory {
    return TvShowCategory(
            sortOrder = sortOrder,
            name = name,
            null,
            id = id,
            views = tvShowQuantity,
            subCategories = subCategories?.map { it.transformToTvShowCategory() })
}

/**
 * The banner's content is mapped by its contentType; an unknown type leaves it null.
 */
fun transformToBannersContentEntities(bundle: BannerBundleResponse): BannersContentEntity {
    // A null bundle.content yields null content whatever the contentType is; run makes the item
    // the receiver, so the mapper calls below apply to it.
    val content: BaseNameEntity? = bundle.content?.run {
        // Matching compares against enum names, so it is exact and case-sensitive; for example,
        // "TV_SUBCATEGORY" and "TV_CATEGORY" both produce a TvCategory.
        when (bundle.contentType) {
            BannersType.VOD.name -> transformToMovie()
            BannersType.TV_SHOW.name -> transformToTvShow()
            BannersType.TV_CHANNEL.name -> transformToChannel()
            BannersType.TV_CATEGORY.name, BannersType.TV_SUBCATEGORY.name -> transformToTVCategory()
            BannersType.VOD_CATEGORY.name, BannersType.VOD_SUBCATEGORY.name -> transformToMovieCategory()
            BannersType.TV_SHOW_CATEGORY.name, BannersType.TV_SHOW_SUBCATEGORY.name -> transformToTvShowCategory()
            else -> null
        }
    }
    // The remaining bundle fields are copied unchanged, and content may be null here.
    return BannersContentEntity(bundle.id, bundle.sortOrder, bundle.contentType, bundle.resourceType, bundle.mobileBannerUrl,
        bundle.tabletBannerUrl, bundle.tvBannerUrl, content, bundle.link)
}
