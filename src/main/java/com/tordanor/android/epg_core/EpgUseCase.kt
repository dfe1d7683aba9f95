/*
 * Turns EPG actions from a presenter into TV repository requests, then turns their results back
 * into presenter events. An InitialAction must arrive first: it stores the coroutine scope and the
 * presenter, and until then every launch is skipped because the scope is null. Requests run on
 * Dispatchers.IO and their results pass through an EpgResultStrategy. Every event reaches the
 * presenter through refreshEvent on Dispatchers.Main. The selected item lives in the shared model,
 * which clear and a full channel refresh can reset.
 */
package com.tordanor.android.epg_core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.RequestStatus.ERROR
import com.tordanor.android.base_core.domain.RequestStatus.SUCCESS
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgEvent
import com.tordanor.android.epg_core.entity.EpgItem
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Reusable
class EpgUseCase @Inject constructor(private val tvRepository: TVRepository) : BaseUseCase {

    /**
     * Null until InitialAction. Every launch goes through a safe call, so anything requested
     * before setup does nothing at all.
     */
    private var scope: CoroutineScope? = null
    /**
     * Holds the selected item: selectEpgItem writes it, updateEpgItems can null it, and clear
     * delegates to the model's own clear.
     */
    val model: EpgModel = EpgModel()
    private var presenter: BasePresenter? = null

    /**
     * Answers every callback with nothing, so results handed to it are dropped without any event.
     */
    private val stubStrategy: EpgResultStrategy = object : EpgResultStrategy {
        override fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>>) {
        }

        override fun manageRefreshEpgItemsResult(
            result: DataResult<List<ChannelItem>>?,
            channelIdsWithEpgResult: DataResult<List<Int>>,
        ) {

        }

        override suspend fun manageUpdateEpgItemsResult(
            pageResult: DataResult<List<ChannelItem>>?,
            catchupResult: DataResult<List<Catchup>>?,
            startPosition: Int,
            recordsListLambda: DataResult<LibraryContent>?,
            category: TvCategory,
            searchString: String?,
            pageSize: Int,
            validatingKey: Int,
        ) {
        }

        override fun manageAddRecordResult(result: DataResult<IdDTO>, channelId: Int, programme: BaseEpgProgramme) {
        }
    }

    /**
     * Posts the event in a new coroutine. With no scope set the event is dropped, and with no
     * presenter set the coroutine does nothing.
     */
    private fun refreshEvent(event: Event, dispatcher: CoroutineDispatcher) {
        scope?.launch(dispatcher) {
            presenter?.refreshEvent(event)
        }
    }

    override fun onAction(action: Action) {
        // Any Action not listed here matches no branch and is ignored.
        when (action) {
            is EpgAction.SelectEpgItemAction -> {
                selectEpgItem(action.value)
            }
            is EpgAction.UpdateProgrammesRecordStateAction -> {
                sendCommandToAddNpvrItem(action.programme, action.channelId)
            }
            is EpgAction.InitialAction -> {
                // Setup must come before the category request, because getCategories launches in
                // the scope that was just stored.
                setUpDomainEnvironment(action.scope, action.presenter, action.isNeedClear)
                getCategories()
            }
            is EpgAction.UpdateEpgItemsAction -> {
                updateEpgItems(
                    action.category,
                    action.startPosition,
                    action.pageSize,
                    action.searchString,
                    action.isNeedFullUpdate,
                    action.validatingKey,
                    action.isNeedClearSelectionData
                )
            }
            is EpgAction.ClearAction -> {
                clear()
            }
        }
    }

    /**
     * Null is accepted and clears the selection. The event carries the value just stored in the
     * model.
     */
    private fun selectEpgItem(item: EpgItem?) {
        model.selectedEpgItem = item
        refreshEvent(EpgEvent.RefreshSelectEpgItemEvent(model.selectedEpgItem), Dispatchers.Main)
    }

    private fun updateEpgItems(
        category: TvCategory,
        startPosition: Int,
        pageSize: Int,
        searchString: String? = null,
        isNeedUpdateChannels: Boolean,
        validatingKey: Int,
        isNeedClearSelectItem: Boolean,
    ) {

            SPlog.d("Search", "updateEpgContent searchString " + searchString)

            // With isNeedUpdateChannels true, the full channel list is fetched and sent first,
            // followed by the page. With false, only the page step runs.
            scope?.launch(Dispatchers.IO) {
                if (isNeedUpdateChannels) {
                    if (isNeedClearSelectItem) {
                        // Selection is cleared only together with a full channel refresh, so
                        // isNeedClearSelectItem alone has no effect.
                        model.selectedEpgItem = null
                    }
                    val result = tvRepository.getTvChannels(category, searchString)
                    result?.data?.let { channels ->
                        refreshEvent(EpgEvent.RefreshEpgItemsEvent(transformToEpgItem(channels)), Dispatchers.Main)
                    }
                }
                // The three requests start together and run concurrently, and awaiting them in
                // argument order only sets which finished value is read first. If any request
                // throws, await rethrows it and the strategy is never called.
                val pageDef = async {
                    tvRepository.getChannelsForCategoryByPage(
                        category,
                        startPosition,
                        pageSize,
                        searchString
                    )
                }
                val epgItemsDef = async {
                    tvRepository.refreshRecords(
                        category,
                        startPosition,
                        pageSize,
                        searchString
                    )
                }

                val catchUpListLambda = async {
                    tvRepository.refreshCatchups()
                }
                // validatingKey is passed through unchanged, so the resulting event can be matched
                // to the request that produced it.
                strategy.manageUpdateEpgItemsResult(
                    pageDef.await(),
                    catchUpListLambda.await(),
                    startPosition,
                    epgItemsDef.await(),
                    category,
                    searchString,
                    pageSize,
                    validatingKey
                )
            }

    }

    /**
     * Keeps input order, giving one item per channel. A locked channel gets LOCKED whatever its
     * loading state, while channelItemState keeps the raw state. For example, a locked channel
     * that is still LOADING yields state LOCKED and channelItemState LOADING.
     */
    private fun transformToEpgItem(channels: List<ChannelItem>): List<EpgItem> {
        val list = mutableListOf<EpgItem>()
        channels.map {
            list.add(
                EpgItem(
                    it.channel, it.programmeList,
                    if (it.channel.locked) EpgProgrammesState.LOCKED else getEpgProgramStateByLoadingState(it.epgProgrammeState),
                    channelItemState = it.epgProgrammeState
                )
            )
        }
        return list
    }

    /**
     * EMPTY maps to NO_PROGRAMM and LOADED to LOADED. LOADING, and any state not listed, maps to
     * LOADING.
     */
    private fun getEpgProgramStateByLoadingState(state: LoadingState): EpgProgrammesState {
        return when (state) {
            is LoadingState.EMPTY -> EpgProgrammesState.NO_PROGRAMM
            is LoadingState.LOADED -> EpgProgrammesState.LOADED
            is LoadingState.LOADING -> EpgProgrammesState.LOADING
            else -> EpgProgrammesState.LOADING
        }
    }

    /**
     * Any exception from the request becomes an error DataResult. The strategy therefore always
     * receives a result, and its error branch handles the failure.
     */
    private fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        scope?.launch(Dispatchers.Main) {
            val result: DataResult<IdDTO> = try {
                tvRepository.sendRequestToAddRecord(
                    programme.title,
                    programme.startMillis,
                    programme.stopMillis,
                    channelId
                )
            } catch (e: Exception) {
                DataResult.error(e.message, null, e)
            }
            strategy.manageAddRecordResult(result, channelId, programme)
        }
    }

    private fun setUpDomainEnvironment(scope: CoroutineScope?, presenter: BasePresenter?, isNeedClearData: Boolean) {

        // Clearing happens before the new scope is stored, so the ClearEvent is launched in the
        // previous scope. On the first setup that scope is null, and only the model is cleared.
        if (isNeedClearData) {
            clear()
        }

        this.scope = scope
        // Each setup puts the default strategy back in place.
        strategy = defaultStrategy
        this.presenter = presenter
    }

    private fun clear() {
        model.clear()
        refreshEvent(EpgEvent.ClearEvent, Dispatchers.Main)
    }

    /**
     * Precondition: dataResult must carry an ERROR status, or the cast throws. Only connection and
     * no-session errors show the error screen from here.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) {
        val internalErrorEvent = (dataResult.requestStatus as ERROR).internalError
        if (isConnectionError(internalErrorEvent) || isNoSessionError(internalErrorEvent)) {
            presenter?.showErrorScreen(dataResult)
        }
    }

    private val defaultStrategy = object : EpgResultStrategy {
        override fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>>) {
            when (categoryResult.requestStatus) {
                is SUCCESS -> {
                    // An empty list first sends ClearEvent and then still sends the empty list as
                    // the category list.
                    if (categoryResult.data?.isEmpty() == true) {
                        refreshEvent(EpgEvent.ClearEvent, Dispatchers.Main)
                    }

                    // data is asserted non-null, so a SUCCESS result without data throws here.
                    refreshEvent(
                        EpgEvent.RefreshCategoryListEvent(categoryResult.data!!),
                        Dispatchers.Main
                    )
                }

                is ERROR -> {
                    noConnectionNoSessionErrorProcessing(categoryResult)
                    // After the connection and session check, the error screen is shown again here
                    // for every kind of error.
                    presenter?.showErrorScreen(categoryResult)
                }
            }
        }

        override fun manageRefreshEpgItemsResult(
            result: DataResult<List<ChannelItem>>?,
            channelIdsWithEpgResult: DataResult<List<Int>>,
        ) {
            // A null result, or a status other than SUCCESS or ERROR, matches else and sends
            // nothing.
            when (result?.requestStatus) {
                is SUCCESS -> {
                    val data = transformToEpgItem(result.data!!)
                    refreshEvent(EpgEvent.RefreshEpgItemsEvent(data), Dispatchers.Main)
                }

                is ERROR -> {
                    result?.let { epgChannelList ->
                        noConnectionNoSessionErrorProcessing(epgChannelList)
                        presenter?.showErrorScreen(epgChannelList)
                    }
                }

                else -> {}
            }
        }

        override suspend fun manageUpdateEpgItemsResult(
            pageResult: DataResult<List<ChannelItem>>?,
            catchupResult: DataResult<List<Catchup>>?,
            startPosition: Int,
            recordsListLambda: DataResult<LibraryContent>?,
            category: TvCategory,
            searchString: String?,
            pageSize: Int,
            validatingKey: Int,
        ) {
            when (pageResult?.requestStatus) {
                is SUCCESS -> {
                    // The event carries a Triple: the page that getPageByPosition derives from
                    // startPosition and pageSize, the converted channels, and the request's
                    // validatingKey.
                    refreshEvent(
                        EpgEvent.UpdateEpgItemsEvent(
                            Triple(
                                getPageByPosition(startPosition, pageSize),
                                transformToEpgItem(pageResult.data!!),
                                validatingKey
                            )
                        ), Dispatchers.Main
                    )
                }

                is ERROR -> {
                    pageResult?.let { epgChannelList ->
                        noConnectionNoSessionErrorProcessing(epgChannelList)
                        presenter?.showErrorScreen(epgChannelList)
                    }
                }

                else -> {}
            }
        }

        override fun manageAddRecordResult(result: DataResult<IdDTO>, channelId: Int, programme: BaseEpgProgramme) {
            // On success only the programme title goes into the event; channelId is not part of
            // it.
            if (result.requestStatus == SUCCESS) {
                refreshEvent(EpgEvent.RefreshProgrammeRecordEvent(programme.title), Dispatchers.Main)
            } else {
                noConnectionNoSessionErrorProcessing(result)
                // Every non-success status is cast to ERROR. When a throwable is present, it is
                // reported to Crashlytics in addition to the error-screen check.
                if ((result.requestStatus as ERROR).throwable != null) {
                    FirebaseCrashlytics.getInstance().recordException((result.requestStatus as ERROR).throwable!!)
                }
            }
        }
    }

    /**
     * Must stay below defaultStrategy. Property initialisers run in declaration order, so placed
     * above it this would read a field that is not yet initialised.
     */
    private var strategy: EpgResultStrategy = defaultStrategy

    /**
     * Runs on IO in the stored scope. The current strategy handles the result and posts its events
     * to Main.
     */
    private fun getCategories() {
        scope?.launch(Dispatchers.IO) {
            strategy.manageCategoryResult(tvRepository.getTvCategoryList())
        }
    }
}
