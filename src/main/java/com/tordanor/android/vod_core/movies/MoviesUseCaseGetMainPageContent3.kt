/*
 * Fetches main-page rows for a list of movie categories in parallel, then sends the presenter one
 * refresh event holding all of them. Each category runs on Dispatchers.IO as an async child of the
 * given scope and writes into the shared resultData map.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineScope

internal suspend fun loadMainPageContent(
    scope: CoroutineScope,
    newCategoriesList: List<MovieCategory>,
    muc: MoviesUseCase,
    isNeedSeeAllButton: Boolean,
    resultData: MutableMap<Int, List<Vod>>,
    startPagePosition: Int,
    validatingKey: Int
) {
    val jobList = newCategoriesList.map { category ->
        scope.async(Dispatchers.IO) {
            loadMainPageCategory(category, muc, isNeedSeeAllButton, resultData)
        }
    }

    // Waits for every fetch so the event never carries a partly filled map.
    jobList.awaitAll()
    muc.presenter?.refreshEvent(
        MovieEvent.RefreshMoviesMainPageContentEvent(
            Triple(
                getPageByPosition(startPagePosition, muc.model.rowPageSize), resultData, validatingKey
            )
        )
    )
}
