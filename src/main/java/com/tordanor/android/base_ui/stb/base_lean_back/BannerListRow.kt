/*
 * A leanback list row that also carries a settable row count, which starts at one; both
 * constructors pass straight through to ListRow.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

class BannerListRow : ListRow {

    var numRows = 1

    constructor(id: Long, header: HeaderItem?, adapter: ObjectAdapter?) : super(id, header, adapter)

    constructor(adapter: ObjectAdapter?) : super(adapter)

    companion object {
        private const val TAG = "BannerListRow"
    }
}
