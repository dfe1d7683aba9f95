/*
 * Shows a paged grid of TV shows on a set-top-box screen, with a header title, a search button, a
 * back button and an empty-state message. On view creation it builds a child vertical grid
 * fragment backed by a paging adapter, registers a UI event listener on the view model and asks
 * the view model to initialize. A model refresh event updates the header and search button and
 * starts collecting the paging flow. Each emitted source either shows the empty state or is
 * submitted to the adapter, and the previously selected show is selected again. Key listeners on
 * the grid items and the search button decide where D-pad focus may move, and back moves focus to
 * the top buttons before it sends the back action.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvShowTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildTvShowFragmentContainer
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class StbTvShowListFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var topViewsContainer: ConstraintLayout? = null

    private var progressBarView: ProgressBar? = null
    private lateinit var searchViewBtn: AppCompatImageButton
    private var topName: AppCompatTextView? = null
    private var backButton: AppCompatImageButton? = null
    private var noTvShowView: AppCompatTextView? = null

    private var fragmentContainer: FrameLayout? = null

    /**
     * Assigned in setUpAllTvShowsGrid; the item key listener dereferences it with !!, so it must
     * be set before any grid item can receive keys.
     */
    var gridFragment: StbTvShowsVerticalGridFragment? = null

    private var pagingTvShowAdapter: StbTvShowPagingAdapter<TvShow>? = null

    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    /**
     * Attached to every grid card through the presenter built in createPagingAdapter. Only UP,
     * LEFT and RIGHT are handled; returning true consumes the key, and false leaves focus movement
     * to the grid's default handling.
     */
    var tvShowItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        (keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            ).let {
            event.run {
                if (it) {
                    // Releases of the handled keys are always consumed, so only the key-down event
                    // can move focus.
                    if (KeyEvent.ACTION_UP == event.action) {
                        return@OnKeyListener true
                    }
                    val numColonm: Int = StbTvShowsVerticalGridFragment.NUM_COLUMS
                    // Positions below NUM_COLUMS form the top row, so UP from there leaves the
                    // grid for the search button when it is shown, or for the back button
                    // otherwise.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && gridFragment!!.getCurrentPosition() < numColonm) {
                        if (searchViewBtn.visibility == View.VISIBLE) {
                            searchViewBtn.requestFocus()
                        } else {
                            backButton?.requestFocus()
                        }
                        return@OnKeyListener true
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        val currentPosition = gridFragment!!.getCurrentPosition()
                        SPlog.d("Left", " gridFragment!!.getCurrentPosition() " + currentPosition + " / " + gridFragment!!.getCurrentPosition().toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS)
                        // A position divisible by NUM_COLUMS is in the first column. With four
                        // columns, position 8 gives 0 and LEFT is swallowed so focus stays in the
                        // grid, while position 9 gives 1 and passes through.
                        if (gridFragment!!.getCurrentPosition()
                                .toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS == 0f
                        ) {
                            return@OnKeyListener true
                        }
                    }
                    // RIGHT on the last adapter item is swallowed, so focus cannot leave the grid
                    // past its end.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && gridFragment!!.getCurrentPosition() == gridFragment!!.getAdapter().size() - 1
                    ) {
                        return@OnKeyListener true
                    }
                }
                false
            }
        }
    }


    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_tv_show_list_fragment
    }

    /**
     * The router receives this manager. When maintenance finishes it runs the initial load again,
     * and back is always reported as handled after the fragment's own back logic.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onMaintenanceFinished() {
                doInitialize()
            }

            override fun onBackPressed(): Boolean {
                this@StbTvShowListFragment.onBackPressed()
                return true
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW_LIST

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so members such as viewModelFactory are set before
        // the base class's onCreate uses the fragment.
        val vodComponent = (activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent
        (vodComponent.provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemPainter = viewFabric.getStbBaseViewPainter()
        initViews(view)
        // The view model sends its screen and model events to this fragment through this listener.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    // A screen event for another navigation item detaches this listener before
                    // navigating, so no further events reach this fragment after it leaves.
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        setGoingAnotherFeature(false)
                        viewModel.setUiActionChangeListener(null)
                        router?.moveTo(event.value, false)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    // Favorites lists have no search. INVISIBLE keeps the button's layout space,
                    // and the focus code elsewhere checks this visibility to choose between search
                    // and back.
                    if (event.model.tvShowGlobalState.type == SourceDataType.TvShowFavoriteType) {
                        searchViewBtn.visibility = View.INVISIBLE
                    } else {
                        searchViewBtn.visibility = View.VISIBLE
                    }
                    topName?.text = (if (event.model.tvShowGlobalState.type == SourceDataType.TvShowFavoriteType) {
                        getString(R.string.mainscreen_vod_part_tv_show_favorite_header)
                    } else {
                        // Outside favorites, the header text comes from the selected sub category,
                        // with the three strings passed as the names for its special cases.
                        event.model.selectedSubCategory.showedName(null, getString(R.string.last_added_tv_shows_header)
                            , getString(R.string.carousel_featured_tv_shows_header), getString(R.string.all_tv_shows_header))
                    })

                    // startObserve uses viewLifecycleOwner, which is only valid while the fragment
                    // has a view.
                    if (this@StbTvShowListFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })
        doInitialize()
    }

    private fun doInitialize() {
        // The load is skipped while maintenance is running and also when the router is null,
        // because only an explicit false passes. A cold start forces the default list state;
        // otherwise null is passed.
        if (router?.isMaintenanceInProgress() == false) {
            viewModel.doInitialAction(
                true,
                if (router?.isColdStart() == true) TvShowModel.GlobalTvShowModelState.LIST(SourceDataType.DefaultType) else null
            )
        }
    }

    /**
     * The fragment container is created in code and added to the top container before
     * setUpAllTvShowsGrid runs, because the grid transaction uses the container's id.
     */
    private fun initViews(view: View) {
        with(view) {
            topViewsContainer = findViewById(R.id.stb_tv_show_list_fragment_top_level_container)
            progressBarView = findViewById(R.id.stb_tv_show_list_fragment_progress_bar)

            topName = findViewById(R.id.stb_tv_show_page_name)

            backButton = findViewById(R.id.stb_tv_show_list_fragment_back_button)
            backButton?.setOnClickListener(moviesBackListener)

            noTvShowView = findViewById(R.id.stb_tv_show_list_no_tv_shows_view)

            searchViewBtn = findViewById(R.id.stb_tv_shows_top_menu_search_btn)
            searchViewBtn.setOnKeyListener(categoryKeyListener)
            // Stays hidden until the first model refresh event decides whether search applies.
            searchViewBtn.visibility = View.INVISIBLE
            fragmentContainer = buildTvShowFragmentContainer(requireContext())

            topViewsContainer?.addView(fragmentContainer)
        }
        // The progress bar stays visible until the first paging emission hides it.
        progressBarView?.visibility = View.VISIBLE
        setUpAllTvShowsGrid()
        // The keyboard listener must be set before the search click listener can use it.
        setUpBigKeyboardListener()
        searchViewBtn.setOnClickListener(searchBtnClickListener)

    }

    private fun startObserve() {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed. If
        // linkPagingSystem returns null, nothing is collected and the progress bar stays visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem()?.let {
                it.collect(object : FlowCollector<PagingSource<BaseIdEntity>> {
                    override suspend fun emit(value: PagingSource<BaseIdEntity>) {
                        progressBarView?.visibility = View.GONE
                        if (value.isEmpty()) {
                            setupNoItems()
                        } else {
                            setupItems()
                        }
                        // Only sources whose item class is TvShow reach the adapter; other sources
                        // only switch between the empty state and the item state. The favorite
                        // toggle on cards is turned off when the list itself shows favorites.
                        if (value.retrieveClass() == TvShow::class.java) {
                            (pagingTvShowAdapter?.presenter as? StbTvShowTypeBasePortraitItemPresenter)?.isFavoriteEnable = viewModel.tvSHowModel.tvShowGlobalState.type != SourceDataType.TvShowFavoriteType

                            // The unchecked cast depends on the retrieveClass check above.
                            pagingTvShowAdapter!!.submitInitialData(value as PagingSource<TvShow>)
                            val selectedTvShowItem = viewModel.tvSHowModel.selectedTvShowItem
                            if (selectedTvShowItem != null) {
                                // getItemPosition returns -1 when the previously selected show is
                                // not in the new data, and then the selection is left as it is.
                                // Focus goes to the grid only while the navigation bar is not
                                // focused.
                                val position = pagingTvShowAdapter!!.getItemPosition(selectedTvShowItem)
                                if (position != -1) {
                                    gridFragment?.setSelectedPosition(position)
                                    if (router?.isNavBarFocused() != true) {
                                        fragmentContainer?.requestFocus()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    internal fun setupItems() {
        noTvShowView?.visibility = View.GONE
        progressBarView?.visibility = View.GONE
    }

    /**
     * Focus moves to the top buttons only if nothing in the top container already has focus, so an
     * existing focus is not taken away.
     */
    internal fun setupNoItems() {
        progressBarView?.visibility = View.GONE
        showNoContent()
        if (topViewsContainer != null && !topViewsContainer!!.hasFocus()) {
            if (searchViewBtn.visibility == View.VISIBLE) searchViewBtn.requestFocus() else backButton?.requestFocus()
        }
    }

    /**
     * The adapter has to exist before the grid fragment is built around it. Clicking a card opens
     * its preview with the default source type.
     */
    private fun setUpAllTvShowsGrid() {
        createPagingAdapter()
        gridFragment = buildVerticalGridFragment(pagingTvShowAdapter!!)
        gridFragment!!.setViewModel(viewModel)
        gridFragment?.setupEventListeners { _, item, _, _ ->
            if (item != null) {
                selectTvShow(SourceDataType.DefaultType, item as TvShow)
            }
        }
    }

    /**
     * If the container is null, nothing is added to the transaction and the grid fragment is never
     * attached. commit() is asynchronous, so the adapter is handed to the fragment object
     * directly, not after the fragment is attached.
     */
    private fun buildVerticalGridFragment(adapter: StbTvShowPagingAdapter<TvShow>): StbTvShowsVerticalGridFragment {
        val fragmentTransaction = childFragmentManager.beginTransaction()

        val fragment = StbTvShowsVerticalGridFragment()
        fragmentContainer?.let {
            fragmentTransaction.replace(it.id, fragment)
        }
        fragmentTransaction.commit()
        fragment.setAdapter(adapter)
        return fragment
    }

    private fun createPagingAdapter() {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val displayWidth = size.x
        val extraMinusSpace = requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp) * 2
        val extraSpace = requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp) * 3
        val itemWith = (displayWidth - extraMinusSpace - extraSpace) / 4
        val itemHeoght = itemWith * 9 / 16
        // The presenter gets tvShowItemKeyListener, so every card follows the grid focus rules
        // above.
        val presenter = StbTvShowTypeBasePortraitItemPresenter(tvShowItemKeyListener, itemPainter, false, true)
        val emptyData = TvShow(
            id = -1,
            name = ""
        )

        // The adapter works in the view lifecycle scope, so its work ends with the view.
        pagingTvShowAdapter = StbTvShowPagingAdapter(
            presenter, emptyData
            , viewLifecycleOwner.lifecycleScope
        )
    }

    /**
     * Opens the preview by sending a model update with the PREVIEW state and the chosen show. The
     * current search string and both selected categories are passed along, so the model keeps
     * them.
     */
    private fun selectTvShow(type: SourceDataType, tvShow: TvShow) {
        viewModel.onAction(
            TvShowAction.UpdateModelAction(
                TvShowModel.GlobalTvShowModelState.PREVIEW(type),
                null,
                tvShow,
                null,
                true,
                viewModel.tvSHowModel.tvShowSearchString,
                getFragmentNavigationItemIdentification(),
                false,
                viewModel.tvSHowModel.selectedMainCategory,
                viewModel.tvSHowModel.selectedSubCategory
            )
        )
    }

    /**
     * Opens the on-screen keyboard with the current search string already filled in; submit and
     * cancel are handled by onBigKeyboardListener.
     */
    private val searchBtnClickListener = View.OnClickListener { v ->
        val keyboardControl = keyboardControl
        keyboardControl?.showKeyboard(
            onBigKeyboardListener,
            viewModel.tvSHowModel.tvShowSearchString,
            CustomKeyboard.KeyBoardStyle.NORMAL,
            true,
            context?.getString(R.string.search_header) ?: "",
            false
        )
    }

    fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(editTextText: String) {
                // Empty input starts no search, but the keyboard is still hidden below. Non-empty
                // text switches the model to the SEARCH state with that text and keeps the
                // selected categories.
                if (editTextText.length > 0) {
                    SPlog.d("Search", " Search: $editTextText")
                    with(viewModel) {
                        onAction(
                            TvShowAction.UpdateModelAction(
                                TvShowModel.GlobalTvShowModelState.SEARCH,
                                null,
                                null,
                                null,
                                false,
                                editTextText,
                                getFragmentNavigationItemIdentification(),
                                false,
                                viewModel.tvSHowModel.selectedMainCategory,
                                viewModel.tvSHowModel.selectedSubCategory
                            )
                        )
                    }
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    private fun showNoContent() {
        noTvShowView?.setText(R.string.no_content)
        noTvShowView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_icon_tear_no_content), null, null
        )
        noTvShowView?.visibility = View.VISIBLE
    }

    /**
     * Attached to the search button. UP on key-down while the button has focus opens the
     * navigation bar. DOWN is swallowed when there is no grid container or it is not visible, and
     * RIGHT is always consumed, so focus stays on the button.
     */
    private val categoryKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
                router?.showNavigationBar()
                return true
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && ((fragmentContainer != null
                    && fragmentContainer!!.visibility != View.VISIBLE)
                    || fragmentContainer == null)
            ) {
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (v.id == searchViewBtn.id) {
                        if (searchViewBtn.visibility == View.VISIBLE) {
                            searchViewBtn.requestFocus()
                        }
                    }
                }
                return true
            }
            return false
        }
    }
    private val moviesBackListener = View.OnClickListener { onBackPressed() }

    /**
     * The first back press from inside the grid only moves focus to the search or back button. A
     * back press while one of those buttons has focus sends OnBackAction to the view model.
     */
    private fun onBackPressed() {
        if (backButton?.hasFocus() == true || searchViewBtn.hasFocus()) {
            viewModel.onAction(TvShowAction.OnBackAction(null))
        } else {
            if (searchViewBtn.visibility == View.VISIBLE) searchViewBtn.requestFocus() else backButton?.requestFocus()
        }
    }

    override fun onDestroyView() {
        // The adapter is cleared before the base class tears the view down.
        pagingTvShowAdapter?.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // When the screen comes back, focus returns to the grid unless the navigation bar holds
        // it.
        if (router?.isNavBarFocused() != true) {
            fragmentContainer?.let {
                it.requestFocus()
            }
        }
    }
}
