/*
 * Drives PagingSourceImpl over a request engine that serves 25 numbered items in pages of 10 and
 * records each page it is asked for. Init is awaited through the init listener, and scrolling is
 * followed through the paging event listener, which reports the start position of each loaded
 * page. One test checks loading the next page near the end of page 0; the other checks that a
 * purpose position loads pages up to its page and hands its item to the restore callback.
 */
package com.tordanor.android.base_core.paging

import android.app.Application
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.paging.default_environment.DefaultPagingOptions
import com.tordanor.android.base_core.paging.default_environment.DefaultPagingRequestEngine
import com.tordanor.android.base_core.paging.default_environment.DefaultRequestOptions
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: the requests run on Dispatchers.IO, whose threads look up android.os.Build.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PagingSourceImplTest {

    data class Item(override val id: Int) : BaseIdEntity

    private val total = 25
    /**
     * Synchronized, because the engine runs requests on IO threads while the test reads the list.
     */
    private val requestedPages = mutableListOf<Int>()

    private fun source(purposePosition: Int?, restore: ((BaseIdEntity) -> Unit)? = null) = PagingSourceImpl(
        DefaultPagingRequestEngine(DefaultRequestOptions(2, 1, "", SourceDataType.DefaultType, PagingRequestType.Default)) { page, size, _, _, _ ->
            synchronized(requestedPages) { requestedPages.add(page) }
            // Page p covers ids p*size up to, but not including, min(25, (p+1)*size); for example,
            // page 1 gives 10..19 and page 2 gives 20..24.
            val items = (page * size until minOf(total, (page + 1) * size)).map { Item(it) }
            // First when page 0; last when (page+1)*size reaches 25, so page 2 (30 >= 25) is last.
            SuccessPagingWrapper(page == 0, (page + 1) * size >= total, items, page, total)
        },
        DefaultPagingOptions(pageSize = 10, prefetchDistance = 2),
        Item::class.java,
        purposePosition,
        restore
    )

    /**
     * Blocks until onInitFinished, and fails if that takes over 5 seconds.
     */
    private fun PagingSourceImpl<Item>.initAndWait() {
        val latch = CountDownLatch(1)
        setInitListener(object : PagingInitListener<Item> {
            override fun onInitFinished(pagingSource: PagingSource<Item>) = latch.countDown()
        })
        doInit()
        assertTrue(latch.await(5, TimeUnit.SECONDS))
    }

    /**
     * Main-dispatcher work runs at once on the calling thread, and tearDown restores the real main
     * dispatcher.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun scrollingToThePageEndLoadsTheNextPageIntoItsOwnPositions() {
        val pagingSource = source(0)
        pagingSource.initAndWait()
        // Only page 0 was requested, yet the list already has all 25 positions, since the engine
        // reports the total.
        assertEquals(total, pagingSource.getDataList().size)

        val latch = CountDownLatch(1)
        var notifiedStart = -1
        pagingSource.setPagingEventListener(object : PagingSourceImpl.PagingEventListener<Item> {
            override fun onFirstPageCome(list: List<*>) {}
            override fun onPageCome(list: List<*>, startPosition: Int, newDataList: List<Item>) {
                notifiedStart = startPosition
                latch.countDown()
            }
            override fun onLastPageCome(list: List<*>, startPosition: Int, newDataList: List<Item>) {}
        })
        // With pageSize 10 and prefetchDistance 2, position 5 is still far from page 0's end and
        // loads nothing, while 9 is close enough to load page 1.
        pagingSource.loadPageIfNeed(5)
        assertEquals(listOf(0), requestedPages)
        pagingSource.loadPageIfNeed(9)
        assertTrue(latch.await(5, TimeUnit.SECONDS))

        // Page 1 is reported at position 10, its place in the full list.
        assertEquals(10, notifiedStart)
        assertEquals((0 until 20).toList(), pagingSource.getDataList().take(20).map { it.id })
    }

    @Test
    fun initLoadsThePageOfThePurposePositionAndRestoresItsItem() {
        var restored: BaseIdEntity? = null
        val pagingSource = source(15) { restored = it }
        pagingSource.initAndWait()

        // Position 15 lies on page 1, so init requests pages 0 and 1.
        assertEquals(listOf(0, 1), requestedPages)
        // The position counts from one, so 15 restores the item at index 14.
        assertEquals(Item(14), restored)
        assertEquals(Item(19), pagingSource.getDataList()[19])

        // The last item of a page, counted from one, lies on that page.
        var lastOfPage: BaseIdEntity? = null
        // Position 20 is index 19, the last item of page 1 (indexes 10..19), so only the pages up
        // to page 1 are needed.
        source(20) { lastOfPage = it }.initAndWait()
        assertEquals(Item(19), lastOfPage)
    }
}
