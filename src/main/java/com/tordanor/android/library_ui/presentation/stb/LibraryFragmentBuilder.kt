package com.tordanor.android.library_ui.presentation.stb

import androidx.leanback.widget.OnItemViewClickedListener
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment

/**
 * Adds a new grid fragment to the library container and wires up the adapter and the click
 * listener.
 */
fun StbLibraryFragment.buildVerticalGridFragment(adapter: StbLibraryArrayPagingAdapter,
                                                 selectedPosition: Int, libraryItemClickedListener: OnItemViewClickedListener): StbLibraryVerticalGridFragment {


    val fragment = childFragmentManager.beginTransaction()
    val stbLibraryVerticalGridFragment = StbLibraryVerticalGridFragment()
    fragment.add(R.id.stb_library_grid_container, stbLibraryVerticalGridFragment)
    // commit() only schedules the add. The adapter and listener below are set on the instance
    // straight away, before the transaction has run.
    fragment.commit()

    stbLibraryVerticalGridFragment.setAdapter(adapter)
    stbLibraryVerticalGridFragment.setOnItemViewClickedListener(libraryItemClickedListener)

    return stbLibraryVerticalGridFragment
}
