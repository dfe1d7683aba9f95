package com.tordanor.android.data_net.banners

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.data_net.banners.entity.BannerContentItemResponse
import com.tordanor.android.vod_core.entity.transformToMovieCategory
import com.tordanor.android.vod_core.entity.transformToTvShowCategory
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

/**
 * The landscape image maps to imageBackgroundUrl and the response's backgroundImageUrl maps to
 * imageHorizontalUrl.
 */
fun BannerContentItemResponse.transformToTvShow(): TvShow {
    return TvShow(
            imageBackgroundUrl = landscapeImageUrl,
            isTrailerPresent = isTrailerExists,
            year = year,
            imageUrl = portraitImageUrl,
            directrs = directors,
            name = name,
            description = description,
            ageRatings = ageRatings,
            id = id,
            stars = stars,
            isWithSeason = isWithSeason,
            imageHorizontalUrl = backgroundImageUrl,
            seasonCount = seasonCount,
            episodeCount = episodeCount
    )
}

/**
 * The bare nulls bind by position. They compile only while every named argument before them stays
 * at its declared constructor position, so reordering breaks this call. A missing watched or
 * trailer flag counts as false.
 */
fun BannerContentItemResponse.transformToMovie(): Movie {
    return Movie(
            id = id,
            name = name,
            imageUrl = imageUrl,
            description = description,
            length = length,
            ageRatings = ageRatings,
            orderType = orderType,
            year = year,
            directors = directors,
            stars = stars,
            resolution = resolution,
            isWatched = watched ?: false,
            price = price,
            isTrailerPresent = trailerPresent ?: false,
            stoppedTime = stoppedTime,
            null,
            null,
            imageBackgroundUrl = imageBackgroundUrl,
            imageHorizontalUrl = imageHorizontalUrl,
            null,
            isBlockedByAcl = isBlockedByAcl
    )
}

/**
 * A missing locked flag maps to true, so the channel is treated as locked unless the server says
 * otherwise.
 */
fun BannerContentItemResponse.transformToChannel(): BaseChannel {
    return BaseChannel(
            orderType = orderType,
            epgId = epgId,
            channelNumber = channelNumber,
            liveRewindValue = liveRewind,
            channelName = name,
            channelId = id,
            isLocked = locked ?: true,
            resolution = resolution,
            logoUrl = logoUrl,
            isBlockedByAcl = isBlockedByAcl
    )
}

fun BannerContentItemResponse.transformToTVCategory(): TvCategory {
    return TvCategory(sortOrder = sortOrder, name = name, id = id)
}


/**
 * A null subCategories list stays null rather than becoming empty. Each sub-item is converted by
 * its own transformToMovieCategory.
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
 * The unnamed null fills the third constructor parameter by position. Keep it there.
 */
fun BannerContentItemResponse.transformToTvShowCategory(): TvShowCategory {
    return TvShowCategory(
            sortOrder = sortOrder,
            name = name,
            null,
            id = id,
            tvShowQuantity = tvShowQuantity,
            subCategories = subCategories?.map { it.transformToTvShowCategory() })
}
