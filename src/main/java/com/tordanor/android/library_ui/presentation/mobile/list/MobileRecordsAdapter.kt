/*
 * Shows library records from a paged list as rows whose check boxes mark records for deletion, and
 * keeps the marked records in a pool that survives scrolling. initData must supply the painter
 * before the first row is created, because onCreateViewHolder reads that lateinit field. A
 * check-box click is mapped by findHolderLambda back to its holder, toggles the record in the pool
 * by id and reports through selectAllListener whether every row is now marked. Attaching a holder
 * redraws its box from the pool, and detaching unchecks it. A caller sets the deleted marker
 * before a new list arrives, so onCurrentListChanged fires currentListChangedCallback once.
 */
package com.tordanor.android.library_ui.presentation.mobile.list

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileRecordsAdapter(
        private var libraryUiUtils: LibraryUiUtils?,
        private var deleteButtonClickListener: View.OnClickListener,
        private var mainPartClickListener: View.OnClickListener,
        private var isEditStateLambda: () -> Boolean,
        private var findHolderLambda: (View) -> MobileLibraryRecordsHolder?,
        private var selectAllListener: (Boolean) -> Unit
) : PagedListAdapter<LibraryRecord, RecyclerView.ViewHolder>(itemsDiffCallback) {

    /**
     * Built once and shared by all holders; the clicked view is turned back into its holder in
     * onDeleteCheckBoxClick.
     */
    private val deleteCheckBoxClickListener = View.OnClickListener { onDeleteCheckBoxClick(it) }

    /**
     * Membership is decided by id, not by equality, so a record whose content changed after a
     * refresh still counts as marked.
     */
    private val poolItemsIdForDelete = mutableListOf<LibraryRecord>()
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    var currentListChangedCallback: (() -> Unit)? = null
    private var itemsWasDeleted = false

    /**
     * Returns the pool itself as a read-only view, so a caller that keeps it also sees later
     * marks, clears and selectAll.
     */
    val deletePool: List<LibraryRecord>
        get() = poolItemsIdForDelete

    companion object {
        /**
         * Rows are the same record when their ids match, and equality of contents decides whether
         * a row is rebound.
         */
        val itemsDiffCallback = object : DiffUtil.ItemCallback<LibraryRecord>() {
            override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return (oldItem.id == newItem.id)
            }

            override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileLibraryRecordsHolder.create(parent, painter, deleteButtonClickListener, mainPartClickListener, deleteCheckBoxClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileLibraryRecordsHolder).bind(getItem(position), libraryUiUtils, isEditStateLambda.invoke())
    }

    fun initData(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        painter = mobBaseViewPainter
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileLibraryRecordsHolder) {
            GlideHelper.clearImageView(holder.target.view.context, holder.target)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Unchecks the box with the second argument false, so a reused view carries no stale mark;
     * onViewAttachedToWindow restores the real state.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as MobileLibraryRecordsHolder).removeCheckBox.setChecked(false, false)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * adapterPosition can be -1 or past the end of the list; getOrNull then gives null and the box
     * shows unchecked. currentList!! throws if no list has been submitted.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        currentList
        // Restore the check state from the pool of records selected for deletion
        (holder as MobileLibraryRecordsHolder).removeCheckBox.setChecked(currentList!!.getOrNull(holder.adapterPosition)?.let { item -> poolItemsIdForDelete.find { it.id == item.id } } != null, false)
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Toggles the clicked row. For example, with 5 rows and 4 marked, marking the fifth makes the
     * pool size 5 and calls selectAllListener(true); unmarking any row then gives false.
     */
    private fun onDeleteCheckBoxClick(view: View) {
        val holder = findHolderLambda.invoke(view)
        if (holder != null) {
            // PagedList.get returns null for a placeholder that is not loaded yet, and a click on
            // such a row changes nothing.
            currentList!!.get(holder.adapterPosition)?.let { currentItem ->
                (poolItemsIdForDelete.find { currentItem.id == it.id }).let {
                    if (it == null) {
                        holder.removeCheckBox.setChecked(true, true)
                        poolItemsIdForDelete.add(currentItem)
                        selectAllListener.invoke(poolItemsIdForDelete.size == currentList!!.size)
                    } else {
                        holder.removeCheckBox.setChecked(false, true)
                        poolItemsIdForDelete.remove(it)
                        selectAllListener.invoke((poolItemsIdForDelete.size == currentList!!.size))
                    }
                }
            }
        }
    }

    /**
     * Only empties the pool; boxes already on screen keep their state until they are attached
     * again.
     */
    fun clearDeletePool() {
        poolItemsIdForDelete.clear()
    }

    /**
     * Replaces the pool with every record of the current list, or leaves it empty when no list is
     * set; it neither redraws boxes nor calls selectAllListener.
     */
    fun selectAll() {
        poolItemsIdForDelete.let { pool ->
            pool.clear()
            currentList?.let {
                pool.addAll(it)
            }
        }
    }

    /**
     * Arms a one-shot trigger: the next list change calls currentListChangedCallback and then
     * resets the flag.
     */
    fun setItemsWasDeletedMarker(isDeleted: Boolean) {
        itemsWasDeleted = isDeleted
    }

    override fun onCurrentListChanged(previousList: PagedList<LibraryRecord>?, currentList: PagedList<LibraryRecord>?) {
        SPlog.d("MobLibAdapter", "Current paged list was changed")
        super.onCurrentListChanged(previousList, currentList)

        // The flag is cleared after the callback so that ordinary paging updates do not fire it
        // again.
        if (itemsWasDeleted) {
            currentListChangedCallback?.invoke()
            itemsWasDeleted = false
        }
    }
}
