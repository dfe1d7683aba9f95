/*
 * Shows one main movie category as Leanback rows, one row per sub-category followed by a last row
 * for the main category itself, and lets the user open a movie, open a "see all" list, search or
 * go back. setUpGridRows builds the item presenters and a paging adapter; its doLoad asks the view
 * model for page content, and setupRows adds empty headed rows and then observes the page live
 * data. Each delivered page fills matching rows through setupRowsData, is marked LOADED in the
 * adapter and may restore the previous selection. Clicks and keyboard submits become
 * MovieAction.UpdateModelState calls on the view model, and a RefreshScreenEvent for another
 * screen moves the router there. onViewCreated must keep its order: views first, then the row
 * fragment, then the rows and adapter, and initialization last.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsLeanbackType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.EmptyObjectPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.ListRowsFragment
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRow
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRowsFragmentPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbVodTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SeeAllPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SubCategoryPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbVodHeaderPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

/**
 * Row-based category content screen for the set-top-box UI, driven by StbMoviesViewModel and the
 * router from the base fragment.
 */
class StbMoviesCategoryContentFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    /**Body Info*/
    private var noVodsView: AppCompatTextView? = null
    /**
     * Top bar that holds the search button and the added fragmentContainer; it takes focus when
     * DPAD_UP is pressed in the first row.
     */
    private var topViewsContainer: ConstraintLayout? = null
    private var searchBtn: AppCompatImageButton? = null
    /**
     * Built in initViews and added into topViewsContainer; while it is not VISIBLE, DPAD_DOWN on
     * the search button is consumed.
     */
    private var fragmentContainer: FrameLayout? = null

    /**
     * Made visible in onViewCreated and hidden by the first non-empty page or when there is no
     * content to show.
     */
    private var progressBar: ProgressBar? = null

    /**Top Info*/
    private var topName: AppCompatTextView? = null
    /**
     * Assigned in setUpSearch, which runs in onViewCreated before the search button can be
     * clicked, so searchBtnClickListener never reads it uninitialized.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    private var listRowsFragment: ListRowsFragment? = null
    /**
     * Assigned in setUpGridRows; the page observer, setupRowsData and onDestroyView all rely on it
     * being set by then.
     */
    private lateinit var browseAdapter: SimplePagingAdapterForRowsLeanbackType

    /**
     * Must exist before setupRows, because every row's ArrayObjectAdapter is created with it.
     */
    private lateinit var rowsPresenterSelector: ClassPresenterSelector

    /**
     * Back button in the layout; a click sends the same back action as the router's back handling.
     */
    private var stbVodBack: AppCompatImageButton? = null

    /**
     * The Triple carries the page number (first), a map from category id to its movies (second)
     * and a value handed to updatePageState (third).
     */
    private var moviesCategoryPageContentObserver: Observer<Triple<Int, Map<Int, List<Vod>>, Int>> =
            Observer {
                it?.let {
                    setupRowsData(it.second)

                    // Marks the page LOADED only after its rows are filled, so the adapter sees
                    // the data before the state change.
                    browseAdapter.updatePageState(it.first, PageState.LOADED, it.third)

                    val position = browseAdapter.targetPosition
                    // Restores the selection only when the delivered page contains the adapter's
                    // target row, so later pages arriving do not move the focus.
                    if (getPageByPosition(position, viewModel.model.rowPageSize) == it.first) {
                        // Posting defers the selection until the view has handled the adapter
                        // changes made above.
                        listRowsFragment?.view?.post {
                            // Looks up the selected sub-category's movies in this page; it is null
                            // if the page has no entry for that id.
                            val allCatProducts = it.second[viewModel.model.selectedSubCategory.id]
                            val selectedVod = viewModel.model.selectedMovie
                            // The `?: 0` applies when this page has no list for the selected
                            // sub-category, or when the list does not hold the selected movie.
                            val selectedPosition = allCatProducts?.indexOfFirst { currentVod ->
                                selectedVod?.id == currentVod.id
                            }?.takeIf { it >= 0 }
                                    ?: 0

                            // Selects the item inside the row; for example, if the selected movie
                            // is third in its list the task gets 2, otherwise 0.
                            val spitListViewHolderTask = ListRowPresenter.SelectItemViewHolderTask(selectedPosition)
                            spitListViewHolderTask.isSmoothScroll = false

                            // Jumps without animation to the target row, then the task picks the
                            // item in it.
                            listRowsFragment?.setSelectedPosition(position, false, spitListViewHolderTask)

                            // Runs after the selection so the rows fade in or the empty message
                            // appears once positioning is done.
                            setUpNoContentifNeeded()
                        }
                    }
                }
            }

    /**
     * Given to every item presenter. It consumes the ACTION_UP of all four DPAD keys, and on key
     * down returns false so Leanback moves focus normally, except for the case below.
     */
    private var movieItemKeyListener = View.OnKeyListener { _, keyCode, event ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
                // Only from the first row (index 0) does DPAD_UP send focus to the top bar; in
                // lower rows it falls through to false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && listRowsFragment?.selectedPosition == 0) {
                    topViewsContainer?.requestFocus()
                    return@OnKeyListener true
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    /**
     * Resolves the category of the selected row from its header id, which setupRows sets to the
     * category id, and turns the click into a view model action.
     */
    private var rowClickedListener = OnItemViewClickedListener { _, item: Any?, _, _ ->
        if (item == null) return@OnItemViewClickedListener
        // -1 when the row fragment is missing, which leaves the category null and ignores the
        // click.
        val selectedPosition = listRowsFragment?.selectedPosition ?: -1
        var selectedCategory: MovieCategory? = null
        if (selectedPosition != -1) {
            // A row that is not a ListRow resolves to null and the click is ignored.
            val row = browseAdapter.get(selectedPosition) as? ListRow
            row?.let { it0 ->
                val mainCat = viewModel.model.selectedMainCategory
                // Sub-categories are searched first, then the main category is used when the
                // header id equals its id; for example, header id 1 with main id 1 and no
                // sub-category 1 gives the main category.
                selectedCategory =
                        mainCat.subCategories?.firstOrNull { it.id == it0.headerItem!!.id.toInt() }
                                ?: if (it0.headerItem!!.id.toInt() == mainCat.id) mainCat else null
            }
        }

        // Clicks whose row matches no category do nothing.
        selectedCategory?.let { selectedCategory ->
            if (item is Movie) {
                // A movie click asks for the PREVIEW state with the clicked movie and the resolved
                // category.
                val updatedModelState = MoviesModel.GlobalMoviesModelState.PREVIEW(
                    SourceDataType.DefaultType,
                    resources.getString(R.string.more_like_this),
                    resources.getString(R.string.no_more_like_this)
                )
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        updatedModelState,
                        viewModel.model.selectedMainCategory,
                        selectedCategory,
                        item,
                        null,
                        this.getFragmentNavigationItemIdentification(),
                        true,
                        false
                    )
                )
            } else if (item is MovieCategory) {
            } else if (item is VodSeeAllItem) {
                // A "see all" click asks for the LIST state for the resolved category, with no
                // movie.
                val updatedModelState = MoviesModel.GlobalMoviesModelState.LIST(
                    SourceDataType.DefaultType,
                    resources.getString(R.string.more_like_this),
                    resources.getString(R.string.no_more_like_this)
                )
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        updatedModelState,
                        viewModel.model.selectedMainCategory,
                        selectedCategory,
                        null,
                        null,
                        this.getFragmentNavigationItemIdentification(),
                        true,
                        false
                    )
                )
            }
        }
    }

    /**
     * Set on the search button. DPAD_UP key down while it has focus shows the navigation bar,
     * RIGHT is always consumed, and LEFT returns false so the default focus search runs.
     */
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.action == KeyEvent.ACTION_DOWN
                && v?.hasFocus() == true
        ) {
            router?.showNavigationBar()
            return@OnKeyListener true
        }
        // Consumes both down and up actions of DPAD_DOWN while the container is hidden, which
        // keeps focus on the top bar.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fragmentContainer?.visibility != View.VISIBLE) {
            return@OnKeyListener true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return@OnKeyListener true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return@OnKeyListener false
        }
        false
    }

    /**
     * Opens the keyboard prefilled with the last search text, or an empty string when there is
     * none.
     */
    private var searchBtnClickListener = View.OnClickListener {
        keyboardControl?.showKeyboard(
            onBigKeyboardListener,
            viewModel.model.searchStr ?: "",
            CustomKeyboard.KeyBoardStyle.NORMAL,
            true,
            context?.getString(R.string.search_header) ?: "",
            false
        )
    }

    /**
     * Identity compared against RefreshScreenEvent values and passed along in every
     * UpdateModelState action this screen sends.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_CATEGORY_CONTENT
    }

    /**
     * The view model is scoped to this fragment through the injected factory.
     */
    override fun provideViewModel(): StbMoviesViewModel =
            ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)

    /**
     * Registers the manager with the router; outside key events are ignored and back is always
     * reported handled after the back action is sent.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbMoviesCategoryContentFragment.getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onBackPressed(): Boolean {
                this@StbMoviesCategoryContentFragment.onBackPressed()
                return true
            }
        }.also {
            router?.setOutSideEventListener(it)
        }
    }

    /**
     * Injection runs before super.onCreate so injected fields are set before the base onCreate; if
     * the application or subcomponent has another type, these casts throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
                .provideStbComponent() as StbVodFragmentSubcomponent)
                .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId(): Int = R.layout.stb_movie_category_content_fragment

    /**
     * initViews must run before setUpGridRows, which writes topName, and buildRowListFragment
     * before setupRows, which sets the fragment's adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setUpSearch()
        progressBar?.visibility = View.VISIBLE

        // The row fragment starts transparent once its view exists; setUpNoContentifNeeded later
        // fades it in or keeps it hidden.
        listRowsFragment = buildRowListFragment().apply {
            viewLifecycleOwnerLiveData.observe(this@StbMoviesCategoryContentFragment.viewLifecycleOwner, Observer { owner ->
                if (owner != null) this.view?.alpha = 0f
            })
        }
        setUpGridRows()
        // A RefreshScreenEvent naming this same screen is ignored; any other target removes this
        // listener and moves the router there.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is MovieEvent.RefreshScreenEvent) {
                    if (event.value != this@StbMoviesCategoryContentFragment.getFragmentNavigationItemIdentification()) {
                        viewModel.setUiActionChangeListener(null)
                        setGoingAnotherFeature(false)
                        router?.moveTo(event.value, true)
                    }
                }
            }
        })

        // Runs last, so the paging adapter and the page observer are in place before data is
        // requested.
        doInitialize()
    }

    /**
     * Nothing is requested during maintenance; a cold start passes CATEGORY_CONTENT as the state,
     * otherwise null.
     */
    private fun doInitialize() {
        if (router?.isMaintenanceInProgress != true) {
            viewModel.doInitialAction(
                if (router?.isColdStart == true) MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT else null,
                true
            )
        }
    }

    /**
     * The search button is looked up inside topViewsContainer, so it is null when that container
     * is missing.
     */
    private fun initViews() {
        topViewsContainer = view?.findViewById(R.id.top_see_all_vod_container)
        topName = view?.findViewById(R.id.stb_sub_category_page_name)

        noVodsView = view?.findViewById(R.id.stb_movies_category_no_vods_view)
        progressBar = view?.findViewById(R.id.stb_movie_category_progress_bar)

        searchBtn = topViewsContainer
                ?.findViewById(R.id.stb_movies_category_content_menu_search_btn)

        // requireContext throws if the fragment is not attached, which cannot happen during
        // onViewCreated.
        fragmentContainer = buildSeeAllFragmentContainer(requireContext())
        stbVodBack = view?.findViewById(R.id.stb_movie_category_back_button)
        stbVodBack?.setOnClickListener(moviesBackListener)

        topViewsContainer?.addView(fragmentContainer)
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener is already set
     * when initViews uses it.
     */
    private val moviesBackListener = View.OnClickListener {
        onBackPressed()
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        setUpBigKeyboardListener()
    }

    /**
     * commit is asynchronous, so the returned fragment has no view yet; onViewCreated observes its
     * view lifecycle to set the alpha later.
     */
    private fun buildRowListFragment(): ListRowsFragment {
        return childFragmentManager
                .beginTransaction()
                .let {
                    val fragment = ListRowsFragment()
                    fragment.setOnItemViewClickedListener(rowClickedListener)

                    it.replace(R.id.stb_vod_see_all_list_grid_fragment, fragment)
                    it.commit()
                    fragment
                }
    }

    /**
     * Builds the presenters, sizes the rows from the screen height, sets the header title and
     * creates the paging adapter with the initially selected row.
     */
    private fun setUpGridRows() {
        rowsPresenterSelector = ClassPresenterSelector()
            .addClassPresenter(
                Movie::class.java, StbVodTypeBasePortraitItemPresenter(
                    movieItemKeyListener,
                    viewFabric.stbBaseViewPainter,
                    true,
                    true
                )
            )
            .addClassPresenter(MovieCategory::class.java, SubCategoryPresenter(movieItemKeyListener))
            .addClassPresenter(VodSeeAllItem::class.java, SeeAllPresenter(movieItemKeyListener))
            .addClassPresenter(EmptyObject::class.java, EmptyObjectPresenter())

        val displayMetrics = DisplayMetrics()
        // If the activity is null the metrics keep a height of 0, which makes both row heights 0
        // and 30.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val windowHeight = displayMetrics.heightPixels

        val rowsPresenter = TvListRowsFragmentPresenter(25)
        // For a 1080-pixel-high screen this gives a row height of 216 and an expanded height of
        // 246.
        val itemHeight = windowHeight / 5
        rowsPresenter.rowHeight = itemHeight
        rowsPresenter.expandedRowHeight = itemHeight + 30
        rowsPresenter.headerPresenter = StbVodHeaderPresenter()

        val mainSelectedCategory = viewModel.model.selectedMainCategory

        topName?.text = mainSelectedCategory.showedName(
            allCategoryName = topName?.context?.getString(R.string.all_category_caption),
            lastAddedCategoryName = topName?.context?.getString(R.string.last_added_caption),
            featuredCarouselMoviesName = topName?.context?.getString(R.string.featured_carousel_movies_caption)
        )

        // Sub-categories first and the main category last; setupRowsData rebuilds the list in the
        // same order.
        val categories = ArrayList<MovieCategory>()
        mainSelectedCategory.subCategories?.apply { categories.addAll(this) }
        categories.add(mainSelectedCategory)

        // Arriving from search or the movie main screen starts at row 0; otherwise, with
        // sub-categories id 3 and id 7 and main id 1, a selected id 7 gives 1 and id 1 gives 2,
        // and a missing id gives -1.
        val selectedPosition =
                when {
                    router?.previousNavItem == NavigationItems.MOVIE_SEARCH -> 0
                    router?.previousNavItem == NavigationItems.MOVIE_MAIN -> 0
                    else -> {
                        val subId = viewModel.model.selectedSubCategory.id
                        categories.indexOfFirst { subId == it.id }
                    }
                }

        browseAdapter = SimplePagingAdapterForRowsLeanbackType(
            rowsPresenter,
            viewModel.model.rowPageSize,
            object : SimplePagingEventListener {
                // Converts the page number into a row start position and forwards startValue
                // unchanged with the request.
                override fun doLoad(pageNumber: Int, startValue: Int) {
                    val rowStartValue =
                            getStartPagePositionSubStyled(pageNumber, viewModel.model.rowPageSize)
                    viewModel.onAction(
                        MovieAction.RequestPageContentForCategories(
                            rowStartValue,
                            true,
                            false,
                            startValue
                        )
                    )
                }

            },
            splitListByPages(categories, viewModel.model.rowPageSize),
            selectedPosition
        )
        // Adds the rows only after browseAdapter exists, since setupRows appends to it.
        setupRows(categories)
    }

    /**
     * Adds one empty row per category, with the header id set to the category id so clicks and
     * page data can find the row.
     */
    private fun setupRows(categories: List<MovieCategory>?) {
        categories?.forEach {
            val listRowAdapter = ArrayObjectAdapter(rowsPresenterSelector)
            listRowAdapter.addAll(0, listOf<Any>())
            val header = HeaderItem(
                it.id.toLong(), it.showedName(
                    allCategoryName = context?.getString(R.string.all_category_caption),
                    lastAddedCategoryName = context?.getString(R.string.last_added_caption),
                    featuredCarouselMoviesName = context?.getString(R.string.featured_carousel_movies_caption)
                )
            )


            val row = TvListRow(header, listRowAdapter)
            browseAdapter.add(row)
        }

        // Observation happens only while the view exists, because viewLifecycleOwner throws when
        // there is no view.
        view?.let {
            viewModel
                    .linkMoviesCategoryPageLiveData()
                    .observe(viewLifecycleOwner, moviesCategoryPageContentObserver)

        }
        // Assigned after every row is added, so the row fragment receives the full list at once.
        listRowsFragment?.adapter = browseAdapter
    }

    /**
     * Each map key is a category id; the matching row is filled only while it is still empty, so a
     * page delivered again adds no duplicates.
     */
    private fun setupRowsData(pageMovies: Map<Int, List<Vod>>) {
        val categories = ArrayList<MovieCategory>()
        categories.addAll(viewModel.model.selectedMainCategory.subCategories ?: listOf())
        categories.add(viewModel.model.selectedMainCategory)

        pageMovies.forEach { vodListEntry ->
            progressBar?.apply {
                if (vodListEntry.value.isNotEmpty() && visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
            val category = categories.firstOrNull { it.id == vodListEntry.key }
            val row: TvListRow? =
                    browseAdapter.unmodifiableList<TvListRow>().firstOrNull {
                        // A key that matches no category gives a null row and that entry is
                        // skipped.
                        category != null && it.headerItem!!.id == category.id.toLong()
                    }

            row?.let { currentRow ->
                if (vodListEntry.value.isNotEmpty() && currentRow.adapter != null) {
                    if (currentRow.adapter.size() == 0) {
                        (currentRow.adapter as ArrayObjectAdapter).addAll(0, vodListEntry.value)
                    }
                } else if (vodListEntry.value.isEmpty()) {
                    // An empty list marks the category EMPTY and puts a single EmptyObject
                    // placeholder into the still empty row.
                    category?.state = VodLoadingState.EMPTY
                    if (currentRow.adapter.size() == 0) {
                        (currentRow.adapter as ArrayObjectAdapter).add(0, EmptyObject())
                    }
                }
            }
        }
    }

    @Suppress("unused")
    private fun validateContent(categories: List<MovieCategory>?) {
        var validateContentNeeded = categories?.none { category ->
            category.state == VodLoadingState.LOADING
        }
        if (validateContentNeeded == true) {
            categories?.filter { category ->
                category.state == VodLoadingState.EMPTY
            }
                    ?.forEach { emptyCategory ->
                        val row: TvListRow? =
                                browseAdapter.unmodifiableList<TvListRow>().firstOrNull {
                                    it.id.toInt() == emptyCategory.id
                                }

                        row?.let { currentRow ->
                            val itemIndex =
                                    browseAdapter.unmodifiableList<TvListRow>().indexOf(currentRow)
                            if (itemIndex != -1) {
                                browseAdapter.removeItems(itemIndex, 1)
                            }
                        }
                    }
            setUpNoContentifNeeded()
        }
    }

    /**
     * With rows present it hides the message and fades the rows in; with none it hides the
     * progress bar, keeps the rows transparent, shows the message and gives focus to the search
     * button.
     */
    private fun setUpNoContentifNeeded() {
        if (browseAdapter.size() > 0) {
            noVodsView?.visibility = View.GONE
            listRowsFragment?.view?.alphaAnimation()
        } else {
            progressBar?.visibility = View.GONE
            listRowsFragment?.view?.alpha = 0f
            noVodsView?.visibility = View.VISIBLE
            searchBtn?.requestFocus()
        }
    }

    /**
     * Clears the adapter before the base view teardown, while the adapter is still in place.
     */
    override fun onDestroyView() {
        browseAdapter.clearEnvironments()
        super.onDestroyView()
    }


    /**
     * A non-empty submit asks for the SEARCH state with the typed text and the current categories;
     * an empty submit or a cancel only hides the keyboard.
     */
    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(text: String) {
                if (text.isNotEmpty()) {
                    SPlog.d("Search", " Search: $text")
                    viewModel.onAction(
                        MovieAction.UpdateModelState(
                            MoviesModel.GlobalMoviesModelState.SEARCH,
                            viewModel.model.selectedMainCategory,
                            viewModel.model.selectedSubCategory,
                            null,
                            text,
                            this@StbMoviesCategoryContentFragment.getFragmentNavigationItemIdentification(),
                            true,
                            false
                        )
                    )
                }
                // The keyboard closes on every submit, whether or not a search was sent.
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Back sends OnBackAction with null, and where it navigates is up to the view model.
     */
    private fun onBackPressed() {
        viewModel.onAction(
            MovieAction.OnBackAction(
                null
            )
        )
    }
}
