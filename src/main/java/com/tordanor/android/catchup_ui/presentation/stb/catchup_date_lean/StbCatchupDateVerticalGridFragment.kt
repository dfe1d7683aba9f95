/*
 * Sets up a one-column Leanback vertical grid for the catch-up dates and tracks which date was
 * last selected. onCreate sets the grid layout through setupFragment, using spacing read from
 * dimension resources, and then registers the selection listener. On each selection the listener
 * saves two values: the item's index in the adapter, and the selected view's layout position when
 * the grid exists. getCurrentPosition and getLastFocusedAdapterPosition return these values. Both
 * stay 0 until the first selection.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupDateVerticalGridFragment : StbVerticalGridFragment() {

    /**
     * Layout position of the last selected child within the grid, as opposed to its adapter index.
     */
    private var focusedLayoutPosition: Int = 0

    /**
     * Adapter index of the last selected date.
     */
    private var currentPositon: Int = 0

    companion object {
        val NUM_COLUMS = 1
    }

    private val itemViewSelectedListener =
        OnItemViewSelectedListener { holder, o, holder1, row -> onItemViewSelected(holder, o, holder1, row) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Some spacing values are read with getDimension and truncated by toInt, and others with
        // getDimensionPixelSize, which rounds to whole pixels.
        setupFragment(
            NUM_COLUMS, 1,
            context?.resources?.getDimension(R.dimen.stb_16px_dp)!!.toInt(),
            context?.resources?.getDimension(R.dimen.stb_16px_dp)!!.toInt(),
            context?.resources?.getDimension(R.dimen.stb_8px_dp)!!.toInt(),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            0,
            false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_5px_5dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_1px_1dp).toFloat(),
            null,
            null,
            null,
            null
        )
        showTitle(true)
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    private fun onItemViewSelected(
        holder: Presenter.ViewHolder,
        o: Any?,
        holder1: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        o?.let {
            // Selected items are taken to be Long dates. For example, selecting the third date in
            // the adapter stores 2, and a date not found in the adapter stores -1.
            currentPositon = (adapter as ArrayObjectAdapter).indexOf(it as Long)
            // getChildLayoutPosition gives -1 if the view is not currently a child of the grid.
            if (verticalGridView != null) focusedLayoutPosition =
                verticalGridView!!.getChildLayoutPosition(holder.view)
        }
    }

    /**
     * Returns the layout position saved at the last selection, which is a different value from
     * getCurrentPosition's adapter index.
     */
    fun getLastFocusedAdapterPosition(): Int = (focusedLayoutPosition)

    override fun getCurrentPosition(): Int = currentPositon

    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {

    }
}
