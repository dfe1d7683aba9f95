/*
 * RecyclerView adapter base that reports each bound position to a paging engine, so binding drives
 * page loads. The engine exists only after initPagingEngine, so binds before that, or after
 * clearEnvironments, do no paging. Subclasses that override onBindViewHolder trigger paging only
 * if they call this implementation.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition

abstract class SimplePagingAdapterForRowsRecycleDynamicType<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    private var simplePagingEngine: SimplePagingEngine? = null
    var targetPosition: Int = 0

    fun initPagingEngine(
        pagedData: Map<Int, List<*>>, targetPosition: Int, pageSize: Int,
        eventListener: SimplePagingEventListener?
    ) {
        this.targetPosition = targetPosition
        simplePagingEngine =
            SimplePagingEngine(
                pagedData,
                pageSize,
                eventListener,
                getPageByPosition(targetPosition, pageSize)
            )
    }

    override fun onBindViewHolder(holder: T, position: Int) {
        simplePagingEngine?.doPaging(position)
    }

    fun clearEnvironments() {
        simplePagingEngine = null
    }

    fun updatePageState(page: Int, state: PageState, validatingKey: Int) {
        simplePagingEngine?.updatePageState(page, state, validatingKey)
    }
}
