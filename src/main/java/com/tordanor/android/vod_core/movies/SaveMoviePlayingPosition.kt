/*
 * Saves a movie's playback position when playback stopped before its end, then optionally
 * navigates back.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.movie.Movie

internal suspend fun saveMoviePlayingPosition(
        muc: MoviesUseCase,
        currentDurationPosition: Long,
        durationTotal: Long,
        vedPlayingMovie: Movie?,
        isNeedBackAfter: Boolean
) {
    // A position equal to or past the total, or a null movie, skips the save, but the back step
    // still runs.
    if (currentDurationPosition < durationTotal && vedPlayingMovie != null) {
        muc.doSaveMoviePlayingPosition(currentDurationPosition, durationTotal, vedPlayingMovie)
    }
    if (isNeedBackAfter) {
        muc.onBack()
    }
}
