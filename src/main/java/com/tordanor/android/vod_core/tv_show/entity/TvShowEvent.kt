/*
 * Defines the events a TV show screen can emit as a sealed hierarchy, so a when over them can be
 * exhaustive. Each subclass carries one payload: a navigation target, playback URL, model,
 * category list, episode change, or content keyed by category.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.TvShowModel

import kotlin.Triple

sealed class TvShowEvent : Event {

    /**
     * Only RefreshScreenEvent returns a navigation item and all other events return null, so
     * callers can read navItem without matching on the subtype.
     */
    override val navItem: NavigationItems? get() {
        return when (this) {
            is RefreshScreenEvent -> this.value
            else -> null
        }
    }

    data class RefreshScreenEvent(val value: NavigationItems) : TvShowEvent()

    data class RefreshUrlEvent(val playbackUrl: MediaUrl?) : TvShowEvent()

    data class RefreshModelEvent(val model: TvShowModel) : TvShowEvent()

    data class RefreshTvShowCategoryEvent(val items: List<TvShowCategory>) : TvShowEvent()

    data class RefreshSelectedEpisodeEvent(val newEpisode: TvShowEpisode?, val oldEpisode: TvShowEpisode?) : TvShowEvent()

    data class RefreshTvShowParentCategoryContentEvent(val data: Triple<Int, Map<Int, List<Vod>>, Int>) : TvShowEvent()

    data class RefreshTvShowSubCategoryPageContentEvent(val data: Triple<Int, Map<Int, List<Vod>>, Int>) : TvShowEvent()
}
