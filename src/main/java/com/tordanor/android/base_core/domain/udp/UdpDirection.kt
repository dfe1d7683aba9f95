/*
 * Turns a received UdpObject into a UdpDirection that says which player screen to open and what to
 * play. The numeric media type is mapped to a NavigationItems player through PlayerType ordinals,
 * and the ids and playback position are copied across. The result is null when the type is unknown
 * or the media id is missing.
 */
package com.tordanor.android.base_core.domain.udp

import com.tordanor.android.base_core.domain.NavigationItems

data class UdpDirection(val navigationItem: NavigationItems,
                        val channelId:Int,
                        val itemName: String,
                        val seasonId:Int? = null,
                        val episodeId:Int? = null,
                        val catchupChannelId:Int? = null,
                        val catchupId:Int? = null,
                        val catchupProgrammeId:Int? = null,
                        val videoProgress:Long)

fun createUdpDirection(udpObject: UdpObject) : UdpDirection? {
    val channelId = udpObject.mediaId
    val itemName = udpObject.mediaItemName
    val episodeId = udpObject.episodeId
    val seasonId = udpObject.seasonId
    val catchupId = udpObject.catchupId
    val catchupChannelId = udpObject.catchupChannelId
    val catchupProgrammeId = udpObject.catchupProgrammeId
    val type = udpObject.mediaItemType

    var navigationItem: NavigationItems? = null
    /**
     * Type codes follow PlayerType order: 0 is TV, 1 is MOVIE, 2 is CATCHUP and 3 is TV_SHOW. Any
     * other code leaves navigationItem null.
     */
    if (type == PlayerType.TV.ordinal) {
        navigationItem = NavigationItems.TV_PLAYER
    } else if (type == PlayerType.MOVIE.ordinal) {
        navigationItem = NavigationItems.MOVIE_PLAYER
    }else if(type == PlayerType.TV_SHOW.ordinal) {
        navigationItem = NavigationItems.TV_SHOW_PLAYER
    }else if(type == PlayerType.CATCHUP.ordinal) {
        navigationItem = NavigationItems.CATCH_UP_PLAYER
    }

    /**
     * A media id of -1 or 0 counts as no media. For example, an object with type 1 and mediaId 0
     * yields null.
     */
    return if (navigationItem != null && channelId != -1 && channelId != 0) {
        UdpDirection(
            navigationItem,
            channelId,
            itemName?: "",
            seasonId,
            episodeId,
            catchupChannelId,
            catchupId,
            catchupProgrammeId,
            udpObject.mediaPosition
            )
    } else {
        null
    }
}
