/*
 * Shows the mobile EPG channel rows and keeps them in step with a page-based loading engine.
 * submitList replaces the whole list and, when it is non-empty, splits it into pages of pageSize
 * to start paging from targetPosition. Each loaded page then goes through updatePageItems, which
 * copies programme data into the existing rows and marks the page LOADED. setPainter must run
 * before any holder is created, and the selection highlight is restored on attach only in the
 * ALL_CONTENT state.
 */
package com.tordanor.android.epg_ui.presentation.mobile.channels

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presentation.mobile.UI_STATE

class MobileEpgChannelsAdapter(
    private val epgClickListener: View.OnClickListener,
    private val channelSelectedLambda: (Int) -> Boolean,
    private val uiState: UI_STATE
) : SimplePagingAdapterForRowsRecycleDynamicType<RecyclerView.ViewHolder>() {
    /**
     * lateinit, so onCreateViewHolder throws if setPainter has not been called first.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private var items: MutableList<EpgItem> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    fun updatePageItems(page: Int, items: List<EpgItem>, validatingKey: Int) {
        for (item in items) {
            // Rows are matched by channel id, and only the first match is updated. Page items
            // whose channel is not already in the list are dropped, so this never adds rows.
            this.items.firstOrNull { it.tvChannel.id == item.tvChannel.id }?.apply {
                epgProgrammeList = item.epgProgrammeList
                state = item.state
                channelItemState = item.channelItemState
            }
        }

        // The page is marked LOADED only after every matching row has been updated, with
        // validatingKey passed through to the paging engine.
        updatePageState(page, PageState.LOADED, validatingKey)
    }

    fun submitList(
        parents: List<EpgItem>,
        pagingEventListener: SimplePagingEventListener,
        targetPosition: Int,
        pageSize: Int
    ) {
        val map = splitListByPages(parents, pageSize)

        // An empty list skips paging setup but still clears the rows below.
        if (parents.isNotEmpty()) {
            initPagingEngine(map, targetPosition = targetPosition, pageSize = pageSize, eventListener = pagingEventListener)
        }

        items.clear()
        items.addAll(parents)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgChannelViewHolder.create(
            parent,
            this.painter
        )
    }

    fun getItemByAdapterPosition(adapterPosition: Int): EpgItem {
        return items[adapterPosition]
    }

    /**
     * Returns -1 when no row has that channel id.
     */
    fun getPositionByChannelId(channelId: Int): Int {
        return items.indexOfFirst { channelId == it.tvChannel.id }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileEpgChannelViewHolder) {
            // Clears the row's image through its target before the holder is reused for another
            // channel.
            GlideHelper.clearImageView(holder.target.getView().context, holder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row shares one listener, so the listener must work out which row was clicked
        // itself, for example via getItemByAdapterPosition.
        holder.itemView.setOnClickListener(epgClickListener)
        (holder as MobileEpgChannelViewHolder).bind(getItemByAdapterPosition(position))
        super.onBindViewHolder(holder, position)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Resets the highlight so a recycled holder does not carry a stale selection to another
        // channel.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (uiState == UI_STATE.ALL_CONTENT) {
            // getOrNull guards against a position of -1 or one past the list. In that case the
            // lambda receives -1 as the channel id, e.g. adapterPosition -1 gives null, which
            // gives lambda(-1).
            holder.itemView.isSelected = channelSelectedLambda(items.getOrNull(holder.adapterPosition)?.tvChannel?.id ?: -1)
        }
        super.onViewAttachedToWindow(holder)
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }
}
