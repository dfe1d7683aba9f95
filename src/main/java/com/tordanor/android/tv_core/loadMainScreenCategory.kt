package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory

/**
 * Loads one category's content for the main screen, stores it in resultData under the category id
 * when it arrived, then hands the result to the strategy.
 */
suspend fun loadMainScreenCategory(
    tvUseCase: TvUseCase,
    category: TvCategory,
    isNeedSeeAllButton: Boolean,
    resultData: MutableMap<Int, List<BaseNameEntity>>
) {
    // Any exception from the repository becomes an error result instead of propagating.
    val result = try {
        tvUseCase.tVRepository.getCategoryContentForMainScreen(
            category,
            36,
            isNeedSeeAllButton,
        )
    } catch (ex: Exception) {
        DataResult.error(ex.message, null, ex)
    }
    result.data?.let { resultData[category.id] = it }
    tvUseCase.strategy.manageLiveMainScreenResult(category, result)
}
