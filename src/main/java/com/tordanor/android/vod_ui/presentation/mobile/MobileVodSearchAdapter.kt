/*
 * Shows VOD search results as fixed-size cells and calls moveToPreview with the item that was
 * tapped. setPainter must be called before the first view holder is created. setItems replaces the
 * whole list and redraws everything. Image loads are cleared through GlideHelper when a cell is
 * recycled.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileVodSearchAdapter(
        val moveToPreview: (Vod) -> Unit,
        private val basicItemHeight: Int,
        private val basicItemWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var painter: ViewsFabric.BaseMobViewPainter? = null

    private val items: MutableList<Vod> = mutableListOf()

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if setPainter has not been called yet.
        val holder = MobileVodSearchHolder.create(parent, painter!!)
        // The width is applied to the whole cell, but the height only to its image, so the text
        // below the image adds to the cell's height.
        holder.itemView.layoutParams.width = basicItemWidth
        holder.itemImageView.layoutParams.height = basicItemHeight
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as MobileVodSearchHolder).bind(item)
        // Rebinding the listener on each bind makes a reused holder report its current item, not
        // the one it showed before.
        holder.itemView.setOnClickListener { moveToPreview(item) }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileVodSearchHolder) {
            GlideHelper.clearImageView(holder.target.view.context, holder.target)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not change what is shown.
     */
    fun setItems(items: List<Vod>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearData() {
        this.items.clear()
        notifyDataSetChanged()
    }
}
