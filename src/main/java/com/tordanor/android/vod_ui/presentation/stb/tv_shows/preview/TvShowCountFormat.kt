package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.content.Context
import com.tordanor.android.base_core.domain.tv_show.TvShow

/**
 * " | N seasons" for a show with seasons, " | N episodes" for one without; empty when the count is
 * unknown.
 */
fun formSeasonEpisodeCountStringWithPrefixDivider(tvShow: TvShow, context: Context): String {
    val withSeasons = tvShow.isWithSeason == true
    val count = (if (withSeasons) tvShow.seasonCount else tvShow.episodeCount) ?: return ""
    val plural = if (withSeasons) com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_seasons_count
    else com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_episodes_count
    return " | " + context.resources.getQuantityString(plural, count, count)
}
