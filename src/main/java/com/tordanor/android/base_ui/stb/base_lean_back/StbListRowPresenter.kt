/*
 * Configures a Leanback list row as a single focusable row and relays its item selection and click
 * events to listeners set from outside. The last holder created is kept so callers can reach its
 * grid, and the alignment offset is applied to the grid at creation.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.view.ViewGroup

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

abstract class StbListRowPresenter(
    focusZoomFactor: Int,
    windowAligmentOffsetPercent: Float,
    leftRightPadding: Int = 50,
    topPadding: Int = 20,
    bottomPadding: Int = 20,
    gridVerticalSpacing: Int = 10,
    gridHorizontalSpacing: Int = 10
) : LeanListRowPresenter(focusZoomFactor, leftRightPadding, topPadding, bottomPadding, gridVerticalSpacing, gridHorizontalSpacing) {

    /**
     * Reading viewHolder before createRowViewHolder has run throws; each later creation replaces
     * it, so it refers to the most recent holder.
     */
    private lateinit var rowViewHolder: ViewHolder
    private var listRowItemViewClickedListener: BaseOnItemViewClickedListener<Any>? = null
    private var listRowItemViewSelectedListener: BaseOnItemViewSelectedListener<Any>? = null
    /**
     * Read only in createRowViewHolder, so changing it affects only rows created afterwards.
     */
    var windowAligmentOffsetPercent: Float = windowAligmentOffsetPercent

    val viewHolder: ViewHolder
        get() = rowViewHolder

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        // The cast relies on the parent presenter building this class's ViewHolder type, which
        // exposes gridView.
        rowViewHolder = super.createRowViewHolder(parent) as ViewHolder
        rowViewHolder.gridView.setWindowAlignmentOffsetPercent(windowAligmentOffsetPercent)
        rowViewHolder.gridView.setNumRows(1)
        rowViewHolder.gridView.isFocusable = true

        rowViewHolder.gridView.isFocusableInTouchMode = true

        // The holder gets fixed forwarding listeners, so external listeners can be set or cleared
        // at any time without touching existing holders.
        rowViewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener)
        rowViewHolder.setOnItemViewClickedListener(onItemViewClickedListener)

        // Marks the row as selected as soon as it is created.
        setRowViewSelected(rowViewHolder, true)

        return rowViewHolder
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    /**
     * Does nothing while no external listener is set.
     */
    private val onItemViewSelectedListener: BaseOnItemViewSelectedListener<Any> = BaseOnItemViewSelectedListener<Any> { itemViewHolder, item, rowViewHolder, row ->
        listRowItemViewSelectedListener?.onItemSelected(itemViewHolder, item, rowViewHolder, row)
    }

    private val onItemViewClickedListener: BaseOnItemViewClickedListener<Any> = BaseOnItemViewClickedListener<Any> { itemViewHolder, item, rowViewHolder, row ->
        listRowItemViewClickedListener?.onItemClicked(itemViewHolder, item, rowViewHolder, row)
    }

    fun setListRowItemViewClickedListener(listRowItemViewClickedListener: BaseOnItemViewClickedListener<Any>?) {
        this.listRowItemViewClickedListener = listRowItemViewClickedListener
    }

    fun setListRowItemViewSelectedListener(listRowItemViewSelectedListener: BaseOnItemViewSelectedListener<Any>?) {
        this.listRowItemViewSelectedListener = listRowItemViewSelectedListener
    }

}
