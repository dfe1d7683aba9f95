/*
 * Handles the end of movie playback by optionally resetting its saved position and marking it
 * watched, then optionally going back.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.movie.Movie

internal suspend fun videoFinished(
        muc: MoviesUseCase,
        vod: Movie?,
        isLatestPositionLessDuration: Boolean,
        duration: Long?,
        isNeedBackAfter: Boolean
) {
    vod?.let {
        if (isLatestPositionLessDuration) {
            muc.doSaveMoviePlayingPosition(0L, duration, vod)
            // The in-memory flag is set before the repository call, so it changes even if that
            // call fails.
            vod.watched = true
            muc.repository.markMovieAsWatched(vod.id)
        }
    }
    if (isNeedBackAfter) {
        muc.onBack()
    }
}
