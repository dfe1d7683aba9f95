/*
 * Base screen for mobile video players. It finds the StbMediaFragment child tagged MEDIA_STB,
 * wraps its view with a MobileMediaControlDrawer, and moves the video, shutter and controls
 * between a small container and a full-screen container. Drawer gestures go through
 * controlEventListener to the open on* methods, which drive the child's controller. Player state
 * changes come back through mediaPlayerStateListener to the PlayerEventProvider methods, which
 * update the drawer, shutter and preloader. urlHandler decides where a fetched URL plays: on a
 * cast receiver, locally, or not at all behind a geo-block message. onStop stops playback, the
 * next onResume restores it, and onPause reports the watched position.
 */
package com.tordanor.media_ui.presentation.mobile

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.UdpObject
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.cast.getImgUrl
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.presentation.FeatureDataProvider
import com.tordanor.media_ui.presentation.PlayerEventProvider
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"

const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"

/**
 * It is Abstract class for Video Player
 * It includes:
 * Media Fragment;
 * Media Controls Drawer;
 * Google CAST functionality;
 * Some Player life cycle functionality;
 * Players base events support(Set in PlayerEventProvider)
 */
abstract class MobileBasePlayerFragment<T : MobileBaseViewModel> :
    MobileBaseMvvmFragment<T>(),
    FeatureDataProvider,
    MobileMediaEventProvider,
    PlayerEventProvider {

    /**
     * Series title sent to a cast device for a trailer that has no cast subtitle. onViewCreated
     * replaces it with the localized string.
     */
    protected var trailerNote: String = " (Trailer)"
    /**
     * Found by tag in onViewCreated. It is null if no child is registered under MEDIA_STB or the
     * child is of another type, and then every player call below does nothing.
     */
    protected var mediaFragment: StbMediaFragment? = null
    /**
     * Set in onStop and cleared in onResume after the video is restored. This way a restore
     * follows only a real stop, not a plain pause.
     */
    protected var onStopped: Boolean = false

    //Abstract custom UI part

    abstract fun provideMediaViews(rootView: View) // View including media views

    abstract fun provideDescriptionViews(rootView: View) // View including description views

    /**
     * Set by provideMediaViews. It is also the drawer's parent when no small container exists.
     * onDestroyView empties it and clears it.
     */
    protected var fullScreenMediaContainer: ViewGroup? = null
    /**
     * Null on layouts that have only a full-screen player; setupFullScreen and setupSmallScreen
     * then do not move any views.
     */
    protected var smallMediaContainer: ViewGroup? = null
    /**
     * Shown over the video with a message on error or geo block, and hidden once the player is
     * playing or stopped.
     */
    protected var shutter: TextView? = null
    protected var preloader: ProgressBar? = null
    protected var mediaControlDrawer: MobileMediaControlDrawer? = null

    private val moveToNextBlockedListener: () -> Unit = { moveToNext() }

    private val moveToPreviousBlockedListener: () -> Unit = { moveToPrevious() }

    /**
     * Used when a cast session connects, to load the current item without requesting a new URL. A
     * null value blocks that cast load.
     */
    abstract fun getPlaybackUrlDirectly(): String?

    abstract fun getPlayerType(): PlayerType

    /**
     * Logo for the cast metadata. A null value stops both cast load paths from loading anything.
     */
    abstract fun getSelectItemLogoUrl(): String?

    open fun isPlayerEnable(): Boolean = true

    /**
     * The order of these steps matters. The child and its state listener must be in place before
     * provideMediaViews and provideMediaDrawer, because the drawer reads the child's view model
     * and attaches a touch listener to the child's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trailerNote = getString(
            R.string.tv_show_player_trailer_note
        )
        mediaFragment =
            childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        // Stops any playback left in the child before the views are rebuilt. onStopped is cleared
        // so the next onResume does not run a restore.
        mediaFragment?.controller?.systemStop()
        onStopped = false

        provideMediaViews(view)
        provideMediaDrawer()
        provideDescriptionViews(view)
        provideUdpListener()
    }

    open fun provideMediaDrawer() {
        // Prefers the small container. The !! throws if provideMediaViews left both containers
        // null.
        val container = smallMediaContainer ?: fullScreenMediaContainer!! // force by logic
        mediaControlDrawer =
            MobileMediaControlDrawer(
                container,
                mediaDataHolder,
                mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false,
                updateDeviceBtnClickListener = {
                    mediaFragment?.provideViewModel()?.sendUdpMessage("ping")
                }
            )
        // The drawer's frame goes into the same container the drawer was built with;
        // setupFullMediaView and setupSmallMediaView move it later.
        container.addView(mediaControlDrawer!!.globalFrame)
        mediaControlDrawer!!.controlEventListener = controlEventListener
        // Touches on the video view are passed to the drawer's gesture detector. When there is no
        // drawer or no detector, the listener returns false and the event falls through.
        mediaFragment?.view?.setOnTouchListener { v, event ->
            var res = false
            res = mediaControlDrawer?.gestureDetector?.onTouchEvent(event) ?: false
            return@setOnTouchListener res
        }

        // The debug flag is checked for each message, so a message appears in the drawer only
        // while the child's view model has the debug view switched on.
        mediaFragment?.setQADebugListener(
            object : QADebugMediaEventListener {
                override fun onDebugMediaEvent(message: String, color: Int?) {
                    val show =
                        mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false
                    if (show)
                        mediaControlDrawer?.qaLogText(message, color)
                }
            }
        )
    }

    /**
     * Each device that is reported is logged and added to the drawer, where the user can pick it
     * as a UDP target. This does nothing if the child or its view model is missing.
     */
    fun provideUdpListener() {
        mediaFragment?.provideViewModel()?.initUdpListener(
            object : UdpListener {
                override fun onDeviceReceived(deviceInfo: DeviceInfo) {
                    SPlog.d("_Udp_device", deviceInfo.deviceName)
                    mediaControlDrawer?.addDevice(deviceInfo)
                }

                override fun onDeviceListRecive(devices: List<String>) {
                }
            }
        )
    }

    /**
     * Passed to the drawer when it is built. It asks the child's controller on every call, so it
     * always reflects the current media. It is open so subclasses can supply other data.
     */
    open val mediaDataHolder: MediaDataHolder =
        object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.getCurrentMediaCondition() ?: null
            }
        }

    open fun showDebugViews(isShow: Boolean) {
        if (isShow) mediaFragment?.controller?.showDebugViews() else
            mediaFragment?.controller?.hideDebugViews()
    }

    /**
     * Forwards drawer events to this fragment's open methods, so subclasses change behaviour by
     * overriding those methods rather than this object. Device selection instead sends a UDP play
     * event.
     */
    private val controlEventListener = object : MobileMediaControlDrawer.ControlEventListener {
        override fun onChannelUp() {
            this@MobileBasePlayerFragment.onChannelUp()
        }

        override fun onChannelDown() {
            this@MobileBasePlayerFragment.onChannelDown()
        }

        override fun onNext() {
            this@MobileBasePlayerFragment.onNext()
        }

        override fun onPrevious() {
            this@MobileBasePlayerFragment.onPrevious()
        }

        override fun onUserSeekNavigationFinished(progress: Long) {
            this@MobileBasePlayerFragment.onUserSeekNavigationFinished(progress)
        }

        override fun onPlayPause(isPlay: Boolean) {
            this@MobileBasePlayerFragment.onPlayPause(isPlay)
        }

        override fun onAudioTrackSelected(track: Track?) {
            this@MobileBasePlayerFragment.onAudioTrackSelected(track)
        }

        override fun onUdpDeviceSelected(devInfo: DeviceInfo?) {
            sendUdpMediaStartEvent(devInfo)
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            this@MobileBasePlayerFragment.onSubtitlesTrackSelected(track)
        }

        override fun onShowingLRewindTimeProgressIsFull() {
            this@MobileBasePlayerFragment.onShowingLRewindTimeProgressIsFull()
        }

        override fun isPrevEnabled(): Boolean {
            return isPrevItemEnable()
        }

        override fun isNextEnabled(): Boolean {
            return isNextItemEnable()
        }

        override fun onVolumeDisable() {
            this@MobileBasePlayerFragment.onVolumeDisable()
        }

        override fun onVolumeEnable() {
            this@MobileBasePlayerFragment.onVolumeEnable()
        }

        override fun onFullScreen() {
            this@MobileBasePlayerFragment.onFullScreen()
        }

        override fun onSmallScreen() {
            this@MobileBasePlayerFragment.onSmallScreen()
        }

        override fun onStartTrackingTouch() {
            this@MobileBasePlayerFragment.onStartTrackingTouch()
        }

        override fun qaShowDebugViews(show: Boolean) {
            showDebugViews(show)
        }
    }

    /**
     * Channel and item navigation are ignored while a trailer plays; this applies to all four
     * navigation methods.
     */
    open fun onChannelUp() {
        if (!isItemTrailer()) moveToNext()
    }

    open fun onChannelDown() {
        if (!isItemTrailer()) moveToPrevious()
    }

    open fun onNext() {
        if (!isItemTrailer()) moveToNext()
    }

    open fun onPrevious() {
        if (!isItemTrailer()) moveToPrevious()
    }

    open fun onPlayPause(isPlay: Boolean) {
        SPlog.d("Player", "onPlayPause $isPlay\n${mediaFragment?.controller}")
        if (isPlay) mediaFragment?.controller?.continuePlaying()
        else mediaFragment?.controller?.pausePlaying()
    }

    open fun onAudioTrackSelected(track: Track?) {
        mediaFragment?.controller?.selectAudioTrack(track)
    }

    open fun onSubtitlesTrackSelected(track: Track?) {
        mediaFragment?.controller?.selectSubtitlesTrack(track)
    }

    open fun onStartTrackingTouch() {} // here you should implement logic

    /**
     * Requests the current URL again; passing false to requestUrl signals that no new URL is
     * needed.
     */
    open fun onPlayPressedWhenNonPlayState() {
        requestUrl(false)
    }

    open fun onShowingLRewindTimeProgressIsFull() {} // here you should implement logic

    /**
     * The controller takes an Int, so the Long progress is narrowed with toInt.
     */
    open fun onUserSeekNavigationFinished(progress: Long) {
        mediaFragment?.controller?.seekToPosition(progress.toInt())
    }

    /**
     * Updates the drawer's sound icon before the controller. refreshMute reaches these two methods
     * through the drawer's listener.
     */
    override fun onVolumeEnable() {
        mediaControlDrawer?.changeSoundMode(true)
        mediaFragment?.controller?.unMute()
    }

    override fun onVolumeDisable() {
        mediaControlDrawer?.changeSoundMode(false)
        mediaFragment?.controller?.mute()
    }

    /************** Player State Events Implementation  start     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("Player", "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> onPlayerIdle(newMediaModel)
                MediaModel.PlayerState.PREPEARING -> onPlayerPrepearing(newMediaModel)
                MediaModel.PlayerState.PLAYING -> onPlayerPlaying(newMediaModel)
                MediaModel.PlayerState.STOPPED -> onPlayerStopped(newMediaModel)
                MediaModel.PlayerState.ERROR -> onPlayerError(newMediaModel)
                MediaModel.PlayerState.ENDED -> onPlayerEnded(newMediaModel)
            }
        }
    }

    /**
     * Reports the position only for a partial view. Nothing is sent when the position is 0 or has
     * reached the duration. A missing media condition gives 0 for both values, so nothing is sent.
     */
    override fun onPlayerStopped(newMediaModel: MediaModel) {
        shutter?.visibility = View.GONE
        val currentPosition: Long =
            mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()
            ?.currentPosition
                ?: 0L
        val duration: Long =
            mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration
                ?: 0L
        // ended is true only when the position sits one below the duration. For example, position
        // 9999 with duration 10000 gives ended = true, while position 5000 gives false.
        val ended: Boolean = currentPosition + 1L >= duration
        if (currentPosition != 0L && currentPosition < duration)
            updatePlayingPositionEvent(currentPosition, duration, ended)

        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.STOPPED,
            newMediaModel.tracksMap
        )
        preloader?.visibility = View.GONE
    }

    override fun onPlayerIdle(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.IDLE,
            newMediaModel.tracksMap
        )
        preloader?.visibility = View.GONE
    }

    override fun onPlayerPlaying(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.PLAYING,
            newMediaModel.tracksMap
        )
        shutter?.visibility = View.GONE
        preloader?.visibility = View.GONE
    }

    override fun onPlayerPrepearing(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.PREPARING,
            newMediaModel.tracksMap
        )
        preloader?.visibility = View.VISIBLE
    }

    /**
     * The model's error message takes priority over the default shutter text. The controls are
     * forced visible so the user can act.
     */
    override fun onPlayerError(newMediaModel: MediaModel) {
        shutter?.visibility = View.VISIBLE
        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.ERROR,
            newMediaModel.tracksMap
        )
        preloader?.visibility = View.GONE
        shutter?.text =
            if (newMediaModel.errorMessage != null) newMediaModel.errorMessage
            else getString(R.string.default_video_shutter)
        mediaControlDrawer?.showMediaControl()
    }

    /**
     * Reports the duration as both the position and the total, with ended = true. Both values are
     * null when there is no media condition.
     */
    override fun onPlayerEnded(newMediaModel: MediaModel) {
        val duration: Long? =
            mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration
        updatePlayingPositionEvent(duration, duration, true)

        preloader?.visibility = View.GONE
        mediaControlDrawer?.changeMediaState(
            MobileMediaControlDrawer.MediaControlsState.ENDED,
            newMediaModel.tracksMap
        )
        mediaControlDrawer?.showMediaControl()
    }

    /************** Player State Events Implementation     end   */

    protected fun setupFullScreen() {
        // On phone layouts the activity is locked to landscape. The orientation is set only when
        // the current request differs.
        if (isPhone()) {
            if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        val videoFrView = mediaFragment?.view
        val parentVideo =
            videoFrView?.parent
        // Views move only when a small container exists and the video is not already in the
        // full-screen container. Layouts with only a full-screen container keep everything where
        // it is.
        if (smallMediaContainer != null && videoFrView != null && parentVideo != fullScreenMediaContainer) {
            setupFullMediaView(videoFrView)
        }
        fullScreenMediaContainer?.visibility = View.VISIBLE

        // Re-applies the child's mute state to the drawer and the controller after the move.
        refreshMute()

        mediaControlDrawer?.changeScreenSizeMode(isNormalScreen = false)
        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * Each view is detached from its current parent before it is added, because a View that has a
     * parent cannot be added again. The order of adding sets the stacking: video first, then the
     * shutter, then the controls on top.
     */
    private fun setupFullMediaView(videoFrView: View) {
        (videoFrView.parent as? ViewGroup)?.removeView(videoFrView)
        fullScreenMediaContainer?.addView(videoFrView)

        (shutter?.parent as? ViewGroup)?.removeView(shutter)
        fullScreenMediaContainer?.addView(shutter)

        (mediaControlDrawer?.globalFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.globalFrame)
        fullScreenMediaContainer?.addView(mediaControlDrawer?.globalFrame)
    }

    protected fun setupSmallScreen() {
        if (isPhone()) {
            if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val videoFrView = mediaFragment?.view
        val parentVideo =
            videoFrView?.parent
        // The else branch covers two cases: there is no small container, or the video is already
        // in it. In both cases the full-screen container is hidden and playback is paused.
        if (smallMediaContainer != null && videoFrView != null && parentVideo != smallMediaContainer) {
            setupSmallMediaView(videoFrView)
        } else {
            fullScreenMediaContainer?.visibility = View.GONE
            mediaFragment?.controller?.pausePlaying()
        }
        // TV_SHOW and MOVIE are stopped outright whichever branch ran. TV and CATCHUP are left as
        // the branch above set them.
        if (getPlayerType() == PlayerType.TV_SHOW || getPlayerType() == PlayerType.MOVIE) {
            mediaFragment?.controller?.systemStop()
        }

        mediaControlDrawer?.changeScreenSizeMode(isNormalScreen = true)
        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Mirrors setupFullMediaView into the small container and also hides the full-screen
     * container.
     */
    private fun setupSmallMediaView(videoFrView: View) {
        (videoFrView.parent as? ViewGroup)?.removeView(videoFrView)
        smallMediaContainer?.addView(videoFrView)
        fullScreenMediaContainer?.visibility = View.GONE

        (shutter?.parent as? ViewGroup)?.removeView(shutter)
        smallMediaContainer?.addView(shutter)

        (mediaControlDrawer?.globalFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.globalFrame)
        smallMediaContainer?.addView(mediaControlDrawer?.globalFrame)
    }

    /**
     * Reads a boolean resource, so the result follows the resource qualifiers of the current
     * configuration.
     */
    protected fun isPhone(): Boolean =
        resources.getBoolean(R.bool.is_phone_less_then_600dp)

    /**
     * Decides where a fetched URL plays. A locked item stops here. With no geo-block error and a
     * cast session that has a media client, the URL goes to the cast device, and nothing happens
     * if the container is null. Otherwise a URL without a geo-block error, even a null one, plays
     * locally. A geo-blocked URL stops the player and shows the geo-block shutter, even while a
     * cast session is live.
     */
    protected fun urlHandler(urlContainer: MediaUrl?, type: MediaStatisticsType) {
        if (isItemLocked()) {
            onItemLocked()
            return
        }
        val castSession = router?.getRemoteSession()
        if (urlContainer?.errorCode != InternalErrorResult.GEO_BLOCK_CONTENT_ERROR &&
            castSession != null && castSession.remoteMediaClient != null
        ) {
            if (urlContainer != null) playUrlRemote(urlContainer, castSession)
        } else {
            if (urlContainer?.errorCode != InternalErrorResult.GEO_BLOCK_CONTENT_ERROR) playUrlLocal(
                urlContainer,
                type
            ) else {
                mediaFragment?.controller?.systemStop()
                setupGeoBlockShutter() // set Geo block error UI
            }

        }
    }

    /**
     * Builds a two-part message: the headline plus two newlines at sub-header size, then the hint
     * at body size. A shared text appearance and the inactive button text color cover the whole
     * string. Spans use character offsets, so text1.length marks where the hint begins.
     */
    private fun setupGeoBlockShutter() {
        val text1 =
            getString(R.string.player_geo_content_blocked_error_mob) + "\n\n"
        val text2 = getString(R.string.player_geo_content_blocked_error_hint)
        val textMessage = text1 + text2

        val ssb = SpannableStringBuilder()
        ssb.append(text1)

        val mainTextSize = requireContext().resources
            .getDimensionPixelSize(R.dimen.sub_header_18px_18sp)
        ssb.setSpan(
            AbsoluteSizeSpan(mainTextSize),
            0,
            text1.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ssb.append(text2)

        val hintTextSize = requireContext().resources
            .getDimensionPixelSize(R.dimen.body_14px_14sp)
        ssb.setSpan(
            AbsoluteSizeSpan(hintTextSize),
            text1.length,
            textMessage.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val ibkCustom = R.style.TextIbmPlexSans
        val tai = TextAppearanceSpan(requireContext(), ibkCustom)
        ssb.setSpan(
            tai,
            0,
            textMessage.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val textColorInButtons = getColorFromAttr(
            requireContext(),
            R.attr.custom_theme_in_button_text_color_inactive
        )
        ssb.setSpan(
            ForegroundColorSpan(textColorInButtons),
            0,
            textMessage.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        shutter?.setText(ssb, TextView.BufferType.SPANNABLE)
        shutter?.visibility = View.VISIBLE
    }

    /**
     * Default logic. Override if you needed.
     */
    open fun playUrlRemote(urlContainer: MediaUrl?, castSession: CastSession) {
        val client: RemoteMediaClient? = castSession.remoteMediaClient
        SPlog.d("SetplCast", "session " + castSession + " client" + client)
        val imgUrl = getSelectItemLogoUrl()
        val movieUrl = urlContainer?.playbackUrl

        // The drawer switches to remote mode even if nothing ends up loading below.
        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)

        // Loads only when there is a logo, a non-blank URL and a client. The start position is the
        // item's latest position, or 0 when that is null.
        if (imgUrl != null && !movieUrl.isNullOrBlank() && client != null)
            loadMediaToCastClient(
                imgUrl,
                movieUrl,
                getLatestPosition() ?: 0L,
                client,
                castSession.castDevice?.friendlyName ?: ""
            )
    }

    /**
     * Default logic. Override if you needed.
     */
    open fun playUrlLocal(urlContainer: MediaUrl?, mediaStatisticType: MediaStatisticsType) {
        shutter?.visibility = View.GONE
        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
        // Playback starts only when the drawer's screen mode matches a container that can show it.
        // That means full screen with the full-screen container visible, or normal screen with a
        // small container present. If the drawer reports no state, neither case holds and nothing
        // starts.
        val isFullSreenPlayer =
            mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen?.not() ?: false
        val isPlayerInFullSreenMode =
            isFullSreenPlayer && fullScreenMediaContainer?.visibility == View.VISIBLE
        val isPlayerInNormalSreenMode =
            mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen == true && smallMediaContainer != null
        if (isPlayerInFullSreenMode || isPlayerInNormalSreenMode) {
            // A null urlContainer is replaced by an empty MediaUrl with id -1 and no URL, DRM or
            // error, carrying only the statistics type. The controller therefore receives a
            // non-null object.
            mediaFragment?.controller?.startPlaying(
                urlContainer ?: object : MediaUrl {
                    override val statisticsType: MediaStatisticsType = mediaStatisticType

                    override val drm: DrmList? = null

                    override val errorCode: InternalErrorResult? = null

                    override val id: Int = -1

                    override val playbackUrl: String? = null
                },
                getLatestPosition()?.toInt() ?: 0,
                getMediaTitle(), getSubTitle()
            )
        }
        // Runs whether or not playback started, so the drawer's sound icon and the controller's
        // mute stay in line with the child.
        refreshMute()
    }

    /**
     * Goes through the drawer's listener, which means onVolumeEnable or onVolumeDisable here, and
     * does nothing when there is no drawer. Only an explicit false from isMute unmutes; a missing
     * child counts as muted.
     */
    protected fun refreshMute() {
        if (mediaFragment?.isMute() == false) {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        }
    }

    private fun restoreVideo() {
        // Skipped while casting, because the remote device owns playback. The application context
        // must be an AppTordanor, or the cast throws.
        if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).getAppSystemProvider()) != null)
            return
        // Requests a new URL only when an item is selected or a trailer is playing; otherwise
        // nothing restarts.
        if (isSelectItemExist() || isItemTrailer()) requestUrl(true)
    }

    /**********************************************  Chrome Cast Implementation  start    */
    protected val castRemoteStatusCallback: RemoteMediaClient.Callback = object : RemoteMediaClient.Callback() {
        // Each status change of the remote client is shown in the drawer as the remote player's
        // current state.
        override fun onStatusUpdated() {
            super.onStatusUpdated()
            mediaControlDrawer?.setupCastStatusName(
                router?.getRemoteSession()?.remoteMediaClient?.playerState
            )
        }
    }

    /**
     * When a session starts or resumes, the current item is loaded onto the receiver. Failures and
     * endings switch the drawer back to local. The starting, ending, resuming and suspended
     * callbacks do nothing.
     */
    protected val castRemoteSessionManagerListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {
            override fun onSessionStarting(session: CastSession) {
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected(session, error)
            }

            override fun onSessionEnding(session: CastSession) {
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected(session, error)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected(session, error)
            }

            // A locked item stops local playback and is reported instead of being cast. Otherwise
            // the local position is handed over, so the receiver continues where local playback
            // was. A missing logo, direct URL or client skips the load, but the drawer still shows
            // remote.
            private fun onApplicationConnected(castSession: CastSession) {
                if (isItemLocked()) {
                    mediaFragment?.controller?.systemStop()
                    onItemLocked()
                    return
                }
                val currentPosition: Long =
                    mediaFragment?.controller?.getCurrentMediaCondition()?.currentPosition
                        ?: 0L
                val imgUrl = getSelectItemLogoUrl()
                val movieUrl = getPlaybackUrlDirectly()
                val client = castSession.remoteMediaClient
                mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                if (imgUrl != null && movieUrl != null && client != null)
                    loadMediaToCastClient(
                        imgUrl,
                        movieUrl,
                        currentPosition,
                        client,
                        castSession.castDevice?.friendlyName ?: ""
                    )
            }

            // Only the drawer's mode changes back to local; local playback is not restarted here.
            private fun onApplicationDisconnected(castSesssion: CastSession, error: Int) {
                mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
            }
        }

    /**
     * Pauses local playback, then builds cast metadata by player type. TV_SHOW gets a series title
     * plus season and episode numbers; for a trailer it gets only the series title, with the
     * trailer note when no cast subtitle exists. Other types get the cast subtitle when there is
     * one. The image URL is built for a 137x193 size only when a context exists.
     */
    protected fun loadMediaToCastClient(
        imgUrl: String?,
        movieUrl: String?,
        currentPosition: Long,
        client: RemoteMediaClient,
        deviceName: String
    ) {
        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.setupCastDeviceName(deviceName)
        val mediaDataType = getMediaDataType()

        val mMediaMetadata = MediaMetadata(mediaDataType)
        mMediaMetadata.putString(MediaMetadata.KEY_TITLE, getMediaTitle() ?: "")
        when (mediaDataType) {
            MediaMetadata.MEDIA_TYPE_TV_SHOW -> {
                if (isItemTrailer()) mMediaMetadata.putString(
                    MediaMetadata.KEY_SERIES_TITLE,
                    getCastSubtitle() ?: trailerNote
                )
                else {
                    mMediaMetadata.putString(
                        MediaMetadata.KEY_SERIES_TITLE, getCastSubtitle() ?: ""
                    )
                    // Season text that is null or not numeric becomes 0. For example, "3" gives 3
                    // and "S3" gives 0; episode numbers follow the same rule.
                    mMediaMetadata.putInt(
                        MediaMetadata.KEY_SEASON_NUMBER, getCastSeasonNumber()?.toIntOrNull() ?: 0
                    )
                    mMediaMetadata.putInt(
                        MediaMetadata.KEY_EPISODE_NUMBER, getCastEpisodeNumber()?.toIntOrNull() ?: 0
                    )
                }
            }
            else -> {
            }
        }
        if (mediaDataType != MediaMetadata.MEDIA_TYPE_TV_SHOW) {
            val castSubtitle = getCastSubtitle()
            if (castSubtitle != null)
                mMediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, castSubtitle)
        }

        context?.let {
            val generatedUrl = getImgUrl(imgUrl, it, listOf("137x193"))
            mMediaMetadata.addImage(
                WebImage(
                    Uri.parse(generatedUrl)
                )
            )
        }

        // The content id is the URL itself, or an empty string when it is null. The stream is
        // declared as application/x-mpegurl, and marked live or buffered by player type.
        val mediaInfo =
            MediaInfo.Builder(movieUrl ?: "")
                .setStreamType(getMediaInfoType())
                .setContentType("application/x-mpegurl")
                .setMetadata(mMediaMetadata)
                .build()

        val options: MediaLoadOptions = MediaLoadOptions.Builder()
            .setPlayPosition(currentPosition)
            .setAutoplay(true)
            .build()
        // Loads only when the receiver's current item has a different content id. Reconnecting
        // with the same URL therefore leaves the running stream alone, while a different URL
        // replaces the receiver's item.
        val currentItem: MediaQueueItem? = client.getCurrentItem()
        if (currentItem?.media?.contentId != mediaInfo.contentId)
            client.load(mediaInfo, options)
    }

    /**
     * The default null becomes episode 0 in loadMediaToCastClient, and the season number below
     * behaves the same way.
     */
    open fun getCastEpisodeNumber(): String? = null

    open fun getCastSeasonNumber(): String? = null

    /**
     * Used as the series title for TV_SHOW and as the subtitle for other types. A null value
     * leaves the subtitle unset, or uses the trailer note or an empty series title.
     */
    open fun getCastSubtitle(): String? = null
    /**********************************************  Chrome Cast Implementation   end    */

    /**********************************************  Life cycle  start    */
    override fun onResume() {
        super.onResume()
        // A locked item is stopped and reported on every resume. Otherwise, after a real stop,
        // non-TV streams are set to start paused and then a new URL is requested.
        if (isItemLocked()) {
            mediaFragment?.controller?.systemStop()
            onItemLocked()
        } else {
            if (isPlayerEnable()) {
                if (onStopped) {
                    // Set before restoreVideo requests the URL, so the paused start applies to the
                    // stream that URL starts.
                    pauseStreamIfNeed()
                    restoreVideo()
                    onStopped = false
                }
                // Re-applies the activity's full-screen flags from the drawer's screen mode. A
                // missing drawer state counts as normal screen.
                val isFullSreenPlayer =
                    mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen?.not()
                        ?: false
                if (isFullSreenPlayer) (activity as? FullScreenSetter)?.setFullScreen()
                else (activity as? FullScreenSetter)?.clearFullScreen()
                refreshMute()

                // The drawer's mode follows whether a cast session exists now, so a session that
                // started or ended while the screen was away is reflected.
                mediaControlDrawer?.changePlaybackState(
                    if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).getAppSystemProvider()) == null)
                        MobileMediaControlDrawer.PlaybackLocation.LOCAL
                    else MobileMediaControlDrawer.PlaybackLocation.REMOTE
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Uses the same rule as onPlayerStopped: the position is reported only when it is non-zero
        // and below the duration.
        val currentPosition: Long =
            mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()
            ?.currentPosition
                ?: 0L
        val duration: Long =
            mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration
                ?: 0L
        val ended: Boolean = currentPosition + 1L >= duration
        if (currentPosition != 0L && currentPosition < duration)
            updatePlayingPositionEvent(currentPosition, duration, ended)
    }

    private fun pauseStreamIfNeed() {
        // TV is the type declared as a live stream to cast, and it is never started paused here.
        if (getPlayerType() != PlayerType.TV) mediaFragment?.controller?.setStartPausedMode()
    }

    /**
     * Stops playback fully on every stop and sets onStopped, so the next onResume rebuilds
     * playback through restoreVideo.
     */
    override fun onStop() {
        super.onStop()
        SPlog.d("Player", "onStop")
        mediaFragment?.controller?.systemStop()
        onStopped = true
    }

    override fun onDestroyView() {
        // Empties the full-screen container, which may hold the moved video, shutter and drawer
        // frame, and drops the reference before super runs.
        fullScreenMediaContainer?.removeAllViews()
        fullScreenMediaContainer = null
        super.onDestroyView()
    }

    /**
     * Saves whether the drawer is in normal screen, defaulting to true when the drawer or its
     * state is missing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(
            "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN",
            mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen ?: true
        )
        super.onSaveInstanceState(outState)
    }

    /**********************************************  Life cycle end    */
    /**********************************************  Helpers start    */
    private fun getMediaDataType(): Int { // MediaMetadata
        // CATCHUP is sent to cast as a movie and TV as generic media.
        return when (getPlayerType()) {
            PlayerType.TV_SHOW -> MediaMetadata.MEDIA_TYPE_TV_SHOW
            PlayerType.MOVIE, PlayerType.CATCHUP -> MediaMetadata.MEDIA_TYPE_MOVIE
            PlayerType.TV -> MediaMetadata.MEDIA_TYPE_GENERIC
        }
    }

    private fun getMediaInfoType(): Int { // MediaInfo
        // Only TV is declared live; TV_SHOW, MOVIE and CATCHUP are buffered.
        return when (getPlayerType()) {
            PlayerType.TV_SHOW, PlayerType.MOVIE, PlayerType.CATCHUP -> MediaInfo.STREAM_TYPE_BUFFERED
            PlayerType.TV -> MediaInfo.STREAM_TYPE_LIVE
        }
    }

    /**
     * Stops the child's playback without setting onStopped, so onResume will not restore it.
     */
    fun resetPlayer() {
        mediaFragment?.controller?.systemStop()
    }

    /**
     * Sends a play message to the chosen device with the item, its current position, and the type
     * as a PlayerType ordinal (TV 0, MOVIE 1, CATCHUP 2, TV_SHOW 3). Reordering the enum therefore
     * changes what receivers see. A null episode id becomes 0, while the other missing ids stay
     * null.
     */
    fun sendUdpMediaStartEvent(devInfo: DeviceInfo?) {
        val udpMsg = UdpMessage(
            messageType = "play",
            deviceInfo = devInfo,
            udpObject = UdpObject(
                mediaId = getItemId(),
                mediaItemName = getMediaTitle(),
                mediaPosition = mediaControlDrawer?.mediaDataHolder
                    ?.getCurrentMediaCondition()?.currentPosition ?: 0L,
                mediaItemType = getPlayerType().ordinal,
                seasonId = getSelectedSeasonId(),
                episodeId = getSelectedEpisodeId() ?: 0,
                catchupChannelId = getSelectedCatchupChannelId(),
                catchupId = getSelectedCatchupId(),
                catchupProgrammeId = getSelectedCatchupProgrammeId()
            )
        )
        mediaFragment?.provideViewModel()?.sendUdpEventMessage(udpMsg)
    }
    /**********************************************  Helpers end    */
}
