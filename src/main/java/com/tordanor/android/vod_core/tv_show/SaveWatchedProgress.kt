/*
 * Records playback progress for an episode through the repository, stamped with the current
 * wall-clock milliseconds, and then optionally calls onBack on the main dispatcher.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvShowUseCase.saveWatchedProgress(
    episode: TvShowEpisode?,
    isNeedBackAfter: Boolean,
    show: TvShow?,
    duration: Long?,
    currentPosition: Long,
    isFinished: Boolean,
    season: TvShowSeason?
) {
    // Season may be null and is passed through as is; without both an episode and a show nothing
    // is saved, but the back step below still runs.
    if (episode != null && show != null) {
        repository.updateWatchedProgressData(
            episode,
            season,
            show,
            // Only a finished state is passed on; otherwise null
            isFinished.takeIf { it },
            VodProgressDto(
                duration,
                currentPosition,
                System.currentTimeMillis()
            )
        )
    }

    if (isNeedBackAfter) {
        withContext(Dispatchers.Main) {
            onBack()
        }
    }
}
