/*
 * Converts network responses for movies, TV shows, seasons, episodes, continue-watching entries,
 * on-demand categories and playback URLs into domain and VOD-core models. Each paged mapper copies
 * the paging fields of ContentResponse into a new Content unchanged and maps only the item list; a
 * null item list becomes an empty list. Most single-item mappers repeat the field mapping of their
 * paged counterpart, so a change to one side needs the same change on the other. All functions are
 * stateless extension functions, and the two category mappers call themselves on each
 * sub-category.
 */
package com.tordanor.android.data_net.vods

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.movie.entity.MovieContentItemResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowEpisodeResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowItemResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowSeasonResponse
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

/**
 * Compared with each continue-watching entry's contentType using exact, case-sensitive string
 * equality.
 */
private val episodeType = "EPISODE"

/**
 * An entry whose contentType equals this value is mapped to a Movie.
 */
private val vodType = "VOD"

/**
 * Maps every item to a Movie with the same rules as transformToMovie, written out again inline
 * rather than calling it.
 */
fun ContentResponse<MovieContentItemResponse>.transformToMovies(): Content<Movie> {
    return Content(
        number = this.number,
        size = this.size,
        last = this.last,
        totalPages = this.totalPages,
        first = this.first,
        content = this.content?.map { movieContentItem ->
            movieContentItem.run {
                // Fields added to Movie must be added here and in transformToMovie so that paged
                // and single results match.
                Movie(
                    id = id,
                    name = name,
                    img = imageUrl,
                    description = description,
                    length = length,
                    ageRating = ageRatings,
                    year = year,
                    price = price,
                    resolution = (resolution2 ?: resolution)?.removePrefix("_"),
                    orderType = orderType,
                    stars = stars,
                    directors = directors,
                    imageBackgroundUrl = imageBackgroundUrl,
                    imageHorizontalUrl = imageHorizontalUrl,
                    latestPosition = stoppedTime.toLong(),
                    trailerPresent = trailerPresent ?: false,
                    watched = watched ?: false,
                    isBlockedByAcl = crutchForAclVariable,
                    isFavorite = favorite)
            }
        } ?: emptyList(),
        totalElements = totalElements,
        numberOfElements = numberOfElements)
}

/**
 * resolution2 wins over resolution when non-null, and one leading underscore is removed, so "_HD"
 * becomes "HD" and "4K" stays "4K"; if both are null the result is null. A null trailerPresent or
 * watched becomes false, and stoppedTime is widened to Long for latestPosition.
 */
fun MovieContentItemResponse.transformToMovie(): Movie {
    return Movie(
        id = id,
        name = name,
        img = imageUrl,
        description = description,
        length = length,
        ageRating = ageRatings,
        year = year,
        price = price,
        resolution = (resolution2 ?: resolution)?.removePrefix("_"),
        orderType = orderType,
        stars = stars,
        directors = directors,
        imageBackgroundUrl = imageBackgroundUrl,
        imageHorizontalUrl = imageHorizontalUrl,
        latestPosition = stoppedTime.toLong(),
        trailerPresent = trailerPresent ?: false,
        watched = watched ?: false,
        isFavorite = favorite,
        isBlockedByAcl = crutchForAclVariable)
}

/**
 * Maps each show with the same rules as the single TvShowItemResponse.transformToTvShow, including
 * the zeroed counts.
 */
fun ContentResponse<TvShowItemResponse>.transformToTvShow(): Content<TvShow> {
    return Content(
        number = number,
        size = size,
        last = last,
        totalPages = totalPages,
        first = first,
        content = content?.map {
            TvShow(
                id = it.id,
                name = it.name,
                backgroundImageUrl = it.backgroundImageUrl,
                description = it.description,
                portraitImageUrl = it.portraitImageUrl,
                ageRatings = it.ageRatings,
                year = it.year,
                isBlockedByAcl = it.isBlockedByAcl,
                directors = it.directors,
                landscapeImageUrl = it.landscapeImageUrl,
                isWithSeason = it.isWithSeason,
                isTrailerExists = it.isTrailerExists,
                stars = it.stars,
                isFavorite = it.isFavorite,
                // Counts are hidden for shows blocked by ACL
                seasonCount = if (!it.isBlockedByAcl) it.seasonCount else 0,
                episodeCount = if (!it.isBlockedByAcl) it.episodeCount else 0)
        } ?: emptyList(),
        totalElements = totalElements,
        numberOfElements = numberOfElements
    )
}

/**
 * When isBlockedByAcl is true, seasonCount and episodeCount become 0 whatever the response holds;
 * a blocked show with 3 seasons and 24 episodes maps to 0 and 0.
 */
fun TvShowItemResponse.transformToTvShow(): TvShow {
    return TvShow(
        id = id,
        name = name,
        backgroundImageUrl = backgroundImageUrl,
        description = description,
        portraitImageUrl = portraitImageUrl,
        ageRatings = ageRatings,
        year = year,
        isBlockedByAcl = isBlockedByAcl,
        directors = directors,
        landscapeImageUrl = landscapeImageUrl,
        isWithSeason = isWithSeason,
        isTrailerExists = isTrailerExists,
        stars = stars,
        isFavorite = isFavorite,
        seasonCount = if (!isBlockedByAcl) seasonCount else 0,
        episodeCount = if (!isBlockedByAcl) episodeCount else 0)
}

/**
 * Season items are copied field for field with no defaults or reshaping.
 */
fun ContentResponse<TvShowSeasonResponse>.transformToTvShowSeasons(): Content<TvShowSeason> {
    return Content(
        number = number,
        size = size,
        last = last,
        totalPages = totalPages,
        first = first,
        content = content?.map {
            TvShowSeason(
                id = it.id,
                name = it.name,
                description = it.description,
                year = it.year,
                stars = it.stars,
                directors = it.directors,
                displayNumber = it.displayNumber,
                sortOrder = it.sortOrder)
        } ?: emptyList(),
        totalElements = totalElements,
        numberOfElements = numberOfElements)
}

/**
 * Same field mapping as the paged season mapper, applied to one season.
 */
fun TvShowSeasonResponse.transformToTvShowSeason(): TvShowSeason {
    return TvShowSeason(
        id = id,
        name = name,
        description = description,
        year = year,
        stars = stars,
        directors = directors,
        displayNumber = displayNumber,
        sortOrder = sortOrder)
}

/**
 * Produces a mixed list of Vod: a contentType equal to vodType gives a Movie, one equal to
 * episodeType gives a TvShowDashboardEpisode, and any other value, including null, also gives a
 * Movie. The output keeps the order of the response items.
 */
fun ContentResponse<VodContinueWatchingResponse>.transformToVodContinueWatching(): Content<Vod> {
    return Content(
        number = number,
        size = size,
        last = last,
        totalPages = totalPages,
        first = first,
        content = run {
            // The list is built with forEach because items of different Vod subtypes are added; if
            // content is null the loop never runs and the list stays empty.
            val result = arrayListOf<Vod>()
            content?.forEach {
                if (it.contentType == vodType) {
                    result.add(
                        Movie(
                            id = it.contentId,
                            name = it.contentName,
                            img = it.portraitImageUrl,
                            length = it.length,
                            imageBackgroundUrl = it.backgroundImageUrl,
                            imageHorizontalUrl = it.landscapeImageUrl,
                            latestPosition = it.stoppedTime.toLong(),
                            isFavorite = it.isFavorite ?: false,
                            isBlockedByAcl = it.isBlockedByAcl ?: false))
                } else if (it.contentType == episodeType) {
                    // A season is built only when isWithSeason is exactly true; false or null
                    // leaves the episode without a season. A missing seasonId becomes -1 and a
                    // missing seasonName becomes an empty string.
                    val season: TvShowSeason? = if (it.isWithSeason == true) {
                        TvShowSeason(
                            displayNumber = it.seasonNumber,
                            name = it.seasonName ?: "",
                            id = it.seasonId ?: -1
                        )
                    } else {
                        null
                    }
                    // The episode reuses the entry's contentId and contentName as its own id and
                    // name, and converts stoppedTime to Long for latestPosition.
                    val episode: TvShowEpisode = TvShowEpisode(
                        displayNumber = it.episodeNumber,
                        id = it.contentId,
                        name = it.contentName,
                        backgroundImageUrl = it.backgroundImageUrl,
                        landscapeImageUrl = it.landscapeImageUrl,
                        portraitImageUrl = it.portraitImageUrl,
                        length = it.length,
                        latestPosition = it.stoppedTime.toLong())
                    // Only id, name, isWithSeason and isFavorite are filled in; a missing tvShowId
                    // becomes -1, a missing tvShowName becomes an empty string, and a null
                    // isFavorite becomes false.
                    val tvShow: TvShow = TvShow(
                        id = it.tvShowId ?: -1,
                        name = it.tvShowName ?: "",
                        isWithSeason = it.isWithSeason,
                        isFavorite = it.isFavorite ?: false,
                    )
                    // Arguments are passed by position, so their order must follow the
                    // TvShowDashboardEpisode constructor: season, show, episode, then the entry's
                    // contentId and contentName.
                    result.add(TvShowDashboardEpisode(
                        season,
                        tvShow,
                        episode,
                        it.contentId,
                        it.contentName))
                } else {
                    // Any other content type is shown as a movie
                    result.add(
                        Movie(
                            id = it.contentId,
                            name = it.contentName,
                            img = it.portraitImageUrl,
                            length = it.length,
                            imageBackgroundUrl = it.backgroundImageUrl,
                            imageHorizontalUrl = it.landscapeImageUrl,
                            latestPosition = it.stoppedTime.toLong(),
                            isFavorite = it.isFavorite ?: false,
                            isBlockedByAcl = it.isBlockedByAcl ?: false))
                }
            }
            // This list is the value of run and becomes the content of the returned Content.
            result
        },
        totalElements = totalElements,
        numberOfElements = numberOfElements)
}

/**
 * Unlike the movie mappers, only resolution is read here, with one leading underscore removed;
 * there is no fallback field.
 */
fun ContentResponse<TvShowEpisodeResponse>.transformToTvShowEpisodes(): Content<TvShowEpisode> {
    return Content(
        number = number,
        size = size,
        last = last,
        totalPages = totalPages,
        first = first,
        content = content?.map {
            // Fields added to TvShowEpisode must be added here and in the single-episode mapper so
            // that both paths agree.
            TvShowEpisode(
                id = it.id,
                name = it.name,
                backgroundImageUrl = it.backgroundImageUrl,
                description = it.description,
                portraitImageUrl = it.portraitImageUrl,
                landscapeImageUrl = it.landscapeImageUrl,
                latestPosition = it.stoppedTime.toLong(),
                directors = it.directors,
                sortOrder = it.sortOrder,
                displayNumber = it.displayNumber,
                watched = it.watched,
                resolution = it.resolution?.removePrefix("_"),
                releaseTime = it.releaseTime,
                length = it.length,
                stars = it.stars)
        } ?: emptyList(),
        totalElements = totalElements,
        numberOfElements = numberOfElements)
}

/**
 * Same mapping as the paged episode mapper: stoppedTime widened to Long and one leading underscore
 * removed from resolution.
 */
fun TvShowEpisodeResponse.transformToTvShowEpisode(): TvShowEpisode {
    return TvShowEpisode(
        id = id,
        name = name,
        backgroundImageUrl = backgroundImageUrl,
        description = description,
        portraitImageUrl = portraitImageUrl,
        landscapeImageUrl = landscapeImageUrl,
        latestPosition = stoppedTime.toLong(),
        directors = directors,
        sortOrder = sortOrder,
        displayNumber = displayNumber,
        watched = watched,
        resolution = resolution?.removePrefix("_"),
        releaseTime = releaseTime,
        length = length,
        stars = stars)
}

/**
 * Builds the category tree depth first by calling itself on each sub-category. A null
 * subOnDemandCategories stays null instead of becoming an empty list, so leaf categories can carry
 * null subCategories.
 */
fun OnDemandCategoryResponse.transformToMovieCategory(): MovieCategory {
    return MovieCategory(
        sortOrder = sortOrder,
        name = name,
        parentCategory = parentCategory,
        id = id,
        views = views,
        subCategories = subOnDemandCategories?.map {
            // Each child goes through the same function, so nesting of any depth is kept.
            it.transformToMovieCategory()
        })
}

/**
 * Same recursive mapping as transformToMovieCategory, producing TvShowCategory nodes at every
 * level.
 */
fun OnDemandCategoryResponse.transformToTvShowCategory(): TvShowCategory {
    return TvShowCategory(
        sortOrder = sortOrder,
        name = name,
        parentCategory = parentCategory,
        id = id,
        views = views,
        subCategories = subOnDemandCategories?.map {
            it.transformToTvShowCategory()
        })
}

/**
 * The id comes from the caller, not from the response; playbackUrl and drm are copied as they are.
 */
fun UrlResponse.transform(id: Int): MovieUrl {
    return MovieUrl(
        id = id,
        playbackUrl = playbackUrl,
        drm = drm)
}

/**
 * Same as the movie URL mapper, but wraps the caller's id and the response fields in a TvShowUrl.
 */
fun UrlResponse.transformToTvShowUrl(id: Int): TvShowUrl {
    return TvShowUrl(
        id = id,
        playbackUrl = playbackUrl,
        drm = drm)
}

/**
 * The caller's recordId becomes the LibraryUrl id, with playbackUrl and drm taken from the
 * response.
 */
fun UrlResponse.transformToLibraryUrl(recordId: Int): LibraryUrl {
    return LibraryUrl(
        id = recordId,
        playbackUrl = playbackUrl,
        drm = drm)
}
