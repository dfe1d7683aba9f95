/*
 * Turns the main screen's per-type row data into the ordered rows each layout shows. The two lists
 * fix the row order. Every function walks its list rather than the map, so the map's own order
 * never matters, and types absent from the list are dropped. Entries that are missing, null or
 * empty produce no row.
 */
package com.tordanor.android.mainscreen_ui.presentation

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobileMainRowsDataModel

val rowTypes: List<SourceDataType> = listOf(
        SourceDataType.FeaturedTvType,
        SourceDataType.FeaturedMoviesType,
        SourceDataType.FeaturedTvShowType,
        SourceDataType.TvShowRecentlyUpdatedType,
        SourceDataType.TvRecentlyWatchedType,
        SourceDataType.VodContinueWatchingType,
        SourceDataType.CatchupRecentlyWatchedType,
        SourceDataType.MoviesFavoriteType,
        SourceDataType.TvShowFavoriteType,
        SourceDataType.MoviesLastAddedType,
        SourceDataType.TvShowLastAddedType,
        SourceDataType.MoviesWatchedType,
        SourceDataType.BannerType,
)

/**
 * Row order for the map-based variant: unlike rowTypes, it includes TvMostWatchedType and
 * LibraryType and omits TvShowRecentlyUpdatedType and MoviesWatchedType.
 */
val rowTypesAtb: List<SourceDataType> = listOf(
        SourceDataType.FeaturedTvType,
        SourceDataType.FeaturedMoviesType,
        SourceDataType.FeaturedTvShowType,
        SourceDataType.TvMostWatchedType,
        SourceDataType.VodContinueWatchingType,
        SourceDataType.MoviesFavoriteType,
        SourceDataType.TvShowFavoriteType,
        SourceDataType.TvRecentlyWatchedType,
        SourceDataType.CatchupRecentlyWatchedType,
        SourceDataType.MoviesLastAddedType,
        SourceDataType.TvShowLastAddedType,
        SourceDataType.LibraryType,
        SourceDataType.BannerType,
)

/**
 * Example: if FeaturedTvType holds three items, MoviesFavoriteType holds an empty list and
 * BannerType holds two items, this yields one FeaturedTvType row, while transformToModelMobile
 * also adds a BannerType row at the end.
 */
fun transformToAdapterModelMobile(data: Map<SourceDataType, List<BaseNameEntity>>): List<MobileMainRowsDataModel> {
    val res = ArrayList<MobileMainRowsDataModel>()

    rowTypes.forEach { rowType ->
        if (rowType == SourceDataType.BannerType) return@forEach
        data.get(rowType)?.let {
            if (data[rowType].isNullOrEmpty()) return@let
            res.add(MobileMainRowsDataModel(rowType, it))
        }
    }
    return res
}

fun transformToModelMobile(data: Map<SourceDataType, List<BaseNameEntity>>): List<MobileMainRowsDataModel> {
    val res = ArrayList<MobileMainRowsDataModel>()

    rowTypes.forEach { rowType ->
        data.get(rowType)?.let {
            if (data[rowType].isNullOrEmpty()) return@let
            res.add(MobileMainRowsDataModel(rowType, it))
        }
    }
    return res
}

/**
 * Builds a LinkedHashMap so that iterating the result keeps the rowTypesAtb order for the caller.
 */
fun transformToAdapterModelAtb(data: Map<SourceDataType, List<BaseNameEntity>>): Map<SourceDataType, List<BaseNameEntity>> {
    val res = LinkedHashMap<SourceDataType, List<BaseNameEntity>>()

    rowTypesAtb.forEach { rowType ->
        data.get(rowType)?.let {
            if (data[rowType].isNullOrEmpty()) return@let
            res[rowType] = it
        }
    }
    return res
}
