/*
 * Feeds a RecyclerView from a paging source or a plain list, asking the source for a page whenever
 * a position is bound. When the source reports a page, any earlier pending dispatch is cancelled.
 * On the main dispatcher, the new list is swapped in and diffed against the previous one by id and
 * then by equality, and the differences are forwarded as item range notifications. Both
 * submitInitialData overloads and clear detach the old source's listener and reset the list with a
 * full refresh.
 */
package com.tordanor.android.base_ui.stb.paging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.paging.PagingSourceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseRecyclerPagingAdapter<T : BaseIdEntity, R : RecyclerView.ViewHolder>(
    private val stubItem: T,
    scope: CoroutineScope
) : RecyclerView.Adapter<R>() {

    private var oldList: List<T>? = null
    open var items: List<T>? = null
    private var pagingSource: PagingSource<T>? = null
    private var notifyJob: Job? = null

    override fun onBindViewHolder(holder: R, position: Int) {
        // Binding only requests a load around this position; this method does not fill the holder.
        pagingSource?.loadPageIfNeed(position)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    // Falls back to the stub item for positions not loaded yet
    fun get(position: Int): T? {
        // Returns null for an empty list and stubItem when items is null; a position past the end
        // throws.
        return if (items?.isEmpty() == true) null else items?.get(position) ?: stubItem
    }

    fun getItemPosition(selectedMovie: BaseIdEntity): Int {
        items?.let {
            for ((index, value) in it.withIndex()) {
                // This is a linear scan by id: the first match wins, and -1 means there was no
                // match.
                if (selectedMovie.id == value?.id) return index
            }
        }
        return -1
    }

    open fun submitInitialData(pagingSource: PagingSource<T>) {
        oldList = null
        // Cancelling the pending dispatch and detaching the old listener stop a late page of the
        // previous source from being diffed against the new list.
        notifyJob?.cancel()
        this.pagingSource?.setPagingEventListener(null)
        this.pagingSource = pagingSource
        items = pagingSource.getDataList()
        this.pagingSource?.let { it.setPagingEventListener(pagingEventListener) }
        notifyDataSetChanged()
    }

    open fun submitInitialData(items: List<T>) {
        oldList = null
        notifyJob?.cancel()
        pagingSource?.setPagingEventListener(null)
        pagingSource = null
        this.items = items
        notifyDataSetChanged()
    }

    fun doDispatchChanges(newDataList: List<T>) {
        // Both fields must be set before calculateDiff, because diffUtilCallback reads them; with
        // old ids 1 to 20 and new ids 1 to 40 whose first 20 are equal, the result calls
        // onInserted(20, 20).
        oldList = items
        items = newDataList
        val result = DiffUtil.calculateDiff(diffUtilCallback, true)
        result.dispatchUpdatesTo(mUpdateCallback)
    }

    fun clear() {
        items = null
        oldList = null
        notifyJob?.cancel()
        pagingSource?.setPagingEventListener(null)
        pagingSource = null
        notifyDataSetChanged()
    }

    private val mUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }
    }

    private val pagingEventListener = object : PagingSourceImpl.PagingEventListener<T> {
        override fun onPageCome(list: List<Any?>, startPosition: Int, newDataList: List<T>) {
            // Each page cancels the previous launch, so a dispatch that has not started yet is
            // dropped and only the latest list is applied.
            notifyJob?.cancel()
            notifyJob = scope.launch(Dispatchers.Main) {
                doDispatchChanges(newDataList)
            }
        }

        override fun onLastPageCome(list: List<Any?>, startPosition: Int, newDataList: List<T>) {
            notifyJob?.cancel()
            notifyJob = scope.launch(Dispatchers.Main) {
                doDispatchChanges(newDataList)
            }
        }

        override fun onFirstPageCome(list: List<Any?>) {

        }

    }

    private val diffUtilCallback = object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Items match by id; areContentsTheSame then compares them with equals.
            return items?.get(newItemPosition)?.id == oldList?.get(oldItemPosition)?.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return items?.get(newItemPosition) == oldList?.get(oldItemPosition)
        }

        override fun getOldListSize(): Int = oldList?.size ?: 0

        override fun getNewListSize(): Int = items?.size ?: 0
    }

}
