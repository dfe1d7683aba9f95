/*
 * Shows catchup channels in a single-column Leanback grid and records which item is selected. The
 * selection listener stores the item's index in the ArrayObjectAdapter, which getCurrentPosition
 * returns, and its layout position in the grid. The key listener passed to setOnKeyListener is
 * attached to the root view in onViewCreated, so it must be supplied before the view is created.
 * The per-item grid holder hooks do nothing here.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupChannelVerticalGridFragment : StbVerticalGridFragment() {

    private var channelsKeyListener: View.OnKeyListener? = null

    /**
     * Adapter index of the last selected catchup: 0 before any selection, and -1 if indexOf cannot
     * find the item.
     */
    private var currentPositon = 0
    /**
     * Layout position of the selected child in the grid, which can differ from the adapter index
     * held in currentPositon.
     */
    var focusedLayoutPosition = 0
        private set

    companion object {
        val NUM_COLUMS = 1
    }

    private val itemViewSelectedListener =
        OnItemViewSelectedListener { itemViewHolder: Presenter.ViewHolder, item: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            if (adapter != null) {
                // The item is cast to Catchup, so this adapter is expected to hold only Catchup
                // items.
                currentPositon = (adapter as ArrayObjectAdapter).indexOf(item as Catchup)
                verticalGridView?.let { focusedLayoutPosition = it.getChildLayoutPosition(itemViewHolder.view) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One column and one of the other count arguments; spacing and size values are read as
        // pixels from dimension resources, so they scale with screen density.
        setupFragment(
            NUM_COLUMS,
            1,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            context?.resources?.getDimension(R.dimen.stb_8px_dp)!!.toInt(),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            0,
            false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_5px_5dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_1px_1dp).toFloat()

        )

        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches whatever listener is stored now; if none was set, null is passed.
        view.setOnKeyListener(channelsKeyListener)
    }

    /**
     * Only stores the listener, so a call made after onViewCreated does not reach the current
     * view.
     */
    fun setOnKeyListener(channelsKeyListener: View.OnKeyListener) {
        this.channelsKeyListener = channelsKeyListener
    }

    /**
     * Overridden as a no-op, so no extra grid setup is done here.
     */
    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) =
        Unit

    /**
     * Overridden as a no-op; rows are filled by StbCatchupChannelPresenter.
     */
    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) =
        Unit

    /**
     * Returns the adapter index stored by the selection listener.
     */
    override fun getCurrentPosition(): Int = currentPositon
}
