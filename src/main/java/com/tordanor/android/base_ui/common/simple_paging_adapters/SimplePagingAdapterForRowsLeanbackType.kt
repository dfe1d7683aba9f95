/*
 * Leanback row adapter in which every get(index) first reports the index to a paging engine, so
 * reading an item is what triggers page loads around it. The engine starts from the page holding
 * targetPosition, and updatePageState passes load results to it. After clearEnvironments, neither
 * get nor updatePageState reaches the engine, while get still returns items.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import com.tordanor.android.base_core.getPageByPosition

class SimplePagingAdapterForRowsLeanbackType(
    presenterSelector: ListRowPresenter, pageSize: Int, eventListener: SimplePagingEventListener?,
    pagedData : Map<Int, List<*>>,
    targetPosition :Int
) :
    ArrayObjectAdapter(presenterSelector) {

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

    override fun get(index: Int): Any {
        simplePagingEngine?.doPaging(index)
        return super.get(index)
    }

    fun clearEnvironments() {
        simplePagingEngine = null
    }

    fun updatePageState(page: Int, state: PageState, validatingKey: Int) {
        simplePagingEngine?.updatePageState(page, state, validatingKey)
    }
}
