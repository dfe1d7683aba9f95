/*
 * Plays one stream URL through the platform VideoView and its MediaPlayer, reports each state
 * change to a MediaListener as a PlayerState, and can mirror player events into a Youbora adapter.
 * playNewVideo sets the URI. The prepared callback then seeks to the start position, and the
 * seek-complete callback starts or pauses according to playWhenReady. Each MediaPlayer info event
 * rebuilds the track lists, and the first one after preparing or a seek restores the remembered
 * audio and subtitle choices or falls back to preset languages. Choices are remembered as unique
 * index strings so they can carry across streams, while MediaPlayer calls use positions in
 * trackInfoArray. A fingerprint watermark overlay is shown or hidden on request and reapplied when
 * a new stream starts.
 */
package com.tordanor.media_ui.players.def

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.TrackInfo
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.widget.RelativeLayout
import android.widget.VideoView
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.npaw.youbora.lib6.mediaplayer.VideoViewAdapter
import com.npaw.youbora.lib6.plugin.Plugin
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.Type
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintView
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.MediaView
import kotlin.math.log

/**
 * enableNPAW is read in init to decide which listeners forward events to the Youbora adapter, so
 * it must be fixed at construction.
 */
class DefPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
        private var enableNPAW: Boolean
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), MediaView {

    /**
     * mediaId and mediaType are recorded by playNewVideo and read only by isFpAvailableForContent
     * to match a watermark against the current content.
     */
    private var mediaId = 0
    private var mediaType: MediaStatisticsType? = null
    private var mediaListener: MediaListener? = null
    private var playerState: PlayerState = PlayerState.IDLE
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Positions in this list are the MediaPlayer track indexes passed to selectTrack and
     * deselectTrack. getTrackIndex finds them by indexOf, so the wrappers must hold the same
     * TrackInfo objects that were copied in here.
     */
    private var trackInfoArray = ArrayList<MediaPlayer.TrackInfo>()
    private lateinit var videoView: VideoView
    private var playWhenReady = false
    private var url: String? = null

    /**
     * Holds the de-duplicated wrappers per type that are sent to the listener, with one entry per
     * track type once tracks have been read. It is replaced by a new map on every info event.
     */
    private var trackMap: HashMap<TrackType, List<Track>> = HashMap()
    private var mute = false
    lateinit var fingerPrintView: FingerPrintView
    private var youboraPlugin: Plugin? = null
    lateinit var adapterVideoView: VideoViewAdapter

    /**
     * Set to the requested start, or 0 when none is given, by playNewVideo. It is used only when
     * the prepared stream reports a positive duration.
     */
    private var startPosition: Int = -1
    private val endPosition: Int = 2
    private var presetLangAudio: String? = null
    private var presetLangSubtitles: String? = null
    private var isDefaultTrackSelected: Boolean = false
    /**
     * Hold the TrackInfo currently selected per type so that selectTrack can deselect it before
     * choosing another one.
     */
    private var selectedText: TrackInfo? = null
    private var selectedAudio: TrackInfo? = null
    /**
     * Unique index strings of the last chosen tracks. They are set by selectTrack or
     * saveLastSelectedTracksData, read by restoreTracksSelection and clearTrackSelection, and
     * cleared by clearTrackSelectionValues.
     */
    private var lastSubtitleSelectedIndex: String? = null
    private var lastAudioSelectedIndex: String? = null
    private var isPause = false
    /**
     * Kept so that playNewVideo can show the last watermark again on the next stream. It is
     * cleared only by releasePlayer and by a hide request with id "-1".
     */
    private var lastFingerPrint: FingerPrint? = null
    /**
     * Caption handed to each DefTrackWrapper. The cast requires the application context to be
     * AppTordanor, otherwise construction throws.
     */
    private val UNDEFINED_CAPTION: String? = (context.applicationContext as AppTordanor).appDictionaryProvider.getStringFromRes("Undefined")

    lateinit var onInfoListener: MediaPlayer.OnInfoListener
    /**
     * Finishes the prepared path. After the seek to startPosition, playback starts or pauses per
     * playWhenReady, and the volume is applied again because setVolume skipped it while the state
     * was PREPEARING. playerState changes here without a refreshMediaModel call.
     */
    private val seekListener: MediaPlayer.OnSeekCompleteListener = MediaPlayer.OnSeekCompleteListener {
        videoView.visibility = View.VISIBLE
        if (playWhenReady) {
            videoView.start()
            playerState = PlayerState.PLAYING
        } else {
            videoView.pause()
            playerState = PlayerState.STOPPED
        }
        refreshMuteState()
    }

    /**
     * Makes only the first info event after preparing or after seekToPosition restore the track
     * selection. Later info events just report the rebuilt track map.
     */
    private var isNeedRestoreSelection = true

    init {
        LayoutInflater.from(context).inflate(R.layout.video_layout_defplayer, this)

        videoView = findViewById(R.id.def_player_video_view)

        // Below Android P an empty SurfaceHolder callback is registered. None of its methods react
        // to surface events.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            videoView.holder?.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {}

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(holder: SurfaceHolder) {}
            })
        }

        checkVideoViewFocus()

        // setNPAWListener runs before the listeners below. VideoView keeps one listener per event,
        // so the prepared, completion and error listeners set afterwards replace these and forward
        // to the adapter themselves when enableNPAW is true.
        if (enableNPAW) {
            setNPAWListener()
        }

        // adapterVideoView is assigned only in setupNPAWOption, which playNewVideo calls before
        // setting the URI. Because of that, it exists by the time this callback fires for a
        // stream.
        videoView.setOnPreparedListener { mp: MediaPlayer? ->
            if (enableNPAW) mp?.let { adapterVideoView.onPrepared(it) }
            isDefaultTrackSelected = false
            isNeedRestoreSelection = true
            mediaPlayer = mp
            // Info and seek listeners are attached to each newly prepared MediaPlayer, because
            // VideoView creates a new one per URI.
            mediaPlayer?.setOnInfoListener(onInfoListener)
            mediaPlayer?.setOnSeekCompleteListener(seekListener)
            if (url != null) {

                var duration: Int? = mediaPlayer?.duration

                videoView.visibility = View.VISIBLE
                // A positive duration takes the seek path, and the seek listener then starts or
                // pauses. A zero or negative duration, meaning the length is not known, starts at
                // once and reports PLAYING. On the seek path the state reported just below is
                // still PREPEARING.
                if (duration != null && duration > 0) {
                    videoView.seekTo(startPosition)
                } else {
                    videoView.start()
                    playerState = PlayerState.PLAYING
                }

                mediaListener?.refreshMediaModel(playerState)
                refreshMuteState()
            }
        }

        videoView.setOnCompletionListener {
            if (enableNPAW) adapterVideoView.onCompletion(it)
            isDefaultTrackSelected = false
            playerState = PlayerState.ENDED
            mediaListener?.refreshMediaModel(playerState)
        }

        // Returning true marks the error as handled. VideoView then shows no error dialog of its
        // own and does not call the completion listener.
        videoView.setOnErrorListener { mediaPlayer1, i, i2 ->
            if (enableNPAW) adapterVideoView.onError(mediaPlayer1, i, i2)
            playerState = PlayerState.ERROR
            mediaListener?.refreshMediaModel(playerState)
            SPlog.d("TordanorVideo", "DefPlayer OnErrorListener onVersionCheckError $url")
            true
        }

        fingerPrintView = findViewById(R.id.finger_print_view_def)

        // Rebuilds the track lists from MediaPlayer.trackInfo each time the player reports info.
        // The `what` code is not checked.
        onInfoListener = MediaPlayer.OnInfoListener { mp, what, percentage ->
            mediaPlayer = mp
            trackMap = HashMap()

            val tracksVideo = ArrayList<DefTrackWrapper>()
            val tracksAudio = ArrayList<DefTrackWrapper>()
            val tracksText = ArrayList<DefTrackWrapper>()

            try {
                val trackInfos = mediaPlayer?.trackInfo
                trackInfoArray.clear()
                if (trackInfos != null) {
                    trackInfoArray.addAll(trackInfos)
                    for (trackInfo in trackInfoArray) {
                        val trackWrapper = DefTrackWrapper(trackInfo, UNDEFINED_CAPTION)
                        when (trackWrapper.trackType) {
                            TrackType.AUDIO -> {
                                tracksAudio.add(trackWrapper)
                                Log.d("TRACKS", "track audio added ${trackWrapper.caption}")
                            }
                            TrackType.TEXT -> {
                                tracksText.add(trackWrapper)
                                Log.d("TRACKS", "track text added ${trackWrapper.caption}")
                            }
                            TrackType.VIDEO -> {
                                tracksVideo.add(trackWrapper)
                                Log.d("TRACKS", "track video added ${trackWrapper.caption}")
                            }
                            else -> {
                            }
                        }
                    }

                    // distinctBy keeps the first wrapper for each unique index. For example, two
                    // audio tracks that both yield index "a1" leave one entry in the map.
                    trackMap[TrackType.AUDIO] = tracksAudio.distinctBy { it.getUniqueIndex() }
                    trackMap[TrackType.VIDEO] = tracksVideo.distinctBy { it.getUniqueIndex() }
                    trackMap[TrackType.TEXT] = tracksText.distinctBy { it.getUniqueIndex() }
                    Log.d("TRACKS", "text tracksSize ${tracksText.size}")
                    Log.d("TRACKS", "video tracksSize ${tracksVideo.size}")
                    Log.d("TRACKS", "audio tracksSize ${tracksAudio.size}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On a failure the map still gets empty lists, so it is not empty and the finally
                // block goes on to restore the selection when one is pending.
                trackMap[TrackType.AUDIO] = ArrayList()
                trackMap[TrackType.VIDEO] = ArrayList()
                trackMap[TrackType.TEXT] = ArrayList()
            } finally {
                // The map is empty only when trackInfo was null. In that case, or when no restore
                // is pending, the listener just gets the current tracks. Otherwise
                // restoreTracksSelection runs once, reports for itself, and the flag is cleared.
                if (trackMap.isEmpty() || !isNeedRestoreSelection)
                    mediaListener?.refreshMediaModel(playerState, null, trackMap)
                else restoreTracksSelection().also { isNeedRestoreSelection = false }
            }

            true
        }
    }

    /**
     * Does nothing unless enableNPAW is true. Otherwise it takes the shared Youbora plugin and
     * attaches a new VideoViewAdapter for the current videoView, once per playNewVideo call.
     */
    private fun setupNPAWOption() {
        if (!enableNPAW) return

        youboraPlugin = YouboraConfigManager.youboraPlugin
        adapterVideoView = VideoViewAdapter(videoView)
        youboraPlugin?.adapter = adapterVideoView
    }

    private fun setNPAWListener() {
        // Set Player listeners

        videoView.setOnPreparedListener { player ->
            adapterVideoView.onPrepared(player)
            SPlog.d("NPAW", "--- Client OnPreparedListener ---")
        }
        videoView.setOnErrorListener { player, what, extra ->
            adapterVideoView.onError(player, what, extra)
            SPlog.d("NPAW", "--- Client OnErrorListener ---")
            false
        }
        videoView.setOnCompletionListener { player ->
            adapterVideoView.onCompletion(player)
            SPlog.d("NPAW", "--- Client OnCompletionListener ---")
        }
    }

    private fun checkVideoViewFocus() {
        // Makes the video surface unfocusable and drops any focus it holds, so that key focus
        // stays on other views.
        if (videoView.isFocusable) {
            videoView.isFocusable = false
            videoView.isFocusableInTouchMode = false
            if (videoView.hasFocus()) {
                videoView.clearFocus()
            }
        }
    }

    /**
     * Returns -1 when the TrackInfo is not in the current trackInfoArray.
     */
    private fun getTrackIndex(trackInfo: TrackInfo): Int {
        return trackInfoArray.indexOf(trackInfo)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        SPlog.d("SizeChange", " ViewSize w $w h $h")
        // Below Android M the surface buffer is pinned to the view's new size. Zero sizes are
        // skipped so the surface never gets a 0 dimension.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && w != 0 && h != 0) {
            videoView.holder.setFixedSize(w, h)
            invalidate()
        }
    }

    /**
     * Order matters here. The Youbora adapter is created before the URI is set, so the prepared
     * and error callbacks can use it. A null or empty URL reports ERROR and sets no URI.
     */
    override fun playNewVideo(url: String?, startPosition: Int?, drm: DrmList?, playWReady: Boolean, mediaId: Int, mediaType: MediaStatisticsType?) {
        setupNPAWOption()
        this.mediaType = mediaType
        this.mediaId = mediaId
        this.url = url
        videoView.visibility = View.INVISIBLE
        this.startPosition = startPosition ?: 0
        if (url != null && url.isNotEmpty()) {
            // playWhenReady is changed only for a valid URL. The seek and restore paths read it to
            // choose between start and pause.
            this.playWhenReady = playWReady
            videoView.setVideoURI(Uri.parse(url))
            videoView.visibility = View.VISIBLE

            playerState = PlayerState.PREPEARING
        } else {
            playerState = PlayerState.ERROR
        }

        mediaListener?.refreshMediaModel(playerState)

        // Shows the last watermark again over the new stream. isFpAvailableForContent now checks
        // it against the new mediaId and mediaType.
        lastFingerPrint?.let {
            showFingerPrintView(fingerPrint = it)
        }
    }

    override fun setMediaListener(mediaListener: MediaListener) {
        this.mediaListener = mediaListener
    }

    override fun setDefaultAudioAndSubtitlesLang(audioLang: String?, subtitleLang: String?) {
        presetLangAudio = audioLang
        presetLangSubtitles = subtitleLang
    }

    /**
     * Does nothing after stopVideo or releasePlayer, because they clear url. Setting playWhenReady
     * keeps later seeks and track restores playing.
     */
    override fun continueVideo() {
        if (url != null) {
            videoView.visibility = View.VISIBLE
            playWhenReady = true
            videoView.start()
            playerState = PlayerState.PLAYING
            mediaListener?.refreshMediaModel(playerState)
        }
    }

    /**
     * Unlike stopVideo, this also hides and forgets the watermark and reports IDLE instead of
     * STOPPED.
     */
    override fun releasePlayer() {
        fingerPrintView.visibility = View.INVISIBLE
        lastFingerPrint = null
        fingerPrintView.stopAnimation()

        videoView.visibility = View.INVISIBLE
        videoView.stopPlayback()
        playWhenReady = false
        resetUrl()
        playerState = PlayerState.IDLE
        mediaListener?.refreshMediaModel(playerState)
    }

    override fun pauseVideo() {
        playWhenReady = false
        videoView.pause()
        playerState = PlayerState.STOPPED
        mediaListener?.refreshMediaModel(playerState)
    }

    override fun stopVideo() {
        videoView.visibility = View.INVISIBLE
        videoView.stopPlayback()
        playWhenReady = false
        resetUrl()
        playerState = PlayerState.STOPPED
        mediaListener?.refreshMediaModel(playerState)
    }

    /**
     * With url null, the prepared callback, continueVideo and setVolume all skip their work.
     */
    private fun resetUrl() {
        url = null
        videoView.setVideoURI(null)
    }

    /**
     * Sets the restore flag so that the next info event reapplies the track choices. If playback
     * had ended, continueVideo restarts it, and PLAYING is reported a second time here.
     */
    override fun seekToPosition(position: Int) {
        isNeedRestoreSelection = true
        videoView.seekTo(position)
        if (playerState == PlayerState.ENDED) {
            continueVideo()
            playerState = PlayerState.PLAYING
            mediaListener?.refreshMediaModel(playerState)
        }
    }

    override fun getCurrentPosition(): Int {
        return videoView.currentPosition
    }

    override fun getDuration(): Int {
        return videoView.duration
    }

    // Maps a 0..100 amount onto a logarithmic player volume
    private fun setVolume(amount: Int) {
        // The result is 1 − log₁₀₀(100 − amount). For amount 100: log1 is 0, so the volume is 1.0.
        // For amount 90: log₁₀₀(10) = 0.5, so the volume is 0.5. For amount 0: log₁₀₀(100) = 1, so
        // the volume is 0.0.
        val log1 = (100 - amount).toDouble()
        val logVolume = (1 - (if (log1 > 0) log(log1, 100.0) else 0.0)).toFloat()
        // The gain is not sent while a new stream is preparing or after the url is cleared. The
        // prepared and seek-complete listeners apply it again.
        if (url != null && playerState != PlayerState.PREPEARING) {
            try {
                mediaPlayer?.setVolume(logVolume, logVolume)
            } catch (e: Exception) {
                SPlog.e("Player", "Def Player exception $e")
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    override fun mute() {
        mute = true
        refreshMuteState()
    }

    override fun unMute() {
        mute = false
        refreshMuteState()
    }

    /**
     * Only the full levels are used. Muted sends 0, which gives volume 0.0, and unmuted sends 100,
     * which gives 1.0.
     */
    private fun refreshMuteState() {
        if (mute) {
            setVolume(0)
        } else {
            setVolume(100)
        }
    }

    override fun isMute(): Boolean {
        return mute
    }

    /**
     * Finds the wrapper from the remembered unique index, then forgets that index even if no
     * wrapper matched. When one matched, it is deselected in the player, unflagged, and the tracks
     * are reported. Video and unsupported types change nothing.
     */
    override fun clearTrackSelection(trackType: TrackType) {
        if (mediaPlayer != null) {
            var track: DefTrackWrapper?
            when (trackType) {
                TrackType.AUDIO -> {
                    track = lastAudioSelectedIndex?.let { getTrackByUniqueIndex(it, TrackType.AUDIO) }
                    lastAudioSelectedIndex = null
                }
                TrackType.TEXT -> {
                    track = lastSubtitleSelectedIndex?.let { getTrackByUniqueIndex(it, TrackType.TEXT) }
                    lastSubtitleSelectedIndex = null
                }
                TrackType.UNSUPPORTED,
                TrackType.VIDEO -> {
                    track = null
                    Log.d("DefPlayer", "Not supported track")
                }
                else -> track = null
            }

            track?.let {
                mediaPlayer?.deselectTrack(getTrackIndex(it.trackInfo))
                it.isSelected = false
                mediaListener?.refreshMediaModel(playerState, null, trackMap)
            }
        }
    }

    /**
     * Compares with ==, so a null uniqueIndex matches only a track whose own unique index is null.
     * UNSUPPORTED, or a wrapper of another class, returns null.
     */
    private fun getTrackByUniqueIndex(uniqueIndex: String?, trackType: TrackType): DefTrackWrapper? {
        var resultTrack: Track? = null
        when (trackType) {
            TrackType.AUDIO -> {
                resultTrack =
                    trackMap[TrackType.AUDIO]?.firstOrNull { tr -> tr.getUniqueIndex() == uniqueIndex }
            }
            TrackType.TEXT -> {
                resultTrack =
                    trackMap[TrackType.TEXT]?.firstOrNull { tr -> tr.getUniqueIndex() == uniqueIndex }
            }
            TrackType.VIDEO -> {
                resultTrack =
                    trackMap[TrackType.VIDEO]?.firstOrNull { tr -> tr.getUniqueIndex() == uniqueIndex }
            }
            TrackType.UNSUPPORTED -> {
            }
        }

        return resultTrack as? DefTrackWrapper
    }

    /**
     * The listener is refreshed with trackMap even when nothing was selected, for example with no
     * player, a non-DefTrackWrapper argument, or a TrackInfo that is not found.
     */
    override fun selectTrack(newSelectedTrack: Track?) {
        if (mediaPlayer != null) {
            if (newSelectedTrack is DefTrackWrapper) {

                val selectedIndex = getTrackIndex(newSelectedTrack.trackInfo)

                SPlog.d("track", " selectTrack newSelectedIndex ${newSelectedTrack.caption} ${newSelectedTrack.getUniqueIndex()} ")

                if (selectedIndex != -1) {
                    // The previous audio track is deselected before the new one is recorded. Then
                    // the isSelected flag moves so that exactly one audio wrapper in trackMap
                    // carries it.
                    if (trackInfoArray[selectedIndex].trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        selectedAudio?.let {
                            val previous = getTrackIndex(it)
                            if (previous != -1)
                                mediaPlayer?.deselectTrack(previous)
                        }
                        lastAudioSelectedIndex = newSelectedTrack.getUniqueIndex()
                        selectedAudio = trackInfoArray[selectedIndex]
                        trackMap[TrackType.AUDIO]?.firstOrNull { tr -> tr.isSelected }?.isSelected = false
                        newSelectedTrack.isSelected = true
                    }

                    // Handles subtitle tracks the same way as audio, with the TEXT list and
                    // selectedText.
                    if (trackInfoArray[selectedIndex].trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                        selectedText?.let {
                            val previous = getTrackIndex(it)
                            if (previous != -1)
                                mediaPlayer?.deselectTrack(previous)
                        }
                        lastSubtitleSelectedIndex = newSelectedTrack.getUniqueIndex()
                        selectedText = trackInfoArray[selectedIndex]
                        trackMap[TrackType.TEXT]?.firstOrNull { tr -> tr.isSelected }?.isSelected = false
                        newSelectedTrack.isSelected = true
                    }

                    // Tracks of any other type, such as video, reach MediaPlayer.selectTrack
                    // without any bookkeeping.
                    mediaPlayer?.selectTrack(selectedIndex)
                }
            }
        }

        mediaListener?.refreshMediaModel(playerState, null, trackMap)
    }

    /**
     * Stores indexes from an earlier stream. They take effect on the next restore, when they are
     * matched against the new track lists.
     */
    override fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        lastAudioSelectedIndex = lastSelectedAudioIndex
        lastSubtitleSelectedIndex = lastSelectedSubIndex
    }

    /**
     * Reapplies track choices after preparing or a seek. Audio uses the saved unique index, and if
     * that finds no track, the first track whose normalized language equals presetLangAudio.
     * Subtitles use the saved index only when the player has no subtitle selected. A null subtitle
     * track, whether from an existing selection or from no saved match, falls through to the
     * preset-language search, where a null preset is compared as "".
     */
    private fun restoreTracksSelection() {
        try {

            var track: Track? = null
            if (lastAudioSelectedIndex != null) {
                track = getTrackByUniqueIndex(lastAudioSelectedIndex!!, TrackType.AUDIO)
            }
            val sizeAsList = trackMap[TrackType.AUDIO]?.size

            if ((track == null) && sizeAsList != null && presetLangAudio != null) {

                // Both sides pass through ExoPlayer's Util.normalizeLanguageCode, so they are
                // compared in the same normalized form.
                val normalizedValue = Util.normalizeLanguageCode(presetLangAudio!!)

                val presetTrack = trackMap[TrackType.AUDIO]?.firstOrNull {
                    it.language?.let { language -> normalizedValue == Util.normalizeLanguageCode(language) } == true
                }
                if (presetTrack is DefTrackWrapper) {
                    selectTrack(presetTrack)
                }
            }

            if (track != null) {
                selectTrack(track)
            }

            track = if ((mediaPlayer?.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) ?: -1) != -1) null else {
                getTrackByUniqueIndex(lastSubtitleSelectedIndex, TrackType.TEXT)
            }

            val sizeAsList2 = trackMap[TrackType.TEXT]?.size

            if ((track == null) && sizeAsList2 != null) {

                val normalizedValue = Util.normalizeLanguageCode(presetLangSubtitles ?: "")

                val presetTrack = trackMap[TrackType.TEXT]?.firstOrNull {
                    it.language?.let { language -> normalizedValue == Util.normalizeLanguageCode(language) } == true
                }
                if (presetTrack is DefTrackWrapper) {
                    selectTrack(presetTrack)
                }
            }

            if (track != null) {
                // The current subtitle is cleared first, so the remembered one replaces it rather
                // than being added next to it.
                clearTrackSelection(TrackType.TEXT)
                selectTrack(track)
            }

            // Playback resumes only on an active play request that has not ended. Every other case
            // pauses the player and reports STOPPED, unless it has already ended.
            if (playWhenReady && playerState != PlayerState.ENDED) {
                mediaPlayer?.start()
            } else {
                mediaPlayer?.pause()
                if (playerState != PlayerState.ENDED) playerState = PlayerState.STOPPED
            }

            mediaListener?.refreshMediaModel(playerState, null, trackMap)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    override fun getUrl(): String? {
        return url
    }

    override fun getLastSelectedAudioIndex(): String? {
        return lastAudioSelectedIndex
    }

    override fun getLastSelectedSubIndex(): String? {
        return lastSubtitleSelectedIndex
    }

    override fun clearTrackSelectionValues() {
        lastSubtitleSelectedIndex = null
        lastAudioSelectedIndex = null
    }

    override fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage) {

    }

    override fun setFingerDataStorage(fingerPrintCommonEngine: FingerPrintCommonEngine) {
        fingerPrintView.fingerPrintCommonEngine = fingerPrintCommonEngine
    }

    /**
     * The fingerprint is stored before the visibility check. A request made while the overlay is
     * not visible still gets shown by the next playNewVideo.
     */
    override fun showFingerPrintView(fingerPrint: FingerPrint) {
        lastFingerPrint = fingerPrint
        if (fingerPrintView.isViewVisible) {
            when (fingerPrint.type) {
                Type.SHOW_WATERMARK -> {
                    // When the content does not match, the overlay is cleared. The parent is still
                    // made visible below whenever the timing has no blinking setting.
                    if (isFpAvailableForContent(fingerPrint)) {
                        fingerPrintView.stopAnimation()
                        fingerPrintView.fingerPrintId = fingerPrint.id
                        fingerPrintView.fingerPrintCommonEngine?.let {
                            it.fingerPrintId = fingerPrint.id
                        }
                        fingerPrintView.isFpActive = true
                        val appearance = fingerPrint.payload.appearance
                        fingerPrintView.setFont(appearance?.font?.type)
                        fingerPrintView.setFontSize(appearance?.font?.size)
                        fingerPrintView.setDisplayMac(appearance?.displayMac)
                        fingerPrintView.setDisplayDeviceId(appearance?.displayDeviceId)
                        fingerPrintView.setText(appearance?.message)
                        fingerPrintView.setBGColor(appearance?.background?.color)
                        fingerPrintView.setViewCornerRadius(appearance?.background?.borderRadius)
                        fingerPrintView.setTextColor(appearance?.font?.color)
                        fingerPrintView.fpMessageId = fingerPrint.payload.id
                        fingerPrintView.setupOpacity(appearance?.background?.opacity)
                        fingerPrintView.setFPType(appearance?.type, appearance?.position?.horizontal, appearance?.position?.vertical, appearance?.direction)
                        fingerPrintView.setupFPBlinking(fingerPrint.payload.timing)
                    } else fingerPrintView.clearFP()
                    if (fingerPrint.payload.timing?.blinking == null) fingerPrintView.parentView?.visibility = View.VISIBLE
                }

                Type.HIDE_WATERMARK -> {
                    // lastFingerPrint was just set to this request, so this branch runs when the
                    // hide request's own id is "-1". It also forgets the stored watermark so that
                    // playNewVideo will not reshow it.
                    if (lastFingerPrint?.id == "-1") {
                        lastFingerPrint = null
                        fingerPrintView.clearFP()
                        fingerPrintView.stopAnimation()
                    }
                    // Hides the overlay only when the request targets the message currently shown,
                    // matched by payload id.
                    if (fingerPrintView.fpMessageId == fingerPrint.payload.id) {
                        fingerPrintView.clearFP()
                        fingerPrintView.visibility = View.INVISIBLE
                        fingerPrintView.stopAnimation()
                    }
                }

                else -> {
                }
            }
            fingerPrintView.parentView?.requestLayout()
            // bringToFront and a high translationZ keep the overlay drawn above the video view in
            // this layout.
            fingerPrintView.bringToFront()
            fingerPrintView.translationZ = 90f
        }
    }

    /**
     * Picks the content list that matches mediaType. TV, VOD and CATCHUP each have one, and any
     * other or null type gives false. The list must contain "*" or the mediaId as text. For
     * example, mediaId 42 with a VOD list holding "42" or "*" returns true, and a missing list
     * returns false.
     */
    private fun isFpAvailableForContent(fingerPrint: FingerPrint): Boolean {
        val fpContent = when (mediaType) {
            MediaStatisticsType.TV -> fingerPrint.payload.content?.TV_CHANNEL
            MediaStatisticsType.VOD -> fingerPrint.payload.content?.VOD
            MediaStatisticsType.CATCHUP -> fingerPrint.payload.content?.CATCHUP
            else -> null
        }
        if (fpContent == null || (!fpContent.contains("*") && !fpContent.contains(mediaId.toString()))) {
            return false
        }
        return true
    }

    override fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener) {}

    fun setTordanorVideoListener() {}
    override fun showDebugView(isShow: Boolean) {

    }
}
