/*
 * Marks an episode as watched for the currently selected show and season. It does nothing when no
 * show is selected, and the season id may be null.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode

internal suspend fun markTvShowAsWatched(tsuc: TvShowUseCase,
                                         episode: TvShowEpisode) {
    tsuc.model.selectedTvShowItem?.also {
        tsuc.repository.markTvShowEpisodeAsWatched(
            it.id,
            tsuc.model.selectedSeasonItem?.id,
            episode.id
        )
    }
}
