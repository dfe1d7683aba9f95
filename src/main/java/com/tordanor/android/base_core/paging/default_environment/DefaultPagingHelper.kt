/*
 * Reuses or creates the paging source for one category, query, request type and data type. It
 * caches the source in pagingObjectsStorage and always passes the result to sendObject. Setting
 * isNeedDropPrevObjectForType forces a new source even when one is cached.
 */
package com.tordanor.android.base_core.paging.default_environment

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.paging.PagingEngine
import com.tordanor.android.base_core.paging.PagingRequestType
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.paging.PagingSourceImpl
import com.tordanor.android.base_core.paging.PagingWrapper
import kotlinx.coroutines.CoroutineScope

/**
 * T is reified so that T::class.java can be passed to the source. Both lambdas are noinline
 * because they are stored in the objects built here.
 */
inline fun <reified T : BaseIdEntity> PagingEngine<T>.getDefaultPaging(
    categoryId: Int,
    q: String,
    scope: CoroutineScope,
    dataType: SourceDataType,
    requestType: PagingRequestType,
    noinline request: suspend (Int, Int, Int, String, SourceDataType) -> PagingWrapper<T>,
    isNeedDropPrevObjectForType: Boolean,
    startPosition: Int? = null,
    noinline restoreSelectedItem: ((BaseIdEntity) -> Unit)? = null
) {
    // Built the same way as DefaultPagingRequestEngine.getIdentityKey. For example, categoryId 7
    // and q "news" give "7", then the request type text, then "news", then the data type text.
    val key = "$categoryId$requestType$q$dataType"

    // A missing entry, or one that is not a PagingSource, casts to null, and that triggers a
    // rebuild below.
    var resultPagingSource = this.pagingObjectsStorage[key] as? PagingSource<T>
    if (resultPagingSource == null || isNeedDropPrevObjectForType) {
        removeNotValidPaging(dataType)
        resultPagingSource = PagingSourceImpl(
            DefaultPagingRequestEngine(
                DefaultRequestOptions(
                    threads,
                    categoryId,
                    q,
                    dataType,
                    requestType
                ),
                request
            ),
            pagingOptions,
            T::class.java,
            startPosition,
            restoreSelectedItem
        )
        pagingObjectsStorage[key] = resultPagingSource
    }

    this.sendObject(resultPagingSource, scope)
}
