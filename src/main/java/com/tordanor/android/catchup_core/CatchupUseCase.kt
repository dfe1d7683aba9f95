/*
 * Drives the catch-up TV screen. Actions from the presenter arrive at onAction, which updates one
 * CatchupModel and asks TVRepository for catch-ups, programme lists, playback URLs and recordings.
 * Repository results go to the current CatchupResultStrategy, and the default one turns them into
 * CatchupEvent values or error screens. Events reach the presenter through coroutines launched in
 * the scope that InitialAction supplies. Until that action arrives, scope and presenter are null,
 * so launches and events are skipped without notice. Model fields are written from the caller's
 * thread and from coroutines on both the Main and IO dispatchers.
 */
package com.tordanor.android.catchup_core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.BaseUseCase
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState.PLAYER

import dagger.Reusable

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class CatchupUseCase @Inject constructor(
    private var tvRepository: TVRepository,
) : BaseUseCase {

    /**
     * Never replaced. clearAll empties it in place, so the reference exposed through model and
     * RefreshModelEvent stays current.
     */
    private val catchupModel: CatchupModel = CatchupModel()

    /**
     * defaultStrategy is a getter that builds a new object on each read, so this field keeps one
     * instance until the next InitialAction reads it again.
     */
    private var strategy: CatchupResultStrategy = defaultStrategy

    /**
     * Both are assigned only by InitialAction; while they are null, refreshEvent and every
     * scope?.launch here do nothing.
     */
    private var presenter: BasePresenter? = null
    private var scope: CoroutineScope? = null

    override fun onAction(action: Action) {

        when (action) {
            is CatchupAction.SelectCatchupAction -> {
                selectCatchup(action.catchup, action.selectedDate, action.selectedProgram)
            }

            is CatchupAction.SelectLockedCatchupAction -> {
                // Records the selection at once without refreshing programmes, then posts the
                // locked-selection event.
                selectLockedCatchup(action.catchup, action.selectedDate, action.selectedProgram)
                refreshEvent(CatchupEvent.RefreshLockedCatchupSelected(action.catchup))
            }

            is CatchupAction.SelectCatchupDateAction -> {
                // Ignored when nothing is selected. A null programme makes
                // requestProgrammesForDate fall back to the first programme of that date.
                catchupModel.selectedCatchup?.let { catchup ->
                    requestProgrammesForDate(catchup.id, action.date, null)
                }
            }

            is CatchupAction.UpdateModelAction -> {
                updateModelState(action)
            }

            is CatchupAction.UpdateCatchupProgramRecordStateAction -> {
                // Reads selectedCatchup with !!, so a catch-up must already be selected.
                sendCommandToAddNpvrItem(action.program)
            }

            is CatchupAction.InitialAction -> {
                initialAction(action)
            }

            is CatchupAction.ClearAction -> {
                // The model is emptied before the event is queued, so the presenter sees the
                // cleared state.
                clearAll()
                refreshEvent(CatchupEvent.ClearEvent)
            }

            is CatchupAction.SelectProgramAction -> {
                selectProgram(action.selectedProgram)
            }

            is CatchupAction.RequestProgramUrlAction -> {
                loadCatchUpProgrammeUrl(
                    action.catchUpProgrammeId,
                    action.catchupId,
                    action.channelId,
                )
            }
        }
    }

    /**
     * Does nothing when no catch-up is selected. In PLAYER state a non-null programme also starts
     * its URL load, and then old and new programmes are sent to the presenter.
     */
    private fun selectProgram(selectedProgram: CatchupProgramme?) {
        val curCatchup = catchupModel.selectedCatchup
        if (curCatchup != null) {
            val oldProgram = catchupModel.selectedProgramme
            // Must come before loadCatchUpProgrammeUrl, whose coroutine reads selectedProgramme
            // with !!.
            catchupModel.selectedProgramme = selectedProgram

            if (catchupModel.globalState is PLAYER && selectedProgram != null) {
                loadCatchUpProgrammeUrl(
                    selectedProgram.id,
                    curCatchup.id,
                    curCatchup.catchupChannel.id,
                )
            }

            refreshEvent(
                CatchupEvent.RefreshSelectedProgramEvent(
                    oldProgram,
                    selectedProgram
                )
            )
        }
    }

    /**
     * scope and presenter are set first because every later step posts events or launches through
     * them. A non-null state wipes the model before it is applied.
     */
    private fun initialAction(action: CatchupAction.InitialAction) {
        scope = action.scope
        presenter = action.presenter
        strategy = defaultStrategy

        action.state?.let { state ->
            clearAll()
            refreshEvent(event = CatchupEvent.ClearEvent)
            catchupModel.globalState = state
        }

        // A deep link that names a channel opens the player directly. Otherwise the catch-up list
        // is fetched only when isDataRequestEnable is set.
        if (action.udpDirection?.catchupChannelId != null) {
            val catchUpItem = getCatchupByChannelId(action.udpDirection!!.catchupChannelId!!)

            var catchUpProgramme: CatchupProgramme? = null
            var date: Long? = null
            // Scans every date for the programme id. If the id is found under several dates, the
            // last key visited wins; if it is not found, programme and date stay null.
            catchUpItem?.programmesMap?.keys?.forEach {
                val foundProgramme = catchUpItem.programmesMap?.get(it)
                    ?.firstOrNull { programm -> programm.id == action.udpDirection!!.catchupProgrammeId }
                if (foundProgramme != null) {
                    catchUpProgramme = foundProgramme
                    date = it
                }
            }
            SPlog.d("_UDP", "catchUpProgramme_ $catchUpProgramme")
            // Runs even when catchUpItem is null, leaving the model in PLAYER state with a null
            // item.
            updateModelState(
                CatchupAction.UpdateModelAction(
                    PLAYER,
                    catchUpItem,
                    catchUpProgramme,
                    date
                )
            )
        } else if (action.isDataRequestEnable) {
            requestCatchup()
        }
        // Queued on every path, after any clear or screen event queued above.
        refreshEvent(CatchupEvent.RefreshModelEvent(catchupModel))

    }

    val model: CatchupModel
        get() = catchupModel

    /**
     * Runs on IO, so manageCatchupResult and the selectCatchup or clearCatchupData it triggers
     * start from an IO thread.
     */
    private fun requestCatchup() {
        scope?.launch(Dispatchers.IO) {
            val catchupResult = tvRepository.getAvailableCatchups()
            strategy.manageCatchupResult(catchupResult)
        }
    }

    /**
     * Works on Main. An unknown channel returns before anything is written. Item, date and
     * programme are stored before the lock check, so a locked channel whose PIN is not enabled
     * keeps the selection but loads no programmes.
     */
    private fun selectCatchup(
        catchup: Catchup,
        selectedDate: Long?,
        selectedProgram: CatchupProgramme?,
    ) {
        scope?.launch(Dispatchers.Main) {
            val catchupItem = tvRepository.getCatchupByChannelId(catchup.catchupChannel.id)
                ?: return@launch
            catchupModel.selectedCatchupItem = catchupItem
            catchupModel.selectedDate = selectedDate
            catchupModel.selectedProgramme = selectedProgram

            if (catchup.catchupChannel.locked &&
                !PinCodeLockedUtils.isLockedChannelEnable(catchupItem.catchup.catchupChannel.id)
            ) {
                return@launch
            }

            // For channels blocked by ACL the repository refresh is skipped and the strategy is
            // not called, so no date or programme list is sent.
            val dataResult = if (catchup.catchupChannel.isBlockedByAcl) {
                DataResult.success(emptyMap())
            } else {
                withContext(Dispatchers.IO) {
                    tvRepository.refreshCatchupProgrammsByChannelId(catchup.catchupChannel.id)
                }
            }

            if (!catchup.catchupChannel.isBlockedByAcl) {
                // The model's date and programme as they are now: a date or programme the user chose
                // while the programmes loaded stays chosen.
                strategy.manageRequestCatchupProgrammesResult(
                    dataResult,
                    catchup.id,
                    catchupModel.selectedDate,
                    catchupModel.selectedProgramme
                )
            }
        }
    }

    /**
     * Same model writes as selectCatchup but done synchronously, with nothing loaded. An unknown
     * channel leaves the model unchanged.
     */
    private fun selectLockedCatchup(
        catchup: Catchup,
        selectedDate: Long?,
        selectedProgram: CatchupProgramme?,
    ) {
        tvRepository.getCatchupByChannelId(catchup.catchupChannel.id)?.let { catchupItem ->
            catchupModel.selectedCatchupItem = catchupItem
            catchupModel.selectedDate = selectedDate
            catchupModel.selectedProgramme = selectedProgram
        }
    }

    /**
     * Uses the selected item's cached programmesMap. With no item, or no entry for date, nothing
     * changes and no event is sent; catchupId is used only in the event.
     */
    private fun requestProgrammesForDate(
        catchupId: Int,
        date: Long,
        selectedProgram: CatchupProgramme?,
    ) {
        catchupModel.selectedCatchupItem?.let { catchup ->

            catchup.programmesMap?.get(date)?.also { programmesList ->
                catchupModel.selectedDate = date

                // Equality decides the match. With a list [A, B] and selectedProgram C, A is
                // selected; an empty list clears the programme without a selection event.
                if (programmesList.contains(selectedProgram)) {
                    selectProgram(selectedProgram)
                } else if (programmesList.isNotEmpty()) {
                    selectProgram(programmesList.first())
                } else {
                    catchupModel.selectedProgramme = null
                }

                refreshEvent(CatchupEvent.RefreshProgrammesListEvent(programmesList, catchupId))
            }
        }
    }

    /**
     * Posts no event itself; callers that need the presenter informed queue ClearEvent after it.
     */
    fun clearAll() {
        catchupModel.clearCatchupData()
    }

    fun getCatchupByChannelId(id: Int): CatchupItem? {
        return tvRepository.getCatchupByChannelId(id)
    }

    /**
     * Ignored outside PLAYER state. The coroutine first records recently watched, which needs
     * non-null selectedProgramme and channelForCurrentProgramme.
     */
    private fun loadCatchUpProgrammeUrl(
        catchUpProgrammeId: Int,
        catchupId: Int,
        channelId: Int,
    ) {
        if (catchupModel.globalState is PLAYER) {
            scope?.launch(Dispatchers.IO) {
                insertRecentlyWatchedCatchup(
                    catchupId,
                    catchupModel.selectedProgramme!!,
                    catchupModel.channelForCurrentProgramme!!
                )

                // A thrown exception becomes an error DataResult, so the strategy reports no video
                // instead of the coroutine failing.
                val result =
                    try {
                        tvRepository.getProgrammesCatchUpUrl(
                            catchUpProgrammeId,
                            catchupId,
                            channelId
                        )
                    } catch (ex: Exception) {
                        DataResult.error(ex.message, null, ex)
                    }
                strategy.manageCatchupProgrammesUrlResult(result)
            }
        }
    }

    private fun sendCommandToAddNpvrItem(programme: CatchupProgramme) {
        // The channel id is read on the caller's thread before the launch, so the request uses the
        // channel selected at call time.
        val id = catchupModel.selectedCatchup!!.catchupChannel.id
        scope?.launch(Dispatchers.IO) {
            val startSec = programme.startSec
            val endSec = programme.endSec
            // A programme with no name is sent as an empty string.
            val programmName = programme.name ?: ""

            val result = tvRepository.sendRequestToAddRecord(programmName, startSec, endSec, id)
            strategy.manageAddRecordResult(result, id, programme)
        }
    }

    /**
     * Every field is overwritten, nulls included, then the screen for the new state's navItem is
     * requested.
     */
    private fun updateModelState(action: CatchupAction.UpdateModelAction) {
        catchupModel.globalState = action.state
        catchupModel.selectedProgramme = action.programme
        catchupModel.selectedCatchupItem = action.catchupItem
        catchupModel.selectedDate = action.date

        refreshEvent(CatchupEvent.RefreshScreenEvent(action.state.navItem))
    }

    private fun insertRecentlyWatchedCatchup(
        catchupId: Int,
        catchupProgramme: CatchupProgramme,
        channel: CatchupChannel,
    ) {
        // Locked channels are never added to recently watched.
        if (channel.locked) {
            return
        }

        // The timestamp is taken when this inner coroutine runs.
        scope?.launch(Dispatchers.IO) {
            tvRepository.insertRecentlyWatchedCatchup(
                catchupId,
                catchupProgramme,
                channel,
                System.currentTimeMillis()
            )
        }
    }

    private fun noConnectionNoSessionErrorProcessing(result: DataResult<out Any>) {
        // The cast requires an ERROR status. Only connection and no-session errors raise the error
        // screen; other errors are not shown here.
        val errorCode = (result.requestStatus as RequestStatus.ERROR).internalError
        if (isConnectionError(errorCode) || isNoSessionError(errorCode)) presenter?.showErrorScreen(
            result
        )
    }

    private val defaultStrategy: CatchupResultStrategy
        get() = object : CatchupResultStrategy {
            override fun manageAddRecordResult(
                result: DataResult<IdDTO>,
                channelId: Int,
                programme: CatchupProgramme
            ) {
                // On failure, connection or session errors show the error screen, and any
                // throwable is also sent to Crashlytics.
                if (result.requestStatus == RequestStatus.SUCCESS) {
                    refreshEvent(CatchupEvent.RefreshProgrammesRecordStateEvent(programme))
                } else {
                    noConnectionNoSessionErrorProcessing(result)

                    (result.requestStatus as RequestStatus.ERROR).throwable?.let { throwable ->
                        FirebaseCrashlytics.getInstance().recordException(throwable)
                    }
                }
            }

            // Success cases: if the selection is null or missing from the list, the first entry is
            // selected with no date or programme. If it is still listed, it is reselected keeping
            // its date and programme. An empty list clears the model. The list event is sent in
            // each case, and any failure shows the error screen.
            override fun manageCatchupResult(catchupResult: DataResult<out List<Catchup>>) {
                if (catchupResult.requestStatus == RequestStatus.SUCCESS) {
                    val catchupList = catchupResult.data ?: emptyList()

                    if (catchupList.isNotEmpty() && !catchupList.contains(catchupModel.selectedCatchup)) {
                        selectCatchup(catchupList.first(), null, null)
                    } else {
                        if (catchupModel.selectedCatchup != null && catchupList.contains(catchupModel.selectedCatchup)) {
                            catchupModel.selectedCatchup?.let {
                                selectCatchup(
                                    it,
                                    catchupModel.selectedDateForCurrentCatchup,
                                    catchupModel.selectedProgramme
                                )
                            }
                        } else if (catchupList.isEmpty()) {
                            catchupModel.clearCatchupData()
                        }
                    }
                    refreshEvent(CatchupEvent.RefreshCatchupListEvent(catchupList))
                } else {
                    presenter?.showErrorScreen(catchupResult)
                }
            }

            // Dates are read from the model's selected item, not from dataResult's data, and
            // sorted newest first. Keys {100, 300, 200} give [300, 200, 100], and a null
            // selectedDate then picks 300.
            override suspend fun manageRequestCatchupProgrammesResult(
                dataResult: DataResult<out Map<Long, List<CatchupProgramme>>>,
                catchupId: Int,
                selectedDate: Long?,
                selectedProgramm: CatchupProgramme?
            ) {
                if (dataResult.requestStatus == RequestStatus.SUCCESS) {
                    val datesSortedList =
                        catchupModel.selectedCatchupItem?.programmesMap?.keys?.toList()?.sortedDescending() ?: emptyList()

                    refreshEvent(
                        CatchupEvent.RefreshDateListEvent(
                            datesSortedList,
                            catchupId
                        )
                    )

                    if (datesSortedList.isNotEmpty()) {
                        requestProgrammesForDate(
                            catchupId,
                            selectedDate ?: datesSortedList.first(),
                            selectedProgramm
                        )
                    }
                } else {
                    presenter?.showErrorScreen(dataResult)
                }
            }

            // Success with a URL starts playback; success with null data, or any error, sends
            // RunNoVideoInputEvent after connection or session errors are reported.
            override fun manageCatchupProgrammesUrlResult(dataResult: DataResult<CatchUpUrl>) {
                when (dataResult.requestStatus) {
                    is RequestStatus.SUCCESS -> {
                        dataResult.data?.let { catchUpUrl ->
                            refreshEvent(CatchupEvent.RunVideoEvent(catchUpUrl))
                        } ?: refreshEvent(CatchupEvent.RunNoVideoInputEvent)
                    }

                    is RequestStatus.ERROR -> {
                        noConnectionNoSessionErrorProcessing(dataResult)
                        refreshEvent(CatchupEvent.RunNoVideoInputEvent)
                    }
                }
            }
        }

    /**
     * Every handler is empty, so while this strategy is set all repository results are dropped.
     */
    private val stubStrategy: CatchupResultStrategy
        get() = object : CatchupResultStrategy {
            override fun manageAddRecordResult(
                result: DataResult<IdDTO>,
                channelId: Int,
                programme: CatchupProgramme
            ) {
            }

            override fun manageCatchupResult(catchupResult: DataResult<out List<Catchup>>) {

            }

            override suspend fun manageRequestCatchupProgrammesResult(
                dataResult: DataResult<out Map<Long, List<CatchupProgramme>>>,
                catchupId: Int,
                selectedDate: Long?,
                selectedProgramm: CatchupProgramme?,
            ) {

            }

            override fun manageCatchupProgrammesUrlResult(dataResult: DataResult<CatchUpUrl>) {

            }
        }

    /**
     * Each call launches its own coroutine, on Main by default; nothing is delivered while scope
     * or presenter is null.
     */
    private fun refreshEvent(event: Event, dispatcher: CoroutineDispatcher = Dispatchers.Main) {
        scope?.launch(dispatcher) {
            presenter?.refreshEvent(event)
        }
    }
}
