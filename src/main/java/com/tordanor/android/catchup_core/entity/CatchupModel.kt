/*
 * Holds the catch-up feature's current selection of catchup item, date and programme, plus which
 * of three global states (list, content or player) is active. Setters are internal, so only module
 * code changes this state while other code reads it. The derived getters all read through
 * selectedCatchupItem.
 */
package com.tordanor.android.catchup_core.entity

import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

class CatchupModel {

    var selectedCatchupItem: CatchupItem? = null
        internal set

    var selectedProgramme: CatchupProgramme? = null
        internal set

    internal var selectedDate: Long? = null

    var globalState: GlobalCatchupModelState = GlobalCatchupModelState.LIST
        internal set

    val selectedCatchup: Catchup?
        get() {
            return selectedCatchupItem?.catchup
        }

    /**
     * Public read-only view of the internal selectedDate.
     */
    val selectedDateForCurrentCatchup: Long?
        get() {
            return selectedDate
        }

    val channelForCurrentProgramme: CatchupChannel?
        get() {
            return selectedCatchupItem?.catchup?.catchupChannel
        }

    /**
     * Unlike the nullable getters above, this throws NullPointerException when no item or catchup
     * is selected, so read it only after a selection exists.
     */
    val catchupIdForCurrentProgramme: Int
        get() {
            return selectedCatchupItem?.catchup?.id!!
        }

    /**
     * Resets all three selections but leaves globalState unchanged.
     */
    internal fun clearCatchupData() {
        selectedCatchupItem = null
        selectedDate = null
        selectedProgramme = null
    }

    /**
     * Each state maps to one navigation item, for example CONTENT to CATCH_UP_CONTENT.
     */
    sealed class GlobalCatchupModelState(val navItem: NavigationItems) : GlobalModelState {
        object LIST : GlobalCatchupModelState(NavigationItems.CATCH_UP)
        object CONTENT : GlobalCatchupModelState(NavigationItems.CATCH_UP_CONTENT)
        object PLAYER : GlobalCatchupModelState(NavigationItems.CATCH_UP_PLAYER)
    }
}
