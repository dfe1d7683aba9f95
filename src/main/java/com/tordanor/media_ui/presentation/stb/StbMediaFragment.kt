/*
 * Hosts the video player view on a set-top-box screen and connects it to StbMediaViewModel in both
 * directions. The view model drives playback through a command listener that turns each
 * MediaAction into a call on the TordanorVideo. It reads position and duration back through a
 * data-giver callback. The player reports state, tracks and DRM results through mediaListener,
 * which stores or removes persistent licenses before passing state to the view model. The player
 * is created or reused in onViewCreated, released in onStop, and released and dropped in
 * onDestroy, after the last track selections may be saved.
 */
package com.tordanor.media_ui.presentation.stb

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.players.VideoRestarter
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import com.tordanor.media_ui.presenter.di.MediaSubcomponent

import java.util.HashMap

import javax.inject.Inject

import kotlin.time.Duration.Companion.seconds

class StbMediaFragment : StbBaseMvvmFragment<StbMediaViewModel>(), MediaFragment {
    @Inject
    lateinit var fingerPrintCommonEngine: FingerPrintCommonEngine

    /**
     * When true, START_RESTARTER commands are ignored and no restart is scheduled.
     */
    private var isScreenSaverActive: Boolean = false

    lateinit var container: FrameLayout
    /**
     * Null before the first onViewCreated and after onDestroy; every use goes through a safe call,
     * so commands that arrive while it is null are dropped.
     */
    var tordanorVideo: TordanorVideo? = null
    /**
     * Holds the same player reference, assigned in onViewCreated; every direct playback command
     * cancels its pending callbacks before acting.
     */
    private var videoReStarter = VideoRestarter()

    /**
     * Receives every media model the view model's LiveData emits while the view exists.
     */
    private var mediaPlayerStateStateListener: MediaPlayerStateListener? = null

    companion object {
        const val FRAGMENT_TAG = "MEDIA_STB"
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.NO_NAVIGATION

    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean = false

    /**
     * Installs a manager that reports no navigation item and ignores key events, registers it with
     * the router, and hooks fingerPrintListener so fingerprint events reach the player.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
        })
        router?.setOutSideEventListener(outSideEventManager)
        fingerPrintManager?.setFingerPrintListener(fingerPrintListener)
    }

    private val mediaListener = object : com.tordanor.media_ui.players.MediaListener {
        override fun refreshMediaModel(
            playerState: PlayerState,
            errorMessage: String?,
            tracksMap: HashMap<TrackType, List<Track>>?,
            drmResult: DrmResult?
        ) {
            SPlog.d("Player", "refreshMediaModel $playerState")
            // License bookkeeping runs only when a PSSH key id is present; the remove flag deletes
            // the stored license, otherwise a key id is also required before inserting.
            if (drmResult?.drmPsshKid != null) {
                SPlog.d("DRM", " insertDrmLicense " + drmResult.drmPsshKid + " ")
                val drmPsshKid = drmResult.drmPsshKid
                if (drmResult.remove) {
                    drmPsshKid?.let { viewModel.removeDrmLicense(it) }
                } else {
                    val keyId = drmResult.keyId
                    if (keyId != null && drmPsshKid != null) {
                        val expirationTime = drmResult.expirationTime
                        // An expiration below half the current epoch time in seconds is shifted by
                        // the current time in seconds minus 10. With now = 1_700_000_000_000 ms
                        // the threshold is 850_000_000, so 3600 becomes 1_700_003_590, while
                        // 1_700_100_000 is kept unchanged.
                        val license = DrmPersistentLicense(
                            drmPsshKid,
                            keyId,
                            if (expirationTime < System.currentTimeMillis() / 2.seconds.inWholeMilliseconds) {
                                expirationTime + (System.currentTimeMillis() / 1.seconds.inWholeMilliseconds) - 10
                            } else expirationTime
                        )
                        viewModel.insertDrmLicense(license)
                    }
                }

            }

            SPlog.d("DRM", "playerState: $playerState, errorMessage:$errorMessage, tracksMap:$tracksMap")
            // Player state goes to the view model whether or not any DRM work happened above.
            viewModel.refreshMediaModel(playerState, errorMessage, tracksMap)
        }
    }

    private val fingerPrintListener = object : FingerPrintListener {
        override fun onShow(fingerPrint: FingerPrint) {
            // Runs on the UI thread before touching the player view; nothing happens when the
            // fragment has no activity or no player.
            activity?.runOnUiThread { tordanorVideo?.showFingerPrint(fingerPrint) }
        }

        override fun onHide(fingerPrint: FingerPrint) {
            activity?.runOnUiThread { tordanorVideo?.showFingerPrint(fingerPrint) }
        }
    }

    /**
     * Scoped to this fragment, so the view model outlives view recreation but not the fragment.
     */
    override fun provideViewModel(): StbMediaViewModel = ViewModelProvider(this, viewModelFactory).get(StbMediaViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_media_fragment

    /**
     * Injection must finish here, before onViewCreated hands fingerPrintCommonEngine to the
     * player; the cast throws if the application is not AppTordanor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ((activity?.application as AppTordanor).subComponents.mediaComponent as MediaSubcomponent)
            .provideStbComponent().inject(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {

        super.onViewCreated(view, savedInstanceState)
        SPlog.d("Player", "onViewCreated ")

        container = view.findViewById(R.id.tordanor_video_container)
        // addTordanorVideo may replace the player instance, so it must run before the restarter,
        // view model and fingerprint storage are bound to it.
        addTordanorVideo(container)
        videoReStarter.tordanorVideo = tordanorVideo
        tordanorVideo?.setViewModel(viewModel)
        tordanorVideo?.setFingerDataStorage(fingerPrintCommonEngine)

        // On a fresh start the remembered track indices are cleared, so the next line passes
        // nulls; after recreation the stored indices are restored into the player.
        if (savedInstanceState == null) clearTrackSelectionValues()
        tordanorVideo?.saveLastSelectedTracksData(viewModel.getLastSelectedAudioIndex(), viewModel.getLastSelectedSubIndex())

        // The presenter polls this for progress; with no player, position and duration are
        // reported as 0.
        viewModel.setMediaDataGiver(object : MediaPresenterImpl.MediaDataGiver {
            override fun getCurrentData(): MediaDataCondition {
                val currentPosition = tordanorVideo?.getCurrentPosition()?.toLong()
                val duration = tordanorVideo?.getDuration()?.toLong()
                return MediaDataCondition(
                    if (tordanorVideo != null && currentPosition != null) currentPosition else 0,
                    if (tordanorVideo != null && duration != null) duration else 0
                )
            }
        })

        // In each branch, a trailing "?: return" only exits when the player is null; it is not an
        // error path.
        viewModel.setDoPlayerActionListener(object : MediaPresenterImpl.DoPlayerAction {
            override fun sendPlayerAction(mediaAction: MediaAction) {
                when (mediaAction.playerAction) {
                    MediaAction.PlayerCommand.START_NEW_URL -> {
                        videoReStarter.removeCallBacks()
                        SPlog.d("NewURL", " MediaAction.PlayerCommand.START_NEW_URL ")
                        tordanorVideo?.playUrl(
                            mediaAction.url,
                            mediaAction.seekToPosition,
                            mediaAction.mediaId,
                            mediaAction.mediaStatisticsType,
                            mediaAction.drm,
                            mediaAction.playWReady,
                            viewModel.getDefaultAudioLang(),
                            viewModel.getDefaultSubtitleLang(),
                            mediaAction.name,
                            mediaAction.subTitle
                        )
                            ?: return
                    }
                    MediaAction.PlayerCommand.CONTINUE_OLD_URL -> {
                        videoReStarter.removeCallBacks()
                        SPlog.d("NewURL", " MediaAction.PlayerCommand.CONTINUE_OLD_URL ")
                        // Resumes only if the player already holds exactly the requested URL;
                        // otherwise playback restarts through playUrl with the action's seek
                        // position, DRM and default languages.
                        if (tordanorVideo?.getUrl() != null && (tordanorVideo?.getUrl() ?: "") == mediaAction.url) tordanorVideo?.continueVideo()
                            ?: return
                        else tordanorVideo?.playUrl(
                            mediaAction.url,
                            mediaAction.seekToPosition,
                            mediaAction.mediaId,
                            mediaAction.mediaStatisticsType,
                            mediaAction.drm,
                            mediaAction.playWReady,
                            viewModel.getDefaultAudioLang(),
                            viewModel.getDefaultSubtitleLang(),
                            mediaAction.name,
                            mediaAction.subTitle
                        )
                            ?: return
                    }
                    MediaAction.PlayerCommand.PAUSE -> {
                        videoReStarter.removeCallBacks()
                        tordanorVideo?.pauseVideo() ?: return
                    }
                    MediaAction.PlayerCommand.SEEK_TO_POSITION -> {
                        videoReStarter.removeCallBacks()
                        // A seek position of -1 means no target, so the command is skipped.
                        if (mediaAction.seekToPosition != -1) tordanorVideo?.seekToPosition(mediaAction.seekToPosition) ?: return
                    }
                    MediaAction.PlayerCommand.STOP -> {
                        videoReStarter.removeCallBacks()
                        tordanorVideo?.stopVideo() ?: return
                    }
                    MediaAction.PlayerCommand.START_RESTARTER -> {
                        // Unlike the other playback commands, this one leaves existing restarter
                        // callbacks in place.
                        if (!isScreenSaverActive) videoReStarter.restartVideo(mediaAction)
                    }
                    MediaAction.PlayerCommand.HIDE_DEBUG_VIEW -> tordanorVideo?.showDebugView(false) ?: return
                    MediaAction.PlayerCommand.SHOW_DEBUG_VIEW -> tordanorVideo?.showDebugView(true) ?: return
                    MediaAction.PlayerCommand.MUTE -> tordanorVideo?.mute() ?: return
                    MediaAction.PlayerCommand.UNMUTE -> tordanorVideo?.unMute() ?: return
                    // A null track clears the audio selection instead of choosing one; subtitles
                    // below follow the same rule with TrackType.TEXT.
                    MediaAction.PlayerCommand.SELECT_AUDIO_TRACK -> {
                        val trackAudio = mediaAction.trackAudio
                        if (trackAudio != null) tordanorVideo?.selectTrack(trackAudio) ?: return
                        else tordanorVideo?.clearTrackSelection(TrackType.AUDIO) ?: return
                    }
                    MediaAction.PlayerCommand.SELECT_SUBTITLES_TRACK -> {
                        val trackSubtitles = mediaAction.trackSubtitles
                        if (trackSubtitles != null) tordanorVideo?.selectTrack(trackSubtitles) ?: return
                        else tordanorVideo?.clearTrackSelection(TrackType.TEXT) ?: return
                    }
                    else -> {}
                }
            }
        })

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; every model is
        // forwarded to the external state listener.
        viewModel.linkMediaModelLiveData().observe(viewLifecycleOwner, Observer { mediaModel ->
            SPlog.d("NewURL", " livedata:  ")
            if (mediaModel.playerState != PlayerState.ERROR && mediaModel.playerState != PlayerState.IDLE) {
            }
            mediaPlayerStateStateListener?.onMediaPlayerStateChange(mediaModel)
        })
        SPlog.d("Player", "MediaViewModel $viewModel")
        // Sent every time the view is created, including after configuration changes.
        viewModel.sendUdpMessage("ping")
    }

    override fun onDestroyView() {
        SPlog.d("Player", "onDestroyView")

        super.onDestroyView()
        viewModel.linkMediaModelLiveData()
            .removeObservers(this)
        // Detaches the statistics gatherer attached in addTordanorVideo; it is looked up again the
        // next time the view is created.
        tordanorVideo?.statGather = null
    }

    /**
     * There are three cases. With no player, a new one is built. If the default-player setting no
     * longer matches, the old view is detached from its parent and a new one is built. Otherwise
     * the existing view is detached and reused. In all three cases the result is then added to
     * this container.
     */
    private fun addTordanorVideo(container: ViewGroup) {
        SPlog.d("Player", "addTordanorVideo ${viewModel.getDefaultAudioLang()} ${viewModel.getDefaultSubtitleLang()} ")

        if (tordanorVideo == null) {
            tordanorVideo = TordanorVideo(requireActivity()).apply {
                setupPlayer(
                    viewModel.isDeviceDefaultPlayerUsed(),
                    viewModel.getDrmSchemesSetForUsage(),
                    viewModel.showDebugViewInPlayer(),
                    viewModel.getDefaultAudioLang(),
                    viewModel.getDefaultSubtitleLang(),
                    viewModel.showFullExoplayerLog(),
                    viewModel.isNPAWEnable()
                )
                setMediaListener(mediaListener)
            }
        } else if (tordanorVideo?.isDefaultPlayerUsed() != viewModel.isDeviceDefaultPlayerUsed()) {
            (tordanorVideo?.parent as ViewGroup).removeView(tordanorVideo)
            tordanorVideo = TordanorVideo(requireActivity()).apply {
                setupPlayer(
                    viewModel.isDeviceDefaultPlayerUsed(),
                    viewModel.getDrmSchemesSetForUsage(),
                    viewModel.showDebugViewInPlayer(),
                    viewModel.getDefaultAudioLang(),
                    viewModel.getDefaultSubtitleLang(),
                    viewModel.showFullExoplayerLog(),
                    viewModel.isNPAWEnable(),
                )
                setMediaListener(mediaListener)
            }
        } else { (tordanorVideo?.parent as ViewGroup).removeView(tordanorVideo) }
        container.addView(tordanorVideo)
        // Null when the hosting context does not implement StatisticGatherHolder.
        tordanorVideo?.statGather = (context as? StatisticGatherHolder)?.getStatisticGather()
    }

    /**
     * Read from the view model on each access rather than cached.
     */
    val controller: MediaExternalPresenter
        get() = viewModel.getMediaController()

    fun isMute(): Boolean = viewModel.isMuted()

    fun setMediaPlayerStateListener(mediaPlayerStateStateListener: MediaPlayerStateListener?) {
        this.mediaPlayerStateStateListener = mediaPlayerStateStateListener
    }

    /**
     * Has effect only while a player exists; a listener set before onViewCreated or after
     * onDestroy is not kept.
     */
    fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener) {
        tordanorVideo?.setQADebugListener(qaDebugMediaEventListener)
    }

    override fun onStop() {
        super.onStop()
        SPlog.d("NewURL", "onStop releasePlayer ")
        // The instance is kept after release, so the next onViewCreated reuses it unless the
        // default-player setting changed.
        tordanorVideo?.releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        SPlog.d("Player", "OnDestroy")
        // Track indices are saved only when the parent's navigation item matches the router's
        // current one. If the parent is not a StbBaseMvvmFragment and the router is null, both
        // sides are null and the check still passes.
        val isNavItemFragment = (parentFragment as? StbBaseMvvmFragment<*>)?.getFragmentNavigationItemIdentification() == router?.getCurrentNavItem()
        if (isNavItemFragment) {
            tordanorVideo?.let { tordanorVideo ->
                viewModel.saveLastSelectedAudioIndex(tordanorVideo.getLastSelectedAudioIndex())
                viewModel.saveLastSelectedSubIndex(tordanorVideo.getLastSelectedSubIndex())
            }
        }

        tordanorVideo?.releasePlayer()
        // Dropping the reference makes the next onViewCreated build a fresh player.
        tordanorVideo = null
    }

    /**
     * Resets the remembered selections in both the player and the view model, so neither source
     * can restore an old choice.
     */
    fun clearTrackSelectionValues() {
        tordanorVideo?.clearTrackSelectionValues()
        viewModel.saveLastSelectedSubIndex(null)
        viewModel.saveLastSelectedAudioIndex(null)
    }
}
