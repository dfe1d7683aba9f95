/*
 * Lays out a paged grid of TV shows as fixed-size poster cells and reports a tapped cell's view to
 * an EventListener. Each cell's width and height come from the constructor and are written into
 * its layout params when the cell is created. A footer slot showing the loading state is handled
 * in getItemViewType, getItemCount and onBindViewHolder. hasFooter returns false, though, so every
 * position is a show cell. Recycled cells have their image target cleared through GlideHelper, and
 * NewsDiffCallback matches shows by id and compares contents with equals.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileListFooterViewHolder
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowVerticalImageHolder
import com.bumptech.glide.request.target.DrawableImageViewTarget
import kotlinx.coroutines.CoroutineScope

class MobileTvShowListAdapter(
    private val basicItemHeight: Int,
    private val basicItemWidth: Int,
    scope: CoroutineScope
) :
    BaseRecyclerPagingAdapter<TvShow, RecyclerView.ViewHolder>(
        TvShow(name = "", id = -1),
        scope
    ) {
    private var state: VodLoadingState = VodLoadingState.LOADING
    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2

    private var eventListener: EventListener? = null
    internal var isCanBeFavorite: Boolean = true

    /**
     * All cells share this one listener, which passes the clicked view rather than a position, so
     * the receiver must map the view to a show. With no EventListener set, taps are ignored.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { itemView ->
        eventListener?.chooseItem(itemView)
    }

    interface EventListener {
        fun chooseItem(view: View)
    }

    fun setEventListener(eventListener: EventListener) {
        this.eventListener = eventListener
    }

    override fun getItemViewType(position: Int): Int {
        // Positions past the base item count belong to the footer slot. For example, with 20 shows
        // and a footer, getItemCount would be 21 and position 20 would be FOOTER_VIEW_TYPE.
        return if (position < super.getItemCount()) DATA_VIEW_TYPE else FOOTER_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasFooter()) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == DATA_VIEW_TYPE) {
            viewHolder = MobileTvShowVerticalImageHolder.create(parent)

            val lp = viewHolder.itemView.layoutParams
            lp.width = basicItemWidth
            lp.height = basicItemHeight

            viewHolder.itemView.layoutParams = lp

            viewHolder.itemView.setOnClickListener(clickListener)
        } else {
            viewHolder = MobileListFooterViewHolder.create(parent)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // isCanBeFavorite is read on each bind, so changing it reaches cells only as they are
        // bound again.
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            (holder as MobileTvShowVerticalImageHolder).bind(get(position), isCanBeFavorite)
        } else {
            (holder as MobileListFooterViewHolder).bind(state)
        }
        super.onBindViewHolder(holder, position)
    }

    private fun hasFooter(): Boolean {
        return false
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileTvShowVerticalImageHolder) {
            val target: DrawableImageViewTarget? = holder.target
            // Only cells that hold an image target are cleared, using that target's view context.
            if (target != null) {
                val context: Context = target.view.context
                GlideHelper.clearImageView(context, target)
            }
        }
        super.onViewRecycled(holder)
    }

    fun setState(state: VodLoadingState) {
        // This only stores the state. The footer shows it the next time the footer is bound.
        this.state = state
    }

    companion object {
        val NewsDiffCallback: DiffUtil.ItemCallback<TvShow> = object : DiffUtil.ItemCallback<TvShow>() {
            override fun areItemsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
                return oldItem == newItem
            }
        }
    }
}
