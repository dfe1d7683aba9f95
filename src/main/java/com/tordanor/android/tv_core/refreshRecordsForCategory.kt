/*
 * Forwards a record refresh for one category page straight to the repository and returns its
 * result unchanged.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.tv_core.TvCategory

suspend fun refreshRecordsForCategory(
    tvUseCase: TvUseCase,
    category: TvCategory,
    startPosition: Int,
    pageSize: Int,
    searchString: String?
) = tvUseCase.tVRepository.refreshRecords(category, startPosition, pageSize, searchString)
