/*
 * Gets the playback URL, or the trailer URL when the model marks a trailer active. An ACL-blocked
 * movie returns a successful result with no URL and a geo-block error code instead.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.vod_core.movies.entity.MovieUrl

internal suspend fun loadMovieUrl(incomingMovie: Movie?, muc: MoviesUseCase): DataResult<MovieUrl> {

    if (incomingMovie?.isBlockedByAcl == true) {
        return DataResult.success(
            MovieUrl(
                null,
                incomingMovie.id,
                errorCode =
                InternalErrorResult.GEO_BLOCK_CONTENT_ERROR
            )
        )
    }

    return if (muc.model.getIsTrailerActive()) {
        // Both branches use the model's selectedMovie, not incomingMovie, and need it to be
        // non-null.
        muc.repository.getMovieTrailerUrl(muc.model.selectedMovie!!.id)
    } else {
        muc.repository.getMovieUrl(muc.model.selectedMovie!!.id)
    }
}
