/*
 * Hosts a playback surface inside an inflated layout and forwards player calls to a MediaView that
 * setupPlayer creates, either DefPlayerView or Exo2PlayerView. setupPlayer must run before
 * setMediaListener, which dereferences mediaView unconditionally; the other forwarders do nothing
 * while no player exists. Transport calls also report start, pause, stop and play-url events to
 * the optional statGather, and playUrl refreshes the shared Youbora options before each play. As
 * the DrmKeySetIdStorage handed to the player, the view routes persistent license lookups and
 * saves to the StbMediaViewModel given through setViewModel.
 */
package com.tordanor.media_ui.players

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.plugin.Options
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.def.DefPlayerView
import com.tordanor.media_ui.players.exo.Exo2PlayerView
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.HashMap

class TordanorVideo : FrameLayout, DrmKeySetIdStorage {

    /**
     * Container inside tordanor_video_layout that receives the player view; init assigns it, so it
     * is ready before any setupPlayer call.
     */
    lateinit var placeHolder: FrameLayout
    var mediaView: MediaView? = null
    var mediaViewModel: StbMediaViewModel? = null
    /**
     * Optional statistics sink; every call on it is null-safe, so playback is unaffected when it
     * is never set.
     */
    var statGather: StatisticGather? = null
    /**
     * The program-name listener writes into this only when it is non-null; while null, program
     * name changes have no effect.
     */
    var youboraOptions: Options? = null
    private var isDefaultPlayerType: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        init()
    }

    /**
     * Called from every constructor body. Kotlin runs property initializers and init blocks after
     * the super call and before that body, so onProgramNameChangeListener and defaultCookieManager
     * already exist here.
     */
    private fun init() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.tordanor_video_layout, this, true)
        placeHolder = findViewById(R.id.tordanor_video_place_holder)
        YouboraConfigManager.addProgramNameListener(onProgramNameChangeListener)
    }

    /**
     * Each call builds a new player, adds it to placeHolder and stores it in mediaView, so later
     * forwarders and setMediaListener act on that instance.
     */
    fun setupPlayer(isDeviceDefaultPlayer: Boolean, drmSchemes: Set<DrmScheme>, showDebugView: Boolean,
                    audioLangCode: String?, subtitlesLangCode: String?,
                    showFullExoplayerLog: Boolean = false,
                    enableNPAW : Boolean) {
        isDefaultPlayerType = isDeviceDefaultPlayer
        if (isDeviceDefaultPlayer) {
            SPlog.d("Player", "Default used")
            val defPlayerView = DefPlayerView(context, null, 0, 0, enableNPAW)
            // The default player copies placeHolder's own size and is centred in it, while
            // Exo2PlayerView below fills the placeholder with MATCH_PARENT (-1) in both
            // directions.
            val params = FrameLayout.LayoutParams(placeHolder.layoutParams)
            params.gravity = Gravity.CENTER
            defPlayerView.layoutParams = params
            placeHolder.addView(defPlayerView)
            // Focus is turned off for the default player, so it cannot take key focus.
            defPlayerView.isFocusable = false
            defPlayerView.isFocusableInTouchMode = false
            mediaView = defPlayerView
        } else {
            SPlog.d("Player", "ExoPlayer used")
            val exo2PlayerView = Exo2PlayerView(context, null, 0, 0,
                    showDebugView,
                    showFullExoplayerLog, enableNPAW)
            exo2PlayerView.layoutParams = FrameLayout.LayoutParams(-1, -1)
            placeHolder.addView(exo2PlayerView)
            mediaView = exo2PlayerView
        }
        // Passing this makes the player fetch and store persistent DRM license ids through
        // getDrmKeySetId and saveDrmKeySetId below.
        mediaView?.useDrmScheme(drmSchemes, this)


        // Installs this instance's cookie manager as the process-wide default used by java.net
        // HTTP connections; the identity check skips reinstalling it, but another TordanorVideo
        // would install its own manager in its place.
        if (CookieHandler.getDefault() !== defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager)

        mediaView?.setDefaultAudioAndSubtitlesLang(audioLangCode, subtitlesLangCode)
    }

    fun isDefaultPlayerUsed(): Boolean {
        return isDefaultPlayerType
    }

    fun setViewModel(mediaViewModel: StbMediaViewModel) {
        this.mediaViewModel = mediaViewModel
    }

    /**
     * Requires setupPlayer first: mediaView!! throws NullPointerException when no player exists.
     * The wrapper reports ENDED to statGather, then forwards every state unchanged to
     * mediaListener.
     */
    fun setMediaListener(mediaListener: MediaListener) {
        mediaView!!.setMediaListener(object : MediaListener {
            override fun refreshMediaModel(playerState: MediaModel.PlayerState,
                                           errorMessage: String?,
                                           tracksMap: HashMap<TrackType, List<Track>>?,
                                           drmResult: DrmResult?) {
                if (playerState == MediaModel.PlayerState.ENDED) statGather?.onEnded()
                mediaListener.refreshMediaModel(playerState, errorMessage, tracksMap, drmResult)
            }
        })
    }

    /**
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them.
     */
    private var defaultCookieManager: CookieManager = CookieManager()

    init {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
    }

    /**
     * Refreshes the Youbora options, applies preferred languages, starts playback, then ends the
     * previous statistics session and opens a new one.
     */
    fun playUrl(url: String?,
                startPosition: Int? = null,
                mediaId: Int,
                mediaType: MediaStatisticsType?,
                drm: DrmList?,
                playWhenReady: Boolean = true,
                prefAudioLang : String? = null,
                prefSubtitlesLang : String? = null,
                name: String? = "",
                subTitle:String? = "") {

        // The options object is shared through YouboraConfigManager; it is modified for the new
        // content and stored back on the manager.
        val youboraOption = YouboraConfigManager.youboraOption

        youboraOption.setContentId(mediaId.toString())
        youboraOption.setContentResource(url)
        youboraOption.setContentDrm(drm?.la.toString())
        youboraOption.setAutoStart(playWhenReady)
        youboraOption.setContentTitle(name)
        youboraOption.setContentSubtitles(subTitle)

        YouboraConfigManager.youboraOption = youboraOption

        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)

        // Languages are set before playNewVideo so they are in place when the new stream starts.
        mediaView?.setDefaultAudioAndSubtitlesLang(prefAudioLang, prefSubtitlesLang)
        mediaView?.playNewVideo(url, startPosition = startPosition,
                drm = drm, playWReady = playWhenReady,
                mediaId = mediaId, mediaStatisticsType = mediaType)

        // onMediaStop always runs, ending the previous item's session; onGetUrl and onMediaPlayUrl
        // follow only for a real item, so a null url, a null mediaType or mediaId -1 reports only
        // the stop.
        statGather?.onMediaStop()
        if (url != null && mediaType != null && mediaId != -1) {
            statGather?.onGetUrl(mediaId.toLong(), mediaType)
            statGather?.onMediaPlayUrl()
        }

    }

    /**
     * stopVideo and releasePlayer both end the statistics session; continueVideo reports a start
     * and pauseVideo a pause, each after the player call.
     */
    fun stopVideo() {
        mediaView?.stopVideo()
        statGather?.onMediaStop()
    }

    fun continueVideo() {
        mediaView?.continueVideo()
        statGather?.onMediaStart()
    }

    fun releasePlayer() {
        mediaView?.releasePlayer()
        statGather?.onMediaStop()
    }

    fun pauseVideo() {
        mediaView?.pauseVideo()
        statGather?.onMediaPause()
    }

    fun seekToPosition(position: Int) { mediaView?.seekToPosition(position) }
    /**
     * These getters return null, and isMute returns false, while setupPlayer has not created a
     * player.
     */
    fun getCurrentPosition(): Int? = mediaView?.getCurrentPosition()
    fun getDuration(): Int? = mediaView?.getDuration()
    fun getUrl(): String? = mediaView?.getUrl()

    fun mute() { mediaView?.mute() }
    fun unMute() { mediaView?.unMute() }
    fun isMute(): Boolean = mediaView?.isMute() ?: false

    fun showDebugView(show: Boolean) { mediaView?.showDebugView(show) }

    fun selectTrack(track: Track?) {
        mediaView?.selectTrack(track)
    }

    fun clearTrackSelection(trackType: TrackType) { mediaView?.clearTrackSelection(trackType) }
    fun saveLastSelectedTracksData(lastSelectedAudioIndex : String?, lastSelectedSubIndex : String?) { mediaView?.saveLastSelectedTracksData(lastSelectedAudioIndex,lastSelectedSubIndex) }
    fun getLastSelectedAudioIndex() : String? = mediaView?.getLastSelectedAudioIndex()
    fun getLastSelectedSubIndex() : String? = mediaView?.getLastSelectedSubIndex()
    fun clearTrackSelectionValues() { mediaView?.clearTrackSelectionValues() }
    fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener) { mediaView?.setQADebugListener(qaDebugMediaEventListener) }

    /**
     * Both DRM storage calls depend on setViewModel: without a view model, lookups return null and
     * saves are dropped.
     */
    override fun getDrmKeySetId(drmPsshKid: String): DrmPersistentLicense? = mediaViewModel?.getDrmLicense(drmPsshKid)

    override fun saveDrmKeySetId(drmPersistentLicense: DrmPersistentLicense) { mediaViewModel?.insertDrmLicense(drmPersistentLicense) }

    /**
     * Pushes program name changes into youboraOptions when that field is set; otherwise the change
     * is ignored.
     */
    private val onProgramNameChangeListener = object : YouboraConfigManager.onProgramChanged {
        override fun onProgramNameChanged(name: String?) {
            youboraOptions?.let { youboraOptions->
                youboraOptions.program = name
            }
        }
    }

    /**
     * The process-wide YouboraConfigManager holds the listener only while this view is attached,
     * so a discarded player view and its context are not kept by it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        YouboraConfigManager.addProgramNameListener(onProgramNameChangeListener)
    }

    /**
     * Pairs with onAttachedToWindow, removing the listener so the manager no longer calls into a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        YouboraConfigManager.removeProgramNameListener(onProgramNameChangeListener)
    }


    /**
     * Like the other forwarders, this does nothing before setupPlayer.
     */
    fun showFingerPrint(fingerPrint: FingerPrint) {
        mediaView?.showFingerPrintView(fingerPrint)
    }

    fun setFingerDataStorage(fingerPrintCommonEngine: FingerPrintCommonEngine) {
        mediaView?.setFingerDataStorage(fingerPrintCommonEngine)
    }
}
