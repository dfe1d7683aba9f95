/*
 * Lists the events the movie screens emit: video playback, category and page-content refreshes,
 * recommendations, selection changes, navigation and model replacement. The class is sealed, so a
 * when over MovieEvent can cover every subclass exhaustively.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.movies.MoviesModel

sealed class MovieEvent : Event {
    /**
     * Only RefreshScreenEvent carries a navigation target, read through a smart cast. Every other
     * event returns null.
     */
    override val navItem: NavigationItems? get() {
        if (this is RefreshScreenEvent) return value
        return null
    }
    data class RunVideoEvent(val url: MovieUrl) : MovieEvent()
    /**
     * A singleton with no payload, so every emission is the same instance.
     */
    object RunNoVideoInputEvent : MovieEvent()
    data class RefreshCategoryListEvent(val dataResult: DataResult<List<MovieCategory>>) : MovieEvent()

    /**
     * The Triple is an Int, a map from Int keys to Vod lists, and another Int.
     */
    data class RefreshMoviesMainPageContentEvent(val movies: Triple<Int, Map<Int, List<Vod>>, Int>) : MovieEvent()
    data class RefreshMoviesCategoryPageContentEvent(val movies: Triple<Int, Map<Int, List<Vod>>, Int>) : MovieEvent()
    data class RefreshRecommendedEvent(val movies: List<Movie>) : MovieEvent()
    /**
     * Both the new and the previous selection are nullable.
     */
    data class RefreshSelectMovieEvent(val newMovie : Movie?, val oldMovie : Movie?) : MovieEvent()
    data class RefreshScreenEvent(val value: NavigationItems) : MovieEvent()
    data class RefreshModelEvent(val model : MoviesModel) : MovieEvent()
}
