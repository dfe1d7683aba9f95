/*
 * Shows a movie preview screen: a vertical list of related movies, a header card for the selected
 * movie on non-phone layouts, and the embedded player inherited from MobileBasePlayerFragment.
 * Clicks and player callbacks become MovieAction objects sent through viewModel.onAction. The view
 * model replies with MovieEvent objects through OnUiEventRefreshListener, which switch screens and
 * change the selection. Whether the model's movieGlobalState is PLAYER or PREVIEW decides between
 * full-screen and small layouts. onViewCreated must run initViews, then register the listener,
 * then doInitialize, because the RefreshModelEvent handler needs vodPreviewList and then builds
 * the adapter and starts observing list data and playback URLs.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.animation.ValueAnimator
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.VodAction.GetSearchDataAction
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.PLAYER
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.PREVIEW
import com.tordanor.android.vod_core.movies.entity.MovieAction.OnBackAction
import com.tordanor.android.vod_core.movies.entity.MovieAction.RequestUrlAction
import com.tordanor.android.vod_core.movies.entity.MovieAction.SelectMovieAction
import com.tordanor.android.vod_core.movies.entity.MovieAction.UpdateModelState
import com.tordanor.android.vod_core.movies.entity.MovieAction.UpdateMovieFavoriteStateAction
import com.tordanor.android.vod_core.movies.entity.MovieAction.UpdateMoviePlayingPositionAction
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.adapters.MobileMoviesPreviewListAdapter
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileMoviesViewHolderPreview
import com.tordanor.android.vod_ui.presentation.mobile.movies.view.MobMoviesPreviewHeader
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.mobile.MobileBasePlayerFragment
import kotlinx.coroutines.launch

/**
 * Movie preview and player screen whose list, selection and screen mode all come from the shared
 * MobileMoviesViewModel model.
 */
class MobileVodPreviewFragment : MobileBasePlayerFragment<MobileMoviesViewModel>() {
    override fun getPlayerType(): PlayerType = playerType

    override fun getSelectItemLogoUrl(): String? = viewModel.model.selectedMovie?.img

    /**
     * Reads the current value of the URL LiveData without observing it, so this returns null until
     * a RequestUrlAction has produced a MovieUrl.
     */
    override fun getPlaybackUrlDirectly(): String? = viewModel.linkVodPlayerLiveData().value?.playbackUrl

    override fun provideMediaViews(view: View) {
        fullScreenMediaContainer = view.findViewById(R.id.mobile_library_play_full_screen_container)
        shutter = view.findViewById(R.id.mobile_library_player_video_shutter)
        preloader = view.findViewById(R.id.mobile_library_player_video_preloader)
    }

    override fun provideDescriptionViews(view: View) {
        // Inflates the movie control info layout into the drawer's description container and keeps
        // its name TextView, so later selections can update the title shown over the player.
        mediaControlDrawer?.descriptionContainer?.run {
            val controlInfo =
                LayoutInflater.from(view.context).inflate(R.layout.mobile_movies_player_control_info, this, false)
            descriptionControlVodName =
                controlInfo.findViewById(R.id.mobile_vod_play_fragment_programme_description_control_name)
            addView(controlInfo)
        }

        descriptionControlVodName?.text = choosenMovie?.name

        // Clones the controller frame's constraints, replaces one side constraint of the
        // description container with a connection to the back button, and applies the set back;
        // both casts require controllerFrame to be a ConstraintLayout.
        mediaControlDrawer?.run {
            val set = ConstraintSet()
            set.clone((controllerFrame as ConstraintLayout))
            set.clear(descriptionContainer.id, 6)
            set.connect(descriptionContainer.id, 6, backBtn.id, 7)
            set.applyTo((controllerFrame as ConstraintLayout))
        }
    }

    override fun isPlayerEnable(): Boolean = viewModel.model.movieGlobalState is PLAYER

    override fun isSelectItemExist(): Boolean = (viewModel.model.selectedMovie != null)

    override fun isItemTrailer(): Boolean = viewModel.model.getIsTrailerActive()

    /**
     * Banner sources never allow skipping to the next item, and an empty or missing list disables
     * it too.
     */
    override fun isNextItemEnable(): Boolean {
        if (viewModel.model.movieGlobalState.dataType == SourceDataType.BannerType) {
            return false
        }

        val currentMovies = getCurrentListFromRecyclerAdapter()
        if (currentMovies.isNullOrEmpty()) return false

        // If the selected movie is not in the list, indexOfFirst gives -1, so for a five-item list
        // -1 < 4 reports next as enabled.
        val currentIndex =
            currentMovies.indexOfFirst { item -> item != null && item.id == viewModel.model.selectedMovie?.id }
        return currentIndex < currentMovies.lastIndex
    }

    override fun isPrevItemEnable(): Boolean {
        val currentMovies = getCurrentListFromRecyclerAdapter()
        if (currentMovies.isNullOrEmpty()) return false

        // Only a match at index 1 or later enables previous, so a missing selection (-1) or the
        // first item (0) both return false.
        val currentIndex =
            currentMovies.indexOfFirst { item -> item != null && item.id == viewModel.model.selectedMovie?.id }
        return currentIndex > 0
    }

    override fun getMediaTitle(): String = viewModel.model.selectedMovie?.name ?: ""

    override fun getItemId(): Int = viewModel.model.selectedMovie?.id ?: -1

    override fun getLatestPosition(): Long? = viewModel.model.selectedMovie?.latestPosition

    /**
     * Continue-watching sources have no preview list to return to, so leaving or entering full
     * screen there goes back instead of switching layout.
     */
    override fun onFullScreen() {
        if (viewModel.model.movieGlobalState.dataType !is SourceDataType.MoviesContinueWatchingType) {
            drawFullScreenSize()
        } else {
            onBackPressUp()
        }
    }

    override fun onSmallScreen() {
        if (viewModel.model.movieGlobalState.dataType !is SourceDataType.MoviesContinueWatchingType) {
            drawSmallScreenSize()
        } else {
            onBackPressUp()
        }
    }

    /**
     * Looks up the selected movie by id in a snapshot of the adapter items; with five items and
     * the selection at index 2 it scrolls to 2 and selects index 3, and at index 4 nothing happens
     * because 5 < 5 fails.
     */
    override fun moveToNext() {
        val movie = viewModel.model.selectedMovie
        if (movie != null) {
            val currentMovies = getCurrentListFromRecyclerAdapter()

            val index = currentMovies?.indexOfFirst { item -> item?.id == movie.id } ?: -1
            if (index != -1) {
                if (index + 1 < currentMovies?.size ?: -1) {
                    vodPreviewList.scrollToPosition(index)
                    currentMovies?.getOrNull(index + 1)?.let { viewModel.onAction(SelectMovieAction(it, true)) }
                }
            }
        }
    }

    override fun moveToPrevious() {
        val movie = viewModel.model.selectedMovie
        if (movie != null) {
            val currentMovies = getCurrentListFromRecyclerAdapter()

            val index = currentMovies?.indexOfFirst { item -> item?.id == movie.id } ?: -1
            // The index > 0 check also rejects a movie that is not found (-1), so previous never
            // wraps to the end of the list.
            if (index > 0) {
                vodPreviewList.scrollToPosition(index)
                val position = index - 1
                currentMovies?.getOrNull(position)?.let { viewModel.onAction(SelectMovieAction(it, true)) }
            }
        }
    }

    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        viewModel.onAction(UpdateMoviePlayingPositionAction(currentPosition, videoDuration, isVideoFinished))
    }

    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(RequestUrlAction)
    }

    /**
     * Runs after the selection changes: it redraws the list, refreshes the header card on larger
     * screens, retitles the player controls and asks for a new playback URL for the chosen movie.
     */
    private fun setupSelectedMovieInfo() {
        moviesListAdapter?.notifyDataSetChanged()
        // On phones the selected movie is presented at the top of the list, so the list jumps back
        // to position 0.
        if (isPhone()) {
            vodPreviewList.scrollToPosition(0)
        }
        if (!isPhone()) {
            choosenMovie?.let {
                tableInfoCard?.changeSelectedVodUI(
                    it,
                    moveToPlay,
                    moveToPlayTrailer,
                    showInfo,
                    getHeaderStringLambda(),
                    favoriteClick,
                    isPhone(),
                )
            }
        }
        descriptionControlVodName?.text = choosenMovie?.name
        viewModel.onAction(RequestUrlAction)
    }

    private val playerType = PlayerType.MOVIE
    private var descriptionControlVodName: TextView? = null
    /**
     * Fragment-side copy of the selected movie, set only through chooseMovie and reset to null in
     * onViewCreated so the first paged data can pick a default.
     */
    private var choosenMovie: Movie? = null

    private var tableInfoCard: MobMoviesPreviewHeader? = null
    private var tabletHeaderCaption: TextView? = null

    private lateinit var vodPreviewList: RecyclerView
    private var moviesListAdapter: MobileMoviesPreviewListAdapter? = null

    /**
     * Movies blocked by ACL show a content-blocked dialog instead of switching the model to the
     * player state.
     */
    private var moveToPlay: (Movie) -> Unit = { movie ->
        if (!movie.isBlockedByAcl) {
            descriptionControlVodName?.text = movie.name
            updateModelState(true, false)
        } else {
            DialogFactory.showContentBlocked(
                movie.name,
                requireContext(),
                layoutInflater,
                true
            )
        }

    }
    /**
     * Starts the player with the trailer flag set, and the control title gets a "(trailer)"
     * suffix.
     */
    private var moveToPlayTrailer: (Movie) -> Unit = { movie ->
        descriptionControlVodName?.text = movie.name + "(trailer)"
        updateModelState(true, true)
    }

    /**
     * List selection sends false as the second SelectMovieAction argument, while moveToNext and
     * moveToPrevious send true.
     */
    private var selectVod: (Movie) -> Unit = { movie ->
        viewModel.onAction(SelectMovieAction(movie, false))
    }

    /**
     * Finds the clicked movie's position in the adapter items and shows a favorite added/removed
     * notification from movie.isFavorite. It updates the on-screen holder directly and then sends
     * UpdateMovieFavoriteStateAction with that position.
     */
    private var favoriteClick: (Movie) -> Unit = { movie ->
        var index = -1
        val firstElementIsAdView = moviesListAdapter?.itemCount ?: 0 > 1
        index = moviesListAdapter?.items?.indexOfFirst {
            return@indexOfFirst it != null && movie.id == it.id
        } ?: -1
        if (index != -1) {
            // With more than one row, the found item index is shifted by one to get the adapter
            // position; for example, item index 2 becomes position 3, and a missing movie stays
            // -1.
            index += if (firstElementIsAdView) 1 else 0
        }

        val moviesListRefreshView = vodPreviewList.findViewHolderForAdapterPosition(index)

        NotificationEngine.addNotification(
            Notification(
                if (movie.isFavorite) {
                    NotificationType.FAVORITE_ADDED
                } else
                    NotificationType.FAVORITE_REMOVED,
                getString(R.string.movie),
                movie.id.toString(),
                System.currentTimeMillis()
            ),
            false
        )

        val isTablet = view?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) ?: true
        if (moviesListRefreshView is MobileMoviesViewHolderPreview && isTablet) {
            moviesListRefreshView.setUpFavoriteViewState(movie.isFavorite)
        }
        viewModel.onAction(UpdateMovieFavoriteStateAction(movie, index, false))

    }
    /**
     * The null-context check guards the requireContext calls below, which throw once the fragment
     * is detached.
     */
    private var showInfo: (Movie) -> Unit = { movie ->
        if (context != null) {
            // Formats the movie length with localized hour, minute and second tags before building
            // the info dialog.
            val length = DateFormatUtils.formServerVodLengthToDoganStyle(
                movie.length,
                requireContext().getString(R.string.mobile_vod_length_hour_tag),
                requireContext().getString(R.string.mobile_vod_length_minutes_tag),
                requireContext().getString(R.string.stb_vod_length_seconds),
                true
            )

            val dialog = DialogFactory.createMovieInfoDialog(
                requireContext(),
                layoutInflater,
                movie.name,
                movie.stars,
                movie.directors,
                length,
                movie.description
            )

            dialog.show()
            // Replaces the dialog window background with the theme's custom background color after
            // the dialog is shown.
            dialog.window?.setBackgroundDrawable(ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
            SPlog.d("Vod", " showInfo ")
        }
    }
    /**
     * Kept as a field so onDestroyView can remove this same observer instance from the search
     * LiveData.
     */
    private val vodSearchListObserver: Observer<List<Vod>> = Observer { onVodSearchListChanged(it) }

    private var backBtn: AppCompatTextView? = null
    private var onBackClickListener: View.OnClickListener = View.OnClickListener { onBackPressUpFromClick() }
    private val moveToNextBlockedListener: () -> Unit = { moveToNext() }
    private val moveToPreviousBlockedListener: () -> Unit = { moveToPrevious() }
    private val getHeaderStringLambda: () -> String = { getHeaderString() }

    /**
     * Scopes MobileMoviesViewModel to this fragment, with the factory injected in
     * injectComponents.
     */
    override fun provideViewModel(): MobileMoviesViewModel =
        ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)

    override fun provideLayoutId() = R.layout.mobile_movies_preview_fragment

    override fun getFragmentNavigationItemIdentification() = NavigationItems.MOVIE_PREVIEW

    /**
     * Injects through the application's VOD subcomponent; the casts require the application to be
     * AppTordanor and the components to have exactly these types.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent() as MobileVodFragmentSubcomponent)
            .inject(this)
    }

    /**
     * Registers a handler with the router for outside events such as back presses and restore, and
     * forwards the base class's cast callbacks.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : MediaOutSideEventManager {
            override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback = castRemoteStatusCallback
            override var castSessionManagerListener: SessionManagerListener<CastSession> = castRemoteSessionManagerListener

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            override fun onRestored() {
                mediaFragment?.controller?.setStartPausedMode()
            }

            // In player mode, outside continue-watching sources, back only shrinks the player to
            // the preview; every other case runs the normal back flow.
            override fun onBackPressed(): Boolean {
                val model = viewModel.model
                if (model.movieGlobalState.dataType !is SourceDataType.MoviesContinueWatchingType
                    && model.movieGlobalState is PLAYER
                ) {
                    drawSmallScreenSize()
                } else {
                    onBackPressUp()
                }
                // Returns true on both paths, so the router treats every back press as handled
                // here.
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any selection kept from a previous view so the next RefreshModelEvent or paged
        // data sets it again.
        choosenMovie = null
        initViews(view)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                // RefreshScreenEvent switches layout or navigates away, RefreshModelEvent rebuilds
                // the whole screen from a new model, and RefreshSelectMovieEvent only changes the
                // current movie.
                when (event) {
                    is MovieEvent.RefreshScreenEvent -> changeScreen(event.value)
                    is MovieEvent.RefreshModelEvent -> {
                        // The movie is chosen before initRecyclerList, so on first setup
                        // moviesListAdapter is still null and its notify call is skipped by the
                        // safe call.
                        chooseMovie(event.model.selectedMovie)
                        initRecyclerList()
                        vodPreviewList.requestFocus()
                        // Search sources also request their search results right away through
                        // GetSearchDataAction.
                        if (event.model.movieGlobalState.dataType == SourceDataType.SearchType) {
                            viewModel.onAction(GetSearchDataAction(true, false))
                        }
                        // startObserve uses viewLifecycleOwner, which is only available while the
                        // fragment has a view.
                        if (this@MobileVodPreviewFragment.view != null) startObserve()
                    }
                    is MovieEvent.RefreshSelectMovieEvent -> {
                        // Player track selections and settings are reset before the new movie is
                        // applied, so they do not carry over from the previous movie.
                        mediaFragment?.clearTrackSelectionValues()
                        mediaControlDrawer?.setDefaultValuesForSettings()
                        chooseMovie(event.newMovie)
                    }

                }
            }
        })
        // Runs after the listener is registered so that events triggered by doInitialAction reach
        // this fragment.
        doInitialize()
    }

    /**
     * A null movie leaves the current selection and UI unchanged.
     */
    private fun chooseMovie(movieItem: Movie?) {
        movieItem?.run {
            choosenMovie = this
            setupSelectedMovieInfo()
        }
    }

    /**
     * MOVIE_PREVIEW and MOVIE_PLAYER switch layouts inside this fragment; any other item leaves
     * the feature for that navigation target.
     */
    private fun changeScreen(item: NavigationItems) {
        when (item) {
            NavigationItems.MOVIE_PREVIEW -> {
                setupSmallScreen()
                // On phones, row 0 is redrawn after returning to the preview layout, and only when
                // the adapter has rows.
                if (isPhone() && ((moviesListAdapter?.itemCount ?: 0) > 0)) {
                    moviesListAdapter?.notifyItemChanged(0)
                }
            }

            NavigationItems.MOVIE_PLAYER -> {
                setupFullScreen()
                viewModel.onAction(RequestUrlAction)
            }

            else -> {
                // Screens narrower than the resource threshold are forced back to portrait before
                // leaving, and full-screen mode is cleared on the activity.
                if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
                    if (activity?.requestedOrientation != SCREEN_ORIENTATION_PORTRAIT) {
                        activity?.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                    }
                }
                (activity as? FullScreenSetter)?.clearFullScreen()
                // The listener is removed first so no further model events reach this fragment,
                // and navigation is posted to the view's queue to run after the current work.
                view?.post {
                    viewModel.setUiActionChangeListener(null)
                    goingAnotherFeature = false
                    router?.showNavigationMenu()
                    router?.moveTo(item, false)
                }
            }
        }
    }

    /**
     * Chooses the first layout from the given state: PLAYER means full screen and any PREVIEW
     * state means the small layout.
     */
    private fun initialSetupScreen(movieGlobalState: MoviesModel.GlobalMoviesModelState) {
        if (movieGlobalState is MoviesModel.GlobalMoviesModelState.PLAYER) {
            setupFullScreen()
        } else {
            setupSmallScreen()
        }
    }

    /**
     * Observes the playback URL LiveData for this view's lifetime. List data comes from the search
     * LiveData for search sources and from the paging flow for all others.
     */
    private fun startObserve() {
        viewModel.linkVodPlayerLiveData().observe(viewLifecycleOwner, urlObserver)
        if (viewModel.model.movieGlobalState.dataType is SourceDataType.SearchType) {
            viewModel.linkOtherMovieSourceLiveData().observe(viewLifecycleOwner, vodSearchListObserver)
        } else {
            // The collection runs in the view lifecycle scope, so it is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.linkPagingSystem().collect { data ->
                    moviesListAdapter?.run {
                        submitInitialData(data)
                        // When nothing is selected yet, the first loaded movie becomes the
                        // selection.
                        if (choosenMovie == null) crutchSetMovieItem(items)
                        tabletHeaderCaption?.setText(getHeaderString())
                        vodPreviewList.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Selects the first item through the normal list-selection path, and does nothing when the
     * list is empty or its first entry is null.
     */
    internal fun crutchSetMovieItem(items: List<Movie?>?) {
        if (!items.isNullOrEmpty()) {
            items.first()?.let { selectVod.invoke(it) }
        }
    }

    /**
     * Fades the list in by animating its alpha from 0 to 1 over 500 ms.
     */
    private fun setupItemsScreen() {
        val alphaAnimation = ValueAnimator.ofFloat(0f, 1f)
        alphaAnimation.duration = 500
        alphaAnimation.addUpdateListener { animation ->
            vodPreviewList.alpha = animation.animatedValue as Float
        }
        alphaAnimation.start()
    }

    /**
     * Each new MovieUrl is passed to the base class urlHandler, tagged as VOD for media
     * statistics.
     */
    private var urlObserver = Observer<MovieUrl> { onUrlChanged(it) }
    private fun onUrlChanged(it: MediaUrl?) {
        urlHandler(it, MediaStatisticsType.VOD)
    }

    /**
     * On a router cold start, a default PREVIEW state with the "more like this" titles is both
     * used for the first layout and sent to the view model. Otherwise the existing model state is
     * reused and null is sent.
     */
    private fun doInitialize() {
        val movieStateRequest = MoviesModel.GlobalMoviesModelState.PREVIEW(
            dataType = SourceDataType.DefaultType,
            dataTitleDefault = resources.getString(R.string.more_like_this),
            dataTitleForOneItem = resources.getString(R.string.no_more_like_this)
        )

        val neadToRequestData = router?.isColdStart() ?: false
        val currentModelState = viewModel.model.movieGlobalState
        initialSetupScreen(if (neadToRequestData) movieStateRequest else currentModelState)
        // The second argument is false only when the current data type is SearchType.
        viewModel.doInitialAction(
            if (neadToRequestData) movieStateRequest else null,
            currentModelState.dataType != SourceDataType.SearchType
        )
    }


    /**
     * Binds the back button, header card, caption and list views, so it must run before any event
     * handler touches vodPreviewList.
     */
    private fun initViews(view: View) {

        backBtn = view.findViewById(R.id.mobile_vod_preview_fragment_back_button)

        val backIcon = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_chevron_left_white_24dp
        )
        tableInfoCard = view.findViewById(R.id.tablet_main_info_card)
        tabletHeaderCaption = view.findViewById(R.id.movie_list_name)

        // The back chevron is tinted by the shared mobile view painter before it is set as the
        // button's start drawable.
        backIcon?.let {
            viewFabric.mobBaseViewPainter.paintDrawable(it, this.requireContext())
            backBtn?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        initButtons(viewFabric.mobBaseViewPainter, onBackClickListener)

        vodPreviewList = view.findViewById(R.id.mob_vod_preview_related_movies_grid)
    }

    /**
     * Only the search observer is removed explicitly; the URL observer and the paging collection
     * end with the view lifecycle owner.
     */
    override fun onDestroyView() {
        viewModel.linkOtherMovieSourceLiveData().removeObserver(vodSearchListObserver)
        super.onDestroyView()
    }

    /**
     * Shows the list and sends the search results to the adapter as movies, then selects the first
     * item when nothing is chosen and updates the header caption for the new item count.
     */
    private fun onVodSearchListChanged(data: List<Vod>?) {
        moviesListAdapter?.run {
            vodPreviewList.visibility = View.VISIBLE
            submitInitialData(data as List<Movie>)
            if (choosenMovie == null) crutchSetMovieItem(items)
            tabletHeaderCaption?.setText(getHeaderString())
        }
    }

    /**
     * Sets the back chevron again from a freshly loaded drawable and attaches the shared back
     * click listener.
     */
    private fun initButtons(painter: ViewsFabric.BaseMobViewPainter, onBackClickListener: View.OnClickListener) {
        val iconLeft = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_chevron_left_white_24dp
        )

        iconLeft?.let { backBtn?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null) }
        backBtn?.setOnClickListener(onBackClickListener)
    }

    /**
     * Refreshes the header card for the current movie and then builds a new adapter and layout
     * manager, so each RefreshModelEvent replaces the previous adapter.
     */
    private fun initRecyclerList() {
        choosenMovie?.let {
            tableInfoCard?.changeSelectedVodUI(
                it,
                moveToPlay,
                moveToPlayTrailer,
                showInfo,
                getHeaderStringLambda(),
                favoriteClick,
                isPhone(),
            )
        }

        val layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)

        vodPreviewList.layoutManager = layoutManager
        // Scrolls to the top whenever rows are inserted at position 0, such as when initial data
        // is submitted, so new results start at their first row.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    vodPreviewList.scrollToPosition(0)
                }
            }
        }

        // Screen height falls back to 0 when the activity or its display is unavailable.
        val screenHeight = activity?.display?.height ?: 0

        moviesListAdapter = MobileMoviesPreviewListAdapter(
            moveToPlay,
            moveToPlayTrailer,
            viewModel.model,
            showInfo,
            selectVod,
            getHeaderStringLambda,
            isPhone(),
            viewLifecycleOwner.lifecycleScope,
            favoriteClick,
            onBackClickListener,
            screenHeight,
        )

        vodPreviewList.adapter = moviesListAdapter
        moviesListAdapter?.registerAdapterDataObserver(observer)

    }

    /**
     * Uses the state's single-item title when the adapter reports only one item, and the default
     * title otherwise, including when there is no adapter yet.
     */
    internal fun getHeaderString(): String {
        return viewModel.model.movieGlobalState.run {
            if (moviesListAdapter?.isOnlyOneItem() == true) dataTitleForOneItem else dataTitleDefault
        }
    }

    private fun onBackPressUpFromClick() {
        onBackPressUp()
    }

    /**
     * In player mode, back carries the current progress; for example, 30000 ms into a 90000 ms
     * movie sends duration 90000, position 30000 and the current time. Missing media data is sent
     * as 0.
     */
    private fun onBackPressUp() {
        goingAnotherFeature = false
        val movieModel = viewModel.model
        if (movieModel.movieGlobalState is PLAYER) {
            val currentPosition = mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.currentPosition ?: 0L
            val duration = mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.duration ?: 0L
            viewModel.onAction(
                OnBackAction(
                    progressData = VodProgressDto(
                        duration,
                        currentPosition,
                        System.currentTimeMillis()
                    )
                )
            )
        } else {
            viewModel.onAction(OnBackAction())
        }
    }

    private fun drawFullScreenSize() {
        updateModelState(true, viewModel.model.getIsTrailerActive())
    }

    private fun drawSmallScreenSize() {
        updateModelState(false, viewModel.model.getIsTrailerActive())
    }

    /**
     * Returns a copy of the adapter items, so the index lookups above work on a snapshot that
     * later submissions cannot change.
     */
    private fun getCurrentListFromRecyclerAdapter(): List<Movie?>? {
        return moviesListAdapter?.items?.toList()
    }

    /**
     * Keeps the current data type and titles but swaps the state class: PLAYER when
     * isPlayerNewState is true, PREVIEW otherwise. Category, movie and search fields are copied
     * unchanged from the model.
     */
    private fun updateModelState(
        isPlayerNewState: Boolean,
        isTrailerActive: Boolean
    ) {
        val it = viewModel.model
        // The navigation target is MOVIE_PLAYER only when entering the player; leaving it passes
        // null.
        viewModel.onAction(
            UpdateModelState(
                if (isPlayerNewState) {
                    PLAYER(
                        dataType = it.movieGlobalState.dataType,
                        dataTitleDefault = it.movieGlobalState.dataTitleDefault,
                        dataTitleForOneItem = it.movieGlobalState.dataTitleForOneItem
                    )
                } else {
                    PREVIEW(
                        dataType = it.movieGlobalState.dataType,
                        dataTitleDefault = it.movieGlobalState.dataTitleDefault,
                        dataTitleForOneItem = it.movieGlobalState.dataTitleForOneItem
                    )
                },
                it.selectedMainCategory,
                it.selectedSubCategory,
                it.selectedMovie,
                it.searchStr,
                if (isPlayerNewState) NavigationItems.MOVIE_PLAYER else null,
                false,
                isTrailerActive
            )
        )
    }
}
