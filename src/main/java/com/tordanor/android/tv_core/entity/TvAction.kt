/*
 * Defines every action the TV feature can send, as a sealed hierarchy implementing Action, so a
 * `when` over TvAction can cover all cases without an else branch. Each case carries only its own
 * data, and the two object cases carry none.
 */
package com.tordanor.android.tv_core.entity

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.tv_core.TvModel
import kotlinx.coroutines.CoroutineScope

sealed class TvAction : Action {

    /**
     * Only startAction and udpDirection have defaults (null), so callers can leave them out;
     * scope, presenter and defaultState are nullable but must still be passed.
     */
    data class InitialAction(
        val scope: CoroutineScope?,
        val presenter: BasePresenter?,
        val isRequestDataEnable: Boolean,
        val defaultState: TvModel.GlobalTvModelState?,
        val startAction: PushDirection? = null,
        val udpDirection: UdpDirection? = null
    ) : TvAction()

    /**
     * The three Boolean flags are separate fields, so one action can ask for any mix of clearing
     * the data source, clearing the stack and refreshing.
     */
    data class UpdateModelAction(
        val state: TvModel.GlobalTvModelState,
        val category: TvCategory?,
        val channelItem: ChannelItem?,
        val search: String?,
        val backStateForStack: NavigationItems?,
        val isNeedClearDataSource: Boolean,
        val isNeedClearStack: Boolean,
        val isNeedRefreshData: Boolean
    ) : TvAction()


    data class RequestPageContentForCategories(
        val startPosition: Int,
        val isNeedSeeAllButton: Boolean,
        val validatingKey: Int,
        val isNeedInvalidateFullInvalidate: Boolean,
        val sourceDataType: SourceDataType
    ) : TvAction()

    data class RequestChannelByNumber(
        val number: Int,
        val isNeedDoOnlyInSelectedCategory: Boolean,
        val isDefaultUseCase: Boolean
    ) : TvAction()

    data class SelectChannelByPushEvent(
        val pushDirection: PushDirection
    ) : TvAction()

    data class SelectChannelAction(
        val channelItem: ChannelItem?
    ) : TvAction()

    data class UpdateRecordStateAction(
        val channelId: Int,
        val program: BaseEpgProgramme
    ) : TvAction()

    /**
     * As an object it has one instance, so every send of it is the same value.
     */
    object RequestSmartCatchup : TvAction()

    object OnBackAction : TvAction()
}
