/*
 * Inflates a media player overlay and keeps its buttons, seek bar, progress bar, time labels, live
 * indicators, cast tip, track settings and device-share panels in step with one mutable
 * MediaControlDrawerState. The public change* methods write one field of that state and then call
 * redrawControl. redrawControl resets the views and chooses what to show from the playback state,
 * the feature mode (on demand, live, live rewind) and the playback location (local or cast). User
 * actions flow the other way: clicks, seek bar drags and list picks are forwarded to a
 * ControlEventListener. Two Runnables posted on the control frame drive timing: one hides the
 * controls after 5 seconds, the other redraws progress every second while playing.
 */
package com.tordanor.android.base_ui.media

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.subtitles.MediaTracksAdapter
import com.tordanor.android.base_ui.media.subtitles.MobileTracksViewHolder
import com.tordanor.android.base_ui.media.udpdevices.MediaUdpDeviceAdapter
import com.tordanor.android.base_ui.media.udpdevices.MobileUdpDeviceViewHolder
import com.tordanor.android.base_ui.qa.QALogView
import com.tordanor.android.base_ui.utils.getColorFromAttr
import kotlin.math.abs

/**
 * The constructor inflates the layout into globalFrame without attaching it, so container only
 * supplies context and layout params and the caller has to add globalFrame itself. mediaDataHolder
 * is read again on every progress tick, so it can be swapped at runtime, and a null holder stops
 * position drawing. showDebug is read only during init. updateDeviceBtnClickListener is invoked
 * with udpSearchBtn whenever a device search starts.
 */
class MobileMediaControlDrawer(
    container: ViewGroup,
    var mediaDataHolder: MediaDataHolder?,
    var showDebug: Boolean,
    var updateDeviceBtnClickListener: View.OnClickListener
) {

    /**
     * When this is null, clicks still change the visible controls but nothing is reported, and
     * isLeftRightButtonEnabled disables both chevrons.
     */
    var controlEventListener: ControlEventListener? = null

    /**
     * Delay in milliseconds between videoProgressDrawer runs, so positions refresh once a second
     * while playing.
     */
    private var progressUpdateTimeInterval = 1000L
    /**
     * How long the seek bar waits after the last seek step before actionAfterUserSeekingFinish
     * commits the target; every new step pushes this back.
     */
    private var seekBarShowingDelay = 1000L

    /**
     * These three adapters stay null until subtitlesPrepare and udpDevicePrepare run in init, and
     * every use goes through ?. so calls made earlier are skipped.
     */
    private var mediaUdpDeviceAdapter: MediaUdpDeviceAdapter? = null
    private var mediaSubtitlesAdapter: MediaTracksAdapter? = null
    private var mediaAudioTracksAdapter: MediaTracksAdapter? = null
    
    /**
     * Each of these is assigned before the adapter that receives it is built, so the adapters
     * never see an uninitialized listener.
     */
    private lateinit var itemDeviceClickListener: View.OnClickListener
    private lateinit var itemSubtitlesClickListener: View.OnClickListener
    private lateinit var itemAudioClickListener: View.OnClickListener

    /**
     * These labels are read from string resources in init and chosen by setupCastStatusName from
     * the Cast MediaStatus player state.
     */
    private val CAST_PLAYER_STATE_IDLE: String
    private val CAST_PLAYER_STATE_PLAYING: String
    private val CAST_PLAYER_STATE_PAUSED: String
    private val CAST_PLAYER_STATE_BUFFERING: String
    private val CAST_PLAYER_STATE_LOADING: String

    /**
     * Set only through setupLiveModeStyle and read only by drawLiveState, where it decides whether
     * LIVE mode shows the seek bar and the skip buttons.
     */
    private var isChannelLiveRewindPossible: Boolean = false

    private val SWIPE_DISTANCE_THRESHOLD = 100
    private val SWIPE_VELOCITY_THRESHOLD = 100

    /**
     * Property initializers run in textual order, so this inflation has to come before every
     * findViewById below that depends on it.
     */
    val globalFrame: ConstraintLayout = LayoutInflater.from(container.context)
        .inflate(R.layout.mobile_media_default_player_control, container, false) as ConstraintLayout

    /**
     * Every control lookup and every posted Runnable (hideControl, videoProgressDrawer) goes
     * through this frame, and redrawControl toggles its visibility to show or hide the whole
     * overlay.
     */
    var controllerFrame: MediaControlFrame = globalFrame.findViewById(R.id.mobile_media_frame)
    private val qaDebugList: QALogView = globalFrame.findViewById(R.id.mobile_media_debug_list)

    val frontOffAllContainerExceptChevrons: View = controllerFrame.findViewById(R.id.mobile_media_front_of_all_container_except_left_right)

    /**
     * These are the cast tip and its backdrop, shown only for remote playback by
     * setCastTipVisibility.
     */
    private val castTip = controllerFrame.findViewById<View>(R.id.mobile_cast_tip)
    private val castBG = controllerFrame.findViewById<View>(R.id.chromecast_bg)
    /**
     * The portrait and landscape variants each get the same text from setupCastDeviceName and
     * setupCastStatusName, so whichever one is shown is current.
     */
    private val castTitle = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_start_line)
    private val castTitleLand = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_start_line_land)

    private val castTipContentPortrait = controllerFrame.findViewById<View>(R.id.mobile_media_drawer_cast_tip_content_portrait)
    private val castTipContentLand = controllerFrame.findViewById<View>(R.id.mobile_media_drawer_cast_tip_content_landscape)
    private val castStatusTitle = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_end_line)
    private val castStatusTitleLand = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_end_line_land)

    val descriptionContainer: ViewGroup = controllerFrame.findViewById(R.id.mobile_media_description_container)
    val backBtn: ImageView = controllerFrame.findViewById(R.id.mobile_media_description_back_btn)
    private val playBtn = controllerFrame.findViewById<ImageView>(R.id.mobile_media_play_btn)
    private val pauseBtn = controllerFrame.findViewById<ImageView>(R.id.mobile_media_pause_btn)
    private val fullScreenEnableBtn = controllerFrame.findViewById<View>(R.id.mobile_media_full_screen_enable_btn)
    private val fullScreenDisableBtn = controllerFrame.findViewById<View>(R.id.mobile_media_full_screen_disable_btn)
    /**
     * indicatorRewindTv shows how far playback is behind the current time in live rewind.
     * hintRewindTv floats above the seek thumb while the user is choosing a target.
     */
    private val indicatorLive = controllerFrame.findViewById<ImageView>(R.id.media_live_indicator)
    private val indicatorLiveTVBtn = controllerFrame.findViewById<View>(R.id.media_live_indicator_tv)
    private val indicatorRewindTv = controllerFrame.findViewById<TextView>(R.id.media_live_rewind_indicator_tv)
    private val hintRewindTv = controllerFrame.findViewById<TextView>(R.id.media_live_rewind_hint_tv)
    private val leftTimeTv = controllerFrame.findViewById<TextView>(R.id.media_left_time_block)
    private val rightTimeTv = controllerFrame.findViewById<TextView>(R.id.media_right_time_block)
    private val leftChevron = controllerFrame.findViewById<AppCompatImageView>(R.id.mobile_media_chevron_left_btn)
    /**
     * init binds this button to the Cast framework and shows it only when the provider reports
     * Chromecast is on.
     */
    private val mediaRouteButton = controllerFrame.findViewById<MediaRouteButton>(R.id.media_route_button)
    private val rightChevron = controllerFrame.findViewById<AppCompatImageView>(R.id.mobile_media_chevron_right_btn)
    private val qaDebugSwitcher = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_media_debug_btn)
    private val volumeDisabledBtn = controllerFrame.findViewById<View>(R.id.mobile_media_volume_disabled_btn)
    private val volumeEnabledBtn = controllerFrame.findViewById<View>(R.id.mobile_media_volume_enabled_btn)
    private val udpShareBtn = controllerFrame.findViewById<View>(R.id.mobile_media_udp_share_btn)
    private val udpSearchBtn = controllerFrame.findViewById<View>(R.id.mobile_udp_search_btn)
    private val settingsButton = controllerFrame.findViewById<View>(R.id.mobile_media_settings_enabled_btn)
    private val settingsLayout = controllerFrame.findViewById<ConstraintLayout>(R.id.mobile_media_settings_layout)
    private val udpShareLayout = controllerFrame.findViewById<ConstraintLayout>(R.id.mobile_udp_share_layout)
    private val settingsSubtitlesBtn = controllerFrame.findViewById<AppCompatButton>(R.id.mobile_media_settings_subtitles_btn)
    private val settingsAudioBtn = controllerFrame.findViewById<AppCompatButton>(R.id.mobile_media_settings_audio_btn)
    /**
     * These are the subtitle, audio and UDP device lists. Each gets a vertical LinearLayoutManager
     * and its adapter during init.
     */
    private val settingsSubtitlesLayout = controllerFrame.findViewById<RecyclerView>(R.id.mobile_media_subtitles_list)
    private val settingsAudioLayout = controllerFrame.findViewById<RecyclerView>(R.id.mobile_media_audio_list)
    private val usdDevicesLayout = controllerFrame.findViewById<RecyclerView>(R.id.mobile_udp_share_list)
    /**
     * This is the underline under the selected settings tab, re-anchored by moveToSubtitles and
     * moveToAudio.
     */
    private val settingsIndicator = controllerFrame.findViewById<View>(R.id.mobile_subtitles_selector)
    /**
     * One ConstraintSet is reused. Each move re-clones settingsLayout first, so only the
     * indicator's anchors change.
     */
    private val constraintSet = ConstraintSet()
    private var settingsNoAudioTracks: AppCompatTextView = controllerFrame.findViewById(R.id.mobile_media_no_audio)
    private var settingsNoSubtitlesTracks: AppCompatTextView = controllerFrame.findViewById(R.id.mobile_media_no_subtitles)
    /**
     * seekBar holds where the user is pointing, and progressBar shows actual playback. In the live
     * modes, progressBar.secondaryProgress marks the committed position, and an activated seekBar
     * is not overwritten by progress ticks.
     */
    private val seekBar: SeekBar = controllerFrame.findViewById(R.id.media_seek_bar)

    /**
     * findViewById returns null when an id is missing from the layout. Both are typed nullable,
     * and every use goes through ?.
     */
    private val forwardBtn: View? = controllerFrame.findViewById(R.id.mobile_media_forward_btn)
    private val rewindBtn: View? = controllerFrame.findViewById(R.id.mobile_media_rewind_btn)

    private val progressBar: SeekBar = controllerFrame.findViewById(R.id.media_progress)

    /**
     * setProgressBounds sets these. minValue is added to the current position for the left live
     * label and subtracted in the live-rewind indicator. If minValue is 0 or less, both live
     * labels show the placeholder, and maxValue is shown as the right live label.
     */
    private var maxValue: Long = 0
    private var minValue: Long = 0

    val descriptionLeftImgView: AppCompatImageView = controllerFrame.findViewById(R.id.mobile_media_description_left_img)

    /**
     * This does nothing while hiding is disabled. While the settings panel is open, the controls
     * are kept visible but still redrawn. restartControlHiding posts it with a 5 second delay, or
     * runs it at once when the controls are already hidden.
     */
    private val hideControl = Runnable {
        if (currentState.controlHidingIsEnabled) {
            if (settingsLayout.visibility != View.VISIBLE) currentState.isControlVisibility = false
            redrawControl()
        }
    }

    /**
     * Only user-made changes start a seek, because drawPlayingState also sets seekBar.progress on
     * every tick. The absolute progress is passed on as the target position.
     */
    private val onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) changeSeekProgress(progress)
        }

        // This only notifies the listener. The seek itself is handled through onProgressChanged
        // and the delayed commit.
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            SPlog.d("MediaControlDr", "onStartTrackingTouch ")
            controlEventListener?.onStartTrackingTouch()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            SPlog.d("MediaControlDr", "onStopTrackingTouch ")
        }
    }

    /**
     * This runs seekBarShowingDelay after the last seek step. Clearing isActivated lets
     * drawPlayingState sync the seek bar to playback again. Live modes mark the target on
     * progressBar's secondary progress, and on demand moves the main progress. The listener then
     * receives the final target.
     */
    private val actionAfterUserSeekingFinish = Runnable {
        seekBar.isActivated = false
        hintRewindTv.visibility = View.INVISIBLE
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            progressBar.secondaryProgress = seekBar.progress
        } else {
            progressBar.progress = seekBar.progress
        }
        controlEventListener?.onUserSeekNavigationFinished(seekBar.progress.toLong())
    }

    /**
     * The drawer reposts itself at the end of every run, so the loop continues until
     * stopVideoProgressDrawing removes it. In LIVE_REWIND, missing data or a zero position and
     * duration is reported to the listener instead of drawing. Otherwise it redraws only while the
     * controls are visible and the state is PLAYING.
     */
    private val videoProgressDrawer = Runnable {
        val videoPos = mediaDataHolder?.getCurrentMediaCondition()

        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND && (videoPos == null || (videoPos.currentPosition == 0L && videoPos.duration == 0L))) {
            controlEventListener?.onShowingLRewindTimeProgressIsFull()
        } else {
            if (mediaDataHolder != null && currentState.isControlVisibility && currentState.mediaControlsState == MediaControlsState.PLAYING) drawPlayingState()
        }
        startVideoProgressDrawing()
    }

    /**
     * The owner has to pass touch events to this detector. Returning true from onDown claims the
     * gesture. While gestures are blocked, the down is still claimed but ignored. Otherwise a tap
     * closes both panels and either shows the controls or restarts their 5 second timer.
     */
    val gestureDetector = GestureDetector(globalFrame.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent?): Boolean {
            if (currentState.isDrawerGestureBlocked) return true

            settingsLayout.visibility = View.GONE
            udpShareLayout.visibility = View.GONE
            if (currentState.isControlVisibility) {
                restartControlHiding()
            } else {
                showMediaControl()
            }
            return true
        }
    })

    /**
     * Each read builds a new copy through getMediaControlDrawerState. Changing the copy's fields
     * leaves currentState alone, but tracksMap is the same map object.
     */
    val mediaControlDrawerState: MediaControlDrawerState @JvmName("mediaControlDrawerState") get() = getMediaControlDrawerState()

    /**
     * Positional arguments: state IDLE, controls hidden, normal screen, sound on. This must be
     * declared before init, which runs after it in textual order. The Runnables and the gesture
     * listener only read it when they run.
     */
    private var currentState: MediaControlDrawerState = MediaControlDrawerState(
        MediaControlsState.IDLE,
        false,
        true,
        true,
        controlHidingIsEnabled = true,
        tracksMap = null,
        playbackLocation = PlaybackLocation.LOCAL
    )

    /**
     * init resolves the cast labels, applies the provider's Chromecast and UDP share switches,
     * wires every click, then builds the track lists and the device list.
     */
    init {
        CAST_PLAYER_STATE_IDLE = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_idle_end_text)
        CAST_PLAYER_STATE_PLAYING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_playing_end_text)
        CAST_PLAYER_STATE_PAUSED = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_paused_end_text)
        CAST_PLAYER_STATE_BUFFERING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_buffering_end_text)
        CAST_PLAYER_STATE_LOADING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_loading_end_text)

        // The application context must be AppTordanor, or this cast throws ClassCastException.
        if (((controllerFrame.context.applicationContext) as AppTordanor).appSystemProvider.isChromeCastOn()) {
            mediaRouteButton.visibility = View.VISIBLE
        } else mediaRouteButton.visibility = View.GONE

        // This uses the same AppTordanor cast as the Chromecast check above. The share button
        // appears only when UDP share is on.
        if (((controllerFrame.context.applicationContext) as AppTordanor).appSystemProvider.isUdpShareOn()) {
            udpShareBtn.visibility = View.VISIBLE
        } else udpShareBtn.visibility = View.GONE

        leftChevron.setOnClickListener { prevItem() }
        rightChevron.setOnClickListener { nextItem() }
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener)
        // CastButtonFactory connects the route button to the Cast framework so tapping it opens
        // device selection.
        CastButtonFactory.setUpMediaRouteButton(controllerFrame.context, mediaRouteButton)

        fullScreenEnableBtn.setOnClickListener { controlEventListener?.onFullScreen() }
        fullScreenDisableBtn.setOnClickListener { controlEventListener?.onSmallScreen() }
        backBtn.setOnClickListener { controlEventListener?.onSmallScreen() }

        playBtn.setOnClickListener { changePlayPauseState() }
        pauseBtn.setOnClickListener { changePlayPauseState() }

        // changeSeekProgress takes an absolute target, so these add or subtract 30,000 from the
        // current seek progress. For example, progress 100000 becomes 130000 forward or 70000
        // back, before any clamping.
        forwardBtn?.setOnClickListener { changeSeekProgress(seekBar.progress + 30 * 1000) }
        rewindBtn?.setOnClickListener { changeSeekProgress(seekBar.progress - 30 * 1000) }

        volumeEnabledBtn.setOnClickListener { controlEventListener?.onVolumeDisable() }
        volumeDisabledBtn.setOnClickListener { controlEventListener?.onVolumeEnable() }

        // The list is emptied before a new search is started, so only devices found by this search
        // get added. Settings is closed first so that only one panel is open, then the share panel
        // is toggled.
        udpShareBtn.setOnClickListener {
            mediaUdpDeviceAdapter?.clear()
            updateDeviceBtnClickListener.onClick(udpSearchBtn)
            settingsLayout.visibility = View.GONE
            showUdpShareLayout()
        }

        // The panel's current visibility is the toggle state. The listener is told before the log
        // view changes.
        qaDebugSwitcher.setOnClickListener {
            val isQaDebugVisible = qaDebugList.visibility == View.VISIBLE
            if (isQaDebugVisible) {
                controlEventListener?.qaShowDebugViews(false)
                qaDebugList.visibility = View.GONE
            } else {
                controlEventListener?.qaShowDebugViews(true)
                qaDebugList.visibility = View.VISIBLE
            }
        }
        if (showDebug) qaDebugSwitcher.visibility = View.VISIBLE else qaDebugSwitcher.visibility = View.GONE

        // This mirrors the share button. It closes the other panel, then toggles settings.
        settingsButton.setOnClickListener {
            udpShareLayout.visibility = View.GONE
            showSettingsLayout()
        }

        // subtitlesPrepare ends by selecting the subtitles tab, so the settings panel always first
        // opens on subtitles.
        subtitlesPrepare()
        udpDevicePrepare()
    }

    /**
     * The chevron state is queried right after the listener moves, so the buttons reflect the new
     * item without waiting for a redraw. Both panels close because their contents belong to the
     * old item.
     */
    private fun prevItem() {
        controlEventListener?.onPrevious()
        isLeftRightButtonEnabled()

        settingsLayout.visibility = View.GONE
        udpShareLayout.visibility = View.GONE
    }

    private fun nextItem() {
        controlEventListener?.onNext()
        isLeftRightButtonEnabled()

        settingsLayout.visibility = View.GONE
        udpShareLayout.visibility = View.GONE
    }

    /**
     * During init the adapters are still null here, so setDefaultValuesForSettings only hides the
     * settings button and panels. Each row tap resolves the row's MobileTracksViewHolder and sends
     * its track to the listener.
     */
    private fun subtitlesPrepare() {
        setDefaultValuesForSettings()

        settingsSubtitlesBtn.setOnClickListener { showSubtitlesTracksLayout() }
        settingsAudioBtn.setOnClickListener { showAudioTracksLayout() }

        settingsSubtitlesLayout.layoutManager = LinearLayoutManager(controllerFrame.context, LinearLayoutManager.VERTICAL, false)
        itemSubtitlesClickListener = View.OnClickListener {
            val castTrack: Track? = (settingsSubtitlesLayout.findContainingViewHolder(it) as MobileTracksViewHolder).getTrack()
            if (castTrack?.getUniqueIndex().isNullOrEmpty()) { //подложки нет, надо отключить
                controlEventListener?.onSubtitlesTrackSelected(null)
            } else controlEventListener?.onSubtitlesTrackSelected(castTrack)
        }
        // The adapter is built after itemSubtitlesClickListener so it receives an assigned
        // listener.
        mediaSubtitlesAdapter = MediaTracksAdapter(itemSubtitlesClickListener, false)
        settingsSubtitlesLayout.adapter = mediaSubtitlesAdapter

        settingsAudioLayout.layoutManager = LinearLayoutManager(controllerFrame.context, LinearLayoutManager.VERTICAL, false)
        itemAudioClickListener = View.OnClickListener {
            val castTrack: Track? = (settingsAudioLayout.findContainingViewHolder(it) as MobileTracksViewHolder).getTrack()
            if (castTrack?.getUniqueIndex().isNullOrEmpty()) { //подложки нет, надо отключить
                controlEventListener?.onAudioTrackSelected(null)
            } else controlEventListener?.onAudioTrackSelected(castTrack)
        }
        mediaAudioTracksAdapter = MediaTracksAdapter(itemAudioClickListener, false)
        settingsAudioLayout.adapter = mediaAudioTracksAdapter

        showSubtitlesTracksLayout()
    }

    /**
     * This is public, and calling it again replaces the device adapter with a fresh one and
     * re-wires both listeners. A search empties the list, asks the constructor's listener to
     * search, and restarts the 5 second hide timer.
     */
    fun udpDevicePrepare() {
        udpSearchBtn.setOnClickListener {
            mediaUdpDeviceAdapter?.clear()
            updateDeviceBtnClickListener.onClick(udpSearchBtn)

            restartControlHiding()
        }

        usdDevicesLayout.layoutManager = LinearLayoutManager(controllerFrame.context, LinearLayoutManager.VERTICAL, false)
        // Tapping a device forwards that row's DeviceInfo to the listener and closes the share
        // panel.
        itemDeviceClickListener = View.OnClickListener {
            val castDevice: DeviceInfo? = (usdDevicesLayout.findContainingViewHolder(it) as MobileUdpDeviceViewHolder).getDevice()
            SPlog.d("_Udp_click", castDevice?.deviceName ?: "")
            controlEventListener?.onUdpDeviceSelected((usdDevicesLayout.findContainingViewHolder(it) as MobileUdpDeviceViewHolder).getDevice())
            udpShareLayout.visibility = View.GONE
        }
        mediaUdpDeviceAdapter = MediaUdpDeviceAdapter(itemDeviceClickListener)
        usdDevicesLayout.adapter = mediaUdpDeviceAdapter
    }

    /**
     * This empties both track lists and hides the settings button and both panels.
     * switchSettingsBtnVisibility shows the button again once loadTracks brings enough tracks.
     */
    fun setDefaultValuesForSettings() {
        mediaAudioTracksAdapter?.clear()
        mediaSubtitlesAdapter?.clear()
        settingsButton.visibility = View.GONE
        settingsLayout.visibility = View.GONE
        udpShareLayout.visibility = View.GONE
    }

    /**
     * Clearing both horizontal anchors before connecting to the subtitles button keeps the audio
     * tab's old anchors from pulling on the indicator.
     */
    private fun moveToSubtitles() {
        constraintSet.clone(settingsLayout)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.LEFT)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.RIGHT, settingsSubtitlesBtn.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.LEFT, settingsSubtitlesBtn.id, ConstraintSet.LEFT)
        constraintSet.applyTo(settingsLayout)
    }

    /**
     * This is the same re-anchoring as moveToSubtitles, aimed at the audio button.
     */
    private fun moveToAudio() {
        constraintSet.clone(settingsLayout)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.LEFT)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.RIGHT, settingsAudioBtn.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.LEFT, settingsAudioBtn.id, ConstraintSet.LEFT)
        constraintSet.applyTo(settingsLayout)
    }

    /**
     * The button is hidden when there are no subtitles and at most one audio track, or on a phone
     * under 600dp in normal screen. For example, 0 subtitles and 2 audio tracks show it, and 0 and
     * 1 hide it. loadTracks already turns a single audio track into an empty list.
     */
    private fun switchSettingsBtnVisibility() {
        val countSubtitlesTracks: Int = mediaSubtitlesAdapter?.itemCount ?: 0
        val countAudioTracks: Int = mediaAudioTracksAdapter?.itemCount ?: 0

        val isInteracting = currentState.isControlVisibility
        val isPhone600dp = controllerFrame.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)

        if ((countSubtitlesTracks == 0 && countAudioTracks <= 1) || (currentState.isNormalScreen && isPhone600dp)) {
            settingsLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
        } else settingsButton.visibility = View.VISIBLE
    }

    /**
     * The "no subtitles" label shows exactly when the subtitle adapter is empty or missing.
     */
    private fun switchSubtitlesBetweenListAndNoTitle() {
        val countSubtitlesTracks: Int = mediaSubtitlesAdapter?.itemCount ?: 0
        if (countSubtitlesTracks > 0) settingsNoSubtitlesTracks.visibility = View.GONE
        else settingsNoSubtitlesTracks.visibility = View.VISIBLE
    }

    /**
     * This is the audio counterpart. The "no audio" label shows when the audio adapter holds
     * nothing, including after loadTracks dropped a lone track.
     */
    private fun switchAudioBetweenListAndNoTitle() {
        val countSubtitlesTracks: Int = mediaAudioTracksAdapter?.itemCount ?: 0
        if (countSubtitlesTracks > 0) settingsNoAudioTracks.visibility = View.GONE
        else settingsNoAudioTracks.visibility = View.VISIBLE
    }

    /**
     * This hides the other tab's empty label, because only the visible list's label is refreshed
     * here.
     */
    private fun showSubtitlesTracksLayout() {
        settingsSubtitlesLayout.visibility = View.VISIBLE
        settingsAudioLayout.visibility = View.GONE
        settingsSubtitlesBtn.isSelected = true
        settingsAudioBtn.isSelected = false
        settingsNoAudioTracks.visibility = View.GONE

        switchSubtitlesBetweenListAndNoTitle()
        moveToSubtitles()
    }

    /**
     * This mirrors showSubtitlesTracksLayout for the audio tab.
     */
    private fun showAudioTracksLayout() {
        settingsSubtitlesLayout.visibility = View.GONE
        settingsNoSubtitlesTracks.visibility = View.GONE
        settingsAudioLayout.visibility = View.VISIBLE
        settingsSubtitlesBtn.isSelected = false
        settingsAudioBtn.isSelected = true

        switchAudioBetweenListAndNoTitle()
        moveToAudio()
    }

    /**
     * redrawControl calls this on every redraw when a tracks map is set. A missing or single-entry
     * audio list becomes empty, since there is nothing to switch between. Subtitles are passed as
     * given, possibly null. Only the open tab's empty label is refreshed before the button
     * visibility is recomputed.
     */
    private fun loadTracks(tracksMap: HashMap<TrackType, List<Track>>) {
        val newAudioList = tracksMap[TrackType.AUDIO]
        mediaAudioTracksAdapter?.loadTracks(if (newAudioList == null || newAudioList.size <= 1) emptyList() else newAudioList, TrackType.AUDIO)

        mediaSubtitlesAdapter?.loadTracks(tracksMap[TrackType.TEXT], TrackType.TEXT)


        if (settingsAudioLayout.visibility == View.VISIBLE) {
            switchAudioBetweenListAndNoTitle()
        } else {
            switchSubtitlesBetweenListAndNoTitle()
        }
        switchSettingsBtnVisibility()
    }

    /**
     * Each chevron is enabled only when the listener exists and approves the move.
     */
    private fun isLeftRightButtonEnabled() {
        leftChevron.isEnabled = controlEventListener?.isPrevEnabled() ?: false
        rightChevron.isEnabled = controlEventListener?.isNextEnabled() ?: false
    }

    /**
     * The argument is an absolute target, not a step. A pending commit is cancelled so repeated
     * steps produce one commit. In live modes the target is capped at progressBar.progress, unless
     * that is 0 with a nonzero max. On demand the target is clamped to 0 to seekBar.max, and the
     * hint shows the distance from playback.
     */
    private fun changeSeekProgress(delta: Int) {
        seekBar.removeCallbacks(actionAfterUserSeekingFinish)

        showMediaControl()
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            seekBar.isActivated = true
            // Trace: with progressBar.progress 600000, a target of 630000 is cut to 600000 and a
            // target of 540000 is kept. With progress 0 and max 900000, any target is kept.
            if (delta <= progressBar.progress || ((progressBar.progress == 0 && progressBar.progress != progressBar.max))) {
                seekBar.progress = delta
            } else {
                seekBar.progress = progressBar.progress
            }
            // A positive value means the target is behind the committed position. For example,
            // secondary 570000 minus target 540000 gives 30000, shown with the rewind format.
            val currentRewindDelta = progressBar.secondaryProgress - seekBar.progress
            showHintRewind(currentRewindDelta)
        } else {
            if (!seekBar.isActivated) seekBar.isActivated = true
            val newProgress = delta.coerceAtLeast(0).coerceAtMost(seekBar.max)
            seekBar.progress = newProgress

            // For example, progress 100000 and target 130000 give -30000, which showHintRewind
            // labels with the plus format.
            val forward = progressBar.progress - newProgress
            showHintRewind(forward)
        }

        // The commit runs after seekBarShowingDelay unless another step cancels and reposts it
        // first.
        seekBar.postDelayed(actionAfterUserSeekingFinish, seekBarShowingDelay)
    }

    /**
     * The absolute value is formatted. Positive values use the rewind format, and zero or negative
     * values use the plus format. The hint is centered over the thumb by adding the thumb's
     * midpoint to the seek bar's x and subtracting half the hint's width.
     */
    private fun showHintRewind(stepValue: Int) {
        val separator = DateFormatUtils.formVideoTimeString(abs(stepValue.toLong()))
        val hintStr = if (stepValue > 0) {
            controllerFrame.context.resources.getString(R.string.mobile_media_live_rewind_indicator_format, separator)
        } else controllerFrame.context.resources.getString(R.string.mobile_media_live_rewind_indicator_plus_format, separator)

        hintRewindTv.text = hintStr
        hintRewindTv.visibility = View.VISIBLE
        val thumbX = seekBar.x + seekBar.thumb.bounds.left / 2f + seekBar.thumb.bounds.right / 2f - (hintRewindTv.width / 2f)
        hintRewindTv.x = thumbX
    }

    /**
     * This returns true when the key is consumed. Back in full screen is consumed, and on key up
     * it asks for small screen. Back in normal screen is left to the caller. Any other key is
     * never consumed, but its key up shows hidden controls.
     */
    private fun handleMediaBtns(keyEvent: KeyEvent): Boolean {
        if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentState.isNormalScreen) {
                return false
            } else {
                if (keyEvent.action == KeyEvent.ACTION_UP) controlEventListener?.onSmallScreen()
            }
        } else {
            if (keyEvent.action == KeyEvent.ACTION_UP && !currentState.isControlVisibility) showMediaControl()
            return false
        }
        return true
    }

    /**
     * A left swipe maps to previous, and a right swipe maps to next.
     */
    private fun onSwipeLeft() {
        controlEventListener?.onPrevious()
    }

    private fun onSwipeRight() {
        controlEventListener?.onNext()
    }

    /**
     * The first draw happens one interval after this call, not immediately.
     */
    private fun startVideoProgressDrawing() {
        controllerFrame.postDelayed(videoProgressDrawer, progressUpdateTimeInterval)
    }

    private fun stopVideoProgressDrawing() {
        controllerFrame.removeCallbacks(videoProgressDrawer)
    }

    /**
     * The pending hide is always removed first, so at most one is queued. Visible local controls
     * hide in 5 seconds, and visible remote controls stay up. Hidden controls run hideControl at
     * once, which redraws them when hiding is enabled.
     */
    private fun restartControlHiding() {
        controllerFrame.removeCallbacks(hideControl)
        if (currentState.isControlVisibility) {
            if (currentState.playbackLocation != PlaybackLocation.REMOTE) {
                controllerFrame.postDelayed(hideControl, 5000)
            }
        } else {
            hideControl.run()
        }
    }

    /**
     * Closing the panel restarts the hide timer. Opening it does not, and hideControl keeps the
     * controls visible while the panel is open.
     */
    private fun showSettingsLayout() {
        if (settingsLayout.visibility == View.VISIBLE) {
            settingsLayout.visibility = View.GONE
            restartControlHiding()
        } else {
            settingsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * This is the same toggle as showSettingsLayout. hideControl only checks the settings panel,
     * so an open share panel can still be hidden by the timer.
     */
    private fun showUdpShareLayout() {
        if (udpShareLayout.visibility == View.VISIBLE) {
            udpShareLayout.visibility = View.GONE
            restartControlHiding()
        } else {
            udpShareLayout.visibility = View.VISIBLE
        }
    }


    /**
     * Visibility is set before the redraw so the frame is drawn visible, and then the 5 second
     * timer starts.
     */
    fun showMediaControl() {
        currentState.isControlVisibility = true
        redrawControl()
        restartControlHiding()
    }

    /**
     * The play button's visibility is the paused flag. If play is visible, tapping shows pause and
     * sends true, meaning play was requested. Otherwise it shows play and sends false.
     */
    private fun changePlayPauseState() {
        if (playBtn.visibility != View.VISIBLE) {
            pauseBtn.visibility = View.INVISIBLE
            playBtn.visibility = View.VISIBLE
            controlEventListener?.onPlayPause(false)
        } else {
            pauseBtn.visibility = View.VISIBLE
            playBtn.visibility = View.INVISIBLE
            controlEventListener?.onPlayPause(true)
        }
    }

    /**
     * The progress loop is stopped first and restarted only for PLAYING, so at most one tick is
     * ever queued. The shared views are reset, then screen mode, volume and tracks are applied.
     * The per-state branch runs next, and the location or feature-mode branch after it overrides
     * it. For example, LIVE hides the play and pause buttons even in STOPPED.
     */
    private fun redrawControl() {
        stopVideoProgressDrawing()

        val state = currentState.mediaControlsState
        var isInteracting = currentState.isControlVisibility
        // Remote playback always counts as interacting, so the frame stays visible while casting.
        if (currentState.playbackLocation == PlaybackLocation.REMOTE) isInteracting = true

        val isPhone600dp = controllerFrame.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)

        hideRewindAndFastForwardBtns()
        // mutate gives this bar its own drawable state, so the alpha change does not reach other
        // users of the same thumb drawable.
        progressBar.thumb.mutate().alpha = 0
        indicatorRewindTv.visibility = View.INVISIBLE
        setCastTipVisibility(false)
        controllerFrame.visibility = if (isInteracting) View.VISIBLE else View.INVISIBLE
        if (currentState.isNormalScreen) setNormalScreen() else setFullScreen()

        if (currentState.isSoundEnabled) {
            volumeDisabledBtn.visibility = View.INVISIBLE
            volumeEnabledBtn.visibility = View.VISIBLE
        } else {
            volumeDisabledBtn.visibility = View.VISIBLE
            volumeEnabledBtn.visibility = View.INVISIBLE
        }

        currentState.tracksMap?.let { loadTracks(it) }

        when (state) {
            MediaControlsState.IDLE -> drawWrongPlayingState()

            MediaControlsState.PREPARING -> {
                // PREPARING shows the skip buttons only once any position is known. Forward stops
                // 30,000 before the seek bar's max.
                if (progressBar.progress > 0 || seekBar.progress > 0) showRewindAndFastForwardBtns(seekBar.max - 30 * 1000)
            }
            // PLAYING is the only state that restarts the progress loop.
            MediaControlsState.PLAYING -> {
                drawPlayingState()
                startVideoProgressDrawing()
            }
            // STOPPED draws the position, then forces the play button on.
            MediaControlsState.STOPPED -> {
                drawPlayingState()
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
            }
            MediaControlsState.ERROR -> {
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
                if (progressBar.progress > 0 || seekBar.progress > 0) showRewindAndFastForwardBtns(seekBar.max - 30 * 1000)
            }
            MediaControlsState.ENDED -> {
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
                showRewindAndFastForwardBtns(seekBar.max - 30 * 1000)
            }
        }

        // When casting, local progress and play controls are hidden, the cast tip is shown, and
        // the pending hide is removed so the overlay stays up.
        if (currentState.playbackLocation == PlaybackLocation.REMOTE) {
            stopVideoProgressDrawing()
            progressBar.visibility = View.INVISIBLE
            seekBar.visibility = View.INVISIBLE
            indicatorLive.visibility = View.INVISIBLE
            indicatorLiveTVBtn.visibility = View.INVISIBLE
            pauseBtn.visibility = View.INVISIBLE
            playBtn.visibility = View.INVISIBLE
            setCastTipVisibility(true)
            volumeEnabledBtn.visibility = View.GONE
            settingsSubtitlesBtn.visibility = View.GONE
            controllerFrame.visibility = View.VISIBLE
            controllerFrame.removeCallbacks(hideControl)
        } else {
            settingsSubtitlesBtn.visibility = View.VISIBLE
            // Mode-specific drawing here replaces the progress views and live indicators set by
            // the state branch above.
            when (currentState.mediaControlFeatureMode) {
                MediaControlFeatureMode.LIVE -> drawLiveState()

                MediaControlFeatureMode.LIVE_REWIND -> drawLiveRewindState()

                else -> {
                    // ON_DEMAND
                    progressBar.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    indicatorLive.visibility = View.INVISIBLE
                    indicatorLiveTVBtn.visibility = View.INVISIBLE
                }
            }
        }

        // The chevrons are re-queried last, after every branch has run.
        isLeftRightButtonEnabled()
    }

    /**
     * The progress thumb shows when the live position is nonzero, or when it is zero but the live
     * duration is not. Play and pause are removed. Forward is limited to the smaller of the live
     * edge and seekBar.max, so the user cannot seek past live.
     */
    private fun drawLiveRewindState() {
        indicatorRewindTv.visibility = View.VISIBLE

        val liveCurrentTime = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()?.currentPosition?.toInt() ?: 0
        if (liveCurrentTime != 0) {
            progressBar.thumb.mutate().alpha = 255
        } else {
            val liveDuration = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()?.duration?.toInt() ?: 0
            if (liveDuration == 0) progressBar.thumb.mutate().alpha = 0
            else progressBar.thumb.mutate().alpha = 255
        }

        indicatorLive.visibility = View.VISIBLE
        indicatorLiveTVBtn.visibility = View.VISIBLE
        indicatorLive.setColorFilter(ContextCompat.getColor(controllerFrame.context, R.color.white_mob))
        pauseBtn.visibility = View.GONE
        playBtn.visibility = View.GONE

        showRewindAndFastForwardBtns(progressBar.progress.coerceAtMost(seekBar.max))

        // Times are shown only when position, duration and the lower bound are all set
        val isEmpty = mediaDataHolder?.getCurrentMediaCondition()?.currentPosition == 0L || mediaDataHolder?.getCurrentMediaCondition()?.duration == 0L
        val isNotSeted = minValue <= 0L
        val isDataReady = isEmpty || isNotSeted

        if (isDataReady) {
            leftTimeTv.setText(R.string.player_default_abseent_time_text)
            rightTimeTv.setText(R.string.player_default_abseent_time_text)
        } else {
            // For example, minValue 9000000 and position 60000 give a left label for 9060000. The
            // right label always shows maxValue.
            leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue + (mediaDataHolder?.getCurrentMediaCondition()?.currentPosition ?: 0L))
            rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
        }
        leftTimeTv.visibility = View.VISIBLE
        rightTimeTv.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        seekBar.visibility = View.VISIBLE
    }

    /**
     * The seek bar and skip buttons appear only when the channel allows rewind. Passing
     * seekBar.progress as the forward limit means forward always ends disabled here. Rewind stays
     * enabled unless the progress is 0. The thumb stays hidden and the live dot takes the theme's
     * error text color.
     */
    private fun drawLiveState() {
        if (isChannelLiveRewindPossible) {
            seekBar.visibility = View.VISIBLE
            showRewindAndFastForwardBtns(seekBar.progress)
        } else {
            seekBar.visibility = View.INVISIBLE
            hideRewindAndFastForwardBtns()
        }

        progressBar.thumb.mutate().alpha = 0
        progressBar.visibility = View.VISIBLE
        indicatorLive.visibility = View.VISIBLE
        indicatorLiveTVBtn.visibility = View.VISIBLE
        indicatorLive.setColorFilter(getColorFromAttr(controllerFrame.context, R.attr.custom_theme_error_text_color))

        // Times are shown only when position, duration and the lower bound are all set
        val isEmpty = mediaDataHolder?.getCurrentMediaCondition()?.currentPosition == 0L || mediaDataHolder?.getCurrentMediaCondition()?.duration == 0L
        val isNotSeted = minValue <= 0L
        val isDataReady = isEmpty || isNotSeted

        if (isDataReady) {
            leftTimeTv.setText(R.string.player_default_abseent_time_text)
            rightTimeTv.setText(R.string.player_default_abseent_time_text)
        } else {
            leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue + (mediaDataHolder?.getCurrentMediaCondition()?.currentPosition ?: 0L))
            rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
        }
        leftTimeTv.visibility = View.VISIBLE
        rightTimeTv.visibility = View.VISIBLE
        pauseBtn.visibility = View.GONE
        playBtn.visibility = View.INVISIBLE
    }

    /**
     * Portrait content is used only when the view's context is an Activity with a portrait
     * requested orientation. Any other context or orientation uses the landscape content.
     */
    private fun setCastTipVisibility(isVisible: Boolean) {
        if (isVisible) {
            val context = controllerFrame.context
            val activity = if (context is Activity) context else null
            if (activity != null && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                castTipContentPortrait.visibility = View.VISIBLE
                castTipContentLand.visibility = View.GONE
            } else {
                castTipContentLand.visibility = View.VISIBLE
                castTipContentPortrait.visibility = View.GONE
            }
            castTip.visibility = View.VISIBLE
            castBG.visibility = View.VISIBLE
        } else {
            castTip.visibility = View.GONE
            castBG.visibility = View.GONE
        }
    }

    /**
     * Disabling hiding cancels the pending hide but leaves the controls as they are. Enabling it
     * restarts the timer.
     */
    fun switchControlHiding(enableHiding: Boolean) {
        currentState.controlHidingIsEnabled = enableHiding
        if (enableHiding) restartControlHiding() else controllerFrame.removeCallbacks(hideControl)
    }

    /**
     * A locked view tints both chevrons with big_stone_mob, and otherwise they are white_mob.
     */
    fun changeChevronTintColor(isLockedView: Boolean) {
        var tintColor = ContextCompat.getColor(leftChevron.context, R.color.white_mob)
        if (isLockedView) {
            tintColor = ContextCompat.getColor(leftChevron.context, R.color.big_stone_mob)
        }
        leftChevron.setColorFilter(tintColor)
        rightChevron.setColorFilter(tintColor)
    }

    /**
     * Entering normal screen closes settings. switchSettingsBtnVisibility then re-shows the button
     * only on wider screens with enough tracks.
     */
    fun changeScreenSizeMode(isNormalScreen: Boolean) {
        SPlog.d("MediaControlDr", "changeScreenSizeMode $isNormalScreen")
        currentState.isNormalScreen = isNormalScreen
        if (isNormalScreen) {
            settingsLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
        }
        switchSettingsBtnVisibility()
        redrawControl()
    }

    /**
     * The flag only swaps which volume button is shown on redraw. Taps on those buttons go through
     * the listener.
     */
    fun changeSoundMode(enableSound: Boolean) {
        SPlog.d("MediaControlDr", "changeScreenSizeMode $enableSound")
        currentState.isSoundEnabled = enableSound
        redrawControl()
    }

    /**
     * A null tracksMap keeps whatever the adapters already hold, because loadTracks runs only for
     * a non-null map.
     */
    fun changeMediaState(mediaControlsState: MediaControlsState, tracksMap: HashMap<TrackType, List<Track>>?) {
        SPlog.d("MediaControlDr", "changeMediaState $mediaControlsState")
        currentState.mediaControlsState = mediaControlsState
        currentState.tracksMap = tracksMap
        switchSettingsBtnVisibility()
        redrawControl()
    }

    /**
     * Switching to REMOTE keeps the overlay up and stops progress drawing on the following redraw.
     */
    fun changePlaybackState(playbackLocation: PlaybackLocation) {
        SPlog.d("MediaControlDr", "changePlaybackState SetplCast $playbackLocation")
        currentState.playbackLocation = playbackLocation
        redrawControl()
    }

    /**
     * This selects the LIVE, LIVE_REWIND or on-demand branches in both redrawControl and
     * drawPlayingState.
     */
    fun changeMediaControlFeatureMode(mediaControlFeatureMode: MediaControlFeatureMode) {
        SPlog.d("MediaControlDr", "mediaControlFeatureMod $mediaControlFeatureMode")
        currentState.mediaControlFeatureMode = mediaControlFeatureMode
        redrawControl()
    }

    /**
     * No redraw happens here. The flag takes effect on the next drawLiveState.
     */
    fun setupLiveModeStyle(isChannelLiveRewindPossible: Boolean) {
        this.isChannelLiveRewindPossible = isChannelLiveRewindPossible
    }

    /**
     * Each call returns a new object, so the caller's changes do not reach the drawer. The tracks
     * map is shared, not duplicated.
     */
    fun getMediaControlDrawerState(): MediaControlDrawerState {
        return MediaControlDrawerState(
            mediaControlsState = currentState.mediaControlsState,
            isControlVisibility = currentState.isControlVisibility,
            isNormalScreen = currentState.isNormalScreen,
            isSoundEnabled = currentState.isSoundEnabled,
            isDrawerGestureBlocked = currentState.isDrawerGestureBlocked,
            controlHidingIsEnabled = currentState.controlHidingIsEnabled,
            mediaControlFeatureMode = currentState.mediaControlFeatureMode,
            tracksMap = currentState.tracksMap,
            playbackLocation = currentState.playbackLocation
        )
    }

    /**
     * Used for IDLE. It shows play and hides the times. On demand, the skip buttons appear with
     * forward limited only by the seek bar's max.
     */
    private fun drawWrongPlayingState() {
        seekBar.isFocusable = false
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.VISIBLE
        leftTimeTv.visibility = View.INVISIBLE
        rightTimeTv.visibility = View.INVISIBLE

        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
            showRewindAndFastForwardBtns(seekBar.max)
        }
    }

    /**
     * The chevrons are left as they were, while normal screen explicitly shows them.
     */
    private fun setFullScreen() {
        backBtn.visibility = View.VISIBLE
        descriptionLeftImgView.visibility = View.VISIBLE
        descriptionContainer.visibility = View.VISIBLE
        fullScreenEnableBtn.visibility = View.INVISIBLE
        fullScreenDisableBtn.visibility = View.VISIBLE
    }

    /**
     * Normal screen hides the full-screen description block and the back button.
     */
    private fun setNormalScreen() {
        leftChevron.visibility = View.VISIBLE
        rightChevron.visibility = View.VISIBLE
        backBtn.visibility = View.INVISIBLE
        descriptionLeftImgView.visibility = View.INVISIBLE
        descriptionContainer.visibility = View.INVISIBLE
        fullScreenEnableBtn.visibility = View.VISIBLE
        fullScreenDisableBtn.visibility = View.INVISIBLE
    }

    /**
     * This returns early when there is no holder or no position. In that case the resets done by
     * redrawControl stay on screen. The seek bar follows playback only while it is not activated
     * by a user seek.
     */
    private fun drawPlayingState() {
        indicatorRewindTv.visibility = View.INVISIBLE
        val videoPos = mediaDataHolder?.getCurrentMediaCondition() ?: return

        progressBar.thumb.mutate().alpha = 0
        when (currentState.mediaControlFeatureMode) {

            // drawLiveState runs before the bar values are set, so its labels use the position
            // read at that moment.
            MediaControlFeatureMode.LIVE -> {
                drawLiveState()
                progressBar.max = videoPos.duration.toInt()
                seekBar.max = progressBar.max
                progressBar.progress = videoPos.currentPosition.toInt()
                progressBar.secondaryProgress = progressBar.progress

                if (!seekBar.isActivated) seekBar.progress = progressBar.progress
            }

            MediaControlFeatureMode.LIVE_REWIND -> {
                drawLiveRewindState()

                // In live rewind the main progress is the live edge from getLiveMediaCondition.
                // The secondary progress and the seek bar are the current playback position.
                val liveVideoPos = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()
                seekBar.max = videoPos.duration.toInt()
                progressBar.max = videoPos.duration.toInt()
                // The indicator shows now minus minValue minus the position. For example, 10000000
                // - 9000000 - 940000 gives 60000, formatted with the rewind format.
                val rewindTime = System.currentTimeMillis()
                val videoPosTime = minValue
                indicatorRewindTv.text = controllerFrame.context.resources.getString(R.string.mobile_media_live_rewind_indicator_format, DateFormatUtils.formVideoTimeString(rewindTime - videoPosTime - videoPos.currentPosition))
                progressBar.progress = liveVideoPos?.currentPosition?.toInt() ?: 0

                if (!seekBar.isActivated) {
                    val currVideoPos: Int = videoPos.currentPosition.toInt()
                    progressBar.secondaryProgress = currVideoPos
                    seekBar.progress = currVideoPos
                }
            }

            MediaControlFeatureMode.ON_DEMAND -> {
                progressBar.thumb.mutate().alpha = 0
                progressBar.visibility = View.VISIBLE
                seekBar.visibility = View.VISIBLE
                indicatorLive.visibility = View.INVISIBLE
                indicatorLiveTVBtn.visibility = View.INVISIBLE
                pauseBtn.visibility = View.VISIBLE
                playBtn.visibility = View.INVISIBLE
                seekBar.isFocusable = true
                seekBar.isSelected = true
                seekBar.isClickable = true
                seekBar.isEnabled = true
                seekBar.max = videoPos.duration.toInt()
                // ProgressBar.setMin exists only from API 26, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    progressBar.min = 0
                }
                progressBar.progress = 0
                progressBar.max = 0
                progressBar.max = videoPos.duration.toInt()
                progressBar.progress = videoPos.currentPosition.toInt()
                progressBar.secondaryProgress = progressBar.progress

                leftTimeTv.text = DateFormatUtils.formVideoTimeString(videoPos.currentPosition)
                rightTimeTv.text = DateFormatUtils.formVideoTimeString(videoPos.duration)

                if (!seekBar.isActivated) seekBar.progress = progressBar.progress

                leftTimeTv.visibility = View.VISIBLE
                rightTimeTv.visibility = View.VISIBLE

                // Forward is disabled within 30,000 of the end. For a max of 3600000 the limit is
                // 3570000.
                showRewindAndFastForwardBtns(seekBar.max - 30 * 1000)
            }
        }
    }

    /**
     * The parameter is the forward limit and hides the maxValue field inside this method. Both
     * buttons are shown and enabled first. Forward is then disabled at or past the limit, and
     * rewind is disabled at progress 0.
     */
    private fun showRewindAndFastForwardBtns(maxValue: Int) {
        rewindBtn?.visibility = View.VISIBLE
        forwardBtn?.visibility = View.VISIBLE
        forwardBtn?.isEnabled = true
        rewindBtn?.isEnabled = true

        if (seekBar.progress >= maxValue) forwardBtn?.isEnabled = false
        if (seekBar.progress == 0) rewindBtn?.isEnabled = false
    }

    /**
     * Disabling as well as hiding keeps the invisible buttons from reacting to input.
     */
    private fun hideRewindAndFastForwardBtns() {
        rewindBtn?.visibility = View.INVISIBLE
        forwardBtn?.visibility = View.INVISIBLE
        forwardBtn?.isEnabled = false
        rewindBtn?.isEnabled = false
    }

    /**
     * Nothing is redrawn here. The bounds take effect on the next live draw.
     */
    fun setProgressBounds(startValue: Long, stopValue: Long) {
        this.minValue = startValue
        this.maxValue = stopValue
    }

    /**
     * Both bars are zeroed, so the next drawPlayingState starts from empty bars.
     */
    fun progressesValueClear() {
        progressBar.max = 0
        seekBar.max = 0
        seekBar.progress = 0
        progressBar.progress = 0
    }

    /**
     * The device name goes into the start line of both the portrait and landscape tips.
     */
    fun setupCastDeviceName(castDeviceName: String) {
        val titleStart = controllerFrame.context.resources.getString(R.string.mobile_cast_tip_top_tv_start_text, castDeviceName)
        castTitle.text = titleStart
        castTitleLand.text = titleStart
    }

    /**
     * Any unmapped state is shown as its number, and a null state shows the text "null".
     */
    fun setupCastStatusName(playerState: Int?) {
        val status = when (playerState) {
            MediaStatus.PLAYER_STATE_IDLE -> CAST_PLAYER_STATE_IDLE
            MediaStatus.PLAYER_STATE_PLAYING -> CAST_PLAYER_STATE_PLAYING
            MediaStatus.PLAYER_STATE_PAUSED -> CAST_PLAYER_STATE_PAUSED
            MediaStatus.PLAYER_STATE_BUFFERING -> CAST_PLAYER_STATE_BUFFERING
            MediaStatus.PLAYER_STATE_LOADING -> CAST_PLAYER_STATE_LOADING
            else -> playerState.toString()
        }
        castStatusTitle.text = status
        castStatusTitleLand.text = status
    }

    /**
     * View.post queues the append on the view's thread, so this can be called from a background
     * thread.
     */
    fun qaLogText(text: String, integer: Int?) {
        qaDebugList.post { qaDebugList.addLog(text, integer) }
    }

    /**
     * This only sets the flag read by the gesture detector's onDown. Blocked taps are still
     * consumed.
     */
    fun setUpGestureEnabling(isGestureBlocked: Boolean) {
        currentState.isDrawerGestureBlocked = isGestureBlocked
    }

    /**
     * Devices are appended one at a time as discovery reports them. A new search clears the list
     * first.
     */
    fun addDevice(newDevice: DeviceInfo) {
        mediaUdpDeviceAdapter?.addDevice(newDevice)
    }

    /**
     * onStartTrackingTouch and onShowingLRewindTimeProgressIsFull have empty default bodies, so
     * implementers may skip them. In onPlayPause, true means the user asked to play.
     */
    interface ControlEventListener {
        fun onNext()
        fun onPrevious()
        fun onFullScreen()
        fun onSmallScreen()
        fun onPlayPause(isOnPlayClick: Boolean)
        fun onChannelUp()
        fun onChannelDown()
        fun onUserSeekNavigationFinished(progress: Long)
        fun onVolumeDisable()
        fun onVolumeEnable()
        fun onSubtitlesTrackSelected(track: Track?)
        fun onAudioTrackSelected(track: Track?)
        fun qaShowDebugViews(showDebug: Boolean)
        fun onStartTrackingTouch() {}
        fun onUdpDeviceSelected(deviceInfo: DeviceInfo?)
        fun isNextEnabled(): Boolean
        fun isPrevEnabled(): Boolean
        fun onShowingLRewindTimeProgressIsFull() {}
    }

    /**
     * Mutable holder for the drawer's state. The property getter is renamed for Java to
     * isNormalScreenValue so it does not clash with the explicit isNormalScreen() function.
     */
    class MediaControlDrawerState(
        var mediaControlsState: MediaControlsState,
        var isControlVisibility: Boolean,
        @get:JvmName("isNormalScreenValue") var isNormalScreen: Boolean,
        var isSoundEnabled: Boolean,
        var isDrawerGestureBlocked: Boolean = false,
        var mediaControlFeatureMode: MediaControlFeatureMode = MediaControlFeatureMode.ON_DEMAND,
        var controlHidingIsEnabled: Boolean = true,
        var tracksMap: HashMap<TrackType, List<Track>>?,
        var playbackLocation: PlaybackLocation
    ) {
        fun isNormalScreen(): Boolean = isNormalScreen
    }

    /**
     * Chooses the per-state branch in redrawControl. Only PLAYING restarts the progress loop.
     */
    enum class MediaControlsState {
        IDLE, PREPARING, PLAYING, STOPPED, ERROR, ENDED
    }

    /**
     * Chooses how positions, times and indicators are drawn. ON_DEMAND is the default for a new
     * state.
     */
    enum class MediaControlFeatureMode {
        LIVE, ON_DEMAND, LIVE_REWIND
    }

    /**
     * REMOTE means casting. It keeps the overlay visible and hides local progress and play
     * controls.
     */
    enum class PlaybackLocation {
        LOCAL, REMOTE
    }
}
