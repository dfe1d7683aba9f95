/*
 * Hosts an ExoPlayer PlayerView, a watermark (fingerprint) overlay and an optional debug panel in
 * one FrameLayout, and implements MediaView mostly by forwarding each call to an Exo2Player. The
 * constructor inflates the layout, configures the PlayerView and builds the Exo2Player wired to
 * that PlayerView and the debug text view. playNewVideo records the url, mediaId and mediaType,
 * and the watermark filter later reads mediaType and mediaId. The last watermark command is kept
 * so it is applied again when a new video starts, and it is cleared on release. Detaching from the
 * window pauses playback, and reattaching resumes it.
 */
package com.tordanor.media_ui.players.exo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.Type
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintView
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.MediaView

class Exo2PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    showDebugViewInPlayer: Boolean = false,
    showFullExoplayerLog: Boolean = false,
    private val enableNPAW: Boolean,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), MediaView {
    /**
     * Both lateinit players are assigned during init, so every MediaView method can use them
     * directly.
     */
    private lateinit var simpleExoPlayerView: PlayerView
    private lateinit var exo2Player: Exo2Player

    private lateinit var fingerPrintView: FingerPrintView

    /**
     * Declared nullable and touched only through safe calls, so a layout without these ids does
     * not crash the debug toggling.
     */
    private var debugLayout: ConstraintLayout? = null
    private var debugTextView: AppCompatTextView? = null

    /**
     * Set on each playNewVideo and read by isFpAvailableForContent to decide whether a watermark
     * applies; mediaId stays 0 until the first call.
     */
    private var mediaType: MediaStatisticsType? = null
    private var mediaId: Int = 0
    private var drmKeySetIdStorage: DrmKeySetIdStorage? = null

    /**
     * Most recent watermark command. It is replayed by playNewVideo and cleared by releasePlayer
     * or by a hide command while a command with id "-1" is stored.
     */
    private var lastFingerPrint: FingerPrint? = null

    /**
     * Returned by getUrl. stopVideo and releasePlayer set it to null.
     */
    private var url: String? = null
    /**
     * Set to true by playerInitial, which init already runs, so onAttachedToWindow normally takes
     * the continueVideo branch.
     */
    private var initialized = false

    init {
        SPlog.d(this@Exo2PlayerView::class.java.simpleName, "init")

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.video_layout_exoplayer2, this, true)

        simpleExoPlayerView = findViewById(R.id.player_view)
        fingerPrintView = findViewById(R.id.finger_print_view_ex)

        debugLayout = findViewById(R.id.debug_layout)
        debugTextView = findViewById(R.id.debug_text_view)

        // FILL stretches the video to the view bounds whatever its aspect ratio. Without keeping
        // content on reset, the black shutter replaces the last frame after a reset. The built-in
        // controller is off, so all control goes through the MediaView methods.
        simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        simpleExoPlayerView.setKeepContentOnPlayerReset(false)
        simpleExoPlayerView.useController = false
        simpleExoPlayerView.setShutterBackgroundColor(Color.BLACK)

        // The constructor's logging and debug flags reach the player only here. The later call
        // from onAttachedToWindow passes false for both.
        playerInitial(context, showFullExoplayerLog, showDebugViewInPlayer)
    }

    private fun playerInitial(
        context: Context,
        showFullExoplayerLog: Boolean = false,
        showDebugViewInPlayer: Boolean = false,
    ) {
        exo2Player = Exo2Player(context, showFullExoplayerLog, showDebugViewInPlayer, enableNPAW)
        exo2Player.setupDebugViews(debugTextView)
        exo2Player.setExoPlayerView(simpleExoPlayerView, debugTextView)
        initialized = true
    }

    override fun playNewVideo(url: String?, startPosition: Int?, drm: DrmList?, playWReady: Boolean, mediaId: Int, mediaType: MediaStatisticsType?) {
        this.mediaType = mediaType
        this.mediaId = mediaId
        this.url = url
        // Must run after mediaType and mediaId are assigned, because replaying the stored
        // watermark checks it against the new content.
        lastFingerPrint?.let { showFingerPrintView(it) }
        simpleExoPlayerView.requestLayout()
        // The Int start position is widened to Long, and null is passed through unchanged.
        exo2Player.playNewVideo(url, startPosition?.toLong(), drm, playWReady)
    }

    override fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage) {
        exo2Player.useDrmSchemes(drmSchemesSet)
        exo2Player.setDrmKeySetIdStorage(drmKeySetIdStorage)
        this.drmKeySetIdStorage = drmKeySetIdStorage
    }

    override fun setDefaultAudioAndSubtitlesLang(audioLang: String?, subtitleLang: String?) {
        exo2Player.setExoPlayerDefaultParams(audioLang, subtitleLang)
    }

    override fun continueVideo() {
        exo2Player.continueVideo()
    }

    override fun releasePlayer() {
        // Hiding the overlay and forgetting lastFingerPrint stops the next playNewVideo from
        // restoring this watermark. The player is stopped with a reset before it is released.
        fingerPrintView.visibility = View.INVISIBLE
        lastFingerPrint = null
        fingerPrintView.stopAnimation()
        url = null
        stopVideo()
        exo2Player.release()
    }

    override fun pauseVideo() {
        exo2Player.pause()
    }

    override fun seekToPosition(position: Int) {
        exo2Player.seekToPosition(position.toLong())
    }

    override fun getCurrentPosition(): Int {
        return exo2Player.getCurrentPosition()
    }

    override fun getDuration(): Int {
        return exo2Player.getDuration()
    }

    override fun onDetachedFromWindow() {
        SPlog.d(this@Exo2PlayerView::class.java.simpleName, "onDetachedFromWindow")
        super.onDetachedFromWindow()
        // Only pauses, keeping the player, so that onAttachedToWindow can resume it with
        // continueVideo.
        exo2Player.pause()
        fingerPrintView.visibility = View.INVISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SPlog.d(this@Exo2PlayerView::class.java.simpleName, "onAttachedToWindow initialized $initialized")
        fingerPrintView.visibility = View.INVISIBLE
        // A new player is created only while initialized is false. Otherwise the existing player
        // continues.
        if (!initialized) playerInitial(context)
        else exo2Player.continueVideo()
    }

    override fun setMediaListener(mediaListener: MediaListener) {
        exo2Player.setModelLiveData(mediaListener)
    }

    override fun stopVideo() {
        // Clearing url makes getUrl report null until the next playNewVideo.
        url = null
        exo2Player.stopWithReset()
    }

    override fun mute() {
        exo2Player.mute()
    }

    override fun unMute() {
        exo2Player.unMute()
    }

    override fun isMute(): Boolean {
        return exo2Player.isMute()
    }

    override fun clearTrackSelection(type: TrackType) {
        exo2Player.clearTrackSelection(type)
    }

    override fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        exo2Player.saveLastSelectedTracksData(lastSelectedAudioIndex, lastSelectedSubIndex)
    }

    override fun getLastSelectedAudioIndex(): String? {
        return exo2Player.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return exo2Player.getLastSelectedSubIndex()
    }

    override fun selectTrack(track: Track?) {
        exo2Player.selectTrack(track)
    }

    override fun clearTrackSelectionValues() {
        exo2Player.clearTrackSelectionValues()
    }

    override fun getUrl(): String? = url

    /**
     * VISIBLE shows the debug panel and GONE removes it from layout entirely. Nothing happens when
     * the panel was not found.
     */
    private fun showDebugLayout(showDebugViewInPlayer: Boolean) {
        if (showDebugViewInPlayer) {
            debugLayout?.visibility = VISIBLE
        } else {
            debugLayout?.visibility = GONE
        }
    }

    override fun showDebugView(show: Boolean) {
        showDebugLayout(show)
    }

    override fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener) {
        exo2Player.setQADebugListener(qaDebugMediaEventListener)
    }

    /**
     * The command is always stored first. When fingerPrintView.isViewVisible is false, only a
     * HIDE_WATERMARK whose payload id matches the shown message is acted on. When it is true,
     * SHOW_WATERMARK reconfigures the overlay and HIDE_WATERMARK clears it. Other types only get
     * the z-order update.
     */
    override fun showFingerPrintView(fingerPrint: FingerPrint) {
        lastFingerPrint = fingerPrint

        if (!fingerPrintView.isViewVisible) {
            when (fingerPrint.type) {
                Type.HIDE_WATERMARK -> {
                    // fpMessageId holds the payload id of the watermark currently configured, so a
                    // hide command for a different message leaves it alone.
                    if (fingerPrintView.fpMessageId == fingerPrint.payload.id) {
                        fingerPrintView.visibility = View.INVISIBLE
                        fingerPrintView.stopAnimation()
                    }
                }
                else -> {

                }
            }
        } else {
            when (fingerPrint.type) {
                Type.SHOW_WATERMARK -> {
                    // For a SHOW whose content list does not match the playing item, the overlay
                    // is cleared rather than left showing an older watermark.
                    if (isFpAvailableForContent(fingerPrint)) {
                        // The running animation stops before the appearance is rebuilt.
                        // setupFPBlinking then starts any new timing.
                        fingerPrintView.stopAnimation()
                        fingerPrintView.fingerPrintId = fingerPrint.id
                        fingerPrintView.isFpActive = true
                        fingerPrintView.fingerPrintCommonEngine?.fingerPrintId = fingerPrint.id
                        fingerPrintView.setFont(fingerPrint.payload.appearance?.font?.type)
                        fingerPrintView.setFontSize(fingerPrint.payload.appearance?.font?.size)
                        fingerPrintView.setDisplayMac(fingerPrint.payload.appearance?.displayMac)
                        fingerPrintView.setDisplayDeviceId(fingerPrint.payload.appearance?.displayDeviceId)
                        fingerPrintView.setText(fingerPrint.payload.appearance?.message)
                        fingerPrintView.setBGColor(fingerPrint.payload.appearance?.background?.color)
                        fingerPrintView.setViewCornerRadius(fingerPrint.payload.appearance?.background?.borderRadius)
                        fingerPrintView.setTextColor(fingerPrint.payload.appearance?.font?.color)
                        fingerPrintView.fpMessageId = fingerPrint.payload.id
                        fingerPrintView.setupOpacity(fingerPrint.payload.appearance?.background?.opacity)

                        fingerPrintView.setFPType(
                            fingerPrint.payload.appearance?.type,
                            fingerPrint.payload.appearance?.position?.horizontal,
                            fingerPrint.payload.appearance?.position?.vertical,
                            fingerPrint.payload.appearance?.direction
                        )

                        fingerPrintView.setupFPBlinking(fingerPrint.payload.timing)
                        // Without blinking the watermark stays shown permanently
                        if (fingerPrint.payload.timing?.blinking == null) {
                            fingerPrintView.parentView?.visibility = View.VISIBLE
                        }
                    } else {
                        fingerPrintView.clearFP()
                    }
                }
                Type.HIDE_WATERMARK -> {
                    // While the stored command carries id "-1", any hide also drops it, so
                    // playNewVideo will not replay it.
                    if (lastFingerPrint?.id == "-1") {
                        lastFingerPrint = null
                        fingerPrintView.clearFP()
                        fingerPrintView.stopAnimation()
                    }
                    if (fingerPrintView.fpMessageId == fingerPrint.payload.id) {
                        fingerPrintView.clearFP()
                        fingerPrintView.visibility = View.INVISIBLE
                        fingerPrintView.stopAnimation()
                    }
                }
                else -> {

                }
            }

            // bringToFront plus a raised translationZ keep the overlay drawn above the PlayerView
            // sibling after each update.
            fingerPrintView.parentView?.requestLayout()
            fingerPrintView.bringToFront()
            fingerPrintView.translationZ = 90f
        }
    }

    override fun setFingerDataStorage(fingerPrintCommonEngine: FingerPrintCommonEngine) {
        fingerPrintView.fingerPrintCommonEngine = fingerPrintCommonEngine
    }

    /**
     * The mediaType of the current playback selects which content id list applies. Example:
     * mediaType VOD with mediaId 42 returns true if content.VOD holds "42" or "*", and the
     * TV_CHANNEL list is ignored. A null or other mediaType, or a null list, yields false.
     */
    private fun isFpAvailableForContent(fingerPrint: FingerPrint): Boolean {
        val content = fingerPrint.payload.content

        val availableContentIds = when(mediaType) {
            MediaStatisticsType.TV -> content?.TV_CHANNEL
            MediaStatisticsType.VOD -> content?.VOD
            MediaStatisticsType.CATCHUP -> content?.CATCHUP
            else -> null
        }

        // "*" marks the watermark as applicable to every item of the content type
        return availableContentIds?.contains("*") == true || availableContentIds?.contains(mediaId.toString()) == true
    }
}
