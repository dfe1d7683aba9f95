/*
 * Runs movie search on a TV box. The search button opens an on-screen keyboard, and a submitted
 * query goes to the view model as a SEARCH model-state update. The view model answers through the
 * UI event listener: a RefreshModelEvent writes the query into the header views and starts
 * collecting paged results into the grid adapter, while a RefreshScreenEvent for another
 * navigation item detaches the listener and routes away. Choosing a grid item sends a PREVIEW
 * update. initViews runs before the listener is set and before doInitialize, so the views already
 * exist when the first event arrives.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.graphics.Point
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesBasePagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import kotlinx.coroutines.launch

/**
 * STB movie search: the keyboard opens from the search button, results fill a grid, a result opens
 * its preview. The movie twin of StbTvShowSearchFragment, on the movie list layout.
 */
class StbMoviesSearchFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    private var topViewsContainer: ConstraintLayout? = null
    private var fragmentContainer: FrameLayout? = null
    private var searchViewBtn: AppCompatTextView? = null
    private var backButton: AppCompatImageButton? = null
    private var topName: AppCompatTextView? = null
    private var noMoviesView: AppCompatTextView? = null
    private var progressBarView: ProgressBar? = null
    private var pagingMoviesAdapter: StbMoviesBasePagingAdapter? = null
    private var gridFragment: StbMoviesVerticalGridFragment? = null

    /**
     * The view model is scoped to this fragment and built through the injected factory.
     */
    override fun provideViewModel(): StbMoviesViewModel = ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_movies_search_fragment

    override fun getFragmentNavigationItemIdentification() = NavigationItems.MOVIE_SEARCH

    /**
     * Injection comes before super.onCreate so injected members are set before the base class's
     * onCreate runs. Each cast in the chain throws ClassCastException if the application or a
     * component is not of the expected type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Lets the router ask which screen is showing and restart initialization once maintenance
     * ends. It also sends the back key through this fragment's own back handling, always reporting
     * it as consumed.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            override fun onMaintenanceFinished() {
                doInitialize()
            }

            override fun onBackPressed(): Boolean {
                this@StbMoviesSearchFragment.onBackPressed()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is MovieEvent.RefreshScreenEvent -> if (event.value != fragmentNavigationItemIdentification) {
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, false)
                    }
                    is MovieEvent.RefreshModelEvent -> {
                        searchViewBtn?.text = event.model.searchStr
                        topName?.text = event.model.searchStr
                        // startObserve uses viewLifecycleOwner, which throws when the fragment has
                        // no view, so events that arrive after the view is gone only update the
                        // texts.
                        if (this@StbMoviesSearchFragment.view != null) startObserve()
                    }
                }
            }
        })
        doInitialize()
    }

    private fun doInitialize() {
        // With a null router the comparison is false and nothing is initialized. A cold start
        // requests the SEARCH state, and any other start passes null instead.
        if (router?.isMaintenanceInProgress == false) {
            viewModel.doInitialAction(if (router?.isColdStart == true) GlobalMoviesModelState.SEARCH else null, true)
        }
    }

    private fun initViews(view: View) {
        topViewsContainer = view.findViewById(R.id.stb_vod_list_main_container)
        progressBarView = view.findViewById(R.id.stb_vod_progress_bar)
        topName = view.findViewById(R.id.stb_vod_page_name)
        backButton = view.findViewById(R.id.stb_movie_list_back_button)
        noMoviesView = view.findViewById(R.id.stb_vod_no_vods_view)
        searchViewBtn = view.findViewById(R.id.stb_vod_top_menu_search_btn)
        // The fragment container is built in code and added to topViewsContainer below. The
        // progress bar stays visible until startObserve receives the first paging data.
        fragmentContainer = buildFragmentContainer(requireContext())

        viewFabric.stbBaseViewPainter.paintTextColorFocusInButtonsUnfocusSecondary(searchViewBtn)
        searchViewBtn?.setOnKeyListener(topItemKeyListener)
        searchViewBtn?.setOnClickListener { showKeyboard() }
        backButton?.setOnKeyListener(topItemKeyListener)
        backButton?.setOnClickListener { onBackPressed() }

        topViewsContainer?.addView(fragmentContainer)
        progressBarView?.visibility = View.VISIBLE

        // Item height is the display height divided by 4.42, truncated: a 1080-pixel-tall display
        // gives 1080 / 4.42 ≈ 244.3, so 244. Without an activity the point stays at 0,0 and the
        // height is 0.
        val size = Point()
        activity?.windowManager?.defaultDisplay?.getSize(size)
        val presenter = StbMoviesGridItemPresenter(movieItemKeyListener, viewFabric.stbBaseViewPainter, (size.y / 4.42).toInt())
        // The click handler below ignores any item with id -1, so an item carrying this
        // placeholder movie's id never opens a preview.
        pagingMoviesAdapter = StbMoviesBasePagingAdapter(presenter, Movie(id = -1, name = ""), viewLifecycleOwner.lifecycleScope)
        // The !! cannot fail here because the adapter was assigned on the line above.
        gridFragment = buildVerticalGridFragment(pagingMoviesAdapter!!)
        gridFragment?.setupEventListeners { _, item, _, _ ->
            (item as? Movie)?.takeIf { it.id != -1 }?.let { selectMovie(it) }
        }
    }

    private fun startObserve() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emission hides the progress bar. Empty data shows the "no results" text and
            // moves focus to the search button, but only when nothing inside the top container
            // already holds focus.
            viewModel.linkPagingSystem().collect { pagingData ->
                progressBarView?.visibility = View.GONE
                if (pagingData.isEmpty()) {
                    noMoviesView?.setText(R.string.no_results)
                    noMoviesView?.visibility = View.VISIBLE
                    if (topViewsContainer?.hasFocus() == false) searchViewBtn?.requestFocus()
                } else {
                    noMoviesView?.visibility = View.GONE
                    pagingMoviesAdapter?.submitInitialData(pagingData)
                }
            }
        }
    }

    /**
     * Opens the preview for search results. It keeps the current main and sub categories and the
     * query, and names this screen as the origin.
     */
    private fun selectMovie(movie: Movie) {
        viewModel.onAction(
            MovieAction.UpdateModelState(
                GlobalMoviesModelState.PREVIEW(SourceDataType.SearchType, getString(R.string.more_like_this), getString(R.string.no_more_like_this)),
                viewModel.model.selectedMainCategory,
                viewModel.model.selectedSubCategory,
                movie,
                viewModel.model.searchStr,
                fragmentNavigationItemIdentification,
                false,
                false
            )
        )
    }

    private fun showKeyboard() {
        // The keyboard is prefilled with the current query, or with an empty string when there is
        // none.
        keyboardControl?.showKeyboard(onBigKeyboardListener, viewModel.model.searchStr ?: "",
            CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "", false)
    }

    private val onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
        override fun onBigKeyboardSubmit(search: String) {
            // An empty submission only closes the keyboard. A non-empty one clears the grid, shows
            // progress, puts the query into both headers, focuses the search button and then sends
            // the SEARCH update carrying the new query.
            if (search.isNotEmpty()) {
                pagingMoviesAdapter?.clear()
                progressBarView?.visibility = View.VISIBLE
                searchViewBtn?.text = search
                topName?.text = resources.getString(R.string.mobile_vod_search_search_result_header, search)
                searchViewBtn?.requestFocus()
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        GlobalMoviesModelState.SEARCH,
                        viewModel.model.selectedMainCategory,
                        viewModel.model.selectedSubCategory,
                        null,
                        search,
                        // Staying on this screen: the stack keeps its top and the search is requested here.
                        viewModel.model.previousGlobalVodState,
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

    /**
     * UP pressed on a grid item in positions 0 to NUM_COLUMS - 1, the first row, moves focus to
     * the top container and consumes the key. A missing grid counts as position 0. Only
     * ACTION_DOWN is handled; everything else returns false, so normal navigation applies.
     */
    private val movieItemKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN &&
            (gridFragment?.getCurrentPosition() ?: 0) < StbMoviesVerticalGridFragment.NUM_COLUMS
        ) {
            topViewsContainer?.requestFocus()
            return@OnKeyListener true
        }
        false
    }

    /**
     * UP on a focused top button shows the navigation bar. DOWN, in either key action, is consumed
     * while the fragment container is not VISIBLE, which keeps focus from leaving the top row.
     */
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
            router?.showNavigationBar()
            return@OnKeyListener true
        }
        keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fragmentContainer?.visibility != View.VISIBLE
    }

    private fun onBackPressed() {
        // Back from a top button leaves the screen through the view model. From anywhere else,
        // such as the grid, back first returns focus to the search button, so a second press is
        // needed to leave.
        if (backButton?.hasFocus() == true || searchViewBtn?.hasFocus() == true)
            viewModel.onAction(MovieAction.OnBackAction(null, null))
        else
            searchViewBtn?.requestFocus()
    }

    override fun onDestroyView() {
        // The adapter is cleared while the view still exists, since it was created with the view
        // lifecycle's coroutine scope.
        pagingMoviesAdapter?.clear()
        super.onDestroyView()
    }
}
