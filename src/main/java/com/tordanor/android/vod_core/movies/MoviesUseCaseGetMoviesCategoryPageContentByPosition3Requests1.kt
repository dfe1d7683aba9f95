/*
 * Loads the first page of a category's movies, sized by mainPageSize, and passes the result and
 * page cache to the strategy. The category is marked LOADING first, and an exception becomes an
 * error result, so the strategy still runs.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.entity.MovieCategory

internal suspend fun loadMovieCategoryPage(
    category: MovieCategory,
    muc: MoviesUseCase,
    movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>,
) {
    category.state = VodLoadingState.LOADING
    val dataResult = try {
        muc.repository.getMovieList(0, muc.model.mainPageSize.toString(), category.id, null, false)
    } catch (e: Exception) {
        DataResult.error(e.message, null, e)
    }
    muc.strategy.manageMovieCategoryPageResult(category, dataResult, movieCategoriesContentPageCache)
}
