/*
 * Configures a single-column leanback vertical grid for choosing a track. In onCreate it reads
 * spacing sizes from dimension resources and passes them, with fixed zoom and background flags, to
 * setupFragment from StbVerticalGridFragment. It then shows the title and attaches the selection
 * listener. getCurrentPosition and lastFocusedAdapterPosition report the two stored position
 * fields.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.os.Bundle
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R

class AtbSettingsTrackVerticalGridFragment : StbVerticalGridFragment() {

    private val itemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
    }

    private var currentPositon = 0
    private var focusedLayoutPosition = 0

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    /**
     * The fragment must be attached to a context, or the !! calls below throw
     * NullPointerException. getDimension returns a float and toInt truncates it, so 7.6 px becomes
     * 7.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mNumColumns = NUM_COLUMS
        val horizontalPadding = context?.resources?.getDimension(R.dimen.margin_5px_5dp)!!.toInt()
        val rowHeight = context?.resources?.getDimension(R.dimen.stb_30px_dp)!!.toInt()

        val verticalSpacing = context?.resources?.getDimension(R.dimen.margin_10dp)!!.toInt()
        val zoomFactor = 4
        val zoomItemPosition = 0
        val roundedRectBackGround = false
        val langButtonBackGround = false
        // getDimensionPixelSize rounds to whole pixels itself, unlike the getDimension plus toInt
        // reads above.
        val shadowsElevation = requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat()
        val focusZoomFactor = requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat()

        // The same value, 0, goes into three consecutive arguments of setupFragment.
        setupFragment(mNumColumns, zoomFactor, horizontalPadding, rowHeight, verticalSpacing, zoomItemPosition, zoomItemPosition, zoomItemPosition, roundedRectBackGround, langButtonBackGround, shadowsElevation, focusZoomFactor)

        showTitle(true)

        // The listener is attached only after setupFragment has built the grid.
        setupEventListeners()
    }

    override fun onCreateGridViewHolder(parent: VerticalGridView?) {
    }

    override fun onBindGridViewHolder(vh: Presenter.ViewHolder?, item: Any?) {
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    val lastFocusedAdapterPosition: Int
        get() = focusedLayoutPosition

    companion object {
        /**
         * One column, so the grid behaves as a vertical list of tracks.
         */
        val NUM_COLUMS = 1
    }
}
