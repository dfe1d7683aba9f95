package com.tordanor.android.base_core.paging

import com.tordanor.android.base_core.getPageByPosition

/** Every page of the list, all PREPARED. */
fun <T> splitListByPages(items: List<T?>, pageSize: Int): MutableMap<Int, PagingPageState> {
    val map = mutableMapOf<Int, PagingPageState>()
    if (items.isNotEmpty()) for (page in 0..getPageByPosition(items.size - 1, pageSize)) map[page] = PagingPageState.PREPARED
    return map
}

/** True when position is within prefetchDistance of the page end. */
fun isNeedLoadNextPage(endPagePosition: Int, position: Int, prefetchDistance: Int): Boolean =
    position > endPagePosition - prefetchDistance

/** True when position is within prefetchDistance of the page start. */
fun isNeedLoadPrevPage(startPagePosition: Int, position: Int, prefetchDistance: Int): Boolean =
    position - prefetchDistance < startPagePosition
