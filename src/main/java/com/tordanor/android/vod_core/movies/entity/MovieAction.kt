/*
 * Defines the closed set of movie-screen actions as a sealed hierarchy that implements Action, so
 * a when over MovieAction can cover every case without an else branch. Each subtype carries its
 * own payload, and all pass false to the base constructor for isRequestForDataEnable.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import kotlinx.coroutines.CoroutineScope

sealed class MovieAction(open val isRequestForDataEnable: Boolean = false) : Action {

    data class InitialAction(
        val scope: CoroutineScope?,
        val isRequestEnable: Boolean,
        val presenter: BasePresenter?,
        val state: MoviesModel.GlobalMoviesModelState?,
        val udpDirection: UdpDirection? = null
    ) : MovieAction(false)

    /**
     * The false passed to the base constructor only fills the base field; reads of
     * isRequestForDataEnable go to this mutable override, so its own default of false applies
     * until a caller sets it.
     */
    data class UpdateModelState(
        val state: MoviesModel.GlobalMoviesModelState,
        val mainCategory: MovieCategory,
        val subCategory: MovieCategory?,
        val movie: Movie?,
        val searchString: String?,
        val newGlobalMovieStackItem: NavigationItems?,
        val isNeedClearMoviesSource: Boolean,
        val isTrailerActive: Boolean,
        override var isRequestForDataEnable: Boolean = false
    ) : MovieAction(false)

    data class SelectMovieAction(val movie: Movie?, val isRequestUrlEnable: Boolean) :
        MovieAction(false)

    /**
     * Has no payload, so every use refers to one shared instance.
     */
    object RequestUrlAction : MovieAction(false)

    /**
     * Position and duration are nullable and are stored as given, with no range check here.
     */
    data class UpdateMoviePlayingPositionAction(
        val currentPosition: Long?,
        val duration: Long?,
        val isVideoFinished: Boolean,
    ) : MovieAction(false)

    data class UpdateMovieFavoriteStateAction(
        val movie: Movie,
        val position: Int,
        val isRefreshEnable: Boolean
    ) :
        MovieAction(false)

    data class RequestPageContentForCategories(
        val startPosition: Int,
        val isNeedSeeAllButton: Boolean,
        val isMainCategories: Boolean,
        val validatingKey: Int
    ) : MovieAction(false)

    /**
     * Both fields default to null, so OnBackAction() can be built with no arguments.
     */
    data class OnBackAction(
        val movie: Movie? = null,
        val progressData: VodProgressDto? = null,
    ) : MovieAction(false)

    data class RequestCategoriesAction(val isNeedLastAddedCategory: Boolean) : MovieAction(false)
}
