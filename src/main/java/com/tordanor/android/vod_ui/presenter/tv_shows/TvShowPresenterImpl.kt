/*
 * Connects a TV-show use case to the UI layer by forwarding UI calls to the use case and passing
 * results back as observable data. Results arrive as events in refreshEvent, which picks a private
 * refresh method by event type. Each refresh method posts the data to its own LiveData holder, and
 * the UI reads those holders through the link methods. Events that match no branch go to an
 * optional listener. The coroutine scope is stored only by initDataVodType, so that call must come
 * before any code that reads it.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent

import javax.inject.Inject

import kotlin.Triple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * The use case and error processor are injected; every command method in this class delegates to
 * useCase, and showErrorScreen is the only path to errorProcessing.
 */
class TvShowPresenterImpl @Inject constructor(
    private var useCase: TvShowUseCase,
    private var errorProcessing: ErrorProcessing,
    private var systemProvider: SystemProvider,
) : TvShowPresenterUI,
    BasePresenter {

    /**
     * Assigned only when initDataVodType gets two non-null arguments; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    /**
     * While this is null, events with no branch in refreshEvent are dropped.
     */
    private var onUiEventRefreshListener: OnUiEventRefreshListener? = null

    /**
     * A plain MutableLiveData, so it keeps its last list for new observers until clearAll sets it
     * back to null.
     */
    private val additionalTvShowLiveData = MutableLiveData<List<TvShow>?>()
    private val playerUrlLiveData = SingleLiveData<MediaUrl?>()
    /**
     * The main-page and sub-category holders share the same Triple shape and are kept apart by the
     * event type that fills each one.
     */
    private val tvShowMainPageContentLivedata = SingleLiveData<Triple<Int, Map<Int, List<Vod>>, Int>>()
    private val tvShowSubCategoryPageContentLivedata = SingleLiveData<Triple<Int, Map<Int, List<Vod>>, Int>>()
    private val tvShowCategoryLiveData = SingleLiveData<List<TvShowCategory>>()

    /**
     * Passes any action to the use case unchanged; doInitialAction also sends its action through
     * here.
     */
    override fun onAction(action: Action) {
        useCase.onAction(action)
    }

    override fun doInitialAction(
        viewModelScope: CoroutineScope,
        state: TvShowModel.GlobalTvShowModelState?,
        isRequestDataEnable: Boolean,
        udpDirection: UdpDirection?,
    ) {
        // The argument order differs from the parameter order: this presenter and
        // isRequestDataEnable come before state.
        onAction(TvShowAction.InitialAction(viewModelScope, this, isRequestDataEnable, state, udpDirection))
    }

    override fun clearUrl() {}

    /**
     * If either argument is null the call does nothing, and scope stays unset.
     */
    override fun initDataVodType(viewModelScope: CoroutineScope?, basePresenter: BasePresenter?) {
        if (viewModelScope != null && basePresenter != null) {
            scope = viewModelScope
            useCase.initData(scope, basePresenter)
        }
    }

    override fun refreshEvent(event: Event) {
        SPlog.d("Event", "event received $event")
        // Branches are tested in order by runtime type, and only the first match runs; anything
        // unmatched goes to the UI listener.
        when (event) {
            is TvShowEvent.RefreshUrlEvent -> {
                refreshUrl(event.playbackUrl)
            }
            is TvShowEvent.RefreshTvShowParentCategoryContentEvent -> {
                refreshTvShowMainPageContent(event.data)
            }
            is TvShowEvent.RefreshTvShowSubCategoryPageContentEvent -> {
                refreshTvShowCategoryPageContent(event.data)
            }
            is TvShowEvent.RefreshTvShowCategoryEvent -> {
                refreshCategoryList(event.items)
            }
            is VodModel.VodEvent.RefreshSearchResultEvent -> {
                refreshAdditionalTvShows(event.items as List<TvShow>)
            }
            else -> {
                onUiEventRefreshListener?.onUiEventReceived(event)
            }
        }
    }

    /**
     * postValue lets the event come from a background thread, with the value delivered on the main
     * thread.
     */
    private fun refreshAdditionalTvShows(content: List<TvShow>) {
        additionalTvShowLiveData.postValue(content)
    }

    /**
     * Returns the mutable holder itself, so a caller holding this type could also write to it.
     */
    override fun linkAdditionalTvShowsLiveData(): MutableLiveData<List<TvShow>?> {
        return additionalTvShowLiveData
    }

    override fun switchSelectedEpisode(episode: TvShowEpisode?) {
        useCase.switchSelectedEpisode(episode)
    }

    private fun refreshUrl(playbackUrl: MediaUrl?) {
        playerUrlLiveData.postValue(playbackUrl)
    }

    override fun linkTVShowPlayerUrlLiveData(): LiveData<MediaUrl?> {
        return playerUrlLiveData
    }

    override fun showErrorScreen(data: DataResult<*>) {
        // The cast only widens the type parameter so the result fits errorDataForPost; the object
        // itself is posted unchanged.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.errorDataForPost.postValue(data as DataResult<Any>)
    }

    override fun markTvShowEpisodeAsWatched(episode: TvShowEpisode) {
        useCase.markTvShowAsWatched(episode)
    }

    override fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        onUiEventRefreshListener = listener
    }

    /**
     * Uses the value setter, which LiveData requires to run on the main thread, so the list is
     * cleared at once. Only this holder is reset here; the other holders keep their last values.
     */
    override fun clearAll() {
        additionalTvShowLiveData.value = null
        useCase.clearAll()
    }

    override fun getTvShowModel(): TvShowModel {
        return useCase.tvShowModel
    }

    override fun linkPagingSystem(): SharedFlow<PagingSource<BaseIdEntity>>? {
        return useCase.linkPagingSystem()
    }

    private fun refreshCategoryList(items: List<TvShowCategory>) {
        tvShowCategoryLiveData.postValue(items)
    }

    /**
     * Unlike the other link methods, this returns the concrete SingleLiveData type rather than
     * LiveData.
     */
    override fun linkCategoryListLiveData(): SingleLiveData<List<TvShowCategory>> {
        return tvShowCategoryLiveData
    }

    private fun refreshTvShowMainPageContent(movies: Triple<Int, Map<Int, List<Vod>>, Int>) {
        tvShowMainPageContentLivedata.postValue(movies)
    }

    private fun refreshTvShowCategoryPageContent(movies: Triple<Int, Map<Int, List<Vod>>, Int>) {
        tvShowSubCategoryPageContentLivedata.postValue(movies)
    }

    override fun linkTvShowMainPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return tvShowMainPageContentLivedata
    }

    override fun linkTvShowCategoryPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> {
        return tvShowSubCategoryPageContentLivedata
    }
}
