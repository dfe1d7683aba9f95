/*
 * Adapts a five-argument suspend request into a PagingRequestEngine. The paging code supplies only
 * page and page size, and the stored options fill in the category, query and data type.
 */
package com.tordanor.android.base_core.paging.default_environment

import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.paging.PagingRequestEngine
import com.tordanor.android.base_core.paging.PagingWrapper

class DefaultPagingRequestEngine<T : Any>(
    val options: DefaultRequestOptions,
    private val request: suspend (Int, Int, Int, String, SourceDataType) -> PagingWrapper<T>
) : PagingRequestEngine<T>(options) {

    /**
     * Uses the same concatenation order as the storage key in getDefaultPaging.
     */
    override fun getIdentityKey(): String {
        return "${options.categoryId}${options.pagingRequestType}${options.q}${options.dataType}"
    }

    override fun getSourceDataType(): SourceDataType {
        return options.dataType
    }

    override suspend fun invokeRequest(page: Int, pageSize: Int): PagingWrapper<T> {
        return this.request(page, pageSize, options.categoryId, options.q, options.dataType)
    }
}
