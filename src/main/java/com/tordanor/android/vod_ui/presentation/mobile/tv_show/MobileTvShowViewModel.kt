/*
 * Exposes the tv show presenter to the mobile UI. Actions, initial loading, watched marking and
 * the UI refresh listener are forwarded to TvShowPresenterUI, and each LiveData or flow accessor
 * returns the presenter's own stream. No state is kept here; tvSHowModel reads the presenter's
 * model on every access, so callers see its current selections. The stub and default strategy
 * hooks do nothing.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

import kotlin.Triple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

class MobileTvShowViewModel @Inject constructor(private var presenter: TvShowPresenterUI) : MobileBaseViewModel() {

    override fun onAction(action: Action) {
        presenter.onAction(action)
    }

    override fun setStubStrategy() = Unit

    override fun setDefaultStrategy() = Unit

    fun doInitialAction(isRequestEnable: Boolean, state: TvShowModel.GlobalTvShowModelState?) {
        // Loading runs in this view model's scope, so it is cancelled when the view model is
        // cleared. The last argument is always null here.
        presenter.doInitialAction(viewModelScope, state, isRequestEnable, null)
    }

    /**
     * The scope parameter shadows the viewModelScope property, so omitting it passes null rather
     * than this view model's own scope.
     */
    fun initMainDataVodType(basePresenter: BasePresenter? = null, viewModelScope: CoroutineScope? = null) {
        presenter.initDataVodType(viewModelScope, basePresenter)
    }

    fun markTvShowAsWatched(episode: TvShowEpisode) {
        presenter.markTvShowEpisodeAsWatched(episode)
    }

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        presenter.setUiActionChangeListener(listener)
    }

    val tvSHowModel: TvShowModel
        get() = presenter.getTvShowModel()

    fun linkTVShowPlayerLiveData(): LiveData<MediaUrl?> = presenter.linkTVShowPlayerUrlLiveData()

    fun linkCategoryListLiveData(): LiveData<List<TvShowCategory>> = presenter.linkCategoryListLiveData()

    /**
     * Returns the presenter's LiveData unchanged. The two Int values and the map keyed by Int are
     * filled in by the presenter.
     */
    fun linkTvShowMainPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> = presenter.linkTvShowMainPageContentLiveData()

    fun linkTvShowSubCategoryPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> = presenter.linkTvShowCategoryPageContentLiveData()

    fun clearUrl() {
        presenter.clearUrl()
    }

    /**
     * Nullable because the presenter may expose no flow. Its elements have the same type that
     * handlePagingSource takes.
     */
    fun linkPagingSystem(): SharedFlow<PagingSource<BaseIdEntity>>? = presenter.linkPagingSystem()
}
