package com.tordanor.android.repository.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode

/**
 * Orders movies and TV show episodes in progress by when they were last watched, latest first; an
 * item with no watch time goes last.
 */
class ContinueWatchingComparator : Comparator<BaseNameEntity> {

    override fun compare(first: BaseNameEntity, second: BaseNameEntity): Int =
        lastWatchedTime(second).compareTo(lastWatchedTime(first))

    private fun lastWatchedTime(item: BaseNameEntity): Long = when (item) {
        is Movie -> item.watched_date
        is TvShowDashboardEpisode -> item.episode.watchedTime
        else -> null
    } ?: 0L
}
