/*
 * Hosts the catch-up programme grid. onCreate reads the column count and the fixed-width flag from
 * the fragment arguments and passes them to setupFragment together with dimension resources.
 * Selection events are mapped through StbCatchupProgrammeAdapter.getItemPosition into
 * currentPositon, which getCurrentPosition reports to the base fragment. The grid's adapter must
 * therefore be that adapter before any item is selected.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import android.os.Bundle

import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupProgrammeVerticalGridFragment : StbVerticalGridFragment() {

    private var focusedLayoutPosition: Int = 0

    private var numColums: Int? = null
    private var isColumnWidthFixed: Boolean? = null

    var currentPositon = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle getBoolean and getInt return false and 0 for an absent key. These values are
        // therefore null only when arguments itself is null, and a missing key yields 0 columns
        // rather than the fallback of 1.
        isColumnWidthFixed = arguments?.getBoolean(IS_COLUMN_FIXED_ARG)
        numColums = arguments?.getInt(IS_NUM_COLUMNS_ARG)

        if (numColums == null) {
            SPlog.e("CatchUpProgramme", "wrong num columns fragment argument")
            FirebaseCrashlytics.getInstance()
                .log("CatchUpProgramme: wrong num columns fragment argument")
        }
        if (isColumnWidthFixed == null) {
            SPlog.e("CatchUpProgramme", "wrong width fixed fragment argument")
            FirebaseCrashlytics.getInstance()
                .log("CatchUpProgramme: wrong width fixed fragment argument")
        }

        // When arguments are absent, this falls back to one column and a non-fixed width, after
        // the errors above have been logged.
        setupFragment(
            numColums ?: 1,
            4,
            context!!.resources.getDimension(R.dimen.stb_37px_dp).toInt(),
            context!!.resources.getDimension(R.dimen.stb_90px_dp).toInt(),
            context!!.resources.getDimension(R.dimen.stb_8px_dp).toInt(),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            0,
            isColumnWidthFixed
                ?: false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_10px_dp)
                .toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_1px_1dp).toFloat()
        )
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * A programme and its record wrapper map to the same index, so moving between the two rows of
     * a pair leaves currentPositon unchanged. Any other item type gives -1.
     */
    var itemViewSelectedListener = OnItemViewSelectedListener { _: Presenter.ViewHolder?,
                                                                item: Any?,
                                                                _: RowPresenter.ViewHolder?,
                                                                _: Row? ->
        currentPositon = (adapter as StbCatchupProgrammeAdapter).getItemPosition(item)
    }

    /**
     * Reports the programme index, not the adapter position. When NPVR is active, a programme
     * row's adapter position is twice this value.
     */
    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
    }

    fun getLastFocusedAdapterPosition(): Int {
        return focusedLayoutPosition
    }

    companion object {
        const val IS_NUM_COLUMNS_ARG = "IS_NUM_COLUMNS_ARG"
        const val IS_COLUMN_FIXED_ARG = "IS_COLUMN_FIXED_ARG"
    }
}
