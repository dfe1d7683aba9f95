/*
 * Tracks a state per page and asks a listener to load pages one at a time, driven by the item
 * indexes passed to doPaging. A page requested while another is loading goes onto a stack and is
 * started, most recent first, when updatePageState reports LOADED for the running page. Load
 * requests carry a random key that callers echo back in updatePageState.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import com.tordanor.android.base_core.getEndPagePosition
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.isNeedLoadNextPage
import com.tordanor.android.base_core.isNeedLoadPrevPage
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

class SimplePagingEngine(
    pagedData: Map<Int, List<*>>, val pageSize: Int, private var eventListener: SimplePagingEventListener?,
     var targetPage :Int
) {

    /**
     * Pages waiting for the current load; pushed pages stay READY_TO_LOADING in snapshot until
     * popped.
     */
    private val stack = ArrayDeque<Int>()
    private val snapshot = ConcurrentHashMap<Int, PageState>()

    private var isLoadingProcessing = false
    private var prevPosition = 0

    private var isTargetPageLoaded = false

    private var validatingKey = (0..Int.MAX_VALUE).random()

    init {
        initSnapShot(pagedData)
        if (pagedData.isNotEmpty()) {
            // -1 falls back to page 0; with empty pagedData nothing loads, and doPaging stays
            // inactive until updatePageState runs.
            if (targetPage == -1) {
                targetPage = 0
            }
            doLoadOrAddInStack(targetPage)
        }
    }

    private fun initSnapShot(splitListByPages: Map<Int, List<*>>): ConcurrentHashMap<Int, PageState> {
        for (key in splitListByPages.keys) {
            snapshot[key] = PageState.READY_TO_LOADING
        }
        return snapshot
    }

    fun doPaging(index: Int) {
        if (isTargetPageLoaded) {
            val currentPage = getPageByPosition(index, pageSize)
            if (isPageNeedLoad(currentPage) == PageState.READY_TO_LOADING) {
                doLoadOrAddInStack(currentPage)
            }

            // Moving toward lower indexes checks the previous page, otherwise the next page; the
            // helpers decide from the page's start or end position and the index whether to load
            // that neighbour.
            if (index < prevPosition) {//top direction
                val startPagePosition = getStartPagePositionSubStyled(currentPage, pageSize)
                if (currentPage != 0) {
                    val prevPage = currentPage - 1
                    if (isPageNeedLoad(prevPage) == PageState.READY_TO_LOADING) {
                        val isLoad = isNeedLoadPrevPage(startPagePosition, index)
                        if (isLoad) {
                            doLoadOrAddInStack(prevPage)
                        }
                    }
                }
            } else {
                val endPagePosition = getEndPagePosition(currentPage, pageSize)
                // Assumes pages are keyed 0..n-1: with five pages, snapshot.size - 1 is 4, the
                // last page, which has no next page.
                if (currentPage != snapshot.size - 1) { // because array type counting
                    val nextPage = currentPage + 1
                    if (isPageNeedLoad(nextPage) == PageState.READY_TO_LOADING) {
                        val isLoad = isNeedLoadNextPage(endPagePosition, index)
                        if (isLoad) {
                            doLoadOrAddInStack(nextPage)
                        }
                    }
                }
            }

        }
        prevPosition = index
    }

    //------ page util

    private fun isPageNeedLoad(page: Int): PageState? {
        // Null for a page absent from pagedData, so doPaging never requests such pages.
        return snapshot[page]
    }

    fun updatePageState(page: Int, state: PageState, validatingKey: Int) {
        // stale keys are ignored only once the target page has been loaded
        if (this.validatingKey != validatingKey && isTargetPageLoaded) return
        // The constructor's own LOADING update arrives with an empty stack, so for non-empty
        // pagedData this sets the flag during construction.
        if (!isTargetPageLoaded && stack.isEmpty()) isTargetPageLoaded = true

        snapshot[page] = state
        if (state == PageState.LOADED) {

            if (page == targetPage) {
                isTargetPageLoaded = true
            }

            // Only LOADED frees the loader; any other state leaves isLoadingProcessing set, so
            // stacked pages keep waiting.
            isLoadingProcessing = false
            if (!stack.isEmpty()) {
                isLoadingProcessing = true
                val topPage = stack.pop()
                snapshot[topPage] = PageState.LOADING
                eventListener?.doLoad(topPage, this.validatingKey)
            }
        }
    }

    private fun doLoadOrAddInStack(page: Int) {
        if (isLoadingProcessing) {
            if (!stack.contains(page))
                stack.push(page)
        } else {
            updatePageState(page, PageState.LOADING, validatingKey)
            // Set before doLoad so that a listener reporting LOADED synchronously clears the flag
            // afterwards instead of being overwritten by this line.
            isLoadingProcessing = true
            eventListener?.doLoad(page, validatingKey)
        }
    }
}
