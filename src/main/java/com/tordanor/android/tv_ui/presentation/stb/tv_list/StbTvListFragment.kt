/*
 * Shows the TV channel list as a paged grid, where each adapter position is one page of channel
 * items, with a page indicator, a quick channel selection overlay for number keys, and a search
 * keyboard. A RefreshModelEvent from the view model calls startObserve. The channel list LiveData
 * then fills the adapter, whose paging listener requests page content through TvAction, and page
 * results flow back to mark those pages loaded. Keys reach onKeyEvent from the handler layout and
 * from the router's outside event manager, while grid items use their own key listener for paging
 * and focus moves. Holding up or down for a while switches to a fast scroll mode: the grid is
 * hidden behind a shimmer and focus moves to the page indicator until the keys are released and a
 * second timer ends the mode.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.checkOKBtn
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
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel
import com.tordanor.android.tv_ui.presentation.stb.buildFragmentContainer
import com.tordanor.android.tv_ui.presentation.stb.buildGridRecycleView
import com.tordanor.android.tv_ui.presentation.stb.buildNoChannelsView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.StbTvParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.StbTvParentHolder
import com.tordanor.android.tv_ui.presentation.stb.di.StbTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent

import javax.inject.Inject

import kotlinx.coroutines.cancelChildren

/**
 * Injection must run in onCreate before super, views are built in onViewCreated, and observers are
 * attached only after a model refresh event.
 */
class StbTvListFragment : StbBaseMvvmFragment<StbTvViewModel>() {

    /**
     * Its LiveData drives timerObserver, which is attached in startObserve with the view lifecycle
     * owner.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Every adapter position is one page. The view is created in setUpParentGridRecycle and only
     * attached to fragmentContainer at the end of initViews.
     */
    internal var parentGridRecycle: PageRecyclerView? = null
    internal var parentGridAdapter: StbTvParentAdapter? = null
    private var parentLayout: FlexboxLayout? = null
    /**
     * Built in code. It stacks the grid, the progress bar and the no-channels text in that order.
     * When it is not visible, DPAD_DOWN from the top buttons is swallowed, and it takes focus on
     * every resume.
     */
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var progressBarView: ProgressBar
    private lateinit var noChannelsView: TextView
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    private lateinit var searchViewBtn: AppCompatImageButton
    private lateinit var topMenuContainer: ConstraintLayout

    /**
     * Only the holder at the first completely visible position is rebound, so each timer tick
     * refreshes just the page on screen. With no such position, -1 is used, and nothing is rebound
     * unless both a holder and an item are found.
     */
    private val timerObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")
        val visiblePosition: Int = parentGridRecycle?.firstCompleteVisiblePosition ?: -1
        val holder = (parentGridRecycle?.findViewHolderForAdapterPosition(visiblePosition) as? StbTvParentHolder)
        val item = parentGridAdapter?.getItemByPosition(visiblePosition)
        if (item != null) {
            holder?.bind(item)
        }
    }

    /**
     * Shared by the back and search buttons. Up on a focused button opens the navigation bar. Down
     * is swallowed while the grid container is hidden. The back button passes other keys on while
     * the search button is visible. Otherwise only DPAD_RIGHT is consumed, which keeps focus from
     * moving right.
     */
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            if (v.hasFocus()) {
                getRouter()?.showNavigationBar()
                return@OnKeyListener true
            }
        }

        // This check ignores the key action, so both press and release are swallowed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (fragmentContainer.visibility != View.VISIBLE) {
                return@OnKeyListener true
            }
        }

        if (v.id != searchViewBtn.id && searchViewBtn.visibility == View.VISIBLE) {
            return@OnKeyListener false
        }

        return@OnKeyListener keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    }

    /**
     * Passes every key the handler layout dispatches to onKeyEvent and returns its result.
     */
    private val tvKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            val keyCode = event.keyCode
            return onKeyEvent(event, keyCode)
        }
    }

    /**
     * Starts true, is cleared in onViewCreated and is set again in onStop. onResume scrolls to the
     * selection only when it is true, that is, on a resume that follows a stop without a new view.
     * After a fresh view, the channel list observer does the scrolling instead.
     */
    private var isSkipViewCreated = true

    /**
     * Registers the manager with the router so the router can forward keys, back presses and stop
     * requests to this fragment.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun onResetLastSelectionLogic() {
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
                // The Boolean result of onKeyEvent is dropped here, because this callback returns
                // Unit.
                this@StbTvListFragment.onKeyEvent(event, keyCode)
            }

            override fun onStopLogicForExternalMoving(nextItem: NavigationItems) {
                super.onStopLogicForExternalMoving(nextItem)
                SPlog.d("event", " setStubStrategy ")
                // The view model switches to its stub strategy, then cancels the children of
                // viewModelScope. Running page and channel requests stop, but the scope itself
                // stays usable for later launches.
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onBackPressed(): Boolean {
                this@StbTvListFragment.onBackPressed()
                // Always reports the back press as handled. The actual navigation is left to the
                // view model through OnBackAction.
                return true
            }
        })
        getOutSideEventManager()?.let { getRouter()?.setOutSideEventListener(it) }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_LIST
    }

    override fun provideViewModel(): StbTvViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_tv_fragment
    }

    /**
     * The casts throw if the application or its sub components are not of these types. Injection
     * happens before super.onCreate so that injected fields are already set when the base class
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appSettings = activity?.application as AppTordanor
        ((appSettings.getSubComponents().getTvComponent() as TvSubComponent).provideStbComponent() as StbTvFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared here so that the first onResume after a new view does not scroll before any data
        // exists.
        isSkipViewCreated = false
        initViews(view)
        setUpBigKeyboardListener()
        // The timers are created only after initViews has set up the views they touch. They are
        // started and stopped from onKeyEvent.
        fsnTimer = fsnTimer(fastScrollNavigationDelay, tickStepForChannelInput)
        fsnCancelTimer = fsnCancelTimer(fastScrollSwitchOffDelay, tickStepForChannelInput)
        // Raises the indicator above its siblings so it is drawn over the grid.
        pageIndicator.bringToFront()

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvEvent.RefreshScreenEvent) {
                    // A refresh that targets another navigation item means the screen itself must
                    // change.
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        // Detached first so that no further events reach this fragment while the
                        // router moves away.
                        viewModel.setUiActionChangeListener(null)
                        setGoingAnotherFeature(false)
                        val router = getRouter()
                        router?.moveTo(event.value, false)
                    } else {
                        // For this screen, the old grid contents are dropped and the title is
                        // refreshed. Data comes back through a later model event.
                        parentGridAdapter?.clearData()
                        pageName?.text = viewModel.model.selectedCategory.name
                        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                    }
                } else if (event is TvEvent.RefreshModelEvent) {
                    pageName?.text = viewModel.model.selectedCategory?.showedName(
                            allCategoryName = view.context.getString(R.string.all_category_caption),
                            otherCategoryName = view.context.getString(R.string.others_category_caption),
                            featuredCarouselTVCategoryName = context?.getString(R.string.featured_carousel_tv_channels_caption))
                    // observe only while the fragment still has a view
                    if (this@StbTvListFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })

        // Runs after the listener above is set, so events caused by the initial action can be
        // received.
        doInitialAction()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews(view: View) {
        // The order matters. The container and the grid are created before the views are added,
        // and the grid, progress bar and no-channels text go into the container last, so later
        // children draw above earlier ones.
        parentLayout = view.findViewById(R.id.stb_tv_fragment_flexbox)
        shimmerContainer = view.findViewById<View>(R.id.shimmer_layout) as ShimmerFrameLayout
        topMenuContainer = view.findViewById(R.id.tv_live_list_fragment_top_menu_container)
        pageName = view.findViewById(R.id.tv_live_list_fragment_page_name)

        backButton = view.findViewById<AppCompatImageButton>(R.id.tv_live_list_fragment_back_button)
        backButton?.setOnClickListener(onBackClickListener)
        backButton?.setOnKeyListener(topItemKeyListener)

        // context!! throws if the fragment is not attached.
        fragmentContainer = buildFragmentContainer(context!!)
        noChannelsView = buildNoChannelsView(context!!)
        // The container is passed only for layout params. The view is not attached here; it is
        // added at the end of this method.
        progressBarView = layoutInflater.inflate(R.layout.stb_progress_bar_layout, fragmentContainer, false) as ProgressBar

        pageIndicator = view.findViewById(R.id.stb_tv_page_indicator)

        parentLayout?.addView(fragmentContainer)
        parentLayout?.clipToOutline = false
        setUpParentGridRecycle()
        setUpPageIndicator()

        searchText = view.findViewById(R.id.stb_tv_top_tv_menu_search_text)
        searchViewBtn = view.findViewById(R.id.stb_tv_top_tv_menu_search_btn)
        searchViewBtn.setOnKeyListener(topItemKeyListener)
        searchViewBtn.setOnClickListener(searchBtnClickListener)

        qcsSystem = view.findViewById(R.id.quick_channel_selection_container)
        qcsSystem?.setEventListener(qcsEventListener)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_handler_key)
        // From here on, keys dispatched by this layout go to onKeyEvent through tvKeyListener.
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(tvKeyListener)

        fragmentContainer.addView(parentGridRecycle)
        fragmentContainer.addView(progressBarView)
        fragmentContainer.addView(noChannelsView)
    }

    private fun startObserve() {
        // Old observers are removed first, so repeated RefreshModelEvents do not stack duplicate
        // observers. The timer observer is not removed, but LiveData ignores a repeated observe
        // call with the same observer and owner.
        viewModel.linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkChannelPageResultLiveData()?.removeObservers(viewLifecycleOwner)
        viewModel.linkSingleChannelLiveData().removeObservers(viewLifecycleOwner)
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)

        // A null list is ignored. An empty list shows the no-items state, but it is still
        // submitted so the adapter and the indicator reflect zero pages.
        viewModel.linkTvChannelsLiveData().observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {

                if (list.isNotEmpty()) {
                    progressBarView.visibility = View.GONE
                    parentGridRecycle?.visibility = View.VISIBLE
                } else {
                    setUpNoItemsState()
                }


                // The adapter asks for pages lazily. Each request converts the page number to a
                // start position using tvPageSize and forwards the validating key, so the result
                // can be matched to the request.
                parentGridAdapter?.submitList(list, object : SimplePagingEventListener {
                    override fun doLoad(page: Int, validatingKey: Int) {
                        val start = getStartPagePositionSubStyled(page, viewModel.model.tvPageSize)
                        viewModel.onAction(TvAction.RequestPageContentForCategories(start, false, validatingKey, false, viewModel.model.globalTvState.type))
                    }
                }, 0, viewModel.model.tvPageSize)

                // The page count is derived from the list size and tvPageSize.
                pageIndicator.refreshPagesCount(list.size, viewModel.model.tvPageSize)
                // Runs after every list emission, so the grid jumps back to the selected channel
                // each time new data arrives.
                scrollToSelection()
            }
        })

        // The first element of the result triple is taken as the page to mark loaded, and the
        // third is passed along with it.
        viewModel.linkChannelPageResultLiveData()?.observe(viewLifecycleOwner, Observer { data ->
            parentGridAdapter?.updatePageState(data.first, PageState.LOADED, data.third)
        })

        // This answers a lookup by channel number. A null result tells the quick selection overlay
        // that the lookup failed. Otherwise the grid moves to the found channel.
        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, Observer { data ->
            if (data == null) {
                qcsSystem?.failedActionForFoundChannelForQCS()
            } else {
                moveToChannel(data.second)
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
            }
        })
    }

    /**
     * Scrolls to the channel's page, posts a focus request for that channel, syncs the indicator,
     * and closes the quick selection overlay.
     */
    private fun moveToChannel(channelItem: ChannelItem) {
        // Grid adapter positions are pages. The channel index is mapped with 16 channels per page
        // here, while page loads use tvPageSize.
        val purposePage = getPageByPosition(viewModel.getChannelItemPosition(channelItem), 16)
        // scrollToPosition places the page at once. The focus request in focusSelectedChannel is
        // posted, so it runs after that layout.
        parentGridRecycle?.scrollToPosition(purposePage)
        focusSelectedChannel(channelItem, purposePage)
        pageIndicator.selectPage(purposePage)
        pageIndicator.showPageIndicator()
        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
    }

    /**
     *
     *
     * FIELDS FOR FAST SCROLLING
     *
     *
     */
    internal lateinit var pageIndicator: PageIndicator
    /**
     * Title text. It shows the selected category name and is updated on each refresh event.
     */
    private var pageName: AppCompatTextView? = null
    private var qcsSystem: AtbQCSSystem? = null
    private var backButton: AppCompatImageButton? = null
    private lateinit var searchText: TextView
    private var shimmerContainer: ShimmerFrameLayout? = null
    /**
     * Fires after an up or down key has been held for fastScrollNavigationDelay and switches into
     * fast scroll mode.
     */
    private var fsnTimer: CountDownTimer? = null
    /**
     * Started on key release while the grid is hidden. When it finishes, hideShimmer ends fast
     * scroll.
     */
    private var fsnCancelTimer: CountDownTimer? = null
    /**
     * 2500 ms of holding up or down before fast scroll starts.
     */
    private val fastScrollNavigationDelay = 2500L
    /**
     * 2000 ms after the last release before the grid comes back.
     */
    private val fastScrollSwitchOffDelay = 2000L
    private val tickStepForChannelInput = 100L
    /**
     * True from fsnTimer.onFinish until hideShimmer. While it is true, indicator page changes do
     * not scroll the grid, and DPAD_LEFT cannot leave the indicator.
     */
    var isFastScrollActivated = false
    /**
     * Keeps a held key, which sends repeated ACTION_DOWN events, from restarting fsnTimer. This
     * way the delay counts from the first press.
     */
    private var isFsnTimerRunning = false
    internal var isFsnCancelTimerRunning = false
    /**
     * Timestamp used by the grid item key listener to drop key presses that come closer than 150
     * ms apart.
     */
    private var lastFocusChangeTime: Long = 0


    /**
     * Moves focus from the indicator back into the grid at the row nearest the focused indicator
     * dot. Any pending cancel timer is stopped and fast scroll is ended first, so the grid is
     * visible and on the selected page before the focus search.
     */
    private fun simulateFocusChangingFromIndicatorToGrid() {
        val rect = Rect()

        fsnCancelTimer?.cancel()
        hideShimmer()

        // Without indicator focus there is nothing to map, so the indicator is only hidden.
        if (pageIndicator.root.hasFocus()) {
            val view = pageIndicator.root.focusedChild
            rect.bottom = view.bottom
            rect.top = view.top

            // Posted so that the lookup runs after hideShimmer's scroll has been laid out.
            parentGridRecycle?.post(Runnable {
                val focusableViewHolder = parentGridRecycle?.findViewHolderForAdapterPosition(parentGridRecycle?.lastVisiblePosition ?: RecyclerView.NO_POSITION)
                var focusableView: View? = null
                if (focusableViewHolder != null) {
                    rect.left = focusableViewHolder.itemView.right
                    rect.right = focusableViewHolder.itemView.right
                    // A zero-width rect on the right edge of the page, spanning the focused dot's
                    // top and bottom, is searched leftward. This picks the item in that page
                    // closest to the dot's row.
                    focusableView = FocusFinder.getInstance().findNextFocusFromRect(focusableViewHolder.itemView as ViewGroup, rect, View.FOCUS_LEFT)
                }
                if (focusableView != null) {
                    focusableView.requestFocus()
                } else {
                    // Falls back to letting the grid choose its own focus when no holder or item
                    // is found.
                    parentGridRecycle?.requestFocus()
                }
                pageIndicator.hideIndicator()
            })
        } else {
            pageIndicator.hideIndicator()
        }
    }

    /**
     * When this timer finishes, it enters fast scroll unless the indicator is on the first or last
     * page or there is at most one page. For example, with itemCount 3, countOfPages is 2, so only
     * selectedPage 1 enters the mode. With itemCount 1, countOfPages is 0 and the method returns.
     */
    private fun fsnTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                val countOfPages = (parentGridAdapter?.itemCount ?: 0) - 1
                if ((pageIndicator.selectedPage == countOfPages) or (pageIndicator.selectedPage == 0) or (countOfPages <= 0)) return
                isFastScrollActivated = true
                getRouter()?.hideNavigationBar()
                parentGridRecycle?.visibility = View.GONE
                // Blocking descendants keeps focus out of the hidden grid. Focus is then placed on
                // the indicator's selected page, which receives the next up and down keys.
                parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                shimmerContainer?.visibility = View.VISIBLE
                shimmerContainer?.startShimmer()
                pageIndicator.showPageIndicator()
                pageIndicator.requestFocusOnSelectedPage()
            }
        }
    }

    /**
     * onTick keeps isFsnCancelTimerRunning true while the countdown runs, so a second release does
     * not restart it. A new key press cancels it in onKeyEvent and keeps fast scroll alive.
     */
    private fun fsnCancelTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                isFsnCancelTimerRunning = true
            }

            override fun onFinish() {
                hideShimmer()
            }
        }
    }

    /**
     * Ends fast scroll. It restores the grid and its focusability, stops the shimmer, and scrolls
     * to the indicator's selected page, so the grid shows the page chosen during fast scroll.
     */
    internal fun hideShimmer() {
        isFsnCancelTimerRunning = false
        parentGridRecycle?.visibility = View.VISIBLE
        parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        shimmerContainer?.visibility = View.GONE
        shimmerContainer?.stopShimmer()
        parentGridRecycle?.scrollToPosition(pageIndicator.selectedPage)
        isFastScrollActivated = false
    }

    /**
     * Evaluated on each up or down key. A focused grid always qualifies, and a focused indicator
     * qualifies only when there is at least one page.
     */
    private fun isShimmerNeeded(): Boolean {
        return when {
            parentGridRecycle?.hasFocus() == true -> true
            pageIndicator.hasFocus() -> parentGridAdapter?.itemCount ?: 0 > 0
            else -> false
        }
    }

    private val qcsEventListener = object : QCSEventListener {
        override fun onFinishTimer(number: String) {
            moveToByChannelNumber(number)
        }
    }

    /**
     * Empty input just closes the overlay. Otherwise the text is parsed with toInt, which throws
     * on anything that is not a decimal Int, and the channel lookup result arrives through
     * linkSingleChannelLiveData.
     */
    private fun moveToByChannelNumber(number: String) {
        if (number.isNotEmpty()) {
            val num = number.toInt()
            viewModel.onAction(TvAction.RequestChannelByNumber(num, false, false))
        } else qcsSystem?.clearAndHideQuickChannelSelectionLayout()
    }

    /**
     * The sections run in a fixed order: quick selection filtering, fast scroll timers, back,
     * indicator keys, a gate that blocks keys while scrolling, then digits and OK. A section that
     * returns stops the later ones; the others fall through to the final false.
     */
    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        /**
         *
         * ***************************************
         *  QUICK CHANNEL SELECTION logic
         * ***************************************
         */
        if (qcsSystem != null && qcsSystem!!.visibility == View.VISIBLE) {
            // While the overlay is visible, every key except digits, OK and back is consumed, so
            // focus cannot move underneath it.
            if (!isValidKeyForNumberKeyboard(keyCode)
                    && !checkOKBtn(keyCode)
                    && keyCode != KeyEvent.KEYCODE_BACK) {
                return true
            }
        }

        /**
         *
         * ***************************************
         *  FSN Handler logic
         * ***************************************
         */

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {

            // Captured before any timer or focus change below, so it reflects where focus was at
            // the moment of the key event.
            val isShimmerNeeded = isShimmerNeeded()

            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    // One shimmer direction value is used for up keys and another for down keys,
                    // so the animation follows the scroll direction.
                    shimmerContainer?.setShimmerDirection(1)
                } else {
                    shimmerContainer?.setShimmerDirection(3)
                }

                //Starting FSN timer logic
                fsnCancelTimer?.cancel()
                isFsnCancelTimerRunning = false
                if (!isFsnTimerRunning && isShimmerNeeded) {
                    SPlog.d("FSN", "FSN timer start")
                    fsnTimer?.start()
                    isFsnTimerRunning = true
                }

                // Page up and down are handled here only when focus is outside the grid and the
                // indicator, for example on the top menu. The grid's own item listener handles
                // them otherwise.
                if (isGridNeedFocus()) {
                    when(keyCode) {
                        KeyEvent.KEYCODE_PAGE_UP -> {
                            parentGridRecycle?.direction = RecyclerView.FOCUS_UP
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageUp()
                        }
                        KeyEvent.KEYCODE_PAGE_DOWN -> {
                            parentGridRecycle?.direction = RecyclerView.FOCUS_DOWN
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageDown()
                        }
                    }
                }
                // Presses always continue to normal dispatch, so focus can still move.
                return false
            } else {
                // A release stops the pending entry into fast scroll. If the grid is hidden
                // because fast scroll is on, the 2000 ms cancel timer starts instead. Releases
                // then fall through to the later sections.
                fsnTimer?.cancel()
                isFsnTimerRunning = false


                //Stopping FSN timer logic
                if (!isFsnCancelTimerRunning && parentGridRecycle?.visibility == View.GONE) {
                    SPlog.d("FSN", "FSN timer cancel start")
                    fsnCancelTimer?.start()
                }
            }
        }

        /**
         *
         * ***************************************
         *  BACK BUTTON HANDLER
         * ***************************************
         */

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Quick Channel Selection Handler
            if (qcsSystem != null && qcsSystem!!.visibility == View.VISIBLE) {
                // Back acts on release and its press is only consumed. The first back closes the
                // overlay, the next moves focus to the search button, and only a back from the top
                // menu sends OnBackAction.
                if (event.action != KeyEvent.ACTION_DOWN) {
                    qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                }
                return true
            }
            if (!topMenuContainer.hasFocus()) {
                if (event.action != KeyEvent.ACTION_DOWN) {
                    searchViewBtn.requestFocus()
                }
                return true
            } else {
                if (event.action != KeyEvent.ACTION_DOWN) {
                    onBackPressed()
                }
                return true
            }
        }

        /**
         *
         * ***************************************
         *  INDICATOR FOCUS logic
         * ***************************************
         */
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Release is consumed. During fast scroll the indicator keeps focus. Otherwise, left
            // from the indicator returns focus to the grid, and left elsewhere falls through.
            when {
                event.action == KeyEvent.ACTION_UP -> return true
                isFastScrollActivated && pageIndicator.hasFocus() -> return true
                pageIndicator.hasFocus() -> {
                    simulateFocusChangingFromIndicatorToGrid()
                    return true
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && pageIndicator.hasFocus()) {
            when {
                event.action == KeyEvent.ACTION_UP -> return true
                else -> {
                    // Confirming on the indicator hides it and returns focus to the grid at the
                    // matching row.
                    pageIndicator.hideIndicatorManually()
                    simulateFocusChangingFromIndicatorToGrid()
                    return true
                }
            }
        }

        // Every key that reaches this point is consumed while the grid is missing or still
        // scrolling, including digits and OK.
        if (parentGridRecycle == null || parentGridRecycle!!.scrollState != RecyclerView.SCROLL_STATE_IDLE) return true

        //number keys go to the quick channel selection
        if (isValidKeyForNumberKeyboard(keyCode)) {
            // Digits act on release. The press is only consumed.
            if (event.action == KeyEvent.ACTION_DOWN) {
                return true
            }
            // KEYCODE_DEL, when accepted as a number key, is ignored unless the overlay is already
            // open, so delete cannot open an empty overlay.
            if ((qcsSystem == null || qcsSystem!!.visibility != View.VISIBLE)
                    && keyCode == KeyEvent.KEYCODE_DEL) {
                return true
            }
            qcsSystem?.showQuickChannelSelectionLayout()
            // The release is forwarded to the overlay, and then the method continues to the OK
            // check below.
            qcsSystem?.onKeyEvent(event)
        }

        if (checkOKBtn(keyCode)) {
            if (qcsSystem != null && qcsSystem!!.visibility == View.VISIBLE) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    return true
                }
                if (qcsSystem != null && qcsSystem!!.visibility == View.VISIBLE) {
                    // OK on release calls stopTimer on the visible overlay, and its press is only
                    // consumed.
                    qcsSystem?.stopTimer()
                    return true
                }
            }
        }

        return false
    }

    ///////////----- scroll  -----////////////
    private fun switchPageSmoothTypePageUp(): Boolean {

        if (view?.hasFocus() != true) {
            getRouter()?.hideNavigationBar()
        }

        val page = parentGridRecycle?.lastVisiblePosition ?: -1
        if (page > 0) {
            parentGridRecycle?.smoothScrollToPosition(page - 1)
        } else {
            if (parentGridRecycle != null && !parentGridRecycle!!.hasFocus()) parentGridRecycle!!.requestFocus()
        }

        return page > 0
    }

    /**
     * Scrolls one page forward from the first visible page, but only while that page is below
     * itemCount. It always returns true. The non-null assertion throws if the adapter was never
     * created.
     */
    private fun switchPageSmoothTypePageDown(): Boolean {
        if (view != null && !view!!.hasFocus()) getRouter()?.hideNavigationBar()

        val page = parentGridRecycle?.firstVisiblePosition ?: -1
        if (page < parentGridAdapter!!.itemCount) {
            parentGridRecycle?.smoothScrollToPosition(page + 1)
        }
        return true
    }
    ///////////----- scroll  -----////////////

    //////////- onBack button clicker logic -////////
    private fun onBackPressed() {
        viewModel.onAction(TvAction.OnBackAction)
    }

    /**
     * Used by the on-screen back button, and routes through the same OnBackAction as the remote's
     * back key.
     */
    private val onBackClickListener = View.OnClickListener {
        onBackPressed()
    }
    ///////////--- onBack button clicker logic ---//////////

    private fun setUpParentGridRecycle() {
        // Gives the adapter the index of the selected channel. It is 0 when nothing is selected or
        // when the lookup returns a negative index.
        val getPurposePositionLambda: () -> Int = {
            val selectedChannelItem = viewModel.model.selectedChannelItem
            var index = if (selectedChannelItem == null) 0 else viewModel.getChannelItemPosition(selectedChannelItem)
            if (index < 0) index = 0
            index
        }

        // The last argument enables EPG display. It is false when there is no feature checker.
        parentGridAdapter = StbTvParentAdapter(
                tvGridItemClickListener,
                onChannelItemKeyListener,
                getFeatureChecker()?.isEpgEnable() ?: false)
        // Cleared again in onStop, and set only here, when a new view creates a new adapter.
        parentGridAdapter?.getPurposePositionLambda = getPurposePositionLambda
        parentGridRecycle = buildGridRecycleView(context!!, parentGridAdapter!!)
        parentGridRecycle?.addOnScrollListener(onParentRecyclerViewScroll)
    }

    /**
     * An unblocked channel switches the model to the live player for the current category, with
     * TV_LIST as origin. A channel blocked by ACL shows a dialog instead, using an empty name when
     * the channel has none.
     */
    private val tvGridItemClickListener: (ChannelItem) -> Unit = { channelItem: ChannelItem ->
        if (!channelItem.channel.isBlockedByAcl) {
            viewModel.onAction(TvAction.UpdateModelAction(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
                    viewModel.model.selectedCategory, channelItem, null,
                    NavigationItems.TV_LIST, true, false, false))
        } else {
            DialogFactory.showContentBlocked(channelItem.channel.name ?: "", requireContext(), layoutInflater,
                    false, getViewFabric().getStbBaseViewPainter())
        }
    }

    /**
     * An index outside 0 until totalCountOfChannelItems resets to the first page without focusing
     * anything. A valid index scrolls to its page and focuses the channel. It returns early when
     * no adapter exists.
     */
    private fun scrollToSelection() {
        val selectedChannelItem = viewModel.model.selectedChannelItem

        val index = viewModel.getChannelItemPosition(selectedChannelItem)
        val maxAvailableItems = parentGridAdapter?.totalCountOfChannelItems ?: return
        if (index >= maxAvailableItems || index < 0) {
            parentGridRecycle?.scrollToPosition(0)
            pageIndicator.selectPage(0)
        } else {
            val page = getPageByPosition(index, 16)
            SPlog.d("StbTvFragment", "page1:$page")
            parentGridRecycle?.scrollToPosition(page)
            pageIndicator.selectPage(page)
            pageIndicator.showPageIndicator()
            if (selectedChannelItem != null) focusSelectedChannel(selectedChannelItem, page)
        }
    }

    /**
     * Posted so that the page holder exists after the preceding scroll. The page view takes focus
     * first, and then the holder moves focus to the channel inside it.
     */
    private fun focusSelectedChannel(channelItem: ChannelItem, page: Int) {
        val postRunnable = Runnable {
            val viewHolder = parentGridRecycle?.findViewHolderForAdapterPosition(page)
            SPlog.d("StbTvFragment", " postRunnable isFastScrollActivated " + isFastScrollActivated)
            viewHolder?.itemView?.requestFocus()
            (viewHolder as? StbTvParentHolder)?.setSelectedItemFocused(channelItem)
        }

        parentGridRecycle?.post(postRunnable)
    }

    /**
     * Returns true only when focus is outside both the grid and the indicator, the adapter has at
     * least one page, and the grid is visible.
     */
    private fun isGridNeedFocus(): Boolean {
        return when {
            parentGridRecycle?.hasFocus() == true || pageIndicator.hasFocus() -> false
            (parentGridAdapter?.itemCount ?: 0) <= 0 -> false
            parentGridRecycle?.visibility != View.VISIBLE -> false
            else -> true
        }
    }

    /**
     * The grid becomes INVISIBLE rather than GONE, so fast scroll release logic does not treat it
     * as hidden. A non-empty search string selects the no-results text and icon; otherwise the
     * no-channels variant is used.
     */
    private fun setUpNoItemsState() {
        progressBarView.visibility = View.GONE
        parentGridRecycle?.visibility = View.INVISIBLE
        qcsSystem?.setCategorySize(0)
        val searchStr = viewModel.model.searchString
        if (searchStr != null && searchStr.isNotEmpty()) {
            noChannelsView.setText(getString(R.string.no_results))
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_search_no_content), null, null)
        } else {
            noChannelsView.setText(getString(R.string.no_channels))
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_tv_no_content), null, null)
        }
        noChannelsView.visibility = View.VISIBLE
        // The grid cannot hold focus now, so focus moves to the search button unless the top menu
        // already has it.
        if (!topMenuContainer.hasFocus()) {
            searchViewBtn.requestFocus()
        }
    }

    /**
     * While scrolling, the indicator is shown. When scrolling settles, its current page is set to
     * the first visible page.
     */
    private val onParentRecyclerViewScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val currentPageNumber: Int = (recyclerView as PageRecyclerView).firstVisiblePosition
                pageIndicator.refreshCurrentPage(currentPageNumber)
            } else {
                pageIndicator.showPageIndicator()
            }
        }
    }

    /**
     * Debounce: while the grid is scrolling, all keys are consumed and the time is stamped. When
     * idle, a press within 150 ms of the last accepted press is consumed. For example, presses at
     * 1000, 1100 and 1160 ms: the second is dropped, and since it did not update the stamp, the
     * third passes.
     */
    private val onChannelItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (parentGridRecycle == null || parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {

            lastFocusChangeTime = System.currentTimeMillis()
            return@OnKeyListener true
        } else {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - lastFocusChangeTime) < 150) {
                    return@OnKeyListener true
                }

                lastFocusChangeTime = System.currentTimeMillis()
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }

            var isFocusable = false
            // Position of the item in its page view. With four items per row, indices 3, 7, 11 and
            // 15 are row ends, because (index + 1) % 4 is 0.
            val indexOfChannelView = (v?.parent as? ViewGroup)?.indexOfChild(v)
            val countOfChildren = (v?.parent as? ViewGroup)?.childCount ?: 0
            val indexOfFocusable = (indexOfChannelView?.plus(1))
            if (indexOfFocusable != null) {
                val focusableView = if ((countOfChildren > indexOfFocusable)) (v?.parent as? ViewGroup)?.get(indexOfFocusable) else null
                isFocusable = focusableView?.visibility == View.VISIBLE
            }

            // At a row end, or when the next sibling is missing or not visible, right moves to the
            // indicator, but only with more than one page while the grid has focus. The key is
            // consumed either way.
            if (((indexOfChannelView ?: 0) + 1) % 4 == 0 || !isFocusable) {
                if (parentGridAdapter!!.itemCount > 1 && parentGridRecycle?.hasFocus() == true) {
                    pageIndicator.showPageIndicator()
                    pageIndicator.requestFocusOnSelectedPage()
                }

                return@OnKeyListener true
            }
        }

        // Page keys scroll and then fall through to the final false, so normal dispatch still sees
        // them.
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }
            parentGridRecycle?.direction = RecyclerView.FOCUS_UP
            parentGridRecycle?.needUseFullRect = true
            switchPageSmoothTypePageUp()
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }
            parentGridRecycle?.direction = RecyclerView.FOCUS_UP
            // The holder at the last completely visible position decides whether focus can move up
            // inside the page. If it can, the key goes to normal focus search.
            val viewHolder = parentGridRecycle?.findViewHolderForAdapterPosition(parentGridRecycle?.lastCompleteVisiblePosition ?: -1)
            if (viewHolder is StbTvParentHolder && viewHolder.isNextFocusInSamePage(RecyclerView.FOCUS_UP)) {
                return@OnKeyListener false
            }
            // On the first page, up leaves the grid for the top menu.
            if (parentGridRecycle?.lastCompleteVisiblePosition == 0) {
                topMenuContainer.requestFocus()
                return@OnKeyListener true
            }
            return@OnKeyListener switchPageSmoothTypePageUp()
        }
        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }
            parentGridRecycle?.direction = RecyclerView.FOCUS_DOWN
            parentGridRecycle?.needUseFullRect = true
            switchPageSmoothTypePageDown()
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }
            parentGridRecycle?.direction = RecyclerView.FOCUS_DOWN
            val viewHolder = parentGridRecycle?.findViewHolderForAdapterPosition(parentGridRecycle?.lastCompleteVisiblePosition ?: -1)
            if (viewHolder is StbTvParentHolder && viewHolder.isNextFocusInSamePage(RecyclerView.FOCUS_DOWN)) {
                return@OnKeyListener false
            }
            // On the last page, down is consumed, so focus stays put.
            if (viewHolder is StbTvParentHolder && viewHolder.adapterPosition == parentGridAdapter!!.itemCount - 1) {
                return@OnKeyListener true
            }
            return@OnKeyListener switchPageSmoothTypePageDown()
        }
        false
    }

    private fun setUpPageIndicator() {
        pageIndicator.indicatorEventListener = onSelectedPageChanged
    }

    /**
     * Keeps the indicator and the grid in sync.
     */
    private val onSelectedPageChanged = object : PageIndicator.OnIndicatorEventListener {

        override fun onSelectedPage(selectedPage: Int) {
            // During fast scroll the grid is hidden, so the scroll waits for hideShimmer, which
            // scrolls to the selected page.
            if (!isFastScrollActivated) {
                SPlog.d("StbTvFragment", "page:$selectedPage")
                parentGridRecycle?.scrollToPosition(selectedPage)
            }
        }

        override fun onHideEvent() {
            // During fast scroll the indicator calls planHide instead of hiding. Otherwise it
            // hides by handing focus back to the grid.
            if (isFastScrollActivated) {
                pageIndicator.planHide()
            } else {
                simulateFocusChangingFromIndicatorToGrid()
            }
        }

    }

    /**
     * Closes the indicator and any shimmer before opening the keyboard, prefilled with the current
     * search string.
     */
    private val searchBtnClickListener = View.OnClickListener {
        pageIndicator.hideIndicatorManually()
        cancelShimmer()
        keyboardControl?.showKeyboard(
                onBigKeyboardListener,
                viewModel.model.searchString ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.search_header) ?: "",
                false
        )
    }

    /**
     * Only fsnTimer is cancelled and the shimmer hidden here. Grid visibility and the fast scroll
     * flags are left unchanged.
     */
    private fun cancelShimmer() {
        fsnTimer?.cancel()
        shimmerContainer?.visibility = View.GONE
    }

    /**
     * Set in setUpBigKeyboardListener during onViewCreated, before the search button can be
     * clicked.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {

            @SuppressLint("CheckResult")
            override fun onBigKeyboardSubmit(searchString: String) {
                // An empty submit only closes the keyboard. A non-empty one switches the model to
                // search with TV_SEARCH as origin.
                if (searchString.isNotEmpty()) {
                    SPlog.d("Search", " Search: $searchString")
                    viewModel.onAction(TvAction.UpdateModelAction(TvModel.GlobalTvModelState.SEARCH, null, null,
                                    searchString, NavigationItems.TV_SEARCH, true, false, false))
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }

        }
    }

    /**
     * Stops both timers and resets their flags, so no fast scroll callback fires while stopped. It
     * also marks that the next resume must scroll to the selection itself.
     */
    override fun onStop() {
        isSkipViewCreated = true
        fsnTimer?.cancel()
        isFsnTimerRunning = false
        isFsnCancelTimerRunning = false
        fsnCancelTimer?.cancel()

        parentGridAdapter?.getPurposePositionLambda = null
        pageIndicator.hideIndicatorManually()
        super.onStop()
    }

    override fun onResume() {
        if (isSkipViewCreated) {
            // Runs before super.onResume, and only on a resume that follows onStop.
            scrollToSelection()
        }
        super.onResume()

        // Gives the grid container focus on every resume.
        fragmentContainer.requestFocus()
    }

    override fun onDestroyView() {
        // Drops the grid data and detaches the overlay listener before the views go away.
        parentGridAdapter?.clearData()
        qcsSystem?.setEventListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        val appSettings = activity?.application as AppTordanor
        // Releases the TV component that onCreate used for injection.
        appSettings.getSubComponents().releaseTvComponent()
    }

    /**
     * A cold start asks for the LIST state; otherwise null is passed.
     */
    private fun doInitialAction() {
        viewModel.doInitialAction(
                if (getRouter()?.isColdStart() == true) TvModel.GlobalTvModelState.LIST else null,
                true)
    }

}
