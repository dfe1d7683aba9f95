/*
 * Backs a paged channel grid in which each RecyclerView position is a key into a map of pages, and
 * each page is a list of channels shown by one StbTvParentHolder with sixteen child views.
 * submitList splits a flat list into pages and starts the paging engine only when the list is
 * non-empty, then replaces the map and redraws. setItems and clearData replace or empty the map
 * directly. All child views share one click listener, which reads the channel tag written by the
 * holder, one D-pad key listener, and one focus listener that records where the focused child
 * sits.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.tv_ui.R

class StbTvParentAdapter constructor(
    itemClickListener: (ChannelItem) -> Unit,
    var onChildItemDpadKeyListener: View.OnKeyListener,
    var isEpgEnable: Boolean,
) : SimplePagingAdapterForRowsRecycleDynamicType<StbTvParentHolder>() {

    /**
     * Set by callers and cleared back to null only in clearData.
     */
    var focusedChannelItemId: Int? = null
    var focusedChannelPageNumber: Int? = null

    var getPurposePositionLambda: (() -> Int?)? = null
    var focusedChildRect: Rect? = null

    private val items: MutableMap<Int, List<ChannelItem>> = mutableMapOf()

    /**
     * The tag is written by StbTvParentHolder.bind, and empty slots get a null tag, so clicks on
     * them do nothing.
     */
    private var onClick: View.OnClickListener = View.OnClickListener {
        (it.getTag(R.string.tv_channel_item_tag_key) as? ChannelItem)?.let { channelModel ->
            itemClickListener(channelModel)
        }
    }

    /**
     * Only focus gains update the rect, so losing focus keeps the last one; the bounds are
     * relative to the child's parent.
     */
    private val onFocusChanged = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) focusedChildRect = Rect().apply {
            left = v.left
            right = v.right
            bottom = v.bottom
            top = v.top
        }
    }

    /**
     * An empty list skips initPagingEngine, so it only clears the pages and redraws.
     */
    fun submitList(parents: List<ChannelItem>, pagingEventListener: SimplePagingEventListener?, targetPosition: Int, pageSize: Int) {
        val itemsToAdd = splitListByPages(parents, pageSize)
        if (parents.isNotEmpty()) {
            initPagingEngine(itemsToAdd, targetPosition, pageSize, pagingEventListener)
        }

        items.clear()
        items.putAll(itemsToAdd)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StbTvParentHolder {
        val holder = StbTvParentHolder.create(parent, isEpgEnable)
        for (view: StbChannelView in holder.channelsViews) {
            view.setOnClickListener(onClick)
            view.setOnKeyListener(onChildItemDpadKeyListener)
            view.onFocusChangeListener = onFocusChanged
        }
        return holder
    }

    /**
     * Counts every page as sixteen slots, so 3 pages give 48 however many channels the last page
     * holds.
     */
    val totalCountOfChannelItems: Int get() = items.size * 16

    override fun onBindViewHolder(holder: StbTvParentHolder, position: Int) {
        SPlog.d("TvLiveAdapter", "BindViewHolder")
        // The adapter position is used as the map key, and the call throws if no page is stored
        // under it.
        holder.bind(items.get(position)!!)
        super.onBindViewHolder(holder, getStartPagePositionSubStyled(position, 16))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: Map<Int, List<ChannelItem>>) {
        this.items.clear()
        this.items.putAll(items)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        focusedChannelItemId = null
        focusedChannelPageNumber = null
        notifyDataSetChanged()
    }

    /**
     * Returns null when no page is stored under that position.
     */
    fun getItemByPosition(position: Int) = items.get(position)

}
