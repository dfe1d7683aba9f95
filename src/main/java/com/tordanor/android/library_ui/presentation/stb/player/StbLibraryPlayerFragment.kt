/*
 * Plays library recordings on top of StbBasePlayerFragment. onViewCreated puts the view model in
 * the PLAYER state, builds the control drawer (which builds the records grid and info block), adds
 * the buttons, and then resumes the model's lastSelectedRecord. Every selection goes through
 * selectRecord, which stores the record, fills the info block and calls loadRecordUrl.
 * currentPosition tracks playback and survives recreation through saved state. Back either goes
 * straight to HOME or switches the model to the list, and uiEventRefreshListener turns that change
 * into navigation.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.Presenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerGridItemPresenter
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerSingleRowLayout
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Player screen for library recordings. A row of the READY records sits in the control drawer;
 * hover marks the one playing, and next/previous walk that row.
 */
class StbLibraryPlayerFragment : StbBasePlayerFragment<StbLibraryViewModel>() {

    /**
     * Base-class hooks: this screen is LIBRARY_PLAYER and reports CATCHUP as its player type. Its
     * view model comes from viewModelFactory and is scoped to this fragment.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIBRARY_PLAYER
    override fun provideViewModel(): StbLibraryViewModel = ViewModelProvider(this, viewModelFactory).get(StbLibraryViewModel::class.java)
    override fun provideLayoutId(): Int = R.layout.stb_library_player_fragment
    override fun getPlayerType(): PlayerType = PlayerType.CATCHUP

    /**
     * All item hooks read the model's lastSelectedRecord. With none selected, the id is -1, the
     * title is empty and the subtitle is null.
     */
    override fun isSelectItemExist(): Boolean = viewModel.model.lastSelectedRecord != null
    override fun getItemId(): Int = viewModel.model.lastSelectedRecord?.id ?: -1
    override fun getMediaTitle(): String = viewModel.model.lastSelectedRecord?.channel?.name ?: ""
    override fun getSubTitle(): String? = viewModel.model.lastSelectedRecord?.name
    override fun getLatestPosition(): Long? = currentPosition
    /**
     * True only when the current record is found and is not the last. With 3 items, indices 0 and
     * 1 pass while 2 and -1 fail. A null adapter gives 0 until -1, an empty range.
     */
    override fun isNextItemEnable(): Boolean = currentIndex() in 0 until (recordsAdapter?.size() ?: 0) - 1

    private var mainContainer: HandlerKeyFrameLayout? = null
    private var channelNameTextView: TextView? = null
    private var programmeNameTextView: TextView? = null
    private var programmeTimeTextView: TextView? = null

    private var recordsGrid: StbLibraryPlayerSingleRowLayout? = null
    private var recordsAdapter: StbLibraryPlayerArrayPagingAdapter? = null
    /**
     * Last reported playback position. It is set to 0 when a new record is chosen and saved under
     * KEY_CURRENT_POSITION across recreation.
     */
    private var currentPosition = 0L

    /**
     * Registered with the view model in onViewCreated. Other events, and model changes that keep
     * the LIBRARY_PLAYER nav item, are ignored.
     */
    private val uiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            // Leaving the player (back) switches the model to the list; the router follows it.
            if (event is LibraryModel.LibraryEvent.ModelChangeEvent && event.model.libraryModelState.navItem != fragmentNavigationItemIdentification) {
                setGoingAnotherFeature(false)
                router?.moveTo(event.model.libraryModelState.navItem, true)
            }
        }
    }

    /**
     * Passed to setItems in addRecords. Records with the same id count as the same item, and
     * equals decides whether that item's contents changed.
     */
    private val diffCallbackForRecordItem = object : DiffCallback<LibraryRecord>() {
        override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean = oldItem == newItem
    }

    /**
     * Injection runs before super.onCreate, so injected fields such as viewModelFactory are
     * already set if the base onCreate reads them. A null activity or any cast mismatch in the
     * chain throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent)
                .provideStbComponent() as StbLibraryFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Installs the router's handler for back and menu events. onBackPressed always returns true
     * after running this fragment's own back logic, so the press counts as handled.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onBackPressed(): Boolean {
                this@StbLibraryPlayerFragment.onBackPressed()
                return true
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer?.showMediaControl()
                mediaControlDrawer?.requestFocusAfterMenu()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * The saved position is restored before super.onViewCreated, so getLatestPosition already
     * returns it if the base setup asks. Without saved state it starts at 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentPosition = savedInstanceState?.getLong("KEY_CURRENT_POSITION") ?: 0
        super.onViewCreated(view, savedInstanceState)
        viewModel.setGlobalState(LibraryModel.GlobalLibraryModelState.PLAYER)
        viewModel.setDefaultStrategy()
        viewModel.initMainData()
        viewModel.setUiActionChangeListener(uiEventRefreshListener)

        // Looked up before provideMediaControlDrawer, which installs the drawer's key listener on
        // this container. While it is still null, that call does nothing.
        mainContainer = view.findViewById(R.id.stb_library_player_fragment)
        if (isActivityRestored) mediaFragment?.controller?.setStartPausedMode()
        shutter = view.findViewById(R.id.stb_library_player_video_shutter)
        // The drawer must exist before provideMediaButtons, because every button is added through
        // it. With a null drawer, the buttons would stay null.
        provideMediaControlDrawer(view)
        provideMediaButtons(view)
        activateMediaStateListener()

        viewModel.linkLibraryUrlLiveData().observe(viewLifecycleOwner, Observer { urlHandler(it, MediaStatisticsType.CATCHUP) })
        // resetPosition is false, so the position restored above is kept for the resumed record.
        // With nothing selected, no URL is requested.
        viewModel.model.lastSelectedRecord?.let { selectRecord(it, false) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("KEY_CURRENT_POSITION", currentPosition)
        super.onSaveInstanceState(outState)
    }

    /**
     * Ignores isNewUrlNeed and re-requests the URL for the current record. With no record
     * selected, nothing is requested.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.model.lastSelectedRecord?.let { viewModel.loadRecordUrl(it.id) }
    }

    /**
     * Only the position is kept, with null stored as 0. Duration and the finished flag are not
     * used here.
     */
    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        this.currentPosition = currentPosition ?: 0
    }

    /**
     * An index other than -1 also means recordsAdapter was non-null, which the !! relies on. With
     * 4 items, index 1 moves to 2 while index 3 stays.
     */
    override fun moveToNext() {
        val index = currentIndex()
        if (index != -1 && index < recordsAdapter!!.size() - 1) moveTo(index, index + 1)
    }

    /**
     * Moves back only from index 1 or later, so the first record and a missing selection (-1) stay
     * put.
     */
    override fun moveToPrevious() {
        val index = currentIndex()
        if (index > 0) moveTo(index, index - 1)
    }

    /**
     * Returns -1 when nothing is selected or the adapter is missing; otherwise it returns whatever
     * getPositionByItem reports for the selected record.
     */
    private fun currentIndex(): Int = viewModel.model.lastSelectedRecord?.let { recordsAdapter?.getPositionByItem(it) } ?: -1

    /**
     * Swaps the hover from the old card to the new one, moves the grid selection, then selects the
     * record with a position reset. Card holders that come back null are skipped.
     */
    private fun moveTo(oldIndex: Int, newIndex: Int) {
        val rowHolder = recordsGrid?.listRowPresenter?.viewHolder
        setHovered(rowHolder?.getItemViewHolder(oldIndex), rowHolder?.getItemViewHolder(newIndex))
        recordsGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(newIndex)
        selectRecord(recordsAdapter!!.get(newIndex) as LibraryRecord, true)
    }

    /**
     * Stores the record as the selected one, refreshes the info block and asks for its url. A new
     * record starts from 0; a reload of the same one keeps the stored position.
     */
    private fun selectRecord(record: LibraryRecord, resetPosition: Boolean) {
        // Switching to another record clears track selections and restores the drawer's default
        // settings along with the position.
        if (resetPosition) {
            currentPosition = 0
            mediaFragment?.clearTrackSelectionValues()
            mediaControlDrawer?.setUpDefaultSettingsValues()
        }
        // Stored first, because currentIndex and checkIsRecordSelected read lastSelectedRecord
        // when the grid is navigated or bound next.
        viewModel.setLastSelectedRecord(record)
        channelNameTextView?.text = record.channel?.name
        programmeNameTextView?.text = record.name
        programmeTimeTextView?.text = DateFormatUtils.formProgrammeTimeString(requireContext(), record.start, record.stop)
        val cornersRadius = resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
        GlideHelper.loadImage(DrawableImageViewTarget(mediaControlDrawer?.descriptionLeftImgView), record.channel?.logoUrl, false,
                RequestOptions.bitmapTransform(MultiTransformation(FitCenter(), RoundedCornersTransformation(cornersRadius, 0, RoundedCornersTransformation.CornerType.ALL))),
                R.drawable.stb_ic_no_logo_inside_player, null, "170x100", "53x31", null)
        viewModel.loadRecordUrl(record.id)
        mediaControlDrawer?.showMediaControl()
    }

    /**
     * The MediaDataHolder asks the controller for the current condition on every call rather than
     * caching it. showDebug falls back to false when the media fragment or its view model is
     * missing.
     */
    override fun provideMediaControlDrawer(view: View) {
        val controlContainer = view.findViewById<ViewGroup>(R.id.stb_library_player_control_container)
        mediaControlDrawer = MediaControlDrawer(controlContainer, object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? = mediaFragment?.controller?.getCurrentMediaCondition()
        }, painter = viewFabric.getStbBaseViewPainter(), showDebug = mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false)
        mainContainer?.setGlobalFragmentDispatchKeyListener(mediaControlDrawer?.defaultParentDispatchKeyListener)
        // Runs after the drawer exists, because the records grid is added to the drawer's
        // programmes container.
        recordsBlockInit()
        controlContainer.addView(mediaControlDrawer?.gloabalFrame)

        // Inflated against descriptionContainer without attaching, so it takes that parent's
        // layout params; it is then added explicitly below.
        val infoLayout = LayoutInflater.from(view.context).inflate(R.layout.stb_library_player_info_block, mediaControlDrawer?.descriptionContainer, false)
        channelNameTextView = infoLayout.findViewById(R.id.stb_library_player_info_bar_channel_name)
        programmeNameTextView = infoLayout.findViewById(R.id.stb_library_player_info_bar_current_programme)
        programmeTimeTextView = infoLayout.findViewById(R.id.stb_library_player_info_bar_current_programme_time)
        mediaControlDrawer?.descriptionLeftImgView?.visibility = View.VISIBLE
        mediaControlDrawer?.descriptionContainer?.addView(infoLayout)
        mediaControlDrawer?.descriptionContainer?.visibility = View.VISIBLE

        mediaControlDrawer?.setControlEventListener(controlEventListener)
        mediaControlDrawer?.setMediaControlDrawerStateListener(mediaControlDrawerStateListener)
    }

    /**
     * Adds back, retry and next as drawer buttons. Focus moving down goes from any of them to the
     * seek bar, and from the seek bar to the records container.
     */
    override fun provideMediaButtons(view: View) {
        val backBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.back_to_library_button))
        backBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_chevorn_left_semibold_selector, 0, 0, 0)
        backBtn?.setOnClickListener { onBackPressed() }

        retryBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_retry_record))
        retryBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_replay_selector, 0, 0, 0)
        // Retry restarts the current record from 0 without requesting a new URL.
        retryBtn?.setOnClickListener {
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer?.showMediaControl()
        }

        nextBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_record))
        nextBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_play_next_selector, 0, 0, 0)
        nextBtn?.setOnClickListener {
            moveToNext()
            mediaControlDrawer?.showMediaControl()
        }
        listOf(backBtn, retryBtn, nextBtn).forEach { it?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0 }
        mediaControlDrawer?.seekBar?.nextFocusDownId = mediaControlDrawer?.programmesContainerId ?: 0
        hideNextRetryNavigation()
    }

    /**
     * Returns to HOME only when HOME was the previous screen. Otherwise only the model changes
     * here, with no router call.
     */
    private fun onBackPressed() {
        if (router?.getPreviousNavItem() == NavigationItems.HOME) {
            setGoingAnotherFeature(false)
            router?.moveTo(NavigationItems.HOME, false)
        } else viewModel.moveToLibraryList()
    }

    /**
     * The item presenter receives checkIsRecordSelected. The adapter gets a blank PENDING
     * LibraryRecord and a lambda that passes its argument to viewModel.needNextPage.
     */
    private fun recordsBlockInit() {
        recordsAdapter = StbLibraryPlayerArrayPagingAdapter(StbLibraryPlayerGridItemPresenter(viewFabric, checkIsRecordSelected),
                LibraryRecord(0, 0L, "", 0L, 0L, null, 0, LibraryRecordStatus.PENDING)) { viewModel.needNextPage(it) }
        recordsGrid = StbLibraryPlayerSingleRowLayout(requireContext())
        recordsGrid!!.setupRows(recordsAdapter!!, 0)
        recordsGrid!!.listRowPresenter.setListRowItemViewClickedListener(recordClickedListener)
        mediaControlDrawer?.addViewToProgrammesContainer(recordsGrid!!)
        mediaControlDrawer?.setProgrammesContainerVisibility(true)

        // The records already paged in by the list come first; new pages arrive through the
        // non-paged feed. The empty observer keeps the paged list loading.
        val paged = viewModel.linkRecordsLiveData()
        // The !! calls rely on isNullOrEmpty having just ruled out null, and toList copies the
        // current contents.
        if (paged?.value.isNullOrEmpty()) viewModel.initPagination()
        else addRecords(paged!!.value!!.toList())
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer {})
        viewModel.linkNonRecordsLiveData().observe(viewLifecycleOwner, Observer { addRecords(it) })
    }

    /**
     * Keeps only READY records and hands the whole filtered list to setItems with the id diff,
     * then selects and scrolls to the current record if it is present. Example: [A PENDING, B
     * READY, C READY] with C selected leaves [B, C] and scrolls to 1.
     */
    private fun addRecords(records: List<LibraryRecord>) {
        recordsAdapter?.setItems(records.filter { it.status == LibraryRecordStatus.READY }.toMutableList(), diffCallbackForRecordItem)
        val index = currentIndex()
        // A selected record that is not READY is filtered out, so index is -1 and the row is not
        // scrolled.
        if (index != -1) {
            recordsGrid?.listRowPresenter?.firstSelectedPosition = index
            recordsGrid?.runScrollToFirstSelectionPosition()
        }
    }

    /**
     * Any click, even on the record already playing, resets the position and re-requests the URL.
     * With no previous selection, only the clicked card is hovered.
     */
    private val recordClickedListener = BaseOnItemViewClickedListener<Any> { itemViewHolder, item, _, _ ->
        val oldIndex = currentIndex()
        setHovered(if (oldIndex != -1) recordsGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(oldIndex) else null, itemViewHolder)
        selectRecord(item as LibraryRecord, true)
    }

    /**
     * Clears before setting, so when both holders are the same card it ends up hovered.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setUpHoveredState(prevHolder, false)
        setUpHoveredState(nextHolder, true)
    }

    /**
     * Null holders are ignored. The name and time views change only for PlayerProgrammeViewHolder
     * cards; other holders change just their root view.
     */
    private fun setUpHoveredState(holder: Presenter.ViewHolder?, isHovered: Boolean) {
        holder?.view?.isHovered = isHovered
        (holder as? StbLibraryPlayerGridItemPresenter.PlayerProgrammeViewHolder)?.programmeName?.isHovered = isHovered
        (holder as? StbLibraryPlayerGridItemPresenter.PlayerProgrammeViewHolder)?.programmeTime?.isHovered = isHovered
    }

    /**
     * Maps a bound card back to its adapter position through the row's grid and compares record
     * ids, so the match survives reloads with new objects.
     */
    private val checkIsRecordSelected: (Presenter.ViewHolder) -> Boolean = { holder ->
        val grid = recordsGrid?.listRowPresenter?.singleRowHorizontalGrid
        val rowView = grid?.findContainingItemView(holder.view)
        val position = if (rowView != null) grid.getChildAdapterPosition(rowView) else -1
        position != -1 && (recordsAdapter?.get(position) as? LibraryRecord)?.id == viewModel.model.lastSelectedRecord?.id
    }
}
