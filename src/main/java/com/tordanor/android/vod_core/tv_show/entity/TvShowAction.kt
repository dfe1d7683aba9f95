/*
 * Defines the closed set of TV-show action messages that implement Action, each a data class or
 * singleton object carrying the inputs for one operation. Because the base class is sealed, a when
 * over TvShowAction can list every subtype without an else branch, so adding a subtype makes such
 * exhaustive whens fail to compile until they handle it.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import kotlinx.coroutines.CoroutineScope

sealed class TvShowAction : Action {
    /**
     * Scope, presenter and state are nullable, and udpDirection defaults to null, so a caller may
     * pass null for them or omit udpDirection.
     */
    data class InitialAction(
            val scope: CoroutineScope?,
            val presenter: BasePresenter?,
            val isRequestEnable: Boolean,
            val state: TvShowModel.GlobalTvShowModelState?,
            val udpDirection: UdpDirection? = null
    ) : TvShowAction()

    /**
     * Only state and the two Boolean flags are non-null; every selection, the search string, the
     * new stack item and both categories may be absent.
     */
    data class UpdateModelAction(
            val state: TvShowModel.GlobalTvShowModelState,
            val selectedEpisode: TvShowEpisode?,
            val selectedTvShow: TvShow?,
            val selectedSeason: TvShowSeason?,
            val isNeedClearStack: Boolean,
            val searchString: String?,
            val newStackItem: NavigationItems?,
            val isTrailerActive: Boolean,
            val mainCategory: TvShowCategory?,
            val subCategory:TvShowCategory?) : TvShowAction()

    /**
     * The start position and validatingKey are plain Ints with no range checks in this class.
     */
    data class RequestContentForCategories(
            val startPosition: Int,
            val isNeedSeeAllButton: Boolean,
            val isMainCategories: Boolean,
            val validatingKey: Int
    ) : TvShowAction()

    data class RequestCategoriesAction(
            val isNeedLastAddedCategory: Boolean,
    ) : TvShowAction()

    /**
     * progressDto may be null, so a back action can be sent without any playback progress.
     */
    data class OnBackAction(
            val progressDto: VodProgressDto?
    ) : TvShowAction()

    /**
     * An object because it carries no data: every use refers to the same singleton instance.
     */
    object RequestUrlAction : TvShowAction()

    data class SelectTvShowAction(
            val tvShow: TvShow?,
            val isNeedLoadEnvironment: Boolean
    ) : TvShowAction()

    data class SelectTvShowSeason(
            val tvShowSeason: TvShowSeason?
    ) : TvShowAction()

    data class SelectTvShowEpisode(
            val tvShowEpisode: TvShowEpisode?
    ) : TvShowAction()

    /**
     * Unlike the selection actions, tvShow is non-null here, so a favorite update always names a
     * show.
     */
    data class UpdateFavoriteState(val tvShow: TvShow,
                                   val position: Int,
                                   val isRefreshEnable: Boolean): TvShowAction()

    /**
     * duration and currentPosition are nullable Longs, so an update may carry isFinished without
     * any timing values.
     */
    data class UpdateWatchedData(
            val selectTvShow: TvShow?,
            val selectedEpisode: TvShowEpisode?,
            val selectedSeason: TvShowSeason?,
            val duration: Long?,
            val currentPosition: Long?,
            val isFinished: Boolean
    ) : TvShowAction()
}
