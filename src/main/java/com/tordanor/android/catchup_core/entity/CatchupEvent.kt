/*
 * Defines the closed set of catch-up events that carry data to refresh a screen: catchup, date and
 * programme lists, a programme's record state, selection changes, a playback URL, a model snapshot
 * or a locked-catchup selection. Because the class is sealed, a `when` over it can cover every
 * case.
 */
package com.tordanor.android.catchup_core.entity

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

sealed class CatchupEvent : Event {
    data class RefreshScreenEvent(val value: NavigationItems) : CatchupEvent()
    data class RefreshCatchupListEvent(val data: List<Catchup>) : CatchupEvent()
    data class RefreshDateListEvent(val catchupDateList: List<Long>, val catchupId: Int) : CatchupEvent()
    data class RefreshProgrammesListEvent(val catchupProgrammesList: List<CatchupProgramme>, val cathupId: Int) : CatchupEvent()
    data class RefreshProgrammesRecordStateEvent(val programme: CatchupProgramme) : CatchupEvent()
    /**
     * Both sides are nullable, so one event can describe a first selection with no previous
     * programme or a cleared selection.
     */
    data class RefreshSelectedProgramEvent(val oldProgram: CatchupProgramme?, val newProgram: CatchupProgramme?) : CatchupEvent()
    data class RunVideoEvent(val data: CatchUpUrl) : CatchupEvent()
    data class RefreshModelEvent(val model: CatchupModel) : CatchupEvent()
    data class RefreshLockedCatchupSelected(val item: Catchup) : CatchupEvent()
    object RunNoVideoInputEvent : CatchupEvent()

    object ClearEvent : CatchupEvent()

    /**
     * Only RefreshScreenEvent yields a navigation item; every other event, including the object
     * events, returns null.
     */
    override val navItem: NavigationItems? get() {
        return when (this) {
            is RefreshScreenEvent -> value
            else -> null
        }
    }
}
