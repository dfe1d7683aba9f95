/*
 * Shows a paged grid of movies for the selected subcategory and turns taps and back presses into
 * view-model actions. onViewCreated chooses the column count, binds the views and builds the grid,
 * then registers a listener for view-model events and requests the initial state. A refresh-model
 * event updates the title and starts collecting the paging flow. A refresh-screen event naming
 * another screen detaches the listener and navigates there. Each emitted page switches between the
 * empty message and the grid, and the system back, the on-screen back button and the back key all
 * send the same back action.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.app.Activity
import android.graphics.drawable.Drawable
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
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.ItemDecorationAlbumColumnsSimple
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemHeightVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.common.getItemWidthVerticalGrid
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.adapters.MobileMoviesListAdapter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class MobileMoviesListFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {

    /**
     * Assigned only in initViews when a view exists, so the setup functions that read these two
     * must run after it.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var noVodsView: AppCompatTextView
    private var backButton: AppCompatTextView? = null
    private var pageTitle: AppCompatTextView? = null
    private var recyclerView: RecyclerView? = null

    private var moviesListAdapter: MobileMoviesListAdapter? = null

    private val mobileSpanCount: Int = 3
    private val tabletSpanCount: Int = 8
    /**
     * Starts as the phone value and is reset in onViewCreated before the grid is built, because
     * the layout manager and item decoration read it.
     */
    private var spanCount: Int = mobileSpanCount

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_LIST
    override fun provideViewModel(): MobileMoviesViewModel =
        ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)

    /**
     * Registers with the router a manager that reports this screen as the current item and
     * consumes system back.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            // System back takes the list's own way back, as its back button does.
            override fun onBackPressed(): Boolean {
                onBackPressUp()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun injectComponents() {
        ((((activity?.application) as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_movies_list_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the phone layout when the resources cannot be reached.
        val isMobile = view.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) ?: true

        // Must run before initViews, because setUpVodListRecycle reads spanCount to build the
        // grid.
        spanCount = if (isMobile) mobileSpanCount else tabletSpanCount

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        view.requestFocus()
        initViews()

        // Provisional title from the subcategory name, which is replaced once a refresh-model
        // event arrives.
        pageTitle?.text = viewModel.model.selectedSubCategory.name


        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is MovieEvent.RefreshScreenEvent) {
                    setGoingAnotherFeature(false)
                    val nextScreen = event.value
                    // Only a different target leads to navigation. The listener is cleared first,
                    // so no further events reach this fragment while it is being replaced.
                    if (nextScreen != getFragmentNavigationItemIdentification()) {
                        viewModel.setUiActionChangeListener(null)
                        setGoingAnotherFeature(false)
                        router?.moveTo(nextScreen, true)
                    }
                } else if (event is MovieEvent.RefreshModelEvent) {
                    val modelState = event.model.movieGlobalState
                    pageTitle?.let { titleView ->
                        titleView.text = if (modelState.dataType == SourceDataType.MoviesFavoriteType) {
                            modelState.dataTitleDefault
                        } else {
                            viewModel.model.selectedSubCategory.showedName(
                                allCategoryName = titleView.context?.getString(R.string.all_category_caption),
                                lastAddedCategoryName = titleView.context?.getString(R.string.last_added_caption),
                                featuredCarouselMoviesName = titleView.context?.getString(R.string.featured_carousel_movies_caption)
                            )
                        }
                    }
                    // The event can arrive after the view is gone, and viewLifecycleOwner would
                    // throw without a view.
                    if (this@MobileMoviesListFragment.view != null)
                        startObserve()
                }
            }
        })
        // Runs after the listener is set, so events triggered by the initial action are not
        // missed.
        doInitialize()
    }

    private fun doInitialize() {
        // On a cold start, seeds a LIST state with the default source type and the "more like
        // this" titles. Otherwise it passes null.
        viewModel.doInitialAction(
            if (router?.isColdStart == true)
                MoviesModel.GlobalMoviesModelState.LIST(
                    dataType = SourceDataType.DefaultType,
                    dataTitleDefault = resources.getString(R.string.more_like_this),
                    dataTitleForOneItem = resources.getString(R.string.no_more_like_this)
                ) else null, true)
    }

    private fun startObserve() {
        // Collection is bound to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem().collect(object : FlowCollector<PagingSource<Movie>> {
                override suspend fun emit(value: PagingSource<Movie>) {
                    // A null or empty list both show the empty message instead of the grid.
                    if (value.getDataList().isNullOrEmpty()) {
                        setupNoItemsScreen()
                    } else {
                        setupItemsScreen()
                        // The favorite toggle is turned off while the favorites list itself is
                        // shown.
                        moviesListAdapter?.isCanBeFavorite = (viewModel.model.movieGlobalState.dataType != SourceDataType.MoviesFavoriteType)
                        moviesListAdapter?.submitInitialData(value)
                        // Restores the position of the previously chosen movie. For example, if it
                        // sits at adapter position 14, the grid scrolls to 14. If getItemPosition
                        // returns -1 because the movie is absent, the scroll stays where it is.
                        if (viewModel.model.selectedMovie != null) {
                            val selectedIndex = moviesListAdapter!!.getItemPosition(viewModel.model.selectedMovie!!)
                            if (selectedIndex != -1)
                                recyclerView?.scrollToPosition(selectedIndex)
                        }
                    }
                }
            })
        }
        initState()
    }

    private fun initState() {
    }

    /**
     * Hides the spinner and the empty message once data exists.
     */
    internal fun setupItemsScreen() {
        progressBar.visibility = View.GONE
        noVodsView.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    internal fun setupNoItemsScreen() {
        progressBar.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the grid's layout space while the message is shown.
        recyclerView?.visibility = View.INVISIBLE
        noVodsView.visibility = View.VISIBLE
        noVodsView.text = getString(R.string.stb_no_movies)
        noVodsView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon_no_tv), null, null)
    }

    override fun onDestroyView() {
        // Drops the adapter, which holds the view lifecycle scope, so it does not outlive the
        // view. A new one is built on the next onViewCreated.
        moviesListAdapter = null
        super.onDestroyView()
    }

    private fun setUpVodListRecycle() {
        // Filled only when the view's context is an Activity. Otherwise widthPixels stays 0 for
        // the width calculation below.
        val displayMetrics = DisplayMetrics()
        val isMobile = view?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) ?: true
        (view?.context as? Activity)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        recyclerView!!.layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
        val interSpace = if (isMobile)
            resources.getDimensionPixelSize(R.dimen.margin_1dp)
        else
            resources.getDimensionPixelSize(R.dimen.margin_2dp)
        // The same padding goes on both sides, so the item width calculation subtracts it
        // symmetrically.
        val recyclerViewPaddingStart = if (isMobile) resources.getDimensionPixelSize(R.dimen.margin_22dp) else resources.getDimensionPixelSize(R.dimen.margin_25px_25dp)
        recyclerView?.setPadding(recyclerViewPaddingStart, resources.getDimensionPixelSize(R.dimen.margin_10dp), recyclerViewPaddingStart, resources.getDimensionPixelSize(R.dimen.margin_78px_78dp))
        // Lets items scroll under the padding instead of being clipped at it. The large bottom
        // padding keeps the last row clear of the screen edge.
        recyclerView?.clipToPadding = false
        recyclerView!!.addItemDecoration(ItemDecorationAlbumColumnsSimple(interSpace, spanCount))
        recyclerView?.setHasFixedSize(true)
        // Column width is derived from the screen width, column count, side padding and spacing,
        // then widened by 4dp. Height follows from that width, and both are fixed per adapter.
        val imageWidth = getItemWidthVerticalGrid(displayMetrics.widthPixels, spanCount, recyclerViewPaddingStart, interSpace, isMobile) + resources.getDimensionPixelSize(R.dimen.margin_4dp)
        val imageHeight = getItemHeightVerticalGrid(imageWidth, isMobile)
        // The adapter gets the view lifecycle scope, so its work is cancelled with the view.
        moviesListAdapter = MobileMoviesListAdapter(imageHeight, imageWidth, viewLifecycleOwner.lifecycleScope)
        moviesListAdapter!!.setEventListener(movieEventListener)
        recyclerView!!.adapter = moviesListAdapter
    }

    /**
     * Does nothing without a view. In that case the lateinit fields stay unset and later access to
     * them would throw.
     */
    private fun initViews() {
        view?.let {
            progressBar = it.findViewById(R.id.mobile_vod_progress_bar_view)
            noVodsView = it.findViewById(R.id.mobile_no_vod_items)
            backButton = it.findViewById(R.id.mobile_movies_list_fragment_back_button)
            pageTitle = it.findViewById(R.id.mobile_movies_list_fragment_page_title)
            recyclerView = it.findViewById(R.id.mobile_movies_list_fragment_recycle)
            // The spinner stays visible until the first page emission switches to either the grid
            // or the empty message.
            progressBar.visibility = View.VISIBLE
            setUpButtons()
            setUpVodListRecycle()
        }
    }

    private fun setUpButtons() {
        val d: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left_white_24dp)

        d?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        }

        backButton?.setOnClickListener(onBackClickListener)
    }

    private val onBackClickListener: View.OnClickListener =
        View.OnClickListener {
            onBackPressUp()
        }

    /**
     * Maps a tapped item view back to its movie and asks the view model to show its preview.
     */
    private val movieEventListener: MobileMoviesListAdapter.EventListener = object : MobileMoviesListAdapter.EventListener {
        override fun chooseMovie(view: View) {
            // getChildAdapterPosition returns -1 for a view no longer bound to the adapter, and
            // such taps are ignored.
            val itemPosition = recyclerView?.getChildAdapterPosition(view) ?: -1
            val item = if (itemPosition != -1) moviesListAdapter?.get(itemPosition) else null
            if (item != null) {
                // Switches to a PREVIEW state that keeps the current source type and titles, along
                // with the current categories and the tapped movie, and this screen's identity.
                viewModel.onAction(
                    MovieAction.UpdateModelState(
                        MoviesModel.GlobalMoviesModelState.PREVIEW(
                            viewModel.model.movieGlobalState.dataType,
                            viewModel.model.movieGlobalState.dataTitleDefault,
                            viewModel.model.movieGlobalState.dataTitleForOneItem
                        ),
                        viewModel.model.selectedMainCategory,
                        viewModel.model.selectedSubCategory,
                        item,
                        null,
                        getFragmentNavigationItemIdentification(),
                        false,
                        false
                    )
                )
            }
        }
    }

    private fun onBackPressUp() {
        // Every back path ends here. The view model decides where to go, and navigation follows
        // through a refresh-screen event.
        viewModel.onAction(MovieAction.OnBackAction())
    }


    /**
     * Both the down and the up of the back key are consumed, but the action fires only on up, so
     * one press sends exactly one back action. Other keys pass through unhandled.
     */
    private val onHandlerKeyListener =  object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) onBackPressUp()
                return true
            }
            return false
        }
    }
}
