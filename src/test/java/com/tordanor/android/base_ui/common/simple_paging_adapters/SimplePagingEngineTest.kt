/*
 * Drives SimplePagingEngine over five pages of ten ints each, with a listener that records every
 * doLoad call as a (page, key) pair. Each test builds an engine, which asks for its first page at
 * once. It then calls doPaging with item positions and answers through updatePageState with the
 * key taken from that first recorded load.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The engine loads one page at a time, queues the pages asked for meanwhile (latest first) and drops
 * answers that carry another key.
 */
class SimplePagingEngineTest {

    private val loads = mutableListOf<Pair<Int, Int>>()
    private val listener = object : SimplePagingEventListener {
        override fun doLoad(page: Int, validatingKey: Int) {
            loads.add(page to validatingKey)
        }
    }
    /**
     * Page p holds p*10 to p*10+9, so with page size 10 position 25 lies on page 2 and positions
     * 45 and 46 on page 4.
     */
    private val pages: Map<Int, List<Int>> = (0..4).associateWith { page -> List(10) { page * 10 + it } }

    @Test
    fun loadsTheTargetPageFirstAndPageZeroWithoutTarget() {
        SimplePagingEngine(pages, 10, listener, 3)
        // A negative target page falls back to page 0.
        SimplePagingEngine(pages, 10, listener, -1)
        assertEquals(listOf(3, 0), loads.map { it.first })
    }

    @Test
    fun pagesAskedForWhileLoadingLoadLatestFirstWithTheEnginesKey() {
        val engine = SimplePagingEngine(pages, 10, listener, 0)
        val key = loads.single().second
        // Positions 25, 45 and 46 ask for pages 2, 4 and 4 while page 0 is still loading, so none
        // of them start a load yet.
        engine.doPaging(25)
        engine.doPaging(45)
        engine.doPaging(46)
        assertEquals(1, loads.size)

        // Finishing page 0 starts the page asked for last, 4, before the earlier page 2.
        engine.updatePageState(0, PageState.LOADED, key)
        assertEquals(4 to key, loads.last())
        engine.updatePageState(4, PageState.LOADED, key)
        assertEquals(2 to key, loads.last())
    }

    @Test
    fun answersWithAnotherKeyAreIgnored() {
        val engine = SimplePagingEngine(pages, 10, listener, 0)
        val key = loads.single().second
        engine.doPaging(25)
        // The key differs by one, so the answer is dropped and queued page 2 stays waiting.
        engine.updatePageState(0, PageState.LOADED, key + 1)
        assertEquals(1, loads.size)
        engine.updatePageState(0, PageState.LOADED, key)
        assertEquals(2, loads.last().first)
    }

    @Test
    fun scrollingToTheEndOfAPagePreloadsTheNextOne() {
        val engine = SimplePagingEngine(pages, 10, listener, 0)
        engine.updatePageState(0, PageState.LOADED, loads.single().second)
        engine.doPaging(1)
        // Position 9 is the last item of loaded page 0, so page 1 is requested; position 1 alone
        // requested nothing.
        engine.doPaging(9)
        assertEquals(listOf(0, 1), loads.map { it.first })
    }
}
