/*
 * Lists dates, held as Long millisecond values, as clickable cells. Clicks and attach and detach
 * events are all forwarded to one EpgDateEventListener, which does the selection styling and date
 * switching. setListener must be called before any cell is attached or clicked.
 */
package com.tordanor.android.epg_ui.presentation.mobile.dates

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileEpgDateAdapter(private val painter: ViewsFabric.BaseMobViewPainter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<Long> = mutableListOf()
    /**
     * lateinit, so attaching or clicking a cell before setListener throws.
     */
    private lateinit var listener: EpgDateEventListener
    /**
     * A single instance serves every cell and passes only the clicked view, so the listener must
     * work out which date it shows.
     */
    private val dateClickListener: View.OnClickListener = View.OnClickListener {
        listener.switchDate(it)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgDateViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgDateViewHolder).bind(items[position], dateClickListener)
    }

    fun setItems(dateList: List<Long>) {
        items.clear()
        items.addAll(dateList)
        notifyDataSetChanged()
    }

    fun setListener(listener: EpgDateEventListener) {
        this.listener = listener
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when the date is absent; for Long values this gives the same result as
     * findItemPosition.
     */
    fun getItemPosition(date: Long): Int {
        return items.indexOf(date)
    }

    fun getItemByPosition(position: Int): Long {
        return items[position]
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Every holder comes from onCreateViewHolder, so the cast to MobileEpgDateViewHolder
        // holds.
        listener.setUpSelectedHolder(holder as MobileEpgDateViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // The listener is told on every detach so it can clear styling before the holder is
        // reused.
        listener.setUpUnSelectedHolder(holder as MobileEpgDateViewHolder)
        super.onViewDetachedFromWindow(holder)
    }

    fun findItemPosition(date: Long): Int {
        return items.indexOfFirst { it == date }
    }

    interface EpgDateEventListener {
        fun setUpSelectedHolder(holder: MobileEpgDateViewHolder)
        fun setUpUnSelectedHolder(holder: MobileEpgDateViewHolder)
        fun switchDate(view: View)
    }
}
