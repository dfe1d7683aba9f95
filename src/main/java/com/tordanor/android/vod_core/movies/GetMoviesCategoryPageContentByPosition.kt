/*
 * Loads one page of content for each given movie subcategory in parallel on the IO dispatcher,
 * passing every load the shared page cache, and then asks the presenter to refresh with that
 * cache.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.base_core.domain.movie.Vod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun getMoviesCategoryPageContentByPosition(
        scope: CoroutineScope,
        muc: MoviesUseCase,
        newSubCategoriesList: List<MovieCategory>,
        movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>,
        startPagePosition: Int,
        validatingKey: Int
) {
    // All loads are awaited before the refresh event, so the event goes out only after every
    // category has finished; the same cache map is handed to each concurrent load.
    newSubCategoriesList.map { category ->
        scope.async(Dispatchers.IO) {
            loadMovieCategoryPage(category, muc, movieCategoriesContentPageCache)
        }
    }.awaitAll()

    // No event is sent if the presenter is null. The event carries the page number derived from
    // startPagePosition and rowPageSize, the cache and the unchanged validatingKey.
    muc.presenter?.refreshEvent(MovieEvent.RefreshMoviesCategoryPageContentEvent(
            Triple(
                    getPageByPosition(startPagePosition, muc.model.rowPageSize),
                    movieCategoriesContentPageCache,
                    validatingKey
            )
    ))
}
