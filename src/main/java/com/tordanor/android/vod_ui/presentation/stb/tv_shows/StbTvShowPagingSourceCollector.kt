/*
 * Collects paging sources from a flow and picks a target by the item class each source reports:
 * seasons or episodes. For the matching fragment adapter it clears old items, submits the new
 * source, then sets the fragment's filled or empty state. Sources of any other class are ignored.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.paging.PagingSource

import kotlinx.coroutines.flow.FlowCollector

// Routes each paging source to the season or episode adapter depending on its item class
internal class StbTvShowPagingSourceCollector(private val fragment: StbTvShowPlayerFragment) : FlowCollector<PagingSource<BaseIdEntity>> {
    override suspend fun emit(source: PagingSource<BaseIdEntity>) {
        val sourceClass = source.retrieveClass()
        if (sourceClass == TvShowSeason::class.java) {
            fragment.seasonPagingAdapter?.clear()
            // This unchecked cast holds only while retrieveClass matches the source's real item
            // type.
            fragment.seasonPagingAdapter?.submitInitialData(source as PagingSource<TvShowSeason>)

            if (!source.isEmpty()) {
                (fragment.seasonPagingAdapter?.items?.first() as TvShowSeason?)?.let {
                    fragment.setupSeasonsItemsState(it)
                }
            } else {
                fragment.setupNoSeasonsItemsState()
            }

        } else if (sourceClass == TvShowEpisode::class.java) {
            fragment.episodesPagingAdapter?.clear()
            fragment.episodesPagingAdapter?.submitInitialData(source as PagingSource<TvShowEpisode>)

            if (!source.isEmpty()) {
                (fragment.episodesPagingAdapter?.items?.first() as TvShowEpisode?)?.let {
                    fragment.setupEpisodesItemsState(it)
                }
            } else {
                fragment.setupNoEpisodeItemsState()
            }
        }
    }
}
