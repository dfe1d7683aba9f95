/*
 * Tags each content source, such as watch history, favorites, featured rows, search or banners,
 * with a fixed numeric id. The ids run from 1 to 22 with no repeats. Because of that, getTypeById
 * can turn a stored or received id back into exactly one singleton object.
 */
package com.tordanor.android.base_core.domain

/**
 * typeId is the number that identifies the source, so changing a value here also changes which
 * object getTypeById returns for that number.
 */
sealed class SourceDataType(open val typeId: Long) {
    object TvRecentlyWatchedType : SourceDataType(16L)
    object TvMostWatchedType : SourceDataType(15L)
    object CatchupRecentlyWatchedType : SourceDataType(14L)
    object LibraryType : SourceDataType(13L)
    object VodContinueWatchingType : SourceDataType(12L)
    object MoviesContinueWatchingType : SourceDataType(11L)
    object MoviesFavoriteType : SourceDataType(10L)
    object MoviesLastAddedType : SourceDataType(9L)
    object MoviesWatchedType : SourceDataType(8L)
    object TvShowLastAddedType : SourceDataType(7L)
    object TvShowFavoriteType : SourceDataType(6L)
    object TvShowRecentlyUpdatedType : SourceDataType(5L)
    object TvShowContinueWatchingType : SourceDataType(4L)
    object DefaultType : SourceDataType(1L)
    object SearchType : SourceDataType(2L)
    object TrailerType : SourceDataType(3L)
    object CategoryType : SourceDataType(17L)
    object FeaturedTvType : SourceDataType(18L)
    object FeaturedMoviesType : SourceDataType(19L)
    object FeaturedTvShowType : SourceDataType(20L)
    object FeaturedMoviesTrailerType : SourceDataType(21L)
    object BannerType : SourceDataType(22L)
}
