package com.tordanor.android.base_core.paging

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.getStartPagePosition
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Keeps the paging sources of one feature by key and hands the current one to the screen through
 * linkPagingSystem(). threads caps the parallel page requests of each source.
 */
class PagingEngine<T : BaseIdEntity>(val pagingOptions: PagingOptions, val threads: Int) {

    val pagingObjectsStorage: MutableMap<String, Any> = ConcurrentHashMap()
    private val pagingFlow = MutableSharedFlow<PagingSource<T>>(replay = 1)

    fun linkPagingSystem(): SharedFlow<PagingSource<T>> = pagingFlow

    /** The screens read the source's data as it arrives, so it is handed on once its first page is in; a screen that opens meanwhile gets no stale source. */
    fun sendObject(pagingSource: PagingSource<T>, scope: CoroutineScope) {
        pagingFlow.resetReplayCache()
        pagingSource.setInitListener(object : PagingInitListener<T> {
            override fun onInitFinished(pagingSource: PagingSource<T>) {
                scope.launch { pagingFlow.emit(pagingSource) }
            }
        })
        pagingSource.doInit()
    }

    /** Stops and drops every source of this data type. */
    fun removeNotValidPaging(dataType: SourceDataType) {
        pagingObjectsStorage.entries.removeAll { (_, source) ->
            (source is PagingSource<*> && source.getDataType() == dataType).also { if (it) (source as PagingSource<*>).stopAndClear() }
        }
    }

    fun clearPaging() {
        pagingObjectsStorage.values.forEach { (it as? PagingSource<*>)?.stopAndClear() }
        pagingObjectsStorage.clear()
    }
}

interface PagingOptions {
    val pageSize: Int
    val prefetchDistance: Int
    val isWithPlaceHolders: Boolean
}

interface PagingInitListener<T : BaseIdEntity> {
    fun onInitFinished(pagingSource: PagingSource<T>)
}

/** LOADING while requested, LOADED once stored, PREPARED otherwise (also after a failure). */
enum class PagingPageState { PREPARED, LOADING, LOADED }

/** The result of one page request. */
sealed class PagingWrapper<T>

/** isStart/isEnd: first/last page of the list; totalCount: size of the whole list. */
class SuccessPagingWrapper<T>(
    val isStart: Boolean,
    val isEnd: Boolean,
    val content: List<T>?,
    val page: Int,
    val totalCount: Int
) : PagingWrapper<T>()

class ErrorPagingWrapper<T>(val page: Int) : PagingWrapper<T>()

/** Tells the screen of pages that arrive after the source's init. */
class PagingNotifyEngine<T>(private val pageSize: Int) {
    private var eventListener: PagingSourceImpl.PagingEventListener<T>? = null

    fun setEventListener(eventListener: PagingSourceImpl.PagingEventListener<T>?) {
        this.eventListener = eventListener
    }

    fun addNotifyTask(wrapper: SuccessPagingWrapper<T>, list: List<T>) {
        val content = wrapper.content ?: emptyList()
        when {
            wrapper.isStart -> eventListener?.onFirstPageCome(list)
            wrapper.isEnd -> eventListener?.onLastPageCome(list, getStartPagePosition(wrapper.page, pageSize), content)
            else -> eventListener?.onPageCome(list, getStartPagePosition(wrapper.page, pageSize), content)
        }
    }
}
