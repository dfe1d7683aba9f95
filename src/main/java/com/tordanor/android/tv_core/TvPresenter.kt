/*
 * Lists the callbacks that TV logic uses to push results to its view. These cover the whole model
 * on each state change, category and channel lists (regular, most watched, recently watched,
 * search), a media URL to play, a total item count, one channel paired with its category, catch-up
 * programmes and main-screen content. runNoVideoInput is the only callback that takes no data.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem

interface TvPresenter : BasePresenter {

    fun globalTvStateChanged(model: TvModel)
    fun refreshCategoryList(categoryList: List<TvCategory>)
    fun runNoVideoInput()
    fun refreshChannelItems(channelItems: List<ChannelItem>)
    fun refreshMostWatched(channelItems: List<ChannelItem>)
    fun refreshRecentlyWatched(channelItems: List<ChannelItem>)
    fun refreshSearchChannelItems(list: List<ChannelItem>)
    fun runVideo(tvChannelUrl: MediaUrl)
    fun refreshTotalItemsCount(totalItemsCount: Int)
    fun refreshSingleChannelLiveData(channelItem: Pair<TvCategory, ChannelItem>)
    fun refreshCatchUpProgrammes(catchupProgrammesList: List<SmartCatchUpProgrammeItem>)
    fun refreshLiveMainScreenContent(content: Pair<Int, Map<Int, List<BaseNameEntity>>>)
}
