/*
 * Routes each paging source emitted on the flow to the preview fragment by the element class it
 * reports: shows go to the pager adapter, seasons to the season adapter and episodes to the
 * episode adapter. After each submit it switches the fragment between its populated and empty
 * states for that level. Show data also refreshes the list and hides the progress view. An empty
 * favourites list sends the user home instead of showing an empty state.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.View
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import kotlinx.coroutines.flow.FlowCollector

internal class StbTvShowPreviewFragmentLinkDataCollector<T : Any>(private val fragment: StbTvShowPreviewFragment) :
    FlowCollector<PagingSource<BaseIdEntity>> {

    /**
     * The match is on the exact Java class from retrieveClass; any other class does nothing, and
     * each branch's unchecked cast relies on that class matching the source's items.
     */
    override suspend fun emit(value: PagingSource<BaseIdEntity>) {
        when (value.retrieveClass()) {
            TvShow::class.java -> {
                fragment.pagerAdapter?.submitInitialData(value as PagingSource<TvShow>)
                // This runs after submitInitialData so the items reflect the new source; null
                // entries are dropped before setUpList sees them.
                fragment.pagerAdapter?.items?.filterNotNull()?.let { fragment.setUpList(it) }

                fragment.progress?.visibility = View.GONE

                // Only the favourites data type navigates to HOME on empty; every other empty type
                // shows the no-items state.
                if (value.isEmpty()) {
                    when (value.getDataType()) {
                        SourceDataType.TvShowFavoriteType -> fragment.router?.moveTo(NavigationItems.HOME, false)
                        else -> fragment.setupNoTvShowItemsState()
                    }
                } else {
                    // The plain let runs even when the adapter or its items are null, so
                    // setupTvShowItemsState then receives null.
                    fragment.pagerAdapter?.items.let {
                        val item = if (!it.isNullOrEmpty()) {
                            it.first()
                        } else {
                            null
                        }
                        fragment.setupTvShowItemsState(item)
                    }
                }

                // This is outside the if/else, so the recommended button is updated whether or not
                // the list is empty.
                fragment.setupRecommendedBtnVisibility()
            }
            TvShowSeason::class.java -> {
                fragment.seasonPagingAdapter?.submitInitialData(value as PagingSource<TvShowSeason>)
                if (!value.isEmpty()) {
                    // Only the first season is selected. If items returns null, no season
                    // state is set up.
                    fragment.seasonPagingAdapter?.items?.let { it.first() as TvShowSeason? }?.let { fragment.setupSeasonItemsState(it) }
                } else {
                    fragment.setupNoSeasonsItemsState()
                }
            }
            TvShowEpisode::class.java -> {
                // The poster URL is set only when the presenter is an
                // StbTvShowEpisodeItemPresenter; the show's landscape image stands in for a season
                // poster.
                fragment.episodePagingAdapter?.submitInitialData(value as PagingSource<TvShowEpisode>)
                (fragment.episodePagingAdapter?.presenter as? StbTvShowEpisodeItemPresenter)?.seasonPosterUrl = fragment.viewModel.tvSHowModel.selectedTvShowItem?.landscapeImageUrl
                // The header is set up before, and regardless of, the choice between the populated
                // and empty episode states.
                fragment.setupEpisodesHeader()
                if (!value.isEmpty()) {
                    fragment.setupEpisodesItemsState()
                } else {
                    fragment.setupNoEpisodeItemsState()
                }
            }
        }
    }
}
