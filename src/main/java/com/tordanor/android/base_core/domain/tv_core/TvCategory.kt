package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState

/**
 * Only the id is required. A new category starts in READY_FOR_LOADING state.
 */
data class TvCategory constructor(
    val sortOrder: Int? = null,
    var state: LoadingState? = LoadingState.READY_FOR_LOADING,
    override val name: String? = null,
    override val id: Int
) : BaseNameEntity
