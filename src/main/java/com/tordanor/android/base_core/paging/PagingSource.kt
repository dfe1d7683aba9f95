/*
 * Contract for a position-driven paged list: doInit starts loading and reports through the init
 * listener, loadPageIfNeed takes visible positions, and stopAndClear releases the data.
 */
package com.tordanor.android.base_core.paging

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.SourceDataType

interface PagingSource<T : BaseIdEntity> {

    fun doInit()

    fun loadPageIfNeed(position: Int)

    fun stopAndClear()

    fun getDataList(): List<T>

    fun setPagingEventListener(eventListener: PagingSourceImpl.PagingEventListener<T>?)

    fun setInitListener(pagingInitListener: PagingInitListener<T>)

    fun getIdentityKey(): String

    fun getDataType(): SourceDataType

    fun isEmpty(): Boolean

    fun isLastPageLoaded(): Boolean

    fun retrieveClass(): Class<T>
}
