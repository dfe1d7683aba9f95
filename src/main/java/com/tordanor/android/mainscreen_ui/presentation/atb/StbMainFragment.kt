/*
 * Builds the set-top box home screen: a banner carousel above a vertical list of leanback rows,
 * with a tab strip kept in step with the focused row. onViewCreated wires the views and listeners,
 * then requests the rows in rowTypesAtb. Each emission of the main-screen data map rebuilds the
 * banners, every row and the tabs through mainDataObserver. Row clicks, banner clicks and banner
 * row clicks all go through openItem, which turns the item into an action for its feature on the
 * view model. When a feature answers with a refresh event carrying a navigation item, the router
 * moves there and the listener is replaced by a no-op.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.BannerListRow
import com.tordanor.android.base_ui.stb.base_lean_back.ListRowsFragment
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvShowTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvTypeBaseCardItemPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbVodTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.custom_carousel.CarouselAction
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.mainscreen_ui.R
import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs.CustomTabLayout
import com.tordanor.android.mainscreen_ui.presentation.atb.item_presenter.StbHomeBannerListRowsFragmentPresenter
import com.tordanor.android.mainscreen_ui.presentation.atb.item_presenter.StbHomeCatchupItemPresenter
import com.tordanor.android.mainscreen_ui.presentation.atb.item_view.StbBannerEventListener
import com.tordanor.android.mainscreen_ui.presentation.atb.item_view.StbBannerView
import com.tordanor.android.mainscreen_ui.presentation.atb.tvblock.StbMainScreenLibraryGridItemPresenter
import com.tordanor.android.mainscreen_ui.presentation.rowTypesAtb
import com.tordanor.android.mainscreen_ui.presentation.transformToAdapterModelAtb
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.tv_show.ALL_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import javax.inject.Inject

/**
 * The TV box home: a banner carousel (CustomCarousel over StbBannerView) above one leanback row per
 * row type of rowTypesAtb, with a tab per row; a tab or a row item opens its screen through the
 * same actions as the phone home.
 */
class StbMainFragment : StbBaseMvvmFragment<StbMainViewModel>(), StbBannerEventListener {

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Views found in onViewCreated; they stay null until it runs.
     */
    var homeGrid: View? = null
    var listRowsFragment: ListRowsFragment? = null
    var mainContentContainer: View? = null
    /**
     * Set in setupBanners and also read by the auto-scroll runnable, the D-pad handler and
     * onBannerClicked, so it is null before the view exists.
     */
    private var carousel: CustomCarousel<StbBannerView>? = null
    private var tabs: CustomTabLayout? = null
    /**
     * Row types in the same order as the rows in the rows adapter, so a row's adapter index is its
     * index here; empty until the first data emission, which makes selectRow ignore every index.
     */
    private var rowTypes: List<SourceDataType> = emptyList()
    /**
     * Created in setupBanners; its items come from mainDataObserver and its auto-scroll is paused
     * by row focus and cancelled in onStop.
     */
    private var bannerAdapter: CustomCarouselAdapter<BannersContentEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).subComponents.getMainComponent() as MainSubComponent)
            .provideStbComponent()
            .inject(this)
        // Injection runs before super.onCreate so the injected members are set before the base
        // fragment's own creation code runs.
        super.onCreate(savedInstanceState)
    }

    /**
     * The view model is scoped to this fragment and built through viewModelFactory.
     */
    override fun provideViewModel(): StbMainViewModel = ViewModelProvider(this, viewModelFactory).get(StbMainViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_main_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.HOME

    override fun provideOutSideEventManager() {
        // The router learns that HOME is the current navigation item whenever it asks this
        // fragment.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainContentContainer = view.findViewById(R.id.stb_main_fragment_content)
        homeGrid = view.findViewById<FrameLayout>(R.id.stb_main_fragment_home_grid)
        tabs = view.findViewById<CustomTabLayout>(R.id.stb_main_fragment_tabs).apply { tabAdapter = InitViewsTabAdapter(false) }
        setupBanners(view)
        // Reuses a ListRowsFragment already attached to the grid container, as after recreation,
        // and only otherwise adds a new one; commitNow attaches it at once, so the listeners and
        // adapter set below reach an attached fragment.
        listRowsFragment = (childFragmentManager.findFragmentById(R.id.stb_main_fragment_home_grid) as? ListRowsFragment)
            ?: ListRowsFragment.newInstance().also { childFragmentManager.beginTransaction().replace(R.id.stb_main_fragment_home_grid, it).commitNow() }
        // Maps the clicked row to its type through its index in the rows adapter; a row not found
        // gives -1, getOrNull returns null and the item opens with no row type.
        listRowsFragment?.onItemViewClickedListener = OnItemViewClickedListener { _, item, _, row ->
            val type = rowTypes.getOrNull((listRowsFragment?.adapter as? ArrayObjectAdapter)?.indexOf(row) ?: -1)
            if (item != null) openItem(item, type)
        }
        // Moves the tab strip to the row that gained selection; an index of -1 leaves the tabs as
        // they are.
        listRowsFragment?.onItemViewSelectedListener = OnItemViewSelectedListener { _, _, _, row ->
            val index = (listRowsFragment?.adapter as? ArrayObjectAdapter)?.indexOf(row) ?: -1
            if (index >= 0) tabs?.selectTab(index, true)
        }

        // The feature listener is set before initData, and the observer is attached before the
        // rows for rowTypesAtb are requested.
        viewModel.setActionChangedListener(actionChangedListener)
        viewModel.initData()
        viewModel.linkMainScreenDataLiveData().observe(viewLifecycleOwner, mainDataObserver)
        viewModel.getDataForScreen(rowTypesAtb)
    }

    /**
     * Prepares the banner view, then a carousel adapter whose auto-scroll timer posts on the main
     * looper and whose items are filled in later by mainDataObserver.
     */
    private fun setupBanners(view: View) {
        val bannerView = view.findViewById<StbBannerView>(R.id.stb_main_fragment_banner)
        bannerView.viewFabric = viewFabric
        bannerView.bannerEventListener = this
        bannerView.doInit(false)
        bannerView.setupBannerRow()
        bannerView.isOrientedView = true
        bannerAdapter = object : CustomCarouselAdapter<BannersContentEntity>() {
            override var isAutoScrollEnable: Boolean = viewModel.getBannerAutoScrollEnable()
            override var isAutoScrollBlocked: Boolean = false
            // The view model gives the interval in seconds: 5 becomes 5000 ms.
            override var interval: Long = viewModel.getBannerAutoScrollInt() * 1000L
            override var handler: Handler = Handler(Looper.getMainLooper())
            // Each auto-scroll tick advances one banner, the same action the D-pad right key
            // sends, but with false where the key handler passes true.
            override var runnable: Runnable = Runnable { carousel?.doCarouselAction(CarouselAction.NextAction(null), false) }

            override fun count(): Int = items.size

            // Fills a carousel view with the banner at that carousel position, together with the
            // features stored by setFeatures for its content type.
            override fun populate(view: View, index: Int) {
                val item = getItemByCarouselPosition(index)
                (view as StbBannerView).bind(item, getFeaturesByItem(item?.contentType))
            }

            // Called from FadeInEndRunnable once a banner has faded in: saves the index, so the
            // next data emission can jump back to it, then calls startTask.
            override fun onNewItem(index: Int) {
                viewModel.setBannerPosition(index)
                startTask()
            }
        }
        carousel = view.findViewById(R.id.stb_main_fragment_carousel)
        carousel?.setAdapter(bannerAdapter)
    }

    /**
     * Rebuilds the whole screen from one map of row type to items: the carousel first, then every
     * row other than banners, then the tabs.
     */
    private val mainDataObserver = Observer<Map<SourceDataType, List<BaseNameEntity>>> { data ->
        val banners = data[SourceDataType.BannerType]?.filterIsInstance<BannersContentEntity>().orEmpty()
        // Features are set before the items because populate looks them up for each banner.
        bannerAdapter?.setFeatures(data)
        bannerAdapter?.setItems(banners)
        carousel?.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        // Restores the saved banner index only if it still fits: a saved 4 with 3 banners jumps to
        // 0, a saved 2 jumps to 2.
        if (banners.isNotEmpty()) carousel?.jumpToIndex(viewModel.getBannerPosition().takeIf { it < banners.size } ?: 0)

        // Banners are shown in the carousel, so their type is dropped from the rows.
        val rows = transformToAdapterModelAtb(data).filterKeys { it != SourceDataType.BannerType }
        rowTypes = rows.keys.toList()
        val rowsAdapter = ArrayObjectAdapter(StbHomeBannerListRowsFragmentPresenter(resources.getDimensionPixelSize(R.dimen.stb_cardview_corner_radius)))
        rows.entries.forEachIndexed { index, (type, items) ->
            val itemsAdapter = ArrayObjectAdapter(itemPresenters())
            itemsAdapter.addAll(0, items)
            // Row and header ids are the row's position in the map; headers carry an empty title.
            rowsAdapter.add(BannerListRow(index.toLong(), HeaderItem(index.toLong(), ""), itemsAdapter))
        }
        // Setting a new adapter replaces every row from the previous emission.
        listRowsFragment?.adapter = rowsAdapter
        // The tab count follows the row count, with tab 0 selected.
        tabs?.refreshTabs(rowTypes.size, 0)
        // The child at index i is taken to be the tab for row i; children that are not
        // StbMainScreenTab get no click listener.
        tabs?.let { tabLayout ->
            for (i in 0 until tabLayout.childCount) {
                val tab = tabLayout.getChildAt(i)
                if (tab is com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs.StbMainScreenTab) {
                    val rowIndex = i
                    tab.setOnClickListener { selectRow(rowIndex) }
                }
            }
        }
    }

    /** A tab moves the rows to its row. */
    fun selectRow(index: Int) {
        // With 3 rows, an index of 3 or -1 returns here without moving anything.
        if (index !in rowTypes.indices) return
        tabs?.selectTab(index, true)
        listRowsFragment?.setSelectedPosition(index, true)
    }

    /**
     * Picks a card presenter by the item's class; the shared key listener returns false, so no key
     * is consumed by the cards. The channel presenter gets its EPG flag only when the feature
     * checker reports EPG enabled, and a null checker counts as disabled.
     */
    private fun itemPresenters(): ClassPresenterSelector {
        val painter = viewFabric.stbBaseViewPainter
        val keys = View.OnKeyListener { _, _, _ -> false }
        return ClassPresenterSelector()
            .addClassPresenter(ChannelItem::class.java, StbTvTypeBaseCardItemPresenter(keys, false, featureChecker?.isEpgEnable() == true))
            .addClassPresenter(Movie::class.java, StbVodTypeBasePortraitItemPresenter(keys, painter, true, true))
            .addClassPresenter(TvShow::class.java, StbTvShowTypeBasePortraitItemPresenter(keys, painter, false, true))
            .addClassPresenter(CatchupDashboardItem::class.java, StbHomeCatchupItemPresenter(keys))
            .addClassPresenter(LibraryRecord::class.java, StbMainScreenLibraryGridItemPresenter(painter, LibraryUiUtils()))
    }

    /** Opens a home item in its feature, as the phone home does. */
    private fun openItem(item: Any, type: SourceDataType?) {
        // The row type is stored with the item only when it is known; banner items arrive with
        // BannerType.
        type?.let { viewModel.setLastSelectedRowType(it, item as? BaseNameEntity) }
        // Item classes without a branch here open nothing.
        when (item) {
            is ChannelItem -> {
                val tvModel = viewModel.getTvModel()
                // Featured TV rows open the live player in the carousels category; every other row
                // uses the all category.
                viewModel.onAction(TvAction.UpdateModelAction(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
                    if (type == SourceDataType.FeaturedTvType) tvModel.carouselsCategory else tvModel.allCategory, item, null,
                    getFragmentNavigationItemIdentification(), true, true, false))
            }
            is CatchupDashboardItem -> viewModel.chooseCatchupDashboardItem(item)
            is LibraryRecord -> viewModel.chooseRecord(item)
            is Movie -> {
                val movieModel = viewModel.getMovieModel()
                // Without a row type the movie preview uses FeaturedMoviesType; both category
                // arguments are the all category.
                viewModel.onAction(MovieAction.UpdateModelState(
                    MoviesModel.GlobalMoviesModelState.PREVIEW(type ?: SourceDataType.FeaturedMoviesType, "", ""),
                    movieModel.allCategory, movieModel.allCategory, item, null, getFragmentNavigationItemIdentification(), true, false))
            }
            is TvShow -> viewModel.onAction(TvShowAction.UpdateModelAction(
                TvShowModel.GlobalTvShowModelState.PREVIEW(type ?: SourceDataType.FeaturedTvShowType), null, item, null, true, null,
                getFragmentNavigationItemIdentification(), false, ALL_TV_SHOW_CATEGORY, ALL_TV_SHOW_CATEGORY))
        }
    }

    /**
     * A refresh event from any of the movie, TV show, TV, catch-up or library features sends the
     * home screen to that event's navigation item.
     */
    private val actionChangedListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is MovieEvent.RefreshScreenEvent || event is TvShowEvent.RefreshScreenEvent || event is TvEvent.RefreshScreenEvent ||
                event is CatchupEvent.RefreshScreenEvent || event is LibraryModel.LibraryEvent.ModelChangeEvent) {
                // An event without a navigation item is ignored, and this listener stays in place.
                val navItem = event.navItem ?: return
                setGoingAnotherFeature(false)
                // The no-op is swapped in before moving, so a later refresh event cannot start a
                // second move.
                viewModel.setActionChangedListener(object : OnUiEventRefreshListener {
                    override fun onUiEventReceived(event: Event) {}
                })
                router?.moveTo(navItem, false)
            }
        }
    }

    /* StbBannerEventListener */

    override fun onRowClicked(item: BaseNameEntity?, bannersType: String?) {
        // Banner row items open as though they came from the banner row type.
        item?.let { openItem(it, SourceDataType.BannerType) }
    }

    override fun onBannerClicked(it: View) {
        // Opens the content of the banner the carousel is showing; with no carousel, index 0 is
        // used, and a banner without content opens nothing.
        val banner = bannerAdapter?.getItemByCarouselPosition(carousel?.activeItemIndex ?: 0)
        banner?.content?.let { content -> openItem(content, SourceDataType.BannerType) }
    }

    override fun onKeyUpRow(event: KeyEvent, isRowCompleteAnimation: Boolean): Boolean = false

    override fun onKeyUpPoster(event: KeyEvent, isRowCompleteAnimation: Boolean): Boolean {
        // Only ACTION_DOWN is handled; any other action is left unconsumed.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (event.keyCode) {
            // Right and left each move the carousel by one banner and consume the key; every other
            // key is left to the caller.
            KeyEvent.KEYCODE_DPAD_RIGHT -> { carousel?.doCarouselAction(CarouselAction.NextAction(null), true); true }
            KeyEvent.KEYCODE_DPAD_LEFT -> { carousel?.doCarouselAction(CarouselAction.PreviousAction(null), true); true }
            else -> false
        }
    }

    override fun onRowFocusEvent(hasFocus: Boolean) {
        // Auto-scroll is held while the banner row has focus and released when the row loses it.
        bannerAdapter?.isAutoScrollBlocked = hasFocus
    }

    override fun onPosterFocusEvent(hasFocus: Boolean) {}

    override fun onBannerRowFinishScroll() {}

    override fun onStart() {
        // The default strategy is set before super.onStart runs.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // Drops the pending auto-scroll post, so no carousel action runs while the screen is
        // stopped.
        bannerAdapter?.removeActiveRunnable()
        // The stub strategy is set only when the screen is stopping to go to another feature.
        if (isGoingAnotherFeature) viewModel.setStubStrategy()
        super.onStop()
    }
}
