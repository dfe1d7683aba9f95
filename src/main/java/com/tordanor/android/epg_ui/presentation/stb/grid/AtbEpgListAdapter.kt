/*
 * Drives the rows of the EPG grid, one EpgItem per channel, on top of a paging base adapter.
 * submitList stores the full list and splits it into pages of pageSize. updatePageItems later
 * copies loaded programmes into the matching stored items by channel id, redraws any visible rows
 * and marks the page LOADED. Rows that are off-screen are refreshed when they attach to the
 * window. The shared focus listener ties row focus to the grid: it reports the focused channel,
 * selects a programme near the current time offset, and collapses an expanded row when it loses
 * focus.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.entity.EpgItem

class AtbEpgListAdapter(
    private var libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
    private var libraryAvaibility: Boolean,
    private val isItemEnable: (position: Int) -> Boolean
) : SimplePagingAdapterForRowsRecycleDynamicType<RecyclerView.ViewHolder>() {

    var epgProgrammesViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null
    var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null
    /**
     * Set in onAttachedToRecyclerView. The focus handler later casts it to StbEpgGrid, so the
     * adapter expects to be attached to that grid type.
     */
    private var recyclerView: VerticalGridView? = null
    private var epgItemsList: MutableList<EpgItem> = mutableListOf()
    private var onKeyEvent: View.OnKeyListener? = null
    private var onChannelSelectedLambda: ((BaseChannel) -> Unit)? = null
    private var pageSize: Int = 0

    /**
     * When focus arrives, the channel callback runs only for a row with a valid adapter position.
     * The grid then selects the programme at epgTimeOffsetGlobal plus
     * OFFSET_FOR_CENTER_SELECTED_PROGRAMME.
     */
    var onFocusChange = View.OnFocusChangeListener { view, hasFocus ->
        val holder = recyclerView?.findContainingViewHolder(view) as StbEpgViewHolder?
        val index: Int = recyclerView?.getChildAdapterPosition(view) ?: -1
        if (hasFocus) {
            if (index >= 0) {
                holder?.epgItem?.tvChannel?.let { onChannelSelectedLambda?.invoke(it) }
            }

            val targetTime = StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.OFFSET_FOR_CENTER_SELECTED_PROGRAMME
            (recyclerView as StbEpgGrid).selectProgramme(targetTime)
        } else {
            // When focus leaves, the selection is cleared. An expanded row is collapsed, but only
            // if its item and holder can both be found.
            holder?.epgProgrammesView?.clearSelection()
            val item: EpgItem? = if (epgItemsList.isNullOrEmpty() || index == -1) null
            else ((recyclerView as StbEpgGrid).adapter as AtbEpgListAdapter).getItem(index)
            if (item != null && item.expanded && holder != null) {
                (recyclerView as StbEpgGrid).expandCollapseItem(index, holder, false)
            }
        }
    }

    /**
     * The paging engine is set up only for a non-empty list. The stored items and the view are
     * refreshed in either case.
     */
    fun submitList(parents: List<EpgItem>, pagingEventListener: SimplePagingEventListener?, targetPosition: Int, pageSize: Int) {
        this.pageSize = pageSize
        val pages = splitListByPages(parents, pageSize)
        if (parents.isNotEmpty()) {
            initPagingEngine(pages, targetPosition, pageSize, pagingEventListener)
        }
        this.epgItemsList.clear()
        this.epgItemsList.addAll(parents)
        notifyDataSetChanged()
    }

    /**
     * Each loaded item updates the stored item with the same channel id in place. Loaded items
     * with no matching channel are skipped. validatingKey is passed on with the LOADED state for
     * the page.
     */
    fun updatePageItems(page: Int, items: List<EpgItem>, validatingKey: Int) {
        items.forEach { backPageItem ->
            val epgItem = epgItemsList.firstOrNull { epgItem -> epgItem.tvChannel.id == backPageItem.tvChannel.id }
            epgItem?.epgProgrammeList = backPageItem.epgProgrammeList
            epgItem?.state = backPageItem.state
            epgItem?.channelItemState = backPageItem.channelItemState
            epgItem?.let { item -> notifyPrograms(item) }
        }
        updatePageState(page, PageState.LOADED, validatingKey)
    }

    override fun getItemCount(): Int {
        return epgItemsList.count()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView as VerticalGridView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StbEpgViewHolder.create(
            parent,
            onFocusChange,
            onKeyEvent,
            epgProgrammesViewPainter,
            baseStbViewPainter,
            libraryAvaibility,
            libraryUiUtilsForEpg,
            isItemEnable
        )
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, which is why the focus
     * handler checks for -1 first.
     */
    internal fun getItem(position: Int): EpgItem {
        return epgItemsList[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as StbEpgViewHolder).bind(item)
        super.onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clears the row's Glide image target so a recycled holder does not keep or receive an
        // image from its last channel.
        if (holder is StbEpgViewHolder) GlideHelper.clearImageView(holder.target.view.context, holder.target)
        super.onViewRecycled(holder)
    }

    /**
     * Returns the first row showing the channel, or -1 if no row does.
     */
    fun getEpgItemPositionByChannelId(id: Int): Int {
        epgItemsList.forEachIndexed { index, epgItem ->
            if (epgItem.tvChannel.id == id) {
                return index
            }
        }
        return -1
    }

    fun setOnKeyEvent(onKeyEvent: View.OnKeyListener) {
        this.onKeyEvent = onKeyEvent
    }

    /**
     * Only the rows are cleared. Paging state from submitList is left as it was.
     */
    fun clearData() {
        epgItemsList.clear()
        notifyDataSetChanged()
    }

    fun setOnChannelSelectedLambda(onChannelSelected: (BaseChannel) -> Unit) {
        onChannelSelectedLambda = onChannelSelected
    }

    // Refreshes the programmes of the visible row showing this item's channel
    private fun notifyPrograms(epgItem: EpgItem) {
        val index = epgItemsList.indexOfFirst { epgItem.tvChannel.id == it.tvChannel.id }
        if (index != -1) {
            // findViewHolderForAdapterPosition returns null for rows not currently laid out. Those
            // rows get the data in onViewAttachedToWindow instead.
            val holder = recyclerView?.findViewHolderForAdapterPosition(index) as StbEpgViewHolder?
            holder?.notifyPrograms(epgItem)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Programmes may have changed through updatePageItems while the row was off-screen.
        // getOrNull also covers NO_POSITION (-1), which yields null and skips the refresh.
        val newEpgItem = epgItemsList.getOrNull(holder.adapterPosition)
        if (newEpgItem != null) (holder as? StbEpgViewHolder)?.notifyPrograms(newEpgItem)
        super.onViewAttachedToWindow(holder)
    }
}
