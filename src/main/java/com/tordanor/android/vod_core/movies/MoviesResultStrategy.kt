package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

interface MoviesResultStrategy {

    fun manageMovieCategoryResult(dataResult: DataResult<out List<MovieCategory>>, isNeedLastAdded: Boolean)
    /**
     * Unlike the main page variant, both category and dataResult may be null, and the already
     * cached pages are passed in with each call.
     */
    fun manageMovieCategoryPageResult(category: MovieCategory?, dataResult: DataResult<Content<Movie>>?, movieCategoriesContentPageCache: Map<Int, List<Vod>>)
    fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<out List<Vod>>)
    fun manageMovieUrl(dataResult: DataResult<MovieUrl?>)
}
