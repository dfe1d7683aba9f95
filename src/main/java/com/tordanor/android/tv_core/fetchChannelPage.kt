/*
 * Passes a channel page request straight to the repository held by tvUseCase and returns its
 * result unchanged.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.tv_core.TvCategory

suspend fun fetchChannelPage(
    tvUseCase: TvUseCase,
    category: TvCategory,
    startPosition: Int,
    pageSize: Int,
    searchString: String?
) = tvUseCase.tVRepository.getChannelsForCategoryByPage(
    category,
    startPosition,
    pageSize,
    searchString,
)
