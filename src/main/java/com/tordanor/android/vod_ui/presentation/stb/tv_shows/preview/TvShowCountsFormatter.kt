package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.content.Context
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.R

/**
 * The show's season and episode counts, each after a "  •  " divider; zero or unknown counts are
 * left out, so a show without counts gives "".
 */
fun formSeasonEpisodeCountStringWithPrefixDivider(tvShow: TvShow, context: Context): String = StringBuilder().apply {
    tvShow.seasonCount?.takeIf { it > 0 }?.let { append("  •  ").append(context.resources.getQuantityString(R.plurals.tv_show_info_dialog_seasons_count, it, it)) }
    tvShow.episodeCount?.takeIf { it > 0 }?.let { append("  •  ").append(context.resources.getQuantityString(R.plurals.tv_show_info_dialog_episodes_count, it, it)) }
}.toString()
