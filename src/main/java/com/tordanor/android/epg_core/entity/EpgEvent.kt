/*
 * Defines the closed set of EPG events. Each one wraps a single payload: an item list, a paged
 * update, categories, an optional selected item or a record string. The clearing event carries
 * nothing.
 */
package com.tordanor.android.epg_core.entity

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory

/**
 * Every event type here reports no navigation item, through the shared navItem below.
 */
sealed class EpgEvent : Event {

    data class RefreshEpgItemsEvent(val value: List<EpgItem>) : EpgEvent()

    data class UpdateEpgItemsEvent(val data: Triple<Int, List<EpgItem>, Int>) : EpgEvent()

    data class RefreshCategoryListEvent(val value: List<TvCategory>) : EpgEvent()

    /**
     * The value is nullable, so this event can also report that no item is selected.
     */
    data class RefreshSelectEpgItemEvent(val value: com.tordanor.android.epg_core.entity.EpgItem?) : EpgEvent()

    data class RefreshProgrammeRecordEvent(val value: String) : EpgEvent()

    /**
     * Carries no data, so one shared instance serves every clear.
     */
    object ClearEvent : EpgEvent()

    override val navItem: NavigationItems? get() = null

}
