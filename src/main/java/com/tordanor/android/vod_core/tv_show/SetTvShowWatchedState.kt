/*
 * Marks an episode as watched through the repository, passing whether the show has seasons, and
 * then optionally calls onBack on the main dispatcher.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvShowUseCase.setTvShowWatchedState(
    show: TvShow?,
    season: TvShowSeason?,
    episode: TvShowEpisode,
    isNeedBackAfter: Boolean
) {
    // A null show returns here, so neither the repository call nor onBack happens.
    val id = (show ?: return).id
    repository.setTvShowWatchedState(id, season?.id, episode, show.isWithSeason)

    if (isNeedBackAfter) {
        withContext(Dispatchers.Main) {
            onBack()
        }
    }
}
