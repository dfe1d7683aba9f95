/*
 * Presenter for the movie screens. It routes actions into MoviesUseCase, except search-data
 * actions, which are tagged with this presenter and sent to VodUseCase. It fans events back out
 * into per-topic LiveData holders that the UI observes. The coroutine scope taken from the initial
 * action is later used to hand unmatched events to the UI listener on the main thread. Until
 * doInitialAction or an InitialAction has run, that scope is null and those events are dropped.
 * Clearing methods assign values directly and so need the main thread, while event refreshes use
 * postValue.
 */
package com.tordanor.android.vod_ui.presenter.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.VodAction
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodUseCase
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import javax.inject.Inject

class MoviesPresenterImpl @Inject constructor(private var useCase: MoviesUseCase,
                                              private var errorProcessing: ErrorProcessing,
                                              private var vodUseCase: VodUseCase) : MoviesPresenterUI, BasePresenter {

    private var onRefreshUiEventListener: OnUiEventRefreshListener? = null
    /**
     * Filled from the InitialAction, and used only to switch unmatched events onto the main
     * thread.
     */
    private var scope: CoroutineScope? = null

    private val movieCategoryLiveData = SingleLiveData<List<MovieCategory>>()
    private var vodRequestStateLiveData = MutableLiveData<VodLoadingState>()
    private var movieVideoLiveData = SingleLiveData<MovieUrl>()
    private val moviePageLiveData: MutableLiveData<List<Movie>> = MutableLiveData<List<Movie>>()
    private val movieRecomendedLiveData: MutableLiveData<List<Movie>> = MutableLiveData<List<Movie>>()
    private val movieMainPageContentLivedata = SingleLiveData<Triple<Int, Map<Int, List<Vod>>, Int>>()

    private val movieCategoryPageContentLivedata = SingleLiveData<Triple<Int, Map<Int, List<Vod>>, Int>>()

    private val otherSourceTypeMovieLiveData = SingleLiveData<List<Movie>>()

    override fun onAction(action: Action) {
        // The action gets this presenter set on it before it goes to VodUseCase, and the early
        // return keeps MoviesUseCase from ever receiving it.
        if (action is VodAction.GetSearchDataAction) {
            action.presenter = this
            vodUseCase.onAction(action)
            return
        }
        // The scope is captured from any InitialAction, including one sent straight through
        // onAction rather than through doInitialAction.
        if (action is MovieAction.InitialAction) scope = action.scope
        useCase.onAction(action)
    }

    override fun doInitialAction(viewModelScope: CoroutineScope, state: MoviesModel.GlobalMoviesModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection?) {
        // onAction stores the same scope again when it sees the InitialAction; setting it here
        // first means it is in place before the use case starts.
        scope = viewModelScope
        onAction(MovieAction.InitialAction(viewModelScope, isRequestDataEnable, this, state, udpDirection))
    }

    override fun refreshEvent(event: Event) {
        // Every incoming event is logged before dispatch, including ones that end up dropped.
        SPlog.d("Event", "event received $event")
        when (event) {
            is MovieEvent.RunNoVideoInputEvent -> {
                runNoVideoInput()
            }
            is MovieEvent.RunVideoEvent -> {
                runVideo(event.url)
            }
            is MovieEvent.RefreshMoviesMainPageContentEvent -> {
                refreshMoviesMainPageContent(event.movies)
            }
            is MovieEvent.RefreshMoviesCategoryPageContentEvent -> {
                refreshMoviesCategoryPageContent(event.movies)
            }
            is MovieEvent.RefreshCategoryListEvent -> {
                refreshCategoryList(event.dataResult)
            }
            is MovieEvent.RefreshRecommendedEvent -> {
                refreshRecommended(event.movies)
            }
            is VodModel.VodEvent.RefreshSearchResultEvent -> {
                // The cast is unchecked: because of generic erasure, the elements are only checked
                // where a consumer reads them as Movie, so every item must really be a Movie.
                refreshOtherMovieSourceLiveData(event.items as List<Movie>)
            }
            else -> {
                // Any other event is posted to the UI listener on Dispatchers.Main; if the scope
                // or the listener is null, the event is lost without notice.
                scope?.launch(Dispatchers.Main) {
                    onRefreshUiEventListener?.onUiEventReceived(event)
                }
            }
        }
    }

    override fun linkPagingSystem(): SharedFlow<PagingSource<Movie>> {
        return useCase.linkPagingSystem()
    }

    override fun setDefaultValues() {
        useCase.setDefaultValues()
        // Resets the use case and both page-content holders, but keeps the category list, unlike
        // clearAll.
        movieMainPageContentLivedata.value = null
        movieCategoryPageContentLivedata.value = null
    }

    override fun clearAll() {
        useCase.clearAll()
        movieMainPageContentLivedata.value = null
        // clearAll also wipes the category list, so observers see null and must reload categories.
        movieCategoryLiveData.value = null
        movieCategoryPageContentLivedata.value = null
    }

    private fun runNoVideoInput() {
        // The value is set synchronously, so a RunNoVideoInputEvent has to reach refreshEvent on
        // the main thread.
        movieVideoLiveData.value = null
    }

    private fun refreshRecommended(movies: List<Movie>) {
        movieRecomendedLiveData.postValue(movies)
    }

    override fun clearReccommended() {
        movieRecomendedLiveData.value = null
    }

    override fun linkRecomendedLiveData(): MutableLiveData<List<Movie>> {
        return movieRecomendedLiveData
    }

    private fun refreshMoviesMainPageContent(movies: Triple<Int, Map<Int, List<Vod>>, Int>) {
        movieMainPageContentLivedata.postValue(movies)
    }

    private fun refreshMoviesCategoryPageContent(movies: Triple<Int, Map<Int, List<Vod>>, Int>) {
        movieCategoryPageContentLivedata.postValue(movies)
    }

    private fun runVideo(movieUrl: MovieUrl) {
        movieVideoLiveData.postValue(movieUrl)
    }

    override fun linkMovieUrlLiveData(): SingleLiveData<MovieUrl> {
        return movieVideoLiveData
    }

    private fun refreshCategoryList(dataResult: DataResult<List<MovieCategory>>) {
        // Only the data payload of the result is published; the rest of the DataResult is not
        // passed on.
        movieCategoryLiveData.postValue(dataResult.data)
    }

    override fun linkCategoryListLiveData(): SingleLiveData<List<MovieCategory>> {
        return movieCategoryLiveData
    }

    override fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> {
        return vodRequestStateLiveData
    }

    override fun linkMoviePageLiveData(): LiveData<List<Movie>> {
        return moviePageLiveData
    }


    override fun getMovieModel(): MoviesModel {
        return useCase.getMovieModel()
    }

    override fun setUiActionChangedListener(listenerUI: OnUiEventRefreshListener?) {
        onRefreshUiEventListener = listenerUI
    }

    override fun showErrorScreen(data: DataResult<*>) {
        // Same handling as for VOD: the result is widened to DataResult<Any> and posted to the
        // shared error LiveData.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.errorDataForPost.postValue(data as DataResult<Any>)
    }

    override fun setDefaultStrategy() {
        useCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        useCase.setStubStrategy()
    }

    private fun refreshOtherMovieSourceLiveData(movies: List<Movie>) {
        otherSourceTypeMovieLiveData.postValue(movies)
    }

    override fun linkOtherMovieSourceLiveData(): LiveData<List<Movie>> {
        return otherSourceTypeMovieLiveData
    }

    override fun linkMoviesMainPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return movieMainPageContentLivedata
    }

    override fun linkMoviesCategoryPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return movieCategoryPageContentLivedata
    }
}
