/*
 * A Leanback list row that also carries a row count, which TvListRowsFragmentPresenter applies to
 * the row's grid when binding.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

class TvListRow : ListRow {

    /**
     * Defaults to a single row.
     */
    var numRows = 1

    constructor(id: Long, header: HeaderItem?, adapter: ObjectAdapter?) : super(id, header, adapter)
    constructor(header: HeaderItem?, adapter: ObjectAdapter?) : super(header, adapter)
    constructor(adapter: ObjectAdapter?) : super(adapter)


    companion object {
        private val TAG = "TvListRow"
    }
}
