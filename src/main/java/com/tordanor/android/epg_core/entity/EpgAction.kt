/*
 * Lists the actions the EPG logic accepts as a sealed hierarchy, so a when over EpgAction can be
 * exhaustive without an else branch. Data class actions compare by value.
 */
package com.tordanor.android.epg_core.entity

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

import kotlinx.coroutines.CoroutineScope

sealed class EpgAction : Action {
    /**
     * Scope and presenter are nullable, so a handler must cope with either being absent.
     */
    data class InitialAction(val scope: CoroutineScope?, val presenter: BasePresenter?, val isNeedClear: Boolean) : EpgAction()
    data class UpdateEpgItemsAction(
            val category: TvCategory,
            val startPosition: Int,
            val searchString: String?,
            val pageSize: Int,
            val isNeedFullUpdate: Boolean,
            val isNeedClearSelectionData: Boolean,
            val validatingKey: Int
    ) : EpgAction()

    data class UpdateProgrammesRecordStateAction(val channelId: Int, val programme: BaseEpgProgramme) : EpgAction()
    data class SelectEpgItemAction(val value: EpgItem?) : EpgAction()
    /**
     * There is one shared instance, since ClearAction carries no data.
     */
    object ClearAction : EpgAction()
}
