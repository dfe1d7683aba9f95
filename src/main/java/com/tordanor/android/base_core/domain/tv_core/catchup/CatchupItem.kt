/*
 * Mutable holder for a catch-up, its programme lists grouped under Long keys, and their loading
 * state.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.LoadingState

/**
 * The default LinkedHashMap keeps keys in insertion order, and loading starts at
 * READY_FOR_LOADING.
 */
data class CatchupItem(
    var catchup: Catchup,
    var programmesMap: MutableMap<Long, List<CatchupProgramme>> = LinkedHashMap(),
    var programmeState: LoadingState = LoadingState.READY_FOR_LOADING
)
