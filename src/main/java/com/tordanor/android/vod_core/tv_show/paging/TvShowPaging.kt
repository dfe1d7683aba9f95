/*
 * Builds paging sources for TV shows, their seasons and their episodes on top of PagingEngine.
 * Each public function encodes its arguments into a string key, wraps its request lambda as a
 * (page, pageSize) loader and hands both to getTvShowPaging. getTvShowPaging reuses the source
 * stored in pagingObjectsStorage under that key, or builds a new PagingSourceImpl around a
 * TvShowPagingRequestEngine, then sends it through sendObject on the given scope. The key is the
 * only reuse test, so calls that differ only in an argument left out of the key share one cached
 * source; sort is not part of any key.
 */
package com.tordanor.android.vod_core.tv_show.paging

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.paging.PagingEngine
import com.tordanor.android.base_core.paging.PagingRequestEngine
import com.tordanor.android.base_core.paging.PagingRequestOptions
import com.tordanor.android.base_core.paging.PagingRequestType
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.paging.PagingSourceImpl
import com.tordanor.android.base_core.paging.PagingWrapper
import com.tordanor.android.base_core.paging.SuccessPagingWrapper
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort
import kotlinx.coroutines.CoroutineScope

/**
 * Shows of a category (or search). With count set, the list ends after count shows.
 */
fun PagingEngine<BaseIdEntity>.getTvShowTypePaging(
    categoryId: Int,
    searchString: String,
    scope: CoroutineScope,
    type: SourceDataType,
    sort: TvShowSort = TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.ASC.value),
    count: Int? = null,
    request: suspend (TvShowRequestModel, SourceDataType) -> PagingWrapper<TvShow>,
    isNeedDropPrevObjectBecauseNewRequest: Boolean = false,
    restoreSelectedEntity: ((BaseIdEntity) -> Unit)? = null,
    lastPosition: Int? = null
) = getTvShowPaging(
    "$categoryId${PagingRequestType.TvShow}$searchString$type${count?.let { "#$it" } ?: ""}", type, TvShow::class.java, scope, true,
    isNeedDropPrevObjectBecauseNewRequest, lastPosition, restoreSelectedEntity
) { page, pageSize ->
    val wrapper = request(TvShowRequestModel(pageSize, page, searchString, sort, categoryId, type == SourceDataType.TvShowFavoriteType), type)
    // Caps the list at count items. With count 25 and pageSize 10, page 2 keeps take(25 - 2 * 10)
    // = 5 items and is marked the end because (2 + 1) * 10 >= 25, and totalCount is lowered to at
    // most 25. Failed wrappers and uncapped lists pass through unchanged.
    if (count == null || wrapper !is SuccessPagingWrapper) wrapper
    else SuccessPagingWrapper(
        wrapper.isStart, wrapper.isEnd || (page + 1) * pageSize >= count,
        wrapper.content?.take(count - page * pageSize), page, minOf(wrapper.totalCount, count)
    )
}

/**
 * Seasons of one show; the show's search text names the source but does not filter its seasons.
 */
fun PagingEngine<BaseIdEntity>.getTvShowSeasonTypePaging(
    tvShowId: Int,
    searchString: String,
    scope: CoroutineScope,
    sort: TvShowSort,
    request: suspend (TvShowRequestModel, Int) -> PagingWrapper<TvShowSeason>
) = getTvShowPaging("$tvShowId${PagingRequestType.TvShowSeasons}$searchString", SourceDataType.DefaultType, TvShowSeason::class.java, scope, false) { page, pageSize ->
    request(TvShowRequestModel(pageSize, page, "", sort), tvShowId)
}

/**
 * Episodes of one show, of one season when seasonId is given.
 */
fun PagingEngine<BaseIdEntity>.getTvShowEpisodeTypePaging(
    tvShowId: Int,
    searchString: String,
    scope: CoroutineScope,
    sort: TvShowSort,
    seasonId: Int?,
    request: suspend (TvShowRequestModel, Int, Int?) -> PagingWrapper<TvShowEpisode>
) = getTvShowPaging("$tvShowId${PagingRequestType.TvShowEpisodes}$searchString$seasonId", SourceDataType.DefaultType, TvShowEpisode::class.java, scope, false) { page, pageSize ->
    request(TvShowRequestModel(pageSize, page, "", sort), tvShowId, seasonId)
}

/**
 * Sends the source stored under key, or a new one. A new show list replaces the sources of its
 * data type, as the default paging does; season and episode sources replace none.
 */
private fun <T : BaseIdEntity> PagingEngine<BaseIdEntity>.getTvShowPaging(
    key: String,
    dataType: SourceDataType,
    dataClass: Class<T>,
    scope: CoroutineScope,
    isReplacingDataType: Boolean,
    isNeedDropPrevObject: Boolean = false,
    startPosition: Int? = null,
    restoreSelectedItem: ((BaseIdEntity) -> Unit)? = null,
    request: suspend (Int, Int) -> PagingWrapper<T>
) {
    // The storage holds sources of every kind under string keys. as? checks only that the object
    // is a PagingSource, because the element type is erased. Each key embeds its
    // PagingRequestType, so show, season and episode sources get different keys.
    @Suppress("UNCHECKED_CAST")
    var pagingSource = pagingObjectsStorage[key] as? PagingSource<T>
    // A stored source is reused as is, so startPosition and restoreSelectedItem take effect only
    // when a new source is built. That happens when the key is new or the caller forces a fresh
    // request.
    if (pagingSource == null || isNeedDropPrevObject) {
        // Runs before the new source is stored, so this removal cannot drop the source built
        // below.
        if (isReplacingDataType) removeNotValidPaging(dataType)
        pagingSource = PagingSourceImpl(
            TvShowPagingRequestEngine(PagingRequestOptions(threads), key, dataType, request),
            pagingOptions, dataClass, startPosition, restoreSelectedItem
        )
        // Overwrites any previous source under this key.
        pagingObjectsStorage[key] = pagingSource
    }
    // The screens cast the source back by its retrieveClass().
    @Suppress("UNCHECKED_CAST")
    sendObject(pagingSource as PagingSource<BaseIdEntity>, scope)
}

/**
 * Adapts the request lambda to PagingRequestEngine. It reports the storage key as its identity
 * along with the given data type, and forwards each page load to the lambda unchanged.
 */
private class TvShowPagingRequestEngine<T>(
    options: PagingRequestOptions,
    private val key: String,
    private val dataType: SourceDataType,
    private val request: suspend (Int, Int) -> PagingWrapper<T>
) : PagingRequestEngine<T>(options) {
    override fun getIdentityKey(): String = key
    override fun getSourceDataType(): SourceDataType = dataType
    override suspend fun invokeRequest(page: Int, pageSize: Int): PagingWrapper<T> = request(page, pageSize)
}
