package com.tordanor.android.library_ui.presentation.stb

import androidx.leanback.widget.OnItemViewClickedListener
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment

/**
 * Puts a new grid fragment in the library container, in place of any grid already there (the one
 * the child fragment manager restores when the view is made again), and wires up the adapter and
 * the click listener.
 */
fun StbLibraryFragment.buildVerticalGridFragment(adapter: StbLibraryArrayPagingAdapter,
                                                 selectedPosition: Int, libraryItemClickedListener: OnItemViewClickedListener): StbLibraryVerticalGridFragment {


    val fragment = childFragmentManager.beginTransaction()
    val stbLibraryVerticalGridFragment = StbLibraryVerticalGridFragment()
    fragment.replace(R.id.stb_library_grid_container, stbLibraryVerticalGridFragment)
    // commit() only schedules the replace. The adapter and listener below are set on the instance
    // straight away, before the transaction has run.
    fragment.commit()

    stbLibraryVerticalGridFragment.setAdapter(adapter)
    stbLibraryVerticalGridFragment.setOnItemViewClickedListener(libraryItemClickedListener)

    return stbLibraryVerticalGridFragment
}
