package com.tordanor.android.base_core.domain.tv_show

import com.tordanor.android.base_core.domain.movie.Vod

/** An episode to continue watching, with its show and season where known. */
data class TvShowDashboardEpisode(
    val season: TvShowSeason?,
    val tvShow: TvShow?,
    val episode: TvShowEpisode,
    val tvShowId: Int,
    val tvShowName: String?
) : Vod {
    override val id: Int get() = tvShowId
    override val name: String? get() = tvShowName
}
