/*
 * Serves as the shared base for set-top-box player screens. It joins a child media fragment found
 * by tag, a media control drawer and a fingerprint overlay into one fragment. Player state changes
 * reach a private state listener once activateMediaStateListener registers it, and each state goes
 * to its own handler. Those handlers switch the drawer state, update the shutter text and
 * next/retry buttons, and report the playback position. Drawer events are forwarded to open
 * methods that subclasses may override, with navigation ignored for trailers. Lifecycle hooks stop
 * playback on stop, and on resume they either handle a locked item or request the URL again after
 * a stop.
 */
package com.tordanor.media_ui.presentation.stb

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintView
import com.tordanor.android.base_ui.utils.ViewsUtils
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.presentation.FeatureDataProvider
import com.tordanor.media_ui.presentation.MediaEventProvider
import com.tordanor.media_ui.presentation.PlayerEventProvider
import com.tordanor.media_ui.presentation.PlayerType

abstract class StbBasePlayerFragment<T : StbBaseViewModel> : StbBaseMvvmFragment<T>(),
    FeatureDataProvider, MediaEventProvider, PlayerEventProvider {
    /**
     * Looked up in onViewCreated by the "MEDIA_STB" tag; stays null if no such child or a
     * different type is found, and then every controller call in this class is skipped.
     */
    protected var mediaFragment: StbMediaFragment? = null
    protected var mediaControlDrawer: MediaControlDrawer? = null
    protected var fingerPrintView: FingerPrintView? = null

    /**
     * Overlay text shown for player errors and geo blocking; hidden when playing or stopped and at
     * the start of urlHandler.
     */
    protected var shutter: TextView? = null
    protected var backToFeatureBtn: TextView? = null
    protected var nextBtn: TextView? = null
    protected var retryBtn: TextView? = null
    /**
     * Default only until onViewCreated replaces it with the string resource.
     */
    protected var trailerNoteFormat: String = "%s (Trailer)"

    /**
     * Set in onStop and read by onResume to decide whether the URL must be requested again;
     * cleared in onViewCreated and at the end of onResume.
     */
    protected var onStopped = false
    /**
     * Mirrors the drawer's shown/hidden state from the drawer state listener, so the fingerprint
     * layout listener can apply the right alpha when the overlay appears.
     */
    private var mediaControlVisible = false
    /**
     * Kept so onDestroyView removes the same listener instance that onViewCreated added.
     */
    private var fingerPrintLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * One cached view per player kind, so a later onViewCreated reuses it instead of searching the
     * media fragment's view again.
     */
    protected var fingerPrintViewEx: FingerPrintView? = null
    protected var fingerPrintViewDef: FingerPrintView? = null

    /**
     * Delivers callbacks only after activateMediaStateListener registers it; states other than the
     * six handled here are ignored.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("Player", "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> this@StbBasePlayerFragment.onPlayerIdle(newMediaModel)
                MediaModel.PlayerState.PREPEARING -> this@StbBasePlayerFragment.onPlayerPrepearing(
                    newMediaModel,
                )
                MediaModel.PlayerState.PLAYING -> this@StbBasePlayerFragment.onPlayerPlaying(
                    newMediaModel,
                )
                MediaModel.PlayerState.STOPPED -> this@StbBasePlayerFragment.onPlayerStopped(
                    newMediaModel,
                )
                MediaModel.PlayerState.ERROR -> this@StbBasePlayerFragment.onPlayerError(
                    newMediaModel,
                )
                MediaModel.PlayerState.ENDED -> this@StbBasePlayerFragment.onPlayerEnded(
                    newMediaModel,
                )
                else -> {}
            }
        }
    }

    /**
     * Passes each drawer callback to the same-named open method, except qaShowDebugViews, which
     * goes to showDebugViews.
     */
    protected val controlEventListener: MediaControlDrawer.ControlEventListener =
        object : MediaControlDrawer.ControlEventListener {

            override fun onChannelUp() {
                this@StbBasePlayerFragment.onChannelUp()
            }

            override fun onChannelDown() {
                this@StbBasePlayerFragment.onChannelDown()
            }

            override fun onNext() {
                this@StbBasePlayerFragment.onNext()
            }

            override fun onPrevious() {
                this@StbBasePlayerFragment.onPrevious()
            }

            override fun onUserSeekNavigationFinished(progress: Long) {
                this@StbBasePlayerFragment.onUserSeekNavigationFinished(progress)
            }

            override fun onPlayPause(isOnPlayClick: Boolean) {
                this@StbBasePlayerFragment.onPlayPause(isOnPlayClick)
            }

            override fun onPlayPressedWhenNonPlayState() {
                this@StbBasePlayerFragment.onPlayPressedWhenNonPlayState()
            }

            override fun onAudioTrackSelected(track: Track?) {
                this@StbBasePlayerFragment.onAudioTrackSelected(track)
            }

            override fun onSubtitlesTrackSelected(track: Track?) {
                this@StbBasePlayerFragment.onSubtitlesTrackSelected(track)
            }

            override fun onShowingLRewindTimeProgressIsFull() {
                this@StbBasePlayerFragment.onShowingLRewindTimeProgressIsFull()
            }

            override fun qaShowDebugViews(showDebug: Boolean) {
                this@StbBasePlayerFragment.showDebugViews(showDebug)
            }
        }

    /**
     * Records drawer visibility first, because checkFingerPrintView and the layout listener both
     * rely on it to dim or restore the overlay.
     */
    protected val mediaControlDrawerStateListener: MediaControlDrawer.MediaControlDrawerStateListener =
        object : MediaControlDrawer.MediaControlDrawerStateListener {
            override fun onMediacontrolShowed() {
                this@StbBasePlayerFragment.mediaControlVisible = true
                checkFingerPrintView(true)
            }

            override fun onMediaControlHide() {
                this@StbBasePlayerFragment.mediaControlVisible = false
                checkFingerPrintView(false)
            }
        }

    private val moveToNextBlockedListener: () -> Unit = {
        this@StbBasePlayerFragment.moveToNext()
    }

    private val moveToPreviousBlockedListener: () -> Unit = {
        this@StbBasePlayerFragment.moveToPrevious()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        // Playback left over on the media fragment is stopped before this view sets up its own
        // state.
        mediaFragment?.controller?.systemStop()
        onStopped = false
        trailerNoteFormat = getString(R.string.stb_trailers_name_format)

        // A null media fragment or player makes the comparison false, so the "ex" overlay is
        // chosen by default.
        fingerPrintView = if (mediaFragment?.tordanorVideo?.isDefaultPlayerUsed() == true) {
            // On a cache miss the findViewById result is stored, even when null, in which case the
            // lookup runs again next time.
            fingerPrintViewDef ?: mediaFragment?.view?.findViewById<FingerPrintView>(R.id.finger_print_view_def).also { fingerPrintViewDef = it }
        } else {
            fingerPrintViewEx ?: mediaFragment?.view?.findViewById<FingerPrintView>(R.id.finger_print_view_ex).also { fingerPrintViewEx = it }
        }
        fingerPrintView?.let {
            ViewsUtils.replaceView(view as ViewGroup, it)
            val vto = it.viewTreeObserver
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The tag keeps the last seen visibility, so each change is handled once
                    val currentVisibility = fingerPrintView?.visibility
                    if (fingerPrintView!!.tag != currentVisibility) {
                        // Only a change to VISIBLE re-applies the alpha; changes to other
                        // visibilities are just recorded in the tag.
                        if (currentVisibility != null && currentVisibility == View.VISIBLE) {
                            checkFingerPrintView(mediaControlVisible)
                        }
                        fingerPrintView?.setTag(currentVisibility)
                    }
                }
            }
            fingerPrintLayoutListener = listener
            vto.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Subclasses must call this; until then no player state handler in this class runs.
     */
    protected fun activateMediaStateListener() {
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
    }

    override fun onDestroyView() {
        SPlog.d("DestroyView", " onDestroyView ")
        // Removal goes through the overlay's current observer, using the listener instance saved
        // at creation.
        fingerPrintLayoutListener?.let { fingerPrintView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        fingerPrintLayoutListener = null
        mediaControlDrawer?.onDestroyFragmentView()
        super.onDestroyView()
    }

    override fun onStop() {
        // Playback and the drawer are stopped before super.onStop, and the flag is set last so
        // onResume knows a stop happened.
        mediaFragment?.controller?.systemStop()
        mediaControlDrawer?.onStopFragmentView()
        super.onStop()
        SPlog.d("Player", "onStop")
        onStopped = true
    }

    override fun onStart() {
        super.onStart()
        mediaControlDrawer?.onStartFragmentView()
    }

    override fun onPause() {
        super.onPause()
        SPlog.d("Player", "onPause")
        if (!isItemTrailer()) reportPlayingPosition()
    }

    override fun onResume() {
        // A locked item never requests a URL: playback is stopped and the subclass handles the
        // lock instead.
        if (isItemLocked()) {
            mediaFragment?.controller?.systemStop()
            onItemLocked()
        } else {
            // Only a resume that follows onStop requests the URL again; pauseStreamIfNeed runs
            // first, so non-TV content is started in paused mode.
            if (onStopped) {
                pauseStreamIfNeed()
                requestUrl(true)
            }
            mediaControlDrawer?.showMediaControl(19)
        }
        // Cleared on both branches, so a locked resume also consumes a pending stop.
        onStopped = false
        super.onResume()
    }

    override fun onRefreshScreenData() {
        super.onRefreshScreenData()
        val appTordanor = (context?.applicationContext as AppTordanor)
        // Applies paused start only for a launcher app restoring its activity, and clears the flag
        // so this happens once per restore.
        if (appTordanor.getAppSystemProvider().isLauncher() && isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
            isActivityRestored = false
        }
    }

    fun hideNextRetryNavigation() {
        nextBtn?.visibility = View.GONE
        retryBtn?.visibility = View.GONE
    }

    /**
     * With a selected item, next shows only if enabled and not a trailer; without one, next shows
     * unless it is a trailer. For example, a trailer with no selected item gets next GONE. Retry
     * is always made visible.
     */
    fun showNextRetryNavigation() {
        if (isSelectItemExist()) {
            nextBtn?.visibility = if (isNextItemEnable() && !isItemTrailer()) View.VISIBLE else View.GONE
        } else nextBtn?.visibility = if (isItemTrailer()) View.GONE else View.VISIBLE
        retryBtn?.visibility = View.VISIBLE
    }

    open fun showDebugViews(showDebug: Boolean) {
        if (showDebug) {
            mediaFragment?.controller?.showDebugViews()
        } else {
            mediaFragment?.controller?.hideDebugViews()
        }
    }

    /**
     * Trailers ignore channel and next/previous navigation; the other three navigation handlers
     * below follow the same rule.
     */
    open fun onChannelUp() {
        if (!isItemTrailer()) {
            moveToNext()
        }
    }

    open fun onChannelDown() {
        if (!isItemTrailer()) {
            moveToPrevious()
        }
    }

    open fun onNext() {
        if (!isItemTrailer()) {
            moveToNext()
        }
    }

    open fun onPrevious() {
        if (!isItemTrailer()) {
            moveToPrevious()
        }
    }

    open fun onPlayPause(isOnPlayClick: Boolean) {
        SPlog.d("Player", "onPlayPause $isOnPlayClick" + "\n" + "${mediaFragment?.controller}")
        if (isOnPlayClick) {
            mediaFragment?.controller?.continuePlaying()
        } else {
            mediaFragment?.controller?.pausePlaying()
        }
    }

    open fun onAudioTrackSelected(track: Track?) {
        mediaFragment?.controller?.selectAudioTrack(track)
    }

    open fun onSubtitlesTrackSelected(track: Track?) {
        mediaFragment?.controller?.selectSubtitlesTrack(track)
    }

    /**
     * Play pressed outside a playing state requests a fresh URL with false instead of resuming the
     * controller.
     */
    open fun onPlayPressedWhenNonPlayState() {
        requestUrl(false)
    }

    open fun onShowingLRewindTimeProgressIsFull() {
    }

    open fun onUserSeekNavigationFinished(progress: Long) {
        mediaFragment?.controller?.seekToPosition(progress.toInt())
    }

    /**
     * A geo-block error stops playback and shows the styled shutter; any other result starts
     * playback. A null URL is replaced by a placeholder with id -1, no playback URL, error or DRM,
     * that still carries the statistics type.
     */
    fun urlHandler(mediaUrl: MediaUrl?, mediaStatisticType: MediaStatisticsType) {
        SPlog.d("Player", " onStopped $onStopped" + " isRestarted ")
        shutter?.visibility = View.GONE
        // A null mediaUrl gives a null error code, which takes the playback branch.
        if (mediaUrl?.errorCode == InternalErrorResult.GEO_BLOCK_CONTENT_ERROR) {
            mediaFragment?.controller?.systemStop()
            setupGeoBlockShutter()
        } else {
            if (mediaFragment != null) {
                mediaFragment?.controller?.startPlaying(
                    mediaUrl ?: object : MediaUrl {
                        override val id: Int
                            get() = -1
                        override val playbackUrl: String?
                            get() = null
                        override val errorCode: InternalErrorResult?
                            get() = null
                        override val drm: DrmList?
                            get() = null
                        override val statisticsType: MediaStatisticsType?
                            get() = mediaStatisticType
                    },
                    if (isItemTrailer()) 0 else getLatestPosition()?.toInt() ?: 0,
                    getMediaTitle(),
                    getSubTitle(),
                )
            }
        }
    }

    /**
     * Builds a two-part message: the detail plus two newlines at the larger dimension, then the
     * hint at the smaller one, with a font style and the theme's disabled text color over the
     * whole text.
     */
    private fun setupGeoBlockShutter() {
        val errorDetail = getString(R.string.geo_content_blocked_error_details) + "\n\n"
        val errorHint = getString(R.string.player_geo_content_blocked_error_hint)
        // Used only for its length, which equals the builder's final length and so ends the hint
        // and whole-text spans.
        val result = errorDetail + errorHint

        val spannable = SpannableStringBuilder()
        spannable.append(errorDetail)
        var textSize = requireContext().resources.getDimensionPixelSize(R.dimen.stb_65px_dp)
        spannable.setSpan(
            AbsoluteSizeSpan(textSize),
            0,
            errorDetail.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        spannable.append(errorHint)
        textSize = requireContext().resources.getDimensionPixelSize(R.dimen.stb_30px_dp)
        // The hint span starts where the detail ends, so the two size spans meet without overlap;
        // a 10-char detail and a 5-char hint give ranges 0–10 and 10–15.
        spannable.setSpan(
            AbsoluteSizeSpan(textSize),
            errorDetail.length,
            result.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        spannable.setSpan(
            TextAppearanceSpan(requireContext(), R.style.TextIbmPlexSans),
            0,
            result.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        val themeColor = requireContext().getColorFromAttr(R.attr.tv_theme_disable_text_color)
        spannable.setSpan(
            ForegroundColorSpan(themeColor),
            0,
            result.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        shutter?.setText(spannable, TextView.BufferType.SPANNABLE)
        shutter?.visibility = View.VISIBLE
    }

    /**
     * Idle, preparing, playing and stopped all hide the next/retry buttons; only the ended state
     * shows them.
     */
    override fun onPlayerIdle(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.IDLE,
            newMediaModel.tracksMap,
        )
        hideNextRetryNavigation()
    }

    /**
     * The finished flag allows one unit of slack: position 9999 with duration 10000 counts as
     * finished, 9998 does not. With no media data nothing is reported.
     */
    private fun reportPlayingPosition() {
        val condition = mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition() ?: return
        updatePlayingPositionEvent(condition.currentPosition, condition.duration, condition.currentPosition + 1 >= condition.duration)
    }

    override fun onPlayerPlaying(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.PLAYING,
            newMediaModel.tracksMap,
        )
        // Reports the position when playback starts; reportPlayingPosition does nothing without
        // current media data.
        reportPlayingPosition()
        shutter?.visibility = View.GONE
        hideNextRetryNavigation()
    }

    override fun onPlayerPrepearing(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.PREPARING,
            newMediaModel.tracksMap,
        )
        hideNextRetryNavigation()
    }

    override fun onPlayerStopped(newMediaModel: MediaModel) {
        shutter?.visibility = View.GONE
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.STOPPED,
            newMediaModel.tracksMap,
        )
        reportPlayingPosition()
        hideNextRetryNavigation()
    }

    /**
     * Shows the shutter with the model's error message, or the default shutter string when it is
     * null, and brings up the drawer.
     */
    override fun onPlayerError(newMediaModel: MediaModel) {
        shutter?.visibility = View.VISIBLE
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.ERROR,
            newMediaModel.tracksMap,
        )
        shutter?.text = if (newMediaModel.errorMessage != null) {
            newMediaModel.errorMessage!!
        } else {
            getString(R.string.default_video_shutter)
        }
        hideNextRetryNavigation()
        mediaControlDrawer?.showMediaControl()
    }

    override fun onPlayerEnded(newMediaModel: MediaModel) {
        mediaControlDrawer?.changeMediaState(
            MediaControlDrawer.MediaControlsState.ENDED,
            newMediaModel.tracksMap,
        )
        // Reports the duration as both position and length, marked finished; with no media data
        // both values are null.
        val duration = mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration
        updatePlayingPositionEvent(duration, duration, true)
        showNextRetryNavigation()
        mediaControlDrawer?.showMediaControl()
    }

    abstract fun provideMediaButtons(view: View)

    /**
     * Clears track selections and drawer settings before stopping playback.
     */
    fun clearMediaValues() {
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setUpDefaultSettingsValues()
        mediaFragment?.controller?.systemStop()
    }

    abstract fun getPlayerType(): PlayerType

    abstract fun provideMediaControlDrawer(view: View)

    private fun pauseStreamIfNeed() {
        val playerType = getPlayerType()
        // Every player type except TV is set to start paused.
        if (playerType != PlayerType.TV) mediaFragment?.controller?.setStartPausedMode()
    }

    /**
     * Acts only on a visible overlay: with the drawer shown it dims to 0.4 only when the view is
     * at the bottom, otherwise leaving alpha unchanged; with the drawer hidden it restores full
     * opacity.
     */
    private fun checkFingerPrintView(mediaControllerIsVisible: Boolean) {
        SPlog.d("!!!checkFingerPrintView", mediaControllerIsVisible.toString())

        fingerPrintView?.let { v ->
            if (v.visibility == View.VISIBLE) {
                SPlog.d("!!!checkFingerPrintView", v.isViewInTheBottom().toString())
                if (mediaControllerIsVisible) {
                    if (v.isViewInTheBottom()) {
                        v.alpha = 0.4f
                    }
                } else {
                    v.alpha = 1f
                }
            }
        }
    }
}
