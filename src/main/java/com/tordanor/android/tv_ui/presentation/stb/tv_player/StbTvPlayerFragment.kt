/*
 * Runs the live TV player screen of a set-top box. It turns remote-control keys into channel
 * switching, quick channel-number entry and changes between live, live-rewind and smart catch-up
 * modes. It paints channel and programme info into a MediaControlDrawer. onViewCreated builds the
 * views, registers a UI event listener on StbTvViewModel and calls doInitialAction. A
 * RefreshModelEvent then switches to the selected channel, builds mediaTvHolder and starts
 * observing LiveData for channels, stream URLs, single-channel lookups, catch-up programmes and
 * global timer ticks. The drawer must exist before the buttons, quick-selection digits, programme
 * row and info block are added into its containers, so initAndSetupViews keeps that order.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.getPageByPositionZeroStartedStyle
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEngine
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.PinCodeDialog
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_core.entity.TvPlayerAction
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel
import com.tordanor.android.tv_ui.presentation.stb.buildHorizontalGridFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import javax.inject.Inject

import kotlinx.coroutines.cancelChildren

/**
 * Live TV player on top of StbBasePlayerFragment with StbTvViewModel. The overridden player hooks
 * update the drawer state, and user actions are forwarded to the view model as TvAction,
 * TvPlayerAction or CatchupAction.
 */
class StbTvPlayerFragment : StbBasePlayerFragment<StbTvViewModel>() {

    /**
     * These four buttons are created in provideMediaButtons through addInternalNavigationBtn. They
     * stay null if the drawer is missing, so every use goes through a safe call.
     */
    private var rewindBtn: TextView? = null
    private var nPvrBtn: TextView? = null
    private var bckBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null
    /**
     * Hosts the drawer's global frame. Its focusability is turned off while the PIN dialog covers
     * a locked channel and turned back on once the channel plays.
     */
    private var controlContainer: ViewGroup? = null
    /**
     * These three views are found in the stb_info_block layout that setUpInfoViews inflates into
     * the drawer's description container.
     */
    private var infoChannelNameTv: TextView? = null
    private var infoCurrentProgrammeTv: TextView? = null
    private var infoCurrentProgrammeDescTv: TextView? = null
    /**
     * The four digit slots of quick channel selection, set in setUpQcsViews. Having four slots
     * limits a typed channel number to four digits.
     */
    private lateinit var quickChannelSelectionNum1: TextView
    private lateinit var quickChannelSelectionNum2: TextView
    private lateinit var quickChannelSelectionNum3: TextView
    private lateinit var quickChannelSelectionNum4: TextView
    /**
     * Drawable used as the logo of locked channels and as the Glide error image. It is set in
     * setUpEnvironment before any logo is loaded, which the non-null assertions on it rely on.
     */
    private var imageNoLogoRedId: Int? = null
    private var infoChannelLogo: ImageView? = null
    /**
     * Built in setUpEnvironment from the radius_card_buttons_rows_10px_10dp dimension and applied
     * to every channel logo load.
     */
    private lateinit var multipleTransformation: MultiTransformation<Bitmap>
    /**
     * Root layout of the screen. tvKeyListener is registered on it, so all dispatched keys pass
     * through that listener.
     */
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    /**
     * Shown when a typed channel number finds no channel. notificationRunnable hides it again
     * after delayForNotification.
     */
    private lateinit var notificationView: ViewGroup
    /**
     * The catch-up programme row and its adapter are created in programmesBlockInit. Adapter
     * positions are used to locate the current programme for scrolling and for previous-catch-up
     * navigation.
     */
    private var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout? = null
    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null
    /**
     * Obtained from viewFabric in setUpEnvironment. It must be set before
     * provideMediaControlDrawer passes it to the drawer.
     */
    private lateinit var painter: ViewsFabric.BaseStbViewPainter
    /**
     * Latest list from channelsObserver. It is reset to null in onViewCreated so a list from an
     * earlier view is not used. While it is null or empty, the up, down and neighbour lookups
     * return null.
     */
    private var channels: List<ChannelItem>? = null
    /**
     * Created in initAndSetupViews before tvKeyListener is registered, so the listener never reads
     * isShowing on an uninitialised field.
     */
    private lateinit var pinCodeDialog: PinCodeDialog
    /**
     * Fallback title used by formCurrentProgrammeTitle when a programme or its title is missing or
     * empty.
     */
    private var noProgrammeDataText: String? = null
    private var noProgrammeDescriptionText: String? = null
    /**
     * TVMediaServant backed by the view model. It is built lazily in initData and set to null when
     * a new channel list arrives and in onDestroyView. The drawer's servant delegates to it, so
     * the drawer gets null conditions and no info refresh while it is null.
     */
    private var mediaTvHolder: TVMediaServant? = null

    /**
     * Rebuilt on every channel list. actionUp asks it to page to the target channel's position.
     */
    private var simplePaging: SimplePagingEngine? = null

    /**
     * Digits typed so far, from zero to four characters. An empty string means no pending
     * channel-number entry.
     */
    private var quickChannelNumber: String = ""
    /**
     * Restarted on every typed digit. When it finishes, the screen jumps to the typed number.
     */
    private var timer: CountDownTimer? = null
    /**
     * Pause after the last digit before the jump. delayForNotification sets how long the not-found
     * notice stays visible.
     */
    private val delayForInputNum = 2000L
    private val delayForNotification = 2000L
    /**
     * onTick does nothing, so only the 2000 ms finish of the timer matters.
     */
    private val tickStepForChannelInput = 100L

    /**
     * Injected in onCreate. Its timer LiveData drives timeObserver, which refreshes the programme
     * info.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Programme whose start and stop bounds are on the progress bar. It is compared with
     * model.currentEpgProgramme to skip repaints, and its start converts seek progress into an
     * absolute time.
     */
    private var currentPaintedProgram: BaseEpgProgramme? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_PLAYER
    /**
     * The view model is scoped to this fragment through the injected viewModelFactory.
     */
    override fun provideViewModel(): StbTvViewModel = ViewModelProvider(this, viewModelFactory).get(StbTvViewModel::class.java)
    override fun provideLayoutId(): Int = R.layout.stb_tv_player_fragment
    override fun getPlayerType(): PlayerType = PlayerType.TV

    /**
     * Returns true to consume a key and false to leave it unconsumed. Checks run in a fixed order:
     * volume keys, the TV key, the previous and rewind media keys, the drawer's default listener,
     * the PIN dialog, and then handling specific to live mode or to the other modes.
     */
    private var tvKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {

            // Volume keys are tested first and returned unconsumed, so no mode logic below can
            // swallow them.
            if (KeyEvent.KEYCODE_VOLUME_DOWN == event.keyCode || KeyEvent.KEYCODE_VOLUME_UP == event.keyCode || KeyEvent.KEYCODE_VOLUME_MUTE == event.keyCode) {
                return false
            } else if (event.keyCode == KeyEvent.KEYCODE_TV) {
                // The TV key is consumed on both down and up but acts only on up, so one press
                // gives one switch to live.
                if (event.action == KeyEvent.ACTION_UP) moveToLiveTV()
                return true
            }

            // Sampled before the drawer's listener runs. Only the non-live branch uses this
            // snapshot; the live branch asks the drawer again.
            val mediaControlDrawerIsVisible = mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility

            val globalTvStatePlayer = (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)

            // In smart catch-up list mode, the media-previous key starts the catch-up item before
            // the current programme.
            if (globalTvStatePlayer?.playerModState is TvModel.PlayerModState.SMART_CATCH_UP_LIST && event.keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                if (event.action == KeyEvent.ACTION_UP) moveToPreviousCatchupPlaying()
                return true
            } else if (globalTvStatePlayer?.playerModState !is TvModel.PlayerModState.LIVE_REWIND &&
                    event.keyCode == KeyEvent.KEYCODE_MEDIA_REWIND && isLiveRewindBtnAvailable() && event.action == KeyEvent.ACTION_DOWN) {
                viewModel.onAction(TvPlayerAction.SelectRewindModeAction(true, false, null))
            }

            // The drawer's default key handling runs before the screen-specific keys. A consumed
            // result ends processing.
            mediaControlDrawer?.defaultParentDispatchKeyListener?.onDispatchKey(event)?.also {
                if (it) return true
            }

            // While the PIN dialog is showing, every key that reaches this point is returned
            // unconsumed.
            if (pinCodeDialog.isShowing) return false
            val globalTvModelState = (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)
            // Live mode: up and down switch channels, digits and delete edit the quick channel
            // number, and OK opens the controls.
            if (globalTvModelState?.playerModState is TvModel.PlayerModState.LIVE) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Works only when the drawer allows up and down. Key down is consumed with
                        // no action and the switch happens on key up, except for banner-type
                        // sources. When the drawer disallows it, the key falls through unconsumed.
                        if (mediaControlDrawer?.isUpDownCanBePressed() == true) {
                            if (event.action == KeyEvent.ACTION_DOWN) return true
                            else if (viewModel.model.globalTvState.type != SourceDataType.BannerType) moveChannelUp()
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (mediaControlDrawer?.isUpDownCanBePressed() == true) {
                            if (event.action == KeyEvent.ACTION_DOWN) return true
                            else if (viewModel.model.globalTvState.type != SourceDataType.BannerType) moveChannelDown()
                        }
                    }
                    // Digit keys and delete drive the quick channel selection input
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
                    KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
                    KeyEvent.KEYCODE_DEL
                    -> {
                        if (!pinCodeDialog.isShowing) {
                            // Key down is consumed. On key up the quick-selection container and
                            // the controls are shown before the digit is appended or the last
                            // digit removed.
                            if (event.action == KeyEvent.ACTION_DOWN) return true
                            mediaControlDrawer?.quickChannelSelectionContainer?.visibility = View.VISIBLE
                            mediaControlDrawer?.showMediaControl()
                            when (event.keyCode) {
                                KeyEvent.KEYCODE_1 -> quickNumActionPlus(1)
                                KeyEvent.KEYCODE_2 -> quickNumActionPlus(2)
                                KeyEvent.KEYCODE_3 -> quickNumActionPlus(3)
                                KeyEvent.KEYCODE_4 -> quickNumActionPlus(4)
                                KeyEvent.KEYCODE_5 -> quickNumActionPlus(5)
                                KeyEvent.KEYCODE_6 -> quickNumActionPlus(6)
                                KeyEvent.KEYCODE_7 -> quickNumActionPlus(7)
                                KeyEvent.KEYCODE_8 -> quickNumActionPlus(8)
                                KeyEvent.KEYCODE_9 -> quickNumActionPlus(9)
                                KeyEvent.KEYCODE_0 -> quickNumActionPlus(0)
                                KeyEvent.KEYCODE_DEL -> quickNumActionBack()
                            }
                            return true
                        }
                    }
                    else -> {
                        // OK with hidden controls is consumed and shows the controls on key up.
                        // With controls already visible, OK is left unconsumed here.
                        if (checkOKBtn(event.keyCode) && mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility != true) {
                            if (event.action == KeyEvent.ACTION_DOWN) return true
                            if (mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility != true) {
                                mediaControlDrawer?.showMediaControl()
                                return true
                            }
                        }
                    }
                }
            } else {
                // Modes other than live: OK with hidden controls is consumed and shows them. Any
                // other key with hidden controls calls showMediaControl with that key code, and
                // processing continues.
                if (checkOKBtn(event.keyCode) && mediaControlDrawerIsVisible != true) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    if (mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility != true) {
                        mediaControlDrawer?.showMediaControl()
                    }
                    return true
                } else if (mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility != true) {
                    mediaControlDrawer?.showMediaControl(event.keyCode)
                }
                // Back in smart catch-up list or live-rewind mode returns to live on key up and is
                // consumed. In other non-live modes it sends SelectRewindModeAction(false, false,
                // null) on both down and up and falls through unconsumed.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    val playerModState = (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState
                    if (playerModState is TvModel.PlayerModState.SMART_CATCH_UP_LIST) {
                        if (event.action == KeyEvent.ACTION_UP) moveToLiveTV()
                        return true
                    } else if (playerModState is TvModel.PlayerModState.LIVE_REWIND) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            moveToLiveTV()
                            // After leaving rewind mode, focus is put back on the rewind button if
                            // the controls are still visible.
                            if (mediaControlDrawer?.getMediaControlDrawerState()?.isControlVisibility == true) rewindBtn?.requestFocus()
                        }
                        return true
                    } else viewModel.onAction(TvPlayerAction.SelectRewindModeAction(false, false, null))
                }
            }
            return false
        }
    }

    /**
     * PIN dialog callbacks. Success reloads the stream and the info. The check asks featureChecker
     * whether the entered PIN enables the channel id. Cancel behaves like back.
     */
    private var successPinCodeAction: (() -> Unit) = { submitLockedAction() }
    private var checkPinCodeAction: ((String, Int) -> Boolean) = { pin, channelId -> featureChecker!!.isLockedChannelEnableWithThisPin(pin, channelId) }
    private var cancelPinCodeAction: (() -> Unit) = { cancelLockedAction() }
    /**
     * Up and down keys inside the PIN dialog switch channel; moveChannelUp and moveChannelDown
     * dismiss the dialog first.
     */
    private var upKeyAction: (() -> Unit) = { moveChannelUp() }
    private var downKeyAction: (() -> Unit) = { moveChannelDown() }
    /**
     * Function keys handled by the PIN dialog: F1 opens movies and F2 opens the EPG, each only
     * when that feature is enabled. F4 opens Wi-Fi settings and F6 opens account info. Other codes
     * are ignored.
     */
    private var navigationEvent: (Int) -> Unit = { navigator ->
        when (navigator) {
            KeyEvent.KEYCODE_F1 -> {
                if (featureChecker?.isMoviesEnable == true) {
                    router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                }
            }
            KeyEvent.KEYCODE_F2 -> {
                if (featureChecker?.isEpgEnable == true) {
                    router?.moveTo(NavigationItems.EPG, false)
                }
            }
            KeyEvent.KEYCODE_F4 -> {
                router?.showWifiSettings()
            }
            KeyEvent.KEYCODE_F6 -> {
                router?.moveTo(NavigationItems.ACCOUNT_INFO, false)
            }
        }
    }

    /**
     * Posted with a delay by failedActionForFoundChannelForQCS to hide the not-found notice.
     */
    private val notificationRunnable: () -> Unit = { notificationView.visibility = View.GONE }

    override fun provideOutSideEventManager() {
        // Builds the listener that the router uses for maintenance, back, menu and leave events,
        // and registers it at the end of the method.
        outSideEventManager = object : OutSideEventManager {
            override fun onMaintenanceFinished() {
                // doInitialAction does nothing while maintenance is in progress, so it is run
                // again once maintenance ends.
                doInitialAction()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onBackPressed(): Boolean {
                // Back is always reported as handled. onBack itself acts only when quick channel
                // selection is hidden.
                onBack()
                return true
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                // After the navigation menu hides, the controls are shown again and focus is
                // handed back to them.
                mediaControlDrawer?.showMediaControl()
                mediaControlDrawer?.requestFocusAfterMenu()
            }

            override fun onStopLogicForExternalMoving(nextItem: NavigationItems) {
                super.onStopLogicForExternalMoving(nextItem)
                // When leaving for another feature, the view model switches to its stub strategy.
                // cancelChildren cancels the running jobs in viewModelScope but keeps the scope's
                // own job, so the scope stays usable.
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun onInFeatureStopLogic() {
                super.onInFeatureStopLogic()
                // Detaches the drawer's event listener so it no longer calls into this screen
                // after the feature stops.
                mediaControlDrawer?.controlEventListener = null
            }
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun provideMediaControlDrawer(itemView: View) {
        // Delegates to mediaTvHolder at call time, so the drawer can be built before initData
        // creates the holder. Until then every call returns null or does nothing.
        val mediaDataHolder = object : TVMediaServant() {
            override fun getLiveMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getLiveMediaCondition()
            }

            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getCurrentMediaCondition()
            }

            override fun updateInfoIfNeeded() {
                mediaTvHolder?.updateInfoIfNeeded()
            }
        }

        // controlContainer must already be found by initAndSetupViews. The debug-view flag comes
        // from the media fragment's view model and is false when there is no media fragment.
        mediaControlDrawer = MediaControlDrawer(controlContainer!!, mediaDataHolder, MediaControlDrawer.MediaControlFeatureMode.LIVE, painter, mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false)
        // QA debug messages reach the drawer's log text only while the debug view is enabled at
        // the moment of each message.
        mediaFragment?.setQADebugListener(object : QADebugMediaEventListener {
            override fun onDebugMediaEvent(msg: String, color: Int?) {
                if (mediaFragment?.provideViewModel()?.showDebugViewInPlayer() == true) {
                    mediaControlDrawer?.qaLogText(msg, color)
                }
            }
        })
        // The drawer's frame is added after construction, so the drawer only appears once this
        // line runs.
        controlContainer?.addView(mediaControlDrawer?.gloabalFrame)
    }

    override fun onItemLocked() {
        // Nothing happens when no channel is selected. Otherwise the PIN dialog is shown for it
        // over the media fragment.
        viewModel.model.selectedChannelItem?.also { showPinCodeScreen(mediaFragment!!, it) }
    }

    /**
     * Next and previous map to channel up and down only in live mode and are ignored in rewind and
     * catch-up modes.
     */
    override fun moveToNext() {
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
            moveChannelUp()
        }
    }

    override fun moveToPrevious() {
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
            moveChannelDown()
        }
    }

    override fun isSelectItemExist(): Boolean = viewModel.model.selectedChannelItem != null

    /**
     * Returns -1 when no channel is selected. This id is also the one passed to every PIN check in
     * this class.
     */
    override fun getItemId(): Int = viewModel.model.selectedChannelItem?.id ?: -1

    /**
     * Live TV keeps no resume position, so no latest position is given and position updates are
     * ignored.
     */
    override fun getLatestPosition(): Long? = null
    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {}

    override fun getMediaTitle(): String = viewModel.model.selectedChannelItem?.channel?.name ?: ""

    /**
     * True only for a locked channel that featureChecker does not report as enabled when asked
     * with a null PIN and the current item id.
     */
    override fun isItemLocked(): Boolean {
        val channelItem = viewModel.model.selectedChannelItem
        return channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId())
    }

    override fun onPlayerIdle(newMediaModel: MediaModel) {
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
            isItemLocked()
        }
        // The drawer receives the idle state together with the track map of the new media model.
        mediaControlDrawer?.changeMediaState(MediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
    }

    override fun onPlayerPlaying(newMediaModel: MediaModel) {
        // The state must switch to PLAYING before setupChannelInternalNavigationBlock runs,
        // because that method hides the rewind, catch-up and record buttons whenever the drawer is
        // not PLAYING and the channel is not ACL-blocked.
        mediaControlDrawer?.changeMediaState(MediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
        if (viewModel.model.selectedChannelItem != null) {
            setupChannelInternalNavigationBlock(viewModel.model.selectedChannelItem!!)
        }
        shutter?.visibility = View.GONE
    }

    override fun onPlayerStopped(newMediaModel: MediaModel) {
        shutter?.visibility = View.GONE
        mediaControlDrawer?.changeMediaState(MediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
        // Continues for an unlocked channel or a PIN-enabled locked one. It returns early for a
        // locked channel that is not enabled and also when no channel is selected, since a null
        // locked value is not equal to false.
        val isUnlockedByPin = viewModel.model.selectedChannelItem?.channel?.locked == true &&
                featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId())
        if (!isUnlockedByPin && viewModel.model.selectedChannelItem?.channel?.locked != false) return

        // The restarter is started only in live mode for an unlocked item. The same rule is used
        // after an error or the end of playback.
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE &&
                !isItemLocked()) {
            mediaFragment?.controller?.startRestarter()
        }
    }

    override fun onPlayerError(newMediaModel: MediaModel) {
        // Shutter text priority: first the player's own error message, then a rewind-specific
        // message naming the channel with focus moved to the back button, then the default text.
        if (newMediaModel.errorMessage != null) {
            shutter?.visibility = View.VISIBLE
            shutter?.text = newMediaModel.errorMessage
        } else if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
            val channelName = viewModel.model.selectedChannelItem?.channel?.name
            shutter?.text = getString(R.string.live_rewind_error, channelName ?: "")
            shutter?.visibility = View.VISIBLE
            bckBtn?.requestFocus()
        } else {
            shutter?.text = getString(R.string.default_video_shutter)
            shutter?.visibility = View.VISIBLE
        }

        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE &&
                !isItemLocked()) {
            mediaFragment?.controller?.startRestarter()
        }
        mediaControlDrawer?.changeMediaState(MediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
    }

    override fun onPlayerEnded(newMediaModel: MediaModel) {
        shutter?.visibility = View.GONE
        mediaControlDrawer?.changeMediaState(MediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE &&
                !isItemLocked()) {
            mediaFragment?.controller?.startRestarter()
        }
    }

    /**
     * The flag is ignored and a new URL is always requested. The reply arrives through
     * urlObserver.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(TvPlayerAction.RequestUrlAction)
    }

    override fun onPrevious() {
        // Enters smart catch-up mode only when it is not already active and its button is visible.
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState !is TvModel.PlayerModState.SMART_CATCH_UP_LIST &&
                isSmartCatchupBtnAvailable()) {
            viewModel.onAction(TvPlayerAction.SelectSmartCatchupModeAction)
        }
    }

    override fun onShowingLRewindTimeProgressIsFull() {
        moveToLiveTV()
    }

    /**
     * progress is an offset inside the painted programme, so the absolute time is its start plus
     * progress. With start 1,000,000 and progress 50,000, a current time of 1,060,000 gives a
     * 10,000 ms gap, so SelectRewindModeAction is sent. At 1,100,000 the gap is 50,000 and
     * RewindToAction(1,050,000) is sent. With no painted programme, the start counts as 0.
     */
    override fun onUserSeekNavigationFinished(progress: Long) {
        val currentProgram = findCurrentEpgProgramme(viewModel.model)
        SPlog.d("StbTVPlayerFr", "onUserSeekNavigationFinished progress =$progress" +
                "\n(currentProgram?.startMillis ?: 0L =${(currentProgram?.startMillis ?: 0L)}" +
                "\ncurrentPaintedProgram?.startMillis ?: 0L = ${currentPaintedProgram?.startMillis ?: 0L}")
        val fullTime = progress + (currentPaintedProgram?.startMillis ?: 0L)

        // Points at least 30 s behind the current time rewind to that time. Closer points send
        // SelectRewindModeAction(false, true, fullTime) instead.
        if (System.currentTimeMillis() - fullTime >= 30000L)
            viewModel.onAction(TvPlayerAction.RewindToAction(fullTime))
        else
            viewModel.onAction(TvPlayerAction.SelectRewindModeAction(false, true, fullTime))
    }

    /**
     * Injection runs before super.onCreate so that globalTimer and the other injected fields are
     * already set when the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).subComponents.tvComponent as TvSubComponent)
                .provideStbComponent()
                .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Strings are resolved once per view and reused for every programme title fallback.
        noProgrammeDataText = getString(R.string.no_program_data)
        noProgrammeDescriptionText = getString(R.string.no_program_description_text)
        // Clears any list left from a previous view so up, down and neighbour lookups stay
        // inactive until channelsObserver delivers a new list.
        channels = null

        // setUpEnvironment must come first because it sets the painter and logo settings that the
        // views and the drawer use.
        setUpEnvironment()
        initAndSetupViews(view)

        // Events from the view model drive channel changes, mode changes and navigation away from
        // this screen.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is TvEvent.RefreshScreenEvent, is CatchupEvent.RefreshScreenEvent -> {
                        // A refresh aimed at another navigation item detaches this listener and
                        // moves the router to that item.
                        if (event.navItem != getFragmentNavigationItemIdentification()) {
                            setGoingAnotherFeature(false)
                            viewModel.setUiActionChangeListener(null)
                            event.navItem?.also { router?.moveTo(it, false) }
                        }
                    }
                    is TvEvent.RefreshPlayerModEvent -> {
                        changeMediaControlFeatureMode(event.mod)
                    }
                    is TvEvent.RefreshSelectChannel -> {
                        event.channelItem?.also {
                            changeChannel(it)
                        }
                    }
                    is TvEvent.RefreshModelEvent -> {
                        // A model refresh activates media state listening, switches to the
                        // selected channel, builds the media holder, syncs the drawer mode and
                        // starts observers. Repeated refreshes register the same observer objects
                        // with the same owner, which LiveData ignores.
                        activateMediaStateListener()
                        viewModel.model.selectedChannelItem?.also {
                            changeChannel(it)
                            initData()
                        }

                        val globalTvModelState: TvModel.GlobalTvModelState = viewModel.model.globalTvState
                        if (globalTvModelState is TvModel.GlobalTvModelState.PLAYER)
                            changeMediaControlFeatureMode(globalTvModelState.playerModState)

                        // Observers need viewLifecycleOwner, so they are started only while the
                        // fragment has a view.
                        if (this@StbTvPlayerFragment.view != null) startObserve()
                    }
                    is TvEvent.ShowToastEvent -> {
                        Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        doInitialAction()
    }

    private fun doInitialAction() {
        // Does nothing while maintenance runs. On a cold start it forces the PLAYER state in LIVE
        // mode with the default source; otherwise it passes null. Push and UDP directions are
        // passed on, and the UDP direction is then cleared so it is used only once.
        if (router != null && !router!!.isMaintenanceInProgress()) {
            viewModel.doInitialAction(
                    if (router?.isColdStart() == true) (TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType)) else null,
                    true,
                    router?.getPushDirection(),
                    router?.getUDPDirection())
            router?.clearUdpDirection()
        }
    }

    private fun initAndSetupViews(itemView: View) {
        // The PIN dialog is created first because the key listener registered below reads it. The
        // drawer is created before the buttons, digits, programme row and info block, which are
        // all added into its containers.
        pinCodeDialog = PinCodeDialog(
                requireContext(),
                true,
                null,
                cancelPinCodeAction,
                successPinCodeAction,
                upKeyAction,
                downKeyAction,
                checkPinCodeAction,
                navigationEvent)

        handlerKeyLayout = itemView.findViewById(R.id.stb_tv_player_handler_key)
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(tvKeyListener)

        notificationView = itemView.findViewById(R.id.stb_main_notification_container)
        controlContainer = itemView.findViewById(R.id.stb_tv_player_control_container)
        shutter = itemView.findViewById(R.id.stb_tv_player_video_shutter)

        provideMediaControlDrawer(itemView)
        provideMediaButtons(itemView)
        setUpQcsViews(itemView)
        programmesBlockInit()
        mediaControlDrawer?.descriptionContainer?.visibility = View.VISIBLE
        setUpInfoViews(itemView)
    }

    private fun setUpInfoViews(itemView: View) {
        // The info layout is inflated without attaching and then added to the drawer's description
        // container. The channel logo view belongs to the drawer.
        val inflater = LayoutInflater.from(itemView.context)
        val infoContainer = inflater.inflate(R.layout.stb_info_block, mediaControlDrawer?.descriptionContainer, false)
        mediaControlDrawer?.descriptionContainer?.addView(infoContainer)
        infoChannelLogo = mediaControlDrawer?.descriptionLeftImgView
        infoChannelLogo?.visibility = View.VISIBLE

        infoChannelNameTv = infoContainer.findViewById(R.id.stb_tv_player_info_bar_channel_name)
        infoCurrentProgrammeTv = infoContainer.findViewById(R.id.stb_tv_player_info_bar_current_programme)
        infoCurrentProgrammeDescTv = infoContainer.findViewById(R.id.stb_tv_player_info_bar_current_programme_description)
    }

    private fun setUpQcsViews(itemView: View) {
        // The quick-selection layout is inflated into the drawer's container, and its four digit
        // views are kept for showing typed digits.
        val inflater = LayoutInflater.from(itemView.context)
        val quickChannelSelection = inflater.inflate(R.layout.stb_quick_channel_layout, mediaControlDrawer?.quickChannelSelectionContainer, false)
        mediaControlDrawer?.quickChannelSelectionContainer?.addView(quickChannelSelection)
        quickChannelSelectionNum1 = quickChannelSelection.findViewById(R.id.stb_player_quick_channel_selection_num_1)
        quickChannelSelectionNum2 = quickChannelSelection.findViewById(R.id.stb_player_quick_channel_selection_num_2)
        quickChannelSelectionNum3 = quickChannelSelection.findViewById(R.id.stb_player_quick_channel_selection_num_3)
        quickChannelSelectionNum4 = quickChannelSelection.findViewById(R.id.stb_player_quick_channel_selection_num_4)
    }

    private fun setUpEnvironment() {
        // Prepares the logo transformation, the no-logo drawable and the painter before any view
        // setup.
        multipleTransformation = GlideHelper.getMultipleTransforamtion(
                resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp))
        imageNoLogoRedId = R.drawable.stb_ic_no_logo_inside_player
        painter = viewFabric.stbBaseViewPainter
    }

    /**
     * Both channel sources feed the same channelsObserver, so whichever emits last sets channels.
     * Optional LiveData, which may be null, is observed only when present.
     */
    private fun startObserve() {
        (viewModel as StbTvViewModel).linkCatchUpProgrammeListLiveData().observe(viewLifecycleOwner, catchupProgramsObserver)
        (viewModel as StbTvViewModel).linkSingleChannelLiveData().observe(viewLifecycleOwner, singleChannelObserver)
        (viewModel as StbTvViewModel).linkTvChannelsOtherSourceTypeLiveData()?.observe(viewLifecycleOwner, channelsObserver)
        (viewModel as StbTvViewModel).linkTvChannelsLiveData().observe(viewLifecycleOwner, channelsObserver)
        (viewModel as StbTvViewModel).linkChannelPageResultLiveData()?.observe(viewLifecycleOwner, pageObserver)
        (viewModel as StbTvViewModel).linkTVUrlLiveData().observe(viewLifecycleOwner, urlObserver)
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timeObserver)
    }

    /**
     * removeObservers(owner) removes every observer tied to viewLifecycleOwner on each LiveData,
     * not only the ones added in startObserve.
     */
    private fun removeObservers() {
        (viewModel as StbTvViewModel).linkTvChannelsOtherSourceTypeLiveData()?.removeObservers(viewLifecycleOwner)
        (viewModel as StbTvViewModel).linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        (viewModel as StbTvViewModel).linkSingleChannelLiveData().removeObservers(viewLifecycleOwner)
        (viewModel as StbTvViewModel).linkCatchUpProgrammeListLiveData().removeObservers(viewLifecycleOwner)
        (viewModel as StbTvViewModel).linkChannelPageResultLiveData()?.removeObservers(viewLifecycleOwner)
        (viewModel as StbTvViewModel).linkTVUrlLiveData().removeObservers(viewLifecycleOwner)
        globalTimer.provideTimerObserver().removeObservers(viewLifecycleOwner)
    }

    /**
     * The holder is built only once per channel list. Its updateInfoIfNeeded repaints info only
     * when the model's current programme differs from the painted one, the mode is live, and the
     * channel is unlocked or PIN-enabled.
     */
    private fun initData() {
        if (mediaTvHolder == null)
            mediaTvHolder = object : TVMediaServant() {
                override fun getLiveMediaCondition(): MediaDataCondition? {
                    return viewModel.getLiveMediaCondition()
                }

                override fun getCurrentMediaCondition(): MediaDataCondition? {
                    return viewModel.getCurrentMediaCondition()
                }

                override fun updateInfoIfNeeded() {
                    val model = viewModel.model
                    if (currentPaintedProgram != model.currentEpgProgramme) {
                        if ((model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE &&
                                (viewModel.model.selectedChannelItem?.channel?.locked == false
                                        || featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId())))
                            setCurrentProgramTimeAndInfo(model.currentEpgProgramme)
                    }
                }
            }

        // Applies the model's current player mode, if any, to the drawer and buttons.
        viewModel.model.playerModeState?.also { changeMediaControlFeatureMode(it) }
    }

    /**
     * Updates the back button, the programme row, the drawer mode and which of the rewind and
     * catch-up buttons is activated for the new mode. It then recalculates the progress bounds.
     */
    private fun changeMediaControlFeatureMode(mod: TvModel.PlayerModState) {
        when (mod) {
            is TvModel.PlayerModState.LIVE_REWIND -> {
                // In live-rewind mode the back button becomes a go-to-live button, and the
                // programme row is hidden.
                bckBtn?.setText(R.string.stb_tv_internal_navigation_btn_live_text)
                bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_live_selector, 0, 0, 0)
                mediaControlDrawer?.setProgrammesContainerVisibility(false)
                mediaControlDrawer?.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE_REWIND)
                mediaControlDrawer?.showMediaControl()
                rewindBtn?.isActivated = true
                smartCatchUpBtn?.isActivated = false
            }
            is TvModel.PlayerModState.SMART_CATCH_UP_LIST -> {
                bckBtn?.setText(R.string.stb_tv_internal_navigation_btn_live_text)
                bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_live_selector, 0, 0, 0)
                mediaControlDrawer?.setProgrammesContainerVisibility(true)
                mediaControlDrawer?.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE)

                // In smart catch-up mode the row scrolls to the current programme. A programme
                // that is missing from the adapter or has no position falls back to position 0.
                val currentProgram = viewModel.model.currentEpgProgramme
                if (currentProgram != null) {
                    var positionSelection = catchupProgrammeAdapter?.getItemPosition(currentProgram)
                    if (positionSelection == null || positionSelection == -1) positionSelection = 0
                    catchupProgrammeGrid?.listRowPresenter?.firstSelectedPosition = positionSelection
                    catchupProgrammeGrid?.listRowPresenter?.runScrollToFirstSelectionPosition()
                }

                // The controls are shown with the down key code, which is different from the plain
                // call used in live-rewind mode.
                mediaControlDrawer?.showMediaControl(KeyEvent.KEYCODE_DPAD_DOWN)
                rewindBtn?.isActivated = false
                smartCatchUpBtn?.isActivated = true
            }
            else -> {
                // In live mode the back button label is chosen from the previous global state.
                drawInternalNavigationBackBtnAsBackToTVBtn()

                mediaControlDrawer?.setProgrammesContainerVisibility(false)
                mediaControlDrawer?.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE)
                rewindBtn?.isActivated = false
                smartCatchUpBtn?.isActivated = false
            }
        }
        setCurrentProgrammeTimeToMediaControl(viewModel.model)

        SPlog.d("StbTVPlayerFr", " changeMediaControlFeatureMode $mod ")
    }

    /**
     * First tries the item just before the current programme. If the programme is not in the list,
     * is at position 0, or that item cannot play, it scans from the last item down to 0 and plays
     * the first playable one. For example, with 5 items and the current one at 3, it tries 2, then
     * 4, 3, 2, 1, 0.
     */
    private fun moveToPreviousCatchupPlaying() {
        val currentProgram = viewModel.model.currentEpgProgramme
        val catchup = viewModel.model.selectedChannelItem?.catchupItem?.catchup
        val positionSelection = if (currentProgram != null) catchupProgrammeAdapter?.getItemPosition(currentProgram) else null

        if (positionSelection != null && positionSelection != -1 && positionSelection > 0) {
            if (moveToLatestCatchupIfPossible(positionSelection - 1, catchup)) return
        }

        if (catchupProgrammeAdapter != null && catchupProgrammeAdapter!!.size() > 0) {
            for (index in catchupProgrammeAdapter!!.size() - 1 downTo 0) {
                if (moveToLatestCatchupIfPossible(index, catchup)) return
            }
        }
    }

    /**
     * Only a SmartCatchUpProgrammeItem with a catch-up programme can play, and only when the
     * channel has a catch-up. Returns false for anything else.
     */
    private fun moveToLatestCatchupIfPossible(index: Int, catchup: Catchup?): Boolean {
        val catchupProgramme = catchupProgrammeAdapter?.get(index) as? SmartCatchUpProgrammeItem
        val program: CatchupProgramme? = catchupProgramme?.catchupProgramme
        if (program != null && catchup != null) {
            // When the previous state is the catch-up player, the last stack item is removed
            // instead of pushing another TV_PLAYER entry. The click listener handles the stack the
            // same way.
            if (viewModel.model.previousGlobalTvState == NavigationItems.CATCH_UP_PLAYER) viewModel.removeLastStateItemFromStack()
            else viewModel.addPreviousGlobalLiveState(NavigationItems.TV_PLAYER)
            selectCatchupProgram(catchup, catchupProgramme.date, program)
            return true
        }
        return false
    }

    private fun selectCatchupProgram(catchup: Catchup?, date: Long, program: CatchupProgramme) {
        // Sends an UpdateModelAction that switches catch-up to the PLAYER state. The catch-up item
        // is looked up again by the channel id. A null catchup sends nothing.
        catchup?.also { cloneCatchup ->
            viewModel.onAction(
                    CatchupAction.UpdateModelAction(
                            CatchupModel.GlobalCatchupModelState.PLAYER,
                            viewModel.getCatchupItemByChannelId(cloneCatchup.catchupChannel.id),
                            program,
                            date))
        }
    }

    private fun drawInternalNavigationBackBtnAsBackToTVBtn() {
        // Branches are checked in order: EPG, catch-up player, null previous state, anything
        // outside TV_GROUP (home), and otherwise back to TV. The null case is checked before the
        // TV_GROUP test.
        bckBtn?.text = when {
            viewModel.model.previousGlobalTvState == NavigationItems.EPG -> getString(R.string.back_to_epg_button)
            viewModel.model.previousGlobalTvState == NavigationItems.CATCH_UP_PLAYER -> getString(R.string.back_to_catchup_button)
            viewModel.model.previousGlobalTvState == null -> getString(R.string.back_to_tv_button)
            !TV_GROUP.contains(viewModel.model.previousGlobalTvState) -> getString(R.string.back_home)
            else -> getString(R.string.back_to_tv_button)
        }
        bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_chevorn_left_semibold_selector, 0, 0, 0)
    }

    private fun setCurrentProgrammeTimeToMediaControl(tvModel: TvModel) {
        // With no programme airing now, the bounds are set to 0 and 0.
        currentPaintedProgram = findCurrentEpgProgramme(tvModel)
        if (currentPaintedProgram != null) mediaControlDrawer?.setProgressBounds(currentPaintedProgram!!.startMillis, currentPaintedProgram!!.stopMillis)
        else mediaControlDrawer?.setProgressBounds(0L, 0L)
    }

    /**
     * Linear scan that returns the first programme whose inclusive start–stop range contains the
     * current time. A programme ending at exactly the current time is chosen over one starting
     * then, because it comes first. Returns null when there is no list or no match.
     */
    private fun findCurrentEpgProgramme(tvModel: TvModel): BaseEpgProgramme? {
        val currentTime = System.currentTimeMillis()
        val programmeList = tvModel.selectedChannelItem?.programmeList
        var prog: BaseEpgProgramme? = null
        programmeList?.also {
            for (temprogram: BaseEpgProgramme in it) {
                if (temprogram.startMillis <= currentTime && temprogram.stopMillis >= currentTime) {
                    prog = temprogram
                    break
                }
            }
        }
        return prog
    }

    private fun moveToLiveTV() {
        viewModel.onAction(TvPlayerAction.SelectLiveModeAction)
    }

    /**
     * Button visibility serves as the availability flag. setupChannelInternalNavigationBlock keeps
     * it in step with the channel's features.
     */
    private fun isLiveRewindBtnAvailable(): Boolean {
        return rewindBtn?.visibility == View.VISIBLE
    }

    private fun isSmartCatchupBtnAvailable(): Boolean {
        return smartCatchUpBtn?.visibility == View.VISIBLE
    }

    private fun moveChannelDown() {
        // The dialog is dismissed before the selection is sent. Nothing happens when there is no
        // neighbour, for example when no channel list has arrived yet.
        actionDown()?.also {
            pinCodeDialog.dismiss()
            selectChannel(it)
        }
    }

    private fun moveChannelUp() {
        actionUp()?.also {
            pinCodeDialog.dismiss()
            selectChannel(it)
        }
    }

    /**
     * Uses the view model's positions. Position 0, or -1 when the channel is not found, wraps to
     * the last index of the current category.
     */
    private fun actionDown(): ChannelItem? {
        if (channels.isNullOrEmpty()) return null
        val position = viewModel.getChannelItemPosition(viewModel.model.selectedChannelItem)
        return if (position > 0) viewModel.getChannelByPosition(position - 1)
        else viewModel.getChannelByPosition(viewModel.getLastIndexForCurrentCategory())
    }

    /**
     * Past the category's last index it wraps to position 0. The paging engine is asked to page to
     * the target position only when it lies inside the local channel list.
     */
    private fun actionUp(): ChannelItem? {
        if (channels.isNullOrEmpty()) return null
        val position = viewModel.getChannelItemPosition(viewModel.model.selectedChannelItem)
        val catchupPagingInit = { pagingPosition: Int ->
            if (pagingPosition >= 0 && pagingPosition < channels!!.size) simplePaging?.doPaging(pagingPosition)
        }
        return if (position < viewModel.getLastIndexForCurrentCategory()) {
            catchupPagingInit(position + 1)
            viewModel.getChannelByPosition(position + 1)
        } else {
            catchupPagingInit(0)
            viewModel.getChannelByPosition(0)
        }
    }

    /**
     * Neighbour for the PIN dialog, taken from the local list by channel id. The next index wraps
     * past the end to 0; an unknown or missing selection gives index 0. With 3 channels and the
     * selection at 2, the position is 3, which wraps to 0.
     */
    private fun getChannelUp(): ChannelItem? {
        if (channels.isNullOrEmpty()) return null

        val selectedItem = viewModel.model.selectedChannelItem
        val position = if (selectedItem != null) {
            val selectedIndex = channels!!.indexOfFirst { it.channel.id == selectedItem.channel.id }
            if (selectedIndex == -1) 0 else selectedIndex + 1
        } else 0

        return channels!!.getOrNull(if (position < channels!!.size) position else 0)
    }

    /**
     * Previous neighbour for the PIN dialog. Index 0 gives -1, which wraps to the last index. An
     * unknown selection gives -2, which also maps to the last index. No selection gives index 0.
     */
    private fun getChannelDown(): ChannelItem? {
        if (channels.isNullOrEmpty()) return null

        val selectedItem = viewModel.model.selectedChannelItem
        val position = if (selectedItem != null) {
            val selectedIndex = channels!!.indexOfFirst { it.channel.id == selectedItem.channel.id }
            if (selectedIndex == -1) -2 else selectedIndex - 1
        } else 0

        return channels!!.getOrNull(if (position >= 0) position else channels!!.size - 1)
    }

    private fun selectChannel(channel: ChannelItem) {
        viewModel.onAction(TvAction.SelectChannelAction(channel))
    }

    /**
     * A locked channel that is not PIN-enabled makes the container unfocusable and shows the PIN
     * dialog with its up and down neighbours. Otherwise the dialog closes, the bounds are set and
     * a URL is requested. In both cases the info is painted and the controls are shown with the up
     * key code.
     */
    private fun changeChannel(channel: ChannelItem) {
        clearMediaValues()
        val isLocked = channel.channel.locked
        // getItemId reads the model's selected channel, not the channel argument, so the PIN check
        // refers to the selected item.
        if (isLocked && !featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId())) {
            controlContainer?.isFocusable = false
            PinCodeDialog.showDialog(pinCodeDialog, channel.channel, getChannelUp()?.channel, getChannelDown()?.channel)
        } else {
            pinCodeDialog.dismiss()
            controlContainer?.isFocusable = true
            setCurrentProgrammeTimeToMediaControl(viewModel.model)
            requestUrl(true)
        }
        setChannelInfo(channel)
        mediaControlDrawer?.showMediaControl(KeyEvent.KEYCODE_DPAD_UP)
    }

    private fun setChannelInfo(channel: ChannelItem) {
        SPlog.d("Smart", " channelItem ${channel.channel.name} ${channel.catchupItem?.catchup?.id} isLibraryEnabled ${featureChecker?.isLibraryEnable}")
        // The navigation buttons and the text and logo are refreshed together for the channel.
        setupChannelInternalNavigationBlock(channel)
        setupChannelTextAndLogo(channel)
    }

    private fun setupChannelTextAndLogo(channelItem: ChannelItem) {
        // Unlocked or PIN-enabled channels load their own logo. Otherwise the no-logo drawable is
        // loaded with the same transformation.
        if (featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId()) || !channelItem.channel.locked)
            setLogo(channelItem)
        else GlideApp.with(infoChannelLogo!!).load(imageNoLogoRedId).apply(RequestOptions.bitmapTransform(multipleTransformation)).error(imageNoLogoRedId!!).into(infoChannelLogo!!)

        infoChannelNameTv?.text = context?.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)

        // Program details show for a locked channel only when it is PIN-enabled and the EPG is
        // enabled. For an unlocked channel they are hidden only when it is ACL-blocked.
        val currentProgram: BaseEpgProgramme? = if (channelItem.programmeList.isNullOrEmpty()) null else Utils.getCurrentProgramme(channelItem.programmeList)
        val isProgramDetailsEnable: Boolean = if (channelItem.channel.locked) {
            (featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId()) && featureChecker?.isEpgEnable == true)
        } else !channelItem.channel.isBlockedByAcl

        // The programme title goes to YouboraConfigManager even when details are hidden on screen.
        YouboraConfigManager.onProgramNameChanged(formCurrentProgrammeTitle(currentProgram))

        if (isProgramDetailsEnable) {
            infoCurrentProgrammeTv?.visibility = View.VISIBLE
            infoCurrentProgrammeTv?.text = formCurrentProgrammeTitle(currentProgram)
            infoCurrentProgrammeDescTv?.visibility = View.VISIBLE
            infoCurrentProgrammeDescTv?.text = formCurrentProgrammeDescription(currentProgram)
        } else {
            infoCurrentProgrammeTv?.visibility = View.GONE
            infoCurrentProgrammeDescTv?.visibility = View.GONE
        }
    }

    private fun setupChannelInternalNavigationBlock(channelItem: ChannelItem) {
        // The buttons are evaluated only while the drawer is PLAYING or the channel is
        // ACL-blocked. Otherwise all three are hidden and the method returns.
        if (!channelItem.channel.isBlockedByAcl && mediaControlDrawer?.currentState?.mediaControlsState != MediaControlDrawer.MediaControlsState.PLAYING) {
            rewindBtn?.visibility = View.GONE
            smartCatchUpBtn?.visibility = View.GONE
            nPvrBtn?.visibility = View.GONE
            return
        }
        SPlog.d("StbTvPlayerFragment", "setupChannelInternalNavigationBlock ")
        // Smart catch-up needs the EPG and catch-up features, a catch-up item, live rewind on the
        // channel and a programme airing now. The record button needs a catch-up item and the
        // library feature.
        val enableSmartCatchUpBtn = featureChecker?.isEpgEnable == true && featureChecker?.isCatchupEnable == true && channelItem.catchupItem != null &&
                channelItem.channel.liveRewind == true && Utils.getCurrentProgramme(channelItem.programmeList) != null
        val enableLibraryBtn = channelItem.catchupItem != null && featureChecker?.isLibraryEnable == true

        // Focusability is set together with visibility so a hidden button is also not focusable.
        smartCatchUpBtn?.also {
            it.apply {
                if (enableSmartCatchUpBtn) {
                    isFocusable = true
                    visibility = View.VISIBLE
                } else {
                    isFocusable = false
                    visibility = View.GONE
                }
            }
        }

        nPvrBtn?.also {
            it.apply {
                if (enableLibraryBtn) {
                    isFocusable = true
                    refreshNpvrButtonState()
                    visibility = View.VISIBLE
                } else {
                    isFocusable = false
                    visibility = View.GONE
                }
            }
        }

        if (enableSmartCatchUpBtn) {
            // The smart catch-up list is requested only when its button is enabled; it arrives
            // through catchupProgramsObserver.
            viewModel.onAction(TvAction.RequestSmartCatchup)
        }

        rewindBtn?.also {
            var isRewindBtnEnable = false
            // Rewind needs live rewind on the channel and a current programme in a non-empty
            // programme list.
            if (channelItem.channel.liveRewind == true && channelItem.programmeList.isNullOrEmpty().not() && Utils.getCurrentProgramme(channelItem.programmeList) != null) {
                rewindBtn?.isFocusable = true
                isRewindBtnEnable = true
            }
            if (!isRewindBtnEnable) rewindBtn?.isFocusable = false
            it.visibility = if (isRewindBtnEnable) View.VISIBLE else View.GONE
        }
    }

    private fun setLogo(channelItem: ChannelItem) {
        // A locked channel passes its PIN state, inverted, to loadImage. The two size strings and
        // the no-logo fallback are passed along with the shared transformation.
        val isUnlocked = if (channelItem.channel.locked) featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId()) else true
        GlideHelper.loadImage(DrawableImageViewTarget(infoChannelLogo), channelItem.channel.logoUrl, !isUnlocked,
                RequestOptions.bitmapTransform(multipleTransformation), imageNoLogoRedId!!, null, "170x100", "53x31", null)
    }

    private fun submitLockedAction() {
        // After a correct PIN, focus returns to the controls, the stream is requested, and the
        // bounds and channel info are repainted.
        controlContainer?.isFocusable = true
        viewModel.onAction(TvPlayerAction.RequestUrlAction)
        setCurrentProgrammeTimeToMediaControl(viewModel.model)
        val channel: ChannelItem? = viewModel.model.selectedChannelItem
        channel?.also { setupChannelTextAndLogo(it) }
        mediaControlDrawer?.showMediaControl()
    }

    private fun cancelLockedAction() {
        onBack()
    }

    private fun onBack() {
        // Back is ignored while quick channel selection is visible, so typing a number never
        // leaves the screen.
        if (mediaControlDrawer?.quickChannelSelectionContainer?.visibility == View.GONE) {
            viewModel.onAction(TvAction.OnBackAction)
        }
    }

    override fun onStop() {
        // Watched data is updated with false on stop, and live-rewind mode is left before the
        // fragment stops.
        if (viewModel.model.selectedChannelItem != null) viewModel.onAction(TvPlayerAction.UpdateWatchedDataAction(false))
        val isLiveRewindState = viewModel.model.playerModeState is TvModel.PlayerModState.LIVE_REWIND
        if (isLiveRewindState) viewModel.onAction(TvPlayerAction.SelectRewindModeAction(false, false, null))
        pinCodeDialog.dismiss()
        super.onStop()
    }

    /**
     * Builds the back, rewind, smart catch-up and record buttons inside the drawer, then attaches
     * the drawer's listeners.
     */
    override fun provideMediaButtons(itemView: View) {
        bckBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.back_button))
        bckBtn?.setOnClickListener {
            // Back with quick selection hidden goes to live from any non-live mode and acts as
            // back in live mode. With quick selection visible it jumps to the typed number at
            // once.
            if (mediaControlDrawer?.quickChannelSelectionContainer?.visibility == View.GONE) {
                if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState !is TvModel.PlayerModState.LIVE) {
                    moveToLiveTV()
                } else {
                    onBack()
                }
            } else moveToByChannelNumber()
        }
        bckBtn?.visibility = View.VISIBLE

        rewindBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.rewind_button))
        rewindBtn?.setOnClickListener {
            viewModel.onAction(TvPlayerAction.SelectRewindModeAction(true, false, null))
        }
        rewindBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_rewind_selector, 0, 0, 0)

        smartCatchUpBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_tv_smart_catchup_button_caption))
        smartCatchUpBtn?.setOnClickListener { viewModel.onAction(TvPlayerAction.SelectSmartCatchupModeAction) }
        smartCatchUpBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_catchup_selector, 0, 0, 0)

        nPvrBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_tv_npvr_button_caption))
        nPvrBtn?.visibility = View.GONE
        // Records only when the programme is not recorded yet and a current programme exists. The
        // label switches to recorded right away, before any reply from the view model.
        nPvrBtn?.setOnClickListener {
            if (!viewModel.model.isNowProgrammeRecorded) {
                viewModel.model.currentEpgProgramme?.also {
                    viewModel.model.selectedChannelItem?.also { channelItem ->
                        viewModel.onAction(TvAction.UpdateRecordStateAction(channelItem.id, it))
                    }
                    setNpvrRecorded()
                }
            }
        }

        mediaControlDrawer?.controlEventListener = controlEventListener
        mediaControlDrawer?.mediaControlDrawerStateListener = mediaControlDrawerStateListener
    }

    /**
     * Sets the record button label and icon from the model's recorded flag.
     */
    private fun refreshNpvrButtonState() {
        if (viewModel.model.isNowProgrammeRecorded) {
            setNpvrRecorded()
        } else {
            setNpvrNotRecorded()
        }
    }

    private fun setNpvrNotRecorded() {
        nPvrBtn?.text = getString(R.string.stb_tv_record_npvr)
        nPvrBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_pending_player_selector, 0, 0, 0)
    }

    private fun setNpvrRecorded() {
        nPvrBtn?.text = getString(R.string.stb_tv_added_record)
        nPvrBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_ready_selector, 0, 0, 0)
    }

    /**
     * Shows the PIN dialog with neighbours, stops the media controller and makes the controls
     * unfocusable until the channel is unlocked.
     */
    private fun showPinCodeScreen(media: StbMediaFragment, channelItem: ChannelItem) {
        PinCodeDialog.showDialog(pinCodeDialog, channelItem.channel, getChannelUp()?.channel, getChannelDown()?.channel)
        media.controller.systemStop()
        controlContainer?.isFocusable = false
    }

    /**
     * The catch-up row is built with the click listener and added to the drawer. It stays hidden
     * until smart catch-up mode shows it.
     */
    private fun programmesBlockInit() {
        createCatchupProgrammeAdapter()
        catchupProgrammeGrid = buildHorizontalGridFragment(catchupProgrammeAdapter!!, 0, catchUpItemViewClickedListener)

        catchupProgrammeGrid?.let { mediaControlDrawer?.addViewToProgrammesContainer(it) }
        mediaControlDrawer?.setProgrammesContainerVisibility(false)
    }

    private fun createCatchupProgrammeAdapter() {
        catchupProgrammeAdapter = StbSmartCatchUpProgrammsAdapter(
                StbCatchupProgrammePresenterForPlayer(viewFabric, checkIsProgramSelected))
    }

    /**
     * Presenter callback that returns true when the holder's EPG programme equals the model's
     * current programme by equals. Holders of another type, or with no programme, give false.
     */
    private val checkIsProgramSelected: ((viewHolder: Presenter.ViewHolder?) -> Boolean) = { viewHolder ->
        var isNowProgramme = false
        (viewHolder as? StbCatchupProgrammePresenterForPlayer.PlayerProgrammeViewHolder)?.currentProgramm?.also {
            if (it.epgProgramme != null) {
                val currentProgramm = viewModel.model.currentEpgProgramme
                Log.d("Live", "isNowProgramme $currentProgramm ${it.epgProgramme?.equals(currentProgramm)} ")
                isNowProgramme = it.epgProgramme?.equals(currentProgramm) ?: false
            }
        }
        isNowProgramme
    }

    /**
     * The title is always reported to YouboraConfigManager. With the EPG disabled the info lines
     * are hidden and the progress bounds are set to 0 and 0.
     */
    private fun setCurrentProgramTimeAndInfo(currentProgram: BaseEpgProgramme?) {
        YouboraConfigManager.onProgramNameChanged(formCurrentProgrammeTitle(currentProgram))

        if (featureChecker?.isEpgEnable == true) {
            infoCurrentProgrammeTv?.text = formCurrentProgrammeTitle(currentProgram)
            infoCurrentProgrammeDescTv?.text = formCurrentProgrammeDescription(currentProgram)
            setCurrentProgrammeTimeToMediaControl(viewModel.model)
        } else {
            infoCurrentProgrammeTv?.visibility = View.GONE
            infoCurrentProgrammeDescTv?.visibility = View.GONE
            mediaControlDrawer?.setProgressBounds(0L, 0L)
        }
    }

    /**
     * A null programme, a null title or an empty title all give noProgrammeDataText.
     */
    private fun formCurrentProgrammeTitle(programme: BaseEpgProgramme?): String? {
        return programme?.title?.let { if (it.isEmpty()) noProgrammeDataText else it } ?: noProgrammeDataText
    }

    /**
     * May return null; the description view then shows nothing.
     */
    private fun formCurrentProgrammeDescription(programme: BaseEpgProgramme?): String? {
        return programme?.description
    }

    /**
     * Plays the clicked catch-up programme, using the same stack handling as
     * moveToLatestCatchupIfPossible. A channel without a catch-up, or an item without a programme,
     * does nothing.
     */
    private val catchUpItemViewClickedListener = BaseOnItemViewClickedListener<Any> { _, itemObject, _, _ ->
        val programmeItem = itemObject as SmartCatchUpProgrammeItem
        val catchup = viewModel.model.selectedChannelItem?.catchupItem?.catchup
        val catchupProgramme = programmeItem.catchupProgramme
        SPlog.d("StbCatchUpPlayerFr", "catchUpItemViewClickedListener ${programmeItem.catchupProgramme}")
        if (catchup != null && catchupProgramme != null) {
            if (viewModel.model.previousGlobalTvState == NavigationItems.CATCH_UP_PLAYER) viewModel.removeLastStateItemFromStack()
            else viewModel.addPreviousGlobalLiveState(NavigationItems.TV_PLAYER)
            selectCatchupProgram(catchup, programmeItem.date, catchupProgramme)
        }
    }

    /**
     * Runs on each global timer tick. It repaints the info only when the current programme
     * changed, the mode is live, and the channel is unlocked or PIN-enabled, the same rule as
     * updateInfoIfNeeded.
     */
    private val timeObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")
        val model = viewModel.model
        val currentEpgProgramme = viewModel.model.currentEpgProgramme
        if (currentPaintedProgram != currentEpgProgramme &&
                (model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE &&
                (viewModel.model.selectedChannelItem?.channel?.locked == false
                        || featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId()))) {
            setCurrentProgramTimeAndInfo(currentEpgProgramme)
        }
    }

    /**
     * Called by the input timer and by the back button. The empty check skips the request when a
     * delete emptied the entry before the timer finished. At most four digits are typed, so toInt
     * stays in Int range.
     */
    fun moveToByChannelNumber() {
        if (quickChannelNumber.isNotEmpty()) {
            viewModel.onAction(TvAction.RequestChannelByNumber(quickChannelNumber.toInt(), false, false))
        }
    }

    /**
     * Resets the digits and the number but keeps the quick-selection container visible. The notice
     * shows for 2000 ms.
     */
    private fun failedActionForFoundChannelForQCS() {
        quickChannelSelectionNum1.text = "_"
        quickChannelSelectionNum2.text = "_"
        quickChannelSelectionNum3.text = "_"
        quickChannelSelectionNum4.text = "_"

        quickChannelNumber = ""
        notificationView.visibility = View.VISIBLE
        notificationView.postDelayed({ notificationRunnable.invoke() }, delayForNotification)
    }

    /**
     * Hides quick selection and clears its digits. Called after a channel is found and on every
     * new channel list.
     */
    private fun setQuickChannelValuesDefault() {
        mediaControlDrawer?.quickChannelSelectionContainer?.visibility = View.GONE
        quickChannelSelectionNum1.text = "_"
        quickChannelSelectionNum2.text = "_"
        quickChannelSelectionNum3.text = "_"
        quickChannelSelectionNum4.text = "_"

        quickChannelNumber = ""
    }

    /**
     * Only onFinish matters. It fires millisInFuture after start unless the timer is cancelled by
     * a newer digit or in onDestroyView.
     */
    private fun quickChannelSelectionTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}

            // Input pause is over: switch to the typed channel number
            override fun onFinish() {
                moveToByChannelNumber()
            }
        }
    }

    /**
     * The slot is picked by the current length, so the first digit fills slot 1. A fifth digit
     * hits the else branch and is ignored without restarting the timer. For example, "12" plus 3
     * shows 3 in slot 3, stores "123" and restarts the 2 s timer.
     */
    private fun quickNumActionPlus(num: Int) {
        when (quickChannelNumber.length) {
            0 -> quickChannelSelectionNum1
            1 -> quickChannelSelectionNum2
            2 -> quickChannelSelectionNum3
            3 -> quickChannelSelectionNum4
            else -> return
        }.also {
            quickChannelNumber += num
            it.text = num.toString()
            timer?.cancel()
            timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
            timer!!.start()
        }
    }

    /**
     * Removes the last digit and blanks its slot. An empty entry is left unchanged, and the
     * running timer is not restarted.
     */
    private fun quickNumActionBack() {
        when (quickChannelNumber.length) {
            1 -> {
                quickChannelNumber = ""
                quickChannelSelectionNum1.text = "_"
            }
            2 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 1)
                quickChannelSelectionNum2.text = "_"
            }
            3 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 2)
                quickChannelSelectionNum3.text = "_"
            }
            4 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 3)
                quickChannelSelectionNum4.text = "_"
            }
        }
    }

    /**
     * Marks the page given by the first value as LOADED, together with the third value. The
     * channel list in the second value is not used here.
     */
    private val pageObserver = Observer<Triple<Int, List<ChannelItem>, Int>> { triple ->
        simplePaging?.updatePageState(triple.first, PageState.LOADED, triple.third)
    }

    /**
     * A locked channel that is not PIN-enabled shows the PIN screen; locked being true guarantees
     * a selected channel for the assertion. Otherwise a selected channel plays the URL with TV
     * statistics and marks watched data true. With no selection only the dialog is dismissed.
     */
    private val urlObserver = Observer<MediaUrl> { url ->
        shutter?.visibility = View.GONE
        val selectedChannelItem = viewModel.model.selectedChannelItem
        val isChannelAvailable = if (selectedChannelItem?.channel?.locked == true)
            featureChecker!!.isLockedChannelEnableWithThisPin(null, getItemId())
        else true

        if (!isChannelAvailable) {
            showPinCodeScreen(mediaFragment!!, selectedChannelItem!!)
        } else if (viewModel.model.selectedChannelItem != null) {
            pinCodeDialog.dismiss()
            controlContainer?.isFocusable = true
            urlHandler(url, MediaStatisticsType.TV)
            viewModel.onAction(TvPlayerAction.UpdateWatchedDataAction(true))
        } else {
            pinCodeDialog.dismiss()
        }
    }

    /**
     * A null result counts as a failed number lookup only while quick selection is visible. A
     * found channel is switched to and the entry is reset.
     */
    private val singleChannelObserver = Observer<Pair<TvCategory?, ChannelItem>?> { pair ->
        if (pair == null) {
            if (mediaControlDrawer?.quickChannelSelectionContainer?.visibility == View.VISIBLE) {
                failedActionForFoundChannelForQCS()
            }
        } else {
            changeChannel(pair.second)
            setQuickChannelValuesDefault()
        }
    }

    /**
     * A new list resets the media holder and quick selection, then rebuilds paging with pages of
     * tvPageSize starting at the selected channel's page. initData then builds a fresh holder.
     */
    private var channelsObserver = Observer<List<ChannelItem>?> { channelList ->
        if (channelList != null) {
            channels = channelList
            mediaTvHolder = null
            setQuickChannelValuesDefault()
            simplePaging = SimplePagingEngine(
                    splitListByPages(channelList, viewModel.model.tvPageSize),
                    viewModel.model.tvPageSize,
                    ChannelsPagingListener(this),
                    getPageByPositionZeroStartedStyle(
                            viewModel.getChannelItemPosition(viewModel.model.selectedChannelItem),
                            viewModel.model.tvPageSize))
            initData()
            // With no selected channel, the first channel of a non-empty list is shown.
            if (viewModel.model.selectedChannelItem == null && channelList.isNotEmpty()) {
                changeChannel(channelList.first())
            }
        }
    }

    /**
     * Replaces the row's items with the new catch-up list. A null emission is ignored.
     */
    private val catchupProgramsObserver = Observer<List<SmartCatchUpProgrammeItem>?> {
        if (it != null) {
            catchupProgrammeAdapter?.setItems(it, null)
        }
    }

    override fun onStart() {
        super.onStart()
        // Live-rewind mode is left on start, so the screen always resumes in live.
        if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
            viewModel.onAction(TvPlayerAction.SelectLiveModeAction)
        }
    }

    /**
     * Clears the state tied to the view. Cancelling the timer stops a pending jump to a typed
     * number, and observers are removed before super.onDestroyView.
     */
    override fun onDestroyView() {
        SPlog.d("DestroyView", " onDestroyView ")
        currentPaintedProgram = null
        mediaTvHolder = null
        timer?.cancel()
        timer = null
        removeObservers()
        super.onDestroyView()
    }
}
