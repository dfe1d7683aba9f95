/*
 * Runs the set-top-box movie player screen: it plays the selected movie and shows a horizontal row
 * of movies that the viewer can step through or click to switch titles. Setup goes from dependency
 * injection in onCreate, to initViews in onViewCreated (grid row, paging adapter, control drawer
 * and buttons), to doInitialize, which asks the view model for its first state. The view model
 * answers through Movie events: RefreshModelEvent requests the stream url and starts observing the
 * url LiveData and the paging flow. Switching titles always clears track selection, resets drawer
 * settings, moves the grid selection and hover state, then sends SelectMovieAction.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.paging.PagingSource
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel
import com.tordanor.android.vod_ui.presentation.stb.movies.buildHorizontalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerSingleRowLayout
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment

import kotlinx.coroutines.launch

/**
 * Most player behaviour comes from the base fragment, which calls the overrides below; selection,
 * position and trailer state are read from viewModel.model rather than kept here.
 */
class StbMoviesPlayerFragment : StbBasePlayerFragment<StbMoviesViewModel>() {

    override fun getPlayerType(): PlayerType = PlayerType.MOVIE

    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    /**
     * Assigned only in createAdapterForList during initViews; reading it before onViewCreated
     * throws because it is lateinit.
     */
    lateinit var pagingMoviesAdapter: StbBasePagingLeanbackAdapter<StbMoviesPlayerGridItemPresenter, Movie>
    private lateinit var rowMoviesPlayerSingleRowLayout: StbMoviesPlayerSingleRowLayout

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_vod_player_layout
    }

    override fun provideOutSideEventManager() {
        // Routes events from outside the fragment (navigation menu, back key) to this screen;
        // onKeyEvent and onRestored do nothing here.
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
            override fun onRestored() {}

            // When the side menu closes, the controls are shown again and focus returns to them,
            // so the D-pad has a target.
            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer?.showMediaControl()
                mediaControlDrawer?.requestFocusAfterMenu()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems? {
                return getFragmentNavigationItemIdentification()
            }

            // Always returns true, so the back key is consumed here; the fragment's own
            // onBackPressed reports playback progress to the view model.
            override fun onBackPressed(): Boolean {
                this@StbMoviesPlayerFragment.onBackPressed()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Needs mediaControlDrawer and rowMoviesPlayerSingleRowLayout to exist already, which is why
     * initViews calls provideMediaControlDrawer just before this.
     */
    override fun provideMediaButtons(view: View) {
        // The back button's label depends on where the user came from: "back home" when the
        // previous screen was HOME, otherwise "back to VOD".
        val back = mediaControlDrawer?.addInternalNavigationBtn(
            if (router?.previousNavItem == NavigationItems.HOME) getString(R.string.back_home)
            else getString(R.string.stb_player_control_back_to_vod)
        )
        back?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_chevorn_left_semibold_selector, 0, 0, 0)
        back?.setOnClickListener(onBackClickListener)
        back?.visibility = View.VISIBLE

        retryBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_replay_vod))
        retryBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_replay_selector, 0, 0, 0)
        retryBtn?.setOnClickListener {
            // Replay restarts the current movie from position 0 rather than loading it again.
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer?.showMediaControl()
        }
        nextBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_vod))
        nextBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_play_next_selector, 0, 0, 0)
        nextBtn?.setOnClickListener {
            moveToNext()
            mediaControlDrawer?.showMediaControl()
        }

        // Pressing down from any of the three buttons moves focus to the seek bar; if there is no
        // seek bar the id is 0, which means no explicit focus target.
        back?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0
        retryBtn?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0
        nextBtn?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0

        // Trailers and banner-sourced playback have no "more like this" row, so the row is hidden
        // and down-focus from the seek bar points back to itself; otherwise down goes into the
        // row.
        if (viewModel.model.getIsTrailerActive() ||
            viewModel.model.movieGlobalState.dataType == SourceDataType.BannerType
        ) {
            mediaControlDrawer?.setProgrammesContainerVisibility(false)
            rowMoviesPlayerSingleRowLayout.visibility = View.GONE
            mediaControlDrawer?.seekBar?.nextFocusDownId = mediaControlDrawer?.seekBar?.id ?: 0
        } else {
            rowMoviesPlayerSingleRowLayout.visibility = View.VISIBLE
            mediaControlDrawer?.seekBar?.nextFocusDownId = rowMoviesPlayerSingleRowLayout.id
        }

        hideNextRetryNavigation()
        // The name block is inflated with attachToRoot false and then added by hand, so the
        // inflated TextView itself is returned and kept for changeVodNameOnControl.
        nameTextView = LayoutInflater.from(view.context)
            .inflate(R.layout.stb_vod_name_block, mediaControlDrawer?.descriptionContainer, false) as? TextView
        mediaControlDrawer?.descriptionContainer?.addView(nameTextView)
    }

    /**
     * Builds the control overlay and wires it into the layout; must run after handlerKeyLayout is
     * found, since that view gets the drawer's key dispatcher.
     */
    override fun provideMediaControlDrawer(view: View) {
        val globalVodContainer: ViewGroup = view.findViewById(R.id.stb_vod_player_control_container)
        // Reads the media condition at each call from the media fragment's controller, so the
        // drawer always sees current duration and position, or null when no controller exists.
        val mediaDataHolder = object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.currentMediaCondition
            }
        }
        mediaControlDrawer = MediaControlDrawer(
            globalVodContainer,
            mediaDataHolder,
            painter = viewFabric.stbBaseViewPainter,
            showDebug = mediaFragment?.provideViewModel()
                ?.showDebugViewInPlayer() ?: false,
        )
        // The debug flag is checked again for each message, so QA logs only reach the drawer while
        // the debug view is enabled.
        mediaFragment?.setQADebugListener(object : QADebugMediaEventListener {
            override fun onDebugMediaEvent(msg: String, color: Int?) {
                if (mediaFragment?.provideViewModel()?.showDebugViewInPlayer() == true) {
                    mediaControlDrawer?.qaLogText(msg, color)
                }
            }
        })
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(mediaControlDrawer?.defaultParentDispatchKeyListener)
        SPlog.d("Player", " viewModel.model.globalVodModelState " + viewModel.model.movieGlobalState)
        // The movie row is put into the programmes container and made visible here;
        // provideMediaButtons may hide it afterwards for trailers or banners.
        mediaControlDrawer?.addViewToProgrammesContainer(rowMoviesPlayerSingleRowLayout)
        mediaControlDrawer?.setProgrammesContainerVisibility(true)
        mediaControlDrawer?.controlEventListener = controlEventListener
        mediaControlDrawer?.setMediaControlDrawerStateListener(mediaControlDrawerStateListener)
        globalVodContainer.addView(mediaControlDrawer?.gloabalFrame)
    }

    private var nameTextView: TextView? = null

    override fun isSelectItemExist(): Boolean {
        return viewModel.model.selectedMovie != null
    }

    override fun isItemTrailer(): Boolean {
        return viewModel.model.getIsTrailerActive()
    }

    /**
     * True only when the selected movie is in the row, is not the last item, and no trailer is
     * playing. With 5 items: position 3 gives 4 > 3, so true; position 4 gives false.
     */
    override fun isNextItemEnable(): Boolean {
        val position = rowMoviesPlayerSingleRowLayout.moviesObjectsAdapter.getItemPosition(viewModel.model.selectedMovie!!)
        return rowMoviesPlayerSingleRowLayout.moviesObjectsAdapter.size() - 1 > position && position != -1 && !viewModel.model.getIsTrailerActive()
    }

    override fun getMediaTitle(): String {
        return viewModel.model.selectedMovie?.name ?: ""
    }

    /**
     * Returns -1 when no movie is selected.
     */
    override fun getItemId(): Int {
        return viewModel.model.selectedMovie?.id ?: -1
    }

    override fun getLatestPosition(): Long? {
        return viewModel.model.selectedMovie?.latestPosition
    }

    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        viewModel.onAction(MovieAction.UpdateMoviePlayingPositionAction(currentPosition, videoDuration, isVideoFinished))
    }

    /**
     * The isNewUrlNeed flag is not used; each call sends the same RequestUrlAction.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(MovieAction.RequestUrlAction)
    }

    /**
     * Advances to the next movie in the paging adapter. The hover moves from the current cell to
     * the next one, and the view model is told to select it.
     */
    override fun moveToNext() {
        var prevHolder: Presenter.ViewHolder? = null
        var nextHolder: Presenter.ViewHolder? = null
        val currentPosition = viewModel.model.selectedMovie?.let {
            pagingMoviesAdapter.getItemPosition(it)
        }
        if (currentPosition != null) {
            // getItemPosition gives -1 for a movie missing from the adapter, which this check
            // rejects. An empty adapter fails it too (-1 < -1).
            if (currentPosition != -1 && currentPosition < (pagingMoviesAdapter.size() - 1)) {
                prevHolder =
                    rowMoviesPlayerSingleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        currentPosition
                    )
                val nextPosition = currentPosition + 1
                val nextSelectedMovie = pagingMoviesAdapter.get(nextPosition)
                if (nextSelectedMovie != null) {
                    // Track choices and drawer settings from the old movie are reset before the
                    // new one is selected, so they do not carry over.
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()
                    nextHolder =
                        rowMoviesPlayerSingleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                            nextPosition
                        )
                    // Moves the grid's own selection so the row scrolls to follow playback.
                    rowMoviesPlayerSingleRowLayout.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(
                        nextPosition
                    )
                    viewModel.onAction(
                        MovieAction.SelectMovieAction(
                            nextSelectedMovie,
                            true
                        )
                    )
                }
            }
            setHovered(holderPrev = prevHolder, holderNext = nextHolder)
        }
    }

    /**
     * Mirror of moveToNext going back by one. currentPosition > 0 rules out both the first item
     * and -1 (movie not in the adapter).
     */
    override fun moveToPrevious() {
        var prevHolder: Presenter.ViewHolder? = null
        var nextHolder: Presenter.ViewHolder? = null
        val selectedMovie = viewModel.model.selectedMovie
        if (selectedMovie != null) {
            val currentPosition = pagingMoviesAdapter.getItemPosition(selectedMovie)
            if (currentPosition > 0) {
                prevHolder =
                    rowMoviesPlayerSingleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        currentPosition
                    )
                val nextPosition = currentPosition - 1
                val nextSelectedMovie =
                    pagingMoviesAdapter.get(nextPosition)
                if (nextSelectedMovie != null) {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()
                    nextHolder =
                        rowMoviesPlayerSingleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                            nextPosition
                        )
                    rowMoviesPlayerSingleRowLayout.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(
                        nextPosition
                    )
                    viewModel.onAction(
                        MovieAction.SelectMovieAction(
                            nextSelectedMovie,
                            true
                        )
                    )
                }
            }
            setHovered(holderPrev = prevHolder, holderNext = nextHolder)
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_PLAYER
    }

    /**
     * Injection has to happen before super.onCreate, because the base class may use injected
     * members such as viewModelFactory while it is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val component = ((activity?.application as AppTordanor)
            .subComponents
            .vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent
        component.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * initViews must come before the event listener and doInitialize, because the events they
     * trigger use the row, adapter and drawer it creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is MovieEvent.RefreshScreenEvent -> {
                        // A refresh aimed at another screen detaches this listener first, so no
                        // further events reach a fragment that is being left, and then navigates;
                        // an event for this same screen is ignored.
                        if (event.value != getFragmentNavigationItemIdentification()) {
                            viewModel.setUiActionChangeListener(null)
                            goingAnotherFeature = false
                            router?.moveTo(event.value, true)
                            return
                        }
                    }
                    is MovieEvent.RefreshModelEvent -> {
                        // A model refresh updates the title, re-arms media state tracking and
                        // shows the controls before the url is requested, so the overlay is ready
                        // when playback starts.
                        refreshNameView()
                        activateMediaStateListener()
                        mediaControlDrawer?.showMediaControl()

                        // On a launcher the url is requested only while the host is resumed or started
                        if ((view.context.applicationContext as? AppTordanor)?.getAppSystemProvider()?.isLauncher() == true &&
                            view.context as? LifecycleOwner != null &&
                            ((view.context as LifecycleOwner).lifecycle.currentState == Lifecycle.State.RESUMED)
                        ) {
                            viewModel.onAction(MovieAction.RequestUrlAction)
                        } else if ((view.context.applicationContext as? AppTordanor)?.getAppSystemProvider()?.isLauncher() == true &&
                            view.context as? LifecycleOwner != null &&
                            ((view.context as LifecycleOwner).lifecycle.currentState == Lifecycle.State.STARTED)
                        ) {
                            viewModel.onAction(MovieAction.RequestUrlAction)
                        } else if ((view.context.applicationContext as? AppTordanor)?.getAppSystemProvider()?.isLauncher() != true) {
                            viewModel.onAction(MovieAction.RequestUrlAction)
                        }

                        // startObserve uses viewLifecycleOwner, which only exists while the
                        // fragment has a view, hence the check.
                        if (this@StbMoviesPlayerFragment.view != null) {
                            startObserve()
                        }
                    }
                    is MovieEvent.RefreshSelectMovieEvent -> {
                        refreshNameView()
                    }
                }
            }
        })
        doInitialize()
    }

    /**
     * On a cold start the view model gets an explicit PLAYER state (default source type, plus the
     * "more like this" and "no more like this" labels); otherwise it gets null and keeps its
     * current state.
     */
    private fun doInitialize() {
        val globalVodStateLocal = if (router?.isColdStart == true)
            MoviesModel.GlobalMoviesModelState.PLAYER(
                SourceDataType.DefaultType,
                getResources().getString(R.string.more_like_this),
                getResources().getString(R.string.no_more_like_this)
            )
        else null
        viewModel.doInitialAction(globalVodStateLocal, true, router?.udpDirection)
        // The direction is cleared right after being handed over, so it is used only once.
        router?.clearUdpDirection()
    }

    /**
     * Remembers which view lifecycle is already being observed.
     */
    private var observedViewOwner: LifecycleOwner? = null

    private fun startObserve() {
        // Model refreshes can arrive more than once per view. Returning early for the same owner
        // stops a second LiveData observer and a second paging collector from being added, which
        // would deliver each url and page twice.
        if (observedViewOwner === viewLifecycleOwner) return
        observedViewOwner = viewLifecycleOwner
        // Each url the view model publishes is handed to the base player with the VOD statistics
        // type.
        viewModel.linkMoviePlayerLiveData().observe(viewLifecycleOwner, { data ->
            urlHandler(data, MediaStatisticsType.VOD)
        })
        // The collection is tied to the view's lifecycle scope, so it stops when the view is
        // destroyed. Each new paging source replaces the row data and then scrolls back to the
        // selected movie.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem()
                .collect { pagingSource: PagingSource<Movie> ->
                    pagingMoviesAdapter.submitInitialData(pagingSource)
                    scrollToSelection()
                }
        }
    }

    private fun initViews(view: View) {
        shutter = view.findViewById(R.id.stb_vod_player_video_shutter)
        handlerKeyLayout = view.findViewById(R.id.stb_vod_player_handler_key)
        // The row is built around the paging adapter and starts at the list position saved in the
        // model.
        rowMoviesPlayerSingleRowLayout = buildHorizontalGridFragment(
            adapter = createAdapterForList(),
            viewModel.model.listPosition,
        )
        rowMoviesPlayerSingleRowLayout.listRowPresenter.setListRowItemViewClickedListener(
            vodsItemViewClickedListener
        )
        rowMoviesPlayerSingleRowLayout.listRowPresenter.setListRowItemViewSelectedListener(
            vodItemViewSelectedListener
        )
        provideMediaControlDrawer(view)
        provideMediaButtons(view)
    }

    /**
     * Selection events from the row are accepted but ignored; switching titles happens only on
     * click or next/previous.
     */
    private val vodItemViewSelectedListener: BaseOnItemViewSelectedListener<Any> =
        BaseOnItemViewSelectedListener<Any> { _, _, _, _ -> }

    /**
     * Clicking a cell plays that movie: the hover moves from the currently selected cell to the
     * clicked one, track and drawer settings are reset, and the movie is sent to the view model.
     */
    private val vodsItemViewClickedListener: BaseOnItemViewClickedListener<Any> =
        BaseOnItemViewClickedListener<Any> { itemViewHolder, item, _, _ ->
            val movie = item as Movie
            SPlog.d("StbVodPlayerFr", "vodsItemViewClickedListener $movie")
            var prevHolder: Presenter.ViewHolder? = null

            val selectedMovie = viewModel.model.selectedMovie
            if (selectedMovie != null) {
                val currentPosition =
                    pagingMoviesAdapter.getItemPosition(selectedMovie)
                prevHolder =
                    rowMoviesPlayerSingleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        currentPosition
                    )
            }
            mediaFragment?.clearTrackSelectionValues()
            mediaControlDrawer?.setUpDefaultSettingsValues()
            setHovered(holderPrev = prevHolder, holderNext = itemViewHolder)
            viewModel.onAction(MovieAction.SelectMovieAction(movie, true))
        }

    /**
     * Reports how far the movie got (duration, current position and the current wall-clock time)
     * with the back action, so the view model can save progress and decide where to go. Both
     * values are 0 when no media condition is available.
     */
    private fun onBackPressed() {
        viewModel.onAction(
            MovieAction.OnBackAction(
                progressData = VodProgressDto(
                    mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.duration ?: 0,
                    mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.currentPosition ?: 0,
                    System.currentTimeMillis(),
                )
            )
        )
    }

    private var onBackClickListener: View.OnClickListener = View.OnClickListener {
        onBackPressed()
    }

    /**
     * Consumes the key-up of D-pad UP on grid items and lets every other key through. Key-down of
     * UP is not consumed.
     */
    private var vodItemKeyListener: View.OnKeyListener = View.OnKeyListener { _, i, keyEvent ->
        return@OnKeyListener if (i == KeyEvent.KEYCODE_DPAD_UP && KeyEvent.ACTION_UP == keyEvent.action) {
            true
        } else false
    }

    /**
     * The old cell is un-hovered before the new one is hovered, so when both holders are the same
     * cell it ends up hovered.
     */
    private fun setHovered(
        holderPrev: Presenter.ViewHolder?,
        holderNext: Presenter.ViewHolder?
    ) {
        setUpHoveredState(holderPrev, false)
        setUpHoveredState(holderNext, true)
    }

    /**
     * Hover is a visual marker for the playing item: it is set on the cell's root view and, for
     * this row's own ViewHolder type, also on the name and length views. A null holder is skipped.
     */
    private fun setUpHoveredState(holder: Presenter.ViewHolder?, hovered: Boolean) {
        holder?.view?.isHovered = hovered
        (holder as? StbMoviesPlayerGridItemPresenter.ViewHolder)?.nameView?.isHovered = hovered
        (holder as? StbMoviesPlayerGridItemPresenter.ViewHolder)?.lengthRateView?.isHovered =
            hovered
    }

    /**
     * Starts true; while it stays true, the session-time check is left to the base class.
     */
    private var checkLatestRefreshSessionTimeAfterConnectionWaiting = true

    /**
     * this function scroll list to selected item
     * */

    internal fun scrollToSelection() {
        // The selected movie's adapter position becomes the row's first selected position only
        // when it is found. The scroll still runs either way, using whatever first position the
        // row already has. With no selected movie, only a log line is written.
        viewModel.model.selectedMovie?.let { movie ->
            val selectedItemPosition = pagingMoviesAdapter.getItemPosition(movie)
            if (selectedItemPosition != -1) {
                rowMoviesPlayerSingleRowLayout.listRowPresenter.firstSelectedPosition =
                    selectedItemPosition
            }
            rowMoviesPlayerSingleRowLayout.runScrollToFirstSelectionPosition()
        } ?: SPlog.d("Player", "current selected vod " + viewModel.model.selectedMovie + " ")
    }

    /**
     * Passed to the item presenter to tell whether a cell shows the movie now playing. It maps the
     * cell view to its grid cell, then to an adapter position, and compares movie ids with the
     * selection. A view not found in the grid gives -1, which means false.
     */
    private val checkIsVodSelected: (viewHolder: Presenter.ViewHolder?) -> Boolean =
        { viewHolder ->
            val itemRow =
                viewHolder?.view?.let {
                    rowMoviesPlayerSingleRowLayout.listRowPresenter
                        .singleRowHorizontalGrid
                        ?.findContainingItemView(it)
                }

            val position = itemRow?.let {
                rowMoviesPlayerSingleRowLayout.listRowPresenter
                    .singleRowHorizontalGrid
                    ?.getChildAdapterPosition(it)
            } ?: -1

            if (position != -1) {
                val itemId =
                    pagingMoviesAdapter.get(position)
                val movie = viewModel.model.selectedMovie
                movie != null && itemId.id == movie.id
            } else {
                false
            }
        }

    /**
     * When the flag is false it resets it to true and returns false, skipping exactly one check;
     * otherwise it defers to the base class.
     */
    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        return if (!checkLatestRefreshSessionTimeAfterConnectionWaiting) {
            checkLatestRefreshSessionTimeAfterConnectionWaiting = true
            false
        } else {
            super.isNeedToCheckLatestRefreshSessionTime()
        }
    }

    /**
     * Uses viewLifecycleOwner's scope, so it can only be called once the view exists. Movie(0,
     * loading text) is the placeholder the adapter is given alongside the presenter.
     */
    private fun createAdapterForList(): StbBasePagingLeanbackAdapter<StbMoviesPlayerGridItemPresenter, Movie> {
        val adapter = StbBasePagingLeanbackAdapter(
            StbMoviesPlayerGridItemPresenter(
                vodItemKeyListener,
                viewFabric.stbBaseViewPainter,
                checkIsVodSelected
            ), Movie(0, getString(R.string.vod_loading)),
            viewLifecycleOwner.lifecycleScope
        )
        pagingMoviesAdapter = adapter
        return adapter
    }

    /**
     * Also clears the time label, so the old movie's time is not shown next to the new title.
     */
    private fun refreshNameView() {
        changeVodNameOnControl()
        mediaControlDrawer?.clearTimeLabel()
    }

    /**
     * For a trailer the title is wrapped in trailerNoteFormat; otherwise the plain title is shown,
     * which is "" when nothing is selected.
     */
    private fun changeVodNameOnControl() {
        nameTextView?.let { name ->
            name.text =
                if (isItemTrailer()) String.format(
                    trailerNoteFormat,
                    getMediaTitle() ?: ""
                ) else {
                    getMediaTitle() ?: ""
                }
        }
    }

}
