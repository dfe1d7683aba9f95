/*
 * Declares handlers for each kind of movie data result: the category list, one page of a category,
 * a main page row for a category, and a movie URL.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

interface MoviesResultStrategy {

    /**
     * Receives the full category list in one result, with a flag passed alongside it.
     */
    fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean)
    /**
     * Unlike the main page variant, the already cached pages are passed in with each call.
     */
    fun manageMovieCategoryPageResult(category: MovieCategory, dataResult: DataResult<Content<Movie>>, movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>)
    /**
     * Takes a plain Vod list, not a paged Content, and gets no page cache, unlike the category
     * page variant.
     */
    fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>)
    fun manageMovieUrl(dataResult: DataResult<MovieUrl>)
}
