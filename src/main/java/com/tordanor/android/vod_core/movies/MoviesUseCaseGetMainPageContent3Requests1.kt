/*
 * Loads one category's main-page row, records it in the shared map under the category id, then
 * hands the raw result to the strategy. The category is marked LOADING first, and a repository
 * exception is logged and turned into an error result, so a failed request still reaches the map
 * and the strategy.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.entity.MovieCategory

internal suspend fun loadMainPageCategory(
    category: MovieCategory,
    muc: MoviesUseCase,
    isNeedSeeAllButton: Boolean,
    resultData: MutableMap<Int, List<Vod>>,
) {
    category.state = VodLoadingState.LOADING
    val dataResult =
        try {
            muc.repository.getCategoryContentForMainPage(
                category,
                muc.model.mainPageSize,
                isNeedSeeAllButton
            )
        } catch (e: Exception) {
            QAUtils.CrashLoggerUtils.log(
                ".MoviesUseCase.repository.getCategoryContentForMainPage($category,${muc.model.mainPageSize},$isNeedSeeAllButton) unsuccessfull $e"
            )
            DataResult.error(e.message, null, e)
        }

    // A failed result, or one without data, stores an empty list, so the category id is always
    // present in the map.
    resultData[category.id] = dataResult.data ?: run {
        QAUtils.CrashLoggerUtils.log(".MoviesUseCase.repository.getCategoryContentForMainPage dataResult.data is null")
        emptyList<Vod>()
    }

    muc.strategy.manageMovieMainPageResult(category, dataResult)
}
