/*
 * Shows a list of dates, held as Long values, as clickable day cells and passes clicks and
 * attach/detach events to one CatchupDateEventListener. setItems and clearData replace the whole
 * list and redraw every cell. All bound cells share a single click listener that hands the clicked
 * View to switchDate. The listener is lateinit and is read on click, attach and detach, so
 * setListener must be called before any cell is shown.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

internal class MobileCatchupDateAdapter(private val painter: ViewsFabric.BaseMobViewPainter)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for the owner: switchDate receives the tapped cell view, and the two setUp methods
     * run each time a cell enters or leaves the window.
     */
    internal interface CatchupDateEventListener {
        fun switchDate(dayOfWeek: View)
        fun setUpSelectedHolder(viewHolder: MobileCatchupDateViewHolder)
        fun setUpUnSelectedHolder(viewHolder: MobileCatchupDateViewHolder)
    }

    private lateinit var listener: CatchupDateEventListener

    private val items = mutableListOf<Long>()
    /**
     * One shared instance for all cells, so it reports only the View that was tapped, never a
     * position or date.
     */
    private val dateClickListener = View.OnClickListener {
        listener.switchDate(it)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileCatchupDateViewHolder.create(parent)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileCatchupDateViewHolder).bind(items[position], dateClickListener)
    }

    fun setItems(dateList: List<Long>) {
        items.clear()
        items.addAll(dateList)
        notifyDataSetChanged()
    }

    fun setListener(listener: CatchupDateEventListener) {
        this.listener = listener
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when the date is absent; with duplicate values the first index wins.
     */
    fun getItemPosition(date: Long): Int {
        return items.indexOf(date)
    }
    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
     */
    fun getItemByPosition(position: Int): Long {
        return items[position]
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Runs on every attach, including cells reused after scrolling, before the default
        // handling.
        listener.setUpSelectedHolder(holder as MobileCatchupDateViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpUnSelectedHolder(holder as MobileCatchupDateViewHolder)
        super.onViewDetachedFromWindow(holder)
    }
}
