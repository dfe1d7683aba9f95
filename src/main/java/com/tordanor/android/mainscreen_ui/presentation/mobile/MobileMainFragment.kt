/*
 * Drives the mobile home screen: a swipeable banner carousel above a vertical list of content
 * rows, each row a horizontal list of channels, movies, shows or catch-up items. The row types to
 * show come from feature flags. They are sent to the view model, and the map of row type to
 * entities that comes back reaches the rows adapter and the carousel through one observer. Taps on
 * banners and row items record the row type used, then send a model action to the view model. A
 * refresh event that carries a navigation item then moves the router to the target screen. When
 * data arrives again, the recorded row type and banner position are used to scroll back to where
 * the user was, and loading waits until the router reports no maintenance in progress.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Carousel
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.media.BannersType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.mobile.custom_scroll_view.CustomScrollView
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.mainscreen_ui.R
import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.mainscreen_ui.presentation.MainScreenViewModel
import com.tordanor.android.mainscreen_ui.presentation.atb.StbBrowserActivity
import com.tordanor.android.mainscreen_ui.presentation.common.CustomCarouselAdapter
import com.tordanor.android.mainscreen_ui.presentation.mobile.di.MobileMainFragmentSubComponent
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MainContentEventListener
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobileMainRowsAdapter
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobileMainRowsDataModel
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobilePosterView
import com.tordanor.android.mainscreen_ui.presentation.transformToAdapterModelMobile
import com.tordanor.android.mainscreen_ui.presentation.transformToModelMobile
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.tv_show.ALL_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.LAST_ADDED_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowModel.GlobalTvShowModelState
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent

import javax.inject.Inject

/**
 * The view model is created through ViewModelProvider with the fragment as owner, so
 * lastSelectedRowType, bannerPosition and the selected item ids outlive view re-creation and are
 * read back by mainDataObserver.
 */
class MobileMainFragment : MobileBaseMvvmFragment<MainScreenViewModel>() {
    /**
     * Filled by inject() in injectComponents. It is read only in setupEnvironment, where its timer
     * LiveData is observed when TV is enabled.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer
    /**
     * Ordered list of row types to request. setupEnvironment rebuilds it and getDataForScreen
     * consumes it. Banner is always first and the rest follow feature flags.
     */
    private val actualRows: MutableList<SourceDataType> = mutableListOf()
    private var viewsContainer: ConstraintLayout? = null
    private var rowsRecycler: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var noItemsView: AppCompatTextView? = null
    private var bannerIndicator: TabLayout? = null
    private var appLogoView: AppCompatImageView? = null
    private var carousel: Carousel? = null
    /**
     * Created in setupBannersContainer and fed in setupBanners. A null adapter or an empty item
     * list both count as "no banners" in the visibility checks.
     */
    private var bannerAdapter: CustomCarouselAdapter<BannersContentEntity>? = null
    private var bannerContainer: MotionLayout? = null
    /**
     * Built in initRowsAdapter before setUpRowsRecycler attaches it. Its items() list is the
     * source of row positions for scroll restore and click lookup.
     */
    private var rowsAdapter: MobileMainRowsAdapter? = null

    /**
     * Scoped to this fragment, so repeated calls return the same MainScreenViewModel while the
     * fragment lives.
     */
    override fun provideViewModel(): MainScreenViewModel {
        return ViewModelProvider(this, getViewModelFactory()).get(MainScreenViewModel::class.java)
    }

    /**
     * HOME is also passed as newStackItem in most actions built below, so the target screen knows
     * it was opened from here.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.HOME

    /**
     * Registers the callbacks the router uses while this fragment is current.
     * onMaintenanceFinished repeats the deferred part of onViewCreated.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Same three steps, in the same order, as the no-maintenance branch of onViewCreated:
            // rows are built first, because getDataForScreen reads actualRows, and only then is
            // the data LiveData observed.
            override fun onMaintenanceFinished() {
                setupEnvironment()
                viewModel.getDataForScreen(actualRows)

                viewModel.linkMainScreenDataLiveData().observe(viewLifecycleOwner, mainDataObserver)
            }

            // Returning false leaves back handling to the caller; this screen consumes no back
            // press.
            override fun onBackPressed(): Boolean {
                return false
            }
        })
        // The manager is stored by setOutSideEventManager and then handed to the router; if router
        // is null nothing is registered.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_main_fragment

    /**
     * Casts the application to AppTordanor and the main sub-component to MainSubComponent. Either
     * cast throws if the types differ. It must run before globalTimer is used.
     */
    override fun injectComponents() {
        val mainSubComponent = (activity?.application as AppTordanor)
                .getSubComponents()
                .getMainComponent() as MainSubComponent

        (mainSubComponent.provideMobileComponent() as MobileMainFragmentSubComponent).inject(this@MobileMainFragment)
    }

    /*
     * -----------------OBSERVERS-----------------------
     */

    private val mainDataObserver = Observer<Map<SourceDataType, List<BaseNameEntity>>> { data ->
        rowsAdapter?.submitList(transformToAdapterModelMobile(data))

        // transformToModelMobile works on the same data map. Its result is used only to detect the
        // empty case and to pull out the banner list; the adapter already got its own model above.
        val transform = transformToModelMobile(data)
        // Empty or null means nothing to show: the spinner goes and the "no items" text shows.
        // Banner setup and scroll restore are skipped, although the adapter already received an
        // (empty) list.
        if (transform.isNullOrEmpty()) {
            progressBar?.visibility = View.GONE
            noItemsView?.visibility = View.VISIBLE
            return@Observer
        }

        // Only elements of BannerType feed the carousel. If several were present, each call to
        // setupBanners would replace the previous items.
        transform.forEach { element ->
            if (element.type == SourceDataType.BannerType) {
                // The cast expects an ArrayList; any other List implementation would throw here.
                val children = (element.children as ArrayList<BaseNameEntity>)
                setupBanners(children)
            }
        }
        // lastSelectedRowType is set by every click handler and by a banner tap, and reset to null
        // on cold start. It picks which restore path runs.
        val lastSelectedRowType = viewModel.mainScreenModel.lastSelectedRowType
        when (lastSelectedRowType) {
            // Returning after a banner tap: restore the carousel to the saved bannerPosition and
            // show the rows without row scrolling.
            SourceDataType.BannerType -> {
                progressBar?.visibility = View.GONE

                // True only when the adapter exists and has at least one item.
                // setupBannerContainerVisibility uses the same test.
                val isBannerExist = !(bannerAdapter == null || (bannerAdapter?.items == null) || bannerAdapter?.items!!.isEmpty())
                if (isBannerExist) {
                    // The container stays invisible until the posted jump has run, so the carousel
                    // is revealed at the saved item rather than at its default index.
                    bannerContainer?.visibility = View.INVISIBLE
                    val bannerPosition = viewModel.bannerPosition
                    bannerIndicator?.selectTab(bannerIndicator?.getTabAt(viewModel.bannerPosition))
                    // bannerPosition is captured before posting, so the jump uses the value read
                    // now even if onNewItem changes the view model field before the Runnable runs.
                    bannerContainer?.post {
                        carousel?.jumpToIndex(bannerPosition)
                        bannerContainer?.visibility = View.VISIBLE
                        bannerContainer?.requestFocus()
                    }
                }
                // Posting runs after the adapter list submitted above has been handed to the
                // recycler, so the rows appear together with their content.
                rowsRecycler?.post {
                    rowsRecycler?.visibility = View.VISIBLE
                }
            }
            // No row recorded (first start or cold start): show everything in place without
            // scrolling. The spinner is hidden only when the map has entries.
            null -> {
                if (data.isNotEmpty()) progressBar?.visibility = View.GONE
                setupBannerContainerVisibility()
                rowsRecycler?.visibility = View.VISIBLE
            }
            else -> {
                // Banner visibility follows the adapter contents. The row restore is posted so the
                // rows recyclerView can lay out the submitted list before view holders are looked
                // up.
                setupBannerContainerVisibility()
                // The !! holds because null and BannerType are handled by the branches above.
                rowsRecycler?.post { mainDataObserverRowsPost(lastSelectedRowType!!, data) }
            }
        }
    }

    /**
     * Scrolls the outer scroll view to the row last used, then scrolls that row's inner list to
     * the item last clicked. It runs from a posted Runnable, so view holders may already exist.
     */
    private fun mainDataObserverRowsPost(lastSelectedRowTypeRaw: SourceDataType, data: Map<SourceDataType, List<BaseNameEntity>>) {
        // The adapter shows movie and TV-show continue-watching items in one
        // VodContinueWatchingType row. Both raw types map to it for the row lookup. The raw type
        // is still used below for the selected-item id and the data map key.
        val lastSelectedRowType = when (lastSelectedRowTypeRaw) {
            SourceDataType.MoviesContinueWatchingType -> SourceDataType.VodContinueWatchingType
            SourceDataType.TvShowContinueWatchingType -> SourceDataType.VodContinueWatchingType
            else -> lastSelectedRowTypeRaw
        }

        // indexOfFirst yields NO_POSITION (-1) when no row has this type. A null adapter or item
        // list yields 0, the first row.
        val lastSelectedRowTypeIndex = rowsAdapter?.items()?.indexOfFirst { it?.type == lastSelectedRowType } ?: 0
        // A missing row skips all scrolling but still hides the spinner and shows the rows in the
        // else branch.
        if (lastSelectedRowTypeIndex != RecyclerView.NO_POSITION) {
            // Returns null when the row has no laid-out holder yet; then the outer scroll is
            // skipped, while the inner scroll below also finds no holder.
            val lastRowType = rowsRecycler?.findViewHolderForAdapterPosition(lastSelectedRowTypeIndex)
            if (lastRowType != null) {
                // Scrolling is done on the CustomScrollView that wraps the recycler, using the
                // holder's y within its parent. Example: a row holder at y=840.7 scrolls to 840.
                requireView().findViewById<CustomScrollView>(R.id.scroll)?.scrollTo(0, lastRowType.itemView.y.toInt())
            }

            progressBar?.visibility = View.GONE
            rowsRecycler?.visibility = View.VISIBLE

            // Id recorded by the view model for the raw row type, e.g. MoviesContinueWatchingType
            // rather than the merged Vod type.
            val lastSelectedItemId = viewModel.getSelectedItemIdByRowType(lastSelectedRowTypeRaw)
            // Null when the data map has no entry for the raw type; -1 when no item matches the
            // saved id. Both skip the inner scroll.
            val lastSelectedItemIndex = data[lastSelectedRowTypeRaw]?.indexOfFirst { lastSelectedItemId == it.id }
            if (lastSelectedItemIndex != null && lastSelectedItemIndex != RecyclerView.NO_POSITION) {
                // Only MobileMainRowsAdapter.ViewHolder exposes the inner recyclerView; any other
                // holder type makes this null and the call a no-op.
                val lastRowGlobalType = (rowsRecycler?.findViewHolderForAdapterPosition(lastSelectedRowTypeIndex) as? MobileMainRowsAdapter.ViewHolder)
                lastRowGlobalType?.recyclerView?.scrollToPosition(lastSelectedItemIndex)
            }
        } else {
            progressBar?.visibility = View.GONE
            rowsRecycler?.visibility = View.VISIBLE
        }
    }

    /**
     * Posts a visibility update: VISIBLE when the banner adapter has items, GONE otherwise.
     * Posting lets setupBanners' own posted carousel refresh, queued earlier in the same observer
     * call, run first.
     */
    private fun setupBannerContainerVisibility() {
        bannerContainer?.post {
            val isBannerExist = !(bannerAdapter == null || (bannerAdapter?.items == null) || bannerAdapter?.items!!.isEmpty())
            if (isBannerExist) bannerContainer?.visibility = View.VISIBLE else bannerContainer?.visibility = View.GONE
        }
    }

    /*
     * -----------------SETUP VIEW-----------------------
     */

    private fun initViews(rootView: View) {
        // All views come from the inflated root. Every later setup method reads these fields, so
        // this must run first in onViewCreated.
        viewsContainer = rootView.findViewById(R.id.views_container)
        rowsRecycler = rootView.findViewById(R.id.mobile_main_rows_recycler)
        progressBar = rootView.findViewById(R.id.mobile_main_progress_bar)
        noItemsView = rootView.findViewById(R.id.mobile_main_no_items)
        bannerIndicator = rootView.findViewById(R.id.tabDots)
        appLogoView = rootView.findViewById(R.id.app_logo_main_placeholder_view)
        carousel = rootView.findViewById(R.id.mobile_main_carousel)
        bannerContainer = rootView.findViewById(R.id.mobile_main_motion)
    }

    /**
     * The order matters. Views must exist before the adapters and the banner container are
     * configured, and the rows adapter must exist before setUpRowsRecycler assigns it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the cold-start check and before any observer is attached, so the view model
        // is prepared for the setLastSelectedRowType call below.
        viewModel.initData()

        // On a cold start a stale row selection is cleared, so mainDataObserver takes the null
        // branch and does no scroll restore.
        if (router != null && router?.isColdStart() == true) {
            viewModel.setLastSelectedRowType(null)
        }

        initViews(view)
        // Must precede setUpRowsRecycler; otherwise the recycler would get a null adapter.
        initRowsAdapter()
        // Creates bannerAdapter and installs the tab and swipe listeners. It calls requireView(),
        // which is valid here because the view has been created.
        setupBannersContainer()
        setUpRowsRecycler()
        setupAppLogo()

        // Registered before data is requested so refresh events from actions are received. The
        // listener removes itself once it navigates.
        viewModel.setActionChangedListener(actionChangedListener)

        // A null router makes this condition false, so, as during maintenance, nothing loads here.
        // Loading then depends on onMaintenanceFinished.
        if (router?.isMaintenanceInProgress() == false) {
            setupEnvironment()
            viewModel.getDataForScreen(actualRows)

            viewModel.linkMainScreenDataLiveData().observe(viewLifecycleOwner, mainDataObserver)
        }
    }

    /**
     * Vertical list of rows with non-fixed size, since row heights vary with content.
     */
    private fun setUpRowsRecycler() {
        rowsRecycler?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        rowsRecycler?.setHasFixedSize(false)
        // Clears any recycled holders in the pool before the adapter is attached.
        rowsRecycler?.recycledViewPool?.clear()

        rowsRecycler?.adapter = rowsAdapter
    }

    /**
     * Screen width and height in pixels are handed to the adapter together with the click listener
     * and featureChecker. The WindowManager cast throws if context is null.
     */
    private fun initRowsAdapter() {
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        rowsAdapter = MobileMainRowsAdapter(
            mainContentEventListener,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            featureChecker
        )
    }

    /**
     * Sizes the banner area, links the tab dots and the carousel both ways, creates the
     * auto-scrolling carousel adapter and routes swipes and taps from the scroll view to the
     * banner.
     */
    private fun setupBannersContainer() {
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)

        // Example: a 2000px-tall display gives a banner 1120px high on tablets (0.56) and 1200px
        // otherwise (0.60).
        val displayHeight = displayMetrics.heightPixels
        val params = bannerContainer?.layoutParams
        // The resource bool is false on wider screens, so false means tablet here. A null view or
        // context gives null, which is not false, so the phone ratio is used.
        val isTablet = view?.context?.resources?.getBoolean(com.tordanor.android.vod_ui.R.bool.is_phone_less_then_600dp) == false

        when {
            isTablet -> params?.height = (displayHeight * 0.56).toInt()
            else -> params?.height = (displayHeight * 0.60).toInt()
        }

        bannerContainer?.layoutParams = params
        // Tab selection drives the carousel: when a dot is tapped, the carousel jumps to that
        // index and auto-scroll restarts.
        bannerIndicator?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Nothing happens when the tab already matches the carousel index, for example
                // when onNewItem selects the tab for the item now shown.
                if (tab?.position != carousel?.currentIndex) {
                    if (tab != null) {
                        val index = tab.position
                        // A hidden (GONE) banner area ignores tab changes. INVISIBLE still allows
                        // the jump.
                        if (bannerContainer?.visibility == View.GONE) return

                        // Inside the post, the pending auto-scroll Runnable is removed before the
                        // jump and started again after it, so the timer counts from the new item.
                        bannerContainer?.post {
                            bannerAdapter?.removeActiveRunnable()
                            carousel?.jumpToIndex(index)
                            bannerAdapter?.startTask()
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Adapter for the ConstraintLayout Carousel. It holds the banner items, binds
        // MobilePosterView cells, keeps the tab dots in sync and owns the auto-scroll Handler and
        // Runnable.
        bannerAdapter = object : CustomCarouselAdapter<BannersContentEntity>() {
            // The view-model setting is multiplied by 1000, e.g. 7 becomes 7000L. setupBanners
            // applies the same formula again on each data update.
            override var interval: Long = viewModel.bannerAutoScrollInt * 1000L
            // The no-argument Handler binds to the current thread's Looper, the main thread here,
            // so the Runnable touches views on the UI thread.
            override var handler: Handler = Handler()
            override var isAutoScrollEnable: Boolean = viewModel.bannerAutoScrollEnable
            // One auto-scroll step: move to the next item via the R.id.next transition.
            override var runnable: Runnable = Runnable {
                // MotionLayout progress is 0 or 1 only when no transition is in flight. A tick
                // that arrives mid-transition is dropped instead of starting another.
                if (bannerContainer!!.progress == 0f || bannerContainer!!.progress == 1f) {
                    bannerContainer?.transitionToState(R.id.next)
                }
            }

            // The carousel asks for this count; it is the size of the list given to setItems.
            override fun count(): Int = items.size

            // Binds the cell the carousel is about to show. The cast to MobilePosterView requires
            // the carousel's referenced views to be of that type.
            override fun populate(view: View?, index: Int) {
                val bannerView = view as MobilePosterView
                val itemByCarouselPosition = getItemByCarouselPosition(index)
                bannerView.bind(itemByCarouselPosition as BannersContentEntity)
            }

            // Called when the carousel settles on an item. The Runnable is removed first, and the
            // index is clamped and saved to the view model so a restore can return to it.
            override fun onNewItem(index: Int) {
                var alsoIndex = index
                bannerAdapter?.removeActiveRunnable()

                // Indexes past the end wrap to 0. Example: with 3 banners, index 3 becomes 0 and
                // tab 0 is selected.
                if (alsoIndex >= items.size) alsoIndex = 0
                viewModel.bannerPosition = alsoIndex
                // Selecting the tab fires onTabSelected, which does nothing because the tab now
                // matches the carousel index.
                bannerIndicator?.selectTab(bannerIndicator?.getTabAt(alsoIndex))
                bannerAdapter?.startTask()
            }
        }

        // Giving the carousel its adapter before any data arrives lets setupBanners only set items
        // and refresh later.
        carousel?.setAdapter(bannerAdapter)

        // Swipes and taps on the banner are delivered by this CustomScrollView, which also hosts
        // the rows. isBannerPosition lets it tell banner touches apart.
        val scrollView = requireView().findViewById<CustomScrollView>(R.id.scroll)
        scrollView?.setSwipeListener(object : CustomScrollView.SwipeListener {
            override fun onSwipeLeft() {
                // Swipes during a running transition (progress strictly between 0 and 1) are
                // ignored.
                if (bannerContainer!!.progress != 0f && bannerContainer!!.progress != 1f) return

                // A single banner cannot be swiped. The auto-scroll Runnable is removed here and
                // restarted by onNewItem once the transition lands.
                val bannerCount = bannerAdapter?.items?.size ?: 0
                if (bannerCount > 1) {
                    bannerAdapter?.removeActiveRunnable()
                    bannerContainer?.transitionToState(R.id.next)
                }
            }

            // Same guards as onSwipeLeft, going to the previous item.
            override fun onSwipeRight() {
                if (bannerContainer!!.progress != 0f && bannerContainer!!.progress != 1f) return

                val bannerCount = bannerAdapter?.items?.size ?: 0
                if (bannerCount > 1) {
                    bannerAdapter?.removeActiveRunnable()
                    bannerContainer?.transitionToState(R.id.previous)
                }
            }

            // Opens the banner item under the current carousel index. Content types with their own
            // screen send an update action to the view model; blocked content shows a dialog
            // instead; other banners may open an external link.
            override fun onSingleTap() {
                // Recorded before dispatching, so when the screen comes back mainDataObserver
                // takes the BannerType branch and restores the carousel position.
                viewModel.setLastSelectedRowType(SourceDataType.BannerType)

                // The !! means a tap with no carousel would throw. A null item makes contentType
                // null, which reaches the else branch and fails the link check, so nothing opens.
                val bannerItem = bannerAdapter?.getItemByCarouselPosition(carousel!!.currentIndex) as BannersContentEntity?

                when (bannerItem?.contentType) {
                    // Banner types are matched by their enum name against the contentType string.
                    BannersType.TV_SHOW.name -> {
                        val tvShow = bannerItem?.content as? TvShow
                        if (tvShow != null) {
                            // Shows that are not blocked open in preview state with
                            // ALL_TV_SHOW_CATEGORY as both main and sub category.
                            if (!tvShow.isBlockedByAcl) {
                                val previewState = GlobalTvShowModelState.PREVIEW(SourceDataType.FeaturedTvShowType)
                                val allCategory = ALL_TV_SHOW_CATEGORY
                                viewModel.onAction(
                                    TvShowAction.UpdateModelAction(
                                        state = previewState,
                                        selectedEpisode = null,
                                        selectedTvShow = tvShow,
                                        selectedSeason = null,
                                        isNeedClearStack = true,
                                        searchString = null,
                                        newStackItem = getFragmentNavigationItemIdentification(),
                                        isTrailerActive = false,
                                        mainCategory = allCategory,
                                        subCategory = allCategory
                                    )
                                )
                            } else {
                                DialogFactory.showContentBlocked(tvShow.name, requireContext(), layoutInflater, true)
                            }
                        }
                    }

                    // Movies open in preview with the featured carousel category as both
                    // categories. The two empty strings are the data titles.
                    BannersType.VOD.name -> {
                        val movie = bannerItem?.content as? Movie
                        if (movie != null) {
                            if (!movie.isBlockedByAcl) {
                                val movieAction = MovieAction.UpdateModelState(
                                    MoviesModel.GlobalMoviesModelState.PREVIEW(SourceDataType.BannerType, "", ""),
                                    viewModel.movieModel.featuredCarouselsMoviesCategory,
                                    viewModel.movieModel.featuredCarouselsMoviesCategory,
                                    movie,
                                    null,
                                    getFragmentNavigationItemIdentification(),
                                    true,
                                    false
                                )
                                viewModel.onAction(movieAction)
                            } else {
                                DialogFactory.showContentBlocked(movie.name, requireContext(), layoutInflater, true)
                            }
                        }
                    }

                    // Channels open the live player in the carousel category, just like a tap in
                    // the featured TV row.
                    BannersType.TV_CHANNEL.name -> {
                        val channel = bannerItem?.content as? ChannelItem
                        if (channel != null) {
                            // Blocking is read from the wrapped channel, not from the ChannelItem
                            // itself.
                            if (!channel.channel.isBlockedByAcl) {
                                val tvModel = viewModel.tvModel
                                val tvModelAction = TvAction.UpdateModelAction(
                                    TvModel.GlobalTvModelState.PLAYER(
                                        TvModel.PlayerModState.LIVE, SourceDataType.DefaultType
                                    ),
                                    tvModel.carouselsCategory,
                                    channel,
                                    null,
                                    getFragmentNavigationItemIdentification(),
                                    true,
                                    true,
                                    false
                                )
                                viewModel.onAction(tvModelAction)
                            } else {
                                DialogFactory.showContentBlocked(channel.name ?: "", requireContext(), layoutInflater, true)
                            }
                        }
                    }

                    // A TV category opens the TV list screen on that category with no channel
                    // selected. A null content does nothing.
                    BannersType.TV_CATEGORY.name -> {
                        if (bannerItem?.content != null) {
                            val tvAction = TvAction.UpdateModelAction(
                                TvModel.GlobalTvModelState.LIST,
                                bannerItem.content as TvCategory,
                                null,
                                null,
                                getFragmentNavigationItemIdentification(),
                                true,
                                true,
                                false
                            )
                            viewModel.onAction(tvAction)
                        }
                    }

                    // Subcategory banners are matched so they do not fall into the external-link
                    // branch.
                    BannersType.TV_SUBCATEGORY.name -> {
                        //Do nothing
                    }

                    // The content is used as both main and sub category in CATEGORY_CONTENT state,
                    // and the stack item is HOME.
                    BannersType.TV_SHOW_CATEGORY.name -> {
                        val tvShowAction = TvShowAction.UpdateModelAction(
                            state = TvShowModel.GlobalTvShowModelState.CATEGORY_CONTENT,
                            selectedEpisode = null,
                            selectedTvShow = null,
                            selectedSeason = null,
                            isNeedClearStack = true,
                            searchString = null,
                            newStackItem = NavigationItems.HOME,
                            isTrailerActive = false,
                            mainCategory = bannerItem?.content as TvShowCategory,
                            subCategory = bannerItem.content as TvShowCategory
                        )
                        viewModel.onAction(tvShowAction)
                    }

                    // Like TV_SHOW_CATEGORY, but in LIST state with DefaultType as the data type.
                    BannersType.TV_SHOW_SUBCATEGORY.name -> {
                        val tvShowSubCatAction = TvShowAction.UpdateModelAction(
                            state = TvShowModel.GlobalTvShowModelState.LIST(SourceDataType.DefaultType),
                            selectedEpisode = null,
                            selectedTvShow = null,
                            selectedSeason = null,
                            isNeedClearStack = true,
                            searchString = null,
                            newStackItem = NavigationItems.HOME,
                            isTrailerActive = false,
                            mainCategory = bannerItem?.content as TvShowCategory,
                            subCategory = bannerItem.content as TvShowCategory
                        )

                        viewModel.onAction(tvShowSubCatAction)
                    }

                    // The category's name becomes the list title, and the category fills both
                    // category slots.
                    BannersType.VOD_SUBCATEGORY.name -> {
                        val category = bannerItem?.content as MovieCategory
                        if (bannerItem.content != null) {
                            val movieAction = MovieAction.UpdateModelState(
                                MoviesModel.GlobalMoviesModelState.LIST(
                                    SourceDataType.DefaultType,
                                    dataTitleDefault = category.name,
                                    dataTitleForOneItem = ""
                                ),
                                category,
                                category,
                                null,
                                null,
                                getFragmentNavigationItemIdentification(),
                                true,
                                false
                            )

                            viewModel.onAction(movieAction)
                        }
                    }

                    // Same category for both slots in CATEGORY_CONTENT state, with no movie
                    // selected.
                    BannersType.VOD_CATEGORY.name -> {
                        if (bannerItem?.content != null) {
                            val movieAction = MovieAction.UpdateModelState(
                                MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT,
                                bannerItem.content as MovieCategory,
                                bannerItem.content as MovieCategory,
                                null,
                                null,
                                getFragmentNavigationItemIdentification(),
                                true,
                                false
                            )

                            viewModel.onAction(movieAction)
                        }
                    }

                    else -> {
                        // Only banners whose resourceType is "EXTERNAL" and that have a link open
                        // anything here.
                        val isExternalLink = bannerItem?.resourceType == "EXTERNAL"
                        if (isExternalLink && bannerItem?.link != null) {
                            // First tries any app that handles ACTION_VIEW for the URI.
                            try {
                                val launchBrowser = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(bannerItem.link)
                                )
                                startActivity(launchBrowser)
                            } catch (e: ActivityNotFoundException) {
                                // When no activity can handle the URI, StbBrowserActivity opens it
                                // from the "link" extra.
                                val openWebView = Intent(getContext(), StbBrowserActivity::class.java)
                                openWebView.putExtra("link", bannerItem.link)
                                startActivity(openWebView)
                            }
                        }
                    }
                }
            }

            // True when the screen y coordinate lies within the banner container's global visible
            // rectangle, both edges included. A null container gives false.
            override fun isBannerPosition(y: Float): Boolean {
                val containerRect = bannerContainer?.run {
                    val rect = Rect()
                    getGlobalVisibleRect(rect)
                    rect
                }

                // Example: a rect spanning top 120 and bottom 1320 accepts y=120f and y=1320f but
                // rejects 1320.5f.
                return containerRect?.let { (it.top.toFloat()..it.bottom.toFloat()).contains(y) } == true
            }
        })
    }

    /**
     * Loads a new banner list into the adapter and rebuilds the dots. The container is left
     * INVISIBLE; mainDataObserver makes it visible afterwards, either through
     * setupBannerContainerVisibility or after the BannerType jump.
     */
    private fun setupBanners(bannersList: ArrayList<BaseNameEntity>) {
        // Auto-scroll settings are re-read on every data update, so changes in the view model
        // apply when new data arrives.
        bannerAdapter?.isAutoScrollEnable = viewModel.bannerAutoScrollEnable
        bannerAdapter?.interval = viewModel.bannerAutoScrollInt * 1000L
        // Non-banner entities are dropped from the list.
        bannerAdapter?.setItems(bannersList.filterIsInstance<BannersContentEntity>())

        // The emptiness check uses the unfiltered list.
        if (bannersList.isNotEmpty()) {
            bannerContainer?.let { bannerContainer ->
                bannerContainer.visibility = View.INVISIBLE
                // The refresh is posted and runs only while the lifecycle is STARTED or RESUMED,
                // so a refresh that arrives in another state is skipped.
                bannerContainer.post {
                    if (lifecycle.currentState == Lifecycle.State.STARTED ||
                            lifecycle.currentState == Lifecycle.State.RESUMED ) {
                        carousel?.refresh()
                    }

                }

                // Dots are rebuilt from scratch on each update to avoid doubling. A single banner
                // ends with no dots at all.
                bannerIndicator?.removeAllTabs()
                // Dots and auto-scroll only for two or more banners. Example: 4 banners give 4
                // tabs and one startTask call; 1 banner gives neither.
                if (bannersList.size > 1) {
                    for (i in 0 until bannersList.size) {
                        bannerIndicator?.addTab(bannerIndicator!!.newTab())
                    }
                    setupTabIndicator()
                    // Called after the tabs exist so the first tick has a valid next item.
                    bannerAdapter?.startTask()
                }
            }
        }
    }

    /**
     * Resizes each tab dot to a thin bar scaled to screen width. It must run after the tabs are
     * added, because it walks the children that exist at call time.
     */
    private fun setupTabIndicator() {
        // The TabLayout's first child is the strip that holds the tab views. The cast throws if
        // the indicator is null.
        val tabLayout = bannerIndicator?.getChildAt(0) as ViewGroup
        // dp to px with rounding: at density 2.75, 1dp gives 3px and 4dp gives (11+0.5) → 11px.
        val px: Int = (1 * resources.displayMetrics.density + 0.5f).toInt()
        val px2: Int = (4 * resources.displayMetrics.density + 0.5f).toInt()

        for (i in 0 until tabLayout.childCount) {
            val tab = tabLayout.getChildAt(i)
            val layoutParams = tab.layoutParams as LinearLayout.LayoutParams
            // Example: on a 1080px-wide screen each dot is 1080/16 = 67px wide.
            layoutParams.width = resources.displayMetrics.widthPixels / 16
            // Example at 1080px: 1080/46.875 = 23.04, truncated to 23, then halved to 11px on each
            // side.
            layoutParams.marginEnd = (resources.displayMetrics.widthPixels / 46.875).toInt() / 2
            layoutParams.marginStart = (resources.displayMetrics.widthPixels / 46.875).toInt() / 2
            // Height is 4dp and vertical margins are 1dp, from the values above.
            layoutParams.height = px2
            layoutParams.topMargin = px
            layoutParams.bottomMargin = px
            tab.layoutParams = layoutParams
            bannerIndicator?.requestLayout()
        }
    }

    /*
     * -----------------ACTION CHANGED LISTENERS-----------------------
     */

    private val actionChangedListener = object : OnUiEventRefreshListener {
        // Reacts only to refresh events from the movie, TV-show, TV and catch-up models and to
        // library model changes. Any other event is ignored.
        override fun onUiEventReceived(event: Event) {
            if (event is MovieEvent.RefreshScreenEvent ||
                    event is TvShowEvent.RefreshScreenEvent ||
                    event is TvEvent.RefreshScreenEvent ||
                    event is CatchupEvent.RefreshScreenEvent ||
                    event is LibraryModel.LibraryEvent.ModelChangeEvent) {
                // Events without a navigation item leave this screen in place.
                var newNavItem = event.navItem
                if (newNavItem != null) {
                    // Player and preview items for movies and TV shows both go to the preview
                    // screen, so the router never receives the player item for these two.
                    newNavItem = when (newNavItem) {
                        NavigationItems.TV_SHOW_PLAYER,
                        NavigationItems.TV_SHOW_PREVIEW -> NavigationItems.TV_SHOW_PREVIEW

                        NavigationItems.MOVIE_PLAYER,
                        NavigationItems.MOVIE_PREVIEW -> NavigationItems.MOVIE_PREVIEW

                        else -> newNavItem
                    }

                    setGoingAnotherFeature(false)
                    // The listener removes itself before navigating, so a later event cannot
                    // trigger a second move. onViewCreated registers it again when the view is
                    // re-created.
                    viewModel.setActionChangedListener(null)
                    router?.moveTo(newNavItem, false)
                }
            }
        }
    }

    /*
     * -----------------CLICK CONTENT LISTENER-----------------------
     */

    private val mainContentEventListener = object : MainContentEventListener {
        // Finds the row, and for item clicks the item, from the clicked view's position in the
        // view tree. It then calls the handler that matches the row type and item class, and shows
        // a blocked dialog for blocked content.
        override fun chooseItem(view: View, isSeeAll: Boolean) {
            var itemPosition: Int
            val itemContent: List<BaseNameEntity>?
            val itemRowParent: MobileMainRowsDataModel?
            val contentParent = if (isSeeAll) view.parent else view.parent.parent
            // Returns the outer row holder that contains the view, or null when the view is not
            // inside the rows recycler.
            val rowParent = rowsRecycler?.findContainingViewHolder(contentParent as View)

            // itemPosition holds the row position here and is reused below for the item position
            // inside the row.
            itemPosition = rowParent?.adapterPosition ?: RecyclerView.NO_POSITION
            // The row model comes from the adapter's current list at that position; a missing
            // holder gives null.
            itemRowParent = if (itemPosition != RecyclerView.NO_POSITION) rowsAdapter?.items()?.get(itemPosition) else null

            // See-all is handled only for favorite rows, which open the list screen with no item
            // selected. Other rows ignore it.
            if (isSeeAll) {
                when {
                    itemRowParent?.type == SourceDataType.MoviesFavoriteType -> doMovieFavoriteClickAction(itemRowParent.children as List<Movie>, null, true)
                    itemRowParent?.type == SourceDataType.TvShowFavoriteType -> doTvShowFavoriteClickAction(itemRowParent.children as List<TvShow>, null, true)
                }
            } else {
                // Position of the clicked item within the inner list of that row. The cast assumes
                // the row holder was found.
                itemPosition = (rowParent as MobileMainRowsAdapter.ViewHolder).recyclerView.getChildAdapterPosition(view)
                itemContent = itemRowParent?.children
                // The item is looked up in the row's children by the inner adapter position, so
                // the children list and the inner adapter must stay in the same order.
                val item = if (itemRowParent == null || itemContent == null) null else itemContent[itemPosition]

                // Branches test row type and item class together. The first match wins, so a
                // VodContinueWatchingType row can send Movies and TvShowDashboardEpisode items to
                // different handlers.
                when {
                    itemRowParent?.type == SourceDataType.TvRecentlyWatchedType && item is ChannelItem -> {
                        if (!item.channel.isBlockedByAcl) {
                            doTvRecentlyClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name ?: "", requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.CatchupRecentlyWatchedType && item is CatchupDashboardItem -> {
                        if (!item.catchupChannel.isBlockedByAcl) {
                            doCatchupRecentlyClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name ?: "", requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.TvShowRecentlyUpdatedType && item is TvShow -> {
                        if (!item.isBlockedByAcl) {
                            doTvShowRecentlyUpdatedClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.TvShowLastAddedType && item is TvShow -> {
                        if (!item.isBlockedByAcl) {
                            doTvShowLastAddedClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.MoviesWatchedType && item is Movie -> {
                        if (!item.isBlockedByAcl) {
                            doMovieWatchedClickAction(itemRowParent.children as List<Movie>, item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.MoviesLastAddedType && item is Movie -> {
                        if (!item.isBlockedByAcl) {
                            doMovieLastAddedClickAction(itemRowParent.children as List<Movie>, item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.VodContinueWatchingType && item is Movie -> {
                        if (!item.isBlockedByAcl) {
                            doMovieContinueWatchingClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    // The merged continue-watching row also holds episodes. A null tvShow counts
                    // as not blocked, so the episode still opens.
                    itemRowParent?.type == SourceDataType.VodContinueWatchingType && item is TvShowDashboardEpisode -> {
                        if (item.tvShow?.isBlockedByAcl != true) {
                            doTvShowEpisodeContinueWatchingClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name.orEmpty(), requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.FeaturedMoviesType && item is Movie -> {
                        if (!item.isBlockedByAcl) {
                            doMovieFeaturedClickAction(itemRowParent.children as List<Movie>, item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    // Tapping a single favorite opens its preview; see-all for the same row is
                    // handled earlier with clickedItem null.
                    itemRowParent?.type == SourceDataType.MoviesFavoriteType && item is Movie -> {
                        if (!item.isBlockedByAcl) {
                            doMovieFavoriteClickAction(itemRowParent.children as List<Movie>, item, false)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.TvShowFavoriteType && item is TvShow -> {
                        if (!item.isBlockedByAcl) {
                            doTvShowFavoriteClickAction(itemRowParent.children as List<TvShow>, item, false)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.FeaturedTvType && item is ChannelItem -> {
                        if (!item.channel.isBlockedByAcl) {
                            doTvFeaturedClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name ?: "", requireContext(), layoutInflater, true)
                        }
                    }
                    itemRowParent?.type == SourceDataType.FeaturedTvShowType && item is TvShow -> {
                        if (!item.isBlockedByAcl) {
                            doTvShowFeaturedClickAction(item)
                        } else {
                            DialogFactory.showContentBlocked(item.name, requireContext(), layoutInflater, true)
                        }
                    }
                }
            }
        }
    }

    /*
     * -----------------ACTIONS FOR CLICKS-----------------------
     */

    private fun getRowsParentHolderByType(rowType: SourceDataType): MobileMainRowsAdapter.ViewHolder? {
        // Finds the holder for the first row of the given type. It returns null when the row is
        // absent or its holder is not laid out.
        val findRowParentIndex = rowsAdapter?.items()?.indexOfFirst { it.type == rowType }

        return if (findRowParentIndex != null && findRowParentIndex != RecyclerView.NO_POSITION) {
            rowsRecycler?.findViewHolderForAdapterPosition(findRowParentIndex) as? MobileMainRowsAdapter.ViewHolder
        } else {
            null
        }
    }

    /**
     * Each click handler first records its row type, and only then sends the action. The row type
     * must be set before navigation so the restore after coming back finds it.
     */
    private fun doTvRecentlyClickAction(item: ChannelItem) {
        viewModel.setLastSelectedRowType(SourceDataType.TvRecentlyWatchedType)
        val tvModel = viewModel.tvModel
        val tvModelAction = TvAction.UpdateModelAction(
            TvModel.GlobalTvModelState.PLAYER(
                TvModel.PlayerModState.LIVE,
                SourceDataType.DefaultType
            ),
            tvModel.allCategory,
            item,
            null,
            getFragmentNavigationItemIdentification(),
            true,
            true,
            false
        )
        viewModel.onAction(tvModelAction)
    }

    /**
     * Same live-player action as the recently-watched row, but scoped to the carousel category
     * instead of the all-channels category.
     */
    private fun doTvFeaturedClickAction(item: ChannelItem) {
        viewModel.setLastSelectedRowType(SourceDataType.FeaturedTvType)
        val tvModel = viewModel.tvModel
        val tvModelAction = TvAction.UpdateModelAction(
            TvModel.GlobalTvModelState.PLAYER(
                TvModel.PlayerModState.LIVE,
                SourceDataType.DefaultType
            ),
            tvModel.carouselsCategory,
            item,
            null,
            getFragmentNavigationItemIdentification(),
            true,
            true,
            false
        )

        viewModel.onAction(tvModelAction)
    }

    /**
     * The catch-up channel id is resolved through the view model. The programme's startSec is
     * reduced by DateFormatUtils to the start of its day before being passed with the programme.
     */
    private fun doCatchupRecentlyClickAction(item: CatchupDashboardItem) {
        viewModel.setLastSelectedRowType(SourceDataType.CatchupRecentlyWatchedType)
        // Opens the catch-up player for that programme.
        viewModel.onAction(
            CatchupAction.UpdateModelAction(
                CatchupModel.GlobalCatchupModelState.PLAYER,
                viewModel.getCatchupItemByChannelId(item.catchupChannel.id),
                item.programme,
                DateFormatUtils.formatMillisToMillisOfStartDay(item.programme.startSec)
            )
        )
    }

    /**
     * Recently updated and last added shows both use LAST_ADDED_TV_SHOW_CATEGORY; they differ only
     * in the row type recorded and passed in PREVIEW.
     */
    private fun doTvShowRecentlyUpdatedClickAction(item: TvShow) {
        viewModel.setLastSelectedRowType(SourceDataType.TvShowRecentlyUpdatedType)
        val previewState = GlobalTvShowModelState.PREVIEW(SourceDataType.TvShowRecentlyUpdatedType)
        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                state = previewState,
                selectedEpisode = null,
                selectedTvShow = item,
                selectedSeason = null,
                isNeedClearStack = true,
                searchString = null,
                newStackItem = getFragmentNavigationItemIdentification(),
                isTrailerActive = false,
                mainCategory = LAST_ADDED_TV_SHOW_CATEGORY,
                subCategory = LAST_ADDED_TV_SHOW_CATEGORY
            )
        )
    }

    private fun doTvShowLastAddedClickAction(item: TvShow) {
        viewModel.setLastSelectedRowType(SourceDataType.TvShowLastAddedType)
        val previewState = GlobalTvShowModelState.PREVIEW(SourceDataType.TvShowLastAddedType)
        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                state = previewState,
                selectedEpisode = null,
                selectedTvShow = item,
                selectedSeason = null,
                isNeedClearStack = true,
                searchString = null,
                newStackItem = getFragmentNavigationItemIdentification(),
                isTrailerActive = false,
                mainCategory = LAST_ADDED_TV_SHOW_CATEGORY,
                subCategory = LAST_ADDED_TV_SHOW_CATEGORY
            )
        )
    }

    /**
     * Opens the movie preview in the all-movies category. The title resource gives the screen's
     * header, and the data list argument is not read.
     */
    private fun doMovieWatchedClickAction(data: List<Movie>, clickedItem: Movie) {
        val moviesState = viewModel.movieModel
        viewModel.setLastSelectedRowType(SourceDataType.MoviesWatchedType)
        viewModel.onAction(
            MovieAction.UpdateModelState(
                MoviesModel.GlobalMoviesModelState.PREVIEW(
                    dataType = SourceDataType.MoviesWatchedType,
                    dataTitleDefault = getString(R.string.mainscreen_vod_part_movie_watched_header),
                    dataTitleForOneItem = ""
                ),
                moviesState.allCategory,
                moviesState.allCategory,
                clickedItem,
                null,
                getFragmentNavigationItemIdentification(),
                true,
                false
            )
        )
    }

    private fun doMovieLastAddedClickAction(data: List<Movie>, clickedItem: Movie) {
        viewModel.setLastSelectedRowType(SourceDataType.MoviesLastAddedType)
        val moviesState = viewModel.movieModel
        viewModel.onAction(
            MovieAction.UpdateModelState(
                MoviesModel.GlobalMoviesModelState.PREVIEW(
                    dataType = SourceDataType.MoviesLastAddedType,
                    dataTitleDefault = getString(R.string.mainscreen_vod_part_movies_last_added_header),
                    dataTitleForOneItem = ""
                ),
                moviesState.allCategory,
                moviesState.allCategory,
                clickedItem,
                null,
                getFragmentNavigationItemIdentification(),
                true,
                false
            )
        )
    }

    /**
     * Records MoviesContinueWatchingType, which mainDataObserverRowsPost maps back to the merged
     * VodContinueWatchingType row on return. The movie opens directly in PLAYER state.
     */
    private fun doMovieContinueWatchingClickAction(clickedItem: Movie) {
        viewModel.setLastSelectedRowType(SourceDataType.MoviesContinueWatchingType)
        val moviesState = viewModel.movieModel
        viewModel.onAction(
            MovieAction.UpdateModelState(
                MoviesModel.GlobalMoviesModelState.PLAYER(
                    dataType = SourceDataType.MoviesContinueWatchingType,
                    dataTitleDefault = getString(R.string.mainscreen_vod_part_continue_watching_header),
                    dataTitleForOneItem = ""
                ),
                moviesState.allCategory,
                moviesState.allCategory,
                clickedItem,
                null,
                getFragmentNavigationItemIdentification(),
                true,
                false
            )
        )
    }

    private fun doMovieFeaturedClickAction(data: List<Movie>, clickedItem: Movie) {
        viewModel.setLastSelectedRowType(SourceDataType.FeaturedMoviesType)
        val moviesState = viewModel.movieModel
        viewModel.onAction(
            MovieAction.UpdateModelState(
                MoviesModel.GlobalMoviesModelState.PREVIEW(
                    dataType = SourceDataType.FeaturedMoviesType,
                    dataTitleDefault = getString(R.string.more_like_this),
                    dataTitleForOneItem = ""
                ),
                moviesState.featuredCarouselsMoviesCategory,
                moviesState.featuredCarouselsMoviesCategory,
                clickedItem,
                null,
                getFragmentNavigationItemIdentification(),
                true,
                false
            )
        )
    }

    /**
     * Serves both see-all (LIST state, clickedItem null) and single-item taps (PREVIEW state with
     * the movie).
     */
    private fun doMovieFavoriteClickAction(data: List<Movie>, clickedItem: Movie?, isSeeAll: Boolean) {
        viewModel.setLastSelectedRowType(SourceDataType.MoviesFavoriteType)
        val moviesState = viewModel.movieModel
        viewModel.onAction(
            MovieAction.UpdateModelState(
                if (isSeeAll) {
                    MoviesModel.GlobalMoviesModelState.LIST(
                        dataType = SourceDataType.MoviesFavoriteType,
                        dataTitleDefault = getString(R.string.mainscreen_vod_part_movies_favorite_header),
                        dataTitleForOneItem = ""
                    )
                } else {
                    MoviesModel.GlobalMoviesModelState.PREVIEW(
                        dataType = SourceDataType.MoviesFavoriteType,
                        dataTitleDefault = getString(R.string.mainscreen_vod_part_movies_favorite_header),
                        dataTitleForOneItem = ""
                    )
                },
                moviesState.allCategory,
                moviesState.allCategory,
                clickedItem,
                null,
                getFragmentNavigationItemIdentification(),
                true,
                false
            )
        )
    }

    /**
     * TV-show counterpart of doMovieFavoriteClickAction: LIST for see-all, PREVIEW for one show,
     * always with the last-added category.
     */
    private fun doTvShowFavoriteClickAction(data: List<TvShow>, clickedItem: TvShow?, isSeeAll: Boolean) {
        viewModel.setLastSelectedRowType(SourceDataType.TvShowFavoriteType)
        val previewState = if (isSeeAll) {
            GlobalTvShowModelState.LIST(SourceDataType.TvShowFavoriteType)
        } else {
            GlobalTvShowModelState.PREVIEW(SourceDataType.TvShowFavoriteType)
        }

        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                state = previewState,
                selectedEpisode = null,
                selectedTvShow = clickedItem,
                selectedSeason = null,
                isNeedClearStack = true,
                searchString = null,
                newStackItem = getFragmentNavigationItemIdentification(),
                isTrailerActive = false,
                mainCategory = LAST_ADDED_TV_SHOW_CATEGORY,
                subCategory = LAST_ADDED_TV_SHOW_CATEGORY
            )
        )
    }

    /**
     * Records TvShowContinueWatchingType, which is mapped to the merged row on return. Episode,
     * show and season from the dashboard item go straight to the player.
     */
    private fun doTvShowEpisodeContinueWatchingClickAction(clickedItem: TvShowDashboardEpisode) {
        viewModel.setLastSelectedRowType(SourceDataType.TvShowContinueWatchingType)

        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                state = GlobalTvShowModelState.PLAYER(SourceDataType.TvShowContinueWatchingType),
                selectedEpisode = clickedItem.episode,
                selectedTvShow = clickedItem.tvShow,
                selectedSeason = clickedItem.season,
                isNeedClearStack = true,
                searchString = null,
                newStackItem = getFragmentNavigationItemIdentification(),
                isTrailerActive = false,
                mainCategory = LAST_ADDED_TV_SHOW_CATEGORY,
                subCategory = LAST_ADDED_TV_SHOW_CATEGORY
            )
        )
    }

    /**
     * Opens the show's preview with FeaturedTvShowType as both the recorded row and the PREVIEW
     * data type.
     */
    private fun doTvShowFeaturedClickAction(clickedItem: TvShow) {
        viewModel.setLastSelectedRowType(SourceDataType.FeaturedTvShowType)
        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                state = GlobalTvShowModelState.PREVIEW(SourceDataType.FeaturedTvShowType),
                selectedEpisode = null,
                selectedTvShow = clickedItem,
                selectedSeason = null,
                isNeedClearStack = true,
                searchString = null,
                newStackItem = getFragmentNavigationItemIdentification(),
                isTrailerActive = false,
                mainCategory = LAST_ADDED_TV_SHOW_CATEGORY,
                subCategory = LAST_ADDED_TV_SHOW_CATEGORY
            )
        )
    }

    /**
     * Rebuilds actualRows from the feature flags. It must run before getDataForScreen, which
     * receives the list.
     */
    private fun setupEnvironment() {
        actualRows.clear()

        // TV defaults to enabled when featureChecker is null; every other feature defaults to
        // disabled.
        val isTv = featureChecker?.isTvEnable() ?: true
        // The banner row is always requested first, whatever the flags.
        actualRows.add(SourceDataType.BannerType)
        when {
            isTv -> {
                actualRows.add(SourceDataType.TvRecentlyWatchedType)

                // The timer is observed only when TV is on. Observing the same observer again with
                // the same owner is ignored by LiveData.
                globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timeObserver)
            }
        }

        // Example: TV and movies on, TV shows off, featured on gives Banner, TvRecentlyWatched,
        // four movie rows, VodContinueWatching, FeaturedTv, FeaturedMovies.
        val isMovies = featureChecker?.isMoviesEnable() ?: false
        if (isMovies) {
            actualRows.add(SourceDataType.MoviesWatchedType)
            actualRows.add(SourceDataType.MoviesLastAddedType)
            actualRows.add(SourceDataType.MoviesContinueWatchingType)
            actualRows.add(SourceDataType.MoviesFavoriteType)

        }
        val isTvShow = featureChecker?.isTvshowEnable() ?: false
        // The merged continue-watching row is requested when either movies or TV shows are on.
        if (isTvShow || isMovies) {
            actualRows.add(SourceDataType.VodContinueWatchingType)
        }
        if (isTvShow) {
            actualRows.add(SourceDataType.TvShowLastAddedType)
            actualRows.add(SourceDataType.TvShowRecentlyUpdatedType)
            actualRows.add(SourceDataType.TvShowFavoriteType)

        }
        val isCatchup = featureChecker?.isCatchupEnable() ?: false
        if (isCatchup) {
            actualRows.add(SourceDataType.CatchupRecentlyWatchedType)
        }
        val isLibrary = featureChecker?.isLibraryEnable() ?: false
        if (isLibrary) {
            actualRows.add(SourceDataType.LibraryType)
        }
        // Featured rows are added only for features that are themselves on.
        val isFeatured = featureChecker?.isFeaturedEnabled() ?: false
        if (isFeatured) {
            if (isTv) {
                actualRows.add(SourceDataType.FeaturedTvType)
            }
            if (isMovies) {
                actualRows.add(SourceDataType.FeaturedMoviesType)
            }
            if (isTvShow) {
                actualRows.add(SourceDataType.FeaturedTvShowType)
            }
        }
    }

    /**
     * On each global timer tick, only the recently-watched TV row is redrawn. Nothing happens when
     * that row has no laid-out holder.
     */
    private val timeObserver = Observer<GlobalTimer.TimeEvent> { _ ->
        SPlog.d("NOTIFY", " main screen time refresh ")

        // notifyDataSetChanged rebinds every item in that row's inner list without changing the
        // data.
        getRowsParentHolderByType(SourceDataType.TvRecentlyWatchedType)?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /*
     * -----------------OTHERS-----------------------
     */

    override fun onDestroyView() {
        // Removes the pending auto-scroll callback before the view goes, so the Handler does not
        // run the Runnable against a destroyed view.
        bannerAdapter?.removeActiveRunnable()
        super.onDestroyView()
    }

    /**
     * Caps the logo width to a share of screen width, then loads the logo for the current theme.
     * The context is cast to Activity.
     */
    private fun setupAppLogo() {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params = appLogoView?.layoutParams as? ConstraintLayout.LayoutParams
        // Same tablet test as the banner, but using this module's resource bool.
        val isTablet = view?.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false

        when {
            // Example at 1080px width: the cap is 216px on tablets and 648px on phones.
            isTablet -> params?.matchConstraintMaxWidth = (displayMetrics.widthPixels * 0.2).toInt()
            else -> params?.matchConstraintMaxWidth = (displayMetrics.widthPixels * 0.6).toInt()
        }

        appLogoView.let {
            it?.layoutParams = params
        }

        // The current value of the theme LiveData, which may be null, is used to look up the
        // themed logo id.
        val appTheme = getThemeObservable()?.themeDataForObserve?.value
        val themeUrlLogo = viewModel.getAppLogoID(appTheme)
        // AppPainter gets both the plain logo URL and the themed logo value, and applies the logo
        // to appLogoView.
        AppPainter.refreshLogo(viewModel.appLogoUrl, appLogoView, themeUrlLogo)
    }
}
