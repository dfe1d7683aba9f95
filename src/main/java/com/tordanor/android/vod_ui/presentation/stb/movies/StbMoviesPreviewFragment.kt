/*
 * Shows a movie details screen for a set-top box: a horizontal pager of movie detail pages on top,
 * and a recommended-movies grid that a MotionLayout slides in (the end state) or out (the start
 * state). After the views are built in onViewCreated, the view model's UI events drive the rest: a
 * RefreshModelEvent starts collecting paged data, and setupItemsScreen or setupNoItemsScreen then
 * fill the screen. Each page reports key presses and clicks through movieDetailsEventListener.
 * DPAD down opens the grid, and clicking a grid item or pressing up from the first grid row closes
 * it again. While the grid is open, the current page's background image is moved into a shared
 * backdrop view. The holder fields (prevHolder, leftHolder, rightHolder) remember which page to
 * give the image back to.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import androidx.viewpager2.widget.MarginPageTransformer
import com.tordanor.android.vod_ui.presentation.stb.movies.details.MovieViewHolder
import com.tordanor.android.vod_ui.presentation.stb.movies.details.VodDetailsFragmentAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import kotlinx.coroutines.launch

/**
 * Dependencies are injected in onCreate before super runs. All view references are filled in
 * initViews and stay nullable, so most UI code is written with safe calls.
 */
class StbMoviesPreviewFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    /**
     * Internal so the paging collector can reach it; the page position used throughout the
     * fragment is an index into its items.
     */
    internal var vodDetailsAdapter: VodDetailsFragmentAdapter? = null
    /**
     * Only written to the log by the two arrow page-switch helpers.
     */
    private var viewPagerPageWidth = 0
    /**
     * Milliseconds handed to MotionLayout.setTransitionDuration for both the open and the close
     * transitions.
     */
    private val defaultAnimationDuration = 700

    /**
     * Restores focus on the newly shown page, but only while the details (start) state is shown;
     * in the end state focus belongs to the recommended grid.
     */
    private val pagerScrollCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (motionDetails?.currentState == motionDetails?.startState) {
                // Child 0 of a ViewPager2 is its internal RecyclerView. The holder is null if the
                // page at this position is not laid out yet, which is why onPageScrollStateChanged
                // tries again.
                val currentView = (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? MovieViewHolder
                // prevHolder is set when the navigation menu opens or the grid is shown, so focus
                // returns to that page instead of the one at the new position.
                val targetView = if (prevHolder != null) {
                    prevHolder as MovieViewHolder
                } else {
                    currentView
                }
                // A geo-blocked page gets focus on its back button; any other page gets focus on
                // its play button.
                if (targetView?.geoBlockView?.visibility == View.VISIBLE) {
                    targetView.vodbackBtn?.requestFocus()
                } else {
                    targetView?.vodPlayBtn?.requestFocus()
                }
                // Resizes the backdrop's start constraints to this page's image so that closing
                // the grid lands on the right size.
                movieDetailsEventListener.formBackStageImageView(targetView?.vodBgImage)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // A second attempt once scrolling settles, when the holder for currentItem is surely
            // bound; again only in the start state.
            if (state == ViewPager2.SCROLL_STATE_IDLE && motionDetails?.currentState == motionDetails?.startState) {
                (vodsPager?.get(0) as? RecyclerView)?.findViewHolderForAdapterPosition(vodsPager!!.currentItem)?.let { v ->
                    (v as? MovieViewHolder)?.let {
                        if (it.geoBlockView?.visibility == View.VISIBLE) {
                            it.vodbackBtn?.requestFocus()
                        } else {
                            it.vodPlayBtn?.requestFocus()
                        }

                    }
                }
            }
        }
    }

    /**
     * Handed to VodDetailsFragmentAdapter, so every page view routes its keys and clicks back into
     * this fragment.
     */
    private val movieDetailsEventListener = object : VodPagerEventListener {

        override fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // The key-up half of DPAD down is consumed without action, so each press opens
                    // the grid only once, on key-down.
                    if (KeyEvent.ACTION_UP == event.action) {
                        return true
                    }
                    // The recommended arrow is hidden when the grid list is empty (see
                    // setUpBottomArrow), so down does nothing then.
                    if (stbRecommendedBtn?.visibility == View.VISIBLE) {
                        moveToEndNormally()
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left and right are handled by parentOnKeyEvent, but false is returned so the
                    // event is still left unconsumed for the view hierarchy.
                    parentOnKeyEvent(v, keyCode, event)
                    false
                }
                else -> false
            }
        }

        override fun playButtonClickEvent(view: View) {
            // The clicked view is ignored; the movie is taken from the pager's current page.
            getMovieByView(view)?.let { selectedMovie ->
                playAction(false, selectedMovie)
            }
        }

        // Copies the given image view's measured width and height into the start constraint set
        // for backgroundParent. backgroundParent is set in initViews, so the !! holds once views
        // exist.
        override fun formBackStageImageView(layoutParams: AppCompatImageView?) {
            motionDetails?.let { motionLayout ->
                motionLayout.getConstraintSet(R.id.start)?.apply {
                    layoutParams?.let {
                        // Only the constraint set is changed here; it takes effect the next time
                        // MotionLayout applies the start state.
                        constrainWidth(backgroundParent!!.id, it.width)
                        constrainHeight(backgroundParent!!.id, it.height)
                    }
                }
            }
        }

        override fun trailerButtonClickEvent(view: View) {
            getMovieByView(view)?.let { selectedMovie ->
                playAction(true, selectedMovie)
            }
        }

        // Flips the favorite flag on the shared Movie object first, then updates the current
        // page's icon and label and posts a notification, and finally asks the view model to
        // persist the change.
        override fun addFavoriteClickEvent(view: View) {
            getMovieByView(view)?.let { selectedMovie ->
                selectedMovie.isFavorite = !selectedMovie.isFavorite
                // -1 only when the pager is null; the UI update is then skipped, but the action
                // below is still sent with -1.
                val pagerTag = vodsPager?.currentItem ?: -1
                if (pagerTag != -1) {
                    val isFull = selectedMovie.isFavorite
                    val holder = (vodsPager!![0] as RecyclerView).findViewHolderForAdapterPosition(pagerTag) as? MovieViewHolder
                    // isFull is the new state. Example: a movie that was not a favorite gets the
                    // full icon, the remove label and a FAVORITE_ADDED notification.
                    if (isFull) {
                        holder?.vodFavLabelIcn?.setImageResource(R.drawable.stb_ic_favorite_full_selector)
                        holder?.vodFavLabel?.setText(R.string.remove_favorite)
                        NotificationEngine.addNotification(
                            Notification(
                                NotificationType.FAVORITE_ADDED,
                                selectedMovie.name,
                                selectedMovie.id.toString(),
                                System.currentTimeMillis()
                            ), true
                        )
                    } else {
                        NotificationEngine.addNotification(
                            Notification(
                                NotificationType.FAVORITE_REMOVED,
                                selectedMovie.name,
                                selectedMovie.id.toString(),
                                System.currentTimeMillis()
                            ), true
                        )
                        holder?.vodFavLabelIcn?.setImageResource(R.drawable.stb_ic_favorite_selector)
                        holder?.vodFavLabel?.setText(R.string.add_to_favorite)
                    }
                }
                // In the favorites source the details are hidden and the progress bar shown;
                // setupItemsScreen later hides the progress bar and fades the details back in.
                if (viewModel.model.movieGlobalState.dataType == SourceDataType.MoviesFavoriteType) {
                    motionDetails?.alpha = 0f
                    noContent?.visibility = View.GONE
                    progressBar?.visibility = View.VISIBLE
                }

                viewModel.onAction(
                    MovieAction.UpdateMovieFavoriteStateAction(
                        selectedMovie,
                        pagerTag,
                        true
                    )
                )
            }
        }

        // Shared key handler for page controls. Right and left move one page on key-down and still
        // return false; down from the back button opens the grid and returns true. All other keys
        // return false.
        override fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Key-up halves are consumed, so each press moves only one page.
                if (KeyEvent.ACTION_UP == event.action) {
                    return true
                }
                switchPageSmoothTypePageRIGHT()
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (KeyEvent.ACTION_UP == event.action) {
                    return true
                }
                switchPageSmoothTypePageLEFT()
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                val token = vodsPager?.currentItem ?: -1
                if (token != -1) {
                    val holder = (vodsPager!![0] as RecyclerView).findViewHolderForAdapterPosition(token) as? MovieViewHolder
                    // Only the back button of the current page qualifies. On a geo-blocked page it
                    // takes the place of the play button, so down works there too.
                    if (holder?.vodbackBtn?.id == v.id) {
                        if (stbRecommendedBtn?.visibility == View.VISIBLE) {
                            moveToEndNormally()
                        }
                        return true
                    }
                }
            }

            return false
        }

        override fun backButtonClickEvent(view: View) {
            // Kotlin parses this as (childCount ?: 0) > 0; with no pages the back action carries a
            // null movie.
            val movie = if (vodsPager?.childCount ?: 0 > 0) {
                vodDetailsAdapter?.get(vodsPager?.currentItem ?: 0)
            } else {
                null
            }
            onBackPressed(movie)
        }

        override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {
        }

        // Posted so that it runs after the pager's next layout pass; it rebinds pages near the
        // current one and then restores the selected page and focus.
        override fun updateUI() {
            vodsPager?.let { pager ->
                pager.post {
                    if (vodsPager?.currentItem != null) {
                        val first = vodsPager?.let { pager ->
                            val currentPage = pager.currentItem
                            // Starts at most four pages back. Example: current page 6 gives first
                            // = 2 and item count 6, so pages 2 to 7 rebind; current page 2 gives
                            // first = 0 and count 2.
                            if (currentPage - 4 >= 0) {
                                currentPage - 4
                            } else {
                                0
                            }
                        } ?: 0
                        vodDetailsAdapter?.notifyItemRangeChanged(first, vodsPager?.currentItem!!)
                    }
                    crutchToRequestFocusForInitialCase()
                }
            }
        }
    }

    /**
     * viewModelFactory comes from the base class, and its injection happens in onCreate.
     */
    override fun provideViewModel(): StbMoviesViewModel = ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)

    override fun provideLayoutId(): Int {
        return R.layout.stb_vod_preview_fragment
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_PREVIEW
    }

    override fun provideOutSideEventManager() {
        // The router calls this manager when the navigation menu shows or hides, when a key is
        // pressed, and when back is pressed.
        outSideEventManager = object : OutSideEventManager {
            override fun onNavigationMenuShow() {
                val mView = view as? MotionLayout
                // Only when the details are fully at rest in the start state (progress 0) is the
                // current page's holder saved, so focus can return to it.
                if (mView?.currentState == R.id.start && mView.progress == 0f) {
                    prevHolder = vodsPager?.let {
                        val currentPageToken = vodsPager?.currentItem
                        (vodsPager?.get(0) as? RecyclerView)?.findViewHolderForAdapterPosition(currentPageToken
                            ?: -1)
                    }
                }
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                val mView = view as? MotionLayout
                if (mView?.currentState == R.id.start && mView.progress == 0f) {
                    (prevHolder as? MovieViewHolder)?.vodPlayBtn?.requestFocus()
                    prevHolder = null
                }
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            // Always reports the back press as handled; the view model's OnBackAction decides
            // where to go.
            override fun onBackPressed(): Boolean {
                val movie = if (vodsPager?.childCount ?: 0 > 0) {
                    vodDetailsAdapter?.get(vodsPager?.currentItem ?: 0)
                } else {
                    null
                }
                this@StbMoviesPreviewFragment.onBackPressed(movie)
                return true
            }

        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * The casts throw if the application or its vod component are not of these types. Injection
     * runs before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application) as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent().let {
            (it as StbVodFragmentSubcomponent).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and adapters must exist before the listener is set, because a RefreshModelEvent
        // goes straight to linkData, which needs the pager adapter.
        initViews(view)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is MovieEvent.RefreshScreenEvent -> {
                        // Navigates only when the event names another screen. The listener is
                        // removed first, so no more events reach this fragment while it leaves.
                        if (event.value != getFragmentNavigationItemIdentification()) {
                            viewModel.setUiActionChangeListener(null)
                            setGoingAnotherFeature(false)
                            router?.moveTo(event.value, true)
                        }
                    }
                    is MovieEvent.RefreshModelEvent -> if (this@StbMoviesPreviewFragment.view != null) {
                        linkData()
                    }
                    is MovieEvent.RefreshSelectMovieEvent -> {
                    }
                }
            }
        })

        doInitialize()
    }

    private var noContent: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var vodsPager: ViewPager2? = null
    private var backgroundParent: RoundedFrameLayout? = null
    private var backStageImageView: AppCompatImageView? = null
    private var motionDetails: MotionLayout? = null
    private var recommendedParent: ConstraintLayout? = null
    private var recommendedHeader: AppCompatTextView? = null
    private var recommendedFragmentContainer: FrameLayout? = null
    private var stbRecommendedBtn: AppCompatImageView? = null

    /**
     * Both painters are given the same stbBaseViewPainter instance.
     */
    private var painter: ViewsFabric.BaseStbViewPainter? = null
    private var textViewPainter: ViewsFabric.BaseStbViewPainter? = null

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.stb_movie_preview_progress_bar)
        // The progress bar stays visible and the details stay transparent until data arrives
        // through setupItemsScreen or setupNoItemsScreen.
        progressBar?.visibility = View.VISIBLE
        noContent = view.findViewById(R.id.stb_movie_preview_no_content_view)
        motionDetails = view.findViewById<MotionLayout>(R.id.motion_details)?.also {
            it.alpha = 0f
        }

        painter = viewFabric.stbBaseViewPainter
        textViewPainter = viewFabric.stbBaseViewPainter

        vodsPager = view.findViewById(R.id.stb_movie_preview_pager)

        stbRecommendedBtn = view.findViewById(R.id.recommended_btn)

        // Builds the pager and its adapter; this needs the pager field assigned just above.
        setUpTopGrid()

        motionDetails?.setTransitionListener(motionLayoutListener)
        backgroundParent = view.findViewById<RoundedFrameLayout>(R.id.stb_movies_preview_background_parent)
        backStageImageView = view.findViewById<AppCompatImageView>(R.id.stb_movies_preview_background_image)
        // Clipping to the outline lets the corner radius animated in onTransitionChange cut off
        // the backdrop's content.
        backgroundParent?.clipToOutline = true

        recommendedParent = view.findViewById(R.id.stb_movies_preview_bottom_container)

        recommendedHeader = view.findViewById(R.id.stb_movies_previe_recomended_header)

        recommendedFragmentContainer = view.findViewById(R.id.stb_movie_preview_recomended_container)
        // Must come after recommendedFragmentContainer is found, because buildListFragment uses
        // its id with !!.
        setUpRecommendedGrid()

        backIcon = ContextCompat.getDrawable(requireContext(), R.drawable.stb_ic_chevron_left_for_vod_selector)

    }

    private var backIcon: Drawable? = null

    /**
     * The preview state with the "more like this" titles is sent only on a cold start; otherwise
     * null is passed, together with true.
     */
    private fun doInitialize() {
        val type = SourceDataType.DefaultType
        val moreLikeThis = resources.getString(R.string.more_like_this)
        val noMoreLikeThis = resources.getString(R.string.no_more_like_this)
        val dataState = MoviesModel.GlobalMoviesModelState.PREVIEW(dataType = type, dataTitleDefault = moreLikeThis, dataTitleForOneItem = noMoreLikeThis)

        viewModel.doInitialAction(
            if (router != null && router!!.isColdStart) {
                dataState
            } else {
                null
            }, true)
    }

    /**
     * Sets up the detail pager so that neighboring pages show at the sides, and creates its
     * adapter.
     */
    private fun setUpTopGrid() {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val setPadding = (resources.getDimension(R.dimen.stb_60px_dp).toInt())
        vodsPager?.apply {
            // With side padding and no clipping, the neighboring pages show at the edges.
            // offscreenPageLimit 1 keeps the pages at position ±1 bound, so setUpBackgroundViews
            // can find their holders.
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 1
            setPadding(setPadding, (resources.getDimension(R.dimen.stb_15px_dp)).toInt(), setPadding,
                (resources.getDimension(R.dimen.stb_15px_dp)).toInt())
            setPageTransformer(MarginPageTransformer((resources.getDimension(R.dimen.stb_16px_dp)).toInt()))
            registerOnPageChangeCallback(pagerScrollCallback)
            // Swiping is turned off; pages change only through the arrow-key handlers and the
            // direct setCurrentItem calls.
            isUserInputEnabled = false
        }

        //adapter
        vodDetailsAdapter = VodDetailsFragmentAdapter(dm, movieDetailsEventListener,
            Movie(0, "", null, null, null, null, null, null, null, null, null, false),
            viewModel.model.selectedMovie, viewLifecycleOwner.lifecycleScope)
                .also {
                    vodsPager?.adapter = it
                }
    }

    private fun linkData() {
        startPagingObserve()
    }

    private fun startPagingObserve() {
        // The collection is cancelled together with the view lifecycle, so a recreated view starts
        // a new collection.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem().collect(StbMoviesPreviewFragmentPagingCollector(this@StbMoviesPreviewFragment))
        }
    }

    private var oldFocusedRect: Rect? = null

    /**
     * Builds the recommended grid from the pager's items, leaving out the selected movie and
     * keeping at most recomendedPageSize movies.
     */
    private fun setUpList(list: List<Movie?>?) {

        val newList = mutableListOf<Movie>()
        val subList = mutableListOf<Movie?>()

        if (list != null) {
            // Takes one extra item so the list can stay full after the selected movie is removed.
            // Example: page size 10 and 15 items gives 11. Removing the selected movie leaves 10;
            // if it is absent, the last item is removed instead, which also leaves 10.
            if (list.size > viewModel.model.recomendedPageSize) {
                subList.addAll(list.subList(0, viewModel.model.recomendedPageSize + 1))
            } else {
                subList.addAll(list)
            }
            // Null entries are dropped, so the grid can end up with fewer items than the page
            // size.
            newList.addAll(subList.filterNotNull())

            val selectedMovie = viewModel.model.selectedMovie
            selectedMovie?.also { pos ->
                val targetPosition = newList.indexOfFirst {
                    it.id == pos.id
                }
                if (targetPosition != -1) {
                    newList.removeAt(targetPosition)
                } else if (newList.size > viewModel.model.recomendedPageSize) {
                    newList.removeAt(newList.lastIndex)
                }
            }

            // The grid view is attached before the list is submitted, so the adapter has a target
            // for the new items.
            recommendedGridAdapter?.attachGridView(recommendedGridFragment?.verticalGridView)
            recommendedGridAdapter?.submitListNotPaging(newList)
        }
        // Runs even for a null list, in which case newList is empty and the arrow is hidden.
        setUpBottomArrow(newList)
    }

    /**
     * Visibility is set in both constraint sets because MotionLayout reapplies them on every
     * transition, which would override a plain setVisibility call on the view.
     */
    private fun setUpBottomArrow(movies: List<Movie>) {
        movies.let {
            val visibilityFlag: Int = if (it.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            motionDetails?.getConstraintSet(R.id.start)?.setVisibility(stbRecommendedBtn!!.id, visibilityFlag)
            motionDetails?.getConstraintSet(R.id.end)?.setVisibility(stbRecommendedBtn!!.id, visibilityFlag)
        }
    }

    /**
     * Focuses a page after layout: the given position, or otherwise the index of the selected
     * movie.
     */
    private fun crutchToRequestFocusForUnNormalCase(positionForItem: Int? = null) { /// crutch it's for request focus
        val positionOfItem = positionForItem ?: kotlin.run {
            // indexOfFirst gives -1 if the selected movie is absent; no holder is then found and
            // nothing gets focus.
            vodDetailsAdapter?.items?.indexOfFirst {
                viewModel.model.selectedMovie?.id == it?.id
            }
        }

        vodsPager?.post {
            val currentView = positionOfItem?.let {
                (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(positionOfItem) as? MovieViewHolder
            }
            if (motionDetails?.currentState == motionDetails?.startState) {
                // Focus order: the back button if geo-blocked, then the play button if visible,
                // otherwise the favorite button.
                if (currentView?.geoBlockView?.visibility == View.VISIBLE) {
                    currentView.vodbackBtn?.requestFocus()
                } else {
                    if (currentView?.vodPlayBtn?.visibility == View.VISIBLE) {
                        currentView?.vodPlayBtn?.requestFocus()
                    } else {
                        currentView?.vodFavBtn?.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Jumps to the selected movie's page without animation and focuses it after layout; nothing
     * happens when no movie is selected.
     */
    private fun crutchToRequestFocusForInitialCase() { // crutch it's for request focus
        if (viewModel.model.selectedMovie != null) {
            val positionOfItem = vodDetailsAdapter?.items?.indexOfFirst {
                viewModel.model.selectedMovie?.id == it?.id
            } ?: -1
            if (positionOfItem != -1) {
                vodsPager?.setCurrentItem(positionOfItem, false)
            }

            vodsPager?.post {
                val currentView = (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(positionOfItem) as? MovieViewHolder
                if (motionDetails?.currentState == motionDetails?.startState) {
                    // Set again inside the post so that the jump still holds after the layout pass
                    // has run.
                    vodsPager?.setCurrentItem(positionOfItem, false)
                    if (currentView?.geoBlockView?.visibility == View.VISIBLE) {
                        currentView.vodbackBtn?.requestFocus()
                    } else {
                        if (currentView?.vodPlayBtn?.visibility == View.VISIBLE) {
                            currentView.vodPlayBtn?.requestFocus()
                        } else {
                            currentView?.vodFavBtn?.requestFocus()
                        }
                    }
                    // Sizes the backdrop's start constraints to the page image, just as
                    // onPageSelected does.
                    movieDetailsEventListener.formBackStageImageView(currentView?.vodBgImage)
                }
            }
        }
    }

    /**
     * A movie blocked by ACL only gets a dialog. Otherwise the global state becomes PLAYER,
     * keeping the current data type and titles, and is sent together with the categories, the
     * movie, this screen's id, false and the trailer flag.
     */
    private fun playAction(isTrailer: Boolean, movie: Movie) {
        val oldState = viewModel.model
        if (!movie.isBlockedByAcl) {
            val globalState = MoviesModel.GlobalMoviesModelState.PLAYER(
                dataType = oldState.movieGlobalState.dataType,
                dataTitleDefault = oldState.movieGlobalState.dataTitleDefault,
                dataTitleForOneItem = oldState.movieGlobalState.dataTitleForOneItem
            )
            viewModel.onAction(
                MovieAction.UpdateModelState(
                    globalState,
                    viewModel.model.selectedMainCategory,
                    viewModel.model.selectedSubCategory,
                    movie,
                    null,
                    getFragmentNavigationItemIdentification(),
                    false,
                    isTrailer
                )
            )
        } else {
            DialogFactory.showContentBlocked(movie.name, requireContext(), layoutInflater, false, viewFabric.stbBaseViewPainter)
        }
    }

    private fun onBackPressed(movie: Movie?) {
        viewModel.onAction(MovieAction.OnBackAction(movie, null))
    }

    /**
     * Saves a zero-size rect at the bottom-left corner of the focused child, in that child's
     * parent coordinates; it is null when the page or the focus is missing.
     */
    private fun setOldFocusedRect(position: Int) {
        val holder = (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? MovieViewHolder
        oldFocusedRect = null
        holder?.let {
            val rect = Rect()
            val focusedView = (it.itemView as ViewGroup).findFocus()
            if (focusedView != null) {
                rect.bottom = focusedView.bottom
                rect.top = focusedView.bottom
                rect.left = focusedView.left
                rect.right = focusedView.left
                oldFocusedRect = rect
            }
        }
    }

    /**
     * Scrolls one page to the right with the ViewPager2 animation. It always returns false, so
     * callers do not treat the key as consumed.
     */
    private fun switchPageSmoothTypePageRIGHT(): Boolean {
        val currentItem = vodsPager?.currentItem ?: -1
        if (currentItem < vodDetailsAdapter?.itemCount!!) {
            SPlog.d("VodsPageWidth", viewPagerPageWidth.toString())
            vodsPager?.setCurrentItem(currentItem + 1, true)
        }
        return false
    }

    /**
     * Scrolls one page to the left, stopping at page 0.
     */
    private fun switchPageSmoothTypePageLEFT(): Boolean {
        val currentItem = vodsPager?.currentItem ?: -1
        if (currentItem > 0) {
            SPlog.d("VodsPageWidth", viewPagerPageWidth.toString())
            vodsPager?.setCurrentItem(currentItem - 1, true)
        }
        return false
    }

    /**
     * The view argument is not used; the result is the current page's item, or null when the pager
     * is missing.
     */
    private fun getMovieByView(view: View): Movie? {
        val token = vodsPager?.currentItem ?: -1
        return if (token != -1) {
            vodDetailsAdapter?.items?.get(token)
        } else {
            null
        }
    }

    /**
     * Moves to item with a fake drag animated over duration ms. The Long duration parameter tells
     * this member extension apart from ViewPager2's own setCurrentItem(Int, Boolean).
     */
    fun ViewPager2.setCurrentItem(item: Int, duration: Long, pagePxWidth: Int = width, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()) {
        // Example: width 1000 px, current page 2 and item 4 give 2000 px. Each frame drags by
        // minus the change since the last frame, so a positive distance moves forward.
        val pxToDrag = pagePxWidth * (item - currentItem)
        val animator = ValueAnimator.ofInt(0, pxToDrag)
        var previousValue = 0

        animator.addUpdateListener { valueAnimator ->
            val currentValue = valueAnimator.animatedValue as Int
            val currentPxToDrag = (currentValue - previousValue).toFloat()
            fakeDragBy(-currentPxToDrag)
            previousValue = currentValue
        }

        // The fake drag has to be started before the first fakeDragBy and ended afterwards; this
        // listener ties both to the animator's start and end.
        animator.addListener(SetCurrentItemListener(this))
        animator.interpolator = interpolator
        animator.duration = duration
        animator.start()
    }

    private inner class SetCurrentItemListener(val pager: ViewPager2) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) {
            pager.beginFakeDrag()
        }
        override fun onAnimationEnd(animation: Animator) {
            pager.endFakeDrag()
        }
    }

    /**
     * prevHolder is the page whose background image moved into backStageImageView while the grid
     * is open, or the page saved when the navigation menu opened. The three fields are cleared
     * again in the start branch of setUpBackgroundViews and in onDestroyView.
     */
    private var prevHolder: RecyclerView.ViewHolder? = null
    private var leftHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null
    /**
     * Moves the background image between a page and the shared backdrop. isStart true gives it
     * back to the page and clears the backdrop; false moves it into the backdrop and remembers the
     * holders.
     */
    private fun setUpBackgroundViews(position: Int, isStart: Boolean, isNeedRequestFocus: Boolean = true) {
        var currentHolder = (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? MovieViewHolder
        val leftHolder = if (position != 0) {
            (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position - 1) as? MovieViewHolder
        } else {
            null
        }
        // The right-hand neighbor is looked up only when position is not the last index.
        val rightHolder = if (vodDetailsAdapter?.items?.lastIndex != position) {
            (vodsPager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position + 1) as? MovieViewHolder
        } else {
            null
        }
        if (isStart) {
            // Prefers the holder saved when the grid opened over the holder now found at position.
            currentHolder = if (prevHolder != null) {
                prevHolder as MovieViewHolder
            } else {
                currentHolder
            }
            currentHolder?.vodBgImage?.setImageDrawable(backStageImageView?.drawable)
            currentHolder?.vodBgGradient?.visibility = View.VISIBLE
            if (isNeedRequestFocus) {
                // isNeedRequestFocus is false when a grid click will set focus itself through
                // crutchToRequestFocusForUnNormalCase.
                currentHolder?.vodPlayBtn?.requestFocus()
            }

            backStageImageView?.setImageDrawable(null)
            backgroundParent?.foreground = ColorDrawable(Color.TRANSPARENT)
            prevHolder = null
            this.leftHolder = null
            this.rightHolder = null
        } else {
            this.prevHolder = currentHolder
            this.leftHolder = leftHolder
            this.rightHolder = rightHolder

            backStageImageView?.setImageDrawable(currentHolder?.vodBgImage?.drawable)
            currentHolder?.vodBgGradient?.visibility = View.INVISIBLE
            // The gradient is moved from the page to the backdrop's foreground, and the page's own
            // image is cleared so it does not show twice.
            backgroundParent?.foreground = ContextCompat.getDrawable(requireContext(), R.drawable.stb_vod_bg_gradient)
            currentHolder?.vodBgImage?.setImageDrawable(null)
            recommendedGridFragment?.view?.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }

    private var recommendedGridAdapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>? = null

    private var recommendedGridFragment: StbMoviesVerticalGridFragment? = null

    /**
     * createPagingAdapter runs here and again inside buildListFragment, so the adapter given to
     * the grid fragment is the second instance.
     */
    private fun setUpRecommendedGrid() {
        createPagingAdapter()
        recommendedGridFragment = buildListFragment()
        recommendedGridFragment?.setViewModel(viewModel)
    }

    private fun replaceItemInRecommended(newSelected: Movie?, oldSelected: Movie?) {
        if (newSelected != null && oldSelected != null) {
            // A new movie with id 0 (as in the empty Movie given to the adapters) changes nothing.
            // Otherwise the grid swaps the old selected movie in for the new one's id, and the new
            // one becomes the selected movie.
            if (newSelected.id != 0) {
                recommendedGridAdapter?.replaceItem(oldSelected, newSelected.id)
                viewModel.onAction(MovieAction.SelectMovieAction(newSelected, false))
            }
        }
    }

    private fun buildListFragment(): StbMoviesVerticalGridFragment {
        createPagingAdapter()

        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        val fragmentManager = childFragmentManager
        // commit() is asynchronous, so the fragment's view may not exist yet when the adapter and
        // click listener are set on it just below.
        val fragmentTransaction = fragmentManager.beginTransaction()
        val recommendedFragment = StbMoviesVerticalGridFragment(viewModel.model.recomendedPageSize, null, dm.heightPixels)
        fragmentTransaction.replace(recommendedFragmentContainer!!.id, recommendedFragment)
        fragmentTransaction.commit()
        recommendedFragment.adapter = recommendedGridAdapter
        recommendedFragment.itemViewClickedListener = gridItemClickListener

        return recommendedFragment
    }

    private val gridItemClickListener = OnItemViewClickedListener { itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row? ->
        onGridItemClicked(itemViewHolder, item, rowViewHolder, row)
    }

    /**
     * Each grid item is as tall as a quarter of the screen height; example: 1080 px gives 270 px.
     */
    private val gridRowCount = 4
    private fun createPagingAdapter() {
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)
        val height = size.y
        val stbMoviesGridItemPresenter = StbMoviesGridItemPresenter(vodItemKeyListener,
            viewFabric.stbBaseViewPainter, height / gridRowCount,
            true
        )

        recommendedGridAdapter = StbMoviesArrayPagingAdapter(stbMoviesGridItemPresenter,
            Movie(0, "", null, null, null, null, null, null, null, null, null, false))
    }

    private val vodItemKeyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent -> onVodItemKeyPressed(v, keyCode, event) }

    private var motionLayoutListener = object : MotionLayout.TransitionListener {
        override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {
            // When leaving the end state, the page's gradient stays hidden, using the saved holder
            // if there is one, until setUpBackgroundViews shows it at the start state.
            if (p0!!.currentState == R.id.end) {
                val currentItem = vodsPager?.currentItem ?: -1
                if (currentItem != -1) {
                    val holder = (vodsPager!![0] as RecyclerView).findViewHolderForAdapterPosition(currentItem) as? MovieViewHolder
                    val item = if (prevHolder != null) {
                        prevHolder as MovieViewHolder
                    } else {
                        holder
                    }
                    item?.vodBgGradient?.visibility = View.INVISIBLE
                }
            }
        }

        override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {
            backgroundParent?.apply {
                // The radius goes from 40 at progress 0 to 0 at progress 1; example: progress 0.25
                // gives 30. invalidateOutline makes the outline clip use the new radius.
                roundRectHelper.cornerRadius = (1 - p3) * 40f
                invalidateOutline()
            }

        }

        override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
            // Only on arriving at the start state: the backdrop image goes back to the current
            // page and focus is set.
            if (p0!!.currentState == R.id.start) {
                val currentPageToken = vodsPager?.currentItem ?: -1
                if (currentPageToken != -1) {
                    setUpBackgroundViews(currentPageToken, true)
                    crutchToRequestFocusForUnNormalCase()
                }
            }
        }

        override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) {

        }
    }

    private fun moveToStartNormally() {
        // Closes the grid only from the fully open state (progress 1), so a key press during a
        // transition is ignored.
        if (motionDetails?.progress == 1f) {
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.transitionToStart()
        }
    }

    private fun moveToEndNormally() {
        // Opens the grid only from the fully closed state. Before it animates, the current page's
        // movie replaces the selected movie in the grid and the background image moves to the
        // backdrop.
        if (motionDetails?.progress == 0f) {
            val selectedMovie = viewModel.model.selectedMovie
            val currentPageToken = vodsPager?.currentItem ?: -1
            if (currentPageToken != -1) {
                replaceItemInRecommended(vodDetailsAdapter?.items?.get(currentPageToken), selectedMovie)
                setUpBackgroundViews(currentPageToken, false)
            }
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.transitionToEnd()
        }
    }

    private fun onGridItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val movie = (item as Movie)
        SPlog.d("movie_click", movie.name)
        chooseSelectedVodInRecommendedGrid(movie)
        // A 1 ms duration makes the return to the details almost instant after a grid click.
        motionDetails?.setTransitionDuration(1)
        motionDetails?.transitionToState(R.id.start)
    }

    /**
     * Shows the clicked movie's page in the pager, gives the backdrop image back to the page that
     * was current, and makes the clicked movie the selected one.
     */
    private fun chooseSelectedVodInRecommendedGrid(movie: Movie) {
        val token = vodsPager?.currentItem ?: -1
        val selectedMovie = viewModel.model.selectedMovie
        val indexToOpen = vodDetailsAdapter?.items?.indexOfFirst {
            movie.id == it?.id
        } ?: -1

        if (token != -1) {
            setUpBackgroundViews(token, true, false)
        }
        // Setting index+1 and then index makes the pager really move even when it already shows
        // index, since ViewPager2 ignores a jump to the page it is already on, so the page-change
        // callbacks still run.
        vodsPager?.setCurrentItem(indexToOpen + 1, false)
        vodsPager?.setCurrentItem(indexToOpen, false)
        crutchToRequestFocusForUnNormalCase(indexToOpen)
        replaceItemInRecommended(movie, selectedMovie)
    }

    private fun onVodItemKeyPressed(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Up from the grid's first row (position below NUM_COLUMS) or back closes the grid; the
        // key-up half is only consumed. Any other key is left to the grid.
        return if (((KeyEvent.KEYCODE_DPAD_UP == keyCode && recommendedGridFragment!!.getCurrentPosition() < StbMoviesVerticalGridFragment.NUM_COLUMS) || keyCode == KeyEvent.KEYCODE_BACK)) {
            if (KeyEvent.ACTION_UP == event.action) {
                return true
            }
            moveToStartNormally()
            return true
        } else {
            false
        }
    }

    override fun onStop() {
        // Resets the going-another-feature flag before the base class stops.
        setGoingAnotherFeature(false)
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops the saved holders so they do not keep the destroyed view's pages alive.
        prevHolder = null
        leftHolder = null
        rightHolder = null
        super.onDestroyView()
    }

    ////////////////////////////////////////////////////////////
    // Unique methods for use by collector

    internal fun setupItemsScreen() {
        // Hides the progress bar and the empty message, builds the grid from the pager's items,
        // focuses the selected page, and then fades the details in over 500 ms.
        noContent?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        setUpList(vodDetailsAdapter?.items)
        crutchToRequestFocusForInitialCase()
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener {
                motionDetails?.alpha = it.animatedValue as Float
            }
        }.start()
    }

    /**
     * Leaves the details transparent and shows only the empty message.
     */
    internal fun setupNoItemsScreen() {
        progressBar?.visibility = View.GONE
        noContent?.visibility = View.VISIBLE
    }
}
