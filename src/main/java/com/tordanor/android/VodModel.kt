/*
 * Holds the mutable state of a video-on-demand screen: which result kinds to show, whether old
 * data must be cleared, whether the last result failed, the found movies and shows, the current
 * mode and the query. Setters are internal, so only this module changes it while other modules
 * read it.
 */
package com.tordanor.android

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow

class VodModel {

    var isShowMoviesResult = true
        internal set

    var isShowTvShowsResult = true
        internal set

    var isNeedClearingData = false
        internal set

    var isLastResultError = false
        internal set

    internal val searchedMovies: MutableList<Movie> = mutableListOf()

    internal val searchedShows: MutableList<TvShow> = mutableListOf()

    var state: GlobalVodModelState = GlobalVodModelState.MOVIES
        internal set

    var q: String = ""
        internal set

    sealed class GlobalVodModelState : GlobalModelState {
        object MOVIES : GlobalVodModelState()
        object TV_SHOW : GlobalVodModelState()
        object SEARCH : GlobalVodModelState()
    }

    sealed class VodEvent : Event {
        /**
         * No event sets a navigation item, so each one carries only the model or a list of search
         * results.
         */
        override val navItem: NavigationItems? = null

        data class RefreshModelEvent(val model: VodModel) : VodEvent()

        data class RefreshSearchResultEvent(val items: List<Vod>) : VodEvent()
    }
}
