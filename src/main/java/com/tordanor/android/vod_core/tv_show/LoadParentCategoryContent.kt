/*
 * Fetches one parent category's content, stores the resulting list in the caller's map under the
 * category id, and then hands the full result to the use case's strategy.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

internal suspend fun loadParentCategoryContent(
    tsuc: TvShowUseCase,
    category: TvShowCategory,
    isNeedSeeAllButton: Boolean,
    resultData: MutableMap<Int, List<Vod>>,
) {
    // Any exception from the repository is logged and turned into an error DataResult, so the
    // function still goes on to store an entry and notify the strategy.
    val dataResult = try {
        tsuc.repository.getParentCategoryContent(category, formDefaultZeroPageRequestModel(category.id), isNeedSeeAllButton)
    } catch (exc: Exception) {
        QAUtils.CrashLoggerUtils.log(
            ".TV_SHOW_USECASE.repository.getParentCategoryContent($category,36,$isNeedSeeAllButton)" +
                    " unsuccessfull $exc"
        )
        DataResult.error(exc.message, exception = exc)
    }

    // A null data field, as on an error result, stores an empty list, so the map always gets an
    // entry for this category id.
    val resultList = dataResult.data ?: run {
        QAUtils.CrashLoggerUtils.log(".TV_SHOW_USECASE" + ".repository.getParentCategoryContent dataResult.data is null")
        listOf()
    }

    resultData[category.id] = resultList
    // The strategy receives the original DataResult, including its error status, and not just the
    // list.
    tsuc.strategy.manageTvShowParentCategoryContent(category, dataResult)

}
