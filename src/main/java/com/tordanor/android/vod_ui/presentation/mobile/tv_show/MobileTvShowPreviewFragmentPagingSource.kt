/*
 * Routes each paging source emitted for the tv show preview into the season or the episode list,
 * chosen by the element class the source reports. A season source fills the season adapter. It
 * then either shows the no-seasons state or selects a season, preferring the one stored in the
 * view model's TvShowModel over the first listed item. An episode source fills the episode adapter
 * and scrolls to the stored episode or to the top. It changes the play-from-beginning button only
 * while the selected season matches the first season.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.view.View
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.paging.PagingSource

internal fun MobileTvShowPreviewFragment.handlePagingSource(pagingSource: PagingSource<BaseIdEntity>) {
    val typeOfSource = pagingSource.retrieveClass()
    when {
        // The Class objects are compared by identity, and a source whose class matches neither
        // branch is ignored.
        typeOfSource === TvShowSeason::class.java -> {
            seasonAdapter?.submitInitialData(pagingSource as PagingSource<TvShowSeason>)
            when {
                pagingSource.isEmpty() -> setupTvShowNoSeasonsItemsState()
                else -> {
                    (seasonAdapter?.items?.first())?.run {
                        // The stored selection wins, so reopening the screen keeps the season
                        // picked earlier rather than jumping back to the first one.
                        switchSelectedSeason(viewModel.tvSHowModel.selectedSeasonItem ?: this)
                        setupTvShowSeasonsItemsState()
                    }
                }
            }
        }

        typeOfSource === TvShowEpisode::class.java -> {
            episodeAdapter?.submitInitialData(pagingSource as PagingSource<TvShowEpisode>)

            if (viewModel.tvSHowModel.selectedEpisodeItem != null) {
                // Episodes are matched by id. The result is -1 when nothing matches or items is
                // null, and then the list is not scrolled.
                val episodeIndex = episodeAdapter!!.items?.indexOfFirst { episodeFromList -> viewModel.tvSHowModel.selectedEpisodeItem?.id == episodeFromList?.id } ?: -1
                if (episodeIndex != -1) episodeRecycle?.scrollToPosition(episodeIndex)
            } else {
                episodeRecycle?.scrollToPosition(0)
            }

            val selectedSeasonId = viewModel.tvSHowModel.selectedSeasonItem?.displayNumber
            val firstDisplayNumber = seasonAdapter?.items?.filterNotNull().getFirstSeason()?.displayNumber
            when {
                pagingSource.isEmpty() -> {
                    // The button is touched only when a season is selected and its display number
                    // equals the first season's; for any other season this method leaves its
                    // visibility alone.
                    if (!selectedSeasonId.isNullOrEmpty() && selectedSeasonId == firstDisplayNumber) {
                        tvShowPlayFromBeginBtn?.visibility = View.GONE
                    }
                    setupTvShowNoEpisodesItemsState()
                }
                else -> {
                    (episodeAdapter?.items?.first())?.let { episodeData -> setupTvShowEpisodesItemsState(episodeData) }

                    if (!selectedSeasonId.isNullOrEmpty() && selectedSeasonId == firstDisplayNumber) {
                        tvShowPlayFromBeginBtn?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
