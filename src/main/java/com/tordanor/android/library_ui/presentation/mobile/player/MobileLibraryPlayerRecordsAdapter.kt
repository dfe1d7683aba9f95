/*
 * Feeds a RecyclerView with library records for the mobile player, keeping its own growing list
 * instead of an AsyncListDiffer. Pages arrive through submit, which appends them; after the first
 * page it diffs the old list against the appended one on the calling thread and passes the result
 * to this adapter through an AdapterListUpdateCallback. Rows read through getItem report their
 * position to needNextPage, which lets scrolling ask for more pages. initData must set the painter
 * before the first onCreateViewHolder. The selection look is applied on attach and cleared on
 * detach, not in bind.
 */
package com.tordanor.android.library_ui.presentation.mobile.player

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryPlayerRecordsAdapter(private var libraryUiUtils: LibraryUiUtils,
                                        private var isSelectedItemLambda: (LibraryRecord) -> Boolean,
                                        private val itemClick: View.OnClickListener,
                                        private val needNextPage: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * lateinit, so onCreateViewHolder throws UninitializedPropertyAccessException if initData has
     * not run first.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    /**
     * Turns diff results into notifyItem calls on this adapter.
     */
    private val mUpdateCallback = AdapterListUpdateCallback(this)

    /**
     * Used only for its diff callback; no AsyncListDiffer is built from it.
     */
    private val mConfig: AsyncDifferConfig<LibraryRecord> = AsyncDifferConfig.Builder(itemsDiffCallback).build()

    /**
     * Grows only: submit appends, and nothing here removes or replaces entries.
     */
    private val itemsList = mutableListOf<LibraryRecord>()
    override fun getItemCount(): Int {

        return itemsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileLibraryPlayerRecordHolder.create(parent,
                painter,
                itemClick)
    }

    /**
     * Reads itemsList directly, not through getItem, so binding alone does not call needNextPage.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileLibraryPlayerRecordHolder).bind(itemsList[position], libraryUiUtils)
    }

    fun initData(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        this.painter = mobBaseViewPainter
    }

    /**
     * Clears the selection look so a recycled holder does not carry it to another record;
     * onViewAttachedToWindow sets it again.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as MobileLibraryPlayerRecordHolder
        holder.view.isSelected = false
        holder.statusImage.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val pos = holder.adapterPosition
        // Goes through getItem, so each attach also reports the position to needNextPage.
        val value = getItem(pos)
        // Selection is decided per record by the caller's lambda and is read again on every
        // attach, so it can change without a rebind.
        val isSelected: Boolean = isSelectedItemLambda.invoke(value)
        holder as MobileLibraryPlayerRecordHolder
        holder.view.isSelected = isSelected
        holder.statusImage.visibility = if (isSelected) {
            View.VISIBLE
        } else {
            View.GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Returns the backing list itself, not a copy, so callers see later appends.
     */
    val currentList: List<LibraryRecord>
        get() = itemsList

    fun submit(records: List<LibraryRecord>) {
        // For the first page this is a plain range insert, with no diff: 20 records give
        // notifyItemRangeInserted(0, 20).
        if (itemsList.isEmpty()) {
            itemsList.addAll(records)
            notifyItemRangeInserted(0, records.size)
        } else {
            // Snapshot taken before the append so the diff has the old state. For example, 20 old
            // records plus 20 new ones compare 20 against 40; if the first 20 match, this
            // dispatches an insert of 20 at position 20.
            val oldList = mutableListOf<LibraryRecord>()
            oldList.addAll(itemsList)
            itemsList.addAll(records)

            // Computed and dispatched on the calling (UI) thread, in the same step as the append,
            // so the list and the notifications never disagree.
            val diffCallback = mConfig.diffCallback
            // The builder was given itemsDiffCallback, so diffCallback is set and the !! holds.
            val result = computeDiff(oldList, itemsList, diffCallback!!)
            result.dispatchUpdatesTo(mUpdateCallback)
        }
    }

    /**
     * Every call hands the position to needNextPage before the list is read, so even an
     * out-of-range position reaches needNextPage before the access throws.
     */
    fun getItem(position: Int): LibraryRecord {
        needNextPage.invoke(position)
        return itemsList[position]
    }

    companion object {
        /**
         * Records count as the same item when their ids match. Their contents count as the same
         * when LibraryRecord equality holds.
         */
        val itemsDiffCallback = object : DiffUtil.ItemCallback<LibraryRecord>() {
            override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return oldItem.id == newItem.id }

            override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Wraps the item callback in a position-based DiffUtil.Callback over the two lists, with move
     * detection turned on.
     */
    fun computeDiff(oldList: List<LibraryRecord>, newList: List<LibraryRecord>, diffCallback: DiffUtil.ItemCallback<LibraryRecord>): DiffUtil.DiffResult {
        val oldSize = oldList.size
        val newSize = newList.size
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return oldSize
            }

            override fun getNewListSize(): Int {
                return newSize
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]
                // The same instance in both lists counts as a match without calling the item
                // callback.
                return if (oldItem === newItem) {
                    true
                } else if (oldItem != null && newItem != null) {
                    diffCallback.areItemsTheSame(oldItem, newItem)
                } else {
                    false
                }
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]
                return if (oldItem === newItem) {
                    true
                } else if (oldItem != null && newItem != null) {
                    diffCallback.areContentsTheSame(oldItem, newItem)
                } else {
                    false
                }
            }

            // itemsDiffCallback does not override getChangePayload, so the ItemCallback default of
            // null is returned and changes are rebound without a payload.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]
                return if (oldItem != null && newItem != null) {
                    diffCallback.getChangePayload(oldItem, newItem)
                } else {
                    null
                }
            }
        }, true)
    }
}
