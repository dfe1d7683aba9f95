package com.tordanor.android.repository.tv

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

/**
 * Channels from the server with every channel↔category link; category 0 holds all channels.
 */
data class TvChannelsDTO(
    val channels: List<BaseChannel>,
    val channelAndCategoryIdsDTOList: List<ChannelAndCategoryIdsDTO>
) {
    data class ChannelAndCategoryIdsDTO(val categoryId: Int, val channelId: Int)
}
