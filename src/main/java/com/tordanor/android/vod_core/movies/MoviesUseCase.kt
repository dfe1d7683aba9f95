/*
 * Drives the movie screens: it takes presenter actions in onAction, keeps navigation, selection
 * and search state in MoviesModel, and reports back through presenter events and error screens.
 * Movie lists are served as paging sources built around the movieRequest lambda, cached in the
 * paging engine by a string key and pushed to the flow from linkPagingSystem. Category rows,
 * stream URLs and category lists load in coroutines on the stored scope, and their results go
 * through the current MoviesResultStrategy. The default strategy turns results into events, and
 * the stub strategy drops them. InitialAction must come first: until it sets the scope, presenter
 * and paging engine, every scope?.launch and presenter?. call does nothing, and linkPagingSystem
 * throws.
 */
package com.tordanor.android.vod_core.movies

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.paging.ErrorPagingWrapper
import com.tordanor.android.base_core.paging.PagingEngine
import com.tordanor.android.base_core.paging.PagingRequestType
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.paging.PagingSourceImpl
import com.tordanor.android.base_core.paging.PagingWrapper
import com.tordanor.android.base_core.paging.SuccessPagingWrapper
import com.tordanor.android.base_core.paging.default_environment.DefaultPagingOptions
import com.tordanor.android.base_core.paging.default_environment.DefaultPagingRequestEngine
import com.tordanor.android.base_core.paging.default_environment.DefaultRequestOptions
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.movies.entity.MovieUrl

import dagger.Reusable

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow

/**
 * Holds mutable per-screen state in instance fields (scope, presenter, paging engine, model,
 * strategy), so every caller of one instance shares that state.
 */
@Reusable
class MoviesUseCase @Inject constructor(internal val repository: VodRepository) : BaseUseCase {

    /**
     * Set only by initialAction. While it is null, every load, save and refresh that launches on
     * it is skipped with no error.
     */
    private var scope: CoroutineScope? = null
    /**
     * Gets every event and error screen from this class. It is replaced on each InitialAction.
     */
    internal var presenter: BasePresenter? = null
    /**
     * Created on the first InitialAction and kept after that, so later InitialActions reuse the
     * cached paging sources.
     */
    private var pagingEngine: PagingEngine<Movie>? = null

    /**
     * 60 * 1000 = 60000 ms. Playback positions at or below this are not saved; for example, 45000
     * only triggers the optional back step.
     */
    private val MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION = 60 * 1000
    internal val model: MoviesModel = MoviesModel()

    /**
     * Passed to every PagingSourceImpl built here. It casts the entity to Movie, so any other
     * entity type throws ClassCastException. It passes false, so restoring a selection never
     * requests a stream URL.
     */
    private val restoreSelectedItemLambda: (BaseIdEntity) -> Unit =
        { item -> changedSelectedMovie(item as Movie, false) }

    /**
     * Called only from initialAction, when no engine exists yet.
     */
    private fun initPagingEngine(): PagingEngine<Movie> {
        return PagingEngine<Movie>(DefaultPagingOptions(), 4)
    }

    /**
     * The returned flow carries each paging source that requestData and updateFavoriteWatchedState
     * send. The !! throws if InitialAction has not run yet.
     */
    fun linkPagingSystem(): SharedFlow<PagingSource<Movie>> {
        return pagingEngine!!.linkPagingSystem()
    }

    /**
     * Suspend page loader for each DefaultPagingRequestEngine. It gets the item range, sub
     * category id, search string and data type, and returns a success or error wrapper. Along the
     * way it can select the first movie, start a URL load and show an error screen.
     */
    private val movieRequest: suspend (Int, Int, Int, String, SourceDataType) -> PagingWrapper<Movie> =
        { first, end, categoryId, searchStr, dataType ->
            val content: DataResult<Content<Movie>> = try {
                // Read each time a page is requested, not when the source is built, so a later
                // selection changes what banner and continue-watching pages return.
                val selectedMovie = model.selectedMovie
                if ((dataType == SourceDataType.BannerType || dataType == SourceDataType.VodContinueWatchingType) && selectedMovie != null) {
                    // Banner and continue-watching sources show only the already selected movie
                    DataResult.success(
                        Content(0, 1, true, 1, true, listOf(selectedMovie), 1, 1)
                    )
                } else {
                    // For every other type, or when nothing is selected, the page comes from the
                    // repository for the range first..end.
                    repository.getMovieList(
                        first,
                        end,
                        categoryId,
                        searchStr,
                        dataType
                    )
                }
            } catch (e: Exception) {
                // Coroutine cancellation is normal control flow, so it is not reported to
                // Crashlytics. It is rethrown rather than turned into an error result.
                if (e is CancellationException) throw e
                if (e !is CancellationException) {
                    // Every exception that reaches this point is reported before it is turned into
                    // an error result.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                e.printStackTrace()
                // Exceptions take the same path as a failed repository response: an
                // ErrorPagingWrapper plus an error screen.
                DataResult.error(e.message, null, e)
            }

            val pagingWrapper = if (content.requestStatus == RequestStatus.SUCCESS) {
                // A success result may still carry null data. Then each wrapper field falls back
                // to false, false, an empty list, 0 and 0.
                val contentData = content.data
                // Runs before the wrapper is returned, so the first movie can already be selected
                // when the page reaches the UI.
                selectFirstItemAndLoadUrlIfNeeded(contentData?.content)
                SuccessPagingWrapper(
                    contentData?.first ?: false,
                    contentData?.last ?: false,
                    contentData?.content ?: emptyList(),
                    contentData?.number ?: 0,
                    (if (dataType == SourceDataType.MoviesLastAddedType) {
                        // For last-added lists the total is the size of the returned page. A
                        // 20-item page reports 20, even if the repository's totalElements is 500.
                        contentData?.content?.size ?: 0
                    } else {
                        contentData?.totalElements ?: 0
                    })
                )
            } else {
                // The error wrapper is keyed by the failed range's first index. The failed result
                // goes to the presenter's error screen.
                val out = ErrorPagingWrapper<Movie>(first)
                presenter?.showErrorScreen(content)
                out
            }
            pagingWrapper
        }

    /**
     * Dispatches by action type. Any action type not listed here is ignored.
     */
    override fun onAction(action: Action) {
        if (action is MovieAction.InitialAction) {
            initialAction(action)
        } else if (action is MovieAction.UpdateModelState) {
            // Writes all the action's fields into the model, may request data, then asks the
            // presenter to redraw for the model's current navigation item.
            doUpdateModel(
                action.isNeedClearMoviesSource,
                action.mainCategory,
                action.movie,
                action.newGlobalMovieStackItem,
                action.searchString,
                action.state,
                action.subCategory,
                action.isRequestForDataEnable,
                action.isTrailerActive
            )
            presenter?.refreshEvent(MovieEvent.RefreshScreenEvent(model.movieGlobalState.navItem))
        } else if (action is MovieAction.RequestCategoriesAction) {
            // Category loads go through the current strategy, so they are dropped while the stub
            // strategy is set.
            getMovieCategoryList(action.isNeedLastAddedCategory)
        } else if (action is MovieAction.SelectMovieAction) {
            // The isRequestUrlEnable flag decides whether a stream URL is loaded after selection.
            changedSelectedMovie(action.movie, action.isRequestUrlEnable)
        } else if (action is MovieAction.RequestUrlAction) {
            getMovieUrl()
        } else if (action is MovieAction.RequestPageContentForCategories) {
            // Main categories are paged from the repository's cached category list, and sub
            // categories from the selected main category.
            if (action.isMainCategories)
                getMainPageContent(
                    action.isNeedSeeAllButton,
                    action.startPosition,
                    action.validatingKey
                )
            else
                getMoviesCategoryPageContentByPosition(action.startPosition, action.validatingKey)
        } else if (action is MovieAction.OnBackAction) {
            // Without progress data the screen steps back at once. With progress, it saves or
            // marks the movie finished first, then steps back. The finished flag is latestPosition
            // + 1 >= duration: 5999 of 6000 counts as finished, and a null duration counts as 0,
            // so it always counts as finished.
            if (action.progressData == null) {
                onBack()
            } else {
                updateMovieProgressData(
                    true, action.progressData.latestPosition,
                    action.progressData.duration,
                    action.progressData.latestPosition + 1 >= (action.progressData.duration
                        ?: 0)
                )
            }
        } else if (action is MovieAction.UpdateMoviePlayingPositionAction) {
            // A periodic position update. It never steps back afterwards.
            updateMovieProgressData(
                false,
                action.currentPosition,
                action.duration,
                action.isVideoFinished
            )
        } else if (action is MovieAction.UpdateMovieFavoriteStateAction) {
            // Runs on the IO dispatcher and may rebuild the favorites paging source.
            updateFavoriteWatchedState(action.movie, action.position, action.isRefreshEnable)
        }
    }

    /**
     * Derives positions from the selected movie and the player values, then takes the finished
     * path or the save path. Both paths run onBack at the end when isNeedBackAfter is true.
     */
    private fun updateMovieProgressData(
        isNeedBackAfter: Boolean,
        currentPosition: Long?,
        duration: Long?,
        videoFinished: Boolean
    ) {
        val vod = model.selectedMovie

        // length is a time string parsed into milliseconds by DateFormatUtils. A null or empty
        // string gives 0.
        val videoDurationString = vod?.length
        val latestPosition: Long = vod?.latestPosition ?: 0
        val videoDurationFromTimeLineMillis =
            if (videoDurationString.isNullOrEmpty()) 0 else DateFormatUtils.getMillisFromVideoTimeString(
                videoDurationString
            )
        val latestVideoDuration = duration ?: 0
        // On finish the catalog length is used as the position. Otherwise the player's current
        // position is used, with null as 0.
        val video_position_millis =
            if (videoFinished) videoDurationFromTimeLineMillis else (currentPosition ?: 0)
        // Compares the stored position with the player's duration, with null as 0. For example,
        // stored 120000 against duration 5400000 gives true.
        val isLatestPositionLessDuration = latestPosition < latestVideoDuration
        if (videoFinished) {
            // A finished video is marked watched with its position reset. The write happens only
            // when the stored position was below the player's duration, so the stored data is not
            // rewritten on every finish.
            videoFinished(
                videoDurationFromTimeLineMillis,
                videoDurationFromTimeLineMillis,
                isLatestPositionLessDuration,
                vod,
                isNeedBackAfter
            )
        } else {
            // Saving happens only above the one-minute threshold and outside trailers.
            saveMoviePlayingPosition(
                video_position_millis,
                latestVideoDuration,
                isLatestPositionLessDuration,
                latestPosition,
                vod,
                isNeedBackAfter
            )
        }
    }

    /**
     * A private overload: the suspend videoFinished it launches takes this use case as its first
     * argument.
     */
    private fun videoFinished(
        videoDurationFromTimeLineMillis: Long?,
        latestVideoDuration: Long?,
        isLatestPositionLessDuration: Boolean,
        vod: Movie?,
        isNeedBackAfter: Boolean
    ) {
        // The caller always passes a non-null length, so in practice the trailer flag decides.
        // During a trailer nothing is written, and only the optional back step runs.
        if (videoDurationFromTimeLineMillis != null && !model.getIsTrailerActive()) {
            // The finished movie is marked watched and its position reset; onBack follows the save.
            scope?.launch { videoFinished(this@MoviesUseCase, vod, isLatestPositionLessDuration, latestVideoDuration, isNeedBackAfter) }
        } else {
            // The back step runs at once here, because there is no save to wait for.
            if (isNeedBackAfter) onBack()
        }
    }

    private fun saveMoviePlayingPosition(
        video_position_millis: Long,
        latestVideoDuration: Long,
        isLatestPositionLessDuration: Boolean,
        latestPosition: Long,
        vod: Movie?,
        isNeedBackAfter: Boolean
    ) {
        // For example, 45000 ms or any trailer playback skips the save. Inside the launch, onBack
        // runs only after doSaveMoviePlayingPosition returns, so the screen steps back after the
        // write.
        if (video_position_millis > MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION && !model.getIsTrailerActive()) {
            scope?.launch {
                // With no selected movie, nothing is saved, but the back step still runs.
                if (vod != null) {
                    doSaveMoviePlayingPosition(video_position_millis, latestVideoDuration, vod)
                }
                if (isNeedBackAfter) onBack()
            }
        } else {
            if (isNeedBackAfter) onBack()
        }
    }

    /**
     * Changes the passed movie in place before switching to IO, so any holder of the same Movie
     * object sees the new position at once.
     */
    internal suspend fun doSaveMoviePlayingPosition(
        latestPosition: Long?,
        latestVideoDuration: Long?,
        vod: Movie
    ) {
        vod.latestPosition = latestPosition
        vod.videoDuration = latestVideoDuration
        // Wall-clock time in milliseconds when the position was stored.
        vod.watched_date = System.currentTimeMillis()
        // The repository write runs on the IO dispatcher, and the caller suspends until it
        // finishes.
        withContext(Dispatchers.IO) {
            repository.updateMovieWatchedData(vod)
        }
    }

    /**
     * Must run before any other action. It stores the scope and presenter and resets the strategy
     * to default, which undoes a stub strategy set earlier.
     */
    private fun initialAction(action: MovieAction.InitialAction) {
        scope = action.scope
        this.presenter = action.presenter
        strategy = defaultStrategy
        if (pagingEngine == null) pagingEngine = initPagingEngine()
        val state = action.state
        val udp = action.udpDirection
        // An explicit state resets every model default before applying it. Without one, only a
        // return to the main page clears the navigation stack.
        if (state != null) {
            setDefaultValues()
            model.setGlobalMovieState(state)
        } else if (model.movieGlobalState == MoviesModel.GlobalMoviesModelState.MAIN_PAGE) {
            model.clearMovieStateStack()
        }
        // When udpDirection is present, the model goes straight to the player with
        // continue-watching type and a Movie built from its fields. Data is not requested, because
        // isRequestForDataEnable is false.
        if (udp != null) {
            doUpdateModel(
                isNeedClearMoviesSource = false,
                mainCategory = model.allCategory,
                movie = Movie(id = udp.channelId, name = udp.itemName, latestPosition = udp.videoProgress),
                state = MoviesModel.GlobalMoviesModelState.PLAYER(SourceDataType.MoviesContinueWatchingType, "", ""),
                isTrailerActive = false,
                newGlobalMovieStackItem = null,
                searchString = null,
                subCategory = null,
                isRequestForDataEnable = false
            )
        } else if (action.isRequestEnable) {
            // The cached source for this type is dropped and rebuilt when the previous navigation
            // item is HOME and the type is not DefaultType.
            requestData(
                model.movieGlobalState.dataType,
                model.previousGlobalVodState == NavigationItems.HOME && model.movieGlobalState.dataType != SourceDataType.DefaultType
            )
        }
        // Sent on every InitialAction, whichever branch ran.
        presenter?.refreshEvent(MovieEvent.RefreshModelEvent(model))
    }

    /**
     * Reuses the cached paging source for the current sub category, search string and type, or
     * builds and caches a new one. Either way it sends the source into the engine's flow.
     */
    private fun requestData(dataType: SourceDataType, isNeedDropPrevObjectForType: Boolean) {
        SPlog.d("Action", " dataType $dataType ")
        scope?.let { scopeNotNull ->
            pagingEngine?.let { pgEngineNotNull ->
                val id = model.selectedSubCategory.id
                var searchStr: String? = model.searchStr
                // A null search string and an empty one are treated alike, so both map to the same
                // cache key.
                if (searchStr == null) searchStr = ""
                val type = PagingRequestType.Movie
                // The key is the string forms of id, type, search text and data type joined with
                // no separator. For id 7 and an empty search, it is "7", then the type, then the
                // data type, with nothing in between.
                val key = "$id$type$searchStr$dataType"
                val pagingSource: PagingSource<Movie>? = pgEngineNotNull.pagingObjectsStorage.get(key) as PagingSource<Movie>?
                if (pagingSource != null && !isNeedDropPrevObjectForType) {
                    // A cached source is resent as it is, with no new page request.
                    pgEngineNotNull.sendObject(pagingSource, scopeNotNull)
                } else {
                    // Called with the data type before the new source is built and stored.
                    pgEngineNotNull.removeNotValidPaging(dataType)
                    val requestOptions = DefaultRequestOptions(pgEngineNotNull.threads, id, searchStr, dataType, type)
                    val pagingRequestEngine = DefaultPagingRequestEngine(requestOptions, movieRequest)
                    // A null start position here, while the favorites rebuild passes the changed
                    // item's position.
                    val newPagingSource = PagingSourceImpl(pagingRequestEngine, pgEngineNotNull.pagingOptions, Movie::class.java, null, restoreSelectedItemLambda)
                    pgEngineNotNull.pagingObjectsStorage[key] = newPagingSource
                    pgEngineNotNull.sendObject(newPagingSource, scopeNotNull)
                }
            }
        }
    }

    /**
     * Writes navigation, selection and search into the model in a fixed order, pops or pushes the
     * navigation stack, and may request data with the updated state.
     */
    private fun doUpdateModel(
        isNeedClearMoviesSource: Boolean,
        mainCategory: MovieCategory,
        movie: Movie?,
        newGlobalMovieStackItem: NavigationItems?,
        searchString: String?,
        state: MoviesModel.GlobalMoviesModelState,
        subCategory: MovieCategory?,
        isRequestForDataEnable: Boolean,
        isTrailerActive: Boolean
    ) {
        model.setIsTrailerActive(isTrailerActive)
        model.setGlobalMovieState(state)
        model.selectedMainCategory = mainCategory
        // Read before selectedSubCategory is overwritten. Old id 5 and new id 5 keep the list
        // position. A different id, or a null sub category, resets it to 0.
        val orPosition = model.selectedSubCategory.id
        if (subCategory == null || orPosition != subCategory.id) {
            model.listPosition = 0
        }
        model.selectedSubCategory = subCategory ?: mainCategory
        model.searchStr = searchString
        // The stored movie is the repository's refreshed copy, not the object passed in.
        if (movie != null) model.selectedMovie = repository.refreshMovieFromDB(movie)
        else model.selectedMovie = movie
        // A null stack item pops the last navigation entry. onBack relies on this to step back.
        if (newGlobalMovieStackItem == null) {
            model.removeStateLastFromStack()
        } else {
            model.addPreviousGlobalVodState(newGlobalMovieStackItem)
        }
        // The drop decision reads previousGlobalVodState after the stack change above.
        if (isRequestForDataEnable) {
            requestData(
                state.dataType, model.previousGlobalVodState == NavigationItems.HOME && model.movieGlobalState.dataType != SourceDataType.DefaultType
            )
        }
    }

    /**
     * Called only from the URL error branch; the cast throws for any status other than ERROR. Only
     * connection or no-session errors reach the error screen.
     */
    private fun noConnectionNoSessionErrorProcessing(result: DataResult<MovieUrl>) {
        val requestStatus = result.requestStatus as RequestStatus.ERROR
        if (isConnectionError(requestStatus.internalError) || isNoSessionError(requestStatus.internalError)) {
            presenter?.showErrorScreen(result)
        }
    }

    /**
     * Selects the first item of a loaded page only when nothing is selected yet and the state is
     * PLAYER or PREVIEW. getMovieUrl returns early unless the state is PLAYER, so in PREVIEW only
     * the selection happens.
     */
    private fun selectFirstItemAndLoadUrlIfNeeded(data: List<Movie>?) {
        if (!data.isNullOrEmpty() && model.selectedMovie == null && (model.movieGlobalState is MoviesModel.GlobalMoviesModelState.PLAYER || model.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW)) {
            model.selectedMovie = data.first()
            getMovieUrl()
        }
    }

    /**
     * Runs on the main dispatcher, loads on IO, turns any exception into an error result and hands
     * the result to the current strategy.
     */
    private fun getMovieUrl() {
        scope?.launch(Dispatchers.Main) {
            // The state is checked when the coroutine starts, not when the call is made.
            if (model.movieGlobalState !is MoviesModel.GlobalMoviesModelState.PLAYER) return@launch
            val result: DataResult<MovieUrl> = try {
                val vod = model.selectedMovie
                withContext(Dispatchers.IO) { loadMovieUrl(vod, this@MoviesUseCase) }
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            // The strategy is read when the result arrives. If the stub strategy is set by then,
            // the result is dropped.
            strategy.manageMovieUrl(result)
        }
    }

    /**
     * An exception from the loader becomes an error result, so the strategy handles success and
     * failure.
     */
    private fun getMovieCategoryList(isNeedLastAddedBoolean: Boolean = false) {
        scope?.launch(Dispatchers.Main) {
            val result: DataResult<List<MovieCategory>> = try {
                withContext(Dispatchers.IO) { loadMovieCategoryList(this@MoviesUseCase, isNeedLastAddedBoolean) }
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            strategy.manageMovieCategoryResult(result, isNeedLastAddedBoolean)
        }
    }

    /**
     * Turns the trailer off and stores the refreshed movie. For DefaultType and SearchType lists,
     * it also looks up the movie's position in the full sub category list.
     */
    private fun changedSelectedMovie(movie: Movie?, isRequestUrlEnable: Boolean) {
        val oldMovie = model.selectedMovie
        model.setIsTrailerActive(false)
        if (movie == null) {
            model.selectedMovie = null
        } else {
            model.selectedMovie = repository.refreshMovieFromDB(movie)
            if (model.movieGlobalState.dataType == SourceDataType.DefaultType ||
                model.movieGlobalState.dataType == SourceDataType.SearchType
            ) {
                model.listPosition =
                    repository.getPositionMovieInTotalList(movie, model.selectedSubCategory.id)
            }
            // A null movie never triggers a URL request.
            if (isRequestUrlEnable) getMovieUrl()
        }

        // The event carries the movie argument, not the repository-refreshed copy, together with
        // the previous selection.
        presenter?.refreshEvent(MovieEvent.RefreshSelectMovieEvent(movie, oldMovie))
    }

    /**
     * Steps back one navigation level. It finds the state from the previous navigation item
     * (MOVIE_MAIN when the stack is empty) and the current data type, and falls back to MAIN_PAGE.
     */
    internal fun onBack() {
        val stackStateOfPrevGlobalState = model.previousGlobalVodState ?: NavigationItems.MOVIE_MAIN
        val currentState = model.movieGlobalState
        var currentGlobalState = model.getStateByNavAndDataType(stackStateOfPrevGlobalState, currentState.dataType)
                ?: MoviesModel.GlobalMoviesModelState.MAIN_PAGE
        // Going back to the main page or a list clears the search text. A search result view
        // resolves its target with DefaultType, so it lands on the plain list.
        if (currentGlobalState == MoviesModel.GlobalMoviesModelState.MAIN_PAGE || currentGlobalState is MoviesModel.GlobalMoviesModelState.LIST) {
            model.searchStr = null
            if (currentState.dataType == SourceDataType.SearchType) {
                currentGlobalState = model.getStateByNavAndDataType(stackStateOfPrevGlobalState, SourceDataType.DefaultType) ?: MoviesModel.GlobalMoviesModelState.MAIN_PAGE
            }
        }
        doUpdateModel(
            isNeedClearMoviesSource = false,
            isTrailerActive = model.getIsTrailerActive(),
            mainCategory = model.selectedMainCategory,
            movie = model.selectedMovie,
            state = currentGlobalState,
            subCategory = model.selectedSubCategory,
            searchString = model.searchStr,
            newGlobalMovieStackItem = null,
            isRequestForDataEnable = false
        )
        // Uses the navigation item read before doUpdateModel popped it from the stack.
        presenter?.refreshEvent(MovieEvent.RefreshScreenEvent(stackStateOfPrevGlobalState))
    }

    fun getMovieModel(): MoviesModel = model

    /**
     * Picks the next block of sub category rows of the selected main category. validatingKey is
     * passed through unchanged to the row loader.
     */
    private fun getMoviesCategoryPageContentByPosition(
        startPosition: Int,
        validatingKey: Int
    ) {
        val movieCategory = model.selectedMainCategory
        // A ConcurrentHashMap accepts writes from several threads at once. Its entries are keyed
        // by category id.
        val linkedHashMap = ConcurrentHashMap<Int, List<Vod>>()
        val resultList = arrayListOf<MovieCategory>()
        // Rows are paged by rowPageSize. With rowPageSize 4 and 10 subcategories, start 0 takes
        // rows 0..3, and start 8 takes rows 8..9 followed by the main category itself as the last
        // row. A start past the end loads nothing, but the refresh event is still sent with an
        // empty map. subCategories must be non-null.
        if (startPosition + model.rowPageSize <= movieCategory.subCategories!!.size && movieCategory.subCategories!!.size > model.rowPageSize) {
            resultList.addAll(movieCategory.subCategories!!.subList(startPosition, startPosition + model.rowPageSize))
        } else if (startPosition <= movieCategory.subCategories!!.size) {
            resultList.addAll(movieCategory.subCategories!!.subList(startPosition, movieCategory.subCategories!!.size))
            resultList.add(movieCategory)
        }
        // The row list and the empty map go to the suspend loader, which runs on the main
        // dispatcher.
        scope?.launch(Dispatchers.Main) {
            getMoviesCategoryPageContentByPosition(this, this@MoviesUseCase, resultList, linkedHashMap, startPosition, validatingKey)
        }
    }

    /**
     * Pages the repository's cached category list the same way as the sub category rows, but
     * appends no extra row. With rowPageSize 4 and 6 categories, start 0 gives rows 0..3 and start
     * 4 gives rows 4..5. A start past the end gives an empty list.
     */
    private fun getMainPageContent(isNeedSeeAllButton: Boolean, startPage: Int, validatingKey: Int) {
        // Read synchronously on the caller's thread, before any coroutine starts.
        val list = repository.getCachedMoviesCategoriesDirectly()
        val linkedHashMap = ConcurrentHashMap<Int, List<Vod>>()
        val resultList = arrayListOf<MovieCategory>()
        if (startPage + model.rowPageSize <= list.size && list.size > model.rowPageSize) {
            resultList.addAll(list.subList(startPage, startPage + model.rowPageSize))
        } else if (startPage <= list.size) {
            resultList.addAll(list.subList(startPage, list.size))
        }
        scope?.launch(Dispatchers.Main) {
            loadMainPageContent(this, resultList, this@MoviesUseCase, isNeedSeeAllButton, linkedHashMap, startPage, validatingKey)
        }
    }

    // Ignores all results
    private val stubStrategy = object : MoviesResultStrategy {
        override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {}

        override fun manageMovieCategoryResult(
            dataResult: DataResult<List<MovieCategory>>,
            isNeedLastAdded: Boolean
        ) {}

        override fun manageMovieMainPageResult(
            category: MovieCategory,
            dataResult: DataResult<List<Vod>>
        ) {}

        override fun manageMovieCategoryPageResult(
            category: MovieCategory,
            dataResult: DataResult<Content<Movie>>,
            movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>
        ) {}
    }

    /**
     * Turns loader results into presenter events and error screens. It is the strategy used after
     * InitialAction and setDefaultStrategy.
     */
    private val defaultStrategy = object : MoviesResultStrategy {
        override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {
            val requestStatus = dataResult.requestStatus
            // A success with data starts playback. A success with no data, or an error, sends
            // RunNoVideoInputEvent. Any other status sends nothing.
            if (requestStatus is RequestStatus.SUCCESS) {
                if (dataResult.data != null) {
                    presenter?.refreshEvent(MovieEvent.RunVideoEvent(dataResult.data!!))
                } else {
                    presenter?.refreshEvent(MovieEvent.RunNoVideoInputEvent)
                }
            } else if (requestStatus is RequestStatus.ERROR) {
                noConnectionNoSessionErrorProcessing(dataResult)
                presenter?.refreshEvent(MovieEvent.RunNoVideoInputEvent)
            }
        }

        override fun manageMovieCategoryResult(
            dataResult: DataResult<List<MovieCategory>>,
            isNeedLastAdded: Boolean
        ) {
            val requestStatus = dataResult.requestStatus
            if (requestStatus is RequestStatus.SUCCESS) {
                // Only success and error send anything. The whole result object goes into the
                // event.
                presenter?.refreshEvent(MovieEvent.RefreshCategoryListEvent(dataResult))
            } else if (requestStatus is RequestStatus.ERROR) {
                presenter?.showErrorScreen(dataResult)
            }
        }

        override fun manageMovieMainPageResult(
            category: MovieCategory,
            dataResult: DataResult<List<Vod>>
        ) {
            val requestStatus = dataResult.requestStatus
            // Reduces to: the status is ERROR and isNoConnectionNoSessionErrorProcessing is true.
            // A success sends nothing from here.
            if (requestStatus !is RequestStatus.SUCCESS && requestStatus is RequestStatus.ERROR &&
                isNoConnectionNoSessionErrorProcessing(dataResult)
            ) {
                presenter?.showErrorScreen(dataResult)
            }
        }

        override fun manageMovieCategoryPageResult(
            category: MovieCategory,
            dataResult: DataResult<Content<Movie>>,
            movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>
        ) {
            val requestStatus = dataResult.requestStatus
            if (requestStatus is RequestStatus.SUCCESS) {
                if (dataResult.data != null) {
                    // content is assumed non-null once data is present; a null content throws on
                    // !!.
                    category.state = VodLoadingState.DONE
                    saveCategoryPageDataInCache(
                        category,
                        dataResult.data!!.content!!,
                        dataResult.data!!.totalElements,
                        movieCategoriesContentPageCache
                    )
                }
            } else if (requestStatus is RequestStatus.ERROR) {
                // A failed row is marked ERROR. It either shows the error screen or is stored as
                // an empty row, so it stays in the cache with no items.
                category.state = VodLoadingState.ERROR
                if (isNoConnectionNoSessionErrorProcessing(dataResult)) {
                    presenter?.showErrorScreen(dataResult)
                } else {
                    saveCategoryPageDataInCache(
                        category,
                        emptyList(),
                        0,
                        movieCategoriesContentPageCache
                    )
                }
            }
        }
    }

    /**
     * Read at result time by every async loader. InitialAction resets it to defaultStrategy.
     */
    internal var strategy: MoviesResultStrategy = defaultStrategy

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    /**
     * While set, URL, category and page-row results are dropped, and the loads still run.
     */
    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * Sends the movie's current isFavorite value to the repository on IO. On failure the flag is
     * inverted locally and sent again with true as the last argument, and the result of that
     * second call is not checked.
     */
    private fun updateFavoriteWatchedState(choosedMovie: Movie, position: Int, refreshEnable: Boolean) {
        scope?.launch(Dispatchers.IO) {
            val result = try {
                repository.addRemoveFavoritesWatchedStateMovie(
                    choosedMovie.id,
                    null,
                    choosedMovie.isFavorite,
                    false
                )
            } catch (e: Exception) {
                DataResult.error<String>(e.message, null, e)
            }
            if (result.requestStatus != RequestStatus.SUCCESS) {
                // Roll back the favorite flag when the server request failed
                choosedMovie.isFavorite = !choosedMovie.isFavorite
                repository.addRemoveFavoritesWatchedStateMovie(
                    choosedMovie.id,
                    null,
                    choosedMovie.isFavorite,
                    true
                )
            }

            // Rebuilds the favorites source only when favorites are on screen and refresh is
            // enabled. It uses the same key scheme as requestData, but never reuses the cached
            // source.
            if (model.movieGlobalState.dataType == SourceDataType.MoviesFavoriteType && refreshEnable) {
                scope?.let { scopeNotNull ->
                    pagingEngine?.let { pgEngineNotNull ->
                        val id = model.selectedSubCategory.id
                        // The same null-to-empty rule as in requestData keeps the key the same as
                        // the one requestData builds.
                        val searchStr = model.searchStr ?: ""
                        val dataType = SourceDataType.MoviesFavoriteType
                        val type = PagingRequestType.Movie
                        val key = "$id$type$searchStr$dataType"
                        pgEngineNotNull.removeNotValidPaging(dataType)
                        val requestOptions = DefaultRequestOptions(pgEngineNotNull.threads, id, searchStr, dataType, type)
                        val pagingRequestEngine = DefaultPagingRequestEngine(requestOptions, movieRequest)
                        // Reload favorites starting from the changed item's position
                        val newPagingSource = PagingSourceImpl(pagingRequestEngine, pgEngineNotNull.pagingOptions, Movie::class.java, position, restoreSelectedItemLambda)
                        pgEngineNotNull.pagingObjectsStorage[key] = newPagingSource
                        pgEngineNotNull.sendObject(newPagingSource, scopeNotNull)
                    }
                }
            }
        }
    }

    /**
     * Resets navigation and selection: clears the stack, turns the trailer off, selects the all
     * category as main and sub category, clears movie, search and total, and sets the list
     * position to 0.
     */
    fun setDefaultValues() {
        model.clearMovieStateStack()
        model.setIsTrailerActive(false)
        model.selectedSubCategory = model.allCategory
        model.selectedMainCategory = model.allCategory
        model.selectedMovie = null
        model.searchStr = null
        model.setTotalItemsInCategory(null)
        model.listPosition = 0
    }

    /**
     * Clears the repository's movie storage and all paging sources, then resets the model. Scope,
     * presenter and strategy are kept.
     */
    fun clearAll() {
        repository.clearMoviesStorage(true)
        pagingEngine?.clearPaging()
        setDefaultValues()
    }

    /**
     * Stores a copy of the row items under the category id and replaces any earlier entry. With
     * mainPageSize 10 and a total of 25, the row gets its items plus one "See All" item carrying
     * 25. A total of 10 or null adds nothing.
     */
    private fun saveCategoryPageDataInCache(
        movieCategory: MovieCategory,
        list: List<Vod>,
        totalElements: Int?,
        dataMap: MutableMap<Int, List<Vod>>
    ) {
        val listOfItems = arrayListOf<Vod>()
        listOfItems.addAll(list)
        if (totalElements != null && totalElements > model.mainPageSize)
            listOfItems.add(
                VodSeeAllItem(
                    movieCategory.id,
                    "See All",
                    totalElements
                )
            )
        dataMap[movieCategory.id] = listOfItems
    }
}
