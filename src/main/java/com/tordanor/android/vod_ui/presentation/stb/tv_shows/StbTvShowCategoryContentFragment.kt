/*
 * Shows a set-top-box screen of leanback rows for the selected main TV-show category: one row for
 * each of its subcategories, plus a last row for the main category itself, with row content loaded
 * page by page. onViewCreated builds the rows fragment, registers a UI event listener and asks the
 * view model to start. A RefreshModelEvent then runs setUpGridRows, which builds the presenters,
 * the paging adapter and one empty row per category, and then observes the page LiveData. Each
 * page that arrives fills rows, marks the page loaded and may restore the selection. Clicks, back
 * presses and keyboard submits go to the view model as TvShowAction values, and a
 * RefreshScreenEvent for another screen makes the router navigate away. browseAdapter and
 * rowsPresenterSelector are lateinit and exist only after setUpGridRows, so all code touching rows
 * depends on that order.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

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
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.splitListByPages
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
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvShowTypeBasePortraitItemPresenter
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildTvShowFragmentContainer
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SeeAllPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbVodHeaderPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class StbTvShowCategoryContentFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    private lateinit var rowsPresenterSelector: ClassPresenterSelector
    private lateinit var browseAdapter: SimplePagingAdapterForRowsLeanbackType

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    private var noVodsView: AppCompatTextView? = null
    private var listRowsFragment: ListRowsFragment? = null
    private var fragmentContainer: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var stbVodBack: AppCompatImageButton? = null
    private var topViewsContainer: ConstraintLayout? = null
    private var searchBtn: AppCompatImageButton? = null
    private var topName: AppCompatTextView? = null

    /**
     * The triple is read as the page index (first), a map from category id to that page's vods
     * (second), and a value passed to updatePageState as its third argument. Rows are filled
     * before the page is marked LOADED. The selection is restored only when the page just
     * delivered is the one that holds the adapter's target position, computed by getPageByPosition
     * with the same page size 5 that the paging adapter uses.
     */
    private var tvShowsCategoryPageContentObserver: Observer<Triple<Int, Map<Int, List<Vod>>, Int>?> = Observer {
        it?.let { trioVodMap ->
            setupRowsData(trioVodMap.second)
            browseAdapter.updatePageState(trioVodMap.first, PageState.LOADED, trioVodMap.third)
            val targetPosition = browseAdapter.targetPosition

            if (getPageByPosition(targetPosition, 5) == trioVodMap.first) {
                // Posting to the rows view defers the selection until the adapter changes above
                // have been handled by the view.
                listRowsFragment?.view?.post {
                    // The selected show is looked up in this page's list for the selected
                    // subcategory. The fallback to 0 applies only when this page's map has no
                    // entry for that subcategory.
                    val vods = trioVodMap.second[viewModel.tvSHowModel.selectedSubCategory.id]
                    val selectedItemPosition =
                            vods?.indexOfFirst { vod -> viewModel.tvSHowModel.selectedTvShowItem?.id == vod.id }
                                    ?: 0

                    val svh = ListRowPresenter.SelectItemViewHolderTask(selectedItemPosition)
                    // Without smooth scrolling, the list jumps straight to the restored item
                    // instead of animating through the rows in between.
                    svh.isSmoothScroll = false
                    listRowsFragment?.setSelectedPosition(targetPosition, false, svh)
                    // The list, spinner and no-content text are shown or hidden only after the
                    // selection is in place, so the list does not appear at the wrong position
                    // first.
                    setUpNoContentifNeeded()
                }
            }
        }
    }

    /**
     * Set on every show and see-all item. For the four D-pad keys, key-up is consumed so only
     * key-down reaches leanback navigation. Any other key returns false and keeps its default
     * handling.
     */
    private var movieItemKeyListener = View.OnKeyListener { _, keyCode, event ->
        val isActionUp = event.action == KeyEvent.ACTION_UP
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            -> {
                if (isActionUp) return@OnKeyListener true
                // Pressing up on the first row (selectedPosition 0) moves focus to the top bar.
                // Leanback would otherwise have no row above to move to.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                        listRowsFragment?.selectedPosition == 0) {
                    topViewsContainer?.requestFocus()
                    return@OnKeyListener true
                }
            }
        }
        false
    }

    /**
     * Finds the clicked item's category from the currently selected row. The row's header id is
     * matched against the main category's subcategories, then against the main category itself.
     * Nothing is dispatched when no category matches.
     */
    private var rowClickedListener: OnItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item,
                                                                                            rowViewHolder, row ->
        if (item != null) {
            // When there is no rows fragment, position becomes -1 and no category is resolved, so
            // the click is ignored.
            val position = listRowsFragment?.selectedPosition ?: -1
            var selectedSubCategry: TvShowCategory? = null
            if (position != -1) {
                val vodsRow = browseAdapter.get(position) as? ListRow
                if (vodsRow != null) {
                    val mainCategory = viewModel.tvSHowModel.selectedMainCategory
                    // Header ids are built from category ids in setupRows, so toInt turns them
                    // back into category ids.
                    selectedSubCategry = mainCategory.subCategories?.find { it.id == vodsRow.headerItem.id.toInt() }
                    // the main category has its own row as well
                    if (selectedSubCategry == null &&
                            vodsRow.headerItem.id.toInt() == mainCategory.id) {
                        selectedSubCategry = mainCategory
                    }
                }
            }
            if (selectedSubCategry != null) {
                // A TvShow click opens its preview, and a see-all click opens the list for the
                // resolved category. TvShowCategory and any other item type do nothing.
                when (item) {
                    is TvShow -> {
                        // Requests the PREVIEW state with the clicked show. It also passes this
                        // screen's navigation item, the main category and the subcategory resolved
                        // above.
                        viewModel.onAction(TvShowAction.UpdateModelAction(
                                TvShowModel.GlobalTvShowModelState.PREVIEW(SourceDataType.DefaultType),
                                null,
                                item,
                                null,
                                false,
                                null,
                                getFragmentNavigationItemIdentification(),
                                false,
                                viewModel.tvSHowModel.selectedMainCategory,
                                selectedSubCategry))
                    }

                    is TvShowCategory -> {
                    }

                    is VodSeeAllItem -> {
                        // Requests the LIST state with no show item, using the same category pair
                        // as the preview branch.
                        viewModel.onAction(TvShowAction.UpdateModelAction(
                                TvShowModel.GlobalTvShowModelState.LIST(SourceDataType.DefaultType),
                                null,
                                null,
                                null,
                                false,
                                null,
                                getFragmentNavigationItemIdentification(),
                                false,
                                viewModel.tvSHowModel.selectedMainCategory,
                                selectedSubCategry))
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * This value is also compared against RefreshScreenEvent targets, so events addressed to this
     * same screen cause no navigation.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SHOW_CATEGORY_CONTENT
    }

    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    /**
     * Back presses coming through the router always go to onBackPressed and always count as
     * handled. Key events from outside are ignored.
     */
    override fun provideOutSideEventManager() {
        this.outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onBackPressed(): Boolean {
                this@StbTvShowCategoryContentFragment.onBackPressed()
                return true
            }

            override fun getCurrentNavItemFromFragment() = this@StbTvShowCategoryContentFragment.getFragmentNavigationItemIdentification()
        }
        router?.setOutSideEventListener(this.outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate. The casts throw if there is no activity, or if
        // the application or vod component is not of the expected type.
        val mp = ((activity?.application as AppTordanor)
            .subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent()
        (mp as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId() = R.layout.stb_tv_show_category_content_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before buildRowListFragment, because it creates fragmentContainer,
        // whose id the fragment transaction uses.
        initViews()
        setUpSearch()

        // The spinner stays up and the list stays hidden until a non-empty row arrives or the
        // rows or the no-content state are shown.
        progressBar?.visibility = View.VISIBLE
        listRowsFragment = buildRowListFragment()
        listRowsFragment?.view?.visibility = View.INVISIBLE

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    // A screen event for another navigation item first detaches this listener, so
                    // no more events reach this fragment, then moves the router there. An event
                    // for this same screen is ignored.
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        viewModel.setUiActionChangeListener(null)
                        setGoingAnotherFeature(false)

                        router?.moveTo(event.value, true)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    topName?.text = event.model.selectedMainCategory.name
                    setUpGridRows()
                }
            }
        })

        doInitialize()
    }

    private fun doInitialize() {
        // Nothing is requested while the router reports maintenance, or when there is no router,
        // because null defaults to true. On a cold start, the CATEGORY_CONTENT state is requested
        // explicitly; otherwise null is passed.
        if (!(router?.isMaintenanceInProgress ?: true)) {
            val newState = if (router?.isColdStart == true) {
                TvShowModel.GlobalTvShowModelState.CATEGORY_CONTENT
            } else {
                null
            }
            viewModel.doInitialAction(false, newState)
        }
    }

    private fun initViews() {
        // Views are looked up from the fragment root, except the search button, which is taken
        // from the top container.
        topViewsContainer = view?.findViewById(R.id.stb_tv_show_category_content_fragment_top_level_container)
        topName = view?.findViewById(R.id.stb_sub_category_page_name)
        noVodsView = view?.findViewById(R.id.stb_tv_show_category_content_fragment_no_vods_view)
        progressBar = view?.findViewById(R.id.stb_tv_show_category_content_fragment_progress_bar)
        searchBtn = topViewsContainer?.findViewById(R.id.stb_tv_show_category_content_fragment_menu_search_btn)
        // The rows container is created in code, not inflated, and added to the top container,
        // where it hosts the ListRowsFragment.
        fragmentContainer = buildTvShowFragmentContainer(requireContext())
        stbVodBack = view
            ?.findViewById(R.id.stb_tv_show_category_content_fragment_back_button)
        stbVodBack?.setOnClickListener(moviesBackListener)
        fragmentContainer?.let { topViewsContainer?.addView(it) }
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        setUpBigKeyboardListener()
    }

    /**
     * Up on a focused view opens the navigation bar. Down is swallowed, on any action, while the
     * rows container is not visible, so focus cannot move into a hidden list. Right is always
     * consumed, and other keys pass through.
     */
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
            router?.showNavigationBar()
            return@OnKeyListener true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                fragmentContainer?.visibility != View.VISIBLE) {
            return@OnKeyListener true
        } else {
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT // consume event
        }
    }

    private var searchBtnClickListener = View.OnClickListener {
        // Opens the big keyboard filled with the current search string. Nothing happens when
        // keyboardControl is null.
        keyboardControl?.let {
            it.showKeyboard(onBigKeyboardListener, viewModel.tvSHowModel.tvShowSearchString,
                    CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "", false)
        }
    }

    private val moviesBackListener = View.OnClickListener {
        this.onBackPressed()
    }

    /**
     * The click listener is set before the transaction is committed. If fragmentContainer is null,
     * the transaction commits without adding the fragment.
     */
    private fun buildRowListFragment() : ListRowsFragment {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = ListRowsFragment()
        fragment.setOnItemViewClickedListener(rowClickedListener)
        fragmentContainer?.let {
            transaction.replace(it.id, fragment)
        }
        transaction.commit()
        return fragment
    }

    private fun setUpGridRows() {
        // Shows, see-all items and EmptyObject placeholders each get their own presenter. The show
        // and see-all presenters share movieItemKeyListener for D-pad handling.
        rowsPresenterSelector = ClassPresenterSelector()
                .addClassPresenter(TvShow::class.java, StbTvShowTypeBasePortraitItemPresenter(
                        movieItemKeyListener,
                        viewFabric.stbBaseViewPainter,
                        false,
                        true))
                .addClassPresenter(VodSeeAllItem::class.java, SeeAllPresenter(movieItemKeyListener))
                .addClassPresenter(EmptyObject::class.java, EmptyObjectPresenter())

        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        val heightPixels = metrics.heightPixels
        val tvListRowsPresenter = TvListRowsFragmentPresenter(25)

        (heightPixels / 5)
                .let {
                    tvListRowsPresenter.rowHeight = it
                    tvListRowsPresenter.expandedRowHeight = it + 30
                }
        tvListRowsPresenter.headerPresenter = StbVodHeaderPresenter()

        val category = viewModel.tvSHowModel.selectedMainCategory

        // The top title is the main category's showedName, with the localized names passed in for
        // the last-added, featured and all-shows cases.
        topName?.let { tv ->
            val tvShowString = tv.context.getString(R.string.all_tv_shows_header)
            tv.text = category
                    .showedName(lastAddedCategoryName = tv.context.getString(R.string.last_added_caption),
                            featuredCarouselMoviesName = tv.context.getString(R.string.carousel_featured_tv_shows_header),
                            allCategoryName = tvShowString)
        }

        // Order matters: subcategories first, with the main category last. setupRowsData rebuilds
        // the same list to match ids to rows.
        val categories = mutableListOf<TvShowCategory>().also { list ->
            category.subCategories?.let { list.addAll(it) }
            list.add(category)
        }

        // Returning from search or the TV-show screen selects the first row. Otherwise the
        // selected row is the index of the selected subcategory's id in categories.
        val selected = if (router?.previousNavItem == NavigationItems.TV_SHOW_SEARCH) {
            0
        } else if (router?.previousNavItem == NavigationItems.TV_SHOW) {
            0
        } else {
            val id = if (viewModel.tvSHowModel.selectedSubCategory.id ==
                    viewModel.tvSHowModel.selectedMainCategory.id) {
                viewModel.tvSHowModel.selectedMainCategory.id
            } else {
                viewModel.tvSHowModel.selectedSubCategory.id
            }
            categories.indexOfFirst { it.id == id }
        }

        // Rows are paged in groups of 5. doLoad turns a page number into a start position with
        // getStartPagePositionSubStyled and requests that content along with validatingKey.
        // Results come back through the LiveData observed in setupRows.
        browseAdapter = SimplePagingAdapterForRowsLeanbackType(
                tvListRowsPresenter,
                5,
                object : SimplePagingEventListener {
                    override fun doLoad(page: Int, validatingKey: Int) {
                        val startPageSubStyledPosition = getStartPagePositionSubStyled(page, 5)
                        viewModel.onAction(TvShowAction.RequestContentForCategories(
                                startPageSubStyledPosition,
                                true,
                                false,
                                validatingKey = validatingKey))
                    }
                },
                splitListByPages(categories, 5),
                selected
        )
        setupRows(categories)
    }

    private fun setupRows(it: List<TvShowCategory>) {
        // Each category gets a row whose header id is its category id. This lets row clicks and
        // setupRowsData find rows by id.
        it.forEach {
            // Rows start with no items. setupRowsData fills a row only while its size is 0.
            val vodRowAdapter = ArrayObjectAdapter(rowsPresenterSelector).also { vodRowAdapter ->
                vodRowAdapter.addAll(0, emptyList<Vod>())
            }
            browseAdapter.add(TvListRow(HeaderItem(it.id.toLong(), it.showedName(
                    lastAddedCategoryName = context?.getString(R.string.last_added_caption),
                    featuredCarouselMoviesName = context?.getString(R.string.carousel_featured_tv_shows_header),
                    allCategoryName = context?.getString(R.string.all_tv_shows_header))),
                    vodRowAdapter))
        }

        // The observer is attached only after the rows exist. LiveData ignores a repeated observe
        // with the same observer and owner, so rebuilding the grid does not add a second
        // subscription.
        viewModel.linkTvShowSubCategoryPageLiveData().observe(viewLifecycleOwner,
                tvShowsCategoryPageContentObserver)
        listRowsFragment?.adapter = browseAdapter
    }

    /**
     * Fills rows from one page's map of category id to vods. A row is written only while it is
     * empty, so a repeated delivery does not add duplicates. An empty list marks the category
     * EMPTY and gives its row one EmptyObject placeholder.
     */
    private fun setupRowsData(it: Map<Int, List<Vod>>) {
        val sCats = mutableListOf<TvShowCategory>().also { list ->
            viewModel.tvSHowModel.selectedMainCategory.subCategories?.let { list.addAll(it) }
            list.add(viewModel.tvSHowModel.selectedMainCategory)
        }

        it.entries.forEach { entry ->
            val categoryId = entry.key
            val vodsList = entry.value

            // The spinner is hidden by the first non-empty list that arrives. An empty list leaves
            // it showing.
            if (progressBar != null && progressBar?.visibility == View.VISIBLE && vodsList.isNotEmpty()) {
                progressBar?.visibility = View.GONE
            }

            // If a map key matches no category, category is null. No header id equals null, so
            // that entry is skipped.
            val category = sCats.firstOrNull { it.id == categoryId }

            val vodRow: TvListRow? = browseAdapter.unmodifiableList<TvListRow>()
                    .firstOrNull { (it.headerItem.id == category?.id?.toLong()) }
            if (vodRow != null) {
                if (vodsList.isNotEmpty() && vodRow.adapter != null &&
                        vodRow.adapter?.size() == 0) {
                    (vodRow.adapter as ArrayObjectAdapter).addAll(0, vodsList)
                } else if (vodsList.isEmpty() && vodRow.adapter?.size() == 0) {
                    category?.state = VodLoadingState.EMPTY
                    (vodRow.adapter as ArrayObjectAdapter).add(0, EmptyObject())
                }
            }
        }
    }

    private fun validateContent(categories: List<MovieCategory>) {
        if (categories.none { it.state == VodLoadingState.LOADING }) {
            val emptys = categories.filter { it.state == VodLoadingState.EMPTY }
            if (emptys.isNotEmpty()) {
                emptys.forEach {
                    val items = browseAdapter.unmodifiableList<TvListRow>()
                    val itemPosition = items.indexOfFirst { listRow -> listRow.id.toInt() == it.id }
                    if (itemPosition != -1) {
                        browseAdapter.removeItems(itemPosition, 1)
                    }
                }
            }
            setUpNoContentifNeeded()
        }
    }

    /**
     * The list is shown whenever the adapter holds any row, including rows that only hold an
     * EmptyObject placeholder. Only an adapter with no rows shows the no-content text, and then
     * focus moves to the search button.
     */
    private fun setUpNoContentifNeeded() {
        if (browseAdapter.size() > 0) {
            progressBar?.visibility = View.GONE
            noVodsView?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.INVISIBLE
            noVodsView?.visibility = View.VISIBLE
            searchBtn?.requestFocus()
        }
    }

    override fun onDestroyView() {
        // The guard is needed because browseAdapter is set only on the first model refresh. A view
        // destroyed before that would otherwise throw UninitializedPropertyAccessException.
        if (::browseAdapter.isInitialized) browseAdapter.clearEnvironments()
        super.onDestroyView()
    }

    private fun setUpBigKeyboardListener() {
        // A non-empty submit requests the SEARCH state with the query and the current main
        // category and subcategory. The keyboard is hidden after every submit, including an empty
        // one, and on cancel.
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(string: String) {
                if (string.isNotEmpty()) {
                    SPlog.d("Search", " Search: $string")
                    viewModel.onAction(TvShowAction.UpdateModelAction(
                            TvShowModel.GlobalTvShowModelState.SEARCH,
                            null,
                            null,
                            null,
                            false,
                            string,
                            getFragmentNavigationItemIdentification(),
                            false,
                            viewModel.tvSHowModel.selectedMainCategory,
                            viewModel.tvSHowModel.selectedSubCategory))
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    private fun onBackPressed() {
        // Back presses from the back button and from the router both reach the view model here as
        // OnBackAction(null).
        viewModel.onAction(TvShowAction.OnBackAction(null))
    }
}
