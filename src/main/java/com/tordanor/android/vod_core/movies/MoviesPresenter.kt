/*
 * Declares the callbacks through which loaded categories, recommended movies, and main page or
 * category page content are handed to the movie screen.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory

interface MoviesPresenter {

    /**
     * The out projection accepts a DataResult of any List subtype of MovieCategory.
     */
    fun refreshCategoryList(dataResult: DataResult<out List<MovieCategory>>)
    fun refreshRecommended(movies: List<Movie>)
    fun refreshMoviesMainPageContent(movies: Pair<Int, Map<Int, List<Vod>>>)
    fun refreshMoviesCategoryPageContent(movies: Pair<Int, Map<Int, List<Vod>>>)
}
