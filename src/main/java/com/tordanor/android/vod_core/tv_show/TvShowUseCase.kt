/*
 * Drives the TV show screens: it turns incoming actions into changes on a shared TvShowModel,
 * starts paged or one-off repository requests in a coroutine scope supplied by the caller, and
 * reports results to a presenter as TvShowEvents or error screens. The scope, presenter and paging
 * engine are null until InitialAction (or initData for the first two) sets them, and every launch
 * and paging call is skipped while they are null. Paged show lists go through PagingEngine
 * extension functions that receive the request lambdas at the bottom; the show lambda selects the
 * first show of a first page, which in turn pages that show's seasons or episodes. One-off results
 * pass through the swappable strategy field. Watch progress and favourite toggles are written back
 * to the repository, with a retry on favourite failure and an optional back navigation after
 * saving progress.
 */
package com.tordanor.android.vod_core.tv_show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.domain.isApiBlocked
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.paging.ErrorPagingWrapper
import com.tordanor.android.base_core.paging.PagingEngine
import com.tordanor.android.base_core.paging.PagingWrapper
import com.tordanor.android.base_core.paging.SuccessPagingWrapper
import com.tordanor.android.base_core.paging.default_environment.DefaultPagingOptions
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import com.tordanor.android.vod_core.tv_show.paging.getTvShowEpisodeTypePaging
import com.tordanor.android.vod_core.tv_show.paging.getTvShowSeasonTypePaging
import com.tordanor.android.vod_core.tv_show.paging.getTvShowTypePaging
import dagger.Reusable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dagger's Reusable scope allows one instance to be cached and handed to several injection sites,
 * so the mutable model, scope and presenter below may be shared between them.
 */
@Reusable
class TvShowUseCase @Inject constructor(internal val repository: VodRepository) : BaseUseCase {

    /**
     * Supplied from outside by InitialAction or initData; every launch uses a safe call, so
     * nothing is started while it is null.
     */
    private var scope: CoroutineScope? = null
    /**
     * Receives all events and error screens; calls made through it are skipped while it is null.
     */
    internal var presenter: BasePresenter? = null

    /**
     * Holds the screen state stack, the selected show, season, episode and categories, and the
     * search string; coroutines on both Main and IO read and write it.
     */
    internal var model: TvShowModel = TvShowModel()
    /**
     * Returns the live model instance, so callers see later changes made by this use case.
     */
    val tvShowModel: TvShowModel
        get() {
            return model
        }

    /**
     * Created once in doInitialAction and kept across later InitialActions, so paging state
     * survives re-initialisation until clearAll clears it.
     */
    private var pagingEngine: PagingEngine<BaseIdEntity>? = null
    private fun initPagingEngine(): PagingEngine<BaseIdEntity> {
        return PagingEngine(DefaultPagingOptions(), 4)
    }

    /**
     * Single entry point: each action is mapped to one private handler, and action types not
     * listed here fall into the empty else branch and are ignored.
     */
    override fun onAction(action: Action) {
        when (action) {
            is TvShowAction.InitialAction -> doInitialAction(action.isRequestEnable, action.presenter, action.scope, action.state, action.udpDirection)
            is TvShowAction.UpdateModelAction -> {
                // Applies all fields of the action at once; whether data is requested or the state
                // stack changes is decided inside doUpdateModel.
                doUpdateModel(
                    action.isNeedClearStack,
                    action.selectedEpisode,
                    action.selectedSeason,
                    action.selectedTvShow,
                    action.state,
                    action.searchString,
                    action.newStackItem,
                    action.isTrailerActive,
                    action.mainCategory,
                    action.subCategory
                )
                // Sent after the update, so the screen refresh carries the navigation item of the
                // state that was just set.
                refreshEvent(TvShowEvent.RefreshScreenEvent(model.tvShowGlobalState.navItem), Dispatchers.Main)
            }
            is TvShowAction.SelectTvShowAction -> {
                // When the environment must be reloaded, action.tvShow is ignored and the seasons
                // or episodes of the show already selected are paged again.
                if (!action.isNeedLoadEnvironment)
                    selectTvShow(action.tvShow)
                else refreshTvShowEnvironmentIfNeeded(model.selectedTvShowItem?.isWithSeason == true)
            }
            is TvShowAction.SelectTvShowEpisode -> selectEpisode(action.tvShowEpisode)

            is TvShowAction.SelectTvShowSeason -> selectSeason(action.tvShowSeason)

            is TvShowAction.RequestUrlAction -> getTvShowUrl()
            is TvShowAction.RequestCategoriesAction -> getCategories()

            is TvShowAction.RequestContentForCategories -> {
                // Main categories are paged in windows of five from the cached category list;
                // otherwise the window is taken from the selected main category's sub-categories.
                if (action.isMainCategories)
                    getContentForParentCategories(action.startPosition, action.isNeedSeeAllButton, action.validatingKey)
                else getTvShowSubCategoryPageContentByPosition(action.startPosition, action.validatingKey)
            }
            is TvShowAction.UpdateFavoriteState -> updateFavoriteStateInSourceUsingItem(action.tvShow, action.position, action.isRefreshEnable)

            is TvShowAction.UpdateWatchedData -> updateWatchedProgressData(
                action.currentPosition, action.duration, action.selectedEpisode, action.selectedSeason, action.selectTvShow, action.isFinished
            )

            is TvShowAction.OnBackAction -> {
                // With progress data, the progress is saved first and updateWatchedProgressData
                // calls onBack itself afterwards; without it, onBack runs at once. Finished means
                // the latest position reached the duration, with a null duration taken as 0, so
                // for example position 1000 with no duration counts as finished.
                action.progressDto?.let { progressDtoNotNull ->
                    updateWatchedProgressData(
                        progressDtoNotNull.latestPosition,
                        progressDtoNotNull.duration,
                        model.selectedEpisodeItem,
                        model.selectedSeasonItem,
                        model.selectedTvShowItem,
                        progressDtoNotNull.latestPosition >= (progressDtoNotNull.duration ?: 0),
                        true
                    )
                } ?: onBack()
            }
            else -> {}
        }
    }

    /**
     * The new season is stored even when null, but episodes are paged only when both a season and
     * a show id exist, filtered by the current search string and sorted by sort order ascending.
     */
    private fun selectSeason(season: TvShowSeason?) {
        model.selectedSeasonItem = season
        if (season != null && model.selectedTvShowItem?.id != null) {
            pagingEngine?.getTvShowEpisodeTypePaging(
                model.selectedTvShowItem?.id!!, model.tvShowSearchString, scope!!,
                TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.ASC.value),
                season.id, tvShowEpisodeRequest
            )
        }
    }

    /**
     * 60 * 1000 = 60000 ms; progress at or below this position is not saved by
     * updateWatchedProgressData.
     */
    private val MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION = 60 * 1000 //60 sec

    private fun selectEpisode(episode: TvShowEpisode?) {
        // Selecting an episode clears the trailer flag, so a following URL request asks for the
        // episode rather than a trailer.
        model.isLastRequestetUrlTrailer = false

        // Captured before switching so the refresh event can carry both the new and the previous
        // episode.
        val lastEpisode = model.selectedEpisodeItem
        switchSelectedEpisode(episode)
        // A URL is fetched only in the PLAYER state; in other states the selection changes without
        // starting playback.
        if (episode != null && model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) getTvShowUrl()

        refreshEvent(TvShowEvent.RefreshSelectedEpisodeEvent(episode, lastEpisode), Dispatchers.Main)
    }

    /**
     * Sets up the use case for a screen; udpDirection, when given, takes priority over a normal
     * data request.
     */
    private fun doInitialAction(isRequestEnable: Boolean, presenter: BasePresenter?, scope: CoroutineScope?, state: TvShowModel.GlobalTvShowModelState?, udpDirection: UdpDirection? = null) {
        // Scope and presenter are replaced on every call, so events from older coroutines go to
        // whatever presenter is current when they fire.
        this.presenter = presenter
        this.scope = scope
        if (pagingEngine == null) pagingEngine = initPagingEngine()
        // A given state resets the stack and all selections before switching, so nothing from the
        // previous screen leaks into it.
        if (state != null) {
            model.clearStateStack()
            clearModelValues()
            model.setGlobalTvShowState(state)
        }
        // Builds minimal show, season and episode objects from the direction and opens them in
        // PLAYER with the continue-watching type; a null episode id becomes 0 and a null season id
        // leaves the season empty. Otherwise, data is requested only when allowed, dropping
        // previously paged objects when coming from HOME with a non-default type.
        if (udpDirection != null) {
            doUpdateModel(
                isNeedClearStack = false,
                selectedEpisode = TvShowEpisode(
                    latestPosition = udpDirection.videoProgress,
                    id = udpDirection.episodeId ?: 0,
                ),
                selectedSeason = udpDirection.seasonId?.let { TvShowSeason(id = it, name = "") },
                selectedTvShow = TvShow(id = udpDirection.channelId, name = udpDirection.itemName),
                state = TvShowModel.GlobalTvShowModelState.PLAYER(SourceDataType.TvShowContinueWatchingType),
                searchString = null,
                newStackItem = null,
                isTrailerActive = false,
                mainCategory = model.selectedMainCategory,
                subCategory = model.selectedSubCategory
            )
        } else if (isRequestEnable) requestData(model.tvShowGlobalState.type, model.previousGlobalState == NavigationItems.HOME && model.tvShowGlobalState.type != SourceDataType.DefaultType)
        // The whole model is always published last, after any update or request has been started.
        refreshEvent(TvShowEvent.RefreshModelEvent(model = model), Dispatchers.Main)
    }

    private fun doUpdateModel(
        isNeedClearStack: Boolean,
        selectedEpisode: TvShowEpisode?,
        selectedSeason: TvShowSeason?,
        selectedTvShow: TvShow?,
        state: TvShowModel.GlobalTvShowModelState,
        searchString: String?,
        newStackItem: NavigationItems?,
        isTrailerActive: Boolean,
        mainCategory: TvShowCategory?,
        subCategory: TvShowCategory?
    ) {
        // Compared before the state is replaced: the same navigation item means only the data
        // changes (request, no stack change), a different one means a screen change (stack push or
        // pop, no request). For example PREVIEW to PREVIEW with another type reloads, while MAIN
        // to PLAYER only pushes newStackItem.
        val isNeedUpdateOnlyData = model.tvShowGlobalState.navItem == state.navItem
        // Cleared before the new state is set, so a push below lands on an empty stack.
        if (isNeedClearStack) model.clearStateStack()

        model.isLastRequestetUrlTrailer = isTrailerActive
        model.setGlobalTvShowState(state)
        // A null search string is stored as an empty string.
        model.setSearhTvShowShtring(searchString ?: "")
        model.selectedTvShowItem = selectedTvShow
        model.selectedSeasonItem = selectedSeason
        model.selectedEpisodeItem = selectedEpisode

        // A null category keeps the current selection instead of clearing it.
        mainCategory?.let { model.selectedMainCategory = it }
        subCategory?.let { model.selectedSubCategory = it }

        if (!isNeedUpdateOnlyData) {
            // A screen change without a new stack item is treated as going back, so the last
            // stacked state is removed.
            if (newStackItem != null) model.addPreviousGlobalVodState(newStackItem)
            else model.removeStateLastFromStack()
        }

        // Previously paged objects are dropped only when the previous state is HOME and the type
        // is not the default type.
        if (isNeedUpdateOnlyData) requestData(state.type, model.previousGlobalState == NavigationItems.HOME && model.tvShowGlobalState.type != SourceDataType.DefaultType)
    }

    /**
     * Picks the request per source type; types not matched by any branch start nothing.
     */
    private fun requestData(sourceDataType: SourceDataType, isNeedDropPrevObjectForType: Boolean) {
        when {
            // Categories are loaded as a one-off request, not through the paging engine.
            sourceDataType == SourceDataType.CategoryType -> getCategories()

            // Favourites are paged in the selected sub-category, sorted by sort order descending.
            sourceDataType == SourceDataType.TvShowFavoriteType ->
                scope?.let { scopeNotNull ->
                    pagingEngine?.getTvShowTypePaging(
                        model.selectedSubCategory.id,
                        model.tvShowSearchString,
                        scopeNotNull,
                        model.tvShowGlobalState.type,
                        TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.DESC.value),
                        request = tvShowRequest,
                        isNeedDropPrevObjectBecauseNewRequest = isNeedDropPrevObjectForType,
                        restoreSelectedEntity = restoreSelectedTvShowItemLambda
                    )
                }

            // These types share one request with the paging engine's default sort; for BannerType
            // the request lambda may answer with the selected show only.
            sourceDataType == SourceDataType.DefaultType || sourceDataType == SourceDataType.SearchType || sourceDataType == SourceDataType.FeaturedTvShowType ||
                    sourceDataType == SourceDataType.BannerType ->
                scope?.let { scopeNotNull ->
                    pagingEngine?.getTvShowTypePaging(
                        model.selectedSubCategory.id, model.tvShowSearchString, scopeNotNull, model.tvShowGlobalState.type,
                        request = tvShowRequest,
                        isNeedDropPrevObjectBecauseNewRequest = isNeedDropPrevObjectForType,
                        restoreSelectedEntity = restoreSelectedTvShowItemLambda
                    )
                }
            // Last-added ignores the selected category (id 0), sorts newest first and passes 36
            // positionally after the sort.
            sourceDataType == SourceDataType.TvShowLastAddedType ->
                scope?.let { scopeNotNull ->
                    pagingEngine?.getTvShowTypePaging(
                        0, model.tvShowSearchString, scopeNotNull, model.tvShowGlobalState.type,
                        TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.DESC.value),
                        36,
                        tvShowRequest,
                        isNeedDropPrevObjectForType,
                        restoreSelectedTvShowItemLambda
                    )
                }

            // These types do not page shows; they only reload seasons or episodes, and only when a
            // show is already selected.
            sourceDataType == SourceDataType.TvShowContinueWatchingType || sourceDataType == SourceDataType.TvShowRecentlyUpdatedType -> {
                if (model.selectedTvShowItem != null) {
                    refreshTvShowEnvironmentIfNeeded(model.selectedTvShowItem?.isWithSeason == true)
                }
            }
        }
    }

    /**
     * Switching resets season and episode first; a null show only clears the selection and loads
     * nothing.
     */
    private fun selectTvShow(tvShow: TvShow?) {
        switchSelectedTvShow(tvShow)
        tvShow?.let { refreshTvShowEnvironmentIfNeeded(it.isWithSeason == true) }
    }

    /**
     * Nothing is loaded for shows blocked by ACL or outside the PREVIEW and PLAYER states.
     */
    private fun refreshTvShowEnvironmentIfNeeded(isWithSeason: Boolean) {
        if (!(model.selectedTvShowItem?.isBlockedByAcl == true)) {
            if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW ||
                model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER
            ) {
                // Shows with seasons page their seasons by added time ascending; other shows page
                // episodes directly by sort order ascending, using the selected season id, which
                // is null right after switchSelectedTvShow.
                model.selectedTvShowItem
                    ?.let { selectedTvShowItemNotNull ->
                        if (isWithSeason) {
                            pagingEngine?.getTvShowSeasonTypePaging(
                                selectedTvShowItemNotNull.id,
                                model.tvShowSearchString,
                                scope!!,
                                sort = TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.ASC.value),
                                request = tvShowSeasonRequest
                            )
                        } else
                            pagingEngine?.getTvShowEpisodeTypePaging(
                                selectedTvShowItemNotNull.id,
                                model.tvShowSearchString,
                                scope!!,
                                sort = TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.ASC.value),
                                seasonId = model.selectedSeasonItem?.id,
                                request = tvShowEpisodeRequest
                            )
                    }
            }
        }
    }

    /**
     * Resets only selections, search and the trailer flag; the state stack and categories are left
     * as they are.
     */
    private fun clearModelValues() {
        model.isLastRequestetUrlTrailer = false
        model.setSearhTvShowShtring("")

        model.selectedEpisodeItem = null
        model.selectedTvShowItem = null
        model.selectedSeasonItem = null
    }

    /**
     * Lighter setup than InitialAction: it does not create the paging engine or touch the model.
     */
    fun initData(scope: CoroutineScope, presenter: BasePresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun onBack() {
        // With no previous state on the stack, back leads to TV_SHOW.
        val backState = model.previousGlobalState ?: NavigationItems.TV_SHOW
        val stateOnBackByType: TvShowModel.GlobalTvShowModelState = model.tvShowGlobalState

        // Looks up the state for the target navigation item that keeps the current data type,
        // falling back to MAIN when none matches.
        val elementState = model.getStateByNavAndDataType(backState, stateOnBackByType.type)
            ?: TvShowModel.GlobalTvShowModelState.MAIN

        // newStackItem is null, so a change of navigation item pops the stack; the search string
        // is kept except when leaving SEARCH.
        doUpdateModel(
            isNeedClearStack = false,
            selectedEpisode = model.selectedEpisodeItem,
            selectedSeason = model.selectedSeasonItem,
            selectedTvShow = model.selectedTvShowItem,
            state = elementState,
            searchString = if (stateOnBackByType != TvShowModel.GlobalTvShowModelState.SEARCH) model.tvShowSearchString else "",
            newStackItem = null,
            isTrailerActive = false,
            model.selectedMainCategory,
            model.selectedSubCategory
        )
        // Called directly rather than through refreshEvent, so it runs on the calling thread,
        // which is an IO thread when reached from updateWatchedProgressData.
        presenter?.refreshEvent(TvShowEvent.RefreshScreenEvent(backState))
    }

    // REQUESTS
    private fun getCategories() {
        // Builds the leading local categories, the featured carousel only when the module feature
        // is available, then ALL_TV_SHOW_CATEGORY, and passes them to the repository.
        scope?.launch(Dispatchers.IO) {
            val vodsCollection = mutableListOf<TvShowCategory>()
            if (repository.isFeaturesAvailableForModulePageTvShow()) vodsCollection.add(model.featuredCarouselsTvShowCategory)
            vodsCollection.add(ALL_TV_SHOW_CATEGORY)

            val result = repository.getTvShowsCategories(vodsCollection)

            val featuredResult = if (repository.isFeaturedAvailable()) repository.getFeaturedCarouselsTvShow() else null
            // When the featured carousel request succeeds with empty content, entries matching
            // SeeAllCategoryPredicate are removed, but only if the result list is mutable; with no
            // featured request nothing is removed.
            if (featuredResult?.data?.content?.isEmpty() == true) (result.data as? MutableList<TvShowCategory>)?.removeAll(SeeAllCategoryPredicate)

            // Handled by the current strategy, so stubStrategy discards the categories.
            strategy.manageTvShowCategoryResult(result)
        }
    }

    private fun getContentForParentCategories(startPagePosition: Int, isNeedSeeAllButton: Boolean, validatingKey: Int) {
        scope?.launch(Dispatchers.IO) {
            // Concurrent map because the async requests below write into it at the same time.
            val dataMap = ConcurrentHashMap<Int, MutableList<Vod>>() // categoryId to vods list
            val tvShowCategories = repository.getCachedTvShowsCategoriesDirectly()
            val tvShowCategoriesForPage: MutableList<TvShowCategory> = mutableListOf()

            // Takes a window of up to five categories. With 12 cached, start 5 gives 5 to 10,
            // start 10 gives 10 to 12, and start 12 gives an empty page; a start past the size
            // adds nothing.
            if (startPagePosition + 5 <= tvShowCategories.size && tvShowCategories.size > 5)
                tvShowCategoriesForPage.addAll(tvShowCategories.subList(startPagePosition, startPagePosition + 5))
            else if (startPagePosition <= tvShowCategories.size) tvShowCategoriesForPage.addAll(tvShowCategories.subList(startPagePosition, tvShowCategories.size))

            // One async request per category; awaitAll waits for all of them before the event is
            // sent.
            tvShowCategoriesForPage.map { tvShowCategory ->
                async(Dispatchers.IO) {
                    try {
                        // The request asks for one more item than a row shows (5 + 1), newest
                        // first. Category id -1 is sent as the default id.
                        val result = repository.getTvShowPage(
                            TvShowRequestModel(
                                page = 0,
                                count = 5 + 1,
                                q = "",
                                sort = TvShowSort(
                                    sortBy = BaseSortByValues.ADDEDTIME.value,
                                    sortOrder = BaseSortOrderValues.DESC.value
                                ),
                                categoryId = if (tvShowCategory.id == -1) TV_SHOW_DEFAULT_ID else tvShowCategory.id
                            ), SourceDataType.DefaultType
                        )

                        // A null last flag is taken as false, meaning more items exist.
                        val successPredicate = result.data?.last ?: false
                        val content: List<Vod> = if (result.requestStatus == RequestStatus.SUCCESS) result.data?.content ?: emptyList() else emptyList()

                        // With at least five items, more available and See All wanted, the row
                        // keeps the first four and ends with a See All item; for example 6 items
                        // with last false give 4 shows plus See All with the total count.
                        if (content.size >= 5 && !successPredicate && isNeedSeeAllButton) {
                            dataMap[tvShowCategory.id] = content.subList(0, 5 - 1).toMutableList()
                            dataMap[tvShowCategory.id]?.add(VodSeeAllItem(tvShowCategory.id, "See All", result.data?.totalElements ?: 0))
                        } else {
                            dataMap[tvShowCategory.id] = content.toMutableList()
                        }
                    } catch (ex: Exception) {
                        // A failed category still gets an empty list, so every category of the
                        // page appears in the map.
                        dataMap[tvShowCategory.id] = mutableListOf()
                    }
                }
            }.awaitAll()

            // The validating key is passed back unchanged with the page index and the map.
            presenter?.refreshEvent(TvShowEvent.RefreshTvShowParentCategoryContentEvent(Triple(getPageByPosition(startPagePosition, 5), dataMap, validatingKey)))
        }
    }


    /**
     * The category window is built on the calling thread before any coroutine starts.
     */
    private fun getTvShowSubCategoryPageContentByPosition(startPagePosition: Int, validatingKey: Int) {
        val selectedMainCategory = model.selectedMainCategory
        val dataMap = ConcurrentHashMap<Int, List<Vod>>() // categoryId to vods list
        val tvShowCategoriesForPage: MutableList<TvShowCategory> = mutableListOf()


        // With no sub-categories nothing is added, but an event with an empty map is still sent.
        if (!selectedMainCategory.subCategories.isNullOrEmpty()) {
            if (startPagePosition + 5 <= selectedMainCategory.subCategories.size && selectedMainCategory.subCategories.size > 5)
                tvShowCategoriesForPage.addAll(selectedMainCategory.subCategories.subList(startPagePosition, startPagePosition + 5))
            else if (startPagePosition <= selectedMainCategory.subCategories.size) {
                // The window that reaches the end also appends the main category itself; with 7
                // sub-categories, start 5 loads sub-categories 5 and 6 and then the main category.
                tvShowCategoriesForPage.addAll(selectedMainCategory.subCategories.subList(startPagePosition, selectedMainCategory.subCategories.size))
                tvShowCategoriesForPage.add(selectedMainCategory)
            }
        }

        // Launched on Main with each request on IO; results reach dataMap only through the
        // strategy.
        scope?.launch(Dispatchers.Main) {
            tvShowCategoriesForPage.map { category ->
                async(Dispatchers.IO) {
                    try {
                        val result = repository.getTvShowPage(
                            TvShowRequestModel(
                                page = 0,
                                count = 36,
                                q = "",
                                sort = TvShowSort(
                                    sortBy = BaseSortByValues.ADDEDTIME.value,
                                    sortOrder = BaseSortOrderValues.DESC.value
                                ),
                                categoryId = if (category.id == -1) TV_SHOW_DEFAULT_ID else category.id
                            ), SourceDataType.DefaultType
                        )

                        // With stubStrategy nothing is written, so successful categories are
                        // missing from the map.
                        strategy.manageTvShowSubCategoryPageResult(category, result, dataMap)
                    } catch (ex: Exception) {
                        dataMap[category.id] = mutableListOf()
                    }
                }
            }.awaitAll()

            presenter?.refreshEvent(TvShowEvent.RefreshTvShowSubCategoryPageContentEvent(Triple(getPageByPosition(startPagePosition, 5), dataMap, validatingKey)))
        }
    }

    /**
     * Copies the content and adds a See All item when the total exceeds 36; for example a total of
     * 50 gives the loaded shows plus See All with 50, while null or 36 adds nothing.
     */
    private fun saveCategoryPageDataInCache(category: TvShowCategory, content: List<Vod>, totalElements: Int?, dataMap: MutableMap<Int, List<Vod>>) {
        val vodsList = mutableListOf<Vod>()
        vodsList.addAll(content)

        totalElements?.takeIf { size -> size > 36 }?.let { vodsList.add(VodSeeAllItem(category.id, "See All", it)) }// the category holds more elements than loaded, add see all item
        dataMap[category.id] = vodsList
    }

    /**
     * Precondition: the status must be RequestStatus.ERROR, as both casts depend on it; only
     * connection and no-session errors show an error screen, others stay silent.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<TvShowUrl>) {
        if (isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError) || isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)) presenter?.showErrorScreen(dataResult)
    }

    /**
     * The trailer flag is read before launching, so later selection changes do not alter this
     * request; loading runs on IO and the result is handled on Main.
     */
    private fun getTvShowUrl() {
        val isTrailer = model.isLastRequestetUrlTrailer
        scope?.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                loadTvShowUrl(this@TvShowUseCase, isTrailer)
            }
            strategy.manageUrlResult(result)
        }
    }

    //SINGLE RESULT POINT
    private var defaultStrategy = object : TvShowResultStrategy {
        // Success with data marks the category DONE and stores its page, relying on non-null
        // content; success with null data changes nothing. On error the category is marked ERROR,
        // then connection or session errors show the error screen and store nothing, while other
        // errors store an empty page.
        override fun manageTvShowSubCategoryPageResult(category: TvShowCategory, dataResult: DataResult<Content<TvShow>>, tvShowCategoriesContentPageCache: MutableMap<Int, List<Vod>>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    dataResult.data?.let {
                        category.state = VodLoadingState.DONE
                        saveCategoryPageDataInCache(category, dataResult.data!!.content!!, dataResult.data!!.totalElements, tvShowCategoriesContentPageCache)
                    }
                }
                is RequestStatus.ERROR -> {
                    category.state = VodLoadingState.ERROR
                    if (isNoConnectionNoSessionErrorProcessing(dataResult)) presenter?.showErrorScreen(dataResult)
                    else saveCategoryPageDataInCache(category, emptyList(), 0, tvShowCategoriesContentPageCache)
                }
            }
        }

        // Success publishes the categories on Main, with null data sent as an empty list; any
        // other status shows the error screen.
        override fun manageTvShowCategoryResult(result: DataResult<out List<TvShowCategory>>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    refreshEvent(TvShowEvent.RefreshTvShowCategoryEvent(result.data ?: listOf()), Dispatchers.Main)
                }
                else -> presenter?.showErrorScreen(result)
            }
        }

        // The URL event is sent in every case, carrying whatever data the result holds.
        override fun manageUrlResult(result: DataResult<TvShowUrl>) {
            if (result.requestStatus != RequestStatus.SUCCESS) noConnectionNoSessionErrorProcessing(result)

            presenter?.refreshEvent(TvShowEvent.RefreshUrlEvent(result.data))
        }

        // Success needs no action; errors show the error screen only for no-connection, no-session
        // or API-blocked results.
        override fun manageTvShowParentCategoryContent(category: TvShowCategory, dataResult: DataResult<out List<Vod>>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {}
                is RequestStatus.ERROR -> {
                    if (isNoConnectionNoSessionErrorProcessing(dataResult) || isApiBlocked(dataResult)) presenter?.showErrorScreen(dataResult)
                }
            }
        }
    }

    /**
     * Assigning this to strategy makes every one-off result be dropped without events or cache
     * writes.
     */
    var stubStrategy: TvShowResultStrategy = object : TvShowResultStrategy {
        override fun manageTvShowSubCategoryPageResult(category: TvShowCategory, dataResult: DataResult<Content<TvShow>>, tvShowCategoriesContentPageCache: MutableMap<Int, List<Vod>>) {}

        override fun manageTvShowCategoryResult(result: DataResult<out List<TvShowCategory>>) {}

        override fun manageUrlResult(result: DataResult<TvShowUrl>) {}

        override fun manageTvShowParentCategoryContent(category: TvShowCategory, dataResult: DataResult<out List<Vod>>) {}
    }
    /**
     * Read when each result arrives, so swapping it also affects requests already in flight.
     */
    internal var strategy: TvShowResultStrategy = defaultStrategy

    /**
     * Selecting another show resets season, episode and trailer flag, so nothing from the previous
     * show stays selected.
     */
    private fun switchSelectedTvShow(item: TvShow?) {
        model.isLastRequestetUrlTrailer = false
        model.selectedTvShowItem = item
        model.selectedSeasonItem = null
        model.selectedEpisodeItem = null
    }

    /**
     * Changes only the model; it fetches no URL and sends no event.
     */
    fun switchSelectedEpisode(episode: TvShowEpisode?) {
        model.isLastRequestetUrlTrailer = false
        model.selectedEpisodeItem = episode
    }

    fun markTvShowAsWatched(episodeId: TvShowEpisode) {
        scope?.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // Resolves to the two-argument function taking the use case, not to this
                    // method; any failure is swallowed.
                    markTvShowAsWatched(this@TvShowUseCase, episodeId)
                } catch (ex: Exception) {

                }
            }
        }
    }

    /**
     * Also clears repository storage; the state stack, categories, scope and presenter are kept.
     */
    fun clearAll() {
        pagingEngine?.clearPaging()
        model.selectedEpisodeItem = null
        model.selectedSeasonItem = null
        model.selectedTvShowItem = null
        repository.clearTvShowsStorage(true)
    }

    /**
     * Launched instead of called inline, so the presenter runs on the given dispatcher after the
     * current code returns.
     */
    private fun refreshEvent(event: TvShowEvent, dispatcher: CoroutineDispatcher) {
        scope?.launch(dispatcher) { presenter?.refreshEvent(event) }
    }

    private fun updateFavoriteStateInSourceUsingItem(item: TvShow, position: Int, isRefreshEnable: Boolean) {
        scope?.launch(Dispatchers.IO) {
            // The first call is made with false; on failure the item's favourite flag is inverted
            // and the call repeated with isRestoreAfterError, whose own failure is ignored.
            val updateResult = try {
                repository.addRemoveToFavoriteTvShow(item, false)
            } catch (ex: Exception) {
                DataResult.error(ex.message, null, ex)
            }
            if (updateResult.requestStatus != RequestStatus.SUCCESS) {
                item.isFavorite = !item.isFavorite
                try {
                    repository.addRemoveToFavoriteTvShow(item, isRestoreAfterError = true)
                } catch (ex: Exception) {
                }
            }
            // if we currently on favorite_page ---> refresh need
            if (model.tvShowGlobalState.type == SourceDataType.TvShowFavoriteType && model.tvShowGlobalState.navItem == NavigationItems.TV_SHOW_PREVIEW) {
                // The favourites list is reloaded from scratch only on the preview screen with the
                // favourite type and when refresh is enabled, passing position as the last
                // position.
                if (isRefreshEnable)
                    scope?.let { scopeNotNull ->
                        pagingEngine?.getTvShowTypePaging(
                            scope = scopeNotNull,
                            type = model.tvShowGlobalState.type,
                            searchString = model.tvShowSearchString,
                            categoryId = model.selectedSubCategory.id,
                            request = tvShowRequest,
                            sort = TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.DESC.value),
                            isNeedDropPrevObjectBecauseNewRequest = true,
                            restoreSelectedEntity = restoreSelectedTvShowItemLambda,
                            lastPosition = position
                        )
                    }
            }
        }
    }

    /**
     * Builds one page of shows for the paging engine; BannerType with a selected show gets a local
     * one-item page built from that show instead of a repository call.
     */
    private val tvShowRequest: suspend (requestModel: TvShowRequestModel, sourceType: SourceDataType) -> PagingWrapper<TvShow> = { requestModel: TvShowRequestModel, sourceType: SourceDataType ->
        val result = try {
            if (sourceType == SourceDataType.BannerType && model.selectedTvShowItem != null)
                DataResult.success(
                    Content(
                        0,
                        1,
                        true, 1,
                        true, listOf(model.selectedTvShowItem!!), 1, 1
                    )
                )
            else repository.getTvShowPage(requestModel = requestModel, dataType = sourceType)
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still stops the paging; other
            // errors are recorded to Crashlytics and turned into an error result.
            if (e is CancellationException) throw e
            if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult.error(e.message, null, e)
        }

        val pagingWrapper = when (result.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // On a non-empty first page outside favourites, the first show is selected when
                // none is selected, otherwise the selected show's seasons or episodes are
                // reloaded.
                if (result.data?.first == true && result.data?.content?.isNotEmpty() == true)
                    result.data?.content?.first()?.let {
                        if (model.tvShowGlobalState.type != SourceDataType.TvShowFavoriteType) {
                            if (model.selectedTvShowItem == null) selectTvShow(it)
                            else refreshTvShowEnvironmentIfNeeded(model.selectedTvShowItem?.isWithSeason == true)
                        }
                    }

                // Missing fields default to false, 0 or an empty list.
                SuccessPagingWrapper(result.data?.first ?: false, result.data?.last ?: false, result.data?.content ?: listOf(), result.data?.number ?: 0, result.data?.totalElements ?: 0)
            }
            else -> {
                // Any non-success shows the error screen and returns an error wrapper for the
                // requested page.
                presenter?.showErrorScreen(result)
                ErrorPagingWrapper(requestModel.page)
            }
        }
        pagingWrapper
    }

    /**
     * Same error handling as the show request, without selection side effects.
     */
    private val tvShowSeasonRequest: suspend (requestModel: TvShowRequestModel, tvShowId: Int) -> PagingWrapper<TvShowSeason> = { requestModel: TvShowRequestModel, tvShowId: Int ->
        val result = try {
            repository.getTvShowSeasons(tvShowId, requestModel = requestModel)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult.error(e.message, null, e)
        }

        val pagingWrapper = when (result.requestStatus) {
            is RequestStatus.SUCCESS -> SuccessPagingWrapper(result.data?.first ?: false, result.data?.last ?: false, result.data?.content ?: listOf(), result.data?.number ?: 0, result.data?.totalElements ?: 0)
            else -> {
                presenter?.showErrorScreen(result)
                ErrorPagingWrapper(requestModel.page)
            }
        }
        pagingWrapper
    }

    /**
     * The season id may be null when a show without seasons pages its episodes directly.
     */
    private val tvShowEpisodeRequest: suspend (requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int?) -> PagingWrapper<TvShowEpisode> = { requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int? ->
        val result = try {
            repository.getTvShowEpisodes(seasonId, tvShowId, requestModel)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult.error(e.message, null, e)
        }

        val pagingWrapper = when (result.requestStatus) {
            is RequestStatus.SUCCESS -> SuccessPagingWrapper(result.data?.first ?: false, result.data?.last ?: false, result.data?.content ?: listOf(), result.data?.number ?: 0, result.data?.totalElements ?: 0)
            else -> {
                presenter?.showErrorScreen(result)
                ErrorPagingWrapper(requestModel.page)
            }
        }
        pagingWrapper
    }

    /**
     * The cast assumes the paging engine restores only TvShow entities here; restoring reselects
     * the show, resetting season and episode and reloading its environment.
     */
    private val restoreSelectedTvShowItemLambda: (BaseIdEntity) -> Unit = { selectTvShow(it as TvShow) }

    private fun updateWatchedProgressData(currentPosition: Long?, duration: Long?, selectedEpisodeItem: TvShowEpisode?, selectedSeasonItem: TvShowSeason?, selectedTvShowItem: TvShow?, isFinished: Boolean, isNeedBackAfter: Boolean = false) {
        // Compares against the episode stored in the model, which may differ from the episode
        // passed in.
        val oldEpisodeState = model.selectedEpisodeItem
        val oldEpisodeLatestPosition = oldEpisodeState?.latestPosition ?: 0
        val oldEpisodeWatched = oldEpisodeState?.watched == true
        // Null duration or position are treated as 0.
        val durationSafe = duration ?: 0
        val currentPositionSafe = currentPosition ?: 0

        // Marks the passed episode watched in memory before anything is saved.
        if (isFinished && selectedEpisodeItem != null) selectedEpisodeItem.watched = true

        // Needs a selected episode in the model. Unfinished playback counts while the position is
        // before the end; finished playback counts only if the old position was non-zero and
        // before the end, so finishing an episode that started from 0 does not count.
        val isProgressChanged = oldEpisodeState != null &&
                ((!isFinished && currentPositionSafe < durationSafe) || (isFinished && oldEpisodeLatestPosition < durationSafe && oldEpisodeLatestPosition != 0L))

        val isNeedUpdateState =
            if (isProgressChanged) {
                // Mutates the passed episode, so lists holding that object show the new progress.
                selectedEpisodeItem?.watchedTime = System.currentTimeMillis()
                selectedEpisodeItem?.videoDuration = duration
                selectedEpisodeItem?.latestPosition = currentPositionSafe

                // Saving needs a position above 60000 ms outside trailers; 90000 saves, 30000 does
                // not.
                currentPosition?.let {
                    if (it > MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION && !model.isLastRequestetUrlTrailer) true
                    else false
                } ?: false
            } else false

        when {
            isNeedUpdateState -> {
                scope?.launch(Dispatchers.IO) {
                    try {
                        // A finished episode is marked watched before its progress is saved.
                        if (isFinished) selectedEpisodeItem?.let { markTvShowAsWatched(this@TvShowUseCase, it) }
                        saveWatchedProgress(selectedEpisodeItem, false, selectedTvShowItem, durationSafe, currentPositionSafe, isFinished, selectedSeasonItem)
                    } catch (ex: java.lang.Exception) {
                        // progress is sent again on the next update
                    }

                    // Back navigation runs after saving, even when saving failed.
                    if (isNeedBackAfter) onBack()
                }
            }
            // Reached when a finished non-trailer episode was not watched before but its position
            // is too short or null for a full save; it stores finished with zero duration and
            // position.
            isProgressChanged && isFinished && selectedEpisodeItem != null &&
                    !model.isLastRequestetUrlTrailer &&
                    !oldEpisodeWatched -> {
                scope?.launch(Dispatchers.IO) {
                    try {
                        saveWatchedProgress(selectedEpisodeItem, false, selectedTvShowItem, 0, 0, true, selectedSeasonItem)
                    } catch (ex: java.lang.Exception) {
                        // progress is sent again on the next update
                    }

                    if (isNeedBackAfter) onBack()
                }
            }
            else -> {
                // Nothing to save, so only the requested back navigation happens.
                if (isNeedBackAfter) onBack()
            }
        }
    }

    /**
     * Returns null when the paging engine has not been created yet.
     */
    fun linkPagingSystem() = pagingEngine?.linkPagingSystem()

}
