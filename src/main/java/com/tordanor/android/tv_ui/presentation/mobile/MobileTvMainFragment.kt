/*
 * Shows the mobile TV main screen, where one RecyclerView switches between a vertical list of
 * category rows and a grid of channel search results. onViewCreated finds the views, builds both
 * adapters and registers a UI event listener, then doInitialize asks the view model for its first
 * action. Each RefreshModelEvent picks the layout from the model state and subscribes to the view
 * model's LiveData. Category lists go to rowsAdapter, whose paging callback requests pages that
 * come back through rowsDataObserver. Search text goes through submitSearch, which swaps adapter,
 * constraints and header, and its results return through searchChannelsObserver.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.list.ItemDecorationAlbumColumns
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presentation.mobile.rows.MobileTvRowsAdapter
import com.tordanor.android.tv_ui.presentation.mobile.rows.MobileTvRowsDataModel
import com.tordanor.android.tv_ui.presentation.mobile.rows.TvContentEventListener
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent
import javax.inject.Inject

/**
 * The attached adapter is the screen state: MobileTvRowsAdapter means category rows,
 * MobileTvListChannelAdapter means search results, and onBackPressed, setUpNoContentIfNeeded and
 * startObserve branch on that check. View fields are filled in initViews and read null-safely,
 * while both adapters are rebuilt on each onViewCreated and set to null in onDestroyView.
 */
class MobileTvMainFragment : MobileBaseMvvmFragment<MobileTvViewModel>() {

    /**
     * Filled by injectComponents; its timerLiveData drives timeObserver, which rebinds every item
     * of the search grid on each tick.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Column counts for the search grid: 3 on phones and 8 on wider screens, chosen in
     * onViewCreated before any GridLayoutManager is built.
     */
    private val mobileSpanCountImage = 3
    private val tabletSpanCountImage = 8
    /**
     * Starts at the phone count and is replaced in onViewCreated from the is_phone_less_then_600dp
     * resource.
     */
    private var spanCoundImage = mobileSpanCountImage
    private var itemDecor: ItemDecorationAlbumColumns? = null
    private var rowsAdapter: MobileTvRowsAdapter? = null
    private var searchAdapter: MobileTvListChannelAdapter? = null

    private var parentRecycler: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var noContentView: AppCompatTextView? = null
    private var searchView: CustomSearchV2? = null
    private var searchHeader: AppCompatTextView? = null
    private var appLogo: View? = null

    override fun provideViewModel(): MobileTvViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileTvViewModel::class.java)
    }

    /**
     * Reaches the mobile TV subcomponent through the application's subComponents, so it must run
     * while attached to an activity whose application is an AppTordanor. A null activity or
     * another application type fails the casts with an exception.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor)
                .subComponents
                .tvComponent as TvSubComponent)
                .provideMobileComponent()
                .let { it as MobileTvFragmentSubComponent }
                .inject(this)
    }

    /**
     * Registers with the router a manager through which the host asks for this screen's navigation
     * item, reports logo changes, forwards back presses and signals the end of maintenance.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@MobileTvMainFragment.getFragmentNavigationItemIdentification()
            }

            override fun onOutsideLogoChanged() {
                this@MobileTvMainFragment.refreshLogoPlaceholder()
            }

            override fun onBackPressed(): Boolean {

                // Back is consumed only while the search grid is attached: submitSearch("")
                // returns to the category rows. Returning false lets the host handle the press.
                val isSearchState = parentRecycler?.adapter is MobileTvListChannelAdapter
                return if (isSearchState) {
                    this@MobileTvMainFragment.submitSearch("")
                    true
                } else {
                    false
                }
            }

            // doInitialize skips all work while maintenance is in progress, so it is repeated here
            // once maintenance ends.
            override fun onMaintenanceFinished() {
                this@MobileTvMainFragment.doInitialize()
            }

        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_tv_main_fragment
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_MAIN_SCREEN
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called before the adapters and listener are set up, so the view model starts each new
        // view from its default strategy.
        viewModel.setDefaultStrategy()

        initViews(view)
        spanCoundImage = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            mobileSpanCountImage
        } else {
            tabletSpanCountImage
        }
        setUpSearchView()
        initRowsAdapter()
        initSearchAdapter()

        // The spinner stays visible until setUpNoContent, showParentRecycle or an empty
        // submitSearch hides it.
        progressBar?.visibility = View.VISIBLE
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvEvent.RefreshScreenEvent) {
                    when (event.value) {
                        // Only the list and player targets navigate, and other screen values are
                        // ignored. setGoingAnotherFeature(false) is called before moveTo.
                        NavigationItems.TV_LIST, NavigationItems.TV_PLAYER -> {
                            setGoingAnotherFeature(false)
                            router?.moveTo(event.value, true)
                        }
                        else -> {}
                    }
                } else if (event is TvEvent.RefreshModelEvent) {
                    // The layout is chosen from the model before subscribing, so the first data
                    // delivered lands in the right adapter. The view check matters because
                    // viewLifecycleOwner throws when the fragment has no view.
                    setupScreenState()
                    if (this@MobileTvMainFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })

        doInitialize()
    }

    /**
     * CategoryType shows the rows. Any other type shows the grid and restores the stored search
     * text into an expanded search view, then clears focus from it.
     */
    private fun setupScreenState() {
        if (viewModel.model.globalTvState.type == SourceDataType.CategoryType) {
            setUpRecycleTypeRows()
        } else {
            setUpRecycleTypeImage()

            searchView?.restoreTextValueForStableState(viewModel.model.searchString ?: "")
            searchView?.expandSearchView()
            searchView?.clearFocus()
        }
    }

    /**
     * Does nothing unless the router exists and reports no maintenance. On a cold start it passes
     * MAIN_SCREEN as the state; otherwise it passes null, and the view model is left to decide the
     * state. A pending push direction jumps straight to the player.
     */
    private fun doInitialize() {
        if (router?.isMaintenanceInProgress == false) {
            val initialAction = TvModel.GlobalTvModelState.MAIN_SCREEN
            viewModel.doInitialAction(
                    state = if (router?.isColdStart == true) initialAction else null,
                    isRequestDataEnable = true
            )
            if (router?.pushDirection != null) {
                router?.moveTo(NavigationItems.TV_PLAYER, true)
            }
        }
    }

    /**
     * Click handler for search grid cells. It looks the holder up in parentRecycler and ignores it
     * at NO_POSITION. Channels blocked by ACL show a dialog. Other channels open the player in
     * LIVE mode with SearchType, passing the search string and current navigation value.
     */
    private val channelsItemClick = View.OnClickListener { v ->
        val holder = v.findHolderForChannelItem()

        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            val channelItem = searchAdapter?.items?.get(holder.adapterPosition)
            channelItem?.let { channelItem ->
                if (!channelItem.channel.isBlockedByAcl) {
                    viewModel.onAction(
                            action = TvAction.UpdateModelAction(
                                    TvModel.GlobalTvModelState.PLAYER(playerModState = TvModel.PlayerModState.LIVE, type = SourceDataType.SearchType),
                                    null,
                                    channelItem,
                                    viewModel.model.searchString,
                                    viewModel.model.globalTvState.navValue,
                                    true,
                                    false,
                                    false
                            )
                    )
                } else {
                    DialogFactory.showContentBlocked(channelItem.name ?: "", requireContext(), layoutInflater, true)
                }
            }
        }
    }

    /**
     * The Triple holds the page number, a map from category id to that page's channels, and the
     * validating key. Page 0 is treated as the guide state: if the all-category entry is present
     * and empty, every row is cleared and the empty message shown. A missing entry gives a null
     * size and counts as success.
     */
    private var rowsDataObserver = Observer<Triple<Int, Map<Int, List<BaseNameEntity>>, Int>> { resultData ->
        if (resultData != null) {
            val guideState = resultData.first == 0
            var successForSync = true
            if (guideState) {
                val allCategorySize = resultData.second[viewModel.model.allCategory.id]?.let { list ->
                    list.size
                }

                if (allCategorySize != null && allCategorySize == 0) {
                    successForSync = false
                    rowsAdapter?.clearData()
                    setUpNoContent()
                }
            }
            if (successForSync) {
                resultData.second.entries.forEach { entry ->
                    val position = rowsAdapter?.items()?.indexOfFirst { model -> entry.key == model.category.id } ?: -1
                    if (position != -1) {
                        val dataModel = rowsAdapter?.items()?.get(position)
                        // Rows that already have children are left untouched, so a repeated
                        // delivery for a category does not overwrite or rebind it.
                        if (dataModel?.children == null) {
                            if (entry.value.isNotEmpty()) {
                                dataModel?.children = entry.value
                            } else {
                                // An empty category still gets one EmptyObject child, so the row
                                // has a placeholder to render and counts as filled.
                                dataModel?.children = listOf(EmptyObject())
                            }
                            rowsAdapter?.notifyItemChanged(position)
                        }
                    }
                }

                // The id falls back to 0 when nothing is selected, and that key then looks up the
                // channel list used for the inner scroll below.
                val saveCatId = viewModel.model.selectedCategory?.id ?: 0
                val position = rowsAdapter?.targetPosition ?: 0
                // Marks the page as loaded with its validating key.
                rowsAdapter?.updatePageState(resultData.first, PageState.LOADED, resultData.third)
                // Scrolling happens only when getPageByPosition places targetPosition (rowPageSize
                // per page) on the page just delivered, so later pages do not move the screen.
                if (getPageByPosition(position, pageSize = viewModel.model.rowPageSize) == resultData.first) {
                    val chanelsList = resultData.second[saveCatId]
                    // priority stays 0 when the selected category is absent from this page's map.
                    // It becomes -1 when the category is present but the selected channel is not
                    // in it, or nothing is selected. Otherwise it is the channel's index in that
                    // list.
                    var priority = 0
                    chanelsList?.let { chanelsList ->
                        priority = -1
                        for (i in chanelsList.indices) {
                            if (viewModel.model.selectedChannelItem != null && viewModel.model.selectedChannelItem?.id == chanelsList[i].id) {
                                priority = i
                                break
                            }
                        }
                    }
                    parentRecycler?.scrollToPosition(position)
                    // Posted so the row's view holder exists after scrollToPosition has been laid
                    // out. The holder is then asked to scroll its inner list to the selected
                    // channel.
                    parentRecycler?.post {
                        val viewHolderForAdapterPosition = parentRecycler?.findViewHolderForAdapterPosition(position)
                        val holder = viewHolderForAdapterPosition as? MobileTvRowsAdapter.ViewHolder
                        holder?.recyclerView?.scrollToPosition(priority)

                        setUpNoContentIfNeeded()
                    }
                }
            }
        }
    }

    /**
     * Marks the reported page of the search grid as loaded, with its validating key.
     */
    private var pageObserver = Observer<Triple<Int, List<ChannelItem>, Int>> { triple ->
        searchAdapter?.updatePageState(triple.first, PageState.LOADED, triple.third)
    }

    /**
     * Reads the display width from WindowManager for the rows adapter. It needs a non-null
     * context, since the cast of a null service throws.
     */
    private fun initRowsAdapter() {
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)

        rowsAdapter = MobileTvRowsAdapter(
                eventListener = gridEventListener,
                windowsWidth = displayMetrics.run { widthPixels },
                featureEnableChecker = featureChecker
        )
    }

    /**
     * Acts only in rows mode: an empty adapter shows the main-screen empty message, and otherwise
     * the recycler is revealed.
     */
    private fun setUpNoContentIfNeeded() {
        if (parentRecycler?.adapter is MobileTvRowsAdapter) {
            if ((rowsAdapter?.itemCount ?: 0) == 0) {
                setUpNoContentView()
                setUpNoContent()
            } else {
                showParentRecycle()
            }
        }
    }

    /**
     * The search view starts in the stable state, with searchEventListenerV2 receiving its events.
     */
    private fun setUpSearchView() {
        searchView?.searchViewViewState = CustomSearchV2.SearchViewState.STABLE
        searchView?.stableSearchView(true)
        searchView?.setEventListener(searchEventListenerV2)
    }

    /**
     * The header shows the formatted result title only for a non-empty query and is GONE
     * otherwise.
     */
    private fun setupSearchResultHeader(searchString: String?) {
        if (searchString.isNullOrEmpty()) {
            searchHeader?.visibility = View.GONE
        } else {
            searchHeader?.text = getString(R.string.mobile_tv_search_search_result_header, searchString)
            searchHeader?.visibility = View.VISIBLE
        }
    }

    /**
     * An empty value returns to rows mode: it clears the search adapter and stored string, hides
     * the spinner and message, and places the recycler under the search view. It then sends
     * MAIN_SCREEN with the selected category. The last flag is true when the rows adapter or its
     * items are null or empty, so it is true only when there are no rows to show again.
     */
    private fun submitSearch(value: String?) {
        if (value.isNullOrEmpty()) {
            // Moving focus to the recycler takes it off the search field before the grid is
            // cleared.
            parentRecycler?.requestFocus()
            searchAdapter?.clear()
            viewModel.model.clearSearchString()
            noContentView?.visibility = View.INVISIBLE
            progressBar?.visibility = View.GONE

            setUpRecycleTypeRows()
            setupSearchResultHeader(value)
            setUpRecycleConnections(value)

            val hasData = (rowsAdapter?.items()?.isEmpty() == false)

            viewModel.onAction(TvAction.UpdateModelAction(
                    TvModel.GlobalTvModelState.MAIN_SCREEN,
                    viewModel.model.selectedCategory,
                    null,
                    value,
                    null,
                    false,
                    false,
                    !hasData
            ))
        } else {
            // A non-empty value is stored in the model first, because setUpNoContentView later
            // reads it to pick the no-results icon and text.
            viewModel.model.searchString = value

            setUpRecycleTypeImage()
            setupSearchResultHeader(value)
            setUpRecycleConnections(value)

            // The recycler is hidden via alpha and the spinner shown until searchChannelsObserver
            // calls showParentRecycle or the empty message appears.
            parentRecycler?.alpha = 0f
            progressBar?.visibility = View.VISIBLE
            progressBar?.requestFocus()
            viewModel.onAction(
                    action = TvAction.UpdateModelAction(
                            TvModel.GlobalTvModelState.SEARCH,
                            null,
                            null,
                            value,
                            TvModel.GlobalTvModelState.MAIN_SCREEN.navValue,
                            false,
                            false,
                            true
                    )
            )
        }
    }

    /**
     * The search grid adapter gets channelsItemClick and the display width, then the base painter
     * and image UI type.
     */
    private fun initSearchAdapter() {
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        searchAdapter = MobileTvListChannelAdapter(channelsItemClick, displayMetrics.run { widthPixels })
                .apply {
                    setPainter(viewFabric.mobBaseViewPainter)
                    setUITypeImage()
                }
    }

    /**
     * Every tick rebinds the whole search grid, range 0 to itemCount, so time-dependent content is
     * redrawn. The rows adapter is not notified.
     */
    private var timeObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")

        val itemCount = searchAdapter?.itemCount ?: 0
        searchAdapter?.notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Each list replaces the grid content. The paging callback turns a page into a start position
     * with tvPageSize and requests a SearchType page with the adapter's validating key. An empty
     * list shows the no-results message, and otherwise the grid scrolls to the selected channel if
     * it is present, then is revealed.
     */
    private var searchChannelsObserver = Observer<List<ChannelItem>> { list ->
        list?.let { list ->
            searchAdapter?.submitList(list,
                    object : SimplePagingEventListener {
                        override fun doLoad(page: Int, validatingKey: Int) {
                            val pagePosition = getStartPagePositionSubStyled(page = page, pageSize = viewModel.model.tvPageSize)
                            viewModel.onAction(
                                    action = TvAction.RequestPageContentForCategories(
                                            pagePosition,
                                            false,
                                            validatingKey,
                                            false,
                                            SourceDataType.SearchType
                                    )
                            )
                        }
                    },
                    targetPosition = 0,
                    pageSize = viewModel.model.tvPageSize
            )

            if (list.isEmpty()) {
                setUpNoContentView()
                setUpNoContent()
            } else {
                viewModel.model.selectedChannelItem?.let { selectedChannelItem ->
                    val selectedPosition = searchAdapter?.getItemPositionById(selectedChannelItem.id)
                    selectedPosition?.let {
                        parentRecycler?.scrollToPosition(it)
                    }
                }

                showParentRecycle()
            }
        }
    }

    /**
     * Collapsing the search view acts like an empty search and returns to rows. Clearing only
     * moves focus, so results stay until a new search or a collapse.
     */
    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {

        override fun expandEvent() {

        }

        override fun collapseEvent() {
            submitSearch("")
        }

        override fun clearEvent() {
            parentRecycler?.requestFocus()
        }

        override fun serchEvent(value: String) {
            submitSearch(value)
        }
    }

    private var gridEventListener = object : TvContentEventListener {

        // Expects the clicked cell to sit two levels below a row item view inside parentRecycler.
        // If no holder is found, the non-null cast throws. The cell's position in the row's inner
        // list indexes that row's children.
        override fun chooseItem(view: View) {
            val categoryHolderView = view.parent.parent as View
            val categoryHolder = parentRecycler?.findContainingViewHolder(categoryHolderView) as MobileTvRowsAdapter.ViewHolder
            val itemPositionOfRecycler = categoryHolder.recyclerView.getChildAdapterPosition(view)
            val categoryRowModel: MobileTvRowsDataModel? = rowsAdapter?.items()?.let { items ->
                rowsAdapter?.let { adapter ->
                    items[categoryHolder.adapterPosition]
                }
            }

            val selRowItem = categoryRowModel?.children?.get(itemPositionOfRecycler)

            // Only ChannelItem children act, so EmptyObject placeholders ignore clicks. Blocked
            // channels show a dialog; others open the LIVE player with DefaultType, the row's
            // category and TV_MAIN_SCREEN as the return item.
            if (categoryRowModel != null
                    && categoryRowModel.category != null
                    && selRowItem is ChannelItem) {

                if (!selRowItem.channel.isBlockedByAcl) {
                    viewModel.onAction(
                            TvAction.UpdateModelAction(
                                    TvModel.GlobalTvModelState.PLAYER(playerModState = TvModel.PlayerModState.LIVE, type = SourceDataType.DefaultType),
                                    categoryRowModel.category,
                                    selRowItem,
                                    null,
                                    getFragmentNavigationItemIdentification(),
                                    true,
                                    false,
                                    false
                            )
                    )
                } else {
                    DialogFactory.showContentBlocked(selRowItem.name ?: "", requireContext(), layoutInflater, true)
                }
            }
        }

        // The button view is looked up directly in parentRecycler, and its row's category opens
        // the LIST state.
        override fun seeAllEvent(view: View) {
            val categoryHolder = parentRecycler?.findContainingViewHolder(
                    view
            )
            if (categoryHolder != null) {
                val categoryRowModel: MobileTvRowsDataModel? = rowsAdapter?.items()?.let { items ->
                    rowsAdapter?.let { adapter ->
                        items[categoryHolder.adapterPosition]
                    }
                }
                if (categoryRowModel != null) {
                    viewModel.onAction(TvAction.UpdateModelAction(
                            TvModel.GlobalTvModelState.LIST,
                            categoryRowModel.category,
                            null,
                            null,
                            getFragmentNavigationItemIdentification(),
                            true,
                            false,
                            false)
                    )
                }
            }
        }
    }

    /**
     * Finds the holder of a view inside parentRecycler; used only for search grid clicks.
     */
    private fun View.findHolderForChannelItem(): RecyclerView.ViewHolder? {
        return parentRecycler?.findContainingViewHolder(this)
    }

    /**
     * The logo is sized right after it is found, because refreshLogoPlaceholder works on appLogo.
     */
    private fun initViews(view: View) {
        appLogo = view.findViewById(R.id.app_logo_tv_placeholder_view)
        refreshLogoPlaceholder()

        progressBar = view.findViewById(R.id.mobile_tv_main_fragment_progress_bar)
        noContentView = view.findViewById(R.id.mobile_tv_main_fragment_no_items)
        // Nested scrolling is turned off on the outer recycler.
        parentRecycler = view.findViewById<RecyclerView>(R.id.mobile_tv_main_fragment_recycler)?.apply {
            isNestedScrollingEnabled = false
        }
        searchView = view.findViewById(R.id.mobile_tv_main_fragment_search_view_edit)
        searchHeader = view.findViewById(R.id.mobile_tv_main_fragment_search_header)
    }

    /**
     * Height comes from the second element of router.getLogoLocation(false). A null value or 0
     * falls back to WRAP_CONTENT.
     */
    private fun refreshLogoPlaceholder() {
        appLogo?.let { appLogo ->
            appLogo.layoutParams?.let { lParams ->
                val logoHeight = router?.getLogoLocation(false)?.get(1)
                lParams.height = if (logoHeight == 0 || logoHeight == null) ViewGroup.LayoutParams.WRAP_CONTENT else logoHeight
            }
        }
    }

    /**
     * With no stored search string the message shows the no-TV icon and no_content text; otherwise
     * it shows the no-search-result icon and no_results text, with the icon drawn above the text.
     */
    private fun setUpNoContentView() {
        noContentView?.let { view ->
            val isSearchStateInMainScreen = viewModel.model.searchString.isNullOrEmpty()
            with(if (isSearchStateInMainScreen) {
                Pair(requireContext().getDrawable(R.drawable.ic_icon_no_tv), getString(R.string.no_content))
            } else {
                Pair(requireContext().getDrawable(R.drawable.no_search_result), getString(R.string.no_results))
            }) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, this.first, null, null)
                view.text = this.second
            }
        }
    }

    /**
     * Switches only from rows mode or from no adapter, so repeated calls in grid mode change
     * nothing. The shared view pool is cleared so holders made by the rows adapter are not handed
     * to the grid. It needs parentRecycler to be non-null, because of the !! passed to
     * onDetachedFromRecyclerView.
     */
    private fun setUpRecycleTypeImage() {
        var adapter = parentRecycler?.adapter
        if (adapter == null || adapter is MobileTvRowsAdapter) {
            rowsAdapter?.onDetachedFromRecyclerView(parentRecycler!!)
            searchAdapter?.setUITypeImage()
            parentRecycler?.layoutManager = GridLayoutManager(activity?.baseContext, spanCoundImage)

            parentRecycler?.recycledViewPool?.clear()
            parentRecycler?.setHasFixedSize(true)
            parentRecycler?.adapter = searchAdapter
            parentRecycler?.scrollToPosition(0)
        }
    }

    /**
     * Switches only from grid mode or from no adapter, and detaches the search adapter only when
     * it was attached. Rows use a vertical LinearLayoutManager without fixed size, and the pool is
     * cleared before the rows adapter is attached.
     */
    private fun setUpRecycleTypeRows() {
        var adapterVar = parentRecycler?.adapter
        if (adapterVar == null || adapterVar is MobileTvListChannelAdapter) {
            if (adapterVar != null) {
                searchAdapter?.onDetachedFromRecyclerView(parentRecycler!!)
            }

            itemDecor?.let { dec -> parentRecycler?.removeItemDecoration(dec) }
            parentRecycler?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)

            parentRecycler?.setHasFixedSize(false)
            parentRecycler?.recycledViewPool?.clear()
            parentRecycler?.adapter = rowsAdapter
            parentRecycler?.scrollToPosition(0)
        }
    }

    /**
     * Clones the root ConstraintLayout's constraints and rewires the recycler. With no query it
     * sits below the search view and reaches the parent end; with a query it sits below the result
     * header and ends with the search view. The recycler, search view and header must all be
     * non-null.
     */
    private fun setUpRecycleConnections(searchString: String?) {
        val parentConstraint = ConstraintSet()
        parentConstraint.clone(view as? ConstraintLayout)

        if (searchString.isNullOrEmpty()) {
            parentConstraint.connect(parentRecycler!!.id, ConstraintSet.TOP, searchView!!.id, ConstraintSet.BOTTOM)
            parentConstraint.connect(parentRecycler!!.id, ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END)
        } else {
            parentConstraint.connect(parentRecycler!!.id, ConstraintSet.TOP, searchHeader!!.id, ConstraintSet.BOTTOM)
            parentConstraint.connect(parentRecycler!!.id, ConstraintSet.END, searchView!!.id, ConstraintSet.END)
        }

        parentConstraint.applyTo(view as? ConstraintLayout)
    }

    /**
     * An empty category list in rows mode shows the empty message and submits nothing. Returning
     * from a TV_GROUP screen other than TV_SEARCH targets the selected category's index, which is
     * -1 if it is missing; any other case targets 0. The paging callback requests CategoryType
     * pages using rowPageSize.
     */
    private fun startObserve() {

        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, Observer { categories ->
            if (categories != null) {
                val isEmptyCategoryList = categories.isEmpty()
                if (isEmptyCategoryList) {
                    if (parentRecycler?.adapter is MobileTvRowsAdapter) {
                        setUpNoContent()
                        return@Observer
                    }
                }
                val favoriteFeatureReturned = router?.previousNavItem?.let { previousNavItem -> TV_GROUP.contains(previousNavItem) } == true
                var favFeatureCategoryPosition = 0

                if (favoriteFeatureReturned) {
                    if (router?.previousNavItem != NavigationItems.TV_SEARCH) {
                        favFeatureCategoryPosition = categories.indexOfFirst { category -> viewModel.model.selectedCategory?.id == category.id  }
                    }
                }

                rowsAdapter?.submitList(categories.map { item -> MobileTvRowsDataModel(item) },
                        object : SimplePagingEventListener {
                            override fun doLoad(page: Int, validatingKey: Int) {
                                val pagePosition = getStartPagePositionSubStyled(page = page, pageSize = viewModel.model.rowPageSize)
                                viewModel.onAction(
                                        action = TvAction.RequestPageContentForCategories(
                                                pagePosition,
                                                true,
                                                validatingKey,
                                                false,
                                                SourceDataType.CategoryType
                                        )
                                )
                            }
                        },
                        targetPosition = favFeatureCategoryPosition,
                        pageSize = viewModel.model.rowPageSize
                )
            }
        })

        // Page results for the category rows go to rowsDataObserver.
        viewModel.linkLiveMainScreenContentLiveData().observe(viewLifecycleOwner, rowsDataObserver)

        startObserveSearchData()
    }

    /**
     * Wires search results, their page results and the timer to this view's lifecycle; the two
     * search LiveData may be null and are then skipped.
     */
    private fun startObserveSearchData() {
        viewModel.linkChannelsOtherSourceType()?.observe(viewLifecycleOwner, searchChannelsObserver)
        viewModel.linkChannelPageResultLiveData()?.observe(viewLifecycleOwner, pageObserver)
        globalTimer.timerLiveData.observe(viewLifecycleOwner, timeObserver)
    }

    /**
     * After 300 ms it hides the spinner and the empty message and runs alphaAnimation on the
     * recycler, whose alpha submitSearch and setUpNoContent set to 0.
     */
    private fun showParentRecycle() {
        parentRecycler?.apply {
            postDelayed(
                    {
                        progressBar?.visibility = View.GONE
                        noContentView?.visibility = View.GONE
                        parentRecycler?.alphaAnimation()
                    }, 300
            )
        }
    }

    /**
     * The category LiveData is not listed here; its observer is bound to viewLifecycleOwner and is
     * removed by LiveData when that owner is destroyed.
     */
    private fun removeObservers() {
        viewModel.linkLiveMainScreenContentLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkChannelsOtherSourceType()?.removeObservers(viewLifecycleOwner)
        viewModel.linkChannelPageResultLiveData()?.removeObservers(viewLifecycleOwner)
        globalTimer.timerLiveData.removeObservers(viewLifecycleOwner)
    }

    /**
     * Hides the spinner and the recycler via alpha, then shows the message and gives it focus.
     */
    private fun setUpNoContent() {
        progressBar?.visibility = View.GONE
        parentRecycler?.alpha = 0f
        noContentView?.let { view ->
            view.requestFocus()
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Adapters are dropped with the view and rebuilt in the next onViewCreated.
     */
    override fun onDestroyView() {
        searchAdapter = null
        rowsAdapter = null
        removeObservers()
        super.onDestroyView()
    }
}
