/*
 * Shows a paged grid of movies under a top menu with a back button, a search button and a page
 * title, and steers remote-control focus between the grid, the menu and the router's navigation
 * bar. onViewCreated builds the views, the grid fragment and its paging adapter, then registers a
 * UI event listener before doInitialize asks the view model for its first action. Each
 * RefreshModelEvent sets search visibility and the title and starts collecting the paging flow,
 * which fills the adapter or shows an empty-state message. Item selection, search submit and back
 * are sent to the view model as MovieAction values, and a RefreshScreenEvent naming another
 * navigation item makes the router move away.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.showedName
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
 * Sits on StbBaseMvvmFragment, which supplies viewModel, viewModelFactory, router, viewFabric and
 * keyboardControl used throughout.
 */
class StbMoviesListFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_LIST
    }

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    /**
     * Divisor of the display height that sets a size argument of the grid fragment.
     */
    private val GRID_ROW_COUNT: Int = 4
    /**
     * Rows counted when sizing the presenter's expected view holder pool.
     */
    private val GRID_ROW_VISIBLE_COUNT: Int = 5

    private lateinit var stbVodBack: AppCompatImageButton
    private lateinit var progressBar: ProgressBar

    private lateinit var topMenuContainer: ConstraintLayout
    private var categoryItemPainter: ViewsFabric.BaseStbViewPainter? = null
    private var searchViewBtn: AppCompatImageButton? = null
    private var stbPageName: AppCompatTextView? = null
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    /**
     * Set in setUpVodGridView, so it is non-null for every key and item callback, which
     * dereference it with !!.
     */
    var gridFragment: StbMoviesVerticalGridFragment? = null
    internal var fragmentContainer: FrameLayout? = null
    private lateinit var noVodView: TextView
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    // Back key first moves focus to the top menu buttons before it is passed on
    private val onHandlerKeyByConstraintLayout = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        // Focus moves on key-up while key-down is consumed, so one press does not also reach the
        // normal back handling. With search visible and neither button focused, focus goes to
        // search; with search hidden it goes to the back button; once either button holds focus,
        // false passes Back on.
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                return if (searchViewBtn?.visibility == View.VISIBLE) {
                    if (searchViewBtn?.hasFocus() == true || stbVodBack.hasFocus()) {
                        false
                    } else {
                        if (event.action == KeyEvent.ACTION_DOWN) return true
                        searchViewBtn?.requestFocus()
                        true
                    }
                } else {
                    if (stbVodBack.hasFocus()) return false
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    stbVodBack.requestFocus()
                    true
                }
            }
            return false
        }
    }

    private var backIcon: Drawable? = null

    private val moviesListBackListener = View.OnClickListener { onBackPressed() }

    /**
     * Passed to StbMoviesGridItemPresenter, so it runs for key events on each grid item view;
     * returning true consumes the key.
     */
    var vodItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // 1 is KeyEvent.ACTION_UP, so key-up for each arrow is consumed and only key-down
                // reaches the checks below.
                if (1 == event.getAction()) return@OnKeyListener true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (1 == event.getAction()) return@OnKeyListener true
                // Positions below NUM_COLUMS are the first grid row, so Up from there leaves the
                // grid for the search button when visible, else the back button.
                if (gridFragment!!.getCurrentPosition() < StbMoviesVerticalGridFragment.NUM_COLUMS) {
                    if (searchViewBtn?.visibility == View.VISIBLE) {
                        searchViewBtn?.requestFocus()
                    } else {
                        stbVodBack.requestFocus()
                    }
                    return@OnKeyListener true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (1 == event.getAction()) return@OnKeyListener true
                SPlog.d("Left", " gridFragment!!.getCurrentPosition() " + gridFragment!!.getCurrentPosition() + " / " + gridFragment!!.getCurrentPosition().toFloat() % StbMoviesVerticalGridFragment.NUM_COLUMS)
                // A position divisible by NUM_COLUMS is in the leftmost column (0, NUM_COLUMS, 2 ×
                // NUM_COLUMS …), so Left is consumed there and focus stays in the grid.
                if (gridFragment!!.getCurrentPosition().toFloat() % StbMoviesVerticalGridFragment.NUM_COLUMS == 0f) {
                    return@OnKeyListener true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (1 == event.getAction()) return@OnKeyListener true
                // Right on the last adapter item is consumed so focus does not leave the grid past
                // its end.
                if (gridFragment!!.getCurrentPosition() == gridFragment!!.adapter.size() - 1) {
                    return@OnKeyListener true
                }
            }
        }
        return@OnKeyListener false
    }


    /**
     * Created in createPagingAdapter; startObserve uses !! on it, so it must exist before paging
     * data arrives.
     */
    @JvmField
    internal var pagingMoviesAdapter: StbMoviesBasePagingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_vod_fragment
    }

    override fun provideOutSideEventManager() {
        // Registered with the router, which then routes back presses here; returning true marks
        // back as handled after it becomes a view model action.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems? {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onBackPressed(): Boolean {
                this@StbMoviesListFragment.onBackPressed()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Initial title from the subcategory name; the first RefreshModelEvent replaces it.
        stbPageName?.text = viewModel.model.selectedSubCategory.name

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is MovieEvent.RefreshScreenEvent -> {
                        // Events naming this screen's own item are ignored. For any other item the
                        // listener is cleared first so no later event reaches this fragment while
                        // the router moves on.
                        if (event.value != getFragmentNavigationItemIdentification()) {
                            viewModel.setUiActionChangeListener(null)
                            setGoingAnotherFeature(false)
                            router?.moveTo(event.value, true)
                        }
                    }
                    is MovieEvent.RefreshModelEvent -> {
                        val movieModelState = event.model.movieGlobalState

                        // Favorites listings hide search; every other data type shows it, since
                        // initViews starts it hidden.
                        if (movieModelState.dataType == SourceDataType.MoviesFavoriteType) {
                            searchViewBtn?.visibility = View.INVISIBLE
                        } else {
                            searchViewBtn?.visibility = View.VISIBLE
                        }

                        stbPageName?.let {
                            // Favorites use the state's default title; other types use showedName
                            // with caption strings for the all, last-added and featured cases.
                            val text = if (event.model.movieGlobalState.dataType == SourceDataType.MoviesFavoriteType) {
                                movieModelState.dataTitleDefault
                            } else {
                                viewModel.model.selectedSubCategory.showedName(
                                    null,
                                    context?.getString(R.string.all_category_caption),
                                    context?.getString(R.string.last_added_caption),
                                    context?.getString(R.string.featured_carousel_movies_caption)
                                )
                            }
                            it.text = text
                        }

                        // Paging collection only starts when the view exists, because startObserve
                        // uses viewLifecycleOwner.
                        if (this@StbMoviesListFragment.view != null) startObserve()
                    }
                }
            }
        })

        // Runs after the event listener is set, so events produced by the initial action are
        // received.
        doInitialize()
    }

    private fun doInitialize() {
        // Nothing is requested while the router reports maintenance in progress. On a cold start a
        // LIST state of DefaultType with two resource strings is passed; otherwise null, leaving
        // the model's current state.
        if (router?.isMaintenanceInProgress == false) {
            val restoreState = GlobalMoviesModelState.LIST(
                SourceDataType.DefaultType,
                resources.getString(R.string.more_like_this),
                resources.getString(R.string.no_more_like_this)
            )
            viewModel.doInitialAction(
                if (router?.isColdStart == true) restoreState else null,
                true
            )
        }
    }

    private fun initViews(view: View) {
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onHandlerKeyByConstraintLayout)

        progressBar = view.findViewById(R.id.stb_vod_progress_bar)

        stbPageName = view.findViewById(R.id.stb_vod_page_name)
        val contentContainer: ConstraintLayout? = view.findViewById(R.id.stb_vod_list_main_container)

        topMenuContainer = buildTopMenuContainer()

        stbVodBack = view.findViewById(R.id.stb_movie_list_back_button)
        stbVodBack.setOnClickListener(moviesListBackListener)
        stbVodBack.setOnKeyListener(topItemKeyListener)
        backIcon = ContextCompat.getDrawable(StbMoviesListFragment@ requireContext(), R.drawable.stb_ic_chevron_left_for_vod_selector)

        noVodView = view.findViewById(R.id.stb_vod_no_vods_view)

        categoryItemPainter = viewFabric.stbBaseViewPainter

        searchViewBtn = view.findViewById(R.id.stb_vod_top_menu_search_btn)
        // Hidden until the first RefreshModelEvent decides from the data type whether search
        // applies.
        searchViewBtn?.visibility = View.INVISIBLE
        // itemPainter must be set before setUpVodGridView, since createPagingAdapter passes it to
        // the presenter.
        itemPainter = viewFabric.stbBaseViewPainter
        setUpSearch()

        fragmentContainer = buildFragmentContainer(StbMoviesListFragment@ requireContext())
        // Starts transparent; setupItemsScreen fades it in and setupNoItemsScreen resets it to 0.
        fragmentContainer?.alpha = 0f

        setUpVodGridView()

        // If the content container is missing, neither the top menu nor the grid container is
        // attached.
        contentContainer?.let {
            val categoriesPlaceHolder: ConstraintLayout? = it.findViewById(R.id.stb_vod_category_place_holder)
            categoriesPlaceHolder?.addView(topMenuContainer)

            contentContainer.addView(fragmentContainer)
        }

        // Visible until the first paging result picks the items or empty screen.
        progressBar.visibility = View.VISIBLE
    }

    private fun onBackPressed() {
        // Back leaves navigation to the view model, which answers through UI events.
        viewModel.onAction(MovieAction.OnBackAction())
    }

    private fun setUpVodGridView() {
        // The adapter must exist first because it is passed with !! just below.
        createPagingAdapter()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Third argument is a quarter of the display height, e.g. 1080 / 4 = 270 pixels; the
        // others are multiples of NUM_COLUMS.
        gridFragment = buildVerticalGridFragment(
            pagingMoviesAdapter!!,
            StbMoviesVerticalGridFragment.NUM_COLUMS * 2,
            displayMetrics.heightPixels / GRID_ROW_COUNT,
            StbMoviesVerticalGridFragment.NUM_COLUMS * 7
        )
        gridFragment?.setupEventListeners { itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row? ->
            (item as? Movie)?.takeIf { it.id != -1 }?.let {
                val globalState = viewModel.model.movieGlobalState
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        GlobalMoviesModelState.PREVIEW(globalState.dataType, globalState.dataTitleDefault, globalState.dataTitleForOneItem),
                        viewModel.model.selectedMainCategory,
                        viewModel.model.selectedSubCategory,
                        it,
                        null,
                        getFragmentNavigationItemIdentification(),
                        false,
                        false
                    )
                )
            }
        }

        // Links the adapter to the grid fragment's view before the view model is handed over.
        pagingMoviesAdapter?.attachGridView(gridFragment?.verticalGridView)
        gridFragment!!.setViewModel(viewModel)
    }

    private fun startObserve() {
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val pagingSourceFlow = viewModel.linkPagingSystem()
            pagingSourceFlow.collect {
                // A null or empty data list shows the empty-state message instead of the grid.
                if (it.getDataList().isNullOrEmpty()) {
                    setupNoItemsScreen()
                } else {
                    (pagingMoviesAdapter?.presenter as? StbMoviesGridItemPresenter)?.isCanBeFavorite = viewModel.model.movieGlobalState.dataType != SourceDataType.MoviesFavoriteType
                    setupItemsScreen()
                    pagingMoviesAdapter?.submitInitialData(it)
                    // Restores selection to the model's selected movie; getItemPosition returning
                    // -1 means it is not in the loaded data, so selection and focus stay as they
                    // are.
                    viewModel.model.selectedMovie?.let {
                        val index = pagingMoviesAdapter!!.getItemPosition(viewModel.model.selectedMovie!!)
                        if (index != -1) {
                            gridFragment?.setSelectedPosition(index)
                            // Focus is not taken from the navigation bar when the router reports
                            // it focused; the same rule applies in onResume and
                            // setupNoItemsScreen.
                            if (!(router != null && router!!.isNavBarFocused)) {
                                fragmentContainer?.requestFocus()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returns focus to the grid when coming back, unless the navigation bar holds it.
        if (!(router != null && router!!.isNavBarFocused)) {
            fragmentContainer?.requestFocus()
        }
    }

    internal fun setupItemsScreen() {
        // Posted to the grid view's queue, so it runs after the caller's submitInitialData in
        // startObserve; the progress bar and empty view hide and the grid fades in only then.
        gridFragment?.verticalGridView?.post {
            progressBar.visibility = View.GONE
            noVodView.visibility = View.GONE
            fragmentContainer?.alphaAnimation()
        }
    }

    internal fun setupNoItemsScreen() {
        progressBar.visibility = View.GONE
        fragmentContainer?.alpha = 0f

        // Text and icon depend on whether a search string is set: a search with no hits versus an
        // empty listing.
        if (!viewModel.model.searchStr.isNullOrEmpty()) {
            noVodView.text = getString(R.string.no_results)
            noVodView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(StbMoviesListFragment@ requireContext(), R.drawable.ic_icon_search_no_content),
                null,
                null
            )
        } else {
            noVodView.text = getString(R.string.no_content)
            noVodView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(StbMoviesListFragment@ requireContext(), R.drawable.ic_icon_ndvr_no_content),
                null,
                null
            )
        }
        noVodView.visibility = View.VISIBLE
        if (!(router != null && router!!.isNavBarFocused)) {
            // Focus goes to the search button unless something in the top menu already has it.
            if (!topMenuContainer.hasFocus()) searchViewBtn?.requestFocus()
        }
    }

    private fun setUpSearch() {
        // Search shares the top item key rules with the back button.
        searchViewBtn?.setOnKeyListener(topItemKeyListener)
        searchViewBtn?.setOnClickListener(searchBtnClickListener)
        setUpBigKeyboardListener()
    }


    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(string: String) {
                // An empty submit only closes the keyboard; a non-empty one sends a SEARCH state
                // with the text and current categories and no movie, then closes it.
                if (string.isNotEmpty()) {
                    SPlog.d("Search", " Search: $string")
                    viewModel.onAction(
                        MovieAction.UpdateModelState(
                            GlobalMoviesModelState.SEARCH,
                            viewModel.model.selectedMainCategory,
                            viewModel.model.selectedSubCategory,
                            null,
                            string,
                            getFragmentNavigationItemIdentification(),
                            true,
                            false
                        )
                    )
                    keyboardControl?.hideKeyboard()
                } else {
                    keyboardControl?.hideKeyboard()
                }
            }

            override fun onBigKeyboardCancel() {
                // Cancel closes the keyboard and leaves the model unchanged.
                keyboardControl?.hideKeyboard()
            }
        }
    }

    private var searchBtnClickListener: View.OnClickListener = View.OnClickListener {
        // With no keyboardControl a click does nothing; otherwise the keyboard opens prefilled
        // with the current search string, or empty when there is none.
        when (keyboardControl) {
            null -> null
            else -> keyboardControl?.showKeyboard(
                onBigKeyboardListener,
                viewModel.model.searchStr ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.search_header) ?: "",
                false
            )
        }
    }

    private fun createPagingAdapter() {
        val height = Point()
        // Item height comes from the display height, e.g. 1080 / 4.42 = 244.3, truncated to 244
        // pixels.
        activity?.windowManager?.defaultDisplay?.getSize(height)
        val presenter = StbMoviesGridItemPresenter(
            vodItemKeyListener,
            itemPainter,
            (height.y / 4.42).toInt()
        ).apply {
            // Sized for the visible rows plus two more, each NUM_COLUMS wide: (5 + 2) × NUM_COLUMS
            // holders.
            expectedHoldersCount = (GRID_ROW_VISIBLE_COUNT + 2) * StbMoviesVerticalGridFragment.NUM_COLUMS
        }

        // Placeholder with id -1 given to the adapter; the item click handler ignores items with
        // this id.
        val emptyMovie = Movie(-1, "", null, null, null, null, null, null, null, null, null, false, )
        pagingMoviesAdapter = StbMoviesBasePagingAdapter(
            presenter,
            emptyMovie,
            viewLifecycleOwner.lifecycleScope
        )
    }

    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
            router?.showNavigationBar()
            return@OnKeyListener true
        }
        // Down goes on to the grid only while the fragment container is VISIBLE; otherwise it is
        // consumed and focus stays in the top menu. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return@OnKeyListener if (fragmentContainer?.visibility == View.VISIBLE) {
                false
            } else {
                true
            }
        }
        false
    }
}
