/*
 * Defines the closed set of actions for the catch-up feature, each carrying the data its handler
 * needs. Because the class is sealed, a when over CatchupAction can cover every case without an
 * else branch.
 */
package com.tordanor.android.catchup_core.entity

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.udp.UdpDirection
import kotlinx.coroutines.CoroutineScope

sealed class CatchupAction : Action {
    /**
     * Every field except isDataRequestEnable may be null, and udpDirection is null unless it is
     * passed.
     */
    data class InitialAction(val scope: CoroutineScope?,
                        val presenter: BasePresenter?,
                        val state: CatchupModel.GlobalCatchupModelState?,
                        val isDataRequestEnable: Boolean,
                        val udpDirection: UdpDirection? = null
    ) : CatchupAction()

    /**
     * A singleton with no fields, so every use refers to the same instance.
     */
    object ClearAction : CatchupAction()

    data class UpdateModelAction(
        val state: CatchupModel.GlobalCatchupModelState,
        val catchupItem: CatchupItem?,
        val programme: CatchupProgramme?,
        val date: Long?
    ) : CatchupAction()

    data class SelectCatchupAction(val catchup: Catchup, val selectedDate: Long?, val selectedProgram: CatchupProgramme?) : CatchupAction()
    /**
     * Holds the same fields as SelectCatchupAction, so only the type tells a locked selection
     * apart.
     */
    data class SelectLockedCatchupAction(val catchup: Catchup, val selectedDate: Long?, val selectedProgram: CatchupProgramme?) : CatchupAction()
    data class SelectProgramAction(val selectedProgram: CatchupProgramme) : CatchupAction()
    data class UpdateCatchupProgramRecordStateAction(val program: CatchupProgramme) : CatchupAction()
    data class SelectCatchupDateAction(val date: Long) : CatchupAction()

    data class RequestProgramUrlAction(val catchUpProgrammeId: Int,
                                  val catchupId: Int,
                                  val channelId: Int) : CatchupAction()
}
