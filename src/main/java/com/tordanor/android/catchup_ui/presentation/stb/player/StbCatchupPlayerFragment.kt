/*
 * Runs the set-top-box catch-up player screen. It injects itself from the application's catch-up
 * subcomponent and builds the media control drawer with an info block, a horizontal programme row
 * and navigation buttons. It then starts the view model and observes the playback URL. Choosing
 * another programme, whether by click, next/previous or a forced URL request, dispatches
 * CatchupAction.SelectProgramAction. The view model answers with a URL that urlObserver hands to
 * urlHandler, and with RefreshSelectedProgramEvent, which redraws the channel name, logo and
 * programme title. currentPosition holds the playback position. It is zeroed on every programme
 * change and kept across recreation through the saved instance state.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.stb.buildHorizontalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Tag used for every SPlog message written by this screen.
 */
private const val ONE_TAG = "StbCatchUpPlayerFr"

class StbCatchupPlayerFragment : StbBasePlayerFragment<StbCatchupViewModel>() {

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP_PLAYER
    override fun provideViewModel(): StbCatchupViewModel = ViewModelProvider(this, viewModelFactory).get(StbCatchupViewModel::class.java)
    override fun provideLayoutId(): Int = R.layout.stb_catchup_player_fragment
    override fun getPlayerType(): PlayerType = playerType
    override fun onItemLocked() = onBackPressed()

    /**
     * True only when both a catch-up item and a programme are chosen in the view model's model.
     */
    override fun isSelectItemExist(): Boolean = viewModel.model.selectedCatchup != null && viewModel.model.selectedProgramme != null
    /**
     * Returns -1 when no catch-up channel is selected; isItemLocked passes this id to the PIN
     * check.
     */
    override fun getItemId(): Int = viewModel.model.selectedCatchup?.catchupChannel?.id ?: -1
    /**
     * An unlocked channel is never locked. A locked one counts as locked unless featureChecker
     * confirms it is enabled for this id with a null PIN; a null featureChecker also gives locked,
     * because null != true.
     */
    override fun isItemLocked(): Boolean {
        return if (viewModel.model.selectedCatchup?.catchupChannel?.locked == true) {
            return featureChecker?.isLockedChannelEnableWithThisPin(null, getItemId()) != true
        } else {
            false
        }
    }

    /**
     * Requires a selected programme and a created adapter, or the non-null assertions throw. With
     * 5 items, index 3 gives 4 > 3, which is true; index 4 and a missing programme (-1) both give
     * false.
     */
    override fun isNextItemEnable(): Boolean {
        val currentCatchUpIndex = catchupProgrammeAdapter?.indexOf(viewModel.model.selectedProgramme!!) ?: -1
        return (catchupProgrammeAdapter!!.size() - 1) > currentCatchUpIndex && currentCatchUpIndex != -1
    }

    override fun getMediaTitle(): String = viewModel.model.selectedCatchup?.catchupChannel?.name ?: ""
    override fun getLatestPosition(): Long? = currentPosition

    /**
     * The cached URL is reused unless a new one is forced or none exists; a new one is asked for by
     * selecting the current programme again.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        val url = viewModel.linkCatchUpPlayerUrlLiveData().value
        if (isNewUrlNeed || url == null) {
            // With no selected programme nothing is requested; otherwise the fresh URL arrives
            // later through urlObserver.
            viewModel.model.selectedProgramme?.let { viewModel.onAction(CatchupAction.SelectProgramAction(it)) }
        } else urlHandler(url, MediaStatisticsType.CATCHUP)
    }

    /**
     * Advances playback to the adapter item after the selected programme and moves the row
     * selection and hover highlight with it.
     */
    override fun moveToNext() {
        val currentProgram = viewModel.model.selectedProgramme
        if (currentProgram != null) {
            val currentProgramIndex = catchupProgrammeAdapter?.indexOf(currentProgram) ?: -1

            // Only moves when the current programme is in the adapter and not last; with 5 items
            // and index 4 nothing happens.
            if (currentProgramIndex != -1 && currentProgramIndex < (catchupProgrammeAdapter!!.size() - 1)) {
                // The old holder is looked up before the selection changes so its hover state can
                // be cleared afterwards.
                val oldActiveItemHolder = catchupProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(currentProgramIndex)
                val nextProgram = catchupProgrammeAdapter?.get(currentProgramIndex + 1)
                if (nextProgram != null) {
                    // Track choices and drawer settings go back to defaults so the next programme
                    // does not start with the previous one's settings.
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()

                    // Adapter items come back untyped; this cast narrows the item for the action
                    // and the row lookup.
                    nextProgram as CatchupProgramme
                    viewModel.onAction(CatchupAction.SelectProgramAction(nextProgram))

                    val currentActiveItemHolder = catchupProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(currentProgramIndex + 1)

                    catchupProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(currentProgramIndex + 1)
                    // Playback of the new programme starts from zero rather than the previous
                    // programme's position.
                    currentPosition = 0
                    setHovered(oldActiveItemHolder, currentActiveItemHolder)
                    viewModel.onAction(CatchupAction.SelectProgramAction(nextProgram))
                }
            }
        }
    }

    /**
     * Mirrors moveToNext towards the start of the row. setHovered still runs when no move is
     * possible, and with both holders null it changes nothing.
     */
    override fun moveToPrevious() {
        val currentProgram = viewModel.model.selectedProgramme
        if (currentProgram != null) {
            val currentProgramIndex = catchupProgrammeAdapter?.indexOf(currentProgram) ?: -1
            var currentActiveItemHolder: Presenter.ViewHolder? = null
            var oldActiveItemHolder: Presenter.ViewHolder? = null

            // Index 0 is the first programme, so there is nothing before it.
            if (currentProgramIndex != -1 && currentProgramIndex > 0) {
                oldActiveItemHolder = catchupProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(currentProgramIndex)
                val previousProgram = catchupProgrammeAdapter?.get(currentProgramIndex - 1)
                if (previousProgram != null) {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()

                    currentActiveItemHolder = catchupProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(currentProgramIndex - 1)
                    catchupProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(currentProgramIndex - 1)
                    currentPosition = 0
                    viewModel.onAction(CatchupAction.SelectProgramAction(previousProgram as CatchupProgramme))
                }
            }

            setHovered(oldActiveItemHolder, currentActiveItemHolder)
        }
    }

    /**
     * HOURLY schedules show the raw start and end seconds, for example startSec 3600 and endSec
     * 7200 give "3600-7200". Other schedule types show the programme name.
     */
    override fun getSubTitle(): String? {
        val currentProgramTitle = viewModel.model.selectedProgramme?.name
        with(viewModel.model.selectedCatchupItem?.catchup?.scheduleType) {
            return if (this == CatchUpScheduleType.HOURLY) "${viewModel.model.selectedProgramme?.startSec}-${viewModel.model.selectedProgramme?.endSec}" else currentProgramTitle
        }
    }

    /**
     * When the flag is cleared, the next call skips the session-time check once and sets the flag
     * again; otherwise the base class decides.
     */
    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        if (!checkLatestRefreshSessionTime) {
            checkLatestRefreshSessionTime = true
            return false
        }
        return super.isNeedToCheckLatestRefreshSessionTime()
    }

    /**
     * One-shot flag read by isNeedToCheckLatestRefreshSessionTime.
     */
    private var checkLatestRefreshSessionTime = true
    private lateinit var catchUpProgrammeDescriptionTextView: TextView

    private val playerType = PlayerType.CATCHUP

    private var mainContainer: HandlerKeyFrameLayout? = null
    private var catchUpChannelLogoImg: ImageView? = null
    private lateinit var catchUpChannelNameTextView: TextView
    private var catchUpProgrammeNameTextView: TextView? = null

    private var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout? = null
    private var catchupProgrammeAdapter: StbCatchupPlayerProgrammeAdapter? = null

    /**
     * Last position reported by the player. getLatestPosition returns it, onSaveInstanceState
     * stores it, and it is zeroed whenever another programme is chosen.
     */
    private var currentPosition = 0L
    /**
     * Refresh events that name a different navigation item leave this screen through the router.
     * Events with a null item or this screen's own item are ignored. The listener detaches itself
     * before moving, so no further events reach this fragment.
     */
    private var uiEventRefreshListener: OnUiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            when (event) {
                is CatchupEvent.RefreshScreenEvent, is TvEvent.RefreshScreenEvent -> {
                    if (event.navItem != null && event.navItem != fragmentNavigationItemIdentification) {
                        goingAnotherFeature = false
                        viewModel.setUiEventRefreshListener(null)
                        router?.moveTo(event.navItem!!, false)
                    }
                }
                is CatchupEvent.RefreshSelectedProgramEvent -> {
                    // Redraws the info bar for the newly selected programme; a null programme is
                    // ignored.
                    selectProgramChanged(event.newProgram)
                }
            }
        }
    }

    private fun selectProgramChanged(newProgram: CatchupProgramme?) {
        if (newProgram != null) {
            loadCatchUpProgrammeWithInfoRefresh(newProgram)
        }
    }

    /**
     * Passes every URL emitted while the view exists to urlHandler, tagged for catch-up
     * statistics.
     */
    private val urlObserver = Observer<MediaUrl> { url ->
        urlHandler(url, MediaStatisticsType.CATCHUP)
    }

    /**
     * Back is always consumed (returns true) and handled by this fragment's own onBackPressed. Key
     * events and restore are ignored. Once the navigation menu hides, the controls are shown and
     * get focus back.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}

            override fun onRestored() {}

            override fun onBackPressed(): Boolean {
                this@StbCatchupPlayerFragment.onBackPressed()
                return true
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer?.showMediaControl()
                mediaControlDrawer?.requestFocusAfterMenu()
            }

            // Pops the last TV screen stack entry on every call, so each call changes the stack;
            // call it once per navigation.
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val previousState: NavigationItems? = viewModel.getPreviousGlobalLiveState()
                viewModel.removeLastItemFromTvScreenStack()
                return previousState
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            override fun onResetLastSelectionLogic() {
                viewModel.onAction(CatchupAction.ClearAction)
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Stores only the position, with null treated as 0; duration and the finished flag are not
     * used here.
     */
    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        this.currentPosition = currentPosition ?: 0
    }

    /**
     * The drawer has to exist before programmesBlockInit, setupInfoBlock and the key listener,
     * because all of them use it. The MediaDataHolder reads the controller's condition on every
     * call, so it always reflects what is playing at that moment.
     */
    override fun provideMediaControlDrawer(view: View) {
        val controlContainer = view.findViewById<ViewGroup>(R.id.stb_catchup_player_control_container)
        val valuesHolder: MediaDataHolder = object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.getCurrentMediaCondition()
            }
        }
        mediaControlDrawer = MediaControlDrawer(controlContainer, valuesHolder, painter = viewFabric.getStbBaseViewPainter(),
                showDebug = this.mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false)
        // Key events reaching the root container are forwarded to the drawer's default dispatch
        // listener; mainContainer is set in initViews before this call.
        mainContainer?.setGlobalFragmentDispatchKeyListener(mediaControlDrawer?.getDefaultParentDispatchKeyListener())
        mediaFragment?.setQADebugListener(object : QADebugMediaEventListener {
            override fun onDebugMediaEvent(msg: String, color: Int?) {
                // The debug setting is checked again for each message, not once at setup.
                if (mediaFragment?.provideViewModel()?.showDebugViewInPlayer() == true) {
                    mediaControlDrawer?.qaLogText(msg, color)
                }
            }
        })
        programmesBlockInit()
        controlContainer.addView(mediaControlDrawer?.gloabalFrame)
        setupInfoBlock(view)
        mediaControlDrawer?.setControlEventListener(controlEventListener)
        mediaControlDrawer?.setMediaControlDrawerStateListener(mediaControlDrawerStateListener)
    }

    override fun provideMediaButtons(view: View) {
        navigationBtnInit()
        setupNextRetry()
    }

    /**
     * Retry seeks the current programme back to 0. Next goes through moveToNext. Both buttons
     * start hidden via hideNextRetryNavigation.
     */
    private fun setupNextRetry() {
        retryBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_retry_catch_up))
        retryBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_replay_selector, 0, 0, 0)
        retryBtn?.setOnClickListener {
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer?.showMediaControl()
        }

        nextBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_catchup))
        nextBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_play_next_selector, 0, 0, 0)
        nextBtn?.setOnClickListener {
            moveToNext()
            mediaControlDrawer?.showMediaControl()
        }

        hideNextRetryNavigation()
    }

    /**
     * Injection runs before super.onCreate; provideViewModel depends on the injected
     * viewModelFactory. The cast chain throws if the application is not AppTordanor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).getSubComponents().getCatchupComponent() as CatchupSubComponent).provideStbComponent() as StbCatchupFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The position is restored before super so base-class setup sees it. The refresh listener is
     * registered before doInitialize, so events raised by the initial action reach it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentPosition = savedInstanceState?.getLong("KEY_CURRENT_POSITION") ?: 0
        super.onViewCreated(view, savedInstanceState)
        viewModel.setUiEventRefreshListener(uiEventRefreshListener)
        initViews(view)
        activateMediaStateListener()
        doInitialize()
        SPlog.d(ONE_TAG, "onViewCreated $mediaFragment")
    }

    private fun initViews(view: View) {
        mainContainer = view.findViewById(R.id.stb_catchup_player_fragment)
        // When the activity was restored, playback is prepared in paused mode.
        if (isActivityRestored()) mediaFragment?.controller?.setStartPausedMode()
        shutter = view.findViewById(R.id.stb_catchup_player_video_shutter)
        provideMediaControlDrawer(view)
        provideMediaButtons(view)
    }

    /**
     * A cold start opens the model directly in PLAYER state; otherwise no state is forced. The UDP
     * direction is consumed once and then cleared from the router.
     */
    private fun doInitialize() {
        val playModelState = if (router?.isColdStart() == true) CatchupModel.GlobalCatchupModelState.PLAYER else null
        viewModel.doInitialAction(playModelState, isRequestDataEnable = true, udpDirection = router?.getUDPDirection())
        router?.clearUdpDirection()

        // URL observation is bound to the view lifecycle, so it only starts once a view exists.
        if (this.view != null) startObserve()
    }

    /**
     * LiveData delivers its current value to a new active observer, so a URL already held is sent
     * to urlHandler again.
     */
    private fun startObserve() {
        viewModel.linkCatchUpPlayerUrlLiveData()
                .observe(viewLifecycleOwner, urlObserver)
    }

    /**
     * Removes every observer this view lifecycle registered on the URL LiveData, including
     * urlObserver.
     */
    private fun removeObserve() {
        viewModel.linkCatchUpPlayerUrlLiveData()
                .removeObservers(viewLifecycleOwner)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("KEY_CURRENT_POSITION", currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        removeObserve()
        super.onDestroyView()
    }

    /**
     * The layout is inflated with the drawer's description container as parent but not attached,
     * then added explicitly. The logo image view belongs to the drawer, not to this layout.
     */
    private fun setupInfoBlock(view: View) {
        val infoLayout = LayoutInflater.from(view.context)
                .inflate(R.layout.stb_catchup_player_info_block, mediaControlDrawer?.descriptionContainer, false)

        catchUpProgrammeNameTextView = infoLayout.findViewById(R.id.stb_catch_up_player_info_bar_current_programme)
        catchUpChannelLogoImg = mediaControlDrawer?.descriptionLeftImgView
        catchUpChannelLogoImg?.visibility = View.VISIBLE
        catchUpChannelNameTextView = infoLayout.findViewById(R.id.stb_catch_up_player_info_bar_channel_name)
        catchUpProgrammeDescriptionTextView = infoLayout.findViewById(R.id.stb_catch_up_player_info_bar_current_programme_description)

        mediaControlDrawer?.descriptionContainer?.addView(infoLayout)
        mediaControlDrawer?.descriptionContainer?.visibility = View.VISIBLE
    }

    /**
     * Requires an attached fragment because of context!!. The logo is fitted, then all corners are
     * rounded with the dimension radius and no margin. The no-logo drawable is used as fallback.
     * The controls are then shown so the new info is visible.
     */
    private fun changeCatchUpInfoOnControl(catchUpProgramme: CatchupProgramme?, catchupChannel: CatchupChannel?) {
        catchUpProgrammeNameTextView?.text = catchUpProgramme?.name
        catchUpChannelNameTextView.text = catchupChannel?.name

        val cornersRadius = context!!.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
        val roundingMethod = RoundedCornersTransformation.CornerType.ALL
        GlideHelper.loadImage(DrawableImageViewTarget(catchUpChannelLogoImg),
                catchupChannel?.logoUrl,
                false,
                RequestOptions.bitmapTransform(MultiTransformation(FitCenter(), RoundedCornersTransformation(cornersRadius, 0, roundingMethod))),
                R.drawable.stb_ic_no_logo_inside_player, null, "170x100", "53x31", null)
        mediaControlDrawer?.showMediaControl()
    }

    /**
     * Selection only logs; playback changes on click.
     */
    private val catchUpItemViewSelectedListener = BaseOnItemViewSelectedListener<Any> { itemViewHolder, item, rowViewHolder, row ->
        SPlog.d(ONE_TAG, "catchUpItemViewSelectedListener ${item as? CatchupProgramme}")
    }

    /**
     * The click handler unhovers the previously selected programme's cell, hovers the clicked one,
     * resets the position and asks the view model to play the clicked programme.
     */
    private val catchUpItemViewClickedListener = BaseOnItemViewClickedListener<Any> { itemViewHolder, item, rowViewHolder, row ->
        item as CatchupProgramme
        SPlog.d(ONE_TAG, "catchUpItemViewClickedListener $item")

        val oldActiveItem = viewModel.model.selectedProgramme
        var oldActiveItemHolder: Presenter.ViewHolder? = null

        if (oldActiveItem != null) {
            val index = catchupProgrammeAdapter!!.indexOf(oldActiveItem)
            oldActiveItemHolder = catchupProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(index)
        }

        setHovered(oldActiveItemHolder, itemViewHolder)
        currentPosition = 0
        viewModel.onAction(CatchupAction.SelectProgramAction(item))
    }

    /**
     * Clears the old holder first, so when both holders are the same one, it ends up hovered.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setUpHoveredState(prevHolder, false)
        setUpHoveredState(nextHolder, true)
    }

    /**
     * Hover is set on the cell root and, for player programme holders, on the name and time views
     * as well, so their own selectors update.
     */
    private fun setUpHoveredState(holder: Presenter.ViewHolder?, isHovered: Boolean) {
        holder?.view?.isHovered = isHovered
        (holder as? StbCatchupProgrammePresenterForPlayer.PlayerProgrammeViewHolder)?.programmeName?.isHovered = isHovered
        (holder as? StbCatchupProgrammePresenterForPlayer.PlayerProgrammeViewHolder)?.programmeTime?.isHovered = isHovered
    }

    /**
     * Maps a holder's view to its adapter position through the horizontal grid and compares that
     * programme's id with the selected one. A missing grid, view or position gives false. For
     * example, a cell at position 2 whose programme id matches the selected id gives true. The
     * presenter receives this check in createCatchupProgrammeAdapter.
     */
    private val checkIsProgramSelected: (Presenter.ViewHolder?) -> Boolean = { rowViewHolder ->
        val hGrid = catchupProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid
        val itemView = rowViewHolder?.view
        var position: Int? = null
        if (hGrid != null && itemView != null) {
            val rowView = hGrid.findContainingItemView(itemView)
            position = if (rowView != null) hGrid.getChildAdapterPosition(rowView) else null
        }

        if (position == null || position == -1) false
        else {
            val program = catchupProgrammeAdapter?.get(position) as? CatchupProgramme
            program?.id == viewModel.model.selectedProgramme?.id
        }
    }

    private fun navigationBtnInit() {
        backToFeatureBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_tv_internal_navigation_btn_live_text))
        backToFeatureBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_live_selector, 0, 0, 0)
        // Switches to live TV in player mode, with the all-channels category and the channel item
        // found by the current programme's channel id.
        backToFeatureBtn?.setOnClickListener {
            val tvModel = viewModel.getTvModel()
            val globalState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType)
            val allCategory = tvModel.allCategory
            val selectedChannel = viewModel.model.channelForCurrentProgramme?.let { viewModel.getChannelITemById(it.id) }
            viewModel.onAction(TvAction.UpdateModelAction(globalState, allCategory, selectedChannel, null, null, true, true, false))
        }
        // The live button is hidden unless the TV feature is enabled.
        backToFeatureBtn?.visibility = if (featureChecker?.isTvEnable() == true) View.VISIBLE else View.GONE

        val backBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.back_button))
        backBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_chevorn_left_semibold_selector, 0, 0, 0)
        // The label says home when the screen was opened from HOME, matching where onBackPressed
        // goes.
        backBtn?.text = if (router?.getPreviousNavItem() == NavigationItems.HOME) getString(R.string.back_home)
        else getString(R.string.back_to_catchup_button)
        backBtn?.setOnClickListener(onBackClickListener)
        backBtn?.visibility = View.VISIBLE
        // Focus moving down goes from the buttons to the seek bar, then from the seek bar to the
        // programme row.
        backBtn?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0

        retryBtn?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0
        nextBtn?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0
        mediaControlDrawer?.seekBar?.nextFocusDownId = mediaControlDrawer?.programmesContainerId ?: 0
    }

    private val onBackClickListener = View.OnClickListener {
        onBackPressed()
    }

    /**
     * Returns to HOME when that was the previous screen. Otherwise it switches the catch-up model
     * to LIST state and passes along the current catch-up item, programme and date.
     */
    private fun onBackPressed() {
        val previousNavItem = router?.getPreviousNavItem()
        if (previousNavItem == NavigationItems.HOME) router?.moveTo(NavigationItems.HOME, false)
        else viewModel.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.LIST, viewModel.model.selectedCatchupItem,
                viewModel.model.selectedProgramme, viewModel.model.selectedDateForCurrentCatchup))
    }

    /**
     * The adapter must exist before the grid is built around it. Each programme list replaces the
     * adapter items and moves the row selection to the selected programme's index. A null list is
     * ignored.
     */
    private fun programmesBlockInit() {
        createCatchupProgrammeAdapter()
        catchupProgrammeGrid = buildHorizontalGridFragment(catchupProgrammeAdapter!!,
                0, catchUpItemViewClickedListener)
        catchupProgrammeGrid?.listRowPresenter?.setListRowItemViewSelectedListener(catchUpItemViewSelectedListener)

        mediaControlDrawer?.addViewToProgrammesContainer(catchupProgrammeGrid!!)
        viewModel.linkCatchupProgrammesLiveData()
                .observe(viewLifecycleOwner, Observer { catchUpProgrammesItems: List<CatchupProgramme>? ->
                    if (catchUpProgrammesItems != null) {
                        catchupProgrammeAdapter!!.setItems(catchUpProgrammesItems, null)
                        catchupProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(catchupProgrammeAdapter!!.indexOf(viewModel.model.selectedProgramme))
                    }
                })
        mediaControlDrawer?.setProgrammesContainerVisibility(true)
    }

    /**
     * The presenter gets checkIsProgramSelected so each cell can tell whether it holds the playing
     * programme.
     */
    private fun createCatchupProgrammeAdapter() {
        catchupProgrammeAdapter = StbCatchupPlayerProgrammeAdapter(StbCatchupProgrammePresenterForPlayer(viewFabric, checkIsProgramSelected))
    }

    /**
     * resetPosition defaults to false, so the refresh-event path keeps the current position. The
     * info bar is only redrawn when the programme's channel is known.
     */
    private fun loadCatchUpProgrammeWithInfoRefresh(catchUpProgramme: CatchupProgramme?, resetPosition: Boolean = false) {
        if (resetPosition) currentPosition = 0
        val selectedChannel = viewModel.model.channelForCurrentProgramme
        SPlog.d(ONE_TAG, "loadCatchUpProgrammeWithInfoRefresh $selectedChannel")
        val selectedCatchupId: Int? = viewModel.model.catchupIdForCurrentProgramme
        SPlog.d(ONE_TAG, "loadCatchUpProgrammeWithInfoRefresh $selectedChannel \n $selectedCatchupId")
        if (selectedChannel != null) {
            changeCatchUpInfoOnControl(catchUpProgramme, selectedChannel)
        }
    }

}
