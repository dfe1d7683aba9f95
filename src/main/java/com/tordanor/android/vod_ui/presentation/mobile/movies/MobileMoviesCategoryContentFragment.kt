/*
 * Shows the subcategories of the selected main movie category as a vertical list of rows, where
 * each row pages in its own movies. onViewCreated binds the views and registers the UI-event
 * listener, then asks the view model for its initial action. A RefreshModelEvent rebuilds the row
 * adapter in setUpGrid and only then starts observing page content, because the content handler
 * writes into that adapter's rows. Each page emission fills the rows for the category ids it
 * carries, marks the page loaded and, when it holds the target row, scrolls back to the previously
 * selected movie. Clicks inside rows and back presses go back to the view model as MovieAction
 * values.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.VodEventListener
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_ui.presentation.mobile.common.entity.MobileVodParentModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

/**
 * Holds no content state of its own: row data lives in parentMovieAdapter.parents, and the view
 * model's model supplies the selected categories, selected movie and page size.
 */
class MobileMoviesCategoryContentFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {

    /**
     * Every view reference below stays null until initViews runs in onViewCreated, so all uses go
     * through safe calls.
     */
    private var pageTitle: AppCompatTextView? = null
    private var backButton: AppCompatTextView? = null

    private var progressBar: ProgressBar? = null
    private var noContentView: AppCompatTextView? = null
    private var parentMovieRecycler: RecyclerView? = null
    /**
     * Recreated on every RefreshModelEvent; the content handler and the click listeners index its
     * parents list by adapter position, so that list must match the rows on screen.
     */
    private var parentMovieAdapter: MobileVodParentPagingAdapter? = null

    /**
     * Uses the fragment as the ViewModelStoreOwner, so the view model is kept for this fragment's
     * whole life rather than shared with the activity.
     */
    override fun provideViewModel(): MobileMoviesViewModel =
        ViewModelProvider(
            this, viewModelFactory
        ).get(MobileMoviesViewModel::class.java)

    override fun injectComponents() {
        // The cast fails with an exception if the fragment has no activity or the application is
        // not AppTordanor, so this must run while the fragment is attached.
        val application: AppTordanor = (activity?.application as AppTordanor)
        (application.subComponents.vodComponent as VodSubcomponent).provideMobileComponent().inject(this)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            // Always returns true, so the host treats every back press as consumed here and leaves
            // navigation to the view model's OnBackAction.
            override fun onBackPressed(): Boolean {
                this@MobileMoviesCategoryContentFragment.onBackPressed()
                return true
            }
        }
        // If there is no router, the manager is created but never registered.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_movies_category_content_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_CATEGORY_CONTENT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The container routes hardware key events to onHandlerKeyListener; it takes focus so that
        // it receives them first.
        val conteinerView = view.findViewById<HandlerKeyByConstraintLayout>(R.id.mobile_movie_category_content_main_container)
        conteinerView.setGlobalDispatchKeyListener(onHandlerKeyListener)
        conteinerView.requestFocus()

        initViews()
        // Shows the raw name at once; the RefreshModelEvent handler replaces it with the localized
        // showedName.
        pageTitle?.text = viewModel.model.selectedSubCategory.name
        // Registered before doInitialize so that events caused by the initial action already reach
        // this fragment.
        viewModel.setUiActionChangeListener(onUiEventListener)

        doInitialize()
    }

    private fun doInitialize() {
        // On a cold start the model is pushed straight into CATEGORY_CONTENT; otherwise null is
        // passed and the model keeps its current state.
        val state: MoviesModel.GlobalMoviesModelState? = if (router?.isColdStart() == true) {
            MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT
        } else {
            null
        }
        viewModel.doInitialAction(state, true)
    }

    private fun initViews() {
        view?.apply {
            backButton = findViewById(R.id.mobile_movies_category_content_fragment_back_button)
            pageTitle = findViewById(R.id.mobile_movies_category_content_fragment_page_title)
            parentMovieRecycler = findViewById(R.id.mobile_movies_category_content_recycler)
            noContentView = findViewById(R.id.mobile_category_content_no_content)
            progressBar = findViewById(R.id.mobile_movies_category_content_progress_bar_view)
            // The progress bar shows and the list stays hidden until setUpNoContentIfNeeded or
            // setUpNoContent picks the final state.
            progressBar?.visibility = View.VISIBLE

            parentMovieRecycler?.visibility = View.GONE

            setUpButtons()
        }
    }

    private fun setUpButtons() {
        // The !! throws when the fragment is detached; this is only reached from onViewCreated,
        // where a context exists.
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        backButton?.setOnClickListener(onBackClickListener)
    }

    //----------------------------------------------------------
    //LiveDataObservers
    //----------------------------------------------------------

    private val onUiEventListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            when (event) {
                is MovieEvent.RefreshScreenEvent -> {
                    // The listener is removed before navigating, so no further events are handled
                    // while the fragment leaves; events for this same screen are ignored.
                    if (event.value != fragmentNavigationItemIdentification) {
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                }
                is MovieEvent.RefreshModelEvent -> {
                    // Must come before startObserve, because page emissions are written into the
                    // adapter that this call creates.
                    setUpGrid()

                    pageTitle?.also {
                        it.text = viewModel.model.selectedSubCategory.showedName(
                            allCategoryName = it.context.getString(R.string.all_category_caption),
                            lastAddedCategoryName = it.context.getString(R.string.last_added_caption),
                            featuredCarouselMoviesName = it.context.getString(R.string.featured_carousel_movies_caption)
                        )
                    }
                    // Without a view, viewLifecycleOwner is not available, so observation starts
                    // only while the view exists.
                    if (view != null) {
                        startObserve()
                    }
                }
            }
        }
    }

    /**
     * The first value is the page number, the second maps category ids to their movies, and the
     * third is passed on to updatePageState.
     */
    private val moviesCategoryPageContentObserver = Observer<Triple<Int, Map<Int, List<Vod>>, Int>?> {
        handleMoviesCategoryPageContent(it)
    }

    //----------------------------------------------------------
    // Grid
    //----------------------------------------------------------

    private fun startObserve() {
        // Bound to the view lifecycle, so emissions stop when the view is destroyed; adding the
        // same observer with the same owner again does not add a second registration.
        viewModel.linkMoviesCategoryPageLiveData().observe(
            viewLifecycleOwner, moviesCategoryPageContentObserver
        )
    }

    private fun setUpGrid() {
        val mainCategoty = viewModel.model.selectedMainCategory
        val dm = DisplayMetrics()
        // The screen height and width in pixels are passed to the adapter, which uses them to size
        // the rows.
        val windowManager: WindowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        val viewHeight = dm.heightPixels

        val categories = ArrayList<MovieCategory>()

        mainCategoty.subCategories?.let {
            categories.addAll(it)
        }
        // The main category is added after its subcategories, so it becomes the last row.
        categories.add(mainCategoty)

        if (categories.isEmpty()) {
            setUpNoContent()
        }

        // Coming from the main movies screen starts at row 0. Otherwise the row is looked up in
        // the previous adapter, before it is replaced. For example, with old rows [Drama, Comedy,
        // Main] and Comedy selected, the result is 1. A missing adapter also gives 0.
        val indexPosition = if (router?.previousNavItem == NavigationItems.MOVIE_MAIN) {
            0
        } else {
            if (viewModel.model.selectedSubCategory.id == viewModel.model.selectedMainCategory.id) {
                parentMovieAdapter?.parents?.indexOfFirst { item ->
                    item.category.id == viewModel.model.selectedMainCategory.id
                }
            } else {
                parentMovieAdapter?.parents?.indexOfFirst { item ->
                    item.category.id == viewModel.model.selectedSubCategory.id
                } ?: 0
            }
        } ?: 0

        // New rows start with null children; the content handler treats null as not yet loaded.
        val parents = categories.map { category ->
            MobileVodParentModel(category = category)
        }

        val eventListener = object : SimplePagingEventListener {
            override fun doLoad(page: Int, validatingKey: Int) {
                // Turns the adapter's page number into the start position that the request
                // expects, using the model's row page size; validatingKey is passed through
                // unchanged.
                val pagePosition = getStartPagePositionSubStyled(page, viewModel.model.rowPageSize)
                viewModel.onAction(
                    MovieAction.RequestPageContentForCategories(pagePosition, true, false, validatingKey)
                )
            }
        }

        parentMovieAdapter =
            (MobileVodParentPagingAdapter(
                parents,
                eventListener = gridEventListener,
                viewHeight,
                dm.widthPixels,
                eventListener,
                targetPosition = indexPosition,
                pageSize = viewModel.model.rowPageSize
            ))

        parentMovieRecycler?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = parentMovieAdapter
            setHasFixedSize(true)
        }
    }

    private fun handleMoviesCategoryPageContent(page: Triple<Int, Map<Int, List<Vod>>, Int>?) {
        page?.let {
            (activity?.application as AppTordanor).appDictionaryProvider.getStringFromRes("NoItems")
            // Entries whose category id matches no row are skipped.
            it.second.forEach { pageContentEntry ->
                val categoryIndex =
                    parentMovieAdapter?.parents?.indexOfFirst { category ->
                        pageContentEntry.key == category.category.id
                    } ?: -1

                if (categoryIndex != -1) {

                    // Only unfilled rows are written, so a repeated emission for a category never
                    // replaces content already shown.
                    val needToProcess: Boolean = parentMovieAdapter?.parents?.get(categoryIndex)?.children == null

                    if (needToProcess) {

                        if (pageContentEntry.value.isNotEmpty()) {
                            parentMovieAdapter?.parents?.get(categoryIndex)?.children = pageContentEntry.value
                        } else {
                            // An empty result becomes a single EmptyVodObject, so the row counts
                            // as loaded rather than staying null and being filled later.
                            parentMovieAdapter?.parents?.get(categoryIndex)?.children = listOf(EmptyVodObject())
                        }
                        parentMovieAdapter?.notifyItemChanged(categoryIndex)
                    }
                }
            }

            // Marks the whole emitted page as loaded in the adapter, whether or not any row in it
            // was updated.
            parentMovieAdapter?.updatePageState(it.first, PageState.LOADED, it.third)

            val targetPosition = parentMovieAdapter?.targetPosition ?: 0

            // Restores the scroll position only when this page contains the target row. The outer
            // list scrolls to that row, and the previously selected movie is located within the
            // selected subcategory's content.
            if (getPageByPosition(targetPosition, viewModel.model.rowPageSize) == it.first) {
                parentMovieRecycler?.scrollToPosition(targetPosition)

                val wantedCategoryContent = it.second[viewModel.model.selectedSubCategory.id]
                val selectedMovie = viewModel.model.selectedMovie
                val targetIndex = wantedCategoryContent?.indexOfFirst {
                    selectedMovie?.id == it.id
                } ?: 0

                // Posted so that the row's view holder exists after the outer scroll has been laid
                // out; if it is still not attached, the inner scroll is skipped.
                parentMovieRecycler?.post {
                    val miniVodParentViewHolder =
                        parentMovieRecycler?.findViewHolderForAdapterPosition(targetPosition) as? MobileVodParentPagingAdapter.ViewHolder
                    miniVodParentViewHolder?.recyclerView?.scrollToPosition(targetIndex)
                }
            }
        }

        setUpNoContentIfNeeded()
    }

    private fun setUpNoContentIfNeeded() {
        // Posted so that the item count is read after pending adapter updates. Zero rows shows the
        // empty message; otherwise the progress bar and message are hidden and the list is shown.
        parentMovieRecycler?.post {
            if ((parentMovieAdapter?.itemCount ?: 0) == 0) {
                setUpNoContent()
            } else {
                progressBar?.visibility = View.GONE
                noContentView?.visibility = View.GONE
                parentMovieRecycler?.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNoContent() {
        progressBar?.visibility = View.GONE
        parentMovieRecycler?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
    }

    /**
     * Acts only when the adapter has exactly one row per category in pageContent. It keeps the
     * rows whose children are non-empty and rebinds everything if any remain, then rechecks the
     * empty state.
     */
    private fun validateContent(pageContent: Map<Int, List<Vod>>) {
        val localAdapter = parentMovieAdapter
        if (localAdapter != null && localAdapter.itemCount == pageContent.size) {
            val parents = localAdapter.parents?.filter {
                it.children.isNullOrEmpty().not()
            } ?: emptyList()
            localAdapter.parents = parents
            if (parents.isNullOrEmpty().not()) {
                parentMovieAdapter?.notifyDataSetChanged()
            }
            setUpNoContentIfNeeded()
        }
    }

    //----------------------------------------------------------
    //Grid click events
    //----------------------------------------------------------
    private val gridEventListener = object : VodEventListener {
        override fun chooseVod(view: View) {
            // The clicked view sits in a row's inner RecyclerView; going up two parents reaches a
            // view inside the row, which the outer recycler maps to its row view holder.
            val childRecyclerView = view.parent.parent as View?
            val parentHolder = childRecyclerView?.let { parentRecycler ->
                parentMovieRecycler?.findContainingViewHolder(parentRecycler)
            } as MobileVodParentPagingAdapter.ViewHolder

            // The inner recycler gives the index of the clicked movie, and the holder gives the
            // row index in parents.
            val indexOfClickedContent = parentHolder.recyclerView.getChildAdapterPosition(view)
            val selectedPosition = parentHolder.adapterPosition
            val category = parentMovieAdapter?.parents?.get(selectedPosition)
            val selectedContent = category?.children?.get(indexOfClickedContent)
            // Only real Movie items open the preview, so clicking an EmptyVodObject placeholder
            // does nothing.
            if (selectedContent is Movie) {
                val state = MoviesModel.GlobalMoviesModelState.PREVIEW(
                    SourceDataType.DefaultType, resources.getString(R.string.more_like_this),
                    resources.getString(R.string.no_more_like_this)
                )
                // Switches the model to PREVIEW, with that row's category as the subcategory and
                // the clicked movie as the selection.
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        state,
                        viewModel.model.selectedMainCategory,
                        category!!.category as MovieCategory,
                        selectedContent,
                        null,
                        fragmentNavigationItemIdentification,
                        true,
                        false
                    )
                )
            }
        }

        // Unlike chooseVod, this sends no selected movie, so the preview opens for the row's
        // category as a whole.
        override fun seeAllEvent(view: View) {
            val holder = parentMovieRecycler?.findContainingViewHolder(view)
            val category = holder?.let { parentMovieAdapter?.parents?.get(it.adapterPosition) }

            if (holder != null && category != null) {
                val state = MoviesModel.GlobalMoviesModelState.PREVIEW(
                    SourceDataType.DefaultType, resources.getString(R.string.more_like_this),
                    resources.getString(R.string.no_more_like_this)
                )
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        state,
                        viewModel.model.selectedMainCategory,
                        category.category as MovieCategory,
                        null,
                        null,
                        fragmentNavigationItemIdentification,
                        true,
                        false
                    )
                )
            }
        }
    }

    //----------------------------------------------------------
    // Button listeners
    //----------------------------------------------------------
    private val onBackClickListener: View.OnClickListener = View.OnClickListener {
        // Handled the same way as a hardware back key and the host back press.
        onBackPressed()
    }

    //----------------------------------------------------------
    // Lifecycle listeners
    //----------------------------------------------------------

    override fun onDestroyView() {
        // Runs before super so that viewLifecycleOwner is still available for removing this view's
        // observers.
        viewModel.linkMoviesCategoryPageLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    //----------------------------------------------------------
    // On Back Press
    //----------------------------------------------------------

    private fun onBackPressed() {
        // Both arguments are null; the view model decides where back goes.
        viewModel.onAction(MovieAction.OnBackAction(null, null))
    }

    //----------------------------------------------------------
    // On Handler Key Listener
    //----------------------------------------------------------

    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(keyEvent: KeyEvent): Boolean {
            return when {
                // Both the down and up events of BACK are consumed, but the action runs only on
                // up, so one press triggers it once; every other key returns false and is left to
                // normal dispatch.
                keyEvent.keyCode == KeyEvent.KEYCODE_BACK -> {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        onBackPressed()
                    }
                    true
                }
                else -> false
            }
        }
    }
}
