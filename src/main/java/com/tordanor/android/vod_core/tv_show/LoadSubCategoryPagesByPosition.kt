/*
 * Loads the first pages of several subcategories in parallel on the IO dispatcher and waits for
 * all of them. It then sends one refresh event to the presenter, carrying the page, the shared
 * cache and the validating key.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadSubCategoryPagesByPosition(newSubCategoriesList: List<TvShowCategory>,
                                                    tsuc: TvShowUseCase,
                                                    cache: MutableMap<Int, List<Vod>>,
                                                    startPagePosition: Int,
                                                    validatingKey: Int
) {
    // coroutineScope suspends until every child finishes. If any child throws, the remaining ones
    // are cancelled, the exception propagates, and no refresh event is sent.
    coroutineScope {
        newSubCategoriesList.map {
            async(Dispatchers.IO) {
                loadSubCategoryPage(it, tsuc, cache)
            }
        }.awaitAll()
    }

    // The presenter is nullable. Without one, the loads still run and fill the cache, but nothing
    // is notified. validatingKey is passed through unchanged.
    tsuc.presenter?.refreshEvent(
        TvShowEvent.RefreshTvShowSubCategoryPageContentEvent(
            Triple(getPageByPosition(startPagePosition, 5), cache, validatingKey)
        )
    )
}
