/*
 * Supplies a MoviesResultStrategy whose every handler does nothing, so results for category pages,
 * the main page, movie URLs and category lists are discarded.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

internal class StubMoviesResultStrategy : MoviesResultStrategy {
    /**
     * The page cache is left untouched, so no category gets content through this strategy.
     */
    override fun manageMovieCategoryPageResult(category: MovieCategory, dataResult: DataResult<Content<Movie>>, movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>) {

    }

    override fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>) {

    }

    override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {

    }

    override fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean) {

    }
}
