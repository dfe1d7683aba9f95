/*
 * Feeds a Leanback grid from a growing list of library records and exposes each record as two
 * positions: the record at an even index and a StbLibraryRecordWrapper of it at the next odd
 * index. Reading any position calls needNextPage with that record's index, so the owner can load
 * more pages. Additions and removals are reported through a ListUpdateCallback with positions
 * scaled by two.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

import kotlin.math.ceil

class StbLibraryArrayPagingAdapter(presenter: StbLibraryGridItemPresenter?, private val stubItem: LibraryRecord, val needNextPage: (page: Int) -> Unit) : ObjectAdapter(presenter) {

    var presenter = presenter
    private var items: MutableList<LibraryRecord> = arrayListOf()
    private var oldItems: MutableList<LibraryRecord> = arrayListOf()

    private val mUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count, payload)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

    }

    /**
     * With a callback, the list is de-duplicated by id and only the added positions are reported;
     * for example, 3 old and 2 new records give onInserted(6, 4).
     */
    fun setItems(itemList: List<LibraryRecord>, callback: DiffCallback<LibraryRecord>?) {
        if (callback == null) {
            items.addAll(itemList)
            notifyChanged()
        } else {
            oldItems.clear()
            oldItems.addAll(items)
            items.addAll(itemList)
            items = items.distinctBy { it.id }.toMutableList()
            mUpdateCallback.onInserted(oldItems.size * 2, (items.size - oldItems.size) * 2)
        }
    }

    /**
     * The two positions holderPosition - 1 and holderPosition are reported removed, so
     * holderPosition should be the record's odd wrapper position.
     */
    fun removeItem(record: LibraryRecord, holderPosition: Int) {
        val indexOf = items.indexOf(record)
        oldItems.addAll(items)
        items.removeAt(indexOf)
        mUpdateCallback.onRemoved(holderPosition - 1, 2)
    }

    override fun size(): Int = items.size * 2

    // Each record occupies two adapter positions: the record itself and its wrapper
    override fun get(index: Int): Any {
        return if (index % 2 == 0) {
            needNextPage(index / 2)
            items[index / 2]
        } else {
            // For an odd index i, ceil(i / 2) - 1 equals (i - 1) / 2; for example, index 5 maps to
            // record 2.
            needNextPage(ceil(index.toDouble() / 2).toInt() - 1)
            val record = items[ceil(index.toDouble() / 2).toInt() - 1]
            StbLibraryRecordWrapper(record)
        }
    }

    fun getPositionByItem(item: LibraryRecord): Int {
        return items.indexOf(items.find { it.id == item.id })
    }

    fun getAdapterPositionByItem(item: LibraryRecord): Int {
        return items.indexOf(items.find { it.id == item.id }) * 2
    }

    fun clearData() {
        items.clear()
        notifyChanged()
    }

}
