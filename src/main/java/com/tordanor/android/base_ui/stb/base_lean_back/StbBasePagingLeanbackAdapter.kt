/*
 * Adapts a list of BaseIdEntity items to a Leanback ObjectAdapter, either as a static list or fed
 * page by page from a PagingSource. Reading a position through get may ask the source to load
 * more, and null slots are shown as the stub item. When a page arrives, the listener swaps in the
 * new list on the main thread and DiffUtil turns the difference into item notifications.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.paging.PagingSourceImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class StbBasePagingLeanbackAdapter<R : Presenter, T : BaseIdEntity>(
    presenter: R,
    private val stubItem: T,
    scope: CoroutineScope
) : ObjectAdapter(presenter) {

    var presenter: R = presenter
    var items: List<T?>? = null
    /**
     * Snapshot of the list before the latest page; submit and clear reset it to null, so the first
     * diff afterwards reports only insertions.
     */
    private var oldList: List<T?>? = null
    private var pagingSource: PagingSource<T>? = null
    /**
     * A newer page cancels the pending dispatch, so only the latest list is applied when pages
     * arrive faster than the main thread runs them.
     */
    private var notifyJob: Job? = null
    private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            // An empty list gets real insertions; otherwise the slots already exist and are refreshed
            if (oldList.isNullOrEmpty()) {
                notifyItemRangeInserted(position, count)
            } else {
                notifyItemRangeChanged(position, count)
            }
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count)
        }
    }

    fun submitInitialData(pagingSource: PagingSource<T>) {
        this.pagingSource = pagingSource
        items = pagingSource.getDataList()
        oldList = null
        this.pagingSource?.setPagingEventListener(pagingEventListener)
        notifyChanged()
    }

    /**
     * Detaches any previous source so its late pages cannot overwrite this list; the mutable copy
     * is what lets replaceItem cast items to MutableList.
     */
    fun submitInitialData(items: List<T?>) {
        pagingSource?.setPagingEventListener(null)
        pagingSource = null
        oldList = null
        this.items = items.toMutableList()
        notifyChanged()
    }

    fun replaceItem(newItem: T, oldId: Int) {
        val index = items?.indexOfFirst { it?.id == oldId }
        // Works only in static mode, where items is that mutable copy; a missing id or a cleared
        // list changes nothing.
        if (index != null && index != -1 && pagingSource == null) {
            (items as MutableList<T?>).removeAt(index)
            (items as MutableList<T?>).add(index, newItem)
            notifyItemRangeChanged(index, 1)
        }
    }

    override fun size(): Int {
        if (items == null) return 0
        return items!!.size
    }

    override fun get(position: Int): T {
        // A null slot or null list yields stubItem, while an index past the list size throws.
        pagingSource?.loadPageIfNeed(position)
        return items?.get(position) ?: stubItem
    }

    fun getItemPosition(selectedItem: T?): Int {
        // A null selectedItem matches the first null slot; no match or a null list gives -1.
        return items?.indexOfFirst { it?.id == selectedItem?.id } ?: -1
    }

    private val pagingEventListener = object : PagingSourceImpl.PagingEventListener<T> {
        override fun onFirstPageCome(list: List<*>) {
        }

        override fun onPageCome(list: List<*>, startPosition: Int, newDataList: List<T>) {
            notifyJob?.cancel()
            notifyJob = scope.launch(Dispatchers.Main) {
                doDispatchChanges(newDataList)
            }
        }

        override fun onLastPageCome(list: List<*>, startPosition: Int, newDataList: List<T>) {
            notifyJob?.cancel()
            notifyJob = scope.launch(Dispatchers.Main) {
                doDispatchChanges(newDataList)
            }
        }

    }

    fun doDispatchChanges(newDataList: List<T>) {
        // oldList must be set before items because the diff callback reads both fields; for
        // example, 10 old items and a 20-item list whose first 10 match give onInserted(10, 10),
        // reported as notifyItemRangeChanged(10, 10).
        oldList = items
        items = newDataList
        val result = DiffUtil.calculateDiff(diffUtilCallback, false)
        result.dispatchUpdatesTo(mUpdateCallback)
    }

    private val diffUtilCallback = object : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = items?.get(newItemPosition)?.id == oldList?.get(oldItemPosition)?.id

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = items?.get(newItemPosition) == oldList?.get(oldItemPosition)

        override fun getOldListSize(): Int = oldList?.size ?: 0

        override fun getNewListSize(): Int = items?.size ?: 0

    }

    /**
     * Later page events no longer reach this adapter once the source is detached.
     */
    fun clear() {
        items = null
        oldList = null
        pagingSource?.setPagingEventListener(null)
        pagingSource = null
        notifyChanged()
    }


}
