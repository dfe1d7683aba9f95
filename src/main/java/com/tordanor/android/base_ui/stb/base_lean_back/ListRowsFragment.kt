/*
 * A RowsSupportFragment subclass with no overrides, created through a no-argument factory.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.app.RowsSupportFragment

class ListRowsFragment : RowsSupportFragment() {

    companion object {
        fun newInstance(): ListRowsFragment {
            return ListRowsFragment()
        }
    }

}
