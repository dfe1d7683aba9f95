/*
 * Wraps one ExoPlayer: it builds the player on demand, picks a DRM path per stream, applies track
 * choices through a DefaultTrackSelector and reports states and track lists to a MediaListener.
 * playNewVideo creates the player if needed and rewrites the URL. It then picks a scheme that
 * useDrmSchemes enabled and drm.la lists, and either prepares a MediaItem at once or passes DASH
 * Widevine streams to a download tracker whose drmDownloadListener prepares them later. Player
 * callbacks come back through listener, which maps states, rebuilds track maps and re-prepares
 * after live-window or expired-license errors. Views, key storage and language preferences are
 * read only when the player is built, so set them before the first playNewVideo.
 */
package com.tordanor.media_ui.players.exo

import android.content.Context
import android.graphics.Color
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Plugin
import com.tordanor.android.base_core.domain.DrmEntity
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.domain.tv_core.UrlUtils
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.MediaListener

import java.io.IOException
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.UUID

import okhttp3.OkHttpClient

/**
 * showFullExoplayerLog decides whether the logging-only analyticsListener is attached to each new
 * player. showDebugViews requires a debug text view from setExoPlayerView or setupDebugViews
 * before the first playNewVideo, because initializePlayer uses that view with !!. isNpawEnable is
 * copied into npawEnable, which controls whether init fetches the shared analytics plugin and
 * whether each new player is bound to it.
 */
class Exo2Player(
    private val context: Context,
    private val showFullExoplayerLog: Boolean = false,
    private val showDebugViews: Boolean = false,
    isNpawEnable: Boolean
) {
    /**
     * These URI schemes get special handling in playNewVideo. A udp stream may use the
     * MARLIN/EXPRESS_PLAY path, while an rtmp stream is refused whenever a DrmList is passed.
     */
    private val udp: String = "udp"
    private val rtmp: String = "rtmp"
    private var eventDispatcher: DrmSessionEventListener.EventDispatcher = DrmSessionEventListener.EventDispatcher()
    private var npawEnable: Boolean = isNpawEnable
    private var simpleExoPlayerView: PlayerView? = null

    private var debugViewHelper: DebugTextViewHelper? = null
    private var debugTextView: AppCompatTextView? = null
    /**
     * Null until the first initializePlayer and again after release(). The public controls use ?.
     * on it, so they do nothing while no player exists.
     */
    private var player: ExoPlayer? = null

    private var renderersFactory: RenderersFactory? = null
    private var youboraPlugin: Plugin? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * The value "OFF" disables the matching audio renderer or text track type in
     * createTrackSelector. Any other value is passed on as the preferred language.
     */
    private var prefAudioLang: String? = null
    private var prefSubtitlesLang: String? = null
    /**
     * These keys are set by selectTrack or saveLastSelectedTracksData. When a new player is built,
     * a non-null key takes precedence over prefAudioLang or prefSubtitlesLang as the preferred
     * language.
     */
    private var lastAudioSelectedIndex: String? = null
    private var lastSubtitleSelectedIndex: String? = null
    private var qaDebugMediaEventListener: QADebugMediaEventListener? = null
    /**
     * Copied from each playNewVideo call and applied to the player before the new MediaItem is
     * set.
     */
    private var playWhenReady: Boolean = false
    /**
     * Set from each downloaded license result and cleared at the start of every playNewVideo. On
     * an expired-license error it is handed to removeDrmLicense, which sends nothing when it is
     * null.
     */
    private var lastDrmPsshKId: String? = null
    private var drmKeySetIdStorage: DrmKeySetIdStorage? = null

    private var mediaListener: MediaListener? = null

    private var widevineDownloadTracker: WidevineDownloadTracker? = null

    /**
     * Assigned in init and shared by the media source factory, the Widevine download tracker and
     * the license validity check. Several of these uses dereference it with !!.
     */
    private var httpDataSourceFactory: HttpDataSource.Factory? = null

    // drm model area
    private val drmSchemesSet: HashSet<DrmScheme> = HashSet()
    /**
     * Shared by every state callback. refreshMediaListenersMethod appends the state text to it and
     * logs its whole content.
     */
    private val stringBuilder: StringBuilder = StringBuilder()

    /**
     * This block must stay above the tordanorDataSourceFactory property, because property
     * initializers run in declaration order. Here it builds httpDataSourceFactory before that
     * factory captures it. listener, analyticsListener and drmDownloadListener are declared
     * further down and are still unset at this point, so the player must not be built from here.
     */
    init {
        init(context)
    }

    /**
     * One media source factory serves this object's whole lifetime. playNewVideo sets its mode on
     * every path that builds a MediaItem, so the mode set last applies to the next prepare.
     */
    private var tordanorDataSourceFactory: TordanorDataSourceFactory = TordanorDataSourceFactory(context, httpDataSourceFactory)

    /**
     * Builds one OkHttp-backed HTTP factory with the bandwidth meter as its transfer listener. The
     * shared analytics plugin is fetched only when npawEnable is true.
     */
    private fun init(context: Context) {
        SPlog.d("PlayerActivity", "init: ")
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        httpDataSourceFactory = buildHttpDataSourceFactory(bandwidthMeter, context)

        if (npawEnable) {
            youboraPlugin = YouboraConfigManager.youboraPlugin
        }
    }

    /**
     * Builds the player only when none exists; later calls just update playWhenReady. Track
     * selector parameters are computed from the language fields at build time only, so changes
     * made through setExoPlayerDefaultParams reach playback only after release() and a new
     * playNewVideo. Always returns true.
     */
    private fun initializePlayer(): Boolean {
        SPlog.d("PlayerActivity", "initializePlayer: $player")
        if (player == null) {
            renderersFactory = DefaultRenderersFactory(context.applicationContext)

            trackSelector = DefaultTrackSelector(context)
            // The parameters are set before the player is built, so the first track selection
            // already honours the language and disabled-type settings.
            trackSelector!!.setParameters(createTrackSelector(prefAudioLang, prefSubtitlesLang))

            player = ExoPlayer.Builder(context, renderersFactory!!)
                .setMediaSourceFactory(tordanorDataSourceFactory)
                .setTrackSelector(trackSelector!!)
                .build()

            val defaultTrackSelectionParameters: TrackSelectionParameters? =
                player!!.trackSelectionParameters.buildUpon().build()
            defaultTrackSelectionParameters?.let { player?.setTrackSelectionParameters(it) }

            // listener drives state reporting, track lists and error recovery. The EventLogger
            // below is attached on every build, independent of showFullExoplayerLog.
            player?.addListener(listener)
            if (showFullExoplayerLog) player!!.addAnalyticsListener(analyticsListener)
            player?.addAnalyticsListener(EventLogger(trackSelector))
            // The true argument lets the player handle audio focus for these attributes.
            player?.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player?.setPlayWhenReady(playWhenReady)
            // The view is bound only here. A PlayerView supplied through setExoPlayerView after
            // the player exists is stored but not attached until a new player is built.
            simpleExoPlayerView?.setPlayer(player)
            // A new tracker is created for each player. Its listener, drmDownloadListener,
            // prepares the MediaItem that comes back with a downloaded license.
            widevineDownloadTracker = WidevineDownloadTracker(httpDataSourceFactory!!, drmDownloadListener)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                (simpleExoPlayerView?.videoSurfaceView as? SurfaceView)?.holder?.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                    }
                })
            }

            // DebugTextViewHelper needs a real text view; with showDebugViews on and no view
            // supplied, the !! throws here.
            if (showDebugViews) {
                debugViewHelper = DebugTextViewHelper(player!!, debugTextView!!)
                debugViewHelper!!.start()
            }

            // The adapter wraps the newly built player, so the plugin follows the current instance
            // after a release and rebuild.
            if (npawEnable) {
                val adapter: Exoplayer2Adapter = Exoplayer2Adapter(player as ExoPlayer)
                youboraPlugin?.setAdapter(adapter)
            }
        } else {
            // A reused player only takes the new playWhenReady. Selector parameters, the view
            // binding and the listeners stay as they were when it was built.
            player?.setPlayWhenReady(playWhenReady)
        }
        // Below Android P the SurfaceView holder is told to take its size from layout on every
        // call, including calls that reuse the player.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ((simpleExoPlayerView?.videoSurfaceView) as? SurfaceView)?.holder?.setSizeFromLayout()
        }
        return true
    }

    /**
     * The "OFF" tests read the fields, while the languages applied come from the arguments;
     * initializePlayer passes those same fields, so both agree there. Audio "OFF" disables the
     * audio renderer, and subtitle "OFF" adds the text type to the disabled types. Example:
     * prefAudioLang "deu", no saved audio key and prefSubtitlesLang "OFF" give preferred audio
     * "deu" and no text tracks.
     */
    private fun createTrackSelector(prefAudioLang: String?, prefSubtitlesLang: String?): DefaultTrackSelector.Parameters {
        val paramsBuilder = DefaultTrackSelector.ParametersBuilder(context)

        val disabledIndexes: MutableSet<Int> = LinkedHashSet()
        if (this.prefAudioLang != "OFF") {
            paramsBuilder.setPreferredAudioLanguage(lastAudioSelectedIndex ?: prefAudioLang)
        } else {
            paramsBuilder.setRendererDisabled(C.TRACK_TYPE_AUDIO, true)
        }
        if (this.prefSubtitlesLang != "OFF") {
            paramsBuilder.setPreferredTextLanguage(lastSubtitleSelectedIndex ?: prefSubtitlesLang)
        } else {
            disabledIndexes.add(C.TRACK_TYPE_TEXT)
        }

        // Tunneling stays off, and adaptive switching between video tracks of different MIME types
        // is allowed.
        val myParams = paramsBuilder
            .setDisabledTrackTypes(disabledIndexes)
            .setTunnelingEnabled(false)
            .setAllowVideoMixedMimeTypeAdaptiveness(true)
            .build()

        // This logs the selector's parameters as they were before myParams is applied, not the
        // values just built.
        SPlog.d(
            "Track",
            " createTrackSelector ${trackSelector?.parameters?.preferredTextLanguages} ${trackSelector?.parameters?.preferredAudioLanguages} "
        )

        return myParams
    }

    /**
     * Only stored; it is used when the next player is built with showDebugViews.
     */
    fun setupDebugViews(debugView: AppCompatTextView?) {
        debugTextView = debugView
    }

    /**
     * Call this before the first playNewVideo, because the view is bound to the player only when
     * the player is created.
     */
    fun setExoPlayerView(playerView: PlayerView, debugView: AppCompatTextView?) {
        simpleExoPlayerView = playerView
        debugTextView = debugView
    }

    /**
     * Required before any DASH Widevine stream, because downloadDashLicense passes this storage
     * with !!.
     */
    fun setDrmKeySetIdStorage(keySetIdStorage: DrmKeySetIdStorage) {
        this.drmKeySetIdStorage = keySetIdStorage
    }

    /**
     * Stores playWhenReady, makes sure a player exists, checks the URL and then chooses a DRM
     * path. The outcome is one of three: a MediaItem prepared at once, a license download that
     * prepares later through drmDownloadListener, or an ERROR state followed by stopWithReset. A
     * startPosition of null or -1 means playback starts without a seek.
     */
    fun playNewVideo(url: String?, startPosition: Long?, drm: DrmList?, playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        initializePlayer()
        // A null result from the URL check ends the call with an ERROR state and a stopped,
        // emptied player.
        val checkedVideoUrl: String? = UrlUtils.checkParamsForReplace(context, url)
        qaDebugMediaEventListener?.onDebugMediaEvent(" Start New Url ${QAUtils.shuffleQaString(url)}", null)
        // Cleared before any DRM path runs, so an expired-license error in the new stream cannot
        // remove the previous stream's key id.
        lastDrmPsshKId = null
        if (checkedVideoUrl == null) {
            mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, null)
            stopWithReset()
            return
        } else {
            // The old item is stopped only if the player is active and the URI changes; the same
            // URI keeps playing state until setMediaItem replaces it, and an idle player needs no
            // stop.
            if (player?.playbackState != Player.STATE_IDLE && Uri.parse(checkedVideoUrl) != player?.currentMediaItem?.playbackProperties?.uri) {
                stopWithReset()
            }
        }
        val uri = Uri.parse(checkedVideoUrl)

        if (drm != null) {
            // UDP is only playable with a Marlin license, RTMP never with DRM
            val noMarlinForUdp = uri.scheme == udp && drm.la?.get(DrmScheme.MARLIN.name) == null
            // Example: a udp URI whose drm.la has no MARLIN entry, or any rtmp URI, reports
            // drm_error and stops, even when a Widevine entry is present.
            if (noMarlinForUdp || uri.scheme == rtmp) {
                qaDebugMediaEventListener?.onDebugMediaEvent("DRM for UDP and RTMP not supported yet!", Color.RED)
                SPlog.e("PlayBackError", "DRM for UDP not supported yet!")
                mediaListener?.refreshMediaModel(
                    MediaModel.PlayerState.ERROR,
                    context.getString(R.string.drm_error)
                )
                stopWithReset()
                return
            }
        }

        // drm area.
        val ds = if (drm?.la != null) {
            // The when below assigns both values together. Its else branch leaves both null, which
            // sends the stream to the unsupported-device error further down.
            val drmSchemeUuid: UUID?
            val drmEntity: DrmEntity?

            when {
                // Schemes are tried in a fixed order: Marlin (udp only), then Widevine, then PlayReady. A
                // scheme is picked only if it was enabled through useDrmSchemes and the stream's
                // la map has an entry under the enum name. Marlin gets UUID_NIL, which the check
                // below keeps out of the MediaItem DRM path.
                drmSchemesSet.contains(DrmScheme.MARLIN) && uri.scheme == udp && drm.la?.get(DrmScheme.MARLIN.name) != null -> {
                    SPlog.d("DRM", " marlin ")
                    qaDebugMediaEventListener?.onDebugMediaEvent("DRM MARLIN ", Color.BLUE)
                    // UUID_NIL marks the MARLIN choice. The check after the when sends it only to
                    // the EXPRESS_PLAY branch, never into a MediaItem DRM configuration.
                    drmSchemeUuid = C.UUID_NIL
                    drmEntity = drm.la?.get(DrmScheme.MARLIN.name)
                }

                drmSchemesSet.contains(DrmScheme.WIDEVINE) && drm.la?.get(DrmScheme.WIDEVINE.name) != null -> {
                    SPlog.d("DRM", " wideVine ")
                    qaDebugMediaEventListener?.onDebugMediaEvent("DRM WIDEVINE ", Color.BLUE)
                    drmSchemeUuid = C.WIDEVINE_UUID
                    drmEntity = drm.la?.get(DrmScheme.WIDEVINE.name)
                }

                drmSchemesSet.contains(DrmScheme.PLAYREADY) && drm.la?.get(DrmScheme.PLAYREADY.name) != null -> {
                    SPlog.d("DRM", " playready ")
                    qaDebugMediaEventListener?.onDebugMediaEvent("DRM PLAYREADY ", Color.BLUE)
                    drmSchemeUuid = C.PLAYREADY_UUID
                    drmEntity = drm.la?.get(DrmScheme.PLAYREADY.name)
                }

                else -> {
                    SPlog.e("PlayBackError", " DRM in application is switched off!")
                    qaDebugMediaEventListener?.onDebugMediaEvent("DRM Error No Schema ", Color.BLUE)
                    drmSchemeUuid = null
                    drmEntity = null
                }
            }

            // Only the WIDEVINE and PLAYREADY branches can satisfy this test.
            if (drmEntity != null && drmSchemeUuid != null && drmSchemeUuid != C.UUID_NIL) {
                tordanorDataSourceFactory.setMode(TordanorDataSourceFactory.TordanorDataSourceMode.DEFAULT_MODE)
                val licenseUri = Uri.parse(drmEntity.licenseUrl)

                // Util.inferContentType goes by the URI, for example a path ending in .mpd counts
                // as DASH. DASH with Widevine goes through the license download and this branch
                // yields null, so nothing is prepared now. Any other pair, such as HLS with
                // Widevine or DASH with PlayReady, builds the MediaItem directly.
                if (Util.inferContentType(uri) == C.TYPE_DASH && drmSchemeUuid == C.WIDEVINE_UUID) {
                    SPlog.d("DRM", " playNewVideo licenseUrl ${drmEntity.licenseUrl} persistent licenseUrl ${drmEntity.drmPersistent?.drmPsshKid}")
                    downloadDashLicense(licenseUri, checkedVideoUrl, drmEntity.headers, startPosition)
                    null
                } else {
                    // The resulting MediaItem carries the license URL and headers. If a stored key
                    // id proves valid, they are replaced with a key set id configuration.
                    createNonDasNonWidevineMediaItemAndCheckLicense(uri, drmSchemeUuid, drmEntity.licenseUrl, drmEntity)
                }
            } else if (drmEntity != null && drmEntity.provider == "EXPRESS_PLAY" && uri.scheme == udp) {
                tordanorDataSourceFactory.setMode(TordanorDataSourceFactory.TordanorDataSourceMode.EXPRESSPLAY_MODE)
                tordanorDataSourceFactory.setExpressPlayDrmParam(
                    licenseUrl = drmEntity.licenseUrl,
                    iv = drmEntity.iv,
                    contentId = drmEntity.contentId
                )
                createMediaItem(uri, null, null, null)
            } else {
                SPlog.e("PlayBackError", " No supported DRM schema ")
                mediaListener?.refreshMediaModel(
                    MediaModel.PlayerState.ERROR,
                    context.getString(R.string.drm_not_supported_by_device)
                )
                stopWithReset()
                null
            }
        } else {
            // Streams without DRM reset the factory to DEFAULT_MODE, so EXPRESS_PLAY parameters
            // from the previous stream do not carry over.
            tordanorDataSourceFactory.setMode(TordanorDataSourceFactory.TordanorDataSourceMode.DEFAULT_MODE)
            createMediaItem(uri, null, null, null)
        }

        // end drm area
        ds?.let { prepare(it, startPosition) }
    }

    /**
     * Replaces the player's items with mediaItem and seeks before prepare, so loading starts at
     * the requested position. Example: startPosition 0 still seeks to 0, while -1 or null keeps
     * the item's default start.
     */
    private fun prepare(
        mediaItem: MediaItem,
        startPosition: Long?
    ) {
        player?.setMediaItem(mediaItem)
        if (startPosition != null && startPosition != -1L) {
            player?.seekTo(startPosition)
        }
        player?.prepare()
    }

    /**
     * Used for error recovery: it re-sets the current MediaItem and starts playback whatever
     * playWhenReady was. If the item has already been cleared, only the seek runs and nothing is
     * replayed.
     */
    private fun rePrepare() {
        SPlog.d("DRM", "rePrepare")
        player?.seekTo(0)
        val mediaItem = player?.currentMediaItem
        if (mediaItem != null) {
            player?.setMediaItem(mediaItem)
            player?.prepare()
            player?.play()
        }
    }

    /**
     * Schemes only accumulate; none is ever removed, so every scheme passed in any earlier call
     * stays enabled.
     */
    fun useDrmSchemes(drmSchemesForUse: Set<DrmScheme>) {
        drmSchemesSet.addAll(drmSchemesForUse)
    }

    /**
     * Only stores the two values. They take effect when initializePlayer builds a new player, not
     * on a player that already exists.
     */
    fun setExoPlayerDefaultParams(audioLang: String?, subtitleLang: String?) {
        SPlog.d(
            "Track",
            " audioLang trackSelector ${trackSelector} ${trackSelector?.parameters} $audioLang $lastSubtitleSelectedIndex subtitlesLang $subtitleLang $lastSubtitleSelectedIndex"
        )
        prefAudioLang = audioLang
        prefSubtitlesLang = subtitleLang
    }

    fun continueVideo() {
        player?.play()
    }

    /**
     * Only the player and the debug helper are dropped. The track selector, download tracker,
     * mediaListener and saved track keys stay, and the next initializePlayer replaces the selector
     * and tracker.
     */
    fun release() {
        debugViewHelper?.stop()
        debugViewHelper = null
        player?.release()
        player = null
    }

    fun pause() {
        player?.pause()
    }

    fun seekToPosition(position: Long) {
        player?.seekTo(position)
    }

    /**
     * The position is in milliseconds, narrowed from Long to Int; the result is 0 when no player
     * exists.
     */
    fun getCurrentPosition(): Int {
        return if (player != null) player?.currentPosition?.toInt()!! else 0
    }

    /**
     * Returns 0 only when no player exists; otherwise it returns the player's duration in
     * milliseconds, narrowed to Int.
     */
    fun getDuration(): Int {
        return if (player != null) player?.duration?.toInt()!! else 0
    }

    /**
     * With an existing player, the new listener first receives the current state directly as an
     * argument, so it does not wait for the next change. The field is assigned only afterwards.
     */
    fun setModelLiveData(
        mediaListener: MediaListener
    ) {
        if (player != null) refreshMediaListenersMethod(player!!.playWhenReady, player!!.playbackState, mediaListener)
        this.mediaListener = mediaListener
    }

    /**
     * Stopping and clearing the items leaves the player idle with nothing to replay, so a later
     * rePrepare finds no item.
     */
    fun stopWithReset() {
        player?.stop()
        player?.clearMediaItems()
    }

    fun mute() {
        player?.setVolume(0f)
    }

    fun unMute() {
        player?.setVolume(1f)
    }

    /**
     * True only when the volume is exactly 0f, as mute() sets it; false when no player exists.
     */
    fun isMute(): Boolean {
        return player?.volume == 0f
    }

    /**
     * Turns a track type off by adding it to the selector's disabled types, then republishes the
     * track lists. Nothing happens for a null type, for a type that is already disabled, or when
     * no selector exists. Example: disabled {} and type TEXT give disabled {TEXT}; selectTrack on
     * a TEXT track removes it again.
     */
    fun clearTrackSelection(type: TrackType?) {
        val trackIndex = if (type != null) getTrackIndexByType(type) else -1
        if (trackIndex != -1) {
            Log.d("LOG", "clearSelectionOverrides ")

            val disabledTrackTypes = trackSelector?.parameters?.disabledTrackTypes
            if (disabledTrackTypes != null && !disabledTrackTypes.contains(trackIndex)) {
                // This builds upon the current parameters, so preferred languages, overrides,
                // tunneling and mixed-MIME adaptiveness carry over; only the disabled set changes.
                val builder = trackSelector?.buildUponParameters() ?: return
                val set = mutableSetOf<Int>()
                set.addAll(disabledTrackTypes.toSet())
                set.add(trackIndex)
                val param = builder.setDisabledTrackTypes(set).build()
                trackSelector?.setParameters(param)
                // The current state is mapped again so the listener gets the new lists with it;
                // with no player, or an unmapped state, nothing is sent.
                val domainState = convertToDomainState(player?.playbackState ?: return)
                domainState?.let { refreshTracks(it) }
            }
        }
    }

    /**
     * Rebuilds all three lists from the player's current tracks and sends them with domainState.
     * Nothing is sent when no player exists.
     */
    private fun refreshTracks(domainState: MediaModel.PlayerState) {
        val rendererCount = player?.rendererCount
        val currentMappedTrackInfo = player?.currentTracks

        if (rendererCount != null && currentMappedTrackInfo != null) {
            val textTrackList = buildTrackMap(currentMappedTrackInfo)
            mediaListener?.refreshMediaModel(domainState, null, textTrackList)
        }
    }

    /**
     * These keys influence only the next player built by initializePlayer, where they take
     * precedence over the language preferences.
     */
    fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        lastAudioSelectedIndex = lastSelectedAudioIndex
        lastSubtitleSelectedIndex = lastSelectedSubIndex
    }

    fun getLastSelectedAudioIndex() = lastAudioSelectedIndex

    fun getLastSelectedSubIndex() = lastSubtitleSelectedIndex

    /**
     * Only an ExoTrackWrapper is handled. Its groupIndex indexes the player's current
     * track groups, so the track must come from the latest map built by buildTrackMap. A track
     * kept across a track change can point at a different group.
     */
    fun selectTrack(track: Track?) {
        if (track is ExoTrackWrapper) {
            // Maps the domain type to the library's track type, which is used both for the
            // disabled set and for clearing overrides.
            val trackIndex = track.trackType.let { getTrackIndexByType(it) }

            val currentMappedTrackInfo: Tracks? = player?.currentTracks
            val format: Format? = track.format
            // With no selector, the disabled set is taken as empty.
            val disabledTrackTypes = trackSelector?.parameters?.disabledTrackTypes ?: emptyList()

            if (trackIndex != null && currentMappedTrackInfo != null && format != null) {
                // Audio and text choices are remembered by their unique index so that a rebuilt
                // player prefers them; video choices are not remembered.
                when (track.trackType) {
                    TrackType.VIDEO -> {}
                    TrackType.AUDIO -> {
                        lastAudioSelectedIndex = track.getUniqueIndex()
                    }
                    TrackType.TEXT -> {
                        lastSubtitleSelectedIndex = track.getUniqueIndex()
                    }
                    else -> {}
                }

                // The override pins exactly one track of that group. The parameters then re-enable
                // the type, drop earlier overrides of the same type and add this one. Example:
                // disabled {TEXT} and a text track at group 3, track 1 give disabled {} and a text
                // override on group 3 with track [1].
                val override = TrackSelectionOverride(currentMappedTrackInfo.groups[track.groupIndex].mediaTrackGroup, listOf(track.trackIndex))
                val param = trackSelector!!.buildUponParameters()
                    .setDisabledTrackTypes(disabledTrackTypes.filter { it != trackIndex }.toSet())
                    .clearOverridesOfType(trackIndex).setOverrideForType(override)
                    .build()

                trackSelector?.setParameters(param)
            }
        }
    }

    /**
     * VIDEO, AUDIO and TEXT map to the library's matching track type constants; the result is used
     * as a key in the disabled set and for overrides.
     */
    private fun getTrackIndexByType(trackType: TrackType): Int {
        return when (trackType) {
            TrackType.VIDEO -> C.TRACK_TYPE_VIDEO
            TrackType.AUDIO -> C.TRACK_TYPE_AUDIO
            TrackType.TEXT -> C.TRACK_TYPE_TEXT
            else -> Log.e("ExoPlayer", " Unsupported track type")
        }
    }

    /**
     * Forgets the remembered choices, so the next built player falls back to prefAudioLang and
     * prefSubtitlesLang.
     */
    fun clearTrackSelectionValues() {
        lastSubtitleSelectedIndex = null
        lastAudioSelectedIndex = null
    }

    fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener) {
        this.qaDebugMediaEventListener = qaDebugMediaEventListener
    }

    /*
        Listener region
     */
    private fun refreshMediaListenersMethod(playWhenReady: Boolean, playbackState: Int, mediaListener: MediaListener?) {
        // The playWhenReady argument is only logged here. The PLAYING/STOPPED split is decided
        // inside convertToDomainState from the player's own flag. An unmapped state returns after
        // the text is appended, with nothing sent. Each mapped state goes to both the QA listener
        // and the given MediaListener.
        stringBuilder.append("playWhenReady=").append(playWhenReady).append(", playbackState=")
        val domainState = convertToDomainState(playbackState) ?: return
        SPlog.d("Player", stringBuilder.toString())
        when (domainState) {
            MediaModel.PlayerState.PREPEARING -> {
                stringBuilder.append(",PREPARING ")
                qaDebugMediaEventListener?.onDebugMediaEvent("PREPARING ")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.PREPEARING, null)
            }
            MediaModel.PlayerState.IDLE -> {
                stringBuilder.append(",STATE_IDLE ")
                qaDebugMediaEventListener?.onDebugMediaEvent("STATE_IDLE")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.IDLE, null)
            }
            MediaModel.PlayerState.ENDED -> {
                stringBuilder.append(",STATE_ENDED ")
                qaDebugMediaEventListener?.onDebugMediaEvent("STATE_ENDED")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.ENDED, null)
            }
            MediaModel.PlayerState.PLAYING -> {
                stringBuilder.append(",STATE_READY ")
                qaDebugMediaEventListener?.onDebugMediaEvent("STATE_READY ")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.PLAYING, null)
            }
            MediaModel.PlayerState.STOPPED -> {
                stringBuilder.append(",STATE_STOPPED ")
                qaDebugMediaEventListener?.onDebugMediaEvent("STATE_STOPPED ")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.STOPPED, null)
            }
            MediaModel.PlayerState.ERROR -> {
                stringBuilder.append(",STATE_ERROR ")
                qaDebugMediaEventListener?.onDebugMediaEvent("STATE_ERROR ")
                SPlog.d("Player", stringBuilder.toString())
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, null)
            }
            else -> {}
        }
    }

    /**
     * Null input or any other value gives null, which callers treat as "send nothing". Example:
     * STATE_READY while the player is paused gives STOPPED, STATE_BUFFERING gives PREPEARING, and
     * with no player READY gives STOPPED.
     */
    private fun convertToDomainState(playbackState: Int?): MediaModel.PlayerState? {
        return when (playbackState) {
            Player.STATE_IDLE -> MediaModel.PlayerState.IDLE
            Player.STATE_BUFFERING -> MediaModel.PlayerState.PREPEARING
            Player.STATE_READY -> if (player?.playWhenReady == true) MediaModel.PlayerState.PLAYING else MediaModel.PlayerState.STOPPED
            Player.STATE_ENDED -> MediaModel.PlayerState.ENDED
            else -> null
        }
    }

    /**
     * Each format is wrapped with its group and track positions, so selectTrack can rebuild an
     * override from them. The wrapper also copies the group's selection flag. Only a wrapper whose
     * isUndefined is false is added.
     */
    private fun fillListNew(type: Int, list: MutableList<Track>, trackInfo: Tracks.Group, groupIndex: Int) {
        val trackGroup = trackInfo.mediaTrackGroup
        for (trackIndex in 0 until trackGroup.length) {
            val format = trackGroup.getFormat(trackIndex)
            val exoTrackWrapper = ExoTrackWrapper(format, groupIndex, trackIndex)
            exoTrackWrapper.isSelected = trackInfo.isTrackSelected(trackIndex)
            Log.d(
                "Track", " " + "$type $format ${trackInfo.type}" + " exoTrackWrapper lang ${exoTrackWrapper.language} caption ${exoTrackWrapper.caption} track is selected ${exoTrackWrapper.isSelected} "
            )
            if (exoTrackWrapper.isUndefined == false) list.add(exoTrackWrapper)
        }
    }

    /**
     * index counts every group in tracksInfo, including types skipped here, so it matches the
     * position selectTrack reads back from currentTracks.groups. Groups other than audio, video
     * and text are ignored. All three keys are present, possibly with empty lists.
     */
    private fun buildTrackMap(tracksInfo: Tracks): HashMap<TrackType, List<Track>> {
        val map = HashMap<TrackType, List<Track>>()
        val videoList: MutableList<Track> = mutableListOf()
        val audioList: MutableList<Track> = mutableListOf()
        val textList: MutableList<Track> = mutableListOf()
        for ((index, tracks) in tracksInfo.groups.withIndex()) {
            when (tracks.type) {
                C.TRACK_TYPE_AUDIO -> {
                    fillListNew(C.TRACK_TYPE_AUDIO, audioList, tracks, index)
                }
                C.TRACK_TYPE_VIDEO -> {
                    fillListNew(C.TRACK_TYPE_VIDEO, videoList, tracks, index)
                }
                C.TRACK_TYPE_TEXT -> {
                    fillListNew(C.TRACK_TYPE_TEXT, textList, tracks, index)
                }
            }
        }

        // Video and audio keep only the first track per getUniqueIndex; the text list keeps every
        // entry, duplicates included.
        map[TrackType.VIDEO] = videoList.distinctBy { it.getUniqueIndex() }
        map[TrackType.AUDIO] = audioList.distinctBy { it.getUniqueIndex() }
        map[TrackType.TEXT] = textList
        return map
    }

    private fun removeDrmLicense(drmInitData: String?) {
        if (drmInitData != null) {
            // A null key id sends nothing. Otherwise the result carries the key id, 0L and a true
            // flag and is reported through refreshModel.
            val drmResult = DrmResult(drmInitData, null, 0L, true, null)
            refreshModel(drmResult)
        }
    }

    private fun refreshModel(licenseResult: DrmResult) {
        // With no player, or an unmapped state, the license result is dropped.
        val domainState = convertToDomainState(player?.playbackState ?: return) ?: return
        mediaListener?.refreshMediaModel(domainState, null, null, licenseResult)
    }

    /**
     * Returns the first renderer of the given type that has at least one track group in the
     * selector's mapped info. It returns -1 when nothing is mapped yet or no renderer matches.
     */
    private fun getRendererIndex(type: Int): Int {
        val info = trackSelector!!.currentMappedTrackInfo ?: return -1
        for (i in 0 until info.rendererCount) {
            val trackGroupArray = info.getTrackGroups(i)
            if (trackGroupArray.length == 0) {
                continue
            }
            if (player?.getRendererType(i) == type) {
                return i
            }
        }
        return -1
    }

    /**
     * The data source created here only confirms that an HTTP factory exists; the tracker is given
     * the factory itself. A returned MediaItem is prepared by drmDownloadListener, the listener
     * handed to the tracker in initializePlayer.
     */
    private fun downloadDashLicense(licenseUri: Uri, streamUri: String, headers: Map<String, String>?, startPosition: Long?) {
        val dataSource = httpDataSourceFactory?.createDataSource()
        if (dataSource != null)
            widevineDownloadTracker?.startWidevineDownloadDash(
                licenseUri,
                httpDataSourceFactory!!,
                streamUri,
                headers,
                startPosition,
                drmKeySetIdStorage!!,
                qaDebugMediaEventListener
            )
    }

    /**
     * First builds a MediaItem with the license URL and headers. If the entity holds a persisted
     * key id and isLicenseValid accepts it, the DRM configuration is replaced by one with only the
     * scheme and that key set id, so no license URI or headers remain.
     */
    private fun createNonDasNonWidevineMediaItemAndCheckLicense(uri: Uri, drmSchemaUuid: UUID, licenseUrl: String?, drmEntity: DrmEntity): MediaItem {
        var mediaItem: MediaItem = createMediaItem(uri, drmSchemaUuid, licenseUrl, drmEntity)
        val psshByteKid: ByteArray? = drmEntity.drmPersistent?.keyId
        if (psshByteKid != null) {
            if (WidevineDownloadTracker.isLicenseValid(licenseUrl.orEmpty(), psshByteKid, httpDataSourceFactory!!)) {
                mediaItem = mediaItem.buildUpon()
                    .setDrmConfiguration(MediaItem.DrmConfiguration.Builder(drmSchemaUuid).setKeySetId(psshByteKid).build()).build()
            }
        }
        return mediaItem
    }

    /**
     * A DRM configuration is added only when both the UUID and the entity are given, with headers
     * defaulting to an empty map. Paths that pass nulls get a plain URI item.
     */
    private fun createMediaItem(uri: Uri, drmSchemaUuid: UUID?, licenseUrl: String?, drmEntity: DrmEntity?): MediaItem {
        val mediaItemBuilder = MediaItem.Builder().setUri(uri)
        if (drmSchemaUuid != null && drmEntity != null) {
            val headers: Map<String, String> = drmEntity.headers?.toMap() ?: emptyMap()
            mediaItemBuilder.setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(drmSchemaUuid)
                    .setLicenseUri(licenseUrl)
                    .setLicenseRequestHeaders(headers)
                    .build()
            )
        }
        return mediaItemBuilder.build()
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter            A [DefaultBandwidthMeter] .
     * @param context                   The context.
     * @return A new DataSource factory.
     */
    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter, context: Context):
            HttpDataSource.Factory {
        // A new OkHttp client is built for each player wrapper. The user agent combines the app
        // context with the fixed identifier string.
        val okHttpClient = OkHttpClient.Builder().build()
        return OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent(Util.getUserAgent(context, "com.tordanor.android.base_ui"))
            .setTransferListener(bandwidthMeter)
    }

    /*
        Business region
     */

    private val drmDownloadListener = object : WidevineDownloadTracker.DownloadListener {
        // The key id is stored first, so a later expired-license error can report its removal.
        // Then the returned item, if any, is prepared at startPosition, and the license result is
        // reported with the current state; a result without an item is still reported.
        override fun onDownLoaded(startPosition: Long?, mediaItem: MediaItem?, licenseResult: DrmResult) {
            SPlog.d("DRM", " onDownLoaded mediaItem ${mediaItem?.mediaId} licenseResult ${licenseResult.drmPsshKid}")

            lastDrmPsshKId = licenseResult.drmPsshKid
            licenseResult.e?.printStackTrace()

            mediaItem?.let { prepare(mediaItem, startPosition) }
            refreshModel(licenseResult)
        }
    }

    /**
     * Initialized after the init block and before any player exists; initializePlayer attaches it
     * to each new player.
     */
    private val listener: Player.Listener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            SPlog.d("Exo2Pl onTimelineChanged", "")
            if (player?.videoFormat != null) qaDebugMediaEventListener?.onDebugMediaEvent(">Video Format: ${player?.videoFormat}")
            if (player?.videoFormat?.codecs != null) qaDebugMediaEventListener?.onDebugMediaEvent(">Video Codec: ${player?.videoFormat?.codecs}")
            if (player?.audioFormat != null) qaDebugMediaEventListener?.onDebugMediaEvent(">Audio Codec: ${player?.audioFormat}")
        }

        // Every track change republishes all three lists together with the current domain state.
        // When the state does not map, nothing is sent.
        override fun onTracksChanged(tracksInfo: Tracks) {
            val map = buildTrackMap(tracksInfo)
            convertToDomainState(player?.playbackState)?.let {
                mediaListener?.refreshMediaModel(it, null, map)
            }
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            SPlog.d("Exo2Pl onLoadingChanged", "")
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        // All state reporting passes through here. A playWhenReady change while READY also arrives
        // here and switches between PLAYING and STOPPED.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            SPlog.d("Exo2Pl onPlayerStateChanged: ", playbackState.toString())
            refreshMediaListenersMethod(playWhenReady, playbackState, mediaListener)
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            SPlog.d("Exo2Pl onShuffleModeEnabledChanged", "")
        }

        // There are four outcomes. Behind the live window, the current item is replayed. An
        // expired license reports removal of lastDrmPsshKId and then replays. The codes in
        // isDeepDrmError are recorded to the crash reporter with no ERROR sent to mediaListener.
        // Anything else sends ERROR and logs a crash line. Apart from the two replay cases, the
        // player's move to idle still reaches mediaListener through onPlayerStateChanged.
        override fun onPlayerError(error: PlaybackException) {
            SPlog.d("ExoPlayer", " player error $error")
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                SPlog.d("DRM", "isBehindLiveWindow")
                qaDebugMediaEventListener?.onDebugMediaEvent(" isBehindLiveWindow $error", Color.RED)
                rePrepare()
            } else if (PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED == error.errorCode) {
                SPlog.d("DRM", "isStoredLicenseError")
                qaDebugMediaEventListener?.onDebugMediaEvent(" isStoredLicenseError ${QAUtils.shuffleQaString(lastDrmPsshKId)} $error ", Color.RED)
                // The removal is reported before rePrepare runs. With lastDrmPsshKId null, only
                // the replay happens.
                removeDrmLicense(lastDrmPsshKId)
                rePrepare()
            } else if (isDeepDrmError(error)) {
                FirebaseCrashlytics.getInstance().recordException(error)

                qaDebugMediaEventListener?.onDebugMediaEvent(" isDrmError $error", Color.RED)
                SPlog.d("DRM", "isDrmError")
            } else {
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, null)
                val errorString = " Error:  ${error.errorCodeName} ${error.message} ${error.message}"
                qaDebugMediaEventListener?.onDebugMediaEvent(errorString, Color.RED)
                QAUtils.CrashLoggerUtils.log(context.resources.getString(R.string.exceprion_text, "", error.message))
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            SPlog.d("Exo2Pl onPositionDiscontinuity", "")
        }

        // True for seven DRM error codes. An expired license is not among them, because the branch
        // before handles it. Null or a non-PlaybackException gives false.
        private fun isDeepDrmError(exception: Exception?): Boolean {
            return (PlaybackException.ERROR_CODE_DRM_UNSPECIFIED == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR == (exception as? PlaybackException)?.errorCode
                    || PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR == (exception as? PlaybackException)?.errorCode)
        }

        // True only when the exception is not an ExoPlaybackException, or is one of the renderer
        // type, its cause is a MediaCodec.CryptoException and the current item carries a key set
        // id. Null input and any thrown exception give false.
        private fun isStoredLicenseError(exception: Exception?): Boolean {
            return if (!(exception is ExoPlaybackException && exception.type != ExoPlaybackException.TYPE_RENDERER)) {
                try {
                    if (exception?.cause != null && exception?.cause is MediaCodec.CryptoException) {
                        val isStoredLicense =
                            player?.currentMediaItem?.localConfiguration?.drmConfiguration?.keySetId != null

                        if (isStoredLicense) {
                            Log.d("DRM", " isStoredLicense = true ")
                        } else {
                            Log.d("DRM", " isStoredLicense = false ")
                        }
                        isStoredLicense
                    } else false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Logging only: each callback writes to SPlog and most also write to the QA listener, but none
     * changes player or listener state. It is attached only when showFullExoplayerLog is true.
     */
    private val analyticsListener: AnalyticsListener = object : AnalyticsListener {
        override fun onPlaybackSuppressionReasonChanged(eventTime: EventTime, playbackSuppressionReason: Int) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onPlaybackSuppressionReasonChanged $playbackSuppressionReason ")
            SPlog.d("Exo2PlayerLog ", "onPlaybackSuppressionReasonChanged")
            SPlog.d("Exo2PlayerLog playbackSuppressionReason", "\n playbackSuppressionReason $playbackSuppressionReason")
        }

        override fun onPlayerStateChanged(eventTime: EventTime, playWhenReady: Boolean, playbackState: Int) {
            SPlog.d("Exo2PlayerLog ", "onPlayerStateChanged")
            SPlog.d("Exo2PlayerLog playWhenReady", "\n playWhenReady $playWhenReady")
            SPlog.d("Exo2PlayerLog playbackState", "\n playbackState $playbackState")
        }

        override fun onPlayerError(eventTime: EventTime, error: PlaybackException) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onPlayerError $error ", Color.RED)
            try {
                SPlog.d("Exo2PlayerLog ", "onPlayerError")
                SPlog.d(
                    "Exo2PlayerLog error",
                    "\n stackTrace ${error.stackTrace}" +
                            "\n rendererException.message ${error.message} "
                )
            } catch (e: Exception) {
            }
        }

        override fun onPlaybackParametersChanged(eventTime: EventTime, playbackParameters: PlaybackParameters) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onPlaybackParametersChanged ")
            SPlog.d("Exo2PlayerLog ", "onPlaybackParametersChanged")
            SPlog.d("Exo2PlayerLog playbackParameters", "\n pitch ${playbackParameters.pitch}" + "\n speed ${playbackParameters.speed}")
        }

        // The three load callbacks log the same three groups: the window index and period id, the
        // task id with custom data and URI, and the track format's codecs and MIME types.
        override fun onLoadStarted(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onLoadStarted ")
            SPlog.d("Exo2PlayerLog ", "onLoadStarted")

            SPlog.d(
                "Exo2PlayerLog mediaLoadData",
                "\n windowIndex ${eventTime.windowIndex}" +
                        "\n mediaPeriodId ${eventTime.mediaPeriodId} "
            )

            SPlog.d(
                "Exo2PlayerLog loadEventInfo",
                "\n loadTaskId ${loadEventInfo.loadTaskId}" +
                        "\n dataSpec.customData ${loadEventInfo.dataSpec.customData}" +
                        " \n uri ${loadEventInfo.uri}"
            )

            SPlog.d(
                "Exo2PlayerLog mediaLoadData", "" +
                        "\n codecs ${mediaLoadData.trackFormat?.codecs}" +
                        "\n sampleMimeType ${mediaLoadData.trackFormat?.sampleMimeType}" +
                        " \n containerMimeType ${mediaLoadData.trackFormat?.containerMimeType}"
            )
        }

        override fun onLoadCompleted(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onLoadCompleted")
            SPlog.d("Exo2PlayerLog ", "onLoadCompleted")

            SPlog.d(
                "Exo2PlayerLog mediaLoadData",
                "\n windowIndex ${eventTime.windowIndex}" +
                        "\n mediaPeriodId ${eventTime.mediaPeriodId} "
            )

            SPlog.d(
                "Exo2PlayerLog loadEventInfo",
                "\n loadTaskId ${loadEventInfo.loadTaskId}" +
                        "\n dataSpec.customData ${loadEventInfo.dataSpec.customData}" +
                        " \n uri ${loadEventInfo.uri}"
            )

            SPlog.d(
                "Exo2PlayerLog mediaLoadData", "" +
                        "\n codecs ${mediaLoadData.trackFormat?.codecs}" +
                        "\n sampleMimeType ${mediaLoadData.trackFormat?.sampleMimeType}" +
                        " \n containerMimeType ${mediaLoadData.trackFormat?.containerMimeType}"
            )
        }

        override fun onLoadCanceled(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onLoadCanceled ")
            SPlog.d("Exo2PlayerLog ", "onLoadCanceled")

            SPlog.d(
                "Exo2PlayerLog mediaLoadData",
                "\n windowIndex ${eventTime.windowIndex}" +
                        "\n mediaPeriodId ${eventTime.mediaPeriodId} "
            )

            SPlog.d(
                "Exo2PlayerLog loadEventInfo",
                "\n loadTaskId ${loadEventInfo.loadTaskId}" +
                        "\n dataSpec.customData ${loadEventInfo.dataSpec.customData}" +
                        " \n uri ${loadEventInfo.uri}"
            )

            SPlog.d(
                "Exo2PlayerLog mediaLoadData", "" +
                        "\n codecs ${mediaLoadData.trackFormat?.codecs}" +
                        "\n sampleMimeType ${mediaLoadData.trackFormat?.sampleMimeType}" +
                        " \n containerMimeType ${mediaLoadData.trackFormat?.containerMimeType}"
            )
        }

        // wasCanceled is only logged. A failing load reaches playback handling only if the player
        // turns it into an error, which then arrives in listener.onPlayerError.
        override fun onLoadError(
            eventTime: EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onLoadError $error ", Color.RED)
            SPlog.d("Exo2PlayerLog ", "onLoadError")

            SPlog.d(
                "Exo2PlayerLog loadEventInfo",
                "\n loadTaskId ${loadEventInfo.loadTaskId}" +
                        "\n dataSpec.customData ${loadEventInfo.dataSpec.customData}" +
                        " \n uri ${loadEventInfo.uri}"
            )

            SPlog.d(
                "Exo2PlayerLog mediaLoadData", "" +
                        "\n codecs ${mediaLoadData.trackFormat?.codecs}" +
                        "\n sampleMimeType ${mediaLoadData.trackFormat?.sampleMimeType}" +
                        " \n containerMimeType ${mediaLoadData.trackFormat?.containerMimeType}"
            )

            SPlog.d("Exo2PlayerLog error", "" + "\n error ${error.message}")
            SPlog.d("Exo2PlayerLog wasCanceled", "" + "\n wasCanceled $wasCanceled")
        }

        override fun onDownstreamFormatChanged(eventTime: EventTime, mediaLoadData: MediaLoadData) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDownstreamFormatChanged ")
            SPlog.d("Exo2PlayerLog ", "onDownstreamFormatChanged")

            SPlog.d(
                "Exo2PlayerLog mediaLoadData",
                "\n dataType ${mediaLoadData.dataType}" +
                        "\n trackFormat.label ${mediaLoadData.trackFormat?.label}"
            )
        }

        override fun onUpstreamDiscarded(eventTime: EventTime, mediaLoadData: MediaLoadData) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onUpstreamDiscarded ")
            SPlog.d("Exo2PlayerLog ", "onUpstreamDiscarded")

            SPlog.d(
                "Exo2PlayerLog trackFormat",
                "" + "\n label ${mediaLoadData.trackFormat?.label}" +
                        " \n trackSelectionData ${mediaLoadData.trackSelectionData} "
            )
        }

        override fun onSurfaceSizeChanged(eventTime: EventTime, width: Int, height: Int) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onSurfaceSizeChanged width $width height $height")
            SPlog.d("Exo2PlayerLog ", "onSurfaceSizeChanged")
            SPlog.d("Exo2PlayerLog format", "" + "\n width $width" + " \n height $height ")
        }

        override fun onMetadata(eventTime: EventTime, metadata: Metadata) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onMetadata ")
            SPlog.d("Exo2PlayerLog ", "onMetadata")
        }

        override fun onAudioEnabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioEnabled ")
            SPlog.d("Exo2PlayerLog ", "onAudioEnabled")
        }

        override fun onAudioDecoderInitialized(eventTime: EventTime, decoderName: String, initializationDurationMs: Long) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioDecoderInitialized decoderName $decoderName ")
            SPlog.d("Exo2PlayerLog ", "onAudioDecoderInitialized")
            SPlog.d("Exo2PlayerLog decoderName", "" + "\n decoderName $decoderName ")
            SPlog.d("Exo2PlayerLog initializationDurationMs", "" + "\n decoderName $initializationDurationMs ")
        }

        override fun onAudioInputFormatChanged(eventTime: EventTime, format: Format) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioInputFormatChanged ")
            SPlog.d("Exo2PlayerLog ", "onAudioInputFormatChanged")
            SPlog.d("Exo2PlayerLog format", "" + "\n format ${format.label}")
        }

        // The buffer size in bytes and in milliseconds, plus the time since the last feed, is
        // logged for each underrun.
        override fun onAudioUnderrun(eventTime: EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioUnderrun ")
            SPlog.d("Exo2PlayerLog ", "onAudioUnderrun")
            SPlog.d("Exo2PlayerLog bufferSize", "" + "\n bufferSize $bufferSize")
            SPlog.d("Exo2PlayerLog bufferSizeMs", "" + "\n bufferSizeMs $bufferSizeMs")
            SPlog.d("Exo2PlayerLog elapsedSinceLastFeedMs", "" + "\n elapsedSinceLastFeedMs $elapsedSinceLastFeedMs")
        }

        override fun onAudioDisabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioDisabled ")
            SPlog.d("Exo2PlayerLog ", "onAudioDisabled")
        }

        override fun onAudioAttributesChanged(eventTime: EventTime, audioAttributes: AudioAttributes) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onAudioAttributesChanged ")
            SPlog.d("Exo2PlayerLog ", "onAudioAttributesChanged")
        }

        override fun onVideoEnabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onVideoEnabled ")
            SPlog.d("Exo2PlayerLog ", "onVideoEnabled")
        }

        override fun onVideoDecoderInitialized(eventTime: EventTime, decoderName: String, initializationDurationMs: Long) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onVideoDecoderInitialized decoderName $decoderName")
            SPlog.d("Exo2PlayerLog ", "onDownstreamFormatChanged")
            SPlog.d("Exo2PlayerLog decoderName", "" + "\n decoderName $decoderName")
            SPlog.d("Exo2PlayerLog initializationDurationMs", "" + "\n initializationDurationMs $initializationDurationMs")
        }

        override fun onVideoInputFormatChanged(eventTime: EventTime, format: Format) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onVideoInputFormatChanged ")
            SPlog.d("Exo2PlayerLog ", "onVideoInputFormatChanged")
            SPlog.d("Exo2PlayerLog format", "" + "\n label ${format.label}")
        }

        override fun onDroppedVideoFrames(eventTime: EventTime, droppedFrames: Int, elapsedMs: Long) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDecoderInitialized droppedFrames $droppedFrames")
            SPlog.d("Exo2PlayerLog ", "onDroppedVideoFrames")
            SPlog.d("Exo2PlayerLog droppedFrames", "" + "\n droppedFrames $droppedFrames")
            SPlog.d("Exo2PlayerLog elapsedMs", "" + "\n elapsedMs $elapsedMs")
        }

        override fun onVideoDisabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onVideoDisabled ")
            SPlog.d("Exo2PlayerLog ", "onVideoDisabled")
        }

        // Acquired and restored DRM events are sent in blue, like the scheme choice messages in
        // playNewVideo. Key removal and session-manager errors are sent without a color.
        override fun onDrmSessionAcquired(eventTime: EventTime) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDrmSessionAcquired ", Color.BLUE)
            SPlog.d("Exo2PlayerLog ", "onDrmSessionAcquired")
            SPlog.d("Exo2PlayerLog eventTime", "" + "\n eventTime $eventTime")
        }

        override fun onDrmSessionManagerError(eventTime: EventTime, error: Exception) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDrmSessionManagerError $error")
            SPlog.d("Exo2PlayerLog ", "onDrmSessionManagerError")
            SPlog.d("Exo2PlayerLog error", "" + "\n error ${error.message}")
        }

        override fun onDrmKeysRestored(eventTime: EventTime) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDrmKeysRestored", Color.BLUE)
            SPlog.d("Exo2PlayerLog ", "onDrmKeysRestored")
            SPlog.d("Exo2PlayerLog eventTime", "" + "\n eventTime $eventTime")
        }

        override fun onDrmKeysRemoved(eventTime: EventTime) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onDrmKeysRemoved ")
            SPlog.d("Exo2PlayerLog ", "onDrmKeysRemoved")
            SPlog.d("Exo2PlayerLog eventTime", "" + "\n eventTime $eventTime")
        }

        // Only the item's title and the transition reason are logged.
        override fun onMediaItemTransition(eventTime: EventTime, mediaItem: MediaItem?, reason: Int) {
            qaDebugMediaEventListener?.onDebugMediaEvent("onMediaItemTransition ")
            SPlog.d("Exo2PlayerLog ", "onMediaItemTransition")
            SPlog.d("Exo2PlayerLog mediaItem", "" + "\n mediaMetadata.title ${mediaItem?.mediaMetadata?.title}")
            SPlog.d("Exo2PlayerLog reason", "" + "\n reason $reason")
        }
    }
}
