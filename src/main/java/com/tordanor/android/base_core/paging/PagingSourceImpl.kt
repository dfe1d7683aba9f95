/*
 * Keeps a fixed-size snapshot of a remote list, sized from the first response's totalCount with
 * null placeholders, and fills it page by page through a PagingRequestEngine. doInit registers the
 * request listener and asks for the first page, and every result comes back through
 * onRequestSuccess under singleMutex, so the snapshot, statusMap and flags change one response at
 * a time. statusMap marks pages PREPARED, LOADING or LOADED, and loadPageIfNeed requests a
 * neighbouring page only while it is PREPARED. Init is reported only once the page holding
 * purposePosition is in, and later pages go to PagingNotifyEngine on the main dispatcher.
 */
package com.tordanor.android.base_core.paging

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.getEndPagePosition
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PagingSourceImpl<T : BaseIdEntity>(
    private val requestEngine: PagingRequestEngine<T>,
    val pagingOptions: PagingOptions,
    private val dataClass: Class<T>,
    private val purposePosition: Int? = 0,
    private val restoreSelectedItem: ((BaseIdEntity) -> Unit)?
) : PagingSource<T> {

    /**
     * Taken by both request callbacks, so a success and a failure never update statusMap or the
     * snapshot at the same time.
     */
    val singleMutex: Mutex = Mutex()

    private var pagingInitListener: PagingInitListener<T>? = null
    private var pagingNotifyEngine: PagingNotifyEngine<T>? = PagingNotifyEngine(pagingOptions.pageSize)
    private var pagingEventListener: PagingEventListener<T>? = null
    /**
     * isPurposePositionLoaded gates page notifications, and isInitComplete makes a repeated doInit
     * report completion at once instead of requesting again.
     */
    private var isEmpty: Boolean = false
    private var isEndLoaded: Boolean = false
    private var isPurposePositionLoaded: Boolean = false
    private var isInitComplete: Boolean = false

    /**
     * Last position given to loadPageIfNeed; a smaller new position means a backward scroll, an
     * equal or larger one a forward scroll.
     */
    private var prevPosition: Int = 0

    /**
     * Page index to state; null until the first page arrives and again after stopAndClear, and its
     * size is taken as the page count.
     */
    var statusMap: MutableMap<Int, PagingPageState>? = null
    var snapshot: MutableList<T?>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getDataList(): List<T> {
        val dataSet = ArrayList<T>()
        // With placeholders there is one entry per position and unloaded positions are null
        // despite the List<T> type; without them only loaded items remain, so indices no longer
        // match positions.
        if (pagingOptions.isWithPlaceHolders) {
            snapshot?.let {
                dataSet.addAll(it as List<T>)
            }
        } else {
            snapshot?.let {
                dataSet.addAll(it.filterNotNull())
            }
        }
        return dataSet
    }

    override fun getIdentityKey(): String = requestEngine.getIdentityKey()
    override fun getDataType(): SourceDataType = requestEngine.getSourceDataType()

    override fun isEmpty(): Boolean = isEmpty
    override fun isLastPageLoaded(): Boolean = isEndLoaded
    override fun retrieveClass(): Class<T> = dataClass

    override fun doInit() {
        if (isInitComplete) {
            pagingInitListener?.onInitFinished(this)
        } else {
            requestEngine.setRequestEventListener(requestEventListener)
            // The snapshot is still null here, so this goes straight to doPaging for the page of
            // position 0.
            loadPageIfNeed(0)
        }
    }

    private fun onPurposePositionDone() {
        isPurposePositionLoaded = true
        isInitComplete = true
        // purposePosition counts from 1, with 0 also meaning the first item: 0 and 1 both give
        // index 0, and 5 gives index 4. The index is not clamped, so a position past the snapshot
        // restores nothing.
        val pos = if (purposePosition == 0) {
            purposePosition ?: 0
        } else {
            (purposePosition ?: 0) - 1
        }

        snapshot?.getOrNull(pos)?.let { selectedItem ->
            restoreSelectedItem?.invoke(selectedItem)
        }

        pagingInitListener?.onInitFinished(this)
    }

    private fun getPurposePage(): Int? = purposePosition?.let {
        // Clamps the 1-based purposePosition to a valid index: with 100 items, 25 gives 24, 0
        // gives 0 and 150 gives 99. Null means no purpose page is awaited.
        val index = minOf(maxOf(it - 1, 0), maxOf((snapshot?.size ?: it) - 1, 0))
        getPageByPosition(index, pagingOptions.pageSize)
    }

    private fun initEvent(successPagingWrapper: SuccessPagingWrapper<T>) {
        // An empty first page finishes init at once, with nothing to restore and no page map.
        if (successPagingWrapper.content.isNullOrEmpty()) {
            this.isEmpty = true
            this.isEndLoaded = true
            this.isInitComplete = true
            this.isPurposePositionLoaded = true
            pagingInitListener?.onInitFinished(this)
        } else {
            formSnapshot(successPagingWrapper.content!!, successPagingWrapper.totalCount)
            statusMap = splitListByPages(snapshot!!, pagingOptions.pageSize)
            statusMap?.put(successPagingWrapper.page, PagingPageState.LOADED)

            this.isEmpty = false

            // Init finishes only when the page holding purposePosition is loaded; if that position
            // lies past totalCount, the page of the last item is requested instead.
            val purposePage = getPurposePage()

            if (purposePage != null) {
                if (purposePage == successPagingWrapper.page) {
                    onPurposePositionDone()
                } else {
                    // onRequestSuccess matches each later page against getPurposePage to finish
                    // init.
                    doPaging(purposePage)
                }
            } else {
                isInitComplete = true
                isPurposePositionLoaded = true
                pagingInitListener?.onInitFinished(this)
            }
        }
    }

    /**
     * totalCount must be at least the size of list, or set throws IndexOutOfBoundsException; the
     * items always start at index 0.
     */
    private fun formSnapshot(list: List<T>, totalCount: Int) {
        snapshot = ArrayList()
        // placeholders for all items, then the first loaded page on top
        for (i in 0 until totalCount) {
            snapshot?.add(null)
        }
        list.forEachIndexed { index, t ->
            snapshot?.set(index, t)
        }
    }

    override fun loadPageIfNeed(position: Int) {
        val page = getPageByPosition(position, pagingOptions.pageSize)
        if (snapshot != null) {
            // Backward scroll: the previous page is fetched only if it is neither loading nor
            // loaded and isNeedLoadPrevPage accepts the distance from this page's first position.
            if (position < prevPosition) {
                val firsPos = getStartPagePosition(page, pagingOptions.pageSize)
                if (page != 0) {
                    if (getPageState(page - 1) == PagingPageState.PREPARED) {
                        if (isNeedLoadPrevPage(firsPos, position, pagingOptions.prefetchDistance)) {
                            doPaging(page - 1)
                        }
                    }
                }
            } else {
                val lastPos = getEndPagePosition(page, pagingOptions.pageSize)
                // Forward scroll: the last page, counted by statusMap size, has no next page to
                // fetch.
                if (statusMap?.let { page != it.size - 1 } == true) {
                    if (getPageState(page + 1) == PagingPageState.PREPARED) {
                        if (isNeedLoadNextPage(lastPos, position, pagingOptions.prefetchDistance)) {
                            doPaging(page + 1)
                        }
                    }
                }
            }
        } else {
            if (!isInitComplete) {
                doPaging(page)
            }
        }
        prevPosition = position
    }

    private fun getPageState(page: Int): PagingPageState {
        val state = statusMap?.get(page)
        // A page missing from the map counts as PREPARED, so it may be requested.
        return state ?: PagingPageState.PREPARED
    }

    private fun doPaging(page: Int) {
        // Marking LOADING first stops further loadPageIfNeed calls from requesting the same page
        // again; while statusMap is null the mark is skipped.
        statusMap?.put(page, PagingPageState.LOADING)
        requestEngine.doLoad(page, pagingOptions.pageSize)
    }

    override fun stopAndClear() {
        statusMap = null
        snapshot = null
        requestEngine.onStop()
    }

    override fun setPagingEventListener(eventListener: PagingEventListener<T>?) {
        // Stored here and also handed to PagingNotifyEngine, which receives the page
        // notifications.
        this.pagingEventListener = eventListener
        pagingNotifyEngine?.setEventListener(eventListener)
    }

    override fun setInitListener(pagingInitListener: PagingInitListener<T>) {
        this.pagingInitListener = pagingInitListener
    }

    private val requestEventListener = object : PagingRequestEngine.RequestEventListener<T> {
        override suspend fun onRequestSuccess(successPagingWrapper: SuccessPagingWrapper<T>) {
            singleMutex.withLock {

                // isStart marks the initial response, which goes to initEvent; any other response
                // is a later page.
                if (!successPagingWrapper.isStart) {
                    val startPos = getStartPagePosition(successPagingWrapper.page, pagingOptions.pageSize)
                    // Items are copied in from the page's start position, and any index at or
                    // beyond the snapshot size is dropped.
                    successPagingWrapper.content?.forEachIndexed { index, item ->
                        if ((snapshot?.size ?: 0) > startPos + index) {
                            snapshot?.set(startPos + index, successPagingWrapper.content?.get(index))
                        }
                    }
                    statusMap?.put(successPagingWrapper.page, PagingPageState.LOADED)
                    if (successPagingWrapper.isEnd) {
                        isEndLoaded = true
                    }
                    // While the purpose page is still awaited, other pages only fill the snapshot
                    // without a notification, but their items appear in later data lists.
                    if (purposePosition != null && !isPurposePositionLoaded) {
                        if (getPurposePage() == successPagingWrapper.page) {
                            onPurposePositionDone()
                        }
                    } else {
                        if (!isEmpty && isPurposePositionLoaded) {
                            // Runs on the main dispatcher while still holding the mutex, passing a
                            // fresh copy of the whole list.
                            withContext(Dispatchers.Main) {
                                pagingNotifyEngine?.addNotifyTask(successPagingWrapper, getDataList())
                            }
                        }
                    }
                } else {
                    if (successPagingWrapper.isEnd) {
                        isEndLoaded = true
                    }
                    initEvent(successPagingWrapper)
                }
            }
        }

        override suspend fun onRequestFailed(page: Int) {
            singleMutex.withLock {
                // Setting the page back to PREPARED lets the next loadPageIfNeed request it again.
                statusMap?.put(page, PagingPageState.PREPARED)
            }
        }
    }

    /**
     * Handed to PagingNotifyEngine; this class calls none of these methods itself.
     */
    interface PagingEventListener<T> {
        fun onFirstPageCome(list: List<*>)
        fun onPageCome(list: List<*>, startPosition: Int, newDataList: List<T>)
        fun onLastPageCome(list: List<*>, startPosition: Int, newDataList: List<T>)
    }
}
