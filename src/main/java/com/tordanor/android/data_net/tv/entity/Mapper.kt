/*
 * Converts TV channel and category responses into domain channels, categories and channel–category
 * link rows. The link builder checks each channel's category ids against the known category list.
 * When that list is null, every channel gets only its category-0 row.
 */
package com.tordanor.android.data_net.tv.entity

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.repository.tv.TvChannelsDTO

internal fun TvChannelsResponse.transform(): BaseChannel {
    // A missing locked flag maps to locked, and a missing chat flag to not allowed. The server's
    // update time is kept to tell changed channels later.
    return BaseChannel(orderType, epgId, channelNumber, liveRewind, name, id, locked ?: true, resolution, logoUrl, isChatAllowed ?: false,
        DateFormatUtils.parseFromStringToZDataFormat(updated ?: ""), isBlockedByAcl = isBlockedByAcl)
}

/**
 * Example: channel 7 with categoryIds [2, 5] and a list holding category 5 gives (0, 7), (2, 7),
 * (5, 7). If none of its categories match, it gives only (0, 7).
 */
internal fun transformToChannelAndCategorIdsDTO(channels: List<TvChannelsResponse>, categoryList: List<TvCategory>?): List<TvChannelsDTO.ChannelAndCategoryIdsDTO> {
    val result = mutableListOf<TvChannelsDTO.ChannelAndCategoryIdsDTO>()

    channels.forEach {
        var isCategoryHasObject = false

        // Every channel gets a category-0 row first, whatever its categories or the list contain.
        // A channel that appears twice gets its rows twice.
        result.add(TvChannelsDTO.ChannelAndCategoryIdsDTO(0, it.id))

        if (it.categoryIds?.isNotEmpty() == true) {
            isCategoryHasObject = it.categoryIds.any { categoryIdInChannel ->
                categoryList?.firstOrNull { item -> categoryIdInChannel == item.id } != null
            }

            // Once any single id matches, all of the channel's ids are added, including ones not
            // found in categoryList.
            if (isCategoryHasObject) {
                it.categoryIds.forEach { categoryId ->
                    result.add(TvChannelsDTO.ChannelAndCategoryIdsDTO(categoryId, it.id))
                }
            }
        }
    }

    return result
}

internal fun TvCategoryResponse.transform(): TvCategory {
    // Each newly mapped category starts as READY_FOR_LOADING.
    return TvCategory(sortOrder, LoadingState.READY_FOR_LOADING, name, id)
}
