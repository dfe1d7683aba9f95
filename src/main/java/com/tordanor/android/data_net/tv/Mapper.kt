/*
 * Converts URL responses into domain playback-URL objects for live, rewind and catch-up play. Each
 * result carries the channel or catch-up programme id that the caller supplies, and the DRM data
 * is passed through as is.
 */
package com.tordanor.android.data_net.tv

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse

internal fun UrlResponse.transformToTVUrl(tvChannelId: Int): TVUrl {
    // Logs the DRM object and its la field under the DRM tag; the safe call keeps a null drm from
    // throwing here.
    SPlog.d("DRM", " UrlResponse drm=" + drm + " drm.la " + drm?.la + " ")
    return TVUrl(playbackUrl, tvChannelId, drm)
}

/**
 * Keeps the play URL, continue URL and fromSec offset from the rewind response, together with the
 * caller's channel id and the DRM data.
 */
internal fun TvRewindResponse.transformToRewindTVUrlContainer(tvChannelId: Int): RewindTVUrlContainer {
    return RewindTVUrlContainer(playUrl, continueUrl, fromSec, tvChannelId, drm)
}

/**
 * Builds the same kind of result as the live mapping, but the id it stores is a catch-up programme
 * id.
 */
internal fun UrlResponse.transformToCatchUpUrl(catchUpProgrammeId: Int): CatchUpUrl {
    return CatchUpUrl(playbackUrl, catchUpProgrammeId, drm)
}
