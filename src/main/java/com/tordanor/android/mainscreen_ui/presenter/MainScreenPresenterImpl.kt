/*
 * Acts as the main screen's single presenter. It fans setup and user actions out to the
 * main-screen, movies, TV show, live TV, catchup and library use cases, and funnels the events
 * they report back into three SingleLiveData streams or the UI listener. initData has to run
 * first, because it hands this presenter to each use case along with the scope. Events come in
 * through refreshEvent, which posts screen row data, a single channel pair or a playback URL, and
 * forwards anything else to the listener set by setActionChangedListener. Getters read state
 * straight from the use cases' models, so no selection state is kept here.
 */
package com.tordanor.android.mainscreen_ui.presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.library_core.LibraryUseCase
import com.tordanor.android.mainscreen_core.MainScreenModel
import com.tordanor.android.mainscreen_core.MainScreenUseCase
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_core.entity.TvPlayerAction
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Implements BasePresenter as well as the UI interface, which is what lets initData pass this
 * object to every use case.
 */
class MainScreenPresenterImpl @Inject constructor(
    private val mainScreenUseCase: MainScreenUseCase,
    private val moviesUseCase: MoviesUseCase,
    private val tvShowUseCase: TvShowUseCase,
    private val tvUseCase: TvUseCase,
    private val catchupUseCase: CatchupUseCase,
    private val libraryUseCase: LibraryUseCase,
    private var errorProcessing: ErrorProcessing
) : MainScreenPresenterUI, BasePresenter {
    /**
     * Receives every event that refreshEvent does not handle itself; while it is null, such events
     * are dropped.
     */
    private var uiEventRefreshListener: OnUiEventRefreshListener? = null

    /**
     * Row data keyed by row type, posted whole on each RefreshScreenDataEvent.
     */
    private val mainScreenDataLiveData = SingleLiveData<Map<SourceDataType, List<BaseNameEntity>>>()
    private val singleChannelLiveData = SingleLiveData<Pair<TvCategory, ChannelItem>>()
    /**
     * Carries the URL to play; a null value is emitted when a RunNoVideoInputEvent arrives.
     */
    private val urlLiveData = SingleLiveData<MediaUrl>()

    /**
     * Each use case gets the same scope and this presenter, and the other arguments are fixed for
     * the main screen. Calling it again re-sends the initial actions to all use cases.
     */
    override fun initData(viewModelScope: CoroutineScope) {
        mainScreenUseCase.initData(viewModelScope, this)
        tvShowUseCase.onAction(TvShowAction.InitialAction(viewModelScope, this, false, null))
        tvUseCase.onAction(TvAction.InitialAction(viewModelScope, this, false, null))
        moviesUseCase.onAction(MovieAction.InitialAction(viewModelScope, false, this, null))
        catchupUseCase.onAction(CatchupAction.InitialAction(viewModelScope, this, null, false))
        libraryUseCase.initData(viewModelScope, this)
    }

    /**
     * Routes by action type to the owning use case. TvAction and TvPlayerAction both go to the TV
     * use case, and any other action type is ignored.
     */
    override fun onAction(action: Action) {
        when (action) {
            is MovieAction -> {
                moviesUseCase.onAction(action)
            }
            is CatchupAction -> {
                catchupUseCase.onAction(action)
            }
            is TvShowAction -> {
                tvShowUseCase.onAction(action)
            }
            is TvAction, is TvPlayerAction -> {
                tvUseCase.onAction(action)
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops the forwarding of unhandled events.
     */
    override fun setActionChangedListener(listenerUI: OnUiEventRefreshListener?) {
        uiEventRefreshListener = listenerUI
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The star-projected result is cast to DataResult<Any> to fit the error stream's type, and
        // it is posted rather than set.
        errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    override fun getDataForScreen(actualRowTypes: List<SourceDataType>) {
        mainScreenUseCase.getDataForMainScreen(actualRowTypes)
    }

    /**
     * Example: a RefreshSingleChannelLiveDataEvent whose item holds a category but a null channel
     * posts nothing.
     */
    override fun refreshEvent(event: Event) {
        SPlog.d("Event", "event received $event")
        when (event) {
            is MainScreenModel.MainEvent.RefreshScreenDataEvent -> {
                mainScreenDataLiveData.postValue(event.data)
            }
            is TvEvent.RefreshSingleChannelLiveDataEvent -> {
                // The item is destructured into category and channel. A null item is skipped, and
                // both parts must be non-null before the pair is posted.
                event.item?.let { (category, channel) -> if (category != null && channel != null) refreshSingleChannelLiveData(Pair(category, channel)) }
            }
            is TvEvent.RunNoVideoInputEvent -> {
                refreshUrl(null)
            }
            is TvEvent.RunVideoEvent -> {
                refreshUrl(event.tvChannelUrl)
            }
            else -> {
                // The listener is read once into a local, so the null check and the call use the
                // same reference.
                val eventRefreshListener = uiEventRefreshListener
                eventRefreshListener?.onUiEventReceived(event)
            }
        }
    }

    override fun linkMainScreenDataLiveData(): SingleLiveData<Map<SourceDataType, List<BaseNameEntity>>> {
        return mainScreenDataLiveData
    }

    override fun linkUrlLiveData(): SingleLiveData<MediaUrl> {
        return urlLiveData
    }

    override fun setLastSelectedRowType(type: SourceDataType?, subSelected: BaseNameEntity?) {
        mainScreenUseCase.setLastSelectedRowType(type, subSelected)
    }

    override fun getMainScreenModel(): MainScreenModel {
        return mainScreenUseCase.getModel()
    }

    /**
     * Order matters: the live stack is cleared and the selected category is reset to the model's
     * allCategory before the channel is selected, so the selection is made within that category.
     */
    override fun chooseChannelItem(item: ChannelItem) {
        tvUseCase.clearLiveStack()
        tvUseCase.setSelectedCategory(tvUseCase.model.allCategory)
        tvUseCase.onAction(TvAction.SelectChannelAction(item))
    }

    /**
     * Switches catchup to the PLAYER state with the catchup entry for the item's channel, the
     * programme itself, and the programme's startSec converted to the millis of its day's start.
     * The catchup lookup may return null.
     */
    override fun chooseCatchupDashboardItem(item: CatchupDashboardItem) {
        catchupUseCase.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.PLAYER,
            catchupUseCase.getCatchupByChannelId(item.catchupChannel.id),
            item.programme,
            DateFormatUtils.formatMillisToMillisOfStartDay(item.programme.startSec)))
    }

    private fun refreshSingleChannelLiveData(channelItem: Pair<TvCategory, ChannelItem>) {
        singleChannelLiveData.postValue(channelItem)
    }

    override fun chooseRecord(item: LibraryRecord) {
        libraryUseCase.gotoLibraryPlayRecently(item)
    }

    override fun getMovieModel(): MoviesModel {
        return moviesUseCase.getMovieModel()
    }

    override fun getTvShowModel(): TvShowModel {
        return tvShowUseCase.tvShowModel
    }

    override fun getCatchupITemByChannelId(id: Int): CatchupItem? {
        return catchupUseCase.getCatchupByChannelId(id)
    }

    /**
     * Returns the id selected in the model that backs the row, and featured rows share the models
     * of the regular rows. It gives -1 when nothing is selected there, or when the type is null or
     * not listed; for example, MoviesFavoriteType with no selectedMovie gives -1.
     */
    override fun getSelectedItemIdByRowType(type: SourceDataType?): Int {
        return when {
            type == SourceDataType.TvRecentlyWatchedType -> {
                tvUseCase.model.selectedChannelItem?.id ?: -1
            }
            type == SourceDataType.CatchupRecentlyWatchedType -> {
                catchupUseCase.model.selectedProgramme?.id ?: -1
            }
            type == SourceDataType.TvShowContinueWatchingType -> {
                tvShowUseCase.tvShowModel.selectedEpisodeItem?.id ?: -1
            }
            type == SourceDataType.TvShowLastAddedType || type == SourceDataType.TvShowRecentlyUpdatedType || type == SourceDataType.TvShowFavoriteType -> {
                tvShowUseCase.tvShowModel.selectedTvShowItem?.id ?: -1
            }
            type == SourceDataType.MoviesWatchedType || type == SourceDataType.MoviesLastAddedType || type == SourceDataType.MoviesContinueWatchingType || type == SourceDataType.MoviesFavoriteType -> {
                moviesUseCase.getMovieModel().selectedMovie?.id ?: -1
            }
            type == SourceDataType.FeaturedTvShowType -> {
                tvShowUseCase.tvShowModel.selectedTvShowItem?.id ?: -1
            }
            type == SourceDataType.FeaturedTvType -> {
                tvUseCase.model.selectedChannelItem?.id ?: -1
            }
            type == SourceDataType.FeaturedMoviesType -> {
                moviesUseCase.getMovieModel().selectedMovie?.id ?: -1
            }
            else -> -1
        }
    }

    /**
     * Unlike the other streams, this assigns value directly instead of calling postValue, and null
     * is a valid value here.
     */
    private fun refreshUrl(tvChannelUrl: MediaUrl?) {
        urlLiveData.value = tvChannelUrl
    }

    override fun getTvModel(): TvModel {
        return tvUseCase.model
    }

    override fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory, ChannelItem>> {
        return singleChannelLiveData
    }

    override fun getAppLogoUrl(): String {
        return mainScreenUseCase.getAppLogoUrl()
    }

    override fun getAppLogoID(theme: AppTheme?): Int {
        return mainScreenUseCase.getAppLogoID(theme)
    }

    override fun getBannerAutoScrollEnable(): Boolean {
        return mainScreenUseCase.getBannerAutoScrollEnable()
    }

    override fun getBannerAutoScrollInt(): Int {
        return mainScreenUseCase.getBannerAutoScrollInt()
    }

    override fun setBannerPosition(position: Int) {
        mainScreenUseCase.setBannerPosition(position)
    }

    override fun getBannerPosition(): Int {
        return mainScreenUseCase.getBannerPosition()
    }

    /**
     * Restores the banner to position 0 and clears both the last selected row and its sub-item,
     * using the same use case calls as setBannerPosition and setLastSelectedRowType.
     */
    override fun clearAll() {
        mainScreenUseCase.setBannerPosition(0)
        mainScreenUseCase.setLastSelectedRowType(null, null)
    }

}
