/*
 * Holds the growing list of library records behind a Leanback row and asks for more data whenever
 * a position is read. Records come in only through setItems, which either appends and announces a
 * full change or, with a diff callback, appends, drops repeated ids and announces just the
 * inserted range. get reports every requested index through needNextPage before returning the
 * record, so the owner can decide when to load the next page. isPagingStarted turns true on the
 * first diff-path append and never turns false again.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerGridItemPresenter

/**
 * The presenter passed here is the one ObjectAdapter uses to build and bind each card.
 */
class StbLibraryPlayerArrayPagingAdapter(
        var presenter: StbLibraryPlayerGridItemPresenter?,
        private val stubItem: LibraryRecord,
        val needNextPage: (Int) -> Unit
) : ObjectAdapter(presenter) {
    private var items: MutableList<LibraryRecord> = mutableListOf()
    /**
     * Snapshot of items taken just before an append, used only to find where the inserted range
     * begins.
     */
    private var oldItems: MutableList<LibraryRecord> = mutableListOf()
    var isPagingStarted: Boolean = false
        private set

    /**
     * Forwards list update events to the ObjectAdapter notify methods so that observers can update
     * just the affected positions.
     */
    private val mUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            this@StbLibraryPlayerArrayPagingAdapter.notifyItemRangeChanged(position, count, payload)
        }
    }


    /**
     * On the null-callback path records are appended as they are, without removing repeated ids,
     * and observers are told the whole list changed. Example of the diff path: 20 existing records
     * plus a batch of 10, two of which reuse existing ids, gives 28 items and onInserted(20, 8),
     * because distinctBy keeps the earlier copies in place.
     */
    fun setItems(itemList: MutableList<LibraryRecord>, callback: DiffCallback<LibraryRecord>?) {
        if (callback == null) {
            items.addAll(itemList)
            notifyChanged()
        } else {
            isPagingStarted = true
            oldItems.clear()
            oldItems.addAll(items)
            items.addAll(itemList)
            // keep only the first record for each id
            items = items.distinctBy { it.id }.toMutableList()
            // The range starts at the size before appending and spans the rows actually added.
            mUpdateCallback.onInserted(oldItems.size, items.size - oldItems.size)
        }
    }

    override fun size(): Int {
        return items.size
    }

    /**
     * needNextPage runs before the lookup, so it also fires for an index that then throws because
     * it is out of range.
     */
    override fun get(index: Int): Any? {
        val items = this.items
        needNextPage.invoke(index)
        return items[index]
    }

    /**
     * Matches by id, not by object equality, and returns -1 when no record has that id.
     */
    fun getPositionByItem(item: LibraryRecord): Int {
        return this.items.indexOfFirst { it.id == item.id }
    }

}
