/*
 * Feeds a RecyclerView of channels in one of two cell styles, card or image. The style is chosen
 * by uiType, not by the view type RecyclerView passes. submitList replaces the whole list, hands
 * its pages to the paging engine inherited from the base adapter, and redraws everything. Image
 * cells are sized from windowWidth when created, bound per position, and have their Glide target
 * cleared when recycled.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

class MobileTvListChannelAdapter(
        itemClickListener: View.OnClickListener,
        windowWidth: Int
) :
        SimplePagingAdapterForRowsRecycleDynamicType<RecyclerView.ViewHolder>() {

    private var itemClickListener: View.OnClickListener
    var windowWidth: Int = 0

    /**
     * Must be set through setPainter before any CARD holder is created; because it is lateinit,
     * reading it earlier throws.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    enum class UI_TYPE {
        CARD, IMAGE
    }

    /**
     * Divisors of windowWidth for the image cell width; the larger tablet divisor gives narrower
     * cells relative to the window.
     */
    private val VIEW_RATIO_WIDTH_FOR_MOBILE = 3.2
    private val VIEW_RATIO_WIDTH_FOR_TABLET = 8.2
    
    init {
        this.itemClickListener = itemClickListener
        this.windowWidth = windowWidth
    }

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    internal val items: MutableList<ChannelItem> = ArrayList()

    internal var uiType: UI_TYPE = UI_TYPE.IMAGE
        private set

    internal fun setUITypeImage() {
        uiType = UI_TYPE.IMAGE
    }

    internal fun setUITypeCard() {
        uiType = UI_TYPE.CARD
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The paging engine starts only for a non-empty list, but items are always replaced, so an
     * empty list just clears the rows.
     */
    fun submitList(parents: List<ChannelItem>, pagingEventListener: SimplePagingEventListener?, targetPosition: Int, pageSize: Int) {
        val splitListByPages = splitListByPages(parents, pageSize)

        if (parents.isNotEmpty()) {
            initPagingEngine(splitListByPages, targetPosition, pageSize, pagingEventListener)
        }

        items.clear()
        items.addAll(parents)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The style comes from uiType at creation time, and onBindViewHolder casts using the same
        // flag, so uiType must not change while holders of the other style are still in use.
        return if (uiType == UI_TYPE.CARD) {
            val holderCard = MobileTvChannelCardHolder.create(parent)
            holderCard.itemView.setOnClickListener(itemClickListener)

            painter.paintImageView(holderCard.channelLogo)
            holderCard
        } else {
            val holderImage = MobileTvChannelImageHolder.create(parent)

            val params = holderImage.view.layoutParams
            val checkRatio = if (!holderImage.view.resources.getBoolean(R.bool.is_phone_less_then_600dp)) VIEW_RATIO_WIDTH_FOR_TABLET else VIEW_RATIO_WIDTH_FOR_MOBILE

            // Example: on a phone with windowWidth 1080, width is 1080 / 3.2 = 337.5, truncated to
            // 337, and height is 337 * 0.75 = 252.75, truncated to 252.
            params.width = (windowWidth / checkRatio).toInt()
            params.height = (params.width * 0.75).toInt()
            holderImage.view.layoutParams = params
            holderImage.view.setOnClickListener(itemClickListener)

            holderImage
        }
    }

    /**
     * A linear scan that returns the index of the first item with a matching id, or -1 when none
     * matches.
     */
    fun getItemPositionById(id: Int): Int {
        items.forEachIndexed { index, channelItem ->
            if (channelItem.id == id) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (uiType == UI_TYPE.CARD) {
            val itemHolder = holder as MobileTvChannelCardHolder
            itemHolder.bind(items[position])
        } else {
            val itemHolder = holder as MobileTvChannelImageHolder
            itemHolder.bind(items[position])
        }
        super.onBindViewHolder(holder, position)
    }

    fun clear() {
        items.clear()
        clearEnvironments()
        this.notifyDataSetChanged()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileTvChannelImageHolder) {
            // Both holder types expose a target, which is cleared through GlideHelper before the
            // view is reused for another channel.
            GlideHelper.clearImageView(holder.target.view.context, (holder).target)
        } else if (holder is MobileTvChannelCardHolder) {
            GlideHelper.clearImageView(holder.target.view.context, (holder).target)
        }
        super.onViewRecycled(holder)
    }
}
