/*
 * Draws and drives a TV-remote media control overlay: it inflates one layout, looks up its views,
 * and turns key and focus events into visibility changes, focus moves and calls on a
 * ControlEventListener. Callers push state in through changeMediaState,
 * changeMediaControlFeatureMode and setProgressBounds, and most of these paths end in
 * redrawControl, which renders the shared currentState and, while playing, starts a
 * self-rescheduling progress redraw posted on controllerFrame. Every key, touch or show restarts a
 * 5-second hide timer on the same frame, and when it fires the controls turn invisible and the
 * state listener is told. A settings panel lists audio and subtitle tracks by swapping two
 * MediaTracksAdapter instances on one RecyclerView. The fragment lifecycle methods pause posted
 * work and remove listeners, and onStartFragmentView restores them after a stop.
 */
package com.tordanor.android.base_ui.media

import android.util.Log
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImage_ver2
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.media.subtitles.MediaTracksAdapter
import com.tordanor.android.base_ui.media.subtitles.TvTracksViewHolder
import com.tordanor.android.base_ui.qa.QALogView
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

import java.util.HashMap

/**
 * All views are built and wired in init, so the object is usable as soon as it is constructed. The
 * layout is inflated against container only for layout params and is not attached, so the caller
 * must add gloabalFrame to the hierarchy. mediaDataHolder may be null, in which case every
 * progress and time drawing step is skipped.
 */
class MediaControlDrawer(val container: ViewGroup,

                         var mediaDataHolder: MediaDataHolder?,

                         mediaControlFeatureMode: MediaControlFeatureMode = MediaControlFeatureMode.ON_DEMAND,

                         var painter: ViewsFabric.BaseStbViewPainter,

                         var showDebug: Boolean = false) {

    /**
     * Mutable state shared by every draw and key method: it starts IDLE, hidden, with the
     * constructor's mode, not collapsed and with no pending tracks. getMediaControlDrawerState
     * hands out a copy of it.
     */
    val currentState = MediaControlDrawerState(MediaControlsState.IDLE, false, mediaControlFeatureMode, false, null)
    /**
     * Delay in milliseconds between two ticks of the progress redraw loop posted by
     * startVideoProgressDrawing.
     */
    private var progressUpdateTimeInterval: Long = 1000L

    /**
     * Time bounds stored by setProgressBounds and formatted by setupProgrammesTimesViews for the
     * live modes; a 0 in either one is treated as unknown.
     */
    private var minValue: Long = 0L
    private var maxValue: Long = 0L

    /**
     * The JvmName keeps the generated getter from clashing with the explicit getGloabalFrame()
     * function declared below.
     */
    @get:JvmName("gloabalFrame") val gloabalFrame: ConstraintLayout
    /**
     * Holds all controls. Its translationY is what collapses or expands the programmes strip, and
     * its message queue carries both the hide timer and the progress loop.
     */
    val controllerFrame: MediaControlFrame
    val internalNavigationContainer: ViewGroup
    val descriptionContainer: ViewGroup
    val quickChannelSelectionContainer: ViewGroup

    /**
     * Host for programme views supplied by the caller. Its visibility decides whether collapsing,
     * the bottom stub and DPAD_DOWN focus apply at all.
     */
    private val programmesContainer: MediaControlFrame
    /**
     * Set INVISIBLE to keep its space in on-demand mode, and in live mode when programmes are
     * visible; set GONE otherwise.
     */
    private val stubBottomMarginInsteadProgrammesContainer: MediaControlFrame
    private val playBtn: ImageView
    private val pauseBtn: ImageView
    /**
     * Declared lateinit but always assigned in init, before ProgressBehaviorHandler receives it.
     */
    private lateinit var backwardBtn: ImageView
    private lateinit var forwardBtn: ImageView
    private val liveIndicator: ImageView
    private val indicatorLiveTVBtn: View
    private val leftTimeTv: TextView
    private val rightTimeTv: TextView
    private val simpleSeekBar: SeekBar
    /**
     * Used in the live modes, while simpleSeekBar serves ON_DEMAND, as the nextFocusDownId choice
     * in addInternalNavigationBtn shows.
     */
    private val rewindProgressBar: SeekBar
    private val hintSeekBar: TextView
    val qaShowDebug: AppCompatTextView
    private val qaDebugList: QALogView
    val descriptionLeftImgView: ImageView
    val shimmerLiveContainer: ShimmerFrameLayout
    val shimmerMediaContainer: ShimmerFrameLayout


    private val settingsBtn: AppCompatTextView
    private val settingsBtnLayout: LinearLayout
    private val settingsSubtitlesBtn: TextAndImage_ver2
    private val settingsAudioBtn: TextAndImage_ver2
    private lateinit var settingsRecyclerLayout: ConstraintLayout
    private lateinit var settingsTrackRecycler: RecyclerView
    private val settingsRecycleLayoutHeader: AppCompatTextView
    private val settingsNoContentView: AppCompatTextView

    /**
     * Nullable, but assigned in init after the seek bars and arrow buttons are found; every call
     * goes through ?. and so does nothing if it is absent.
     */
    private var progressBehaviorHandler: ProgressBehaviorHandler? = null

    /**
     * Height in pixels of the programmes strip that stays on screen when collapsed, scaled from 95
     * px on a 1080 px tall display. For example, a 720 px tall display gives 720 / 1080 * 95 ≈
     * 63.3 px.
     */
    private val programmesContainerVisiblePart = container.context.resources.displayMetrics.heightPixels / 1080f * 95f
    private var yTranslateForShiftProgrammesContainer: Float = 0f
    /**
     * Set by onStopFragmentView. While it is true the progress runnable exits and
     * restartControlHiding stops rescheduling, until onStartFragmentView clears it.
     */
    private var isFragmentStopped = false
    /**
     * The JvmName on the setter avoids a JVM signature clash with the explicit
     * setMediaControlDrawerStateListener function below; the same holds for controlEventListener.
     */
    @set:JvmName("mediaControlDrawerStateListenerSet")
    var mediaControlDrawerStateListener: MediaControlDrawerStateListener? = null
    @set:JvmName("controlEventListenerSet")
    var controlEventListener: ControlEventListener? = null

    fun setMediaControlDrawerStateListener(listener: MediaControlDrawerStateListener?) { mediaControlDrawerStateListener = listener }
    fun setControlEventListener(listener: ControlEventListener?) { controlEventListener = listener }

    /**
     * Both adapters are created in prepareSettingsViews. At most one of them is set on
     * settingsTrackRecycler at a time, and its trackType tells which one it is.
     */
    private var mediaAudioTracksAdapter: MediaTracksAdapter? = null
    private var mediaSubtitlesAdapter: MediaTracksAdapter? = null

    /**
     * Returns only the on-demand seek bar, never rewindProgressBar.
     */
    fun getSeekBar(): ProgressBar {
        return simpleSeekBar
    }
    /**
     * Java-visible read-only aliases of getSeekBar() and getProgrammesContainerId(), given
     * explicit JvmNames so they do not collide with those functions.
     */
    val seekBar: ProgressBar @JvmName("seekBar") get() = getSeekBar()
    val programmesContainerId: Int @JvmName("programmesContainerId") get() = getProgrammesContainerId()
    fun getGloabalFrame(): ConstraintLayout = gloabalFrame

    /**
     * If the track list is hidden, it opens with subtitle tracks. Otherwise it closes back to the
     * buttons layout, because isNeedHideAll is false.
     */
    private val settingsSubtitleBtnClickListener = View.OnClickListener {
        setUpSettingsRecycleVisibility(settingsRecyclerLayout.visibility != VISIBLE, TrackType.TEXT, false)
    }

    private val settingsAudioBtnClickListener = View.OnClickListener {
        setUpSettingsRecycleVisibility(settingsRecyclerLayout.visibility != VISIBLE, TrackType.AUDIO, false)
    }

    /**
     * Moves focus between track rows by hand: on key release it scrolls one row and focuses that
     * row's view. Both the press and the release are consumed, so the default focus search does
     * not also move focus. If the target row has no view holder yet,
     * findViewHolderForAdapterPosition returns null and focus stays where it is.
     */
    private val settingsTrackOnkeyListener = View.OnKeyListener { view, keyCode, keyEvent ->

        val holder = (settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder)
        // NO_POSITION when the focused view does not belong to a TvTracksViewHolder; then the key
        // is still consumed but nothing moves.
        val selectedTrackPosition = if (holder != null) holder.adapterPosition else RecyclerView.NO_POSITION
        var handled = false
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if ((holder != null) && selectedTrackPosition != RecyclerView.NO_POSITION) {
                        // On the first row UP is swallowed without moving, so focus cannot leave
                        // the list upward.
                        if (selectedTrackPosition != 0) {
                            settingsTrackRecycler.smoothScrollToPosition(selectedTrackPosition - 1)

                            settingsTrackRecycler.findViewHolderForAdapterPosition(selectedTrackPosition - 1)?.itemView?.requestFocus()
                        }
                    }
                }
                handled = true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if ((holder != null) && selectedTrackPosition != RecyclerView.NO_POSITION
                            && selectedTrackPosition != (settingsTrackRecycler.adapter?.itemCount?.minus(1) ?: 0)) {
                        settingsTrackRecycler.smoothScrollToPosition(selectedTrackPosition + 1)

                        settingsTrackRecycler.findViewHolderForAdapterPosition(selectedTrackPosition + 1)?.itemView?.requestFocus()
                    }
                }
                handled = true
            }
        }
        // Any other key returns false, so default handling such as center clicks or left/right
        // moves still applies.
        return@OnKeyListener handled
    }

    /**
     * Toggles the button's activated flag and the buttons layout together.
     * setUpSettingsLayoutVisibility opens the layout only if an adapter has items; otherwise it
     * resets the activated flag to false.
     */
    private val settingsBtnClickListener = View.OnClickListener {
        if (it.isActivated == true) {
            it.isActivated = false
            setUpSettingsLayoutVisibility(false, null)
        } else {
            it.isActivated = true
            setUpSettingsLayoutVisibility(true, null)
        }
    }

    /**
     * A track whose unique index is null or empty is reported as null rather than as the track
     * object. A click outside a TvTracksViewHolder reports nothing.
     */
    private val subtitleTrackClickListener = View.OnClickListener { view ->
        val holder = settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder
        if (holder != null) {
            val track = holder.track
            if (track?.getUniqueIndex().isNullOrEmpty()) {
                controlEventListener?.onSubtitlesTrackSelected(null)
            } else {
                controlEventListener?.onSubtitlesTrackSelected(track)
            }
        }
    }

    /**
     * Same rule as for subtitles: an empty or null unique index reaches the listener as null.
     */
    private val audioTrackClickListener = View.OnClickListener { view ->
        val holder = settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder
        if (holder != null) {
            val track = holder.track
            if (track?.getUniqueIndex().isNullOrEmpty()) {
                controlEventListener?.onAudioTrackSelected(null)
            } else {
                controlEventListener?.onAudioTrackSelected(track)
            }
        }
    }

    /**
     * Callbacks from ProgressBehaviorHandler. While seeking, both play and pause icons are hidden.
     * When a seek ends, the final position is reported and redrawn, the icon for the current state
     * comes back in ON_DEMAND mode, and the forward and backward arrows are hidden.
     */
    private val onSeekBarChangeListener = object : ProgressBehaviorHandler.OnSeekBarChangeListener {
        override fun onResetWind() {

        }

        override fun onSeeking() {
            hidePlayPauseBtns()
        }

        override fun onProgressChanged(progressBar: SeekBar, progress: Long) {
            actionAfterUserSeekingFinish(progress)
            if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                if (currentState.mediaControlsState == MediaControlsState.PLAYING) {
                    activatePauseBtnIndicator()
                } else {
                    activatePlayBtnIndicator()
                }
            }
            backwardBtn.visibility = View.INVISIBLE
            forwardBtn.visibility = View.INVISIBLE
        }
    }

    // keeps the control shifted down when the programmes container is resized while collapsed
    private val shiftProgrammesChangeSizeListener = object : MediaControlFrame.OnMediaControlFrameEventListener {
        // Re-applies the collapse so the translation is recomputed from the new heights; an
        // expanded strip is left alone.
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            if (currentState.isProgrammesCollapsed) {
                collapseProgrammes()
            }
        }
    }

    /**
     * Lets a parent HandlerKeyFrameLayout feed its key events into handleMediaBtns. The JvmName
     * avoids a clash with the explicit getter below.
     */
    @get:JvmName("defaultParentDispatchKeyListener")
    val defaultParentDispatchKeyListener: HandlerKeyFrameLayout.OnDispatchKeyListener
    fun getDefaultParentDispatchKeyListener() = defaultParentDispatchKeyListener

    /**
     * Property initializers declared after this block, such as hideControl and
     * videoProgressDrawer, are not yet set while it runs. The listeners installed here may use
     * them only later, when events arrive.
     */
    init {
        // Inflated with container as parent only for layout params; attachToRoot is false, so the
        // result is the ConstraintLayout itself.
        gloabalFrame = LayoutInflater.from(container.context).inflate(R.layout.media_default_player_control,
                container, false) as ConstraintLayout

        controllerFrame = gloabalFrame.findViewById(R.id.media_control_frame)
        internalNavigationContainer = controllerFrame.findViewById(R.id.media_internal_navigation_btn_container)
        descriptionContainer = controllerFrame.findViewById(R.id.media_description_container)
        quickChannelSelectionContainer = controllerFrame.findViewById(R.id.media_quick_selection_container)

        programmesContainer = controllerFrame.findViewById(R.id.media_programmes_container)

        stubBottomMarginInsteadProgrammesContainer = controllerFrame.findViewById(R.id.stub_bottom_margin_instead_programmes_container)
        playBtn = controllerFrame.findViewById(R.id.media_play_btn)
        pauseBtn = controllerFrame.findViewById(R.id.media_pause_btn)
        backwardBtn = controllerFrame.findViewById(R.id.media_backward_btn)
        forwardBtn = controllerFrame.findViewById(R.id.media_forward_btn)
        liveIndicator = controllerFrame.findViewById(R.id.media_live_indicator)
        indicatorLiveTVBtn = controllerFrame.findViewById(R.id.media_live_rewind_indicator)

        leftTimeTv = controllerFrame.findViewById(R.id.media_left_time_block)
        rightTimeTv = controllerFrame.findViewById(R.id.media_right_time_block)

        simpleSeekBar = controllerFrame.findViewById(R.id.simple_media_seek_bar)
        rewindProgressBar = controllerFrame.findViewById(R.id.live_rewind_media_seek_bar)
        hintSeekBar = controllerFrame.findViewById(R.id.stb_media_seek_hint)

        qaShowDebug = controllerFrame.findViewById(R.id.tv_media_show_debug_btn)
        qaDebugList = gloabalFrame.findViewById(R.id.mobile_media_debug_list)
        descriptionLeftImgView = controllerFrame.findViewById(R.id.stb_description_left_img)

        shimmerLiveContainer = controllerFrame.findViewById(R.id.shimmer_live_layout)
        shimmerMediaContainer = controllerFrame.findViewById(R.id.shimmer_media_layout)

        settingsBtn = controllerFrame.findViewById(R.id.tv_media_settings_btn)
        settingsBtnLayout = controllerFrame.findViewById(R.id.tv_media_settings_btn_container)
        settingsSubtitlesBtn = controllerFrame.findViewById(R.id.tv_media_settings_subtitle_btn)
        settingsAudioBtn = controllerFrame.findViewById(R.id.tv_media_settings_audio_btn)
        settingsRecyclerLayout = controllerFrame.findViewById(R.id.tv_media_settings_recycle_container)
        settingsTrackRecycler = controllerFrame.findViewById(R.id.tv_media_settings_recycle_container_recycle)
        settingsRecycleLayoutHeader = controllerFrame.findViewById(R.id.tv_media_settings_recycle_container_header)
        settingsNoContentView = controllerFrame.findViewById(R.id.tv_media_settings_recycle_container_no_content)

        SPlog.d("Player", "drawer init")

        // Must follow the settings view lookups, because it wires listeners and adapters onto
        // those views.
        prepareSettingsViews()

        // The lambda gives the handler a way back into changePlayPauseState; the handler needs the
        // seek bars, arrows and shimmer views found above.
        progressBehaviorHandler = ProgressBehaviorHandler(rewindProgressBar, simpleSeekBar, forwardBtn, backwardBtn,
                shimmerLiveContainer, shimmerMediaContainer, onSeekBarChangeListener,
                { changePlayPauseState() }, hintSeekBar)

        // Installs the focus listener that expands or collapses the programmes strip.
        addGlobalListener()

        // Key routing for the control frame, checked in this order: QA log scrolling, UP out of
        // programmes, RIGHT from the last navigation button, a restart of the hide timer, then
        // media keys for anything still unhandled.
        controllerFrame.onMediaControlFrameEventListener = object : MediaControlFrame.OnMediaControlFrameEventListener {

            override fun dispatchKeyEvent(event: KeyEvent): Boolean {

                var handled = false

                // While the QA button has focus, UP and DOWN scroll the debug log instead of
                // moving focus. There is no action check, so both the press and the release scroll
                // once. Returning early also skips the hide timer restart.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && qaShowDebug.hasFocus()) {
                    qaDebugList.scrollDown()
                    return true
                }

                if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && qaShowDebug.hasFocus()) {
                    qaDebugList.scrollUp()
                    return true
                }

                // RIGHT from the QA button moves focus to the first navigation button but is not
                // marked handled, so it continues through the checks below.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && qaShowDebug.hasFocus()) {
                    internalNavigationContainer[0].requestFocus()
                }

                // UP inside programmes returns false when the next focus target still lies within
                // the strip's bounds, so the normal focus search moves within it. Otherwise, on
                // press, focus goes to the seek bar, or else to the activated navigation button,
                // or else to the container. Both the press and the release count as handled.
                if (programmesContainer.hasFocus() && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val nextFocus = FocusFinder.getInstance().findNextFocus(programmesContainer,
                            programmesContainer.findFocus(), View.FOCUS_UP)
                    if (isProgrammesContainerBoundariesContainView(nextFocus)) {
                        return false
                    } else {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            if (progressBehaviorHandler?.requestFocus() != true)
                                internalNavigationContainer.children.firstOrNull { it.isActivated }?.requestFocus()
                                        ?: internalNavigationContainer.requestFocus()
                        }
                        handled = true
                    }
                } else if (internalNavigationContainer.hasFocus() && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.action != KeyEvent.ACTION_DOWN) {
                        handled = true
                    } else {
                        val visibleLast = internalNavigationContainer.children.lastOrNull { it.isVisible && it.isFocusable }
                        if (visibleLast?.hasFocus() == true) {
                            settingsBtn.requestFocus()
                            handled = true
                        }
                    }
                }

                // Every event that reaches this line restarts the 5-second timer. If the controls
                // are already hidden, restartControlHiding runs the hide step at once instead.
                restartControlHiding()

                if (!handled) {
                    handled = handleMediaBtns(event)
                }
                // Returns handled unchanged.
                return when (handled) {
                    true -> {
                        true
                    }
                    false -> false
                }
            }

            // Pre-IME key events and touches only restart the hide timer and are never consumed.
            override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
                restartControlHiding()
                return false
            }

            // Keyboard shortcut events restart the timer and then go through the same media-key
            // handling as plain key events.
            override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
                restartControlHiding()
                return handleMediaBtns(event)
            }

            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                restartControlHiding()
                return false
            }

        }

        // showDebug is read only here; changing the field later does not change the button's
        // visibility.
        if (showDebug) {
            qaShowDebug.visibility = View.VISIBLE
        } else {
            qaShowDebug.visibility = View.GONE
        }


        // Toggles the debug list and reports its new visibility to the listener.
        qaShowDebug.setOnClickListener {
            val isVisible = qaDebugList.visibility == View.VISIBLE
            if (isVisible) {
                qaDebugList.visibility = View.GONE
            } else {
                qaDebugList.visibility = View.VISIBLE
            }

            controlEventListener?.qaShowDebugViews(qaDebugList.visibility == View.VISIBLE)
        }

        // From here on, a resize of the programmes strip while collapsed recomputes the shift.
        programmesContainer.onMediaControlFrameEventListener = shiftProgrammesChangeSizeListener
        // Starts with the shimmer of the current mode's container stopped and hidden.
        stopShimmer()

        defaultParentDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                return handleMediaBtns(event)
            }
        }
    }

    /**
     * View.post queues the append on the UI thread, so this can be called from other threads.
     */
    fun qaLogText(text: String, color: Int?) {
        qaDebugList.post { qaDebugList.addLog(text, color) }
    }

    /**
     * While the programmes strip is visible, focus that enters it from outside its screen bounds
     * expands it, and focus that leaves it collapses it with a transition. onStartFragmentView
     * calls this again after a stop.
     */
    private fun addGlobalListener() {
        val globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
            if (programmesContainer.visibility == View.VISIBLE) {
                // True when any child holds focus; false when the container has no children.
                val hasOneChildFocus = programmesContainer.children.fold(false, { accumulator, child -> accumulator || child.hasFocus() })
                if (hasOneChildFocus) {
                    // Expands only when the previous focus was outside the strip's bounds, so
                    // moves inside the strip do not expand it again.
                    if (!isProgrammesContainerBoundariesContainView(oldFocus)) {
                        startShowFullMediaControlAnimation()
                    }
                } else {
                    if (programmesLoseFocus(oldFocus, newFocus)) {
                        startHideHalfMediaControlAnimation()
                    }
                }
            }
        }
        programmesContainer.addGlobalListener(globalFocusListener)
    }

    /**
     * Expanding is applied at once; only collapsing goes through a transition.
     */
    private fun startShowFullMediaControlAnimation() {
        expandProgrammes()
    }

    private fun startHideHalfMediaControlAnimation() {
        // Starts a delayed transition on controllerFrame before the translation is applied.
        TransitionManager.beginDelayedTransition(controllerFrame as ViewGroup)
        collapseProgrammes()
    }

    /**
     * Records the collapsed state and shifts the whole control frame down by the computed amount,
     * leaving the programmes strip peeking out at the bottom.
     */
    private fun collapseProgrammes() {
        currentState.isProgrammesCollapsed = true
        controllerFrame.translationY = calculateYTranslateForShiftProgrammesContainer()
    }

    private fun expandProgrammes() {
        currentState.isProgrammesCollapsed = false
        controllerFrame.translationY = 0F
    }

    /**
     * Collapses the strip with the transition after a 1000 ms delay on controllerFrame's queue.
     */
    fun halfHideMediaControl() {
        controllerFrame.postDelayed({ startHideHalfMediaControlAnimation() }, 1000)
    }

    /**
     * Checks only the vertical axis: the view's top and bottom on screen must lie within the
     * container's. For a container at y=800 with height 200, a view at y=850 with height 100
     * passes (950 ≤ 1000), while one at y=950 with height 100 fails (1050 > 1000). A null view
     * gives false.
     */
    private fun isProgrammesContainerBoundariesContainView(view: View?): Boolean {
        if (view == null) return false

        val viewLocation = intArrayOf(0, 0)
        val containerLocation = intArrayOf(0, 0)

        view.getLocationOnScreen(viewLocation)
        programmesContainer.getLocationOnScreen(containerLocation)

        if (viewLocation[1] < containerLocation[1]
                || viewLocation[1] + view.height > containerLocation[1] + programmesContainer.height) {
            return false
        }

        return true
    }

    /**
     * True only when focus moves from inside the strip's bounds to outside them or to no view.
     */
    private fun programmesLoseFocus(oldFocus: View?, newFocus: View?): Boolean {
        return isProgrammesContainerBoundariesContainView(oldFocus)
                && !isProgrammesContainerBoundariesContainView(newFocus)
    }

    /**
     * The shift equals the space below the play button minus the strip's visible part. For
     * example, a frame height of 1080 with the play button at y=600 and height 80 gives 400 - 95 =
     * 305 px. It is 0 when programmes are not visible.
     */
    private fun calculateYTranslateForShiftProgrammesContainer(): Float {
        val fullScreenHeight: Float
        when {
            programmesContainer.visibility == View.VISIBLE -> {
                fullScreenHeight = controllerFrame.height - (playBtn.y + playBtn.height)
                return fullScreenHeight - programmesContainerVisiblePart
            }
            else -> return 0f
        }
    }

    /**
     * Inflates using the strip as parent. When attachToRoot is true, LayoutInflater returns the
     * root, here programmesContainer, rather than the new child.
     */
    fun inflateViewOnProgrammesContainer(@LayoutRes viewLayoutId: Int, attachToRoot: Boolean): View {
        val childView = LayoutInflater.from(programmesContainer.context).inflate(viewLayoutId, programmesContainer, attachToRoot)
        return childView
    }

    fun addViewToProgrammesContainer(programmesView: View) {
        programmesContainer.addView(programmesView)
    }

    /**
     * GONE removes the strip from layout, and every later collapse then computes a 0 shift.
     */
    fun setProgrammesContainerVisibility(isVisible: Boolean) {
        programmesContainer.visibility = when (isVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    fun getProgrammesContainerId() = programmesContainer.id

    /**
     * Reports the seek result first, then redraws bar and times from the holder's current
     * condition.
     */
    private fun actionAfterUserSeekingFinish(progress: Long) {
        controlEventListener?.onUserSeekNavigationFinished(progress)
        SPlog.d("MediaControlDr", "actionAfterUserSeekingFinish")
        drawPlayingState()
    }

    /**
     * One tick of the progress loop. In LIVE_REWIND, a missing condition or one with position and
     * duration both 0 notifies the listener and ends the loop, because nothing reschedules it.
     * Otherwise it redraws only when the controls are visible and playing, then posts the next
     * tick. A stopped fragment also ends the loop.
     */
    private val videoProgressDrawer = Runnable {
        if (isFragmentStopped) return@Runnable
        val disposable: MediaDataCondition? = mediaDataHolder?.getCurrentMediaCondition()
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND &&
                (disposable == null || disposable.currentPosition == 0L && disposable.duration == 0L)) {
            controlEventListener?.onShowingLRewindTimeProgressIsFull()
        } else {
            if (mediaDataHolder != null) {
                if (currentState.isControlVisibility && currentState.mediaControlsState == MediaControlsState.PLAYING) {
                    drawPlayingState()
                }
            }

            startVideoProgressDrawing()
        }
    }

    /**
     * A true result means the event is consumed. Branches that leave the when without returning
     * fall to the end, which shows hidden controls and returns true, so both the press and the
     * release of those keys are consumed even though most act on release only.
     */
    fun handleMediaBtns(keyEvent: KeyEvent): Boolean {
        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Play/pause toggles on release and then moves focus to the seek bar if it can
                // take it.
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    changePlayPauseState()
                    requestFocusOnSeekBarIfPossible()
                }
            }

            // Acts only in ON_DEMAND mode, but in other modes the key is still consumed and shows
            // the controls. The icon is left alone while a seek is in progress.
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> {
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    SPlog.d("Player", "pauseBtn invisible playBtn visible")
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        if (progressBehaviorHandler?.isSeeking() != true) activatePlayBtnIndicator()
                        controlEventListener?.onPlayPause(false)
                        requestFocusOnSeekBarIfPossible()
                    }
                }
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        if (progressBehaviorHandler?.isSeeking() != true) activatePauseBtnIndicator()
                        SPlog.d("Player", "pauseBtn visible playBtn invisible")
                        // Any state other than PLAYING or STOPPED, for example IDLE, ERROR, ENDED
                        // or PREPARING, asks the listener to start playback instead of sending
                        // onPlayPause(true).
                        if (currentState.mediaControlsState != MediaControlsState.PLAYING &&
                                currentState.mediaControlsState != MediaControlsState.STOPPED) {
                            controlEventListener?.onPlayPressedWhenNonPlayState()
                        } else {
                            controlEventListener?.onPlayPause(true)
                        }
                        requestFocusOnSeekBarIfPossible()
                    }
                }
            }

            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onChannelUp()
                }
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onChannelDown()
                }
            }

            KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onPrevious()
                }
            }

            KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onNext()
                }
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                // Acts on press, so auto-repeated presses while the key is held each call
                // fastForward. Not allowed in LIVE mode; allowed only when PLAYING or STOPPED.
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE &&
                            (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED)) {
                        progressBehaviorHandler?.fastForward()
                        requestFocusOnSeekBarIfPossible()
                    }
                }
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Like fast forward, but ENDED is also allowed, so rewinding from the end works.
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE && (currentState.mediaControlsState == MediaControlsState.PLAYING ||
                                    currentState.mediaControlsState == MediaControlsState.STOPPED || currentState.mediaControlsState == MediaControlsState.ENDED)) {
                        progressBehaviorHandler?.rewind()
                        requestFocusOnSeekBarIfPossible()
                    }
                }
            }

            // F7 toggles the subtitle track list
            KeyEvent.KEYCODE_F7 -> {
                // If the list is open in any non-GONE state with the subtitle adapter, everything
                // closes and focus goes to the seek bar. Otherwise the settings button is
                // activated and the subtitle list opens.
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (settingsRecyclerLayout.visibility != GONE && (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType == TrackType.TEXT) {
                        setUpSettingsRecycleVisibility(false, TrackType.TEXT, true)
                    } else {
                        settingsBtn.isActivated = true
                        setUpSettingsRecycleVisibility(true, TrackType.TEXT, true)
                    }
                }
            }

            // F5 toggles the audio track list
            KeyEvent.KEYCODE_F5 -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    // Same toggle as F7, for the audio adapter.
                    if (settingsRecyclerLayout.visibility != GONE && (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType == TrackType.AUDIO) {
                        setUpSettingsRecycleVisibility(false, TrackType.AUDIO, true)
                    } else {
                        settingsBtn.isActivated = true
                        setUpSettingsRecycleVisibility(true, TrackType.AUDIO, true)
                    }
                }
            }

            // Volume keys are never consumed and never show the controls.
            KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                return false
            }

            // BACK closes one level per release: an open track list returns to the buttons layout,
            // focusing the button of the list's type, and an open buttons layout closes fully.
            // Both the press and the release are consumed in those cases. With nothing open, BACK
            // is passed on.
            KeyEvent.KEYCODE_BACK -> {
                if (settingsRecyclerLayout.visibility == View.VISIBLE) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        settingsRecyclerLayout.visibility = View.GONE
                        setUpSettingsLayoutVisibility(true, (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType)
                    }
                    return true
                } else if (settingsBtnLayout.visibility == View.VISIBLE) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        setUpSettingsLayoutVisibility(false, (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType)
                    }
                    return true
                } else {
                    return false
                }
            }

            else -> {
                // An unlisted key shows hidden controls on release, focusing by its key code, but
                // is never consumed, so normal focus navigation still handles it.
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (!currentState.isControlVisibility) {
                        showMediaControl(keyEvent.keyCode)
                    }
                }
                return false
            }
        }

        // Reached only by the explicit branches that did not return.
        if (!currentState.isControlVisibility) {
            showMediaControl()
        }

        return true
    }

    /**
     * Returns whether a focus request was made, not whether it succeeded.
     */
    private fun requestFocusOnSeekBarIfPossible(): Boolean {
        if (progressBehaviorHandler?.isSeekBarFocusable() == true) {
            progressBehaviorHandler?.requestFocus()
            return true
        } else {
            return false
        }
    }

    /**
     * Applies only in ON_DEMAND mode. While seeking, it toggles from the state: PLAYING sends
     * onPlayPause(false), STOPPED or ENDED sends true. Otherwise the visible icon decides: an
     * invisible play button means pause is shown, so it switches to play and pauses. IDLE and
     * ERROR ask the listener to start; PREPARING does nothing.
     */
    private fun changePlayPauseState() {
        SPlog.d("Player", "pauseBtn changePlayPauseState ${currentState.mediaControlsState}")
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND &&
                (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED || currentState.mediaControlsState == MediaControlsState.ENDED)) {
            if (progressBehaviorHandler?.isSeeking() == true) {
                SPlog.d("Player", "pauseBtn changePlayPauseState currentState.mediaControlsState == MediaControlsState.PLAYING ${currentState.mediaControlsState == MediaControlsState.PLAYING}")
                controlEventListener?.onPlayPause(currentState.mediaControlsState != MediaControlsState.PLAYING)
            } else {
                if (playBtn.visibility == View.INVISIBLE) {
                    SPlog.d("Player", "pauseBtn changePlayPauseState playBtn visibility ${playBtn.visibility}")
                    activatePlayBtnIndicator()
                    controlEventListener?.onPlayPause(false)
                } else {
                    SPlog.d("Player", "pauseBtn changePlayPauseState playBtn visibility ${playBtn.visibility}")
                    activatePauseBtnIndicator()
                    controlEventListener?.onPlayPause(true)
                }
            }
        } else if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND &&
                (currentState.mediaControlsState == MediaControlsState.IDLE || currentState.mediaControlsState == MediaControlsState.ERROR)) {
            if (progressBehaviorHandler?.isSeeking() != true) activatePauseBtnIndicator()
            controlEventListener?.onPlayPressedWhenNonPlayState()
        }
    }

    /**
     * Posts a single tick; the runnable reschedules itself.
     */
    private fun startVideoProgressDrawing() {
        controllerFrame.postDelayed(videoProgressDrawer, progressUpdateTimeInterval)
    }

    private fun stopVideoProgressDrawing() {
        controllerFrame.removeCallbacks(videoProgressDrawer)
    }

    /**
     * Removes any pending hide first, so only one is ever queued from here. Visible controls hide
     * after 5000 ms; hidden ones run the hide step at once, which redraws and notifies the
     * listener again.
     */
    private fun restartControlHiding() {
        controllerFrame.removeCallbacks(hideControl)
        if (isFragmentStopped) return
        if (currentState.isControlVisibility) {
            controllerFrame.postDelayed(hideControl, 5000)
        } else {
            hideControl.run()
        }
    }

    /**
     * Marks the controls hidden, redraws them, which also closes the settings views, and tells the
     * state listener.
     */
    private val hideControl = Runnable {
        currentState.isControlVisibility = false
        redrawControl()
        mediaControlDrawerStateListener?.onMediaControlHide()
    }

    /**
     * Collapses visible programmes, draws the controls visible, then picks focus by the triggering
     * key. UP goes to the first navigation button. DOWN goes to programmes, except in LIVE_REWIND,
     * otherwise to the seek bar. Any other key goes to the seek bar, or else to the first
     * navigation button. Finally it arms the hide timer.
     */
    fun showMediaControl(keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER) {
        if (programmesContainer.visibility == View.VISIBLE) {
            collapseProgrammes()
        }

        currentState.isControlVisibility = true
        redrawControl()

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> internalNavigationContainer.getChildAt(0)?.requestFocus()
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (programmesContainer.visibility == View.VISIBLE &&
                        currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
                    programmesContainer.requestFocus()
                } else {
                    if (!requestFocusOnSeekBarIfPossible()) internalNavigationContainer.getChildAt(0)?.requestFocus()
                }
            }
            else -> if (!requestFocusOnSeekBarIfPossible()) internalNavigationContainer.getChildAt(0)?.requestFocus()
        }

        restartControlHiding()
        mediaControlDrawerStateListener?.onMediacontrolShowed()
    }

    /**
     * Inflates a navigation button, colors it, and appends it. It gets an id if it has none, so
     * focus links can point to it. DOWN leads to the seek bar for the mode current at this moment;
     * the link is set only here. If the container now has 3 children, the one at index 1 gets its
     * RIGHT link set to the new button.
     */
    fun addInternalNavigationBtn(btnLabel: String): TextView {
        val internalNavButton = LayoutInflater.from(internalNavigationContainer.context)
                .inflate(R.layout.stb_media_control_drawer_internal_navigation_btn,
                        internalNavigationContainer, false) as TextView

        painter.paintTextColorFocusedActivatedUnfocusInButtons(internalNavButton)

        internalNavButton.text = btnLabel
        internalNavigationContainer.addView(internalNavButton)
        if (internalNavButton.id == View.NO_ID) {
            internalNavButton.id = View.generateViewId()
        }
        val internalNavigationChildCount = internalNavigationContainer.childCount
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND)
            internalNavButton.nextFocusDownId = simpleSeekBar.id
        else
            internalNavButton.nextFocusDownId = rewindProgressBar.id

        if (internalNavigationChildCount > 1) {
            val previousInternalNavigationBtn = internalNavigationContainer.get(internalNavigationContainer.childCount - 2)
            previousInternalNavigationBtn.nextFocusRightId = internalNavButton.id
        }
        return internalNavButton
    }

    /**
     * Renders currentState. The progress loop is always stopped first, and only the PLAYING branch
     * restarts it, so repeated redraws never stack ticks.
     */
    private fun redrawControl() {
        stopVideoProgressDrawing()
        val mediaControlState = currentState.mediaControlsState
        val isVisible = currentState.isControlVisibility
        val controller = controllerFrame

        // Hiding also closes quick selection and both settings views, and deactivates the settings
        // button.
        if (isVisible == false) {
            quickChannelSelectionContainer.visibility = GONE
            settingsBtnLayout.visibility = GONE
            settingsBtn.isActivated = false
            settingsRecyclerLayout.visibility = GONE
        }

        // INVISIBLE rather than GONE keeps the frame measured and laid out while hidden.
        controller.visibility = when (isVisible) {
            false -> View.INVISIBLE
            true -> View.VISIBLE
        }

        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE) {
            liveIndicator.visibility = View.VISIBLE
            indicatorLiveTVBtn.visibility = View.VISIBLE
            hidePlayPauseBtns()
            progressBehaviorHandler?.switchMediaControlFeatureMode(MediaControlFeatureMode.LIVE)
            when (programmesContainer.visibility) {
                View.VISIBLE -> stubBottomMarginInsteadProgrammesContainer.visibility = View.INVISIBLE
                else -> stubBottomMarginInsteadProgrammesContainer.visibility = View.GONE
            }
        } else {
            if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND) {
                progressBehaviorHandler?.switchMediaControlFeatureMode(MediaControlFeatureMode.LIVE_REWIND)
                stubBottomMarginInsteadProgrammesContainer.visibility = View.GONE
                hidePlayPauseBtns()
            } else {
                progressBehaviorHandler?.switchMediaControlFeatureMode(MediaControlFeatureMode.ON_DEMAND)
                stubBottomMarginInsteadProgrammesContainer.visibility = View.INVISIBLE
            }

            liveIndicator.visibility = View.INVISIBLE
            indicatorLiveTVBtn.visibility = View.INVISIBLE
        }

        // Time labels from setProgressBounds apply only outside ON_DEMAND; on-demand labels come
        // from drawPlayingState.
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            setupProgrammesTimesViews()
        }

        // Tracks passed to changeMediaState are loaded once, then cleared, so later redraws keep
        // the adapters as they are.
        currentState.tracksMap?.let { first ->
            loadTracks(first)
        }

        currentState.tracksMap = null

        Log.i("app", " mediaControlState ${mediaControlState.name} ")

        when (mediaControlState) {

            MediaControlsState.IDLE -> {
                drawNonePlayingState()
            }

            // PREPARING shows the loading shimmer, except in LIVE_REWIND.
            MediaControlsState.PREPARING -> {
                if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
                    startShimmer()
                }
            }

            // Draws progress, restarts the loop and, unless seeking, shows the pause icon in
            // ON_DEMAND mode.
            MediaControlsState.PLAYING -> {
                drawPlayingState()
                startVideoProgressDrawing()
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    if (progressBehaviorHandler?.isSeeking() != true) activatePauseBtnIndicator()
                }
            }

            MediaControlsState.STOPPED -> {
                drawPlayingState()
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND)
                    if (progressBehaviorHandler?.isSeeking() != true) activatePlayBtnIndicator()
            }

            MediaControlsState.ERROR -> {
                drawPlayingState()
            }

            MediaControlsState.ENDED -> {
                drawEndedState()
            }
        }
    }

    private fun activatePlayBtnIndicator() {
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.VISIBLE
    }

    private fun activatePauseBtnIndicator() {
        pauseBtn.visibility = View.VISIBLE
        playBtn.visibility = View.INVISIBLE
    }

    /**
     * Chooses the container by mode and starts it only if it is not already running.
     */
    private fun startShimmer() {
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
            if (shimmerMediaContainer.isShimmerStarted() == false) {
                SPlog.d("MediaControlDr", "startMediaShimmer ${currentState.mediaControlFeatureMode}")
                shimmerMediaContainer.showShimmer(true)
            }
        } else {
            if (shimmerLiveContainer.isShimmerStarted() == false) {
                SPlog.d("MediaControlDr", "startLiveShimmer ${currentState.mediaControlFeatureMode}")
                shimmerLiveContainer.showShimmer(true)
            }
        }
    }

    /**
     * Stops and hides the shimmer of the container that matches the current mode.
     */
    private fun stopShimmer() {
        SPlog.d("MediaControlDr", "stopShimmer ${currentState.mediaControlFeatureMode}")
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
            shimmerMediaContainer.stopShimmer()
            shimmerMediaContainer.hideShimmer()
        } else {
            shimmerLiveContainer.stopShimmer()
            shimmerLiveContainer.hideShimmer()
        }
    }

    /**
     * Stores the new state and the pending tracks, then redraws. A null tracksMap leaves the track
     * lists unchanged.
     */
    fun changeMediaState(mediaControlsState: MediaControlsState, tracksMap: HashMap<TrackType, List<Track>>?) {
        SPlog.d("MediaControlDr", "changeMediaState $mediaControlsState")
        currentState.mediaControlsState = mediaControlsState
        currentState.tracksMap = tracksMap
        redrawControl()
    }

    /**
     * Collapses visible programmes, otherwise expands, then redraws for the new mode.
     */
    fun changeMediaControlFeatureMode(mediaControlFeatureMode: MediaControlFeatureMode) {
        SPlog.d("MediaControlDr", "mediaControlFeatureMod $mediaControlFeatureMode")
        currentState.mediaControlFeatureMode = mediaControlFeatureMode
        when (programmesContainer.visibility) {
            View.VISIBLE -> collapseProgrammes()
            else -> expandProgrammes()
        }
        redrawControl()
    }

    /**
     * Returns a new object, so changes to it do not affect the drawer; tracksMap is the same map
     * reference.
     */
    fun getMediaControlDrawerState(): MediaControlDrawerState {
        return MediaControlDrawerState(
                currentState.mediaControlsState,
                currentState.isControlVisibility,
                currentState.mediaControlFeatureMode,
                currentState.isProgrammesCollapsed,
                currentState.tracksMap
        )
    }

    /**
     * IDLE hides both icons. Outside ON_DEMAND it also disables seek focus.
     */
    private fun drawNonePlayingState() {
        SPlog.d("Player", "pauseBtn drawNonePlayingState")
        hidePlayPauseBtns()
        when (currentState.mediaControlFeatureMode) {
            MediaControlFeatureMode.ON_DEMAND -> {
            }
            else -> progressBehaviorHandler?.disableFocus()
        }
    }

    /**
     * Stops the shimmer, then draws the holder's current condition. With no holder or no condition
     * it returns after only stopping the shimmer.
     */
    private fun drawPlayingState() {
        stopShimmer()
        val mediaDisposable = mediaDataHolder?.getCurrentMediaCondition()
        mediaDisposable ?: return

        SPlog.d("Player", "drawPlayingState")
        when (currentState.mediaControlFeatureMode) {
            MediaControlFeatureMode.LIVE -> {
                liveIndicator.visibility = View.VISIBLE
                indicatorLiveTVBtn.visibility = View.VISIBLE
                progressBehaviorHandler?.changeProgressValue(MediaControlFeatureMode.LIVE, mediaDataHolder)
                setupProgrammesTimesViews()
                (mediaDataHolder as TVMediaServant).updateInfoIfNeeded()
                hintSeekBar.visibility = View.GONE
                hidePlayPauseBtns()
            }
            MediaControlFeatureMode.ON_DEMAND -> {
                hintSeekBar.visibility = View.GONE
                liveIndicator.visibility = View.INVISIBLE
                indicatorLiveTVBtn.visibility = View.INVISIBLE
                // Shows the pause icon only when neither icon is visible, for example after
                // hidePlayPauseBtns, so an icon already shown is kept.
                if (progressBehaviorHandler?.isSeeking() != true && (pauseBtn.visibility != View.VISIBLE &&
                                playBtn.visibility != View.VISIBLE)
                ) activatePauseBtnIndicator()
                progressBehaviorHandler?.changeProgressValue(MediaControlFeatureMode.ON_DEMAND, mediaDataHolder)

                // On-demand labels show current position and duration.
                leftTimeTv.text = DateFormatUtils.formVideoTimeString(mediaDisposable.currentPosition)
                rightTimeTv.text = DateFormatUtils.formVideoTimeString(mediaDisposable.duration)
                leftTimeTv.visibility = View.VISIBLE
                rightTimeTv.visibility = View.VISIBLE
            }
            // LIVE_REWIND always expands the strip while drawing.
            MediaControlFeatureMode.LIVE_REWIND -> {
                expandProgrammes()
                liveIndicator.visibility = View.INVISIBLE
                indicatorLiveTVBtn.visibility = View.INVISIBLE
                hidePlayPauseBtns()
                progressBehaviorHandler?.changeProgressValue(MediaControlFeatureMode.LIVE_REWIND, mediaDataHolder)
                setupProgrammesTimesViews()
            }
        }
    }

    /**
     * Formats the stored bounds. If either is 0, a TVMediaServant holder hides both labels, while
     * any other holder shows default strings instead. For example, min 0 and max 3600000 with a
     * non-TV holder show the default texts.
     */
    private fun setupProgrammesTimesViews() {
        leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue)
        rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
        if (minValue == 0L || maxValue == 0L) {
            if (mediaDataHolder is TVMediaServant) {
                leftTimeTv.visibility = View.INVISIBLE
                rightTimeTv.visibility = View.INVISIBLE
            } else {
                leftTimeTv.setText(R.string.stb_player_default_start_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            }
        } else {
            leftTimeTv.visibility = View.VISIBLE
            rightTimeTv.visibility = View.VISIBLE
        }
    }

    private fun hidePlayPauseBtns() {
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.INVISIBLE
    }

    fun clearTimeLabel() {
        leftTimeTv.setText(R.string.stb_player_default_start_time_text)
        rightTimeTv.setText(R.string.player_default_abseent_time_text)
    }


    /**
     * Fills both progress layers of the on-demand bar to its maximum.
     */
    private fun drawEndedState() {
        stopShimmer()
        simpleSeekBar.secondaryProgress = simpleSeekBar.max
        simpleSeekBar.progress = simpleSeekBar.max
    }

    /**
     * Only stores the bounds and passes the start to the handler; the labels change on the next
     * draw.
     */
    fun setProgressBounds(startValue: Long, stopValue: Long) {
        minValue = startValue
        maxValue = stopValue
        progressBehaviorHandler?.startTimeValue = startValue
    }

    /**
     * Empties the frames and removes their event listeners. The view fields found in init then
     * still refer to views that are no longer inside controllerFrame.
     */
    fun onDestroyFragmentView() {
        programmesContainer.removeAllViewsInLayout()
        programmesContainer.onMediaControlFrameEventListener = null
        internalNavigationContainer.removeAllViewsInLayout()
        stubBottomMarginInsteadProgrammesContainer.removeAllViewsInLayout()
        stubBottomMarginInsteadProgrammesContainer.onMediaControlFrameEventListener = null
        controllerFrame.removeAllViewsInLayout()
        controllerFrame.onMediaControlFrameEventListener = null
    }

    /**
     * After a stop, it re-adds the focus listener and redraws, which restarts the progress loop if
     * playing. On a first start it only clears the flag.
     */
    fun onStartFragmentView() {
        if (isFragmentStopped) {
            addGlobalListener()
            redrawControl()
        }
        isFragmentStopped = false
    }

    /**
     * Sets the stop flag before removing the timer and progress callbacks, and removes the focus
     * listeners.
     */
    fun onStopFragmentView() {
        isFragmentStopped = true
        controllerFrame.removeCallbacks(hideControl)
        programmesContainer.removeGlobalFocus()
        stubBottomMarginInsteadProgrammesContainer.removeGlobalFocus()
        controllerFrame.removeGlobalFocus()
        stopVideoProgressDrawing()
    }

    /**
     * The audio adapter gets the list only when it has more than one track, since one track leaves
     * nothing to choose; subtitles are passed as is, possibly null. For example, 1 audio track and
     * 0 subtitles hide all settings views, while 2 audio tracks and 0 subtitles show only the
     * audio button.
     */
    private fun loadTracks(tracks: HashMap<TrackType, List<Track>>) {
        var isNeedShowAudioTrackSettingsBtn = false
        var isNeedShowSubtitleBtn = false
        var isNeedShowSettingsBtn = false

        val audioTracks = tracks[TrackType.AUDIO]
        mediaAudioTracksAdapter?.loadTracks(if ((audioTracks?.size ?: 0) > 1) audioTracks else listOf(), TrackType.AUDIO)

        val subtitleTracks = tracks[TrackType.TEXT]
        mediaSubtitlesAdapter?.loadTracks(subtitleTracks, TrackType.TEXT)


        if ((subtitleTracks?.size ?: 0) > 0) isNeedShowSubtitleBtn = true
        if ((audioTracks?.size ?: 0) > 1) isNeedShowAudioTrackSettingsBtn = true
        isNeedShowSettingsBtn = isNeedShowSubtitleBtn || isNeedShowAudioTrackSettingsBtn



        if (isNeedShowSettingsBtn) {
            setUpSettingsBtnVisibility(isNeedShowAudioTrackSettingsBtn, isNeedShowSubtitleBtn)
            // If the list is already open, it refocuses the selected row without scrolling.
            if (settingsRecyclerLayout.visibility == VISIBLE) {
                scrollToSelectedTrackAndFocus(false)
            }
            settingsBtn.visibility = View.VISIBLE
        } else {
            settingsRecyclerLayout.visibility = GONE
            settingsBtnLayout.visibility = GONE
            settingsBtn.visibility = View.GONE
        }
    }

    /**
     * Requests focus on the selected row now, and again after a post. The posted request runs
     * after pending scroll and layout, when the row's view holder may exist.
     */
    private fun scrollToSelectedTrackAndFocus(needScroll: Boolean) {
        val ransomCastAdapter = (settingsTrackRecycler.adapter as? MediaTracksAdapter)
        val selectedIndex = ransomCastAdapter?.getSelectedIndexInList()
        if (selectedIndex != null && selectedIndex != RecyclerView.NO_POSITION) {
            if (needScroll) {
                settingsTrackRecycler.scrollToPosition(selectedIndex)
            }
            settingsTrackRecycler.findViewHolderForAdapterPosition(selectedIndex)?.itemView?.requestFocus()
            settingsTrackRecycler.post { settingsTrackRecycler.findViewHolderForAdapterPosition(selectedIndex)?.itemView?.requestFocus() }
        }
    }

    /**
     * Clears both adapters and hides the whole settings UI.
     */
    fun setUpDefaultSettingsValues() {
        mediaAudioTracksAdapter?.clear()
        mediaSubtitlesAdapter?.clear()

        settingsBtn.isActivated = false
        settingsRecyclerLayout.visibility = GONE
        settingsBtnLayout.visibility = GONE
        settingsBtn.visibility = View.GONE
    }

    /**
     * Creates both adapters with the shared row key listener, gives the list a vertical layout
     * manager, and sets labels, icons and click listeners on the settings buttons.
     */
    private fun prepareSettingsViews() {

        painter.paintTextColorFocusedActivatedUnfocusInButtons(settingsBtn)

        mediaSubtitlesAdapter = MediaTracksAdapter(subtitleTrackClickListener, true, settingsTrackOnkeyListener)
        mediaAudioTracksAdapter = MediaTracksAdapter(audioTrackClickListener, true, settingsTrackOnkeyListener)

        settingsTrackRecycler.layoutManager = LinearLayoutManager(controllerFrame.context, RecyclerView.VERTICAL, false)
        settingsTrackRecycler.setHasFixedSize(true)
        settingsBtn.setOnClickListener(settingsBtnClickListener)
        settingsSubtitlesBtn.context?.getString(R.string.mobile_subtitles_subtitles).let {
            settingsSubtitlesBtn.text = it
        }

        settingsSubtitlesBtn.setOnClickListener(settingsSubtitleBtnClickListener)
        settingsAudioBtn.setOnClickListener(settingsAudioBtnClickListener)
        settingsAudioBtn.context?.getString(R.string.mobile_subtitles_audio).let {
            settingsAudioBtn.text = it
        }
        settingsAudioBtn.leftImage = settingsAudioBtn.context?.getDrawable(R.drawable.stb_ic_media_volume_inbtn_color)
        settingsSubtitlesBtn.leftImage = settingsSubtitlesBtn.context?.getDrawable(R.drawable.stb_ic_media_subtitle)
    }

    /**
     * Opens the buttons layout only if the flag is set and some adapter has items, focusing the
     * button that matches trackType or else the layout. Otherwise it closes all settings views,
     * clears the activated flag and focuses the settings button.
     */
    private fun setUpSettingsLayoutVisibility(isSettingsBtnActivated: Boolean, trackType: TrackType?) {
        if (isSettingsBtnActivated && (mediaAudioTracksAdapter?.itemCount!! > 0 || mediaSubtitlesAdapter?.itemCount!! > 0)) {
            settingsBtnLayout.visibility = View.VISIBLE
            when (trackType) {
                TrackType.AUDIO -> {
                    settingsAudioBtn.requestFocus()
                }
                TrackType.TEXT -> {
                    settingsSubtitlesBtn.requestFocus()
                }
                else -> settingsBtnLayout.requestFocus()
            }
        } else {
            settingsBtn.isActivated = false
            settingsRecyclerLayout.visibility = GONE
            settingsBtnLayout.visibility = GONE
            settingsBtn.requestFocus()
        }
    }

    /**
     * With both buttons, the subtitle button gets no bottom margin and the audio button no top
     * margin. DOWN from subtitles goes to audio, and DOWN from audio stays on audio. With neither
     * flag set, nothing changes.
     */
    private fun setUpSettingsBtnVisibility(isAudioBtnNeedShow: Boolean, isSubtitleBtnNeedShow: Boolean) {
        val marginForButtons = settingsBtnLayout.resources.getDimensionPixelOffset(R.dimen.margin_8dp)
        if (isAudioBtnNeedShow && isSubtitleBtnNeedShow) {

            val audioBtnParam = settingsAudioBtn.layoutParams as LinearLayout.LayoutParams
            audioBtnParam.setMargins(marginForButtons, 0, marginForButtons, marginForButtons)
            val subtitleBtnParam = settingsSubtitlesBtn.layoutParams as LinearLayout.LayoutParams
            subtitleBtnParam.setMargins(marginForButtons, marginForButtons, marginForButtons, 0)
            settingsSubtitlesBtn.visibility = View.VISIBLE
            settingsSubtitlesBtn.nextFocusDownId = settingsAudioBtn.id
            settingsAudioBtn.nextFocusDownId = settingsAudioBtn.id
            settingsAudioBtn.visibility = View.VISIBLE
        } else if (!isAudioBtnNeedShow && isSubtitleBtnNeedShow) {

            val subtitleBtnParam = settingsSubtitlesBtn.layoutParams as LinearLayout.LayoutParams
            subtitleBtnParam.setMargins(marginForButtons, marginForButtons, marginForButtons, marginForButtons)
            settingsAudioBtn.visibility = View.GONE
            settingsSubtitlesBtn.nextFocusDownId = settingsSubtitlesBtn.id
            settingsSubtitlesBtn.visibility = View.VISIBLE
        } else if (isAudioBtnNeedShow && !isSubtitleBtnNeedShow) {

            val audioBtnParam = settingsAudioBtn.layoutParams as LinearLayout.LayoutParams
            audioBtnParam.setMargins(marginForButtons, marginForButtons, marginForButtons, marginForButtons)
            settingsAudioBtn.visibility = View.VISIBLE
            settingsSubtitlesBtn.visibility = View.GONE
        }
    }

    /**
     * There are three outcomes: show the list for trackType; close everything and focus the seek
     * bar; or go back from the list to the buttons layout.
     */
    private fun setUpSettingsRecycleVisibility(isNeedShowSettingsRecyclerLayout: Boolean, trackType: TrackType, isNeedHideAll: Boolean) {
        if (isNeedShowSettingsRecyclerLayout) {
            setUpSettingsRecycler(trackType)
            settingsBtnLayout.visibility = GONE
            settingsRecyclerLayout.visibility = View.VISIBLE
            // Scrolls to and focuses the selected track only when the list has rows.
            if (settingsTrackRecycler.adapter != null && (settingsTrackRecycler.adapter?.itemCount!! > 0)) {
                scrollToSelectedTrackAndFocus(true)
            }
        } else if (isNeedHideAll) {
            settingsRecyclerLayout.visibility = GONE
            settingsBtnLayout.visibility = GONE
            settingsBtn.isActivated = false
            requestFocusOnSeekBarIfPossible()
        } else {
            settingsRecyclerLayout.visibility = GONE
            settingsBtnLayout.visibility = View.VISIBLE
        }
    }

    private fun setUpSettingsRecycler(trackType: TrackType) {

        // When the type changes, onDetachedFromRecyclerView is called by hand on the current
        // adapter before the swap.
        if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
            settingsTrackRecycler.adapter?.onDetachedFromRecyclerView(settingsTrackRecycler)
        }

        // Clones the frame's current constraints so that only the list container's height is
        // changed when the set is applied at the end.
        val set = ConstraintSet()
        set.clone(controllerFrame as ConstraintLayout?)

        when (trackType) {
            TrackType.AUDIO -> {
                settingsRecycleLayoutHeader.setText(settingsTrackRecycler.context?.getString(R.string.mobile_subtitles_audio))

                settingsRecycleLayoutHeader.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.stb_ic_media_volume_inbtn_color, 0, 0, 0)

                // With no audio tracks, the container wraps a no-content message and the adapter
                // is left unchanged.
                if (mediaAudioTracksAdapter?.itemCount == 0) {
                    // no audio tracks chosen

                    set.constrainHeight(settingsRecyclerLayout.id, ViewGroup.LayoutParams.WRAP_CONTENT)
                    settingsNoContentView.text = settingsTrackRecycler.context.getString(R.string.subtitles_no_audio_setup)
                    settingsTrackRecycler.visibility = View.GONE
                    settingsNoContentView.visibility = View.VISIBLE
                } else {
                    // A height of 0 lets the percent height apply: 32% of the parent's height.
                    set.constrainHeight(settingsRecyclerLayout.id, 0)
                    set.constrainPercentHeight(settingsRecyclerLayout.id, 0.32f)
                    settingsNoContentView.visibility = View.GONE
                    settingsTrackRecycler.visibility = View.VISIBLE
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
                        settingsTrackRecycler.setAdapter(mediaAudioTracksAdapter)
                    }
                }
            }
            TrackType.TEXT -> {
                settingsRecycleLayoutHeader.setText(settingsTrackRecycler.context?.getString(R.string.mobile_subtitles_subtitles))

                settingsRecycleLayoutHeader.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.stb_ic_media_subtitle, 0, 0, 0)
                // Same empty handling as audio, with the subtitles message.
                if (mediaSubtitlesAdapter?.itemCount == 0) {
                    // no subtitle tracks
                    set.constrainHeight(settingsRecyclerLayout.id, ViewGroup.LayoutParams.WRAP_CONTENT)
                    settingsNoContentView.text = settingsTrackRecycler.context.getString(R.string.subtitles_no_subtitles)
                    settingsTrackRecycler.visibility = View.GONE
                    settingsNoContentView.visibility = View.VISIBLE
                } else {
                    set.constrainHeight(settingsRecyclerLayout.id, 0)
                    set.constrainPercentHeight(settingsRecyclerLayout.id, 0.32f)
                    settingsNoContentView.visibility = View.GONE
                    settingsTrackRecycler.visibility = View.VISIBLE
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
                        settingsTrackRecycler.setAdapter(mediaSubtitlesAdapter)
                    }
                }
            }
            else -> {
            }
        }
        set.applyTo(controllerFrame as ConstraintLayout)
    }

    /**
     * Refocuses the settings views if the settings button is activated, else the navigation
     * container.
     */
    fun requestFocusAfterMenu() {
        if (settingsBtn.isActivated) {
            if (settingsBtnLayout.visibility == View.VISIBLE) {
                settingsBtnLayout.requestFocus()
            } else {
                settingsRecyclerLayout.requestFocus()
            }
        } else {
            internalNavigationContainer.requestFocus()
        }
    }

    /**
     * True only while the QA button has focus and the debug list is visible, which is when UP and
     * DOWN scroll the log.
     */
    fun isQAModEnable(): Boolean {
        return qaShowDebug.hasFocus() && qaDebugList.visibility == View.VISIBLE
    }

    /**
     * UP and DOWN are free only when settings are closed and QA scrolling is off.
     */
    fun isUpDownCanBePressed(): Boolean =
            !settingsBtn.isActivated && !isQAModEnable()

    interface MediaControlDrawerStateListener {
        fun onMediacontrolShowed()
        fun onMediaControlHide()
    }

    /**
     * onPlayPressedWhenNonPlayState and onShowingLRewindTimeProgressIsFull have empty default
     * bodies, so implementers may skip them.
     */
    interface ControlEventListener {
        fun onPlayPause(isOnPlayClick: Boolean)
        fun onUserSeekNavigationFinished(progress: Long)
        fun onChannelUp()
        fun onChannelDown()
        fun onNext()
        fun onPrevious()
        fun onSubtitlesTrackSelected(track: Track?)
        fun onAudioTrackSelected(track: Track?)
        fun onPlayPressedWhenNonPlayState() {
        }

        fun onShowingLRewindTimeProgressIsFull() {
        }

        fun qaShowDebugViews(showDebug: Boolean)
    }

    enum class MediaControlsState {
        IDLE,
        PREPARING,
        PLAYING,
        STOPPED,
        ERROR,
        ENDED
    }

    enum class MediaControlFeatureMode {
        LIVE,
        ON_DEMAND,
        LIVE_REWIND
    }

    /**
     * Mutable holder used both as the live currentState and as snapshots.
     */
    class MediaControlDrawerState(
            var mediaControlsState: MediaControlsState,
            var isControlVisibility: Boolean,
            var mediaControlFeatureMode: MediaControlFeatureMode = MediaControlFeatureMode.ON_DEMAND,
            var isProgrammesCollapsed: Boolean,
            var tracksMap: HashMap<TrackType, List<Track>>?
    )
}
