/*
 * Exposes a paged channel list to a Leanback row through the ObjectAdapter API. Reads go to the
 * live PagedList, or to a frozen snapshot of it once another list is submitted while one is held.
 * Positions the pager has not loaded yet are filled from a separately supplied stub list at the
 * same index. Paging callbacks pass through one ListUpdateCallback into the ObjectAdapter notify
 * methods, where a block flag can silence inserts and changes. Stub items should be set before
 * items are read, since both get and getId can index into them.
 */
package com.tordanor.android.tv_ui.presentation.stb.tvlean

import androidx.leanback.widget.ObjectAdapter
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvTypeBaseCardItemPresenter
import com.tordanor.android.base_ui.stb.paging.PagingAdapterPosition

class StbTvArrayPagingAdapter(var presenterLive: StbTvTypeBaseCardItemPresenter?) : ObjectAdapter(presenterLive), PagingAdapterPosition<ChannelItem>, BlockNotifyAdapter {

    /**
     * When true, insert and change notifications are dropped, while removals and moves still go
     * out; submitList(null) and setStubItems both reset it to false.
     */
    private var blockNotify: Boolean = false
    /**
     * At most one of these two is non-null: submitList sets the live list only when both are
     * empty, and clears it in the same step that fills the snapshot.
     */
    private var mPagedList: PagedList<ChannelItem>? = null
    private var mSnapshot: PagedList<ChannelItem>? = null
    private val stubItemsList = ArrayList<ChannelItem>()

    init {
        // Stable ids come from getId, which reads the stub list by position.
        setHasStableIds(true)
    }

    override fun getBlockNotify(): Boolean {
        return blockNotify
    }

    override fun setBlockNotify(block: Boolean) {
        blockNotify = block
    }

    /**
     * The argument is a position: with a stub whose channel id is 7 at index 0, getId(0) returns
     * 7, and it throws when the stub list is shorter than the position.
     */
    override fun getId(id: Int): Long {
        return stubItemsList.get(id).channel.id.toLong()
    }

    override fun size(): Int {
        // Takes the size of the live list if present, otherwise of the snapshot, otherwise 0.
        val i = if (mPagedList != null) {
            mPagedList?.size
        } else {
            null
        } ?: if (mSnapshot != null) {
            mSnapshot?.size
        } else {
            0
        }
        return i ?: 0
    }

    override fun get(position: Int): ChannelItem {
        synchronized(this) {
            val item: ChannelItem?
            if (mPagedList != null) {
                // Asks the pager to load pages near this position; a position still unloaded reads
                // as null and falls back to the stub at the same index.
                mPagedList!!.loadAround(position)
                item = mPagedList!!.get(position) ?: stubItemsList.get(position)
            } else {
                item = null
            }

            // Without a live list the snapshot is read, and with neither list the call throws.
            return item ?: if (mSnapshot != null) {
                mSnapshot?.get(position)
            } else {
                null
            } ?: throw IndexOutOfBoundsException(
                    "Item count is zero, getItem() call is invalid")
        }
    }

    override fun getItemPositioon(item: ChannelItem): Int {
        if (mPagedList != null) {
            var i = 0
            // Linear scan by id; null placeholders are skipped but still counted, so the index
            // matches adapter positions, and -1 means no live list or no match.
            for (stbTvItemPaged in mPagedList!!) {
                if (stbTvItemPaged != null && stbTvItemPaged!!.id == item.id) {
                    return i
                }
                i++
            }
            return -1
        } else {
            return -1
        }
    }

    fun submitList(pagedList: PagedList<ChannelItem>?) {

        // A null list resets everything: stubs are cleared, the callback is removed, both lists
        // are dropped and one full notifyChanged follows.
        if (pagedList == null) {
            setBlockNotify(false)
            stubItemsList.clear()
            size()
            if (mPagedList != null) {
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mPagedList = null
            } else if (mSnapshot != null) {
                mSnapshot = null
            }
            notifyChanged()
            return
        }
        if (mPagedList == null && mSnapshot == null) {
            mPagedList = pagedList
            // The callback is registered weakly, then the whole current size is reported as one
            // insert at 0, which the block flag can suppress.
            pagedList.addWeakCallback(null, mPagedListCallback)

            mUpdateCallback.onInserted(0, pagedList.size)
        } else {
            // With a list already held, the live list stops reporting changes and is replaced by
            // its immutable snapshot.
            if (mPagedList != null) {
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mSnapshot = mPagedList!!.snapshot() as PagedList<ChannelItem>

                mPagedList = null
            }

        }
    }

    /**
     * Replaces the stub fallback and turns notifications back on.
     */
    fun setStubItems(currentChannelsList: List<ChannelItem>) {
        setBlockNotify(false)
        stubItemsList.clear()
        stubItemsList.addAll(currentChannelsList)
    }

    private val mUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            SPlog.d("NOTIFY", " onInserted position " + position + " count " + count)
            if (!getBlockNotify()) {
                notifyItemRangeInserted(position, count)
            }
        }

        override fun onRemoved(position: Int, count: Int) {
            SPlog.d("NOTIFY", " onRemoved position " + position + " count " + count)
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            SPlog.d("NOTIFY", " onMoved fromPosition " + fromPosition + " count " + toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (!getBlockNotify()) {
                notifyItemRangeChanged(position, count, payload)
            }
        }
    }

    /**
     * PagedList.Callback has no move event, and changes are forwarded with a null payload.
     */
    private val mPagedListCallback = object : PagedList.Callback() {
        override fun onInserted(position: Int, count: Int) {
            mUpdateCallback.onInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            mUpdateCallback.onRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            mUpdateCallback.onChanged(position, count, null)
        }
    }
}
