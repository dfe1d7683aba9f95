/*
 * View model that passes its calls to the injected TvShowPresenterUI and keeps no other state. The
 * two strategy hooks are the exception and do nothing. The presenter supplies every LiveData and
 * the paging flow, so observers see whatever the presenter publishes.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

import kotlinx.coroutines.flow.SharedFlow

class StbTvShowViewModel @Inject constructor(private var presenter: TvShowPresenterUI) : StbBaseViewModel() {

    override fun onAction(action: Action) {
        presenter.onAction(action)
    }

    /**
     * Left empty, so switching strategy has no effect here.
     */
    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        presenter.setUiActionChangeListener(listener)
    }

    fun doInitialAction(
        isRequestEnable: Boolean,
        state: TvShowModel.GlobalTvShowModelState?,
        udpDirection: UdpDirection? = null,
    ) {
        // viewModelScope is passed so that coroutines the presenter starts in it end when this
        // view model is cleared. The presenter takes state before isRequestEnable, the reverse of
        // this method's order.
        presenter.doInitialAction(viewModelScope, state, isRequestEnable, udpDirection)
    }

    fun markTvShowAsWatched(episode: TvShowEpisode) {
        presenter.markTvShowEpisodeAsWatched(episode)
    }

    /**
     * A getter with no backing field: each read asks the presenter again and returns its current
     * model.
     */
    val tvSHowModel: TvShowModel get() = presenter.getTvShowModel()

    fun linkTVShowPlayerLiveData(): LiveData<MediaUrl?> = presenter.linkTVShowPlayerUrlLiveData()

    fun linkCategoryListLiveData(): LiveData<List<TvShowCategory>?> = presenter.linkCategoryListLiveData()

    fun linkTvShowMainPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> = presenter.linkTvShowMainPageContentLiveData()

    fun linkTvShowSubCategoryPageLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>> =
        presenter.linkTvShowCategoryPageContentLiveData()

    /**
     * The presenter may return null, and then there is no flow to collect.
     */
    fun linkPagingSystem(): SharedFlow<PagingSource<BaseIdEntity>>? = presenter.linkPagingSystem()
}
