/*
 * Holds a private copy of the catch-up list and shows each entry in a
 * MobileCatchupChannelViewHolder. setItems replaces the copy and redraws every row; rows are
 * matched back to catch-ups by position or by channel id, and one click listener is shared by
 * every row.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * Grid of catch-up channels of the mobile catch-up screen; a click on a row goes to catchupClickListener.
 */
class MobileCatchupChannelsAdapter(private val catchupClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<Catchup>()
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MobileCatchupChannelViewHolder.create(parent)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener receives only the clicked view, not the catch-up; getItemByAdapterPosition
        // turns a position back into its item.
        holder.itemView.setOnClickListener(catchupClickListener)
        (holder as MobileCatchupChannelViewHolder).bind(items[position])
    }

    fun setItems(catchups: List<Catchup>) {
        items.clear()
        items.addAll(catchups)
        notifyDataSetChanged()
    }

    /** -1 when the channel is not in the list. */
    fun getItemPosition(catchup: Catchup): Int = items.indexOfFirst { it.catchupChannel.id == catchup.catchupChannel.id }

    /**
     * Null for any position outside the list, such as RecyclerView.NO_POSITION (-1).
     */
    fun getItemByAdapterPosition(position: Int): Catchup? = items.getOrNull(position)

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }
}
