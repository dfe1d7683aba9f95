/*
 * Receives a search's outcome: movie and show lists, either possibly null, or an empty query.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_show.TvShow

interface VodResultStrategy {
    fun manageSearchResult(movies: List<Movie>?, shows: List<TvShow>?)
    fun manageEmptySearchString()
}
