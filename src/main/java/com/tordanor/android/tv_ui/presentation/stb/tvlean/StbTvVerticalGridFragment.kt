/*
 * Configures a vertical grid screen once in onCreate, after the base class has been created, by
 * handing the base setupFragment fixed zeros, two false flags and pixel sizes read from dimension
 * resources. It also declares a four-column constant, and binding a grid item does nothing here.
 */
package com.tordanor.android.tv_ui.presentation.stb.tvlean

import android.os.Bundle

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.tv_ui.R

class StbTvVerticalGridFragment : StbVerticalGridFragment() {

    companion object {
        val NUM_COLUMS = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getDimensionPixelSize scales each dimension for the screen density and rounds it to
        // whole pixels, so the two float arguments are whole numbers.
        setupFragment(0, 0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_space_between_items),
            false,
            false, requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat()
        )
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {}
}
