/*
 * Turns TV screen and player actions into model updates, repository requests and events for a
 * presenter. onAction dispatches each action to methods that update the shared TvModel (navigation
 * state, back stack, selected category, channel and search string) and launch repository work on
 * the scope given at init, mostly on the IO dispatcher. Results go through the current
 * TvResultStrategy, which by default turns them into TvEvents or error screens for the presenter
 * on the main dispatcher. InitialAction must come first: until it stores the scope and presenter,
 * every launch and event is skipped. A RewindEngine tracks rewind playback and requests
 * continuation URLs through a callback set at construction.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_core.entity.TvEvent.ClearEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshCatchUpProgrammesEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshCategoryListEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshChannelItemsFromOtherSourceTypeEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshChannelPageResultEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshLiveMainScreenContentEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshModelEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshPlayerModEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshScreenEvent
import com.tordanor.android.tv_core.entity.TvEvent.RefreshSelectChannel
import com.tordanor.android.tv_core.entity.TvEvent.RefreshSingleChannelLiveDataEvent
import com.tordanor.android.tv_core.entity.TvEvent.RunNoVideoInputEvent
import com.tordanor.android.tv_core.entity.TvEvent.RunVideoEvent
import com.tordanor.android.tv_core.entity.TvEvent.ShowToastEvent
import com.tordanor.android.tv_core.entity.TvPlayerAction

import dagger.Reusable

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class TvUseCase @Inject constructor(
    internal val tVRepository: TVRepository,
    private val dictionaryProvider: DictionaryProvider
) : BaseUseCase {

    /**
     * Single source of state for every method here; methods read and change it from both main and
     * IO coroutines.
     */
    internal val model: TvModel = TvModel()
    /**
     * Both presenter and scope stay null until InitialAction, so every scope?.launch and
     * presenter?.refreshEvent before that does nothing.
     */
    private var presenter: BasePresenter? = null
    private var scope: CoroutineScope? = null

    /**
     * Holds the target time of a rewind request only while that request is running;
     * getCurrentMediaCondition reports it as the position during that gap.
     */
    private var rewindDestination: Long? = null

    /**
     * Default handling of repository results: each result is mapped to a TvEvent posted on the
     * main dispatcher or to an error screen.
     */
    private val defaultStrategy = object : TvResultStrategy {
        override fun manageLiveMainScreenResult(category: TvCategory, result: DataResult<out List<BaseNameEntity>>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    //no-op
                }
                is RequestStatus.ERROR -> {
                    // Only errors that pass isNoConnectionNoSessionErrorProcessing reach the error
                    // screen; a success needs nothing here.
                    if (isNoConnectionNoSessionErrorProcessing(result))
                        presenter?.showErrorScreen(result)
                }
            }
        }

        override fun manageTvCategoryResult(result: DataResult<out List<TvCategory>>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // Relies on a successful result carrying data; a null list would throw inside
                    // the IO coroutine that called this.
                    refreshEvent(RefreshCategoryListEvent(result.data!!), Dispatchers.Main)
                }
                is RequestStatus.ERROR -> {
                    // On error the list falls back to the two built-in categories, so the screen
                    // still gets a category list.
                    refreshEvent(RefreshCategoryListEvent(listOf(model.carouselsCategory, model.allCategory)), Dispatchers.Main)
                }
            }
        }

        override fun manageTvUrl(result: DataResult<TVUrl>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // A success with no URL is treated like a failure, so the player is told there
                    // is no video input.
                    if (result.data != null) refreshEvent(RunVideoEvent(result.data!!), Dispatchers.Main) else refreshEvent(RunNoVideoInputEvent, Dispatchers.Main)
                }
                is RequestStatus.ERROR -> {
                    // Connection or session errors also show the error screen; every error still
                    // sends RunNoVideoInputEvent.
                    noConnectionNoSessionErrorProcessing(result)
                    refreshEvent(RunNoVideoInputEvent, Dispatchers.Main)
                }
            }
        }

        override fun manageRewindTvUrl(result: DataResult<RewindTVUrlContainer>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    if (result.data != null) refreshEvent(RunVideoEvent(result.data!!), Dispatchers.Main) else refreshEvent(RunNoVideoInputEvent, Dispatchers.Main)
                }
                is RequestStatus.ERROR -> {
                    // Unlike manageTvUrl, a rewind error only switches the player to no input and
                    // shows no error screen.
                    refreshEvent(RunNoVideoInputEvent, Dispatchers.Main)
                }
            }
        }

        override fun manageEpgForChannelITemResult(
            result: DataResult<List<ChannelItem>>?,
            dataResultCatchupList: DataResult<List<Catchup>>?,
            startPosition: Int,
            recordsResult: DataResult<LibraryContent>?,
            tvCategory: TvCategory,
            validatingKey: Int
        ) {
            // A null result has no status and matches the null branch, so nothing happens.
            when ((result?.requestStatus)) {
                is RequestStatus.SUCCESS -> {
                    if (recordsResult?.data != null) {
                        // Library states are stored in the repository before the page event is
                        // sent, so they are already set when the page is delivered.
                        tVRepository.setUpLibraryStates(recordsResult.data!!.formRecordsMapForCatchup())
                    }
                    refreshEvent(
                        RefreshChannelPageResultEvent(
                            Triple(getPageByPosition(startPosition, model.tvPageSize), result?.data ?: emptyList(), validatingKey)
                        ), Dispatchers.Main
                    )
                }
                is RequestStatus.ERROR -> {
                    // The !! holds because an ERROR status means result was not null; every error
                    // ends at showErrorScreen.
                    noConnectionNoSessionErrorProcessing(result!!)
                    presenter?.showErrorScreen(result)
                }
                null -> {}
            }
        }
    }

    /**
     * Alternative strategy switched in by setStubStrategy; doInit always switches back to the
     * default.
     */
    private val stubStrategy = StubTvResultStrategy()

    internal var strategy: TvResultStrategy = defaultStrategy

    /**
     * Built at construction, but its callback reads scope only when it fires, so the scope stored
     * later by doInit is the one used.
     */
    private val rewindEngine: RewindEngine = rewindEngineInit()

    /**
     * Action types not matched below fall through with no effect.
     */
    override fun onAction(action: Action) {
        when (action) {
            is TvAction.InitialAction -> {
                doInit(action.scope, action.presenter, action.isRequestDataEnable, action.defaultState, action.startAction, action.udpDirection)
            }

            is TvAction.UpdateModelAction -> {
                doUpdateModel(
                    action.state,
                    action.category,
                    action.channelItem,
                    action.search,
                    action.isNeedClearDataSource,
                    action.backStateForStack,
                    action.isNeedClearStack,
                    action.isNeedRefreshData
                )
                // The screen event carries the new state's navigation value after the model is
                // updated.
                refreshEvent(RefreshScreenEvent(model.globalTvState.navValue), Dispatchers.Main)
            }

            is TvAction.OnBackAction -> onBack()

            is TvAction.RequestPageContentForCategories -> {
                // CategoryType loads rows of categories for the main screen; DefaultType pages the
                // selected category; any other type pages allCategory filtered by the search
                // string.
                if (action.sourceDataType is SourceDataType.CategoryType) {
                    getLiveMainScreenContent(action.isNeedSeeAllButton, action.startPosition, action.validatingKey)
                } else {
                    val category = when (action.sourceDataType) {
                        is SourceDataType.DefaultType -> model.selectedCategory
                        else -> model.allCategory
                    }
                    updateTvContent(category, action.startPosition, model.tvPageSize, model.searchString, action.isNeedInvalidateFullInvalidate, action.validatingKey)
                }
            }
            is TvAction.RequestChannelByNumber -> {
                // Resolves the typed channel number and decides which screen shows it; see
                // getChannelByNumberFromStorage.
                getChannelByNumberFromStorage(action.number, action.isNeedDoOnlyInSelectedCategory, action.isDefaultUseCase)
            }

            is TvAction.SelectChannelAction -> {
                selectChannel(action.channelItem)
            }

            is TvPlayerAction -> doPlayerActions(action)
            is TvAction.RequestSmartCatchup -> {
                getSmartCatchUpProgrammesList()
            }
            is TvAction.UpdateRecordStateAction -> {
                sendCommandToAddNpvrItem(action.program, action.channelId)
            }
            is TvAction.SelectChannelByPushEvent -> {
                performPushDirection(action.pushDirection)
            }
        }
    }

    /**
     * After storing and announcing the channel, selectOnlineMode returns the player to live mode,
     * but only in the PLAYER state and only if it is not already live.
     */
    internal fun selectChannel(channelItem: ChannelItem?) {
        model.selectedChannelItem = channelItem
        refreshEvent(RefreshSelectChannel(model.selectedChannelItem), Dispatchers.Main)
        selectOnlineMode()
    }

    private fun doPlayerActions(action: TvPlayerAction) {
        when (action) {
            is TvPlayerAction.RequestUrlAction -> loadTVChannelUrl()
            is TvPlayerAction.SelectSmartCatchupModeAction -> selectSmartCatchUpMode()
            is TvPlayerAction.SelectLiveModeAction -> selectOnlineMode()
            is TvPlayerAction.SelectRewindModeAction -> {
                // Activating rewind first sets the mode from the current programme, then jumps to
                // initialRewindTime if given; deactivating returns the engine to real time and
                // reloads the live URL only on request.
                if (action.isNeedActivateMode) {
                    selectRewindMode()
                    if (action.initialRewindTime != null) rewindTo(action.initialRewindTime)
                } else {
                    disableRewindStream()
                    if (action.isNeedRequestLiveUrl) loadTVChannelUrl()
                }
            }
            is TvPlayerAction.RewindToAction -> {
                rewindTo(action.time)
            }
            is TvPlayerAction.UpdateWatchedDataAction -> {
                // The watched interval is written and reset before a new start time is set, so the
                // old start is never lost.
                setWatchedData()
                if (action.isStartPlaying) setStartPlaying()
            }
        }
    }

    /**
     * Order matters: the strategy and optional reset come first, then scope and presenter are
     * stored, because the directions and requests below launch on them. A UDP direction wins over
     * a push direction, which wins over a plain data request; RefreshModelEvent is sent in every
     * case.
     */
    private fun doInit(scope: CoroutineScope?, presenter: BasePresenter?, isRequestDataEnable: Boolean, defaultState: TvModel.GlobalTvModelState?, pushDirection: PushDirection?, udpDirection: UdpDirection?) {
        setDefaultStrategy()
        if (defaultState != null) {
            clearAll()
            model.globalTvState = defaultState
        }
        this@TvUseCase.scope = scope
        this@TvUseCase.presenter = presenter
        if (udpDirection != null) {
            performUdpDirection(udpDirection)
        } else if (pushDirection != null) {
            performPushDirection(pushDirection)
        } else if (isRequestDataEnable) {
            requestData(model.globalTvState.type, 0)
        }
        refreshEvent(RefreshModelEvent(model), Dispatchers.Main)
    }

    private fun performPushDirection(pushDirection: PushDirection) {
        // An unknown id falls back to the first channel of allCategory with a toast; if that is
        // also null the model is left unchanged.
        var channelItem = getChannelItemById(pushDirection.channelId)
        if (channelItem == null) {
            channelItem = tVRepository.getChannelItemByPosition(0, model.allCategory, null)
            refreshEvent(ShowToastEvent(dictionaryProvider.getStringFromRes("CHANNEL_UNAVAILABLE")), Dispatchers.Main)
        }
        SPlog.d("Extra", " channelItem $channelItem ")
        if (channelItem != null) {
            // Opens the live player on allCategory, clears the data source, pops the last stack
            // entry (null stack state), keeps the rest of the stack and reloads data from the
            // channel's position.
            doUpdateModel(
                TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
                model.allCategory,
                channelItem,
                null,
                true,
                null,
                false,
                true
            )
        }
    }

    private fun performUdpDirection(udpDirection: UdpDirection) {
        // Same handling as performPushDirection, keyed by the UDP direction's channel id.
        var channelItem = getChannelItemById(udpDirection.channelId)
        if (channelItem == null) {
            channelItem = tVRepository.getChannelItemByPosition(0, model.allCategory, null)
            refreshEvent(ShowToastEvent(dictionaryProvider.getStringFromRes("CHANNEL_UNAVAILABLE")), Dispatchers.Main)
        }
        SPlog.d("Extra", " channelItem $channelItem ")
        if (channelItem != null) {
            doUpdateModel(
                TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
                model.allCategory,
                channelItem,
                null,
                true,
                null,
                false,
                true
            )
        }
    }

    private fun onBack() {
        // With no saved previous state the destination defaults to the main screen.
        val previousState = model.previousGlobalTvState ?: NavigationItems.TV_MAIN_SCREEN
        val initialState = model.globalTvState
        // Leaving rewind playback returns the engine to real time before the state changes.
        if (initialState is TvModel.GlobalTvModelState.PLAYER && initialState.playerModState is TvModel.PlayerModState.LIVE_REWIND) disableRewindStream()
        val destinationState = model.getStateByNavAndDataType(previousState, initialState.type)

        // A navigation item with no matching state for the current data type falls back to
        // MAIN_SCREEN.
        val transformedState: TvModel.GlobalTvModelState = destinationState ?: TvModel.GlobalTvModelState.MAIN_SCREEN

        // The search string survives only when going back to SEARCH or the player, so other
        // screens show unfiltered content.
        if (transformedState != TvModel.GlobalTvModelState.SEARCH && transformedState !is TvModel.GlobalTvModelState.PLAYER) {
            model.clearSearchString()
        }

        // Passing null as the stack state pops the last stack entry; no data is reloaded here.
        doUpdateModel(transformedState, model.selectedCategory, model.selectedChannelItem, model.searchString, false, null, false, false)
        refreshEvent(RefreshScreenEvent(previousState), Dispatchers.Main)
    }

    private fun chooseDestinationBySize(prevState: NavigationItems): NavigationItems {
        // Compares the selected category's size with 36: for example 30 channels go to
        // TV_MAIN_SCREEN, while 40 keep prevState.
        return if (getCategorySize(model.selectedCategory) <= 36) NavigationItems.TV_MAIN_SCREEN else prevState
    }

    /**
     * Applies a navigation change in a fixed order: stack and data source are cleared first, the
     * stack is updated while the old state is still set, then the model fields are replaced.
     * Category is replaced only when non-null, but search and channel are always overwritten, so
     * null clears them.
     */
    private fun doUpdateModel(
        state: TvModel.GlobalTvModelState,
        category: TvCategory?,
        channelItem: ChannelItem?,
        search: String?,
        isNeedClearDataSource: Boolean,
        newStateForStack: NavigationItems?,
        isNeedClearStack: Boolean,
        isNeedRefreshData: Boolean
    ) {
        if (isNeedClearStack) model.clearTvStateStack()
        if (isNeedClearDataSource) refreshEvent(ClearEvent, Dispatchers.Main)
        // Null pops the last entry; a non-null entry is pushed only when the navigation value
        // changes, so the same screen twice adds nothing.
        if (newStateForStack == null) model.removeStateLastFromStack() else if (state.navValue != model.globalTvState.navValue) model.addPreviousGlobalLiveState(newStateForStack)
        model.globalTvState = state
        if (category != null) model.selectedCategory = category
        model.searchString = search
        model.selectedChannelItem = channelItem
        // Reloading starts at the selected channel's position, or 0 when none is selected.
        if (isNeedRefreshData) requestData(state.type, getChannelItemPosition(model.selectedChannelItem))
    }

    /**
     * Every request made here uses validatingKey 0 and forces a channel reload; types not matched
     * are ignored.
     */
    private fun requestData(type: SourceDataType, startPosition: Int) {
        when (type) {
            is SourceDataType.SearchType -> {
                updateTvContent(model.allCategory, startPosition, model.tvPageSize, model.searchString, true, 0)
            }
            is SourceDataType.DefaultType -> {
                updateTvContent(model.selectedCategory, startPosition, model.tvPageSize, null, true, 0)
            }
            is SourceDataType.CategoryType -> {
                getCategoryList()
            }
            else -> {}
        }
    }

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * The strategy runs on the IO coroutine and posts its own events to the main dispatcher.
     */
    private fun getCategoryList() {
        scope?.launch(Dispatchers.IO) {
            strategy.manageTvCategoryResult(tVRepository.getTvCategoryList())
        }
    }

    /**
     * Only launches the request; the IO coroutine does the work in updateTvContentRequest.
     */
    private fun updateTvContent(category: TvCategory, startPosition: Int, pageSize: Int, searchString: String? = null, isNeedUpdateChannels: Boolean, validatingKey: Int) {
        SPlog.d("Search", "updateTvContent searchString $searchString")
        scope?.launch(Dispatchers.IO) {
            updateTvContentRequest(isNeedUpdateChannels, category, searchString, startPosition, validatingKey, pageSize)
        }
    }

    private fun getLiveMainScreenContent(isNeedSeeAllButton: Boolean, startPagePosition: Int, validatingKey: Int) {
        scope?.launch(Dispatchers.IO) {
            // A failed category request gives an empty list, which leads to an empty page with no
            // error.
            val categoriesData = tVRepository.getTvCategoryList().data ?: emptyList()
            val resultSource = ConcurrentHashMap<Int, List<BaseNameEntity>>()
            // Takes rowPageSize categories from startPagePosition, or up to the end when fewer
            // remain. For example, with 10 categories, a row size of 4 and start 8, 8 + 4 > 10, so
            // categories 8 and 9 are taken; a start beyond the list size takes none.
            val categoriesSelectedPage = mutableListOf<TvCategory>().apply {
                if (startPagePosition + model.rowPageSize <= categoriesData.size && categoriesData.size > model.rowPageSize)
                    addAll(categoriesData.subList(startPagePosition, startPagePosition + model.rowPageSize))
                else if (startPagePosition <= categoriesData.size) addAll(
                    categoriesData.subList(startPagePosition, categoriesData.size)
                )
            }
            // Categories load in parallel on IO and write into the concurrent map; awaitAll makes
            // the event wait for all of them.
            categoriesSelectedPage.map { category ->
                async(Dispatchers.IO) {
                    loadMainScreenCategory(this@TvUseCase, category, isNeedSeeAllButton, resultSource)
                }
            }.awaitAll()
            refreshEvent(RefreshLiveMainScreenContentEvent(Triple(getPageByPosition(startPagePosition, model.rowPageSize), resultSource, validatingKey)), Dispatchers.Main)
        }
    }

    fun getModel(): TvModel = model

    /**
     * Runs on the main dispatcher and loads on IO; a thrown exception becomes an error result, and
     * a null result becomes a SUCCESS without data, which manageTvUrl turns into
     * RunNoVideoInputEvent.
     */
    private fun loadTVChannelUrl() {
        scope?.launch(Dispatchers.Main) {
            val result = try {
                withContext(Dispatchers.IO) {
                    loadTvChannelUrl(this@TvUseCase)
                }
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            strategy.manageTvUrl(result ?: DataResult(RequestStatus.SUCCESS))
        }
    }

    /**
     * Only acts in the player and when smart catch-up is not already open, a programme is airing
     * now and a channel is selected; rewind playback is first returned to live.
     */
    private fun selectSmartCatchUpMode() {
        val globalTvState = model.globalTvState
        if (globalTvState !is TvModel.GlobalTvModelState.PLAYER) return
        if (globalTvState.playerModState !is TvModel.PlayerModState.SMART_CATCH_UP_LIST) {
            if (findCurrentEpgProgramme(System.currentTimeMillis()) == null) return
            if (globalTvState.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
                enableLiveStream()
            }
            val selectChannelItem = model.selectedChannelItem ?: return
            val playerState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.SMART_CATCH_UP_LIST(selectChannelItem), SourceDataType.DefaultType)
            model.globalTvState = playerState
            refreshEvent(RefreshPlayerModEvent(playerState.playerModState), Dispatchers.Main)
        }
    }

    /**
     * Reloads the live URL and puts the rewind engine back to real time for the selected channel.
     */
    private fun enableLiveStream() {
        loadTVChannelUrl()
        rewindEngine.selectChannelRealTime(model.selectedChannelItem?.channel)
    }

    private fun disableRewindStream() {
        rewindEngine.selectChannelRealTime(model.selectedChannelItem?.channel)
    }

    /**
     * Rewind needs the programme airing now; without one the mode is not changed.
     */
    private fun selectRewindMode() {
        val globalTvState = model.globalTvState
        if (globalTvState !is TvModel.GlobalTvModelState.PLAYER) return
        if (globalTvState.playerModState !is TvModel.PlayerModState.LIVE_REWIND) {
            val currentEpgProgramme = findCurrentEpgProgramme(System.currentTimeMillis()) ?: return
            model.globalTvState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE_REWIND(currentEpgProgramme), SourceDataType.DefaultType)
            refreshEvent(RefreshPlayerModEvent(model.playerModeState ?: return), Dispatchers.Main)
        }
    }

    /**
     * Any player mode other than LIVE switches to LIVE and reloads the live stream.
     */
    private fun selectOnlineMode() {
        val globalTvState = model.globalTvState
        if (globalTvState !is TvModel.GlobalTvModelState.PLAYER) return
        if (globalTvState.playerModState !is TvModel.PlayerModState.LIVE) {
            val newState = TvModel.PlayerModState.LIVE
            model.globalTvState = TvModel.GlobalTvModelState.PLAYER(newState, SourceDataType.DefaultType)
            enableLiveStream()
            refreshEvent(RefreshPlayerModEvent(model.playerModeState ?: return), Dispatchers.Main)
        }
    }

    /**
     * The rewind request is sent even when selectRewindMode leaves the mode unchanged because no
     * programme is airing.
     */
    private fun rewindTo(rewindDestination: Long) {
        SPlog.d("TVUseCase", "Rewind to $rewindDestination")
        selectRewindMode()

        this@TvUseCase.rewindDestination = rewindDestination
        scope?.launch(Dispatchers.IO) {
            val result = try {
                // With no selected channel the !! throws inside the try, so it becomes an error
                // result.
                tVRepository.getRewindTVUrl(model.selectedChannelItem?.channel!!.id, rewindDestination)
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            SPlog.d("TVUseCase", "Rewind to $rewindDestination dataResult $result")

            // The target is cleared before the engine is told, so position reports switch from the
            // target to the engine's offset.
            this@TvUseCase.rewindDestination = null
            // A missing start offset is passed as 0.
            rewindEngine.onUrlRewindLoadFinished(model.selectedChannelItem?.channel?.id.toString(), result.data?.continueUrl, result.data?.fromSec ?: 0)
            strategy.manageRewindTvUrl(result)
        }
    }

    /**
     * The engine calls this sender whenever it needs the next part of the rewind stream; the
     * request runs on IO through rewindLiveUrl with this engine.
     */
    private fun rewindEngineInit(): RewindEngine {
        return RewindEngine().apply {
            // Requests the continuation of the rewind stream when the engine asks for it
            setContinueUrlSender { baseUrl: String?, currentRewindId: String? ->
                scope?.launch(Dispatchers.IO) {
                    rewindLiveUrl(this@TvUseCase, baseUrl, currentRewindId, this@apply)
                }
            }
        }
    }

    /**
     * In rewind the stored programme is used, otherwise the programme airing now; either way
     * progress is measured against the current wall-clock time.
     */
    fun getLiveMediaCondition(): MediaDataCondition {
        val currentTime = System.currentTimeMillis()
        val programme = if (model.globalTvState is TvModel.GlobalTvModelState.PLAYER &&
            (model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState is TvModel.PlayerModState.LIVE_REWIND
        ) {
            ((model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState as TvModel.PlayerModState.LIVE_REWIND).baseEpgProgramme
        } else {
            findCurrentEpgProgramme(currentTime)
        }
        return transformToMediaDataCondition(programme, currentTime)
    }

    /**
     * In rewind the position is the pending target if any, else now minus the engine's real-time
     * offset; otherwise it falls back to the live condition.
     */
    fun getCurrentMediaCondition(): MediaDataCondition {
        return if (model.globalTvState is TvModel.GlobalTvModelState.PLAYER &&
            (model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState is TvModel.PlayerModState.LIVE_REWIND
        ) {
            val rewindEpgProgramme = ((model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState as TvModel.PlayerModState.LIVE_REWIND).baseEpgProgramme
            transformToMediaDataCondition(rewindEpgProgramme, rewindDestination ?: (System.currentTimeMillis() - rewindEngine.getRealTimeCorrectionOffset()))
        } else getLiveMediaCondition()
    }

    /**
     * Gives elapsed time and programme length: start 1000, stop 4600 and time 2000 give (1000,
     * 3600). A null programme or a time at or after the stop gives (0, 0).
     */
    private fun transformToMediaDataCondition(currentProgramme: BaseEpgProgramme?, currentTime: Long): MediaDataCondition {
        return if (currentProgramme != null && currentTime < currentProgramme.stopMillis) {
            MediaDataCondition(currentTime - currentProgramme.startMillis, currentProgramme.stopMillis - currentProgramme.startMillis)
        } else MediaDataCondition(0, 0)
    }

    private fun findCurrentEpgProgramme(currentTime: Long): BaseEpgProgramme? {
        // Both bounds are inclusive, so at a boundary between two programmes the one earlier in
        // the list wins.
        return model.selectedChannelItem?.programmeList?.firstOrNull { ((it.startMillis <= currentTime) && (it.stopMillis >= currentTime)) }
    }

    /**
     * Called from an IO coroutine by setSelectedTvChannelById.
     */
    private fun setSelectedChannel(channelItem: ChannelItem) {
        if (model.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
            // Only in the player: the interval since the recorded start is written for the channel
            // being left, then the start time restarts at now.
            if (model.startPlayingTime != null) model.selectedChannelItem?.id?.let { tVRepository.setWatchedChannelInDb(model.startPlayingTime!!, System.currentTimeMillis(), it) }
            model.setStartPlaying(System.currentTimeMillis())
        }
        model.selectedChannelItem = channelItem
    }

    private fun setDefaultStartPlayingTime() {
        // 0 marks no playback start; setWatchedData reads the start time with !!, so the value
        // stays non-null.
        model.setStartPlaying(0L)
    }

    fun getRecentlyWatched() {
        // Recently watched channels are sent as the other-source list.
        scope?.launch(Dispatchers.IO) {
            refreshEvent(RefreshChannelItemsFromOtherSourceTypeEvent(tVRepository.getRecentlyWatched()), Dispatchers.Main)
        }
    }

    private fun getMostWatched() {
        scope?.launch(Dispatchers.IO) {
            refreshEvent(RefreshChannelItemsFromOtherSourceTypeEvent(tVRepository.getMostWatchedChannels()), Dispatchers.Main)
        }
    }

    private fun setStartPlaying() {
        model.setStartPlaying(System.currentTimeMillis())
    }

    private fun setWatchedData() {
        // Writes the interval from the recorded start to now for the selected channel, then resets
        // the start to 0.
        model.selectedChannelItem?.id?.let { tVRepository.setWatchedChannelInDb(model.startPlayingTime!!, System.currentTimeMillis(), it) }
        setDefaultStartPlayingTime()
    }

    private fun clearSelectedChannel() {
        model.clearSelectedChannel()
    }

    private fun getSmartCatchUpProgrammesList() {
        scope?.launch(Dispatchers.IO) {
            // With no selected channel nothing is requested.
            val channel = model.selectedChannelItem ?: return@launch
            val programmes = tVRepository.getSmartCatchupsForChannel(channel)
            refreshEvent(RefreshCatchUpProgrammesEvent(programmes), Dispatchers.Main)
        }
    }

    /**
     * Asks the repository to record the programme on the given channel.
     */
    private fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        scope?.launch(Dispatchers.IO) {
            val addNPVRResponse = try {
                tVRepository.sendRequestToAddRecord(programme.title, programme.startMillis, programme.stopMillis, channelId)
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            when (addNPVRResponse.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // Only a success with a returned id marks the current programme as scheduled,
                    // using the programme stop time; a success without an id changes nothing.
                    model.setNowProgrammeRecordState(
                        InternalRecordStatus.SCHEDULED(programme.stopMillis, addNPVRResponse.data?.id ?: return@launch))
                }
                is RequestStatus.ERROR -> {
                    // Errors only show the error screen for connection or session errors.
                    noConnectionNoSessionErrorProcessing(addNPVRResponse)
                }
            }
        }
    }

    /**
     * Resets category, search and channel, but not the navigation state or stack.
     */
    fun clearAll() {
        model.selectedCategory = model.allCategory
        model.clearSearchString()
        model.clearSelectedChannel()
    }

    /**
     * Runs the lookup on IO; an unknown id clears the selection.
     */
    fun setSelectedTvChannelById(id: Int) {
        scope?.launch(Dispatchers.IO) {
            val selectedChannel = getChannelItemById(id)
            if (selectedChannel != null) {
                setSelectedChannel(selectedChannel)
            } else clearSelectedChannel()
        }
    }

    /**
     * Finds a channel by its number and chooses where to show it. The first branch runs when the
     * lookup returned a category, or a pair with no channel. In the second branch the channel is
     * selected directly and may stay on the current screen.
     */
    private fun getChannelByNumberFromStorage(channelNumber: Int, isNeedDoOnlyInSelectedCategory: Boolean, isUseDefaultUseCases: Boolean) {
        scope?.launch(Dispatchers.IO) {
            var channelFromStorage: Pair<TvCategory?, ChannelItem?>? = getChannelByNumber(channelNumber, isNeedDoOnlyInSelectedCategory)
            val categoryFromNumber = channelFromStorage?.first
            val prevState = model.globalTvState
            // A pair with both category and channel null passes this test and then stops at the
            // next line, so nothing happens.
            if (!isUseDefaultUseCases && channelFromStorage != null && (categoryFromNumber != null || channelFromStorage.second == null)) {
                if (categoryFromNumber == null) return@launch
                // A category with no more than rowPageSize channels fits in one row of the main
                // screen.
                val isCategoryEmptyOrHasOnePage = getCategorySize(categoryFromNumber) <= model.rowPageSize

                // SEARCH, LIST and PLAYER keep their state; MAIN_SCREEN moves to LIST.
                var (destinationState: TvModel.GlobalTvModelState, destinationNavigationItem: NavigationItems?) = when (prevState) {
                    is TvModel.GlobalTvModelState.SEARCH,
                    is TvModel.GlobalTvModelState.LIST -> prevState to prevState.navValue
                    is TvModel.GlobalTvModelState.PLAYER -> prevState to prevState.navValue
                    is TvModel.GlobalTvModelState.MAIN_SCREEN -> TvModel.GlobalTvModelState.LIST to TvModel.GlobalTvModelState.LIST.navValue as NavigationItems?
                }

                // Outside the player a small category goes back to the main screen with a null
                // stack state, which pops the stack. In the player the top stack entry is replaced
                // by a choice based on the selected category's size, which is still the previous
                // category here.
                if (isCategoryEmptyOrHasOnePage && destinationState !is TvModel.GlobalTvModelState.PLAYER) {
                    destinationState = TvModel.GlobalTvModelState.MAIN_SCREEN
                    destinationNavigationItem = null
                } else if (destinationState is TvModel.GlobalTvModelState.PLAYER) {
                    model.removeStateLastFromStack()
                    model.addPreviousGlobalLiveState(chooseDestinationBySize(NavigationItems.TV_LIST))
                }

                // From the main screen a small category only gets the single channel event; the
                // model is not updated.
                if (isCategoryEmptyOrHasOnePage && prevState is TvModel.GlobalTvModelState.MAIN_SCREEN) {
                    refreshEvent(RefreshSingleChannelLiveDataEvent(channelFromStorage))
                    return@launch
                }

                doUpdateModel(
                    destinationState, categoryFromNumber, channelFromStorage.second, null, true,
                    destinationNavigationItem, false, false
                )

                // This suspending refreshEvent waits for the presenter on the main thread before
                // the data request below.
                refreshEvent(RefreshScreenEvent(model.globalTvState.navValue))

                // Data is requested here, from position 0, only when the state did not change.
                if (prevState == destinationState) {
                    requestData(destinationState.type, 0)
                }
            } else {
                // The result is stored even when null, which clears the selection.
                model.selectedChannelItem = channelFromStorage?.second
                if (isUseDefaultUseCases) {
                    refreshEvent(RefreshSingleChannelLiveDataEvent(channelFromStorage))
                } else if (channelFromStorage != null && prevState is TvModel.GlobalTvModelState.MAIN_SCREEN && getChannelItemPosition(channelFromStorage.second) > model.rowPageSize) {
                    doUpdateModel(
                        TvModel.GlobalTvModelState.LIST, model.selectedCategory, channelFromStorage.second, null, true,
                        prevState.navValue, false, false
                    )
                    refreshEvent(RefreshScreenEvent(model.globalTvState.navValue))
                } else {
                    refreshEvent(RefreshSingleChannelLiveDataEvent(channelFromStorage))
                }
            }
        }
    }

    // Delivers the event on the main thread and suspends until it is handled
    private suspend fun refreshEvent(event: TvEvent) {
        withContext(Dispatchers.Main) { presenter?.refreshEvent(event) }
    }

    /**
     * Launches and returns at once, so the caller does not wait for delivery.
     */
    private fun refreshEvent(event: TvEvent, dispatcher: CoroutineDispatcher) {
        scope?.launch(dispatcher) { presenter?.refreshEvent(event) }
    }

    fun getChannelByPosition(position: Int): ChannelItem? {
        return tVRepository.getChannelItemByPosition(position, model.selectedCategory, model.searchString)
    }

    private suspend fun getChannelByNumber(channelNumber: Int, isNeedDoOnlyInSelectedCategory: Boolean): Pair<TvCategory?, ChannelItem?>? {
        // Without a search the selected category is searched; with a search, allCategory is.
        return tVRepository.getChannelItemByNumber(model.searchString, if (model.searchString.isNullOrEmpty()) model.selectedCategory else model.allCategory, channelNumber, isNeedDoOnlyInSelectedCategory)
    }

    fun getCategorySize(category: TvCategory): Int = tVRepository.getCategorySize(category, model.searchString)

    fun getLastIndexForCurrentCategory(): Int = tVRepository.getLastIndexForCurrentcategory(model.searchString, model.selectedCategory)

    fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        // A null channel counts as position 0, which requests start from.
        if (channelItem == null) return 0
        return tVRepository.getItemPosition(channelItem, model.selectedCategory, model.searchString)
    }

    fun getChannelItemById(id: Int): ChannelItem? {
        return tVRepository.getChannelItemById(id)
    }

    internal suspend fun getRecentlyChannel(): ChannelItem? {
        val internalChannelList = tVRepository.getRecentlyWatched()
        // The most recent entry is resolved again by id, so the returned item comes from the
        // repository's channel lookup.
        return if (internalChannelList.isNullOrEmpty()) null else getChannelItemById(internalChannelList.first().channel!!.id)
    }

    private fun noConnectionNoSessionErrorProcessing(result: DataResult<*>) {
        // Must only get error results: the cast throws for any other status. Only connection or
        // session errors show the error screen.
        when (val dr = result.requestStatus as RequestStatus.ERROR) {
            is RequestStatus.ERROR -> {
                if (isConnectionError(dr.internalError) || isNoSessionError(dr.internalError))
                    presenter?.showErrorScreen(result)
            }
        }
    }

    fun isTvChannelsRepositoryEmpty(): Boolean = tVRepository.isTvChannelsCacheEmpty()

    fun clearLiveStack() = model.clearTvStateStack()

    fun removeLastStateFromStack() = model.removeStateLastFromStack()

    fun addPreviousGlobalLiveState(state: NavigationItems) = model.addPreviousGlobalLiveState(state)

    fun setSelectedCategory(category: TvCategory) {
        model.selectedCategory = category
    }

    fun setSearchString(searchString: String?) {
        model.searchString = searchString
    }

    /**
     * coroutineScope makes a failure in any child cancel the others and reach the caller.
     */
    private suspend fun updateTvContentRequest(isNeedUpdateChannels: Boolean, category: TvCategory, searchString: String?,
                                startPosition: Int, validatingKey: Int, pageSize: Int) {
        coroutineScope {
            // The full channel list is fetched first so that an unselected channel can be chosen
            // before the page loads.
            if (isNeedUpdateChannels) {
                val result2 = tVRepository.getTvChannels(category, searchString)
                val selectedItem = model.selectedChannelItem

                // True for a null or empty search: the list goes out as the main source, and with
                // nothing selected the recently watched channel is chosen, else the first channel.
                if (searchString?.isEmpty() != false) {
                    if (selectedItem == null) {
                        val item = getRecentlyChannel() ?: result2?.data?.let {
                            if (!it.isEmpty()) {
                                it.first()
                            } else {
                                null
                            }
                        }
                        selectChannel(item)
                    }
                    refreshEvent(TvEvent.RefreshChannelItemsFromMainSourceTypeEvent(result2?.data ?: emptyList()),
                            Dispatchers.Main)
                } else {
                    // With a search, the first result is selected only when nothing is selected
                    // yet, and the list goes out as the other source.
                    if (selectedItem == null) {
                        val data = result2?.data
                        if (data != null && !data.isEmpty()) {
                            selectChannel(data.first())
                        }
                    }

                    refreshEvent(TvEvent.RefreshChannelItemsFromOtherSourceTypeEvent(result2?.data ?: emptyList()),
                            Dispatchers.Main)
                }
            }


            // Page, records and catch-ups load concurrently; all three are awaited before the
            // strategy receives them.
            val pageResultDef = async { fetchChannelPage(this@TvUseCase, category, startPosition, pageSize, searchString) }
            val recordsDef = async { refreshRecordsForCategory(this@TvUseCase, category, startPosition, pageSize, searchString) }
            val ca = async { tVRepository.getAvailableCatchups() }

            strategy.manageEpgForChannelITemResult(pageResultDef.await(), ca.await(), startPosition, recordsDef.await(), category, validatingKey)
        }
    }
}
