/*
 * Gives the mobile movies screen a lifecycle-bound front to MoviesPresenterUI, and every member
 * delegates to that presenter. UI actions and listeners are forwarded to it. Its LiveData and
 * flows, covering loading state, categories, page content, the player URL and paging, are exposed
 * unchanged. The initial load runs in viewModelScope, so that work is tied to this ViewModel's
 * lifetime. The screen reads state through the linked streams rather than through fields held
 * here.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow

class MobileMoviesViewModel @Inject constructor(private var moviesPresenter: MoviesPresenterUI) :
    MobileBaseViewModel() {

    /**
     * Both strategy hooks from MobileBaseViewModel are left empty, so choosing either strategy
     * changes nothing here.
     */
    override fun setDefaultStrategy() {}
    override fun setStubStrategy() {}

    override fun onAction(action: Action) {
        moviesPresenter.onAction(action)
    }

    /**
     * The final presenter argument is always null from this entry point. isRequestDataEnable is
     * passed through as given.
     */
    fun doInitialAction(state: MoviesModel.GlobalMoviesModelState?, isRequestDataEnable: Boolean) {
        moviesPresenter.doInitialAction(viewModelScope, state, isRequestDataEnable, null)
    }

    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> = moviesPresenter.linkVodRequestStateLiveData()

    fun linkOtherMovieSourceLiveData(): LiveData<List<Movie>> = moviesPresenter.linkOtherMovieSourceLiveData()

    /**
     * The presenter's category LiveData is returned as a mutable type, so callers can post values
     * into it.
     */
    fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>> = moviesPresenter.linkCategoryListLiveData()

    /**
     * The getter calls the presenter on every access instead of caching the model.
     */
    val model: MoviesModel get() = moviesPresenter.getMovieModel()

    fun linkMoviesCategoryPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> = moviesPresenter.linkMoviesCategoryPageContentLiveData()

    fun linkMoviesMainPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> = moviesPresenter.linkMoviesMainPageContentLiveData()

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        moviesPresenter.setUiActionChangedListener(listener)
    }

    /**
     * A SingleLiveData is used for player URLs, unlike the other streams here.
     */
    fun linkVodPlayerLiveData(): SingleLiveData<MovieUrl> = moviesPresenter.linkMovieUrlLiveData()

    fun linkPagingSystem(): SharedFlow<PagingSource<Movie>> = moviesPresenter.linkPagingSystem()
}
