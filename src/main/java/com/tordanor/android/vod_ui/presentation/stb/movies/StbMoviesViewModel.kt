/*
 * Thin ViewModel for the set-top-box movie screens that forwards every action, initial load
 * request and data link to the injected MoviesPresenterUI and holds no state of its own. Screens
 * call doInitialAction to start loading and then observe the LiveData and the paging SharedFlow
 * handed back from the presenter.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI

import javax.inject.Inject

import kotlinx.coroutines.flow.SharedFlow

class StbMoviesViewModel @Inject constructor(private val moviesPresenter: MoviesPresenterUI
) : StbBaseViewModel() {

    override fun onAction(action: Action) {
        moviesPresenter.onAction(action)
    }

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
        moviesPresenter.setStubStrategy()
    }

    /**
     * Passes viewModelScope, so coroutines the presenter starts in it are cancelled when this
     * ViewModel is cleared; state may be null and udpDirection defaults to null.
     */
    fun doInitialAction(state: MoviesModel.GlobalMoviesModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection? = null) {
        moviesPresenter.doInitialAction(viewModelScope, state, isRequestDataEnable, udpDirection)
    }

    fun linkMoviesCategoryPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return moviesPresenter.linkMoviesCategoryPageContentLiveData()
    }

    fun linkMoviesMainPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return moviesPresenter.linkMoviesMainPageContentLiveData()
    }

    /**
     * The return type is MutableLiveData, so callers holding it can also set or post category
     * lists.
     */
    fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>> {
        return moviesPresenter.linkCategoryListLiveData()
    }

    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> {
        return moviesPresenter.linkVodRequestStateLiveData()
    }

    /**
     * Read from the presenter on every access rather than cached here.
     */
    val model: MoviesModel
        get() = moviesPresenter.getMovieModel()

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        moviesPresenter.setUiActionChangedListener(listener)
    }

    fun linkMoviePlayerLiveData(): SingleLiveData<MovieUrl> {
        return moviesPresenter.linkMovieUrlLiveData()
    }

    /**
     * Its emissions have the type that StbMoviesPreviewFragmentPagingCollector collects and
     * filters by class.
     */
    fun linkPagingSystem(): SharedFlow<PagingSource<Movie>> {
        return moviesPresenter.linkPagingSystem()
    }
}
