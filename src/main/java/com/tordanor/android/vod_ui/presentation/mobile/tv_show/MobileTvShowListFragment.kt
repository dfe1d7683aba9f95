/*
 * Shows a paged grid of TV shows on mobile and routes item taps, back presses and screen changes
 * through the view model. onViewCreated picks a column count, binds the views, builds the grid and
 * its adapter, registers a UI event listener and then asks the view model for its initial action.
 * A RefreshModelEvent updates the title and restarts collection of the paging flow; each TvShow
 * page goes to the adapter and switches between the grid and the empty-state view. A
 * RefreshScreenEvent naming another navigation item detaches the listener and navigates away.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.ItemDecorationAlbumColumnsSimple
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemHeightVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemWidthVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters.MobileTvShowListAdapter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MobileTvShowListFragment : MobileBaseMvvmFragment<MobileTvShowViewModel>() {

    /**
     * Column counts for the two screen classes; the tablet count is used only when the
     * is_phone_less_then_600dp resource is false.
     */
    private val mobileSpanCount = 3
    private val tabletSpanCount = 8
    /**
     * Set in onViewCreated before initViews runs, because setUpVodListRecycle reads it for the
     * layout manager and the item decoration.
     */
    private var spanCount: Int = mobileSpanCount

    /**
     * Assigned in initViews; the setup*State methods would throw if they ran before the views were
     * bound.
     */
    private lateinit var noVodsView: AppCompatTextView
    private lateinit var progressBar: ProgressBar

    private var pageTitle: AppCompatTextView? = null
    private var backButton: AppCompatTextView? = null

    internal var recyclerView: RecyclerView? = null
    internal var listAdapter: MobileTvShowListAdapter? = null
    /**
     * Holds the running paging collection so startObserve can cancel it first and only one
     * collector feeds the adapter.
     */
    private var observeJob: Job? = null

    private val onBackClickListener = View.OnClickListener { onBackPressUp() }

    private val eventListener = object : MobileTvShowListAdapter.EventListener {
        override fun chooseItem(view: View) {
            // The -1 fallback equals RecyclerView.NO_POSITION, so a missing RecyclerView or a
            // detached item view ends in the no-op branch.
            val position = recyclerView?.getChildAdapterPosition(view) ?: -1
            val cameraItem = if (position != RecyclerView.NO_POSITION) listAdapter?.items?.get(position) else null
            cameraItem?.apply {
                // Blocked items only show a dialog with their name; other items ask for PREVIEW
                // state, keeping the current source type and selected categories.
                if (!isBlockedByAcl) {
                    val tvShowModel = viewModel.tvSHowModel
                    viewModel.onAction(
                        TvShowAction.UpdateModelAction(
                            TvShowModel.GlobalTvShowModelState.PREVIEW(tvShowModel.tvShowGlobalState.type),
                            null, this, null, false, null, getFragmentNavigationItemIdentification(), false,
                            tvShowModel.selectedMainCategory, tvShowModel.selectedSubCategory
                        )
                    )
                } else DialogFactory.showContentBlocked(name, requireContext(), layoutInflater, true)
            }
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW_LIST

    override fun provideViewModel(): MobileTvShowViewModel = ViewModelProvider(this, viewModelFactory)[MobileTvShowViewModel::class.java]

    /**
     * These casts throw if the activity is missing or the application and subcomponents are not of
     * the expected types.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_tv_show_list_fragment

    override fun provideOutSideEventManager(): Unit {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Returns true, so the router treats every back press as handled by this screen.
            override fun onBackPressed(): Boolean {
                onBackPressUp()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A false resource value selects 8 columns; true, or a missing context or resources,
        // selects 3.
        spanCount = if (view.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false) {
            tabletSpanCount
        } else mobileSpanCount
        // The key listener is attached only when the root layout supports it; otherwise the BACK
        // handling below never runs.
        if (view is HandlerKeyByConstraintLayout) view.setGlobalDispatchKeyListener(onHandlerKeyListener)

        view.requestFocus()
        initViews()
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    goingAnotherFeature = false
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        // The listener is cleared before moving so that no further events reach
                        // this fragment while it leaves.
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    // The favorites source has a fixed header; every other source takes its name
                    // from the selected subcategory.
                    pageTitle?.text = if (event.model.tvShowGlobalState.type == SourceDataType.TvShowFavoriteType) {
                        getString(R.string.mainscreen_vod_part_tv_show_favorite_header)
                    } else event.model.selectedSubCategory.showedName(
                        allCategoryName = getString(R.string.all_tv_shows_header),
                        lastAddedCategoryName = getString(R.string.last_added_tv_shows_header),
                        featuredCarouselMoviesName = getString(R.string.carousel_featured_tv_shows_header)
                    )
                    // The event can arrive when no view exists, and viewLifecycleOwner in
                    // startObserve would then throw.
                    if (this@MobileTvShowListFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })
        // Runs after the listener is registered so the events that the initial action produces are
        // received.
        doInitialize()
    }

    private fun doInitialize() {
        // On a cold start it requests the default LIST state; otherwise it passes null.
        viewModel.doInitialAction(
            true,
            if (router?.isColdStart == true) TvShowModel.GlobalTvShowModelState.LIST(SourceDataType.DefaultType) else null
        )
    }

    private fun startObserve() {
        observeJob?.cancel()
        observeJob = viewLifecycleOwner.lifecycleScope.launch {
            // If linkPagingSystem returns null, nothing is collected and the progress bar stays
            // visible. Values of any class other than TvShow are ignored.
            viewModel.linkPagingSystem()?.collect { value ->
                when (value.retrieveClass()) {
                    TvShow::class.java -> {
                        // Items in the favorites list cannot be favorited again; any other source
                        // allows it.
                        listAdapter?.isCanBeFavorite = viewModel.tvSHowModel.tvShowGlobalState.type != SourceDataType.TvShowFavoriteType
                        listAdapter?.submitInitialData(value as PagingSource<TvShow>)
                        val isEmpty = value.isEmpty()
                        if (isEmpty) setupNoTvShowItemsState()
                        else {
                            // Posted so that the grid becomes visible on a later main-thread pass,
                            // not inside the collector.
                            recyclerView?.post { setupTvShowItemsState() }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    internal fun setupTvShowItemsState() {
        // Both result states hide the progress bar that initViews showed.
        progressBar.visibility = View.GONE
        noVodsView.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // The adapter is cleared and dropped with the view; setUpVodListRecycle builds a new one
        // the next time the view is created.
        listAdapter?.clear()
        listAdapter = null
        super.onDestroyView()
    }

    internal fun setupNoTvShowItemsState() {
        progressBar.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the grid's layout space while the empty message shows.
        recyclerView?.visibility = View.INVISIBLE
        noVodsView.visibility = View.VISIBLE
        noVodsView.text = getString(R.string.stb_no_movies)
        noVodsView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon_no_tv), null, null)
    }

    private fun setUpVodListRecycle() {
        val displayMetrics = DisplayMetrics()
        // Without a view the layout assumes a smartphone.
        val isSmartphone = view?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) ?: true

        (view?.context as? Activity)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // The !! requires that initViews found the RecyclerView in the layout.
        recyclerView!!.layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)

        // spaceHeight serves both as the decoration gap between cells and as an input to the item
        // width.
        val spaceHeight = if (isSmartphone) resources.getDimensionPixelSize(R.dimen.margin_1dp)
        else resources.getDimensionPixelSize(R.dimen.margin_2dp)

        val spaceWidth = if (isSmartphone) resources.getDimensionPixelSize(R.dimen.margin_22dp)
        else resources.getDimensionPixelSize(R.dimen.margin_25px_25dp)

        recyclerView?.setPadding(spaceWidth, resources.getDimensionPixelSize(R.dimen.margin_10dp), spaceWidth, resources.getDimensionPixelSize(R.dimen.margin_60dp))
        // With clipToPadding off, items scroll through the top and bottom padding instead of being
        // cut at it.
        recyclerView?.clipToPadding = false
        recyclerView!!.addItemDecoration(
            ItemDecorationAlbumColumnsSimple(spaceHeight, spanCount)
        )

        // Cell width comes from the screen width, column count and spacings, plus 4dp; the height
        // is then derived from that width.
        val itemWidth = getItemWidthVerticalGrid(displayMetrics.widthPixels, spanCount, spaceWidth, spaceHeight, isSmartphone) + resources.getDimensionPixelSize(R.dimen.margin_4dp)
        val itemHeight = getItemHeightVerticalGrid(itemWidth, isSmartphone)
        // The adapter gets the view lifecycle scope, so its coroutine work is bound to this view's
        // lifetime.
        listAdapter = MobileTvShowListAdapter(itemHeight, itemWidth, viewLifecycleOwner.lifecycleScope)
        listAdapter?.setEventListener(eventListener)
        recyclerView?.adapter = listAdapter
    }

    private fun initViews() {
        view?.apply {
            progressBar = findViewById(R.id.mobile_tv_show_list_progress_bar_view)
            noVodsView = findViewById(R.id.mobile_tv_show_list_no_vod_items)
            backButton = findViewById(R.id.mobile_tv_show_list_fragment_back_button)
            pageTitle = findViewById(R.id.mobile_tv_show_list_fragment_page_title)
            recyclerView = findViewById(R.id.mobile_tv_show_list_fragment_recycle)
            // The progress bar stays visible until the first TvShow page sets one of the two
            // result states.
            progressBar.visibility = View.VISIBLE
            setUpButtons()
            setUpVodListRecycle()
        }
    }

    private fun setUpButtons() {
        val leftBackIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left_white_24dp)

        // The icon is set only if the drawable resolves; the click listener is attached in any
        // case.
        leftBackIcon?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(leftBackIcon, null, null, null)
        }

        backButton?.setOnClickListener(onBackClickListener)
    }

    private fun onBackPressUp() {
        // The back button, the router's back callback and the BACK key all end up in this single
        // action.
        viewModel.onAction(TvShowAction.OnBackAction(null))
    }

    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(keyEvent: KeyEvent): Boolean {
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // BACK is consumed on both key down and key up, but the action fires only on
                    // up, so each press triggers it once.
                    if (keyEvent.action == KeyEvent.ACTION_UP) onBackPressUp()
                    return true
                }
            }

            // All other keys are left unconsumed so normal dispatch continues.
            return false
        }
    }
}
