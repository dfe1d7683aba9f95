/*
 * Contract between the movie UI and its presenter. The UI starts things with doInitialAction and
 * sends further work through onAction. It observes results through the link methods, which return
 * LiveData holders or the paging flow. Clearing calls reset those holders, and the strategy
 * switches are passed on to the use case.
 */
package com.tordanor.android.vod_ui.presenter.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

interface MoviesPresenterUI {
    /**
     * Both state and udpDirection may be null; they are packed unchanged into an InitialAction
     * together with the scope, the request flag and the presenter.
     */
    fun doInitialAction(viewModelScope: CoroutineScope, state: MoviesModel.GlobalMoviesModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection?)
    fun onAction(action: Action)
    fun linkPagingSystem(): SharedFlow<PagingSource<Movie>>
    fun setDefaultValues()
    fun clearAll()

    /**
     * Returns a mutable holder, so the UI can write to it as well; clearReccommended resets it to
     * null.
     */
    fun linkRecomendedLiveData(): MutableLiveData<List<Movie>>
    fun clearReccommended()
    fun linkOtherMovieSourceLiveData(): LiveData<List<Movie>>
    fun linkMoviesMainPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>>
    fun linkMoviesCategoryPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>>

    fun linkMoviePageLiveData(): LiveData<List<Movie>>
    /**
     * Declared mutable, while the implementation returns a SingleLiveData; it is emptied by
     * clearAll but not by setDefaultValues.
     */
    fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>>
    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState>


    fun getMovieModel(): MoviesModel

    /**
     * The URL is posted when a video should play, and the holder is set to null when there is no
     * video input.
     */
    fun linkMovieUrlLiveData(): SingleLiveData<MovieUrl>

    fun setUiActionChangedListener(listenerUI: OnUiEventRefreshListener?)

    /**
     * Both calls only forward to MoviesUseCase, which decides what each strategy changes.
     */
    fun setDefaultStrategy()
    fun setStubStrategy()
}
