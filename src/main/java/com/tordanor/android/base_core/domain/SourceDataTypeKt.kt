/*
 * Resolves a numeric source id back into its SourceDataType singleton by comparing it with each
 * object's typeId in turn. All 22 objects have a branch, so every id from 1 through 22 maps back
 * to its own object. The JvmName keeps Java callers on SourceDataTypeKt.
 */
@file:JvmName("SourceDataTypeKt")

package com.tordanor.android.base_core.domain

/**
 * Each branch compares against the object's own typeId rather than a literal number, so this
 * lookup follows any id change in SourceDataType. A newly added object needs its own branch here,
 * or its id will resolve to the fallback below.
 */
fun getTypeById(typeId: Long): SourceDataType {
    return when {
        typeId == SourceDataType.TvRecentlyWatchedType.typeId -> {
            SourceDataType.TvRecentlyWatchedType
        }
        typeId == SourceDataType.TvMostWatchedType.typeId -> {
            SourceDataType.TvMostWatchedType
        }
        typeId == SourceDataType.CatchupRecentlyWatchedType.typeId -> {
            SourceDataType.CatchupRecentlyWatchedType
        }
        typeId == SourceDataType.LibraryType.typeId -> {
            SourceDataType.LibraryType
        }
        typeId == SourceDataType.MoviesFavoriteType.typeId -> {
            SourceDataType.MoviesFavoriteType
        }
        typeId == SourceDataType.TvShowFavoriteType.typeId -> {
            SourceDataType.TvShowFavoriteType
        }
        typeId == SourceDataType.MoviesContinueWatchingType.typeId -> {
            SourceDataType.MoviesContinueWatchingType
        }
        typeId == SourceDataType.TvShowLastAddedType.typeId -> {
            SourceDataType.TvShowLastAddedType
        }
        typeId == SourceDataType.TvShowContinueWatchingType.typeId -> {
            SourceDataType.TvShowContinueWatchingType
        }
        typeId == SourceDataType.DefaultType.typeId -> {
            SourceDataType.DefaultType
        }
        typeId == SourceDataType.SearchType.typeId -> {
            SourceDataType.SearchType
        }
        typeId == SourceDataType.TrailerType.typeId -> {
            SourceDataType.TrailerType
        }
        typeId == SourceDataType.TvShowRecentlyUpdatedType.typeId -> {
            SourceDataType.TvShowRecentlyUpdatedType
        }
        typeId == SourceDataType.VodContinueWatchingType.typeId -> {
            SourceDataType.VodContinueWatchingType
        }
        typeId == SourceDataType.MoviesWatchedType.typeId -> {
            SourceDataType.MoviesWatchedType
        }
        typeId == SourceDataType.CategoryType.typeId -> {
            SourceDataType.CategoryType
        }
        typeId == SourceDataType.FeaturedTvShowType.typeId -> {
            SourceDataType.FeaturedTvShowType
        }
        typeId == SourceDataType.FeaturedTvType.typeId -> {
            SourceDataType.FeaturedTvType
        }
        typeId == SourceDataType.FeaturedMoviesType.typeId -> {
            SourceDataType.FeaturedMoviesType
        }
        typeId == SourceDataType.FeaturedMoviesTrailerType.typeId -> {
            SourceDataType.FeaturedMoviesTrailerType
        }
        typeId == SourceDataType.MoviesLastAddedType.typeId -> {
            SourceDataType.MoviesLastAddedType
        }
        typeId == SourceDataType.BannerType.typeId -> {
            SourceDataType.BannerType
        }
        else -> {
            SourceDataType.TvRecentlyWatchedType
        }
    }
}
