/*
 * Supplies the player screen with facts about the current item: its id, title, resume position and
 * whether one is selected. It also offers optional catchup, episode and season ids and navigation,
 * lock and trailer flags, which default to null or false.
 */
package com.tordanor.media_ui.presentation

interface FeatureDataProvider {
    fun getItemId(): Int
    fun getMediaTitle(): String
    fun getSubTitle(): String? {
        return null
    }

    fun getSelectedCatchupId(): Int? {
        return null
    }

    fun getSelectedCatchupProgrammeId(): Int? {
        return null
    }

    fun getSelectedCatchupChannelId(): Int? {
        return null
    }

    fun getSelectedEpisodeId(): Int? {
        return null
    }

    fun getSelectedSeasonId(): Int? {
        return null
    }

    fun getLatestPosition(): Long?
    fun isPrevItemEnable(): Boolean {
        return false
    }

    fun isNextItemEnable(): Boolean {
        return false
    }

    fun isItemLocked(): Boolean {
        return false
    }

    fun isItemTrailer(): Boolean {
        return false
    }

    fun isSelectItemExist(): Boolean
}
