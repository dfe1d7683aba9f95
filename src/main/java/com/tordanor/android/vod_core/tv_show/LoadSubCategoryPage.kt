/*
 * Requests the first page of shows for one subcategory and passes the outcome, success or error,
 * to the strategy together with the shared cache.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

internal suspend fun loadSubCategoryPage(
    category: TvShowCategory,
    tsuc: TvShowUseCase,
    cache: MutableMap<Int, List<Vod>>
): Unit {
    // The state is set before the request, so the category reads LOADING while the call is in
    // progress; this function does not change it afterwards.
    category.state = VodLoadingState.LOADING
    val dataResult = try {
        tsuc.repository.getTvShows(formDefaultZeroPageRequestModel(category.id))
    } catch (exc: Exception) {
        // The exception becomes an error result, so the strategy is still called when the request
        // fails.
        DataResult.error(exc.message, exception = exc)
    }

    tsuc.strategy.manageTvShowSubCategoryPageResult(category, dataResult, cache)
}
