/*
 * Retries playback of a failed MediaAction on tordanorVideo after a fixed delay, counting attempts
 * until a limit ends the cycle. Callers set tordanorVideo, then call restartVideo on each error;
 * removeCallBacks cancels pending retries and resets the count.
 */
package com.tordanor.media_ui.players

import android.os.Handler

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_core.MediaAction

class VideoRestarter {

    private var restartCount = 0
    //restart player
    private val RESTART_VIDEO_ON_ERROR = 3_000L

    private val MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT = 30
    private val MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT_WITH_DRM = 3

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * restarts run on that thread.
     */
    private val restartVideoHandler: android.os.Handler = android.os.Handler()

    var tordanorVideo: TordanorVideo? = null
    var mediaAction: MediaAction? = null

    /**
     * Reads mediaAction when it runs, so the latest action given to restartVideo is replayed,
     * always from position 0 and auto-playing.
     */
    var restartVideoRunnable = Runnable {
        SPlog.d("NewURL", "restartPlaying action.url ${mediaAction?.url}")
        mediaAction?.let { action ->
            tordanorVideo?.playUrl(url = action.url,
                    startPosition = 0,
                    mediaId = action.mediaId,
                    mediaType = action.mediaStatisticsType,
                    drm = action.drm, playWhenReady = true,
                    name = action.name,
                    subTitle = action.subTitle
            )
        }
    }

    /**
     * With DRM, calls one and two leave a retry pending 3 s out; the third reaches 3, so
     * removeCallBacks cancels every pending retry, including the one just posted, and resets the
     * count to 0. Without DRM this happens on the 30th call. && binds tighter than ||.
     */
    fun restartVideo(mediaAction: MediaAction) {
        this.mediaAction = mediaAction
        restartVideoHandler.postDelayed(restartVideoRunnable, RESTART_VIDEO_ON_ERROR)
        restartCount++
        SPlog.d("Restart", "restartVideo restartCount=$restartCount")
        // Stop retrying once the attempt limit is reached (lower limit for DRM content)
        if (this.mediaAction?.drm != null && restartCount >= MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT_WITH_DRM ||
                restartCount >= MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT)
            removeCallBacks()

    }

    /**
     * Handler.removeCallbacks drops every queued post of this runnable, not only the latest.
     */
    fun removeCallBacks() {
        SPlog.d("Restart", "removeCallBacks")
        restartVideoHandler.removeCallbacks(restartVideoRunnable)
        restartCount = 0
    }

}
