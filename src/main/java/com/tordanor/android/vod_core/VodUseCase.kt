/*
 * Runs a combined movie and TV show search for a presenter and keeps the results, the query and
 * the filter flags in one VodModel. initData must run first to supply the presenter and coroutine
 * scope; without a scope doSearch launches nothing. doSearch cancels any running search, clears
 * the stored results, fetches both lists in parallel on IO, then hands them to the result
 * strategy, which stores them and pushes a name-sorted list filtered by the show flags.
 * updateSearchResult and GetSearchDataAction rebuild that list from the stored results without new
 * requests.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Reusable
class VodUseCase @Inject constructor(
    var vodRepository: VodRepository
) : BaseUseCase {

    private val model: VodModel = VodModel()

    /**
     * The default strategy appends the fetched lists to the model before filtering, so later
     * refreshes can reuse them; a null list is skipped.
     */
    private val defaultStrategy: VodResultStrategy = object : VodResultStrategy {
        override fun manageSearchResult(movies: List<Movie>?, shows: List<TvShow>?) {
            if (shows != null) model.searchedShows.addAll(shows)
            if (movies != null) model.searchedMovies.addAll(movies)

            val commonList = ArrayList<Vod>()

            // Example: with isShowMoviesResult false and 3 movies plus 2 shows fetched, the
            // presenter receives only the 2 shows, while all 5 stay stored.
            if (model.isShowMoviesResult && movies != null) commonList.addAll(movies)
            if (model.isShowTvShowsResult && shows != null) commonList.addAll(shows)
            doRefreshSearchResult(commonList)
        }

        override fun manageEmptySearchString() {
            doRefreshSearchResult(emptyList())
        }
    }

    private var strategy: VodResultStrategy = defaultStrategy

    private var vodPresenter: BasePresenter? = null
    private var scope: CoroutineScope? = null
    private var searchJob: Job? = null

    override fun onAction(action: Action) {
        // Filters by the action's own flags instead of the model flags and answers the action's
        // presenter rather than the stored one.
        if (action is VodAction.GetSearchDataAction) {
            val commonList = ArrayList<Vod>()
            if (action.isNeedMovies) commonList.addAll(model.searchedMovies)
            if (action.isNeedTvShow) commonList.addAll(model.searchedShows)

            doRefreshSearchResult(commonList, action.presenter)
        }
    }

    /**
     * Sorting by name merges movies and shows into one order; if no presenter has been set,
     * nothing is sent.
     */
    private fun doRefreshSearchResult(commonList: List<Vod>, presenter: BasePresenter? = vodPresenter) {
        presenter?.refreshEvent(VodModel.VodEvent.RefreshSearchResultEvent(commonList.sortedBy { it.name }))
    }

    fun getVodModel(): VodModel = model

    /**
     * use that function when need setup some state without update ui
     */
    fun setScreenState(state: VodModel.GlobalVodModelState) {
        model.state = state
    }

    /**
     * use that function when need update ui
     */
    fun moveToScreenState(state: VodModel.GlobalVodModelState) {
        model.state = state
        vodPresenter?.refreshEvent(VodModel.VodEvent.RefreshModelEvent(model))
    }

    fun initData(presenter: BasePresenter, scope: CoroutineScope, isMoviesEnable: Boolean, isTvShowEnable: Boolean) {
        vodPresenter = presenter
        this.scope = scope

        // If movies are disabled while the state points to MOVIES, the state switches to TV_SHOW
        // without a refresh event.
        if (!isMoviesEnable && model.state == VodModel.GlobalVodModelState.MOVIES) {
            setScreenState(VodModel.GlobalVodModelState.TV_SHOW)
        }
    }

    fun clearData() {
        model.searchedMovies.clear()
        model.searchedShows.clear()
        // Resets the query and turns both filters back on; the screen state is left as it is.
        model.q = ""
        model.isShowTvShowsResult = true
        model.isShowMoviesResult = true
    }

    fun doSearch(q: String) {
        // Cancelling first stops an older query from writing its results after a newer one.
        searchJob?.cancel()
        searchJob = scope?.launch(Dispatchers.Main) {
            model.searchedMovies.clear()
            model.searchedShows.clear()
            model.q = q
            // An empty query makes no requests and sends an empty list through
            // manageEmptySearchString.
            if (q.isNotEmpty()) {
                // Both requests start before either await, so they run concurrently; the string
                // page, count and category are parsed to Int in getVods.
                val movies = async(Dispatchers.IO) { getVods("0", "100", "0", q) }
                val shows = async(Dispatchers.IO) {
                    getTvShows(
                        TvShowRequestModel(
                            100,
                            0,
                            q,
                            TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.ASC.value),
                            0
                        )
                    )
                }
                strategy.manageSearchResult(movies.await(), shows.await())
                return@launch
            }
            strategy.manageEmptySearchString()
        }
    }

    private suspend fun getTvShows(requestModel: TvShowRequestModel): List<TvShow>? {
        try {
            // Stored shows are returned without a request; doSearch clears them first, so each new
            // query fetches.
            if (!model.searchedShows.isEmpty()) {
                return model.searchedShows
            }

            val result = vodRepository.getTvShowsWithoutStoring(requestModel)

            // Only connection or no-session errors set isLastResultError and show the error
            // screen; other errors leave the flag unchanged and return whatever content is
            // present, possibly null.
            if (result.requestStatus is RequestStatus.ERROR) {
                noConnectionNoSessionErrorProcessing(result)
            } else {
                model.isLastResultError = false
            }
            return result.data?.content
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private suspend fun getVods(
        page: String,
        count: String,
        categoryId: String,
        searchStr: String?
    ): List<Movie>? {
        try {
            // Same rule as for shows: stored movies short-circuit the request.
            if (!model.searchedMovies.isEmpty()) {
                return model.searchedMovies
            }
            // toInt throws on a non-numeric page or category, which the catch below turns into an
            // empty list.
            val result =
                vodRepository.getMovieList(page.toInt(), count, categoryId.toInt(), searchStr, false)

            if (result.requestStatus is RequestStatus.ERROR) {
                noConnectionNoSessionErrorProcessing(result)
            } else {
                model.isLastResultError = false
            }
            return result.data?.content
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) {
        if (isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError) ||
            isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
        ) {
            model.isLastResultError = true
            vodPresenter?.showErrorScreen(dataResult)
        }
    }

    fun setIsShowMoviesResult(needShow: Boolean) {
        model.isShowMoviesResult = needShow
    }

    fun setIsShowTvShowsResult(needShow: Boolean) {
        model.isShowTvShowsResult = needShow
    }

    /**
     * The flag setters above do not refresh the UI, so this is the call that applies a filter
     * change to the stored results.
     */
    fun updateSearchResult(presenter: BasePresenter? = vodPresenter) {
        val commonList = ArrayList<Vod>()
        if (model.isShowMoviesResult) commonList.addAll(model.searchedMovies)
        if (model.isShowTvShowsResult) commonList.addAll(model.searchedShows)
        doRefreshSearchResult(commonList, presenter)
    }

    fun setIsNeedClearingData(value: Boolean) {
        // Only stores the flag; no method in this class reads it.
        model.isNeedClearingData = value
    }

    /**
     * Sends the current filtered results to the given presenter instead of the one passed to
     * initData.
     */
    fun getSearch(presenter: BasePresenter) {
        updateSearchResult(presenter)
    }
}
