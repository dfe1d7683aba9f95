/*
 * Runs a VOD search screen that shows movie and TV show results in a grid, with two tabs that
 * include or exclude each kind. The fragment gets three view models from the same factory:
 * MobileVodViewModel runs the search and publishes results through LiveData, while the movies and
 * TV show view models are started in onViewCreated and receive preview actions when a result is
 * tapped. A query goes from the CustomSearchV2 listener into submitSearch, which hides and clears
 * the grid, shows the progress bar and calls doSearch. The LiveData observer then fills the
 * adapter and picks between the grid and the no-results text. Call order matters: the extra view
 * models are created in onCreate, and setUpSearchView must run before onStart because searchView
 * is lateinit.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.hideKeyBoard
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.LAST_ADDED_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.ItemDecorationAlbumColumnsCustomOrientationValues
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemHeightVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemWidthVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class MobileVodSearchFragment : MobileBaseMvvmFragment<MobileVodViewModel>() {
    /**
     * Phones use 3 columns and wider screens 8; spanCount holds the phone value until
     * setUpSearchGrid reads the screen-size flag.
     */
    private val mobileSpanCount = 3
    private val tabletSpanCount = 8
    private var spanCount = mobileSpanCount
    /**
     * These views are assigned in initViews or setUpSearchGrid and always accessed with safe
     * calls, so any use before then does nothing.
     */
    private var searchRecycle: RecyclerView? = null
    private var searchAdapter: MobileVodSearchAdapter? = null
    private var moviesBtnView: AppCompatTextView? = null
    private var tvShowBtnView: AppCompatTextView? = null
    private var moviesViewModel: MobileMoviesViewModel? = null
    private var tvShowViewModel: MobileTvShowViewModel? = null
    private var progressBar: ProgressBar? = null
    private var noVodsResult: AppCompatTextView? = null
    private var searchResultHeaderView: AppCompatTextView? = null
    /**
     * Assigned in setUpSearchView; onStart and onResume read it directly and would throw if the
     * view setup had not run first.
     */
    private lateinit var searchView: CustomSearchV2

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.NO_NAVIGATION
    }

    /**
     * Both use this fragment as the owner, so they share its lifetime with the main view model
     * from provideViewModel.
     */
    private fun provideAdditionalViewModel() {
        moviesViewModel = ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)
        tvShowViewModel = ViewModelProvider(this, viewModelFactory).get(MobileTvShowViewModel::class.java)
    }

    /**
     * Reports NO_NAVIGATION as the current item and passes logo changes to the parent only when
     * the parent is a MobileVodFragment. The manager is registered only if a router exists.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onOutsideLogoChanged() {
                val parentFragment = parentFragment as? MobileVodFragment
                parentFragment?.onLogoChanged()
            }
        }

        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provideAdditionalViewModel()
    }

    override fun provideViewModel(): MobileVodViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileVodViewModel::class.java)
    }

    /**
     * The casts fail with a ClassCastException if the application or the subcomponents are not of
     * the expected types.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent().let { it as MobileVodFragmentSubcomponent }.inject(this)
    }

    override fun provideLayoutId(): Int = R.layout.mob_vod_search_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the lateinit searchView is set before anything else can touch it.
        setUpSearchView(viewFabric.mobBaseViewPainter)

        // Both content view models reuse the main view model's coroutine scope and presenter. The
        // presenter cast to BasePresenter throws if it is another type.
        tvShowViewModel?.let {
            it.onAction(TvShowAction.InitialAction(viewModel.viewModelScope, viewModel.presenterUi as BasePresenter, false, TvShowModel.GlobalTvShowModelState.MAIN))
        }
        moviesViewModel?.let {
            it.onAction(MovieAction.InitialAction(viewModel.viewModelScope, false, viewModel.presenterUi as BasePresenter, MoviesModel.GlobalMoviesModelState.MAIN_PAGE))
        }

        val mobileVodFragment = parentFragment as? MobileVodFragment
        // Stored data is cleared when the parent asks for it or no search result exists yet. The
        // parent flag is reset so clearing happens once. On the first view creation searchAdapter
        // is still null because setUpSearchGrid runs below, so only viewModel.clearData has an
        // effect.
        if (mobileVodFragment?.isNeedClearingData() == true || viewModel.presenterUi.linkSearchResultLivedata().value == null) {
            mobileVodFragment?.setIsNeedClearingData(false)
            searchAdapter?.clearData()
            viewModel.clearData()
        }

        initViews()
        setUpSearchGrid()
        setUpAdditionalViews()
        setupSearchResultHeader(viewModel.vodModel.q)

        // Model refresh events are dropped at once. A movie or TV show RefreshScreenEvent without
        // a navigation item is ignored.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is VodModel.VodEvent.RefreshModelEvent) {
                    return
                }
                when (event) {
                    is MovieEvent.RefreshScreenEvent, is TvShowEvent.RefreshScreenEvent -> {
                        val navItem = event.navItem ?: return
                        // The listener is removed before navigating, so no further events reach
                        // this fragment. isGoingAnotherFeature is cleared before the router moves
                        // to the item.
                        viewModel.setUiActionChangeListener(null)
                        isGoingAnotherFeature = false
                        router?.moveTo(navItem, true)
                    }
                }
            }
        })

        // If the last search ended in an error, the stored query is submitted again when the view
        // is rebuilt.
        if (viewModel.vodModel.isLastResultError) submitSearch(viewModel.vodModel.q)
    }

    private fun initViews() {
        // The movies tab takes focus first, so focus does not start in the search field.
        moviesBtnView = (view?.findViewById(R.id.mob_vod_search_top_menu_movies_tab) as AppCompatTextView?)
            ?.apply {
                requestFocus()
            }
        tvShowBtnView = view?.findViewById(R.id.mob_vod_search_top_menu_tv_shows_tab)
        // The progress bar and the no-results text are brought in front of the grid so they stay
        // visible over it.
        progressBar = (view?.findViewById(R.id.mob_vod_search_progress_bar_view) as ProgressBar?)?.apply {
            bringToFront()
            requestLayout()
        }
        noVodsResult = (view?.findViewById(R.id.mobile_vod_no_search_items) as AppCompatTextView?)?.apply {
            bringToFront()
            requestLayout()
        }
        searchResultHeaderView = view?.findViewById(R.id.mob_vod_search_search_result_header)

        moviesBtnView?.setOnClickListener(movieTabClick)

        tvShowBtnView?.setOnClickListener(tvShowTabClick)
    }

    private fun setUpAdditionalViews() {
        // The tabs' selected state is copied from the model's flags, which survive view
        // recreation.
        moviesBtnView?.isSelected = viewModel.vodModel.isShowMoviesResult
        tvShowBtnView?.isSelected = viewModel.vodModel.isShowTvShowsResult

        // The comparison is with false, so a null featureChecker keeps both tabs. A disabled
        // feature hides its tab and removes its results from the search.
        if (featureChecker?.isMoviesEnable == false) {
            moviesBtnView?.visibility = View.GONE
            viewModel.setIsNeedShowMoviesResult(false)
        }

        if (featureChecker?.isTvshowEnable == false) {
            tvShowBtnView?.visibility = View.GONE
            viewModel.setIsNeedShowTvShowResult(false)
        }
    }

    private fun setUpSearchView(painter: ViewsFabric.BaseMobViewPainter) {
        searchView = requireView().findViewById(R.id.mobile_vod_search_main_search_view_edit)

        searchView.run {
            // The view starts in its stable state rather than expanded.
            searchViewViewState = CustomSearchV2.SearchViewState.STABLE
            stableSearchView(true)
            setEventListener(searchEventListenerV2)
        }
    }

    private fun setupSearchResultHeader(searchString: String?) {
        // A null or empty query hides the header, so submitting "" on collapse also removes it.
        if (searchString.isNullOrEmpty()) {
            searchResultHeaderView?.visibility = View.GONE
        } else {
            searchResultHeaderView?.text = getString(R.string.mobile_vod_search_search_result_header, searchString)
            searchResultHeaderView?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs before super.onStart. An empty query only restores the stable state. A non-empty query
     * puts the text back and refreshes the results from the model without searching again.
     */
    override fun onStart() {
        val q = viewModel.vodModel.q
        if (q.isNullOrEmpty()) {
            searchView.restoreTextValueForStableState(q)
        } else {
            searchView.restoreTextValue(q)
            viewModel.updateSearchResult()
        }
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the screen resumes, so restoring text does not leave it
        // open.
        searchView.hideKeyBoard()
    }

    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {
        override fun serchEvent(value: String) {
            submitSearch(value)
        }

        // Clearing moves focus to the grid and refreshes the shown results; no new search request
        // is made.
        override fun clearEvent() {
            searchRecycle?.requestFocus()
            viewModel.updateSearchResult()
        }

        // Collapsing sends an empty search, which hides the header and calls doSearch with "".
        override fun collapseEvent() {
            submitSearch("")
        }

        override fun expandEvent() {
        }
    }

    /**
     * The grid is hidden and emptied before the search so stale items do not show. Only the
     * LiveData observer makes it visible again.
     */
    private fun submitSearch(value: String?) {
        searchRecycle?.visibility = View.INVISIBLE
        searchAdapter?.clearData()
        searchRecycle?.requestFocus()
        // The movies model keeps the query so the movie preview can use it later. A null value is
        // sent to doSearch as "".
        moviesViewModel?.model?.searchStr = value
        progressBar?.visibility = View.VISIBLE
        viewModel.doSearch(value ?: "")
        setupSearchResultHeader(value)
    }

    private fun setUpSearchGrid() {
        searchRecycle = view?.findViewById(R.id.mob_vod_search_recycle)
        // The check is against false, so a missing view or context falls back to the phone column
        // count, as isMobile below falls back to true.
        spanCount = if (view?.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false) tabletSpanCount else mobileSpanCount
        searchRecycle?.layoutManager = GridLayoutManager(activity?.baseContext, spanCount, GridLayoutManager.VERTICAL, false)
        val displaymetrics = DisplayMetrics()

        val isMobile = view?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) ?: true
        val mContext = view?.context as? Activity
        // The metrics are filled only when the view's context is an Activity. Otherwise
        // widthPixels stays 0 and the item width is computed from 0.
        mContext?.windowManager?.defaultDisplay?.getMetrics(displaymetrics)

        // With clipToPadding off, items scroll through the padding, so the last row can scroll
        // clear of the large bottom padding.
        searchRecycle?.clipToPadding = false

        val bottomPadding = resources.getDimensionPixelSize(R.dimen.margin_78px_78dp)

        val wallItemMargin = if (isMobile) {
            resources.getDimensionPixelSize(R.dimen.margin_1dp)
        } else {
            resources.getDimensionPixelSize(R.dimen.margin_2dp)
        }

        val innerItemMargin = resources.getDimensionPixelSize(R.dimen.margin_16px_16dp)
        val wallPadding = if (isMobile) {
            resources.getDimensionPixelSize(R.dimen.margin_22dp)
        } else {
            resources.getDimensionPixelSize(R.dimen.margin_25px_25dp)
        }
        val topPadding = resources.getDimensionPixelSize(R.dimen.margin_10dp)

        searchRecycle?.setPadding(
            wallPadding,
            topPadding,
            wallPadding,
            bottomPadding
        )
        searchRecycle?.clipToPadding = false

        val chIt = ItemDecorationAlbumColumnsCustomOrientationValues(
            wallItemMargin,
            innerItemMargin,
            spanCount
        )
        // The non-null assertion throws if the layout has no view with this id.
        searchRecycle!!.addItemDecoration(chIt)

        // The cell width comes from the screen width, column count and margins. margin_4dp is then
        // added to the result, and the height is derived from that width.
        val itemWidth = getItemWidthVerticalGrid(
            displaymetrics.widthPixels,
            spanCount,
            wallPadding,
            wallItemMargin,
            isMobile
        ) + requireContext().resources.getDimensionPixelSize(R.dimen.margin_4dp)

        val itemHeight = getItemHeightVerticalGrid(itemWidth, isMobile)

        searchAdapter = MobileVodSearchAdapter(
            moveToPreviewLambda,
            itemHeight,
            itemWidth
        )

        searchAdapter?.setPainter(viewFabric.mobBaseViewPainter)
        // Fixed size is possible because every cell uses the same width and height computed here.
        searchRecycle?.setHasFixedSize(true)
        searchRecycle?.adapter = searchAdapter

        // Null values are skipped, so the progress bar stays up. For an empty list with the query
        // "abc", the no-results text shows and the grid stays invisible from submitSearch. For an
        // empty list with an empty query, the text is hidden and the empty grid is shown.
        viewModel.linkSearchResultLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                progressBar?.visibility = View.GONE
                searchAdapter?.setItems(it)
                if (it.isEmpty() && viewModel.vodModel.q.isNullOrEmpty().not()) {
                    noVodsResult?.visibility = View.VISIBLE
                } else {
                    noVodsResult?.visibility = View.GONE
                    searchRecycle?.visibility = View.VISIBLE
                    searchRecycle?.requestFocus()
                }
            }
        }
    }

    /**
     * The current query is copied to the movies model before branching. An item blocked by ACL
     * opens the content-blocked dialog instead of a preview, for both movies and TV shows.
     */
    private val moveToPreviewLambda: (Vod) -> Unit = {
        moviesViewModel?.model?.searchStr = viewModel.presenterUi.getVodModel().q
        when (it) {
            is Movie -> {
                if (it.isBlockedByAcl) {
                    DialogFactory.showContentBlocked(
                        it.name, requireContext(), layoutInflater, true
                    )
                } else {
                    // The movie preview is opened as a search source. Its "other results" and "no
                    // other results" titles are built from the current query, and both category
                    // arguments use the model's allCategory.
                    moviesViewModel?.onAction(
                        MovieAction.UpdateModelState(
                            MoviesModel.GlobalMoviesModelState.PREVIEW(
                                SourceDataType.SearchType,
                                resources.getString(R.string.other_result, viewModel.presenterUi.getVodModel().q),
                                resources.getString(R.string.no_other_result, viewModel.presenterUi.getVodModel().q)
                            ),
                            moviesViewModel!!.model.allCategory,
                            moviesViewModel!!.model.allCategory,
                            it,
                            viewModel.vodModel.q,
                            NavigationItems.VOD,
                            true,
                            false
                        )
                    )
                }
            }
            is TvShow -> {
                if (it.isBlockedByAcl) {
                    DialogFactory.showContentBlocked(
                        it.name, requireContext(), layoutInflater, true
                    )
                } else {
                    // The TV show preview is also opened as a search source, with the last-added
                    // category passed for both category arguments.
                    tvShowViewModel?.onAction(
                        TvShowAction.UpdateModelAction(
                            TvShowModel.GlobalTvShowModelState.PREVIEW(SourceDataType.SearchType),
                            null,
                            it,
                            null,
                            true,
                            viewModel.vodModel.q,
                            NavigationItems.VOD,
                            false,
                            LAST_ADDED_TV_SHOW_CATEGORY,
                            LAST_ADDED_TV_SHOW_CATEGORY
                        )
                    )
                }
            }
        }
    }

    // Toggles movies in the search results and refreshes them
    private val movieTabClick = View.OnClickListener {
        // The flag is read back after it is set, so the tab's selected state always matches the
        // model before the results are refreshed.
        viewModel.setIsNeedShowMoviesResult(viewModel.vodModel.isShowMoviesResult.not())
        moviesBtnView?.isSelected = viewModel.vodModel.isShowMoviesResult
        viewModel.updateSearchResult()
    }

    // Toggles TV shows in the search results and refreshes them
    private val tvShowTabClick = View.OnClickListener {
        // Works the same way as the movies tab, using the TV show flag.
        viewModel.setIsNeedShowTvShowResult(viewModel.vodModel.isShowTvShowsResult.not())
        tvShowBtnView?.isSelected = viewModel.vodModel.isShowTvShowsResult
        viewModel.updateSearchResult()
    }
}
