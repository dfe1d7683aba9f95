/*
 * Builds and swaps the child views of the catch-up screens. The channel and date grids are created
 * and committed into their fixed containers in one step. Programme grids are built detached, as
 * one fixed column or two free columns, and are later put into or taken out of their container
 * with attachProgrammGrid and detachProgrammGrid. The player gets a single-row layout view pinned
 * to its bottom-left corner.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener

import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDateVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeVerticalGridFragment

/**
 * commit only schedules the transaction, so the adapter and listeners set after it are already on
 * the fragment object before its views are created.
 */
fun StbCatchupFragment.buildCatchupChannelsGrid(adapter: ArrayObjectAdapter, catchupChannelListener: OnItemViewClickedListener, channelsKeyListener: View.OnKeyListener): StbCatchupChannelVerticalGridFragment {
    val fragmentTransaction = childFragmentManager.beginTransaction()
    val fragment = StbCatchupChannelVerticalGridFragment()
    fragmentTransaction.replace(R.id.stb_catchup_channel_grid_container, fragment)
    fragmentTransaction.commit()
    fragment.adapter = adapter
    fragment.setOnKeyListener(channelsKeyListener)
    fragment.onItemViewClickedListener = catchupChannelListener
    return fragment
}

fun StbCatchupFragment.buildCatchupDateGrid(adapter: ArrayObjectAdapter, catchupDateListener: OnItemViewClickedListener): StbCatchupDateVerticalGridFragment {
    val fragmentTransaction = childFragmentManager.beginTransaction()
    val fragment = StbCatchupDateVerticalGridFragment()
    fragmentTransaction.replace(R.id.stb_catchup_date_grid_container, fragment)
    fragmentTransaction.commit()
    fragment.adapter = adapter
    fragment.onItemViewClickedListener = catchupDateListener
    return fragment
}

/**
 * Arguments are set on a fragment that has not been added to any transaction yet. A fixed column
 * with 1 column gives a single list of programmes.
 */
fun StbCatchupFragment.buildCatchupProgrammeGridWithoutNpvr(adapter: ArrayObjectAdapter, catchupProgrammeListener: OnItemViewClickedListener, catchupProgrammeSelectedListener: OnItemViewSelectedListener): StbCatchupProgrammeVerticalGridFragment {
    val fragment = StbCatchupProgrammeVerticalGridFragment()
    val args = Bundle()
    args.putBoolean("IS_COLUMN_FIXED_ARG", true)
    args.putInt("IS_NUM_COLUMNS_ARG", 1)
    fragment.arguments = args

    fragment.adapter = adapter
    fragment.setOnItemViewSelectedListener(catchupProgrammeSelectedListener)
    fragment.onItemViewClickedListener = catchupProgrammeListener

    return fragment
}

/**
 * Unlike the variant without nPVR, this asks for 2 columns and no fixed column width. The fragment
 * is returned unattached; attachProgrammGrid puts it on screen.
 */
fun StbCatchupFragment.buildCatchupProgrammeGridWithNpvr(adapter: ArrayObjectAdapter, catchupProgrammeListener: OnItemViewClickedListener, catchupProgrammeSelectedListener: OnItemViewSelectedListener): StbCatchupProgrammeVerticalGridFragment {
    val fragment = StbCatchupProgrammeVerticalGridFragment()
    val args = Bundle()
    args.putBoolean("IS_COLUMN_FIXED_ARG", false)
    args.putInt("IS_NUM_COLUMNS_ARG", 2)
    fragment.arguments = args

    fragment.adapter = adapter
    fragment.setOnItemViewSelectedListener(catchupProgrammeSelectedListener)
    fragment.onItemViewClickedListener = catchupProgrammeListener

    return fragment
}

/**
 * A null fragment is ignored. Otherwise replace takes out whatever grid is in the programme
 * container, so swapping between the one- and two-column grids needs only this call.
 */
fun StbCatchupFragment.attachProgrammGrid(fragment: StbCatchupProgrammeVerticalGridFragment?) {
    if (fragment != null) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.stb_catchup_programmes_grid_container, fragment)
        fragmentTransaction.commit()
    }
}

/**
 * Null is ignored. The fragment is removed from the child manager, and the same instance can be
 * attached again later.
 */
fun StbCatchupFragment.detachProgrammGrid(fragment: StbCatchupProgrammeVerticalGridFragment?) {
    if (fragment != null) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.remove(fragment)
        fragmentTransaction.commit()
    }
}

/**
 * Returns a plain view, not a fragment. context!! throws if the player fragment is not attached.
 * The layout params take effect only once the caller adds the view to a ConstraintLayout, where it
 * wraps its content at the parent's bottom-left.
 */
fun StbCatchupPlayerFragment.buildHorizontalGridFragment(adapter: ArrayObjectAdapter, position: Int, catchupItemViewClickedListener: BaseOnItemViewClickedListener<Any>):StbCatchupPlayerSingleRowLayout {
    val linearLayout = StbCatchupPlayerSingleRowLayout(context!!)
    val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    linearLayout.layoutParams = params

    linearLayout.setupRows(adapter, position, 36f)
    // Clicks on row items go to the given listener through the row presenter.
    linearLayout.listRowPresenter.setListRowItemViewClickedListener(catchupItemViewClickedListener)

    return linearLayout
}
