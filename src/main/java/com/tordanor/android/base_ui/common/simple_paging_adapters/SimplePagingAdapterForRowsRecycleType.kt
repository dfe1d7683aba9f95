/*
 * RecyclerView adapter base that creates its paging engine in the constructor from the page
 * holding targetPosition, then reports each bound position to it so binding drives page loads.
 * Subclass overrides of onBindViewHolder page only by calling this implementation. After
 * clearEnvironments, neither binding nor updatePageState reaches the engine.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition

abstract class SimplePagingAdapterForRowsRecycleType<T : RecyclerView.ViewHolder>(
    pageSize: Int, eventListener: SimplePagingEventListener?,
    pagedData: Map<Int, List<*>>, targetPosition: Int
) : RecyclerView.Adapter<T>() {

    private var simplePagingEngine: SimplePagingEngine? = null
    var targetPosition :Int
    init {
        this.targetPosition = targetPosition
        simplePagingEngine = SimplePagingEngine(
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
