/*
 * Plays a TV show episode or trailer on a set-top box and shows rows of seasons and episodes
 * inside the media control drawer. onCreate injects dependencies, onViewCreated builds the drawer,
 * buttons and both rows, registers a UI event listener on the view model and then runs
 * doInitialize. Each RefreshModelEvent refreshes the info views, may request the first URL and
 * calls startObserve, which attaches the URL observer once and restarts paging collection into the
 * rows. All selection state lives in viewModel.tvSHowModel; the fragment reads it to move between
 * episodes, highlight items and fill titles. The per-view flags isInitialUrlLoaded,
 * isUrlObserverAttached and pagingCollectJob are reset on every new view.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildEpisodeRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.buildSeasonsRowGridWithoutShadow
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Player fragment for the TV_SHOW player type, built on StbBasePlayerFragment with
 * StbTvShowViewModel as its view model.
 */
class StbTvShowPlayerFragment : StbBasePlayerFragment<StbTvShowViewModel>() {

    /**
     * Created in setUpSeasonGrid and set to null in onDestroyView; the methods that dereference
     * these rows with !! must only run while the view exists.
     */
    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    private var rowTvShowEpisodesSingleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null
    /**
     * Rebuilt on every onViewCreated; the internal adapters and setup*State methods can be reached
     * from other code in the module, and positions found with getItemPosition are checked against
     * -1 before use.
     */
    internal var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null
    internal var episodesPagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout

    private var showNameTextView: TextView? = null
    private var showDescriptionTextView: TextView? = null
    /**
     * Replaced in onViewCreated by a string resource, and used when a name or description is null.
     */
    private var defaultDescriptionText: String = "Not Given"

    /**
     * Makes the first URL request happen once per view, either from RefreshModelEvent when the
     * model already holds an episode or from setupEpisodesItemsState when it picks the first item.
     */
    private var isInitialUrlLoaded = false

    /**
     * Set to false after each paging emission so that the next
     * isNeedToCheckLatestRefreshSessionTime call skips the check once.
     */
    private var checkLatestRefreshSessionTime = true

    /**
     * RefreshModelEvent can arrive many times, and this flag keeps the URL LiveData to a single
     * observer per view.
     */
    private var isUrlObserverAttached = false
    /**
     * Cancelled and relaunched on each startObserve, so only one paging collector runs at a time.
     */
    private var pagingCollectJob: Job? = null

    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_tv_show_player_fragment
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SHOW_PLAYER
    }

    override fun getPlayerType(): PlayerType = PlayerType.TV_SHOW

    /**
     * The manager is passed to the router. Back always returns true, so the router does no back
     * handling of its own and onBack reports progress instead. Hiding the menu brings the controls
     * back and returns focus to them.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
            override fun onRestored() {}

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer?.showMediaControl()
                mediaControlDrawer?.requestFocusAfterMenu()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            override fun onBackPressed(): Boolean {
                onBack()
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Reads show, season and episode from the model at call time; any of them may be null and is
     * passed on as it is.
     */
    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        val selectedTvShowEpisode = viewModel.tvSHowModel.selectedEpisodeItem
        val selectedTvShow = viewModel.tvSHowModel.selectedTvShowItem
        val selectedSeason = viewModel.tvSHowModel.selectedSeasonItem

        viewModel.onAction(TvShowAction.UpdateWatchedData(selectedTvShow, selectedTvShowEpisode, selectedSeason, videoDuration, currentPosition, isVideoFinished))

    }

    /**
     * The isNewUrlNeed flag is not used here; the view model works out which URL to fetch from its
     * own model state.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(TvShowAction.RequestUrlAction)
    }

    /**
     * Finds the selected episode's position and, unless it is the last one, selects position + 1.
     * For example, with 5 episodes and the selection at 2, holder 2 loses the hover, holder 3
     * gains it and episode 3 is dispatched. At 4 nothing moves, and setHovered gets two nulls,
     * which setHoveredState ignores.
     */
    override fun moveToNext() {
        var position: Int
        val selectedEpisodeItem = viewModel.tvSHowModel.selectedEpisodeItem
        var newItemHolder: Presenter.ViewHolder? = null
        var oldItemHolder: Presenter.ViewHolder? = null

        selectedEpisodeItem?.let {
            val requireArguments = episodesPagingAdapter!!
            position = requireArguments.getItemPosition(selectedEpisodeItem)

            if (position < episodesPagingAdapter!!.size() - 1) {
                oldItemHolder = rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(position)

                position += 1

                val nextEpisode = requireArguments.get(position)
                if (nextEpisode != null) {
                    // Track choices and drawer settings are reset before the new episode is
                    // selected, so the previous episode's settings are not carried over.
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()
                    newItemHolder = rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(position)
                    rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(position)
                    selectEpisodeAction(nextEpisode)
                }
            }
            setHovered(oldItemHolder, newItemHolder)
        }
    }

    /**
     * Mirror of moveToNext: it moves to position - 1 unless the selection is already at 0, with
     * the same reset, grid selection and hover swap.
     */
    override fun moveToPrevious() {
        var position: Int
        val selectedEpisodeItem = viewModel.tvSHowModel.selectedEpisodeItem
        var newItemHolder: Presenter.ViewHolder? = null
        var oldItemHolder: Presenter.ViewHolder? = null

        selectedEpisodeItem?.let {
            val requireArguments = episodesPagingAdapter!!
            position = requireArguments.getItemPosition(selectedEpisodeItem)

            if (position > 0) {
                oldItemHolder = rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(position)

                position -= 1

                val nextEpisode = requireArguments.get(position)
                if (nextEpisode != null) {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer?.setUpDefaultSettingsValues()
                    newItemHolder = rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(position)
                    rowTvShowEpisodesSingleRowLayout!!.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(position)
                    selectEpisodeAction(nextEpisode)
                }
            }
            setHovered(oldItemHolder, newItemHolder)
        }
    }

    override fun isSelectItemExist(): Boolean {
        return viewModel.tvSHowModel.selectedEpisodeItem != null
    }

    override fun getItemId(): Int {
        return viewModel.tvSHowModel.selectedTvShowItem?.id ?: -1
    }

    override fun isItemTrailer(): Boolean {
        return viewModel.tvSHowModel.isLastRequestetUrlTrailer
    }

    /**
     * Requires a selected episode, because of the !!. With 3 items and the selection at 1 the
     * result is true, since 2 > 1; at 2 it is false. It is also false while a trailer is playing
     * or when the episode is not found (-1).
     */
    override fun isNextItemEnable(): Boolean {
        val adapter = episodesPagingAdapter!!
        val position = adapter.getItemPosition(viewModel.tvSHowModel.selectedEpisodeItem!!)
        return rowTvShowEpisodesSingleRowLayout!!.objectsAdapter.size() - 1 > position
                && position != -1 && !viewModel.tvSHowModel.isLastRequestetUrlTrailer
    }

    override fun getMediaTitle(): String {
        val selectedTvShow: TvShow? = viewModel.tvSHowModel.selectedTvShowItem
        return selectedTvShow?.name ?: ""
    }

    override fun getLatestPosition(): Long? {
        val selectedTvShowEpisode = viewModel.tvSHowModel.selectedEpisodeItem
        return selectedTvShowEpisode?.latestPosition
    }

    override fun getSubTitle(): String? {
        val selectedTvShowEpisode = viewModel.tvSHowModel.selectedEpisodeItem
        return selectedTvShowEpisode?.name
    }

    /**
     * The back label depends on whether the user came from HOME. Retry seeks to 0 and shows the
     * controls, and next delegates to moveToNext. The base's hideNextRetryNavigation runs after
     * the buttons are created.
     */
    override fun provideMediaButtons(view: View) {
        val backBtn = mediaControlDrawer?.addInternalNavigationBtn(
                if (router?.previousNavItem == NavigationItems.HOME)
                    getString(R.string.back_home)
                else
                    getString(R.string.stb_player_control_back_to_tv_show))
        backBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_chevorn_left_semibold_selector, 0,
                0, 0)
        backBtn?.setOnClickListener(onBackClickListener)
        backBtn?.visibility = View.VISIBLE

        retryBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_replay_vod))
        retryBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_replay_selector, 0, 0, 0)
        retryBtn?.setOnClickListener {
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer?.showMediaControl()
        }

        nextBtn = mediaControlDrawer?.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_vod))
        nextBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_play_next_selector, 0, 0, 0)
        nextBtn?.setOnClickListener {
            moveToNext()
            mediaControlDrawer?.showMediaControl()
        }

        hideNextRetryNavigation()
    }

    override fun provideMediaControlDrawer(view: View) {
        val controlContainer = view.findViewById<ViewGroup>(R.id.stb_tv_show_player_control_container)
        initMediaDrawer(controlContainer)
    }

    /**
     * Injection runs before super.onCreate, so the injected members such as viewModelFactory are
     * set when the base class's onCreate uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appTordanor = activity!!.application as AppTordanor
        (appTordanor.subComponents.vodComponent as VodSubcomponent).provideStbComponent().inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance can outlive its view, so a new view needs a fresh first-URL guard,
        // a new observer and a new paging collection.
        isInitialUrlLoaded = false
        isUrlObserverAttached = false
        pagingCollectJob = null
        SPlog.d("Player", " onViewCreated currentPosition " + viewModel.tvSHowModel.selectedEpisodeItem?.latestPosition + " ")
        itemPainter = viewFabric.stbBaseViewPainter

        defaultDescriptionText = resources.getString(R.string.stb_tv_show_not_given)

        initViews(view)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    // The listener is removed before navigating, so events that arrive during the
                    // transition no longer reach this fragment.
                    if (event.value != fragmentNavigationItemIdentification) {
                        isGoingAnotherFeature = false
                        viewModel.setUiActionChangeListener(null)
                        router?.moveTo(event.value, false)
                    }
                } else if (event is TvShowEvent.RefreshSelectedEpisodeEvent) {
                    changeShowNameNameOnControl(event.newEpisode)
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    setupShowsViews()

                    // The first URL is requested only when the model already has an episode;
                    // otherwise setupEpisodesItemsState picks one once paging delivers items.
                    if (!isInitialUrlLoaded && event.model.selectedEpisodeItem != null) {
                        isInitialUrlLoaded = true
                        requestUrl(true)
                    }

                    viewModel.onAction(TvShowAction.SelectTvShowAction(event.model.selectedTvShowItem, true))
                    // startObserve uses viewLifecycleOwner, which throws when no view exists, so
                    // the call is skipped after the view is gone.
                    if (this@StbTvShowPlayerFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })
        doInitialize()
    }

    /**
     * Does nothing without a router or while maintenance is in progress. A cold start passes a
     * PLAYER state with SourceDataType.DefaultType; otherwise the state is null. udpDirection is
     * cleared after use, so it is applied only once.
     */
    private fun doInitialize() {
        val stbRouter = router ?: return
        if (stbRouter.isMaintenanceInProgress) return

        val uiState =
                if (stbRouter.isColdStart) TvShowModel.GlobalTvShowModelState.PLAYER(SourceDataType.DefaultType)
                else null

        viewModel.doInitialAction(true, uiState, stbRouter.udpDirection)
        stbRouter.clearUdpDirection()
    }

    /**
     * Position and duration fall back to 0 when the controller has no media condition; the
     * wall-clock time stamps the progress sent with OnBackAction.
     */
    private fun onBack() {
        val currentMediaCondition = mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()
        val currentPosition = currentMediaCondition?.currentPosition ?: 0L
        val totalDuration = mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration ?: 0L
        viewModel.onAction(TvShowAction.OnBackAction(
                VodProgressDto(totalDuration, currentPosition, System.currentTimeMillis())))
    }

    private fun startObserve() {
        if (!isUrlObserverAttached) {
            isUrlObserverAttached = true
            viewModel.linkTVShowPlayerLiveData().observe(viewLifecycleOwner, { currentUrlSource ->
                urlHandler(currentUrlSource, MediaStatisticsType.VOD)
            })
        }

        // The previous collection is cancelled so that repeated RefreshModelEvents do not stack
        // collectors. Each emission goes to a new StbTvShowPagingSourceCollector, and the model's
        // play-current flag and the session-time flag are cleared afterwards.
        pagingCollectJob?.cancel()
        pagingCollectJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem()?.collect {
                StbTvShowPagingSourceCollector(this@StbTvShowPlayerFragment).emit(it)
                viewModel.tvSHowModel.isNeedToPlayCurrentEpisode = false
                checkLatestRefreshSessionTime = false
            }
        }
    }

    /**
     * The drawer must exist before the buttons and grids, because both are added into it. The
     * grids container is inflated unattached and added to the programmes area only after both rows
     * are in it.
     */
    private fun initViews(view: View) {
        shutter = view.findViewById(R.id.stb_tv_show_player_video_shutter)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_show_player_handler_key)
        provideMediaControlDrawer(view)
        provideMediaButtons(view)

        val gridsContainer = mediaControlDrawer?.inflateViewOnProgrammesContainer(R.layout.stb_tv_show_player_programmes_greed, false) as? ViewGroup
        setUpSeasonGrid(gridsContainer)
        setUpEpisodesGrid(gridsContainer)

        // When the activity was restored, playback starts paused.
        if (isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
        }

        gridsContainer?.let { mediaControlDrawer?.addViewToProgrammesContainer(it) }

        activateMediaStateListener()
    }

    /**
     * The season row is hidden when there is no show or the show has no seasons. The image prefers
     * the portrait URL, then landscape, then background; with none of them, the no_logo_vod
     * drawable is shown with the same rounded-corner transform.
     */
    private fun setupShowsViews() {
        val selectedTvShow = viewModel.tvSHowModel.selectedTvShowItem
        val selectedEpisode = viewModel.tvSHowModel.selectedEpisodeItem

        if (!(selectedTvShow?.isWithSeason ?: false)) rowTvShowSeasonSingleRowLayout?.visibility = View.GONE

        playCurrentEpisodeOrTrailerWithPlayerRefresh(selectedEpisode)

        val showImage = selectedTvShow?.let {
            selectedTvShow.portraitImageUrl ?: selectedTvShow.landscapeImageUrl ?: selectedTvShow.backgroundImageUrl
        }

        // The !! requires an attached context to read the corner radius.
        val multiTransformationList = arrayListOf(FitCenter(),
                RoundedCornersTransformation(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)!!, 0, RoundedCornersTransformation.CornerType.ALL))

        val transformation = MultiTransformation(multiTransformationList)
        mediaControlDrawer?.let { drawer ->
            if (showImage != null) {
                GlideApp.with(drawer.descriptionLeftImgView!!)
                        .load(showImage)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .error(R.drawable.no_logo_vod)
                        .placeholder(R.drawable.no_logo_vod)
                        .into(drawer.descriptionLeftImgView!!)
            } else {
                GlideApp.with(drawer.descriptionLeftImgView!!)
                        .load(R.drawable.no_logo_vod)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(drawer.descriptionLeftImgView!!)
            }
            drawer.descriptionLeftImgView?.visibility = View.VISIBLE
            drawer.showMediaControl()
        }
    }

    /**
     * The row layouts are released with the view, while the adapters stay until setUp*Grid
     * replaces them on the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rowTvShowEpisodesSingleRowLayout = null
        rowTvShowSeasonSingleRowLayout = null
    }

    /**
     * The MediaDataHolder asks the controller on every call, so the drawer always sees the current
     * media condition. The debug flag is read once when the drawer is built, but the QA listener
     * checks it again for each message.
     */
    private fun initMediaDrawer(controlContainer: ViewGroup) {
        mediaControlDrawer = MediaControlDrawer(
                controlContainer,
                object : MediaDataHolder {
                    override fun getCurrentMediaCondition(): MediaDataCondition? {
                        return mediaFragment?.controller?.getCurrentMediaCondition()
                    }
                },
                MediaControlDrawer.MediaControlFeatureMode.ON_DEMAND,
                viewFabric.stbBaseViewPainter,
                mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false
        )

        mediaFragment?.setQADebugListener(object : QADebugMediaEventListener {
            override fun onDebugMediaEvent(msg: String, color: Int?) {
                if (mediaFragment?.provideViewModel()?.showDebugViewInPlayer() == true) {
                    mediaControlDrawer?.qaLogText(msg, color)
                }
            }
        })

        // Key events from the fragment's root layout go to the drawer's default dispatch listener.
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(mediaControlDrawer?.defaultParentDispatchKeyListener)
        mediaControlDrawer?.setProgrammesContainerVisibility(true)
        mediaControlDrawer?.setControlEventListener(controlEventListener)
        mediaControlDrawer?.setMediaControlDrawerStateListener(mediaControlDrawerStateListener)
        controlContainer.addView(mediaControlDrawer?.getGloabalFrame())

        // The info block is inflated without attaching and then added to the description
        // container; its two text views are the ones changeShowNameNameOnControl fills.
        val tvShowInfoContainer = LayoutInflater.from(controlContainer.context).inflate(R.layout.stb_tvshow_player_info_block,
                mediaControlDrawer?.descriptionContainer, false)

        showNameTextView = tvShowInfoContainer.findViewById(R.id.stb_tv_show_player_info_bar_episode_name)
        showDescriptionTextView = tvShowInfoContainer.findViewById(R.id.stb_tv_show_player_info_bar_episode_description)

        mediaControlDrawer?.descriptionContainer?.addView(tvShowInfoContainer)
    }

    /**
     * The season presenter gets the DPAD-down key listener, the shared painter and the
     * isSeasonSelected predicate. Clicks on the row go to tvShowSeasonItemViewClickedListener.
     */
    private fun setUpSeasonGrid(gridsContainer: ViewGroup?) {
        val seasonItemPresenter = StbTvShowSeasonItemPresenter(seasonsItemKeyListener, itemPainter, isSeasonSelected, true)
        // empty season used as the adapter's list stub
        seasonPagingAdapter = StbTvShowPagingAdapter(seasonItemPresenter, TvShowSeason(name = "", id = 0), viewLifecycleOwner.lifecycleScope)

        rowTvShowSeasonSingleRowLayout = buildSeasonsRowGridWithoutShadow(
                seasonPagingAdapter!!,
                0,
                requireContext())

        rowTvShowSeasonSingleRowLayout?.let {
            gridsContainer?.addView(it)
        }

        rowTvShowSeasonSingleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(tvShowSeasonItemViewClickedListener)
    }

    private fun setUpEpisodesGrid(gridsContainer: ViewGroup?) {
        val episodeItemPresenter = StbTvShowEpisodeItemPresenter(episodesItemKeyListener, itemPainter, isEpisodeSelected, true)

        // empty episode used as the adapter's list stub
        episodesPagingAdapter = StbTvShowPagingAdapter(episodeItemPresenter, TvShowEpisode(name = "", id = 0), viewLifecycleOwner.lifecycleScope)
        rowTvShowEpisodesSingleRowLayout = buildEpisodeRowGrid(
                episodesPagingAdapter!!,
                0,
                requireContext())


        rowTvShowEpisodesSingleRowLayout?.let {
            gridsContainer?.addView(it)
        }

        rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(tvShowEpisodeItemViewSelectedListener)

        // A sample episode item is measured with a zero spec, which is MeasureSpec.UNSPECIFIED, so
        // the row height becomes the item's natural height.
        val inflatedView = LayoutInflater.from(requireContext()).inflate(R.layout.stb_tv_show_player_episode_item,
                rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.viewHolder?.gridView, false)

        inflatedView.measure(0, 0)
        rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.viewHolder?.gridView?.setRowHeight(inflatedView.measuredHeight)
    }

    /**
     * The previous holder is cleared before the next one is highlighted; a null holder is ignored.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setHoveredState(false, prevHolder)
        setHoveredState(true, nextHolder)
    }

    /**
     * Restores the grid selection to the model's season and episode and skips any item the
     * adapters do not contain (-1).
     */
    override fun onResume() {
        super.onResume()

        viewModel.tvSHowModel.selectedSeasonItem?.let {
            val indexOfSeason = seasonPagingAdapter!!.getItemPosition(it)
            if (indexOfSeason != -1) {
                rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(indexOfSeason)
            }
        }

        viewModel.tvSHowModel.selectedEpisodeItem?.let {
            val indexOfEpisode = episodesPagingAdapter!!.getItemPosition(it)
            if (indexOfEpisode != -1) {
                rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(indexOfEpisode)
            }
        }
    }

    /**
     * Only for launcher builds after an activity restore: playback starts paused once, and then
     * the flag is cleared.
     */
    override fun onRefreshScreenData() {
        super.onRefreshScreenData()
        val appSystemProvider = context?.applicationContext as AppTordanor
        if (appSystemProvider.appSystemProvider.isLauncher() && isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
            isActivityRestored = false
        }
    }

    /**
     * A one-shot skip: after a paging emission the first call returns false and re-arms the flag,
     * and later calls defer to the base class.
     */
    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        return if (!checkLatestRefreshSessionTime) {
            checkLatestRefreshSessionTime = true
            false
        } else super.isNeedToCheckLatestRefreshSessionTime()
    }

    /**
     * Updates the texts and clears the time label only; playback itself starts from the URL flow.
     */
    private fun playCurrentEpisodeOrTrailerWithPlayerRefresh(showEpisode: TvShowEpisode?) {
        SPlog.d("Player", " playCurrentEpisodeOrTrailerWithPlayerRefresh currentPosition " + showEpisode?.latestPosition + " ")

        changeShowNameNameOnControl(showEpisode)

        mediaControlDrawer?.clearTimeLabel()

    }

    /**
     * For a trailer, trailerNoteFormat is filled with the show name and the show's description is
     * used; otherwise the episode's name and description are shown, falling back to
     * defaultDescriptionText.
     */
    private fun changeShowNameNameOnControl(showEpisode: TvShowEpisode?) {
        if (viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            showNameTextView?.text = String.format(trailerNoteFormat, viewModel.tvSHowModel.selectedTvShowItem?.name)
            showDescriptionTextView?.text = viewModel.tvSHowModel.selectedTvShowItem?.description ?: defaultDescriptionText
        } else {
            showNameTextView?.text = showEpisode?.name ?: defaultDescriptionText
            showDescriptionTextView?.text = showEpisode?.description ?: defaultDescriptionText
        }
    }

    private fun switchSelectedSeason(season: TvShowSeason) {
        viewModel.onAction(TvShowAction.SelectTvShowSeason(season))
    }

    /**
     * Prefers the model's season and falls back to the first item. SelectTvShowSeason is
     * dispatched even when the season is unchanged. The holder is null when the item is not laid
     * out, and then nothing is hovered.
     */
    internal fun setupSeasonsItemsState(itemAtFront: TvShowSeason) {
        val selectedSeasonItem = viewModel.tvSHowModel.selectedSeasonItem ?: itemAtFront
        switchSelectedSeason(selectedSeasonItem)
        val indexToSelect = seasonPagingAdapter!!.getItemPosition(selectedSeasonItem)
        val itemViewHolder = rowTvShowSeasonSingleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(indexToSelect)
        itemViewHolder?.view?.isHovered = true
        (itemViewHolder as? StbTvShowSeasonItemPresenter.ViewHolder)?.nameView?.isHovered = true
    }

    internal fun setupNoSeasonsItemsState() {
    }

    /**
     * Acts only when no episode is selected and no trailer is playing. The first call in a view
     * selects the front item, which starts the URL flow, and the item is hovered on every such
     * call.
     */
    internal fun setupEpisodesItemsState(itemAtFront: TvShowEpisode) {
        if (viewModel.tvSHowModel.selectedEpisodeItem == null
                && !viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            val indexToSelect = episodesPagingAdapter!!.getItemPosition(itemAtFront)

            val viewHolder = rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(indexToSelect)

            if (!isInitialUrlLoaded) {
                isInitialUrlLoaded = true
                selectEpisodeAction(itemAtFront)
            }
            setHoveredState(true, viewHolder)
        }
    }

    internal fun setupNoEpisodeItemsState() {
    }

    private fun selectEpisodeAction(newEpisodeItem: TvShowEpisode) {
        viewModel.onAction(TvShowAction.SelectTvShowEpisode(newEpisodeItem))
    }

    /**
     * Season and episode holders have different child views to highlight; any other holder type,
     * and null, is ignored.
     */
    private fun setHoveredState(isHovered: Boolean, holder: Presenter.ViewHolder?) {
        when (holder) {
            is StbTvShowSeasonItemPresenter.ViewHolder -> {
                holder.view?.isHovered = isHovered
                holder.nameView?.isHovered = isHovered
                holder.releaseDate?.isHovered = isHovered
            }
            is StbTvShowEpisodeItemPresenter.ViewHolder -> {
                holder.view?.isHovered = isHovered
                holder.nameView?.isHovered = isHovered
                holder.lengthView?.isHovered = isHovered
                holder.resolutionView?.isHovered = isHovered
                holder.releaseView?.isHovered = isHovered
            }
        }
    }

    private val onBackClickListener = View.OnClickListener {
        onBack()
    }

    /**
     * The item is cast directly to TvShowSeason, so this listener belongs only on the season row.
     * The previous selection's holder is null when it is off screen, and then only the clicked
     * item changes.
     */
    private val tvShowSeasonItemViewClickedListener =
            BaseOnItemViewClickedListener<Any> { viewHolder, item: Any?, _, _ ->

                val select = viewModel.tvSHowModel.selectedSeasonItem
                val prevHolder = select?.let {
                    rowTvShowSeasonSingleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(
                            seasonPagingAdapter!!.getItemPosition(select))
                }
                setHovered(prevHolder, viewHolder)

                val selectedSeason = item as TvShowSeason
                switchSelectedSeason(selectedSeason)
            }

    /**
     * Like moveToNext, a click resets track choices and drawer settings before the clicked episode
     * is dispatched.
     */
    private val tvShowEpisodeItemViewSelectedListener =
            BaseOnItemViewClickedListener<Any> { viewHolder, item: Any?,
                                                 _, _ ->

                val select = viewModel.tvSHowModel.selectedEpisodeItem
                val prevHolder = select?.let {
                    rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(
                            episodesPagingAdapter!!.getItemPosition(select))
                }

                mediaFragment?.clearTrackSelectionValues()
                mediaControlDrawer?.setUpDefaultSettingsValues()

                setHovered(prevHolder, viewHolder)

                val selectedEpisodeItem = item as TvShowEpisode

                selectEpisodeAction(selectedEpisodeItem)
            }

    /**
     * DPAD down is consumed while the episode adapter is null or empty, so focus stays on the
     * seasons; with 3 episodes it returns false and focus moves down.
     */
    private val seasonsItemKeyListener = View.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (episodesPagingAdapter?.size() ?: 0 <= 0) {

                return@OnKeyListener true // consume event to not navigate down by this key

            } else return@OnKeyListener false
        } else return@OnKeyListener false
    }
    /**
     * Never consumes keys, so default grid navigation applies to episodes.
     */
    private val episodesItemKeyListener = View.OnKeyListener { _, _, _ ->
        return@OnKeyListener false
    }

    /**
     * Maps the holder's view to its containing grid item, then to an adapter position, then
     * compares ids with the model's episode. A view that is not in the grid gives -1 and the
     * result is false.
     */
    private val isEpisodeSelected = { holder: Presenter.ViewHolder? ->
        val view = holder?.view
        val itemContainer = view?.let {
            rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(view)
        }
        val itemPosition = itemContainer?.let {
            rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(it)
        } ?: -1
        if (itemPosition != -1) {
            val episodeItem = episodesPagingAdapter?.get(itemPosition)
            episodeItem?.id == viewModel.tvSHowModel.selectedEpisodeItem?.id
        } else {
            false
        }
    }

    /**
     * Same lookup for the season row, comparing the item's id with the model's selected season.
     */
    private val isSeasonSelected = { holder: Presenter.ViewHolder? ->
        val view = holder?.view
        val itemContainer = view?.let {
            rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(view)
        }
        val itemPosition = itemContainer?.let {
            rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(it)
        } ?: -1
        if (itemPosition != -1) {
            val selectedSeasonItem = seasonPagingAdapter?.get(itemPosition)
            selectedSeasonItem?.id == viewModel.tvSHowModel.selectedSeasonItem?.id
        } else {
            false
        }
    }
}
