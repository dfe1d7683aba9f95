/*
 * Runs the STB movies main screen. onCreate injects the fragment, and onViewCreated builds the
 * carousel and category adapters, installs the UI event listener and sends the initial action.
 * Category and carousel data are observed only after a RefreshModelEvent arrives, which also
 * requests the categories. Clicks become MovieAction.UpdateModelState actions on the view model,
 * and a RefreshScreenEvent naming another navigation item sends the fragment away through the
 * router. onStart and onStop switch the view model between its default and stub strategies, and
 * the shared goingAnotherFeature flag decides the stub switch.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_ID
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.category.StbCategoryAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.category.StbCategoryViewHolder
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.StbFeaturedCarouselMoviePresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

/**
 * STB movies main page: the featured carousel on top (play or preview a movie) and the movie
 * categories below; a category opens its subcategories, or its list when it has none. The TV box
 * twin of MobileMoviesMainFragment.
 */
class StbMoviesMainFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    /**
     * View references are nullable and set in onViewCreated; callbacks reach them through ?., so
     * an update is skipped when a view is missing.
     */
    private var progressBar: ProgressBar? = null
    private var noContentView: TextView? = null
    private var featuredGrid: HorizontalGridView? = null
    private var categoriesView: RecyclerView? = null
    private var categoryAdapter: StbCategoryAdapter? = null
    private var featuredAdapter: ArrayObjectAdapter? = null
    /**
     * The view lifecycle owner that the observers were last registered on. It lets startObserve
     * run on every RefreshModelEvent without adding duplicate observers for the same view.
     */
    private var observedOwner: LifecycleOwner? = null

    override fun provideViewModel(): StbMoviesViewModel = ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_movies_main_fragment

    override fun getFragmentNavigationItemIdentification() = NavigationItems.MOVIE_MAIN

    /**
     * Injection runs before super.onCreate, so injected members are already set when the base
     * class's onCreate runs. The casts throw ClassCastException unless the application is an
     * AppTordanor whose VOD component is a VodSubcomponent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            // Every back press becomes an OnBackAction for the view model and is always reported
            // as handled.
            override fun onBackPressed(): Boolean {
                viewModel.onAction(MovieAction.OnBackAction(null, null))
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.stb_movies_main_progress_bar)
        noContentView = view.findViewById(R.id.stb_movies_main_no_content)
        featuredGrid = view.findViewById(R.id.stb_movies_main_featured)
        categoriesView = view.findViewById(R.id.stb_movies_main_categories)

        // categoryListener and topKeyListener are declared below, but they are initialized when
        // the fragment is constructed, before onViewCreated reads them.
        categoryAdapter = StbCategoryAdapter(viewFabric.stbBaseViewPainter, topKeyListener).apply { setListener(categoryListener) }
        categoriesView?.layoutManager = LinearLayoutManager(view.context)
        categoriesView?.adapter = categoryAdapter

        featuredAdapter = ArrayObjectAdapter(StbFeaturedCarouselMoviePresenter(viewFabric.stbBaseViewPainter, topKeyListener))
        featuredGrid?.adapter = ItemBridgeAdapter(featuredAdapter).apply {
            setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
                // Click listeners are reset on each bind, so a recycled card always opens the
                // movie it currently shows.
                override fun onBind(viewHolder: ItemBridgeAdapter.ViewHolder) {
                    val movie = viewHolder.item as Movie
                    val holder = viewHolder.viewHolder as StbFeaturedCarouselMoviePresenter.ViewHolder
                    holder.playButton.setOnClickListener { openMovie(movie, true) }
                    holder.previewButton.setOnClickListener { openMovie(movie, false) }
                }
            })
        }

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is MovieEvent.RefreshScreenEvent) {
                    // A change to another navigation item detaches this listener and clears
                    // goingAnotherFeature before navigating, so onStop will not switch to the stub
                    // strategy. An event naming this screen is ignored.
                    if (event.value != fragmentNavigationItemIdentification) {
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is MovieEvent.RefreshModelEvent) {
                    viewModel.onAction(MovieAction.RequestCategoriesAction(true))
                    // viewLifecycleOwner throws when the fragment has no view, so observing starts
                    // only while the view exists; the category request is sent either way.
                    if (this@StbMoviesMainFragment.view != null) startObserve()
                }
            }
        })
        // The one-shot cold-start flag is taken here, as on the phone, so the screens opened from this one keep their state.
        val isColdStart = router?.isColdStart == true
        val isBackFromMovies = MOVIE_GROUP.contains(router?.previousNavItem)
        // Passes MAIN_PAGE on a cold start or when the previous item is outside MOVIE_GROUP,
        // including null, and otherwise passes null. For example, returning from a movies screen
        // after startup sends null.
        viewModel.doInitialAction(GlobalMoviesModelState.MAIN_PAGE.takeIf { isColdStart || !isBackFromMovies }, true)
    }

    private fun startObserve() {
        // A recreated view has a new owner, so the observers are registered again for it; a call
        // with the same owner returns early.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner) { categories ->
            if (categories == null) return@observe
            progressBar?.visibility = View.GONE
            // The featured category appears in the carousel, not as a row.
            val rows = categories.filter { it.id != FEATURED_CAROUSELS_MOVIES_CATEGORY_ID }
            categoryAdapter?.setItems(rows)
            // Checks the unfiltered list, so a list holding only the featured category still hides
            // the no-content text.
            noContentView?.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
            // The carousel content comes with the first page of the main page rows.
            if (categories.any { it.id == FEATURED_CAROUSELS_MOVIES_CATEGORY_ID }) {
                viewModel.onAction(MovieAction.RequestPageContentForCategories(0, false, true, 0))
            }
            // Posted so the first row exists as a child before focus is requested; focus stays
            // where it is while the navigation bar has it.
            categoriesView?.post { if (router?.isNavBarFocused != true) categoriesView?.getChildAt(0)?.requestFocus() }
        }
        viewModel.linkMoviesMainPageLiveData().observe(viewLifecycleOwner) { triple ->
            val featured = triple?.second?.get(FEATURED_CAROUSELS_MOVIES_CATEGORY_ID)?.filterIsInstance<Movie>()
            // The second element maps category ids to items, and only Movie items are kept. An
            // empty or missing carousel leaves the previous items and visibility untouched.
            if (featured.isNullOrEmpty()) return@observe
            featuredAdapter?.setItems(featured, null)
            featuredGrid?.visibility = View.VISIBLE
        }
    }

    private fun openMovie(movie: Movie, play: Boolean) {
        // A blocked movie only shows the blocked-content dialog, and the model state is left
        // unchanged.
        if (movie.isBlockedByAcl) {
            DialogFactory.showContentBlocked(movie.name, requireContext(), layoutInflater, false, viewFabric.stbBaseViewPainter)
            return
        }
        val title = getString(R.string.more_like_this)
        val noTitle = getString(R.string.no_more_like_this)
        // The featured carousel category is passed as both category arguments of the state change.
        val category = viewModel.model.featuredCarouselsMoviesCategory
        viewModel.onAction(
            MovieAction.UpdateModelState(
                if (play) GlobalMoviesModelState.PLAYER(SourceDataType.DefaultType, title, noTitle)
                else GlobalMoviesModelState.PREVIEW(SourceDataType.DefaultType, title, noTitle),
                category, category, movie, null, fragmentNavigationItemIdentification, true, false
            )
        )
    }

    private fun openCategory(category: MovieCategory) {
        val subCategories = category.subCategories
        val state = if (subCategories.isNullOrEmpty()) {
            GlobalMoviesModelState.LIST(SourceDataType.DefaultType, getString(R.string.more_like_this), getString(R.string.no_more_like_this))
        } else GlobalMoviesModelState.CATEGORY_CONTENT
        viewModel.onAction(MovieAction.UpdateModelState(state, category, category, null, null, fragmentNavigationItemIdentification, true, false))
    }

    private val categoryListener = object : StbCategoryAdapter.categoryClicklistener {
        override fun chooseCategory(view: View) {
            // Maps the clicked view to its adapter position; NO_POSITION, as for a view that is
            // not a current child, ignores the click.
            val position = categoriesView?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
            if (position != RecyclerView.NO_POSITION) categoryAdapter?.getItemByAdapterPosition(position)?.let { openCategory(it) }
        }

        // Both selection callbacks clear isSelected, so category rows never keep a selected state.
        override fun setUpSelectedUnSelected(holder: StbCategoryViewHolder) {
            holder.itemView.isSelected = false
        }

        override fun setUpUnSelected(holder: StbCategoryViewHolder) {
            holder.itemView.isSelected = false
        }
    }

    /** UP from the carousel, or from the first category without a carousel, shows the navigation bar. */
    private val topKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            val inCarousel = featuredGrid?.findContainingItemView(v) != null
            // The first category counts as the top only while the carousel is hidden; otherwise
            // the key is left to default handling.
            val firstCategory = categoriesView?.getChildAdapterPosition(v) == 0 && featuredGrid?.visibility != View.VISIBLE
            if (inCarousel || firstCategory) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        // Returning false lets the view handle the key as usual.
        false
    }

    override fun onStart() {
        // Restores the default strategy each time the screen starts, including after coming back
        // from another screen.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // The stub strategy is set only while goingAnotherFeature is true.
        if (goingAnotherFeature) viewModel.setStubStrategy()
        super.onStop()
    }
}
