package com.tordanor.android.tv_ui.presentation.stb

import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.isValidKeyForNumberKeyboard
import com.tordanor.android.base_ui.stb.AtbQCSSystem
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.QCSEventListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.SpeedyLinearLayoutManager
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.StbTvParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.StbTvParentHolder
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren

class StbTvSearchFragment : StbBaseMvvmFragment<StbTvViewModel>() {

    /**
     * Set by the injection in onCreate; its time events drive timerObserver, which rebinds the
     * visible row.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Builds the handler the router calls for events that reach this screen from outside, such as
     * keys, back presses and leaving for another feature.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
                this@StbTvSearchFragment.onKeyEvent(event, keyCode)
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onStopLogicForExternalMoving(nextItem: NavigationItems) {
                super.onStopLogicForExternalMoving(nextItem)
                // When another feature takes over, the view model switches to its stub strategy
                // and every child coroutine of its scope is cancelled, so pending loads stop
                // feeding this screen.
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun onResetLastSelectionLogic() {
            }

            override fun onBackPressed(): Boolean {
                // Back is always reported as handled here; what happens next is decided by the
                // view model's OnBackAction.
                onBack()
                return true
            }
        }
        // The handler is only registered when a router is present.
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun provideViewModel(): StbTvViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_tv_search_fragment_layout
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SEARCH
    }

    /**
     * The TV subcomponent injects this fragment before super.onCreate, so the injected fields are
     * already set when the base-class onCreate runs; onDestroy releases the same component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).subComponents.getTvComponent() as TvSubComponent)
            .provideStbComponent()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Starts true and is set to true again in onStop; onResume reads it to scroll back to the
     * selected channel.
     */
    private var isSkipViewCreated = true
    internal var parentGridRecycle: PageRecyclerView? = null
    private var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener? = null
    private var noChannelsView: AppCompatTextView? = null
    private var pageName: AppCompatTextView? = null
    private var progressBarView: ProgressBar? = null
    private var searchBtn: AppCompatTextView? = null
    private var backButton: AppCompatImageButton? = null
    private var topPartContainer: ConstraintLayout? = null

    private var qcsSystem: AtbQCSSystem? = null

    /**
     * When true, scrollToSelection also focuses the selected channel; it is armed after coming
     * back from the player on a restored activity, or after the first scrollToSelection.
     */
    private var isNeedFocusSelection = false
    /**
     * True only between fsnTimer's onFinish and hideShimmer, while the shimmer replaces the grid;
     * the page indicator listener ignores page changes while it is set.
     */
    internal var isFastScrollActivated = false

    /**
     * On each global timer event only the row at firstCompleteVisiblePosition is rebound, so its
     * programme data refreshes without a new list; if no row is fully visible or the holder is not
     * a StbTvParentHolder, nothing is bound.
     */
    private val timerObserver = androidx.lifecycle.Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")
        val posForRef = parentGridRecycle?.firstCompleteVisiblePosition
            ?: RecyclerView.NO_POSITION
        val mess: StbTvParentHolder? =
            (parentGridRecycle?.findViewHolderForAdapterPosition(posForRef))
                    as? StbTvParentHolder
        val item = parentGridAdapter?.getItemByPosition(posForRef)
        if (item != null && mess != null) mess.bind(item)
    }

    /**
     * Counts down fastScrollSwitchOffDelay after a vertical key is released during fast scroll,
     * then calls hideShimmer.
     */
    internal var fsnCancelTimer: CountDownTimer? = null
    /**
     * CountDownTimer has no running query, so this flag mirrors it: set on each tick, cleared by
     * hideShimmer, onStop and any vertical key press.
     */
    internal var isFsnCancelTimerRunning = false

    /**
     * Counts down fastScrollNavigationDelay from the first press of a vertical key; if the key is
     * still held when it ends, fast scroll begins.
     */
    private var fsnTimer: CountDownTimer? = null
    internal var parentGridAdapter: StbTvParentAdapter? = null
    private var isFsnTimerRunning = false
    /**
     * Time of the last accepted key press on a channel item, in milliseconds, used to drop presses
     * that come too close together.
     */
    private var lastFocusChangeTime: Long = 0L

    /**
     * The order matters: initViews must run first because every later setup step uses the fields
     * it fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(tvKeyListener)
        view.clipToOutline = false

        initViews()
        searchBtn?.requestFocus()
        setUpSearch()
        setUpBigKeyboardListener()
        setUpParentGridRecycle()
        setUpPageIndicator()

            // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
            globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)

            // Both timers are built once per view, with 2500 ms and 2000 ms limits and 100 ms
            // ticks.
            fsnTimer = fsnTimer(fastScrollNavigationDelay, tickStepForChannelInput)
            fsnCancelTimer = fsnCancelTimer(fastScrollSwitchOffDelay, tickStepForChannelInput)

            // Lifted so the indicator draws above both the grid and the shimmer.
            pageIndicator?.bringToFront()

        // The result header is set only for a non-empty search string; otherwise the layout's own
        // text stays.
        val searchString = viewModel.model.searchString
        if (!searchString.isNullOrEmpty()) {
            pageName?.text = resources.getString(com.tordanor.android.tv_ui.R.string.mobile_vod_search_search_result_header, viewModel.model.searchString)
        }

        // A RefreshScreenEvent for a different destination detaches this listener before
        // navigating, so no further events reach a screen that is leaving; a RefreshModelEvent
        // starts observing only while the view exists, because the observers need
        // viewLifecycleOwner.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvEvent.RefreshScreenEvent) {

                    if (event.value != getFragmentNavigationItemIdentification()) {
                        setGoingAnotherFeature(false)
                        viewModel.setUiActionChangeListener(null)
                        router?.moveTo(event.value, false)
                    }
                } else if (event is TvEvent.RefreshModelEvent) {
                    if (this@StbTvSearchFragment.view != null) startObserve()
                }
            }
        })

        // The spinner stays until the first channel list arrives in startObserve.
        progressBarView?.visibility = View.VISIBLE

        // Returning from the player after the activity was restored makes the first
        // scrollToSelection also focus the selected channel.
        if (router?.isActivityRestored() == true && router?.getPreviousNavItem() == NavigationItems.TV_PLAYER) {
            isNeedFocusSelection = true
        }

        doInitialAction()
    }

    /**
     * A cold start asks for the SEARCH global state; otherwise null is passed and the current
     * state is used.
     */
    private fun doInitialAction() {
        viewModel.doInitialAction(if (router?.isColdStart() == true) TvModel.GlobalTvModelState.SEARCH else null, true)
    }

    /**
     * Subscribes to three view model streams: the channel list fills the adapter and indicator,
     * page results mark pages as loaded, and single-channel results finish a quick number lookup.
     */
    private fun startObserve() {
        viewModel.linkTvChannelsOtherSourceTypeLiveData()?.observe(viewLifecycleOwner, androidx.lifecycle.Observer<List<ChannelItem>?> {
            // A null list is ignored; an empty one shows the no-results state, and a non-empty one
            // shows the grid and tells the overlay how many categories exist.
            if (it != null) {
                if (it.isNotEmpty()) {
                    progressBarView?.visibility = View.GONE
                    noChannelsView?.visibility = View.GONE
                    parentGridRecycle?.visibility = View.VISIBLE

                    qcsSystem?.setCategorySize(viewModel.getCategorySize(viewModel.model.allCategory))
                } else {
                    setUpNoItemsState()
                }

                // The adapter calls doLoad when a page is needed; the page number becomes a start
                // position through getStartPagePositionSubStyled and tvPageSize, and validatingKey
                // is passed along so the returned page can be matched.
                parentGridAdapter?.submitList(it, object : SimplePagingEventListener {
                    override fun doLoad(page: Int, validatingKey: Int) {
                        val currentPagePosition = getStartPagePositionSubStyled(page, viewModel.model.tvPageSize)
                        viewModel.onAction(TvAction.RequestPageContentForCategories(currentPagePosition, false, validatingKey, false, viewModel.model.globalTvState.type))
                    }
                }, 0, viewModel.model.tvPageSize)
                // The page count comes from the list size and tvPageSize; scrolling to the
                // selection follows so the restored channel is in view.
                pageIndicator?.refreshPagesCount(it.size, viewModel.model.tvPageSize)
                scrollToSelection()
            }
        })

        // The first and third values of the result are the page and key handed back to the adapter
        // to mark that page LOADED.
        viewModel.linkChannelPageResultLiveData()?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            parentGridAdapter?.updatePageState(it.first, PageState.LOADED, it.third)
        })

        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // A null result means no channel has the typed number, so the overlay shows its
            // failure state; otherwise the second value is the channel to scroll to.
            if (it == null) {
                qcsSystem?.failedActionForFoundChannelForQCS()
            } else {
                moveToChannel(it.second)
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
            }
        })
    }

    private fun initViews() {
        progressBarView = view?.findViewById(R.id.tv_live_search_screen_progress_bar)
        noChannelsView = view?.findViewById(R.id.tv_live_search_screen_no_content)
        pageName = view?.findViewById(R.id.tv_live_search_fragment_search_page_name)
        parentGridRecycle = view?.findViewById(R.id.tv_live_search_fragment_channels_recycler)
        searchBtn = view?.findViewById(R.id.tv_live_search_fragment_top_menu_search_btn)
        backButton = view?.findViewById(R.id.tv_live_search_fragment_search_back_button)
        // The back button shares topItemKeyListener with the search button, which gets it in
        // setUpSearch.
        backButton?.setOnKeyListener(topItemKeyListener)
        backButton?.setOnClickListener(backClickListener)
        searchBtn?.let { viewFabric.stbBaseViewPainter.paintTextColorFocusInButtonsUnfocusSecondary(it) }
        topPartContainer = view?.findViewById(R.id.tv_live_search_screen_top_part)
        qcsSystem =
            view?.findViewById(R.id.tv_live_search_screen_quick_channel_selection_container)
        qcsSystem?.setEventListener(qcsEventListener)
        pageIndicator = view?.findViewById(R.id.tv_live_search_page_indicator)
        shimmerContainer = view?.findViewById(R.id.shimmer_layout)
    }

    /**
     * Marks the search button as selected while focus is on the back button.
     */
    fun setupSearchViewsState() {
        searchBtn?.isSelected = backButton?.hasFocus() ?: false
    }

        /**
         * Receives every key the root layout dispatches; the result of onKeyEvent decides whether
         * the key is consumed.
         */
        private var tvKeyListener: HandlerKeyByConstraintLayout.OnDispatchKeyListener =
            object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
                override fun onDispatchKey(event: KeyEvent): Boolean {
                    val keyCode = event.keyCode
                    return onKeyEvent(event, keyCode)
                }
            }

    /**
     * Checks run in a fixed order: overlay lock, fast-scroll timing for vertical keys, back, left,
     * center, the scroll-state gate, digits, then OK. Returning true consumes the key; returning
     * false lets normal focus handling run.
     */
    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        // While the quick selection overlay is shown, every key except digits, OK and back is
        // swallowed.
        if (qcsSystem?.visibility == View.VISIBLE) {
            if (!isValidKeyForNumberKeyboard(keyCode)
                && !checkOKBtn(keyCode)
                && keyCode != KeyEvent.KEYCODE_BACK
            ) return true
        }

            // Vertical keys drive fast scroll. Repeated presses while a key is held do not restart
            // fsnTimer because of isFsnTimerRunning, so it fires 2500 ms after the first press if
            // no release arrives first.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
            ) {

                val isShimmerNeeded = isShimmerNeeded()
                if (event.action == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                        // Up and page up use one shimmer direction and down and page down use the
                        // other.
                        shimmerContainer?.setShimmerDirection(1)
                    } else {
                        shimmerContainer?.setShimmerDirection(3)
                    }

                    // Any new press cancels a pending switch-off, so the shimmer stays while the
                    // user keeps scrolling.
                    fsnCancelTimer?.cancel()
                    isFsnCancelTimerRunning = false

                    if (!isFsnTimerRunning && isShimmerNeeded) {
                        SPlog.d("FSN", "FSN timer start")
                        fsnTimer?.start()
                        isFsnTimerRunning = true
                    }

                    // If neither the grid nor the indicator has focus but the grid has visible
                    // items, page keys scroll the grid directly.
                    if (isGridNeedFocus()) {
                        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                            parentGridRecycle?.direction = View.FOCUS_UP
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageUp()
                        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                            parentGridRecycle?.direction = View.FOCUS_DOWN
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageDown()
                        }
                    }
                    // The press is not consumed, so the framework still moves focus as usual.
                    return false
                } else {
                    // A release stops the pending fast-scroll start. Only when the grid is GONE,
                    // which means fast scroll is active, does the 2000 ms switch-off begin.
                    fsnTimer?.cancel()
                    isFsnTimerRunning = false

                    if (!isFsnCancelTimerRunning) {

                        if (parentGridRecycle?.visibility == View.GONE) {
                            SPlog.d("FSN", "FSN timer cancel start")
                            fsnCancelTimer?.start()
                        }
                    }
                }
            }

        // A press is consumed and the release acts. If focus is in the grid, the first back moves
        // focus to the back button, and only a back with the back button focused calls onBack; an
        // open overlay is closed first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (qcsSystem?.visibility == View.VISIBLE) {
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                return true
            }

            if (backButton?.hasFocus() == false) {
                if (event.action != KeyEvent.ACTION_DOWN) {
                    backButton?.requestFocus()
                }

                return true
            }

            if (event.action == KeyEvent.ACTION_DOWN) return true

            onBack()
            return true
        }

        // Left only acts on the press. During fast scroll the indicator keeps focus; otherwise
        // focus returns from the indicator to the grid.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_UP) return true

            if (isFastScrollActivated) {
                if (pageIndicator?.hasFocus() == true) return true
            }

            if (pageIndicator?.hasFocus() == true) {
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // Center on the indicator hides it and returns focus to the grid when the key is pressed;
        // the release is swallowed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (pageIndicator?.hasFocus() == true) {
                if (event.action == KeyEvent.ACTION_UP) return true

                pageIndicator?.hideIndicatorManually()
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // Keys that reach this point are swallowed while the grid is still scrolling, so focus
        // does not jump into rows that are moving.
        if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return true
        }

        // Digits act on release; DEL does not open the overlay on its own and is only passed on
        // when the overlay is already visible.
        if (isValidKeyForNumberKeyboard(keyCode)) {
            if (event.action == KeyEvent.ACTION_DOWN) return true

            if (keyCode == KeyEvent.KEYCODE_DEL && qcsSystem?.visibility != View.VISIBLE) {
                return true
            }

            qcsSystem?.showQuickChannelSelectionLayout()
            qcsSystem?.onKeyEvent(event)
            return true
        }

        // With the overlay open, the release of OK calls stopTimer on it; the press is swallowed.
        if (checkOKBtn(keyCode)) {
            if (qcsSystem?.visibility == View.VISIBLE) {
                if (event.action == KeyEvent.ACTION_DOWN) return true

                qcsSystem?.stopTimer()
                return true
            }
        }

        return false
    }

    private val backClickListener = View.OnClickListener { onBack() }

    /**
     * Navigation back is left to the view model through OnBackAction.
     */
    private fun onBack() {
        viewModel.onAction(TvAction.OnBackAction)
    }

    /**
     * Scrolls one row up from lastVisiblePosition; for example a last visible row of 5 scrolls to
     * 4. With row 0 or nothing visible it only pulls focus into the grid and returns false, which
     * the DPAD_UP handler passes on as its result.
     */
    private fun switchPageSmoothTypePageUp(): Boolean {
        if (view?.hasFocus() == false) router?.hideNavigationBar()

        val lastVisibleItem = parentGridRecycle?.lastVisiblePosition ?: -1
        if (lastVisibleItem > 0) {
            parentGridRecycle?.smoothScrollToPosition(lastVisibleItem - 1)
            return true
        } else {
            if (parentGridRecycle?.hasFocus() == false) parentGridRecycle?.requestFocus()
        }
        return false
    }

    /**
     * Scrolls one row down from firstVisiblePosition, e.g. from 2 to 3, or to 0 when nothing is
     * visible; it always returns true and needs the adapter to be set.
     */
    private fun switchPageSmoothTypePageDown(): Boolean {
        if (view?.hasFocus() == false) router?.hideNavigationBar()

        val firstVisibleItem = parentGridRecycle?.firstVisiblePosition ?: -1

        if (firstVisibleItem < parentGridAdapter!!.itemCount) {
            parentGridRecycle?.smoothScrollToPosition(firstVisibleItem + 1)
        }

        return true
    }

    /**
     * A click opens the live player with the search source type and the current search string,
     * unless the channel is blocked, in which case a blocked-content dialog shows its name or an
     * empty string.
     */
    private val tvGridItemClickListener: ((item: ChannelItem) -> Unit) = {
        val tempGlobalState = TvModel.GlobalTvModelState.PLAYER(
            TvModel.PlayerModState.LIVE,
            SourceDataType.SearchType
        )

        if (!it.channel.isBlockedByAcl) {
            viewModel.onAction(
                TvAction.UpdateModelAction(
                    tempGlobalState,
                    null,
                    it,
                    viewModel.model.searchString,
                    viewModel.model.globalTvState.navValue,
                    false,
                    false,
                    false
                )
            )

        } else {
            DialogFactory.showContentBlocked(
                it.channel.name ?: "",
                requireContext(),
                layoutInflater,
                false,
                viewFabric.stbBaseViewPainter
            )
        }
    }

    /**
     * Turning off the item animator keeps rows from animating when timerObserver rebinds them, and
     * the scroll listener keeps the page indicator in step with the grid.
     */
    private fun setUpParentGridRecycle() {
        parentGridAdapter = StbTvParentAdapter(
            tvGridItemClickListener,
            onChannelItemKeyListener, featureChecker?.isEpgEnable == true
        )

        parentGridRecycle?.itemAnimator = null
        val layoutManager =
            SpeedyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        parentGridRecycle?.setLayoutManager(layoutManager)
        parentGridRecycle?.setHasFixedSize(true)
        parentGridRecycle?.setAdapter(parentGridAdapter)
        // The adapter calls this lambda to get the position of the selected channel; onStop clears
        // it.
        parentGridAdapter?.getPurposePositionLambda = getPurposePositionLambda
        parentGridRecycle?.addOnScrollListener(onParentRecyclerViewScroll)
    }

    /**
     * The grid is made INVISIBLE rather than GONE: the release branch of onKeyEvent only starts
     * the switch-off timer for GONE, while topItemKeyListener still blocks down because the grid
     * is not VISIBLE.
     */
    private fun setUpNoItemsState() {
        progressBarView?.visibility = View.GONE
        parentGridRecycle?.visibility = View.INVISIBLE
        qcsSystem?.setCategorySize(0)

        val searchString = viewModel.model.searchString
        // A search string selects the no-results text and icon; without one the no-channels text
        // and icon are used.
        if (!searchString.isNullOrEmpty()) {
            noChannelsView?.text = getString(com.tordanor.android.tv_ui.R.string.no_results)

            noChannelsView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,  context?.getDrawable(
                    com.tordanor.android.tv_ui.R.drawable.ic_icon_search_no_content
                ), null, null
            )
        } else {
            noChannelsView?.text = getString(com.tordanor.android.tv_ui.R.string.no_channels)
            noChannelsView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, context?.getDrawable(
                    com.tordanor.android.tv_ui.R.drawable.ic_icon_tv_no_content
                ), null, null
            )
        }

        noChannelsView?.visibility = View.VISIBLE

        // Focus moves to the back button unless it is already somewhere in the top part.
        if (topPartContainer?.hasFocus() == false) backButton?.requestFocus()
    }

    /**
     * While the grid moves the indicator is shown; once it stops, the first visible row becomes
     * the current page.
     */
    private var onParentRecyclerViewScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val position = (recyclerView as PageRecyclerView).firstVisiblePosition
                pageIndicator?.refreshCurrentPage(position)
            } else {
                pageIndicator?.showPageIndicator()
            }
        }
    }

    /**
     * Finds the selected channel's position and, if it lies in 0 until totalCountOfChannelItems,
     * turns it into a row with getPageByPosition(position, 16) and scrolls there; the adapter row
     * index is used as the page number. Any other position, such as -1 for no selection, falls
     * back to row 0.
     */
    private fun scrollToSelection() {
        val selectedItem = viewModel.model.selectedChannelItem
        val positionGlobal = viewModel.getChannelItemPosition(selectedItem)

        if (parentGridAdapter != null) {
            if (positionGlobal < parentGridAdapter!!.totalCountOfChannelItems && positionGlobal >= 0) {
                val page =
                    getPageByPosition(positionGlobal, 16)
                SPlog.d(TAG, "page1:$page")

                parentGridRecycle?.scrollToPosition(page)
                pageIndicator?.selectPage(page)
                pageIndicator?.showPageIndicator()

                // The first call only arms isNeedFocusSelection; later calls, or the first one
                // after returning from the player, also focus the channel.
                if (isNeedFocusSelection) {
                    selectedItem?.let {
                        focusSelectedChannel(selectedItem, page)
                    }
                } else {
                    isNeedFocusSelection = true
                }
            } else {
                parentGridRecycle?.scrollToPosition(0)
                pageIndicator?.selectPage(0)
            }
        }
    }

    /**
     * True when focus is outside both the grid and the indicator while the grid is visible and has
     * at least one row.
     */
    private fun isGridNeedFocus(): Boolean {
        return parentGridRecycle?.hasFocus() == false && pageIndicator?.hasFocus() == false &&
                parentGridAdapter != null && parentGridAdapter!!.itemCount > 0 && parentGridRecycle?.visibility == View.VISIBLE
    }

    /**
     * Posted so it runs after the layout pass caused by scrollToPosition, when the row's holder
     * exists.
     */
    private fun focusSelectedChannel(channelItem: ChannelItem, page: Int) {
        parentGridRecycle?.post {
            val holder = parentGridRecycle?.findViewHolderForAdapterPosition(page)
            SPlog.d(TAG, " postRunnable isFastScrollActivated $isFastScrollActivated")
            holder?.itemView?.requestFocus()

            if (holder is StbTvParentHolder) {
                holder.setSelectedItemFocused(channelItem)
            }
        }
    }

    /**
     * Handles keys on channel items inside a row. Keys are swallowed while the grid scrolls, and
     * presses less than 150 ms apart are dropped: a press at 1000 ms is kept, one at 1100 ms is
     * dropped, one at 1160 ms is kept.
     */
    private var onChannelItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                lastFocusChangeTime = System.currentTimeMillis()
                return true
            }

            if (event.action == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - lastFocusChangeTime < 150L) {
                    return true
                } else {
                    lastFocusChangeTime = System.currentTimeMillis()
                }
            }

            // Right from the last column moves to the page indicator: a child index of 3 gives 4
            // rem 4 == 0. The same happens when no visible item lies to the right. The key is
            // consumed either way, and focus only moves when there is more than one row and the
            // grid holds focus.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_UP) return true

                val viewGroup = v?.parent as? ViewGroup
                val indexOfNextView = viewGroup?.indexOfChild(v)?.plus(1)
                val hasVisibleNextItem =
                    indexOfNextView != null && viewGroup != null && viewGroup.childCount > indexOfNextView && viewGroup[indexOfNextView].visibility == View.VISIBLE

                // the last column of a row, or no visible item to the right
                if ((viewGroup?.indexOfChild(v)?.plus(1)?.rem(4) == 0)
                    || !hasVisibleNextItem
                ) {
                    if (parentGridAdapter!!.itemCount > 1 && parentGridRecycle != null && parentGridRecycle!!.hasFocus()) {
                        pageIndicator?.showPageIndicator()
                        pageIndicator?.requestFocusOnSelectedPage()
                    }
                    return true
                }
            }

            // Page up scrolls but is not consumed, so the later checks are skipped and false is
            // returned.
            if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                if (event.action == KeyEvent.ACTION_UP) return true

                parentGridRecycle?.direction = View.FOCUS_UP
                parentGridRecycle?.needUseFullRect = true
                switchPageSmoothTypePageUp()
            }

            // If the holder of the last fully visible row can move focus up inside its own page,
            // false lets the framework do it. Otherwise row 0 sends focus to the back button, and
            // any other row scrolls up and returns what switchPageSmoothTypePageUp returns.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.action == KeyEvent.ACTION_UP) return true

                parentGridRecycle?.direction = View.FOCUS_UP

                val mess: StbTvParentHolder? =
                    (parentGridRecycle?.findViewHolderForAdapterPosition(
                        parentGridRecycle?.lastCompleteVisiblePosition ?: RecyclerView.NO_POSITION
                    ))
                            as? StbTvParentHolder

                return !(mess != null && mess.isNextFocusInSamePage(View.FOCUS_UP)) && (if (parentGridRecycle?.lastCompleteVisiblePosition == 0) {
                    backButton?.requestFocus()
                    true
                } else {
                    switchPageSmoothTypePageUp()
                })
            }

            // Like page up, page down scrolls but is not consumed.
            if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (event.action == KeyEvent.ACTION_UP) return true

                parentGridRecycle?.direction = View.FOCUS_DOWN
                parentGridRecycle?.needUseFullRect = true
                switchPageSmoothTypePageDown()
            }

            // Down moves within the page when the holder allows it. On the last row it is consumed
            // so focus stays; otherwise it scrolls down, which always returns true.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.action == KeyEvent.ACTION_UP) return true

                parentGridRecycle?.direction = View.FOCUS_DOWN

                val mess: StbTvParentHolder? =
                    (parentGridRecycle?.findViewHolderForAdapterPosition(
                        parentGridRecycle?.lastCompleteVisiblePosition ?: RecyclerView.NO_POSITION
                    ))
                            as? StbTvParentHolder

                return !(mess != null && mess.isNextFocusInSamePage(View.FOCUS_DOWN)) && (((mess != null) && (mess.adapterPosition == parentGridAdapter!!.itemCount - 1)) || (switchPageSmoothTypePageDown()))
            }

            return false
        }
    }

    /**
     * Moves focus from the indicator back into the grid. The shimmer is hidden first so the grid
     * is visible and focusable again; then a zero-width rect at the right edge of the last visible
     * row, with the height of the focused indicator child, lets FocusFinder pick the nearest item
     * to its left, falling back to the grid itself.
     */
    private fun simulateFocusChangingFromIndicatorToGrid() {
        val rect = Rect()

        fsnCancelTimer?.cancel()
        hideShimmer()

        if (pageIndicator?.root?.hasFocus() == true) {
            val focusedChild = pageIndicator?.root?.focusedChild
            rect.bottom = focusedChild?.bottom ?: 0
            rect.top = focusedChild?.top ?: 0

            // Posted so the search runs after the layout pass from hideShimmer's scrollToPosition.
            parentGridRecycle?.post {
                val lastView =
                    parentGridRecycle?.let {
                        it.findViewHolderForAdapterPosition(
                            it.lastVisiblePosition
                        )
                    }

                val nextLeft: View? = if (lastView != null) {
                    rect.left = lastView.itemView.right
                    rect.right = lastView.itemView.right

                    val nextFocusLeft = FocusFinder.getInstance()
                        .findNextFocusFromRect(lastView.itemView as ViewGroup, rect, View.FOCUS_LEFT)

                    nextFocusLeft
                } else null

                if (nextLeft != null) {
                    nextLeft.requestFocus()
                } else {
                    parentGridRecycle?.requestFocus()
                }

                pageIndicator?.hideIndicator()
            }
        } else {
            pageIndicator?.hideIndicator()
        }
    }

    /**
     * Gives the adapter the selected channel's position, or 0 when nothing is selected or the
     * position is negative.
     */
    private var getPurposePositionLambda: (() -> Int)? = {
        val nowSelectionChannelItem = viewModel.model.selectedChannelItem
        val purposePosition = if (nowSelectionChannelItem == null) {
            0
        } else {
            viewModel.getChannelItemPosition(nowSelectionChannelItem)
        }

        if (purposePosition >= 0) purposePosition else 0
    }

    /**
     * Before the keyboard opens the indicator is hidden and a pending fast scroll is stopped; the
     * keyboard starts with the current search string.
     */
    private var searchBtnClickListener: View.OnClickListener = View.OnClickListener {
        pageIndicator?.hideIndicatorManually()
        cancelShimmer()

        onBigKeyboardListener?.let {
            keyboardControl?.showKeyboard(
                it,
                viewModel.model.searchString ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.search_header) ?: "",
                false
            )
        }
    }

    /**
     * Only stops fsnTimer and hides the shimmer view; grid visibility, focusability and the
     * running flags are reset in hideShimmer.
     */
    private fun cancelShimmer() {
        fsnTimer?.cancel()
        shimmerContainer?.visibility = View.GONE
    }

    /**
     * Fast scroll may start only when focus is in the grid, or on the indicator while the grid has
     * at least one row.
     */
    private fun isShimmerNeeded(): Boolean {
        return parentGridRecycle?.hasFocus() == true ||
                (pageIndicator?.hasFocus() == true && parentGridAdapter != null && parentGridAdapter!!.itemCount > 0)
    }

    /**
     * Milliseconds a vertical key must be held before fast scroll starts.
     */
    private val fastScrollNavigationDelay = 2500L
    
    /**
     * Milliseconds after the last release before fast scroll ends.
     */
    private val fastScrollSwitchOffDelay = 2000L
    

    /**
     * Tick interval in milliseconds for both timers.
     */
    private val tickStepForChannelInput = 100L
    
    private fun fsnTimer(checkTime: Long, tick: Long) = object : CountDownTimer(checkTime, tick) {
        override fun onTick(p0: Long) {}
        // itemsCount is the index of the last row, so with 5 rows it is 4, and fast scroll is
        // skipped while the indicator is on page 4 or page 0, or when there are fewer than two
        // rows. Otherwise the grid is hidden and blocked from focus, the shimmer starts and the
        // indicator takes focus.
        override fun onFinish() {
            val itemsCount = if (parentGridAdapter == null) 0 else (parentGridAdapter!!.itemCount - 1)
            if (pageIndicator?.selectedPage == itemsCount) return

            if (pageIndicator?.selectedPage == 0 || itemsCount <= 0) return

            isFastScrollActivated = true
            router?.hideNavigationBar()

            parentGridRecycle?.visibility = View.GONE
            parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            shimmerContainer?.visibility = View.VISIBLE
            shimmerContainer?.startShimmer()
            pageIndicator?.showPageIndicator()
            pageIndicator?.requestFocusOnSelectedPage()
        }
    }

    internal var pageIndicator: PageIndicator? = null
    private fun fsnCancelTimer(checkTime: Long, tick: Long) = object : CountDownTimer(checkTime, tick) {
        // Each tick marks the switch-off as running, so onKeyEvent does not start it again on the
        // next release.
        override fun onTick(p0: Long) {
            isFsnCancelTimerRunning = true
        }
        override fun onFinish() {
            hideShimmer()
        }
    }

    internal var shimmerContainer: ShimmerFrameLayout? = null
    /**
     * Undoes fast scroll: the grid is shown and focusable again, the shimmer stops, and the grid
     * jumps to the page the indicator chose before isFastScrollActivated is cleared.
     */
    internal fun hideShimmer() {
        isFsnCancelTimerRunning = false
        parentGridRecycle?.visibility = View.VISIBLE
        parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        shimmerContainer?.visibility = View.GONE
        shimmerContainer?.stopShimmer()
        pageIndicator?.selectedPage?.let {
            parentGridRecycle?.scrollToPosition(it)
        }

        isFastScrollActivated = false
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        // The button shows the current search string.
        searchBtn?.text = viewModel.model.searchString
        setUpBigKeyboardListener()
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // A non-empty word shows the spinner, updates both labels, empties the adapter and
            // asks the model for a SEARCH with the new word; the keyboard is hidden whether or not
            // the word was empty.
            override fun onBigKeyboardSubmit(searchWord: String) {
                if (searchWord.isNotEmpty()) {
                    SPlog.d("Search", " Search: $searchWord")
                    progressBarView?.visibility = View.VISIBLE

                    searchBtn?.text = searchWord
                    pageName?.text = resources.getString(R.string.mobile_vod_search_search_result_header, searchWord)
                    parentGridAdapter?.clearData()
                    searchBtn?.requestFocus()
                    viewModel.onAction(
                        TvAction.UpdateModelAction(
                            TvModel.GlobalTvModelState.SEARCH,
                            null,
                            null,
                            searchWord,
                            NavigationItems.TV_SEARCH,
                            true,
                            false,
                            true
                        ) 
                    )
                }

                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * When the overlay's input timer ends, the typed digits are looked up as a channel number.
     */
    private var qcsEventListener: QCSEventListener = object : QCSEventListener {
        override fun onFinishTimer(findNumber: String) {
            foundChannelByChannelNumber(findNumber)
        }
    }

    /**
     * An empty string just closes the overlay. toInt throws NumberFormatException for a string
     * that is not a valid Int, for example one with too many digits.
     */
    private fun foundChannelByChannelNumber(number: String) {
        if (number.isNotEmpty()) {
            viewModel.onAction(TvAction.RequestChannelByNumber(number.toInt(), false, false))
        } else {
            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
        }
    }

    /**
     * Uses the same row calculation as scrollToSelection but always focuses the channel, then
     * selects its page and closes the overlay.
     */
    private fun moveToChannel(channelItem: ChannelItem) {
        val chanelPositionInAdapter = viewModel.getChannelItemPosition(channelItem)
        val page =
            getPageByPosition(chanelPositionInAdapter, 16)

        parentGridRecycle?.scrollToPosition(page)
        focusSelectedChannel(channelItem, page)
        pageIndicator?.selectPage(page)
        pageIndicator?.showPageIndicator()
        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
    }

    private var onSelectedPageChanged: PageIndicator.OnIndicatorEventListener = object : PageIndicator.OnIndicatorEventListener {
        // Picking a page scrolls the grid to it, except during fast scroll, where hideShimmer does
        // the scroll at the end.
        override fun onSelectedPage(selectedPage: Int) {
            if (isFastScrollActivated) return

            SPlog.d(TAG, "page:$selectedPage")
            parentGridRecycle?.scrollToPosition(selectedPage)
        }

        // During fast scroll hiding is deferred with planHide; otherwise focus goes back to the
        // grid.
        override fun onHideEvent() {
            if (isFastScrollActivated) {
                pageIndicator?.planHide()
            } else {
                simulateFocusChangingFromIndicatorToGrid()
            }
        }
    }

    /**
     * Shared by the back and search buttons. Up on a focused button shows the navigation bar, down
     * is blocked while the grid is not visible, and right is consumed on the search button so
     * focus stays there.
     */
    private val topItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (v.hasFocus()) {
                        router?.showNavigationBar()
                        return true
                    }
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (parentGridRecycle?.visibility != View.VISIBLE) return true
            }

            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && v.id == searchBtn?.id
        }
    }

    /**
     * Must run after initViews, which sets pageIndicator.
     */
    private fun setUpPageIndicator() {
        pageIndicator?.indicatorEventListener = onSelectedPageChanged
    }

    /**
     * Stops both timers and resets their flags, leaves fast scroll if it is active, and removes
     * the adapter's position lambda before the fragment stops.
     */
    override fun onStop() {
        isSkipViewCreated = true

        fsnTimer?.cancel()
        isFsnTimerRunning = false
        isFsnCancelTimerRunning = false
        fsnCancelTimer?.cancel()
        if (isFastScrollActivated) hideShimmer()

        parentGridAdapter?.getPurposePositionLambda = null
        pageIndicator?.hideIndicatorManually()
        super.onStop()
    }

    override fun onResume() {
        // Scrolls back to the selected channel before super.onResume whenever the flag is set.
        if (isSkipViewCreated) scrollToSelection()
        super.onResume()
    }

    /**
     * Empties the adapter and detaches the overlay listener before the view goes away.
     */
    override fun onDestroyView() {
        parentGridAdapter?.clearData()
        qcsSystem?.setEventListener(null)
        super.onDestroyView()
    }

    /**
     * Releases the TV subcomponent that onCreate injected from, after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseTvComponent()
    }

    companion object {
        /**
         * Tag used for this fragment's log lines.
         */
        private const val TAG = "StbTvFragment"
    }
}
