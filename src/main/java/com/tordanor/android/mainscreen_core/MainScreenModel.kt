/*
 * Holds main-screen state kept between refreshes: the last selected row type, the item selected
 * within it, and the banner position. It also defines the refresh event, which carries row data
 * keyed by source type and has a null navItem.
 */
package com.tordanor.android.mainscreen_core

import com.tordanor.android.base_core.domain.BaseModel
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import java.util.concurrent.ConcurrentHashMap

class MainScreenModel : BaseModel {

    sealed class MainEvent : Event {
        override val navItem: NavigationItems?
            get() = null


        data class RefreshScreenDataEvent(
                val data: ConcurrentHashMap<SourceDataType, MutableList<BaseNameEntity>>
        ) : MainEvent()
    }

    var lastSelectedRowType: SourceDataType? = null
        private set
    var subSelectItem: BaseNameEntity? = null
        private set
    var bannerPosition: Int = 0

    /**
     * Sets both fields in one call, so a row type is not left paired with an item from an earlier
     * selection; passing nulls clears them.
     */
    internal fun setSelectedRowType(rowType: SourceDataType?, subSelectedItem: BaseNameEntity?) {
        lastSelectedRowType = rowType
        subSelectItem = subSelectedItem
    }

}
