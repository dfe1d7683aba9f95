/*
 * Defines the calls a TV-show screen makes on its presenter. Commands go in through onAction,
 * doInitialAction and the episode methods, and results come back as LiveData holders or a paging
 * SharedFlow to observe. In the implementation shown, commands are forwarded to a use case, and
 * incoming events fill these holders.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

import kotlin.Triple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

interface TvShowPresenterUI {

    fun clearUrl()

    fun onAction(action: Action)
    /**
     * Both parameters are nullable; the implementation shown ignores the call unless both are
     * non-null.
     */
    fun initDataVodType(viewModelScope: CoroutineScope?, basePresenter: BasePresenter?)
    fun doInitialAction(viewModelScope: CoroutineScope, state: TvShowModel.GlobalTvShowModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection?)

    /**
     * Typed as read-only LiveData, though the implementation returns its MutableLiveData.
     */
    fun linkAdditionalTvShowsLiveData(): LiveData<List<TvShow>?>
    fun switchSelectedEpisode(episode: TvShowEpisode?)

    fun linkTVShowPlayerUrlLiveData(): LiveData<MediaUrl?>

    fun markTvShowEpisodeAsWatched(episode: TvShowEpisode)
    /**
     * The listener receives only the events that the presenter does not route to one of its own
     * holders.
     */
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?)

    fun clearAll()

    fun getTvShowModel(): TvShowModel
    /**
     * Callers must handle a null result.
     */
    fun linkPagingSystem(): SharedFlow<PagingSource<BaseIdEntity>>?

    fun linkCategoryListLiveData(): SingleLiveData<List<TvShowCategory>>

    /**
     * Both content methods use the same Triple shape; they differ only in which event fills them.
     */
    fun linkTvShowMainPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>>
    fun linkTvShowCategoryPageContentLiveData(): LiveData<Triple<Int, Map<Int, List<Vod>>, Int>>
}
