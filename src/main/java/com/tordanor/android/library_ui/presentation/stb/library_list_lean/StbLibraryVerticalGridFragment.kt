/*
 * Runs a two-column Leanback vertical grid of library records and tracks which card has focus. The
 * selection listener, registered in onCreate, stores the focused item's adapter position and its
 * record, and unwraps StbLibraryRecordWrapper items. needMoveToTopMenu and needBlockLeftButton use
 * that position to tell whether the focused card sits in the first row or the first column.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import android.os.Bundle
import android.view.View

import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.library_ui.R

class StbLibraryVerticalGridFragment : StbVerticalGridFragment() {
    /**
     * The same column count configures the grid and drives both position checks below, so changing
     * it changes both.
     */
    private val NUMBER_COLUMNS = 2

    /**
     * Holds the last selected adapter position, which is 0 until something is selected.
     */
    private var currentPositon = 0
    var lastSelectedRecord: LibraryRecord? = null
        private set

    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {

    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The grid layout is set up with NUMBER_COLUMNS before the selection listener is attached.
        setupFragment(
                NUMBER_COLUMNS,
                4,
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
                0,
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
                false,
                false,
                requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
                requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat())

        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * This property is initialized at construction, before onCreate runs, so it is already set
     * when setupEventListeners registers it.
     */
    private val itemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder: Presenter.ViewHolder?,
                                                                        item: Any?,
                                                                        rowViewHolder: RowPresenter.ViewHolder?,
                                                                        row: Row? ->
        if (itemViewHolder != null) {
            // A null itemViewHolder leaves the stored state unchanged, and wrappers are unwrapped
            // so lastSelectedRecord is always a plain LibraryRecord.
            if (item is StbLibraryRecordWrapper) {
                if (verticalGridView != null) {
                    // getChildAdapterPosition returns -1 for a view that has no position, which
                    // makes needMoveToTopMenu true (since -1 < 2) and needBlockLeftButton false
                    // (since -1 % 2 is -1).
                    currentPositon = verticalGridView!!.getChildAdapterPosition(itemViewHolder.view)
                }
                lastSelectedRecord = item.libraryRecord
            } else {
                if (verticalGridView != null) {
                    currentPositon = verticalGridView!!.getChildAdapterPosition(itemViewHolder.view)
                }
                lastSelectedRecord = item as LibraryRecord
            }
        }

    }

    fun getHolderPosition(view: View): Int? {
        // Returns null while the grid view does not exist.
        return verticalGridView?.getChildAdapterPosition(view)
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun needMoveToTopMenu(): Boolean {
        // Positions 0 and 1 form the first row. For example, position 1 gives true and position 2
        // gives false.
        return if (currentPositon < NUMBER_COLUMNS) {
            true
        } else {
            false
        }
    }

    fun needBlockLeftButton(): Boolean {
        // An even position is in the left column. For example, 4 % 2 = 0 gives true and 5 % 2 = 1
        // gives false.
        return if (((currentPositon.toFloat()) % NUMBER_COLUMNS) == 0.0f) {
            true
        } else {
            false
        }
    }
}
