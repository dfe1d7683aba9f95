/*
 * Defines the closed set of events the TV feature emits: mostly data classes carrying a payload,
 * plus two payload-free singletons. Because the class is sealed, a `when` over TvEvent can cover
 * every case without an else branch. Only RefreshScreenEvent supplies a navigation target through
 * navItem; every other event reports null.
 */
package com.tordanor.android.tv_core.entity

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.tv_core.TvModel

sealed class TvEvent : Event {

    /**
     * Computed on each read by a type check rather than stored, so subclasses need no override;
     * the smart cast after `is` lets it return value directly.
     */
    override val navItem: NavigationItems? get() {
        return if (this is RefreshScreenEvent) value else null
    }

    data class ShowToastEvent(val message: String?) : TvEvent()
    data class RefreshCategoryListEvent(val data: List<TvCategory>?) : TvEvent()
    /**
     * The whole triple is nullable, so a null payload is distinct from one holding an empty
     * channel list.
     */
    data class RefreshChannelPageResultEvent(val data: Triple<Int, List<ChannelItem>, Int>?) : TvEvent()
    data class RefreshChannelItemsFromMainSourceTypeEvent(val data: List<ChannelItem>) : TvEvent()
    data class RefreshChannelItemsFromOtherSourceTypeEvent(val data: List<ChannelItem>) : TvEvent()
    data class RefreshScreenEvent(val value: NavigationItems) : TvEvent()
    data class RefreshModelEvent(val model: TvModel) : TvEvent()
    /**
     * Objects rather than data classes, so each is one shared instance and matches by identity.
     */
    object RunNoVideoInputEvent : TvEvent()
    object ClearEvent : TvEvent()
    data class RunVideoEvent(val tvChannelUrl: MediaUrl) : TvEvent()
    data class RefreshCatchUpProgrammesEvent(val catchupProgrammesList: List<SmartCatchUpProgrammeItem>) : TvEvent()
    data class RefreshTotalItemsCountEvent(val totalItemsCount: Int) : TvEvent()
    /**
     * Nullable at two levels: the pair itself may be null, and either side may be null inside it.
     */
    data class RefreshSingleChannelLiveDataEvent(val item: Pair<TvCategory?, ChannelItem?>?) : TvEvent()
    data class RefreshLiveMainScreenContentEvent(val content: Triple<Int, Map<Int, List<BaseNameEntity>>, Int>) : TvEvent()
    data class RefreshPlayerModEvent(val mod: TvModel.PlayerModState) : TvEvent()
    data class RefreshSelectChannel(val channelItem: ChannelItem?) : TvEvent()
}
