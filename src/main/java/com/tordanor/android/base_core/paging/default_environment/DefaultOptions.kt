/*
 * Default settings for a paged list, and the request parameters used by an engine that loads it.
 */
package com.tordanor.android.base_core.paging.default_environment

import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.paging.PagingOptions
import com.tordanor.android.base_core.paging.PagingRequestOptions
import com.tordanor.android.base_core.paging.PagingRequestType

/**
 * With no arguments: pages of 20 items, a prefetch distance of 5 and placeholders on.
 */
class DefaultPagingOptions(
    override val pageSize: Int = 20,
    override val prefetchDistance: Int = 5,
    override val isWithPlaceHolders: Boolean = true
) : PagingOptions

/**
 * threads goes to PagingRequestOptions, where the engine uses it as its concurrency limit.
 */
class DefaultRequestOptions(
    threads: Int,
    val categoryId: Int,
    val q: String,
    val dataType: SourceDataType,
    val pagingRequestType: PagingRequestType
) : PagingRequestOptions(threads)
