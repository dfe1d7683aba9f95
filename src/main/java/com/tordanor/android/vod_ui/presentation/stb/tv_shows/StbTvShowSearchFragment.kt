/*
 * Builds a set-top-box screen for searching TV shows: a top bar with back and search buttons, an
 * on-screen keyboard for typing the query, and a grid of paged results hosted in a child fragment.
 * onCreate injects dependencies, and onViewCreated binds the views, builds the adapter and grid,
 * registers a UI event listener on the view model and then requests the initial action. A
 * RefreshModelEvent shows the search string and starts collecting paging data into the adapter,
 * which toggles the progress and no-results views and restores the selected item. Submitting a
 * query or picking a grid item sends an UpdateModelAction to the view model. A RefreshScreenEvent
 * for another navigation item is routed away. D-pad key listeners keep focus moving between the
 * top bar and the grid edges.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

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
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildTvShowFragmentContainer
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import kotlinx.coroutines.launch

class StbTvShowSearchFragment  : StbBaseMvvmFragment<StbTvShowViewModel>() {

    override fun provideViewModel(): StbTvShowViewModel =
        ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_search_fragment

    /**
     * Registers with the router a handler for events from outside the fragment. Back is always
     * reported as handled, raw key events are ignored, and the end of maintenance retries
     * initialization.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            override fun onMaintenanceFinished() {
                // doInitialize does nothing while maintenance is in progress, so this retry is
                // what starts the screen once maintenance ends.
                doInitialize()
            }

            override fun onBackPressed(): Boolean {
                this@StbTvShowSearchFragment.onBackPressed()
                // Returns true even when onBackPressed only moves focus, so the router never
                // handles back itself for this screen.
                return true
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification() = NavigationItems.TV_SHOW_SEARCH

    /**
     * Injection runs before super.onCreate, so injected members such as viewModelFactory are set
     * before the base class starts its own setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    private var topViewsContainer: ConstraintLayout? = null
    /**
     * Created in code rather than inflated, and added to topViewsContainer. Its id is the target
     * of the child transaction that hosts the grid fragment.
     */
    internal var fragmentContainer: FrameLayout? = null

    private var searchViewBtn: AppCompatTextView? = null
    private var backButton: AppCompatImageButton? = null
    private var topName: AppCompatTextView? = null
    private var noTvShowView: AppCompatTextView? = null

    internal var progressBarView: ProgressBar? = null

    internal var pagingTvShowAdapter: StbTvShowPagingAdapter<TvShow>? = null

    /**
     * Assigned once per view in setUpAllTvShowsGrid. The item key listener reads its current
     * position and adapter size.
     */
    var gridFragment: StbTvShowsVerticalGridFragment? = null

    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initViews, because createPagingAdapter passes this lateinit painter
        // to the item presenter.
        itemPainter = viewFabric.stbBaseViewPainter
        initViews(view)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is TvShowEvent.RefreshScreenEvent -> {
                        // An event naming this same screen is ignored. For any other screen, the
                        // listener is detached first, so no further events reach this fragment,
                        // and then the router navigates.
                        if (event.value != fragmentNavigationItemIdentification){
                            goingAnotherFeature = false
                            viewModel.setUiActionChangeListener(null)
                            router?.moveTo(event.value, false)
                        }
                    }
                    is TvShowEvent.RefreshModelEvent -> {
                        val searchStringName = event.model.tvShowSearchString
                        searchViewBtn?.text = searchStringName
                        topName?.text = searchStringName
                        // viewLifecycleOwner throws when there is no view, so an event arriving
                        // after the view is destroyed only updates the labels. Each accepted event
                        // launches a new collector.
                        if (this@StbTvShowSearchFragment.view != null){
                            startObserve()
                        }
                    }
                }
            }
        })
        // Runs after the listener is set, so events the view model emits in response to the
        // initial action reach it.
        doInitialize()
    }

    private fun doInitialize() {
        router?.let {
            if (!it.isMaintenanceInProgress){
                 // On a cold start the SEARCH state is requested explicitly; otherwise null is
                 // passed as the state.
                 viewModel.doInitialAction(true, if (router?.isColdStart == true) TvShowModel.GlobalTvShowModelState.SEARCH else  null)
            }
        }
    }

    private fun initViews(view: View) {
        topViewsContainer =
            view.findViewById(R.id.stb_tv_show_search_main_container) as ConstraintLayout
        progressBarView =
            view.findViewById(R.id.stb_tv_show_search__progress_bar) as ProgressBar
        topName =
            view.findViewById(R.id.stb_tv_show_search_page_name) as AppCompatTextView
        backButton =
            view.findViewById(R.id.stb_tv_show_search_back_button) as AppCompatImageButton
        noTvShowView =
            view.findViewById(R.id.stb_tv_show_search_no_vods_view) as AppCompatTextView
        searchViewBtn =
            view.findViewById(R.id.stb_tv_show_search_top_menu_search_btn) as AppCompatTextView
        // The container is added to topViewsContainer before setUpAllTvShowsGrid runs, so it is in
        // the hierarchy when the replace transaction executes.
        fragmentContainer =
        buildTvShowFragmentContainer(requireContext())


        viewFabric.stbBaseViewPainter.paintTextColorFocusInButtonsUnfocusSecondary(searchViewBtn)
        searchViewBtn?.setOnKeyListener(topItemKeyListener)
        backButton?.setOnClickListener(moviesBackListener)
        backButton?.setOnKeyListener(topItemKeyListener)
        searchViewBtn?.setOnClickListener(searchBtnClickListener)

        topViewsContainer?.addView(fragmentContainer)

        // Stays visible until the first paging emission, or until data arrives after a new search.
        progressBarView?.visibility = View.VISIBLE

        setUpAllTvShowsGrid()
        // Until this listener exists, clicking the search button does nothing, because
        // searchBtnClickListener only acts on a non-null listener.
        setUpBigKeyboardListener()
    }

    private fun startObserve(){
        viewLifecycleOwner.lifecycleScope.launch {
             // If linkPagingSystem returns null, nothing is collected and the progress bar stays
             // visible. Each emission hides the progress bar and then picks the empty or non-empty
             // layout.
             viewModel.linkPagingSystem()?.apply {
                 collect { pagingData ->
                     progressBarView?.visibility = View.GONE
                     if (pagingData.isEmpty()) {
                         setupNoItems()
                     } else {
                         setupItems()
                     }
                     // Only data whose class is TvShow reaches the adapter. Data of any other
                     // class still drives the empty or non-empty views.
                     if (pagingData.retrieveClass() == TvShow::class.java) {
                         pagingTvShowAdapter!!.submitInitialData(pagingData as PagingSource<TvShow>)

                         val selectedTvShow = viewModel.tvSHowModel.selectedTvShowItem
                         if (selectedTvShow != null) {
                             // Restores the previously selected show in the grid. A result of -1
                             // means the show is not in the current data, so selection and focus
                             // are left alone. Focus is not taken while the navigation bar holds
                             // it.
                             val vodPosition = pagingTvShowAdapter!!.getItemPosition(selectedTvShow)
                             if (vodPosition != -1) {
                                 gridFragment?.setSelectedPosition(vodPosition)
                                 if (router?.isNavBarFocused != true) fragmentContainer?.requestFocus()
                             }
                         }
                     }
                 }
             }
        }
    }

    internal fun setupItems() {
        noTvShowView?.visibility = View.GONE
        progressBarView?.visibility = View.GONE
    }

    /**
     * When nothing in the top container has focus, focus moves to the search button so it does not
     * stay on the empty grid.
     */
    internal fun setupNoItems() {
        progressBarView?.visibility = View.GONE
        showNoContent()
        if (topViewsContainer?.hasFocus() == false)
            searchViewBtn?.requestFocus()
    }

    private fun setUpAllTvShowsGrid() {
        createPagingAdapter()

        // Requires createPagingAdapter to have run on the line above, since the adapter is
        // dereferenced with !!.
        gridFragment = buildVerticalGridFragment(pagingTvShowAdapter!!)
        gridFragment?.setViewModel(viewModel)

        // Only the clicked item is used. A null item is ignored, and any other item is cast to
        // TvShow and sent to selectTvShow.
        gridFragment?.setupEventListeners { itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row? ->
            item?.let { selectTvShow(SourceDataType.DefaultType, it as TvShow) }
        }
    }

    private fun buildVerticalGridFragment(adapter: StbTvShowPagingAdapter<TvShow>): StbTvShowsVerticalGridFragment {
        // commit is asynchronous, so the adapter is set on the fragment before it is attached. If
        // fragmentContainer is null, no replace is added and the grid is never shown.
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val vgFragment = StbTvShowsVerticalGridFragment()
        fragmentContainer?.let { transaction.replace(it.id, vgFragment) }
        transaction.commit()
        vgFragment.adapter = adapter
        return vgFragment
    }

    private fun createPagingAdapter() {
        val display: Display = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outPoint = Point()
        display.getSize(outPoint)

        val presenterForSearch =
            StbTvShowTypeBasePortraitItemPresenter(
                tvShowItemKeyListener,
                itemPainter,
                false,
                true
            )
        // Placeholder item used by the adapter for diffing
        val diffCallBack = TvShow(
            name = "",
            id = -1
        )
        // Uses viewLifecycleOwner, so it can only run while a view exists; it is called from
        // onViewCreated through initViews.
        pagingTvShowAdapter = StbTvShowPagingAdapter(presenterForSearch, diffCallBack, viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Handles keys on grid items. ACTION_UP of up, left and right is consumed. Up from the first
     * row moves focus to the top bar. Left in the first column is consumed: with, say, 5 columns,
     * position 10 gives 10 % 5 = 0, so focus stays in the grid. Right on the last item is
     * consumed. Any other key returns false and is handled by the grid.
     */
    var tvShowItemKeyListener: View.OnKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val columns = gridFragment!!.getCurrentPosition()
                if (columns < StbTvShowsVerticalGridFragment.NUM_COLUMS) {
                    topViewsContainer?.requestFocus()
                    return@OnKeyListener true
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                SPlog.d("Left", " gridFragment!!.getCurrentPosition() " + gridFragment!!.getCurrentPosition() + " / " + (gridFragment!!.getCurrentPosition().toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS))
                if (gridFragment!!.getCurrentPosition().toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS == 0f) return@OnKeyListener true
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (gridFragment!!.getCurrentPosition() == gridFragment!!.adapter.size() - 1) return@OnKeyListener true
            }
        }
        false
    }

    /**
     * Switches the model to PREVIEW with the chosen show. The current search string and categories
     * are passed along so they stay in the model.
     */
    private fun selectTvShow(type: SourceDataType, tvShow: TvShow) {
        viewModel.onAction(TvShowAction.UpdateModelAction(
            TvShowModel.GlobalTvShowModelState.PREVIEW(type),
            null,
            tvShow,
            null,
            false,
            viewModel.tvSHowModel.tvShowSearchString,
            fragmentNavigationItemIdentification,
            false,
            viewModel.tvSHowModel.selectedMainCategory,
            viewModel.tvSHowModel.selectedSubCategory
        )
        )
    }


    /**
     * Opens the keyboard prefilled with the current search string and the search header as title.
     */
    private val searchBtnClickListener = View.OnClickListener {
        onBigKeyboardListener?.let {
            keyboardControl?.showKeyboard(it, viewModel.tvSHowModel.tvShowSearchString,
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.search_header) ?: "",
                false)
        }
    }

    private var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener? = null

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object: BigKeyboardView.BigKeyboardKeyEventListener{

            // An empty query only hides the keyboard. A non-empty query clears the grid, shows
            // progress, updates both labels and sends a SEARCH action with the new string and no
            // selected show. Results come back through RefreshModelEvent and startObserve.
            override fun onBigKeyboardSubmit(search: String) {
                if (search.isNotEmpty()){
                    SPlog.d("Search", " Search: $search")
                    pagingTvShowAdapter?.clear()
                    progressBarView?.visibility = View.VISIBLE
                    searchViewBtn?.text = search
                    topName?.text = resources.getString(R.string.mobile_vod_search_search_result_header, search)

                    // The grid was just cleared, so focus is parked on the search button.
                    searchViewBtn?.requestFocus()

                    viewModel.onAction(TvShowAction.UpdateModelAction(
                        TvShowModel.GlobalTvShowModelState.SEARCH,
                        null,
                        null,
                        null,
                        false,
                        search,
                        fragmentNavigationItemIdentification,
                        false,
                        viewModel.tvSHowModel.selectedMainCategory,
                        viewModel.tvSHowModel.selectedSubCategory
                    )
                    )
                    keyboardControl?.hideKeyboard()
                } else  keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is emptied with the view; onViewCreated creates a new one for the next view.
        pagingTvShowAdapter?.clear()
        super.onDestroyView()
    }

    private fun showNoContent() {
        noTvShowView?.setText(R.string.no_results)
        noTvShowView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_icon_search_no_content
            ),
            null,
            null
        )
        noTvShowView?.setVisibility(View.VISIBLE)
    }

    private fun onBackPressed() {
        // From either top-bar button, back sends OnBackAction to the view model. From anywhere
        // else, such as the grid, the first back press only moves focus to the search button, so
        // leaving from the grid takes two presses.
        if (backButton?.hasFocus() == true || searchViewBtn?.hasFocus() == true)
            viewModel.onAction(TvShowAction.OnBackAction(null))
        else
            searchViewBtn?.requestFocus()
    }

    /**
     * Handles keys on the top-bar buttons. Up on ACTION_DOWN shows the navigation bar. Down is
     * consumed while the grid container is not visible. Right is always consumed: on ACTION_DOWN
     * from the back button it moves focus to a visible search button, and otherwise focus does not
     * move right.
     */
    private val topItemKeyListener: View.OnKeyListener =
        View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                event!!.action == KeyEvent.ACTION_DOWN && v!!.hasFocus()) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (fragmentContainer?.visibility != View.VISIBLE) return@OnKeyListener true
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event!!.action == KeyEvent.ACTION_DOWN && backButton?.id == v!!.id) {
                        if (searchViewBtn?.visibility == View.VISIBLE) {
                            searchViewBtn?.requestFocus()
                        }
                    }
                    return@OnKeyListener true
                }

            false
        }

    /**
     * A click on the back button follows the same rules as the remote's back key.
     */
    private val moviesBackListener =
        View.OnClickListener { onBackPressed() }

}
