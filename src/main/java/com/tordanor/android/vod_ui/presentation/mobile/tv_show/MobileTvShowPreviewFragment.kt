/*
 * Drives a TV-show preview screen (poster, labels, season strip and episode list) and hosts the
 * embedded player it inherits from MobileBasePlayerFragment. Taps, swipes and player callbacks
 * become TvShowAction objects sent to viewModel.onAction. The view model answers through one
 * OnUiEventRefreshListener with TvShowEvent values that redraw the preview or player screen,
 * rebind the show views, open the player or route away. Selections and the global preview/player
 * state are read from viewModel.tvSHowModel, not kept here; the local exceptions are the tvShow
 * snapshot and the isNeedMoveToPlayer flag. Playing from the beginning first switches season, then
 * waits for episodes to load before the player opens. A MotionLayout start transition gates the
 * first doInitialize call when isPhone() is true.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowModel.GlobalTvShowModelState
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters.MobileTvShowEpisodeAdapter
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters.MobileTvShowSeasonAdapter
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowSeasonHolder
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.mobile.MobileBasePlayerFragment

import jp.wasabeef.glide.transformations.CropTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Most overrides are hooks the base player fragment calls for layout ids, views, cast metadata and
 * next/previous checks, and each one reads the current show, season or episode from
 * viewModel.tvSHowModel.
 */
class MobileTvShowPreviewFragment : MobileBasePlayerFragment<MobileTvShowViewModel>() {

    /**
     * Found only when the is_phone_less_then_600dp resource is true; otherwise it stays null and
     * every setTransition/transitionToEnd call through ?. does nothing, including the one that
     * would run runnable.
     */
    private var contentContainer: androidx.constraintlayout.motion.widget.MotionLayout? = null
    /**
     * Looked up on the same branch as contentContainer and given a swipe listener, so drags on the
     * info block also move the MotionLayout.
     */
    private var tvShowInfoContainer: View? = null

    //logo and description
    private var tvShowPoster: AppCompatImageView? = null
    /**
     * Looked up for both resource branches; when isPhone() is false, setupPosterView loads a
     * rounded background drawable into it if it is an AppCompatImageView.
     */
    private var tvShowPosterGradient: View? = null
    private var tvShowNameView: AppCompatTextView? = null
    /**
     * This view and the others down to tvShowDescriptionView are looked up only when
     * is_phone_less_then_600dp is false, so on the other branch they stay null and setupTabletInfo
     * and setupSeasonsAndEpisodesCount write nothing.
     */
    private var tvShowTypeContainerView: LinearLayout? = null
    private var tvShowReleaseYearView: AppCompatTextView? = null
    private var tvShowAgeRatingView: AppCompatTextView? = null
    private var tvShowStarsView: AppCompatTextView? = null
    private var tvShowDirectorsView: AppCompatTextView? = null
    private var tvShowDescriptionView: AppCompatTextView? = null

    /**
     * Click goes to onBackPressUp; it is also the only view whose swipe listener forwards taps by
     * id to the back action.
     */
    private var tvShowBackBtn: AppCompatTextView? = null
    private var tvShowInfoView: AppCompatImageView? = null
    /**
     * Holds the single label line built by getTvShowInfo, e.g. year and age rating joined by
     * ITEM_DIVIDER.
     */
    private var tvSHowLabels: AppCompatTextView? = null
    /**
     * Its icon is kept in step with tvShow.isFavorite by setupTvShowFavoriteView after each
     * toggle.
     */
    private var tvShowFavoriteButton: AppCompatImageButton? = null

    //season
    private var seasonsHeaderView: AppCompatTextView? = null
    private var seasonRecycle: RecyclerView? = null
    /**
     * Created in setUpSeasonGrid only when null and set back to null in onDestroyView, so each new
     * view gets a fresh adapter; internal visibility lets other code in the module reach it.
     */
    internal var seasonAdapter: MobileTvShowSeasonAdapter? = null
    private var tvShowSeasonCountView: AppCompatTextView? = null

    //episode
    private var episodesHeaderView: AppCompatTextView? = null
    /**
     * Its layout manager is replaced in setUpEpisodeGrid, and moveToNext/moveToPrevious scroll it
     * to the newly selected index.
     */
    internal var episodeRecycle: RecyclerView? = null
    /**
     * Recreated on every setUpEpisodeGrid call; currentListFromRecyclerAdapter reads its items
     * directly, so that list is null once onDestroyView clears this field.
     */
    internal var episodeAdapter: MobileTvShowEpisodeAdapter? = null

    //bottom buttons
    internal var tvShowPlayFromBeginBtn: AppCompatTextView? = null
    private var tvShowPlayTrailerBtn: AppCompatTextView? = null

    // other
    private var tvShowNoContentView: AppCompatTextView? = null

    /**
     * Inflated into the player control drawer by provideDescriptionViews; shows the episode name,
     * or the show name followed by trailerNote while a trailer URL was last requested.
     */
    private var descriptionControlShowEpisodeName: TextView? = null
    private var tvShowProgressView: ProgressBar? = null

    /**
     * Example: year 2019 and rating "16+" give the label "2019  •  16+" in getTvShowInfo.
     */
    private val ITEM_DIVIDER = "  •  "

    /**
     * Snapshot of selectedTvShowItem taken in onViewCreated. RefreshModelEvent passes its own show
     * to setupShowViews, but setupPosterView, setupTabletInfo, the dialogs and the favorite toggle
     * keep reading this field.
     */
    private var tvShow: TvShow? = null
    /**
     * Set only by moveToPlayerState when a season is passed; while true,
     * setupTvShowEpisodesItemsState selects the first loaded episode and the next
     * RefreshSelectedEpisodeEvent opens the player and clears it. Reset in onViewCreated and
     * onDestroyView so a pending request never survives a view.
     */
    private var isNeedMoveToPlayer = false
    /**
     * Fixed to TV_SHOW and returned by getPlayerType.
     */
    private val playerType: PlayerType = PlayerType.TV_SHOW

    /**
     * Shared by every OnSwipeTouchListener and by the episode list's fling listener: a swipe up
     * calls setupDownState and a swipe down calls setupUpState; horizontal swipes are ignored.
     */
    private val swipeListener = object : SwipeListener {
        override fun onSwipeUp() {
            setupDownState()
        }

        override fun onSwipeDown() {
            setupUpState()
        }

        override fun onSwipeRight() {}

        override fun onSwipeLeft() {}

        // Because the swipe listeners take over touch handling, a tap is turned back into a click
        // by matching the id given to the listener. A null id can only equal a branch whose button
        // is itself null, whose ?.callOnClick then does nothing, so listeners created with null
        // never click anything. Returning true always consumes the tap.
        override fun onSingleTap(id: Int?): Boolean {
            when (id) {
                tvShowPlayTrailerBtn?.id -> tvShowPlayTrailerBtn?.callOnClick()
                tvShowPlayFromBeginBtn?.id -> tvShowPlayFromBeginBtn?.callOnClick()
                tvShowFavoriteButton?.id -> tvShowFavoriteButton?.callOnClick()
                tvShowInfoView?.id -> tvShowInfoView?.callOnClick()
                tvShowBackBtn?.id -> tvShowBackBtn?.callOnClick()
                else -> {}
            }
            return true
        }
    }

    /**
     * Scoped to this fragment, so the same MobileTvShowViewModel instance is returned while the
     * fragment's ViewModelStore lives; viewModelFactory comes from the base class.
     */
    override fun provideViewModel(): MobileTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory)[MobileTvShowViewModel::class.java]
    }

    /**
     * Builds the manager through which the router forwards outside events: back presses go to
     * onBackPressUp and always report handled, and the cast callbacks are the base class's own.
     * Registration happens only if router is non-null.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : MediaOutSideEventManager {

            override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback = castRemoteStatusCallback
            override var castSessionManagerListener: SessionManagerListener<CastSession> = castRemoteSessionManagerListener

            override fun onBackPressed(): Boolean {
                onBackPressUp()
                return true
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            // After a restore the player controller is put into start-paused mode instead of
            // resuming playback on its own.
            override fun onRestored() {
                mediaFragment?.controller?.setStartPausedMode()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    @LayoutRes
    override fun provideLayoutId(): Int {
        return R.layout.mob_tv_show_preview_fragment
    }

    /**
     * Also passed into UpdateModelAction by moveToPlayerState and returned by the outside-event
     * manager as the current navigation item.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SHOW_PREVIEW
    }

    override fun getPlayerType(): PlayerType {
        return playerType
    }

    /**
     * Hands the base class the full-screen container, shutter and preloader from
     * mob_tv_show_preview_fragment; the ids must exist in that layout.
     */
    override fun provideMediaViews(root: View) {
        fullScreenMediaContainer = root.findViewById(R.id.mobile_tv_show_play_full_screen_container)
        shutter = root.findViewById(R.id.mobile_tv_show_player_video_shutter)
        preloader = root.findViewById(R.id.mobile_tv_show_player_video_preloader)
    }

    /**
     * Returns early when the drawer or its descriptionContainer is missing. The layout is inflated
     * with attachToRoot false and added explicitly, then the controller frame is re-constrained so
     * the description starts at the back button's end edge; the cast throws if controllerFrame is
     * not a ConstraintLayout.
     */
    override fun provideDescriptionViews(root: View) {
        val layout = mediaControlDrawer?.descriptionContainer ?: return
        val view = LayoutInflater.from(root.context).inflate(R.layout.mobile_tv_show_player_control_info, layout, false)
        descriptionControlShowEpisodeName = view.findViewById(R.id.mobile_tv_show_play_fragment_episode_name)
        layout.addView(view)

        viewModel.tvSHowModel.selectedTvShowItem?.portraitImageUrl

        mediaControlDrawer?.apply {
            val set = androidx.constraintlayout.widget.ConstraintSet()
            val controllerFrameView: ConstraintLayout =
                controllerFrame as ConstraintLayout
            // clone copies every existing constraint, so only the START link changes when the set
            // is applied back.
            set.clone(controllerFrameView)
            // The old START connection is cleared first so the new link to backBtn is the only
            // horizontal anchor on that side.
            set.clear(descriptionContainer.id, ConstraintSet.START)

            set.connect(descriptionContainer.id, ConstraintSet.START, backBtn.id, ConstraintSet.END)
            set.applyTo(controllerFrame as ConstraintLayout)
        }
    }

    /**
     * The base class gets the show's portrait image as the logo for the current item.
     */
    override fun getSelectItemLogoUrl(): String? {
        return viewModel.tvSHowModel.selectedTvShowItem?.portraitImageUrl
    }

    /**
     * Reads the latest value already held by the player LiveData; it is null until the view model
     * has published a playback result.
     */
    override fun getPlaybackUrlDirectly(): String? {
        return (viewModel as MobileTvShowViewModel).linkTVShowPlayerLiveData().value?.playbackUrl
    }

    /**
     * The player is considered enabled only while the global model state is PLAYER; PREVIEW or any
     * other state returns false.
     */
    override fun isPlayerEnable(): Boolean {
        return viewModel.tvSHowModel.tvShowGlobalState is GlobalTvShowModelState.PLAYER
    }

    /**
     * Cast metadata, like the two getters below, is read from the current season and episode
     * selection and is null when nothing is selected.
     */
    override fun getCastEpisodeNumber(): String? {
        return viewModel.tvSHowModel.selectedEpisodeItem?.displayNumber
    }

    override fun getCastSubtitle(): String? {
        return viewModel.tvSHowModel.selectedEpisodeItem?.name
    }

    override fun getCastSeasonNumber(): String? {
        return viewModel.tvSHowModel.selectedSeasonItem?.displayNumber
    }

    override fun isSelectItemExist(): Boolean {
        return viewModel.tvSHowModel.selectedEpisodeItem != null
    }

    /**
     * True when the URL last requested through the model was the trailer, which also switches the
     * drawer label to show name plus trailerNote.
     */
    override fun isItemTrailer(): Boolean {
        return viewModel.tvSHowModel.isLastRequestetUrlTrailer
    }

    /**
     * Looks up the selected episode by id in the adapter's items. Example: five items with the
     * selection at index 3 gives 3 < 4, so true; at index 4, 4 < 4 is false; an id not in the list
     * gives -1 and false; no selection gives false.
     */
    override fun isNextItemEnable(): Boolean {
        viewModel.tvSHowModel.selectedEpisodeItem?.let { selectedEpisodeItem ->
            var selectedIndex = -1
            val applicantsFullList = currentListFromRecyclerAdapter
            if (applicantsFullList != null) {
                selectedIndex = applicantsFullList.indexOfFirst { it != null && it.id == selectedEpisodeItem.id }
            }

            if (selectedIndex != -1 && selectedIndex < (currentListFromRecyclerAdapter?.size?.minus(1)
                    ?: -1)
            ) {
                return true
            }
            return false
        }
        return false
    }

    /**
     * Only the index matters: any index above 0 enables previous, while 0, an id not in the list
     * or no selection gives false.
     */
    override fun isPrevItemEnable(): Boolean {
        viewModel.tvSHowModel.selectedEpisodeItem?.let { selectedEpisodeItem ->
            var selectedIndex = -1
            if (currentListFromRecyclerAdapter != null) {
                selectedIndex = currentListFromRecyclerAdapter!!.indexOfFirst { it != null && it.id == selectedEpisodeItem.id }
            }

            return if (selectedIndex > 0) {
                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * Falls back to an empty string so the title is never null.
     */
    override fun getMediaTitle(): String {
        return viewModel.tvSHowModel.selectedTvShowItem?.name ?: ""
    }

    /**
     * Resume point of the selected episode, null when no episode is selected.
     */
    override fun getLatestPosition(): Long? {
        return viewModel.tvSHowModel.selectedEpisodeItem?.latestPosition
    }

    override fun getSubTitle(): String? {
        return viewModel.tvSHowModel.selectedEpisodeItem?.name
    }

    /**
     * -1 is returned when no show is selected.
     */
    override fun getItemId(): Int {
        return viewModel.tvSHowModel.selectedTvShowItem?.id ?: -1
    }

    override fun getSelectedSeasonId(): Int? {
        return viewModel.tvSHowModel.selectedSeasonItem?.id
    }

    override fun getSelectedEpisodeId(): Int? {
        return viewModel.tvSHowModel.selectedEpisodeItem?.id
    }

    /**
     * Re-enters the player with the current episode and trailer flag; passing no season makes
     * moveToPlayerState send UpdateModelAction right away instead of waiting for a season switch.
     */
    override fun onFullScreen() {
        moveToPlayerState(
            viewModel.tvSHowModel.selectedEpisodeItem,
            viewModel.tvSHowModel.isLastRequestetUrlTrailer,
            false,
            null)
    }

    /**
     * Leaving full screen is handled exactly like a back press, including saving progress while in
     * PLAYER state.
     */
    override fun onSmallScreen() {
        onBackPressUp()
    }

    /**
     * Packages the current show, episode and season with the duration, position and finished flag
     * into one UpdateWatchedData action; null selections and null numbers are forwarded unchanged.
     */
    override fun updatePlayingPositionEvent(
        currentPositionParam: Long?,
        videoDurationParam: Long?,
        isVideoFinished: Boolean
    ) {
        val currentEpisode = viewModel.tvSHowModel.selectedEpisodeItem
        val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
        val currentSeason = viewModel.tvSHowModel.selectedSeasonItem

        viewModel.onAction(
            TvShowAction.UpdateWatchedData(
                currentTvShow,
                currentEpisode,
                currentSeason,
                videoDurationParam,
                currentPositionParam,
                isVideoFinished))

    }

    /**
     * isNewUrlNeed is not read; every call sends the same RequestUrlAction and the result comes
     * back through linkTVShowPlayerLiveData.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(TvShowAction.RequestUrlAction)
    }

    /**
     * Example: five items, selection at index 2: 3 >= 5 is false, so the list scrolls to 3 and
     * item 3 becomes selected. At index 4, 5 >= 5 stops the move. A null entry at the next index
     * still scrolls but getOrNull yields null, so the selection stays.
     */
    override fun moveToNext() {
        viewModel.tvSHowModel.selectedEpisodeItem?.let { selectedEpisodeItem ->
            var selectedIndex = -1
            val applicantsFullList = currentListFromRecyclerAdapter
            if (applicantsFullList != null) {
                selectedIndex = applicantsFullList.indexOfFirst { it != null && it.id == selectedEpisodeItem.id }
            }

            if (selectedIndex != -1 && !(selectedIndex + 1 >= (currentListFromRecyclerAdapter?.size
                    ?: -1))
            ) {
                episodeRecycle?.scrollToPosition(selectedIndex + 1)
                val nextItem = currentListFromRecyclerAdapter?.getOrNull(selectedIndex + 1)
                nextItem?.let {
                    switchSelectedEpisode(it)
                }
            }
        }
    }

    /**
     * Mirrors moveToNext: index 0 or an unknown id does nothing; otherwise the list scrolls to the
     * previous index and that entry is selected if it is not null.
     */
    override fun moveToPrevious() {
        viewModel.tvSHowModel.selectedEpisodeItem?.let { selectedEpisodeItem ->
            var selectedIndex = -1
            if (currentListFromRecyclerAdapter != null) {
                selectedIndex = currentListFromRecyclerAdapter!!.indexOfFirst { it != null && it.id == selectedEpisodeItem.id }
            }

            if (selectedIndex > 0) {
                episodeRecycle?.scrollToPosition(selectedIndex - 1)
                val item = currentListFromRecyclerAdapter?.getOrNull(selectedIndex - 1)
                item?.let {
                    switchSelectedEpisode(it)
                }
            }
        }
    }

    /**
     * Each cast in the chain throws if the application is not AppTordanor or its components
     * differ, so the fragment must run under that application.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(
            this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Base-class field appended to the show name wherever the trailer label is shown.
        trailerNote = getString(R.string.tv_show_player_trailer_note)

        // Clears any pending play-from-beginning request so events for the new view cannot open
        // the player on their own.
        isNeedMoveToPlayer = false
        val lastActiveTvShow = viewModel.tvSHowModel.selectedTvShowItem
        tvShow = viewModel.tvSHowModel.selectedTvShowItem

        tvShowProgressView?.visibility = View.VISIBLE

        // Must run before the following setup calls, which all read the view fields assigned here.
        initViews()
        // Season and episode sections start hidden; the setupTvShow*ItemsState methods reveal them
        // once data arrives.
        setAllViewsInvisible()

        setupViews()
        setUpSeasonGrid()
        setUpEpisodeGrid(tvShow?.isWithSeason ?: false)
        // Picks the player or preview drawing from the current global state, so a view recreated
        // while in PLAYER state redraws the player immediately.
        setUpPlayerScreen(view)

        setupSeasonsAndEpisodesCount()

        setupStartState(lastActiveTvShow)
        // The only channel from the view model to this screen; it handles screen refreshes, full
        // model refreshes and selected-episode changes, and ignores every other event.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when {
                    // The event value names the target screen: preview and player are redrawn in
                    // place, any other value leaves this feature.
                    event is TvShowEvent.RefreshScreenEvent -> {
                        when (event.value) {
                            NavigationItems.TV_SHOW_PREVIEW -> {
                                drawPreviewScreen()
                            }
                            NavigationItems.TV_SHOW_PLAYER -> {
                                SPlog.d(
                                    "MobileTvShowPlayerFr",
                                    " MobileTvShowPlayerFr observe global state TvShowModel.GlobalTvShowModelState.PLAYER")

                                // drawPlayerScreen runs before the URL request so the full-screen
                                // layout is in place when urlHandler receives the result from the
                                // observed LiveData.
                                drawPlayerScreen()
                                viewModel.onAction(TvShowAction.RequestUrlAction)
                            }
                            else -> {
                                // When the is_phone_less_then_600dp resource is true, orientation
                                // is forced back to portrait before leaving, and full screen is
                                // cleared if the activity supports it.
                                val isPhone = resources.getBoolean(R.bool.is_phone_less_then_600dp)
                                if (isPhone && activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                    activity?.requestedOrientation =
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }

                                (activity as? FullScreenSetter)?.clearFullScreen()

                                // Posted so routing happens after the current event finishes; the
                                // listener is detached first so no further view-model event
                                // reaches this fragment during or after the move.
                                view.post {
                                    viewModel.setUiActionChangeListener(null)
                                    setGoingAnotherFeature(false)
                                    router?.showNavigationMenu()
                                    router?.moveTo((event as TvShowEvent.RefreshScreenEvent).value,
                                        false)
                                }
                            }
                        }
                    }
                    // Carries a whole new model: a PLAYER state triggers a URL request, the show
                    // views are rebound, and SelectTvShowAction is sent for the model's selected
                    // show with true.
                    event is TvShowEvent.RefreshModelEvent -> {
                        SPlog.d("Player",
                            " viewModel.tvSHowModel.getTvShowGlobalState() ${viewModel.tvSHowModel.tvShowGlobalState} ")
                        if (event.model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                            viewModel.onAction(TvShowAction.RequestUrlAction)
                        }

                        event.model.selectedTvShowItem?.let {
                            setupShowViews(it)
                        }

                        viewModel.onAction(
                            TvShowAction.SelectTvShowAction(event.model.selectedTvShowItem, true))

                        // The view check matters because viewLifecycleOwner throws when no view
                        // exists, so an event arriving after onDestroyView skips observing.
                        this@MobileTvShowPreviewFragment.view?.let {
                            startObserve()
                        }
                    }
                    (event is TvShowEvent.RefreshSelectedEpisodeEvent) -> {
                        if (isNeedMoveToPlayer) {
                            isNeedMoveToPlayer = false
                            moveToPlayerState(event.newEpisode, false, false, null)
                        }
                    }
                }
            }
        })

        // When isPhone() is true, initial loading starts from runnable at the end of the start
        // transition; otherwise doInitialize runs here directly.
        if (isPhone()) {
            setupStartState(lastActiveTvShow)
        } else {
            doInitialize()
        }
    }

    /**
     * First argument is true for a search-sourced state or a cold start. Examples: cold start
     * gives (true, PREVIEW(DefaultType)); warm start from search gives (true, null); any other
     * warm start gives (false, null).
     */
    private fun doInitialize() {
        val tvShowGlobalState = viewModel.tvSHowModel.tvShowGlobalState
        var isColdStart = router?.isColdStart ?: false

        viewModel.doInitialAction(
            (tvShowGlobalState.type == SourceDataType.SearchType) || isColdStart,
            if (isColdStart) GlobalTvShowModelState.PREVIEW(SourceDataType.DefaultType) else null)
    }

    /**
     * Both subscriptions are bound to the view lifecycle. collectLatest cancels handling of the
     * previous paging value when a newer one arrives; a null paging flow means nothing is
     * collected. Each player result goes to urlHandler tagged as VOD statistics.
     */
    private fun startObserve() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem()?.collectLatest { pagingSource -> handlePagingSource(pagingSource) }
        }

        viewModel.linkTVShowPlayerLiveData().observe(viewLifecycleOwner) {
            urlHandler(it, MediaStatisticsType.VOD)
        }
    }

    /**
     * Extension on a nullable list: null and empty both give null, otherwise the first season.
     */
    internal fun List<TvShowSeason>?.getFirstSeason(): TvShowSeason? {
        return if (this.isNullOrEmpty()) null else this.first()
    }

    /**
     * The icon set depends on isPhone(): filled or empty label icons in one case, filled or empty
     * hearts in the other.
     */
    private fun setupTvShowFavoriteView(isFavorite: Boolean) {
        if (isFavorite) {
            tvShowFavoriteButton?.setImageResource(if (isPhone()) R.drawable.mobile_ic_favorite_label_full_new else R.drawable.mobile_ic_heart)
        } else {
            tvShowFavoriteButton?.setImageResource(if (isPhone()) R.drawable.mobile_ic_favorite_label_empty_new else R.drawable.mobile_ic_heart_empty)
        }
    }

    /**
     * Plain click listeners; when touch is taken by the swipe listeners, onSingleTap reaches these
     * same handlers through callOnClick.
     */
    private fun setupViews() {
        tvShowBackBtn?.setOnClickListener {
            onBackPressUp()
        }

        // Shows the info dialog for the snapshot in tvShow; the background is set after show() so
        // the dialog window exists and takes custom_theme_background_color.
        tvShowInfoView?.setOnClickListener {
            val dialog = DialogFactory.createTvShowInfoDialog(
                requireContext(),
                getLayoutInflater(),
                tvShow?.name,
                tvShow?.stars,
                tvShow?.directors,
                tvShow?.seasonCount,
                tvShow?.episodeCount,
                tvShow?.description,
                tvShow?.year.toString(),
                tvShow?.ageRatings)
            dialog.show()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }

        // Does nothing when tvShow is null. Otherwise the flag is flipped locally first, a
        // FAVORITE_ADDED or FAVORITE_REMOVED notification is queued with the show id and current
        // time, the icon is updated, and only then is UpdateFavoriteState sent.
        tvShowFavoriteButton?.setOnClickListener {
            tvShow?.let {
                it.isFavorite = !it.isFavorite
                NotificationEngine.addNotification(Notification(
                    if (it.isFavorite) NotificationType.FAVORITE_ADDED else NotificationType.FAVORITE_REMOVED,
                    getString(R.string.tv_show),
                    it.id.toString(),
                    System.currentTimeMillis()), false)
                setupTvShowFavoriteView(it.isFavorite)
                viewModel.onAction(
                    TvShowAction.UpdateFavoriteState(it, -1, false))

            }
        }

        tvShowPlayTrailerBtn?.setOnClickListener {
            moveToTrailerState()
        }

        tvShowPlayFromBeginBtn?.setOnClickListener {
            moveToPlayBeginState()
        }

    }

    /**
     * Kept as fields so the season adapter receives these callbacks once, when setUpSeasonGrid
     * creates it.
     */
    private val switchSeasonLambda: (item: TvShowSeason) -> Unit = { switchSelectedSeason(it) }
    private val isSeasonItemSelected = { item: RecyclerView.ViewHolder? -> isSeasonHolderSelectionLambda(item) }

    /**
     * Finds the adapter position of the holder that contains the pressed view; the position is -1
     * when the list is missing or the view is not inside a holder, and then no dialog opens.
     */
    private val episodeLongClick = View.OnLongClickListener { v ->
        val recyclerView: RecyclerView? = episodeRecycle
        val position =
            if (recyclerView == null) -1 else recyclerView.findContainingViewHolder(v)?.adapterPosition ?: -1

        var model: TvShowEpisode? = null
        if (position != -1) {
            if (position <= episodeAdapter!!.itemCount) {
                model = episodeAdapter?.items?.get(position)
            }
        }
        model?.let {
            // Episode length is formatted with the hour and minute tags and without seconds before
            // being shown in the info dialog.
            val dialog = DialogFactory.createTvShowEpisodeInfoDialog(
                requireContext(),
                getLayoutInflater(),
                it.name,
                it.stars,
                it.directors,
                it.description,
                DateFormatUtils.formServerVodLengthToDoganStyle(
                    it.length,
                    requireContext().getString(R.string.stb_vod_length_hour_tag),
                    requireContext().getString(R.string.stb_vod_length_minutes_tag),
                    isWithSeconds = false))
            dialog.show()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }
        // Returning true consumes the long press so no click follows it.
        return@OnLongClickListener true
    }

    /**
     * Same lookup as episodeLongClick but on the season list; the season dialog shows name, stars,
     * directors and description only.
     */
    private val seasonLongClick = View.OnLongClickListener { v ->
        val recyclerView: RecyclerView? = seasonRecycle
        val position =
            if (recyclerView == null) -1 else recyclerView.findContainingViewHolder(v)?.adapterPosition ?: -1

        var model: TvShowSeason? = null
        if (position != -1) {
            if (position <= seasonAdapter!!.itemCount) {
                model = seasonAdapter?.items?.get(position)
            }
        }
        model?.let {
            val dialog = DialogFactory.createTvShowSeasonInfoDialog(
                requireContext(),
                getLayoutInflater(),
                it.name,
                it.stars,
                it.directors,
                it.description)
            dialog.show()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }
        return@OnLongClickListener true
    }

    /**
     * Trailer playback goes straight to UpdateModelAction: no episode, trailer flag on and no
     * season.
     */
    private fun moveToTrailerState() {
        moveToPlayerState(null, true, false, null)
    }

    /**
     * Does nothing when the show is blocked by ACL; a null flag counts as not blocked. With both
     * lists empty the blocked-content dialog is shown. Example: a show with seasons S1 and S2
     * passes S1 and no episode, so moveToPlayerState switches to S1 and the player opens after its
     * episodes load. If the season list is empty, the first episode is passed and the player opens
     * at once.
     */
    private fun moveToPlayBeginState() {
        if (viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl != true) {
            val season = seasonAdapter?.items.getFirstSeason()
            val episode =
                episodeAdapter?.items?.let { if (it.isNullOrEmpty()) null else it[0] }

            if ((seasonAdapter?.items.isNullOrEmpty() && (episodeAdapter?.itemCount
                    ?: 0) <= 0)) {
                viewModel.tvSHowModel.selectedTvShowItem?.let {
                    DialogFactory.showContentBlocked(
                        it.name,
                        requireContext(),
                        getLayoutInflater(),
                        true)
                }
            } else {
                moveToPlayerState(
                    if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) null else episode,
                    false,
                    true,
                    season)
            }
        }
    }

    /**
     * Episode adapter click callback: a blocked show shows the blocked-content dialog, anything
     * else opens the player on the tapped episode with no season.
     */
    private val switchEpisode: (item: TvShowEpisode) -> Unit = { episode: TvShowEpisode ->
        if (viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl == true) {
            viewModel.tvSHowModel.selectedTvShowItem?.let {
                DialogFactory.showContentBlocked(
                    it.name,
                    requireContext(),
                    getLayoutInflater(),
                    true)
            }
        } else {
            moveToPlayerState(episode, false, false, null)
        }
    }

    /**
     * Rebinds from the show carried by the event, but setupPosterView and setupTabletInfo still
     * read the tvShow field.
     */
    private fun setupShowViews(tvShow: TvShow) {
        setupPosterView()

        tvShowNameView?.text = tvShow.name
        // isWithSeason must be false, not null, and episodeCount must be above 0; otherwise the
        // button keeps whatever visibility it already had.
        if (tvShow.isWithSeason == false && tvShow.episodeCount != null && (tvShow.episodeCount
                ?: 0) > 0
        ) {
            tvShowPlayFromBeginBtn?.visibility = View.VISIBLE
        }

        tvSHowLabels?.text = getTvShowInfo(tvShow, requireContext())

        setupTvShowFavoriteView(tvShow.isFavorite)

        // Only an explicit false hides the trailer button; true or null show it.
        if (tvShow.isTrailerExists == false) {
            tvShowPlayTrailerBtn?.visibility = View.GONE
        } else {
            tvShowPlayTrailerBtn?.visibility = View.VISIBLE
        }
        view?.let {
            if (it.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false) {
                setupTabletInfo()
            }
        }
    }

    /**
     * Uses view?.findViewById, so it only finds anything once the fragment view exists, which is
     * why onViewCreated calls it.
     */
    private fun initViews() {
        tvShowPoster = view?.findViewById(R.id.mobile_tv_show_poster)
        tvShowPosterGradient = view?.findViewById(R.id.mobile_tv_show_poster_gradient)
        tvShowBackBtn = view?.findViewById(R.id.mobile_tv_show_back_button)
        tvShowNameView = view?.findViewById(R.id.mob_tv_show_name_view)
        tvShowInfoView = view?.findViewById(R.id.mobile_tv_show_preview_info)
        tvSHowLabels = view?.findViewById(R.id.mobile_vod_preview_labels)
        episodeRecycle = view?.findViewById(R.id.mob_tv_show_preview_episode_recycle)
        tvShowPlayFromBeginBtn = view?.findViewById(R.id.mob_tv_show_preview_play_button)
        tvShowPlayTrailerBtn = view?.findViewById(R.id.mob_tv_show_preview_play_trailer_button)
        tvShowFavoriteButton = view?.findViewById(R.id.mob_tv_show_preview_play_favorite_button)
        tvShowNoContentView = view?.findViewById(R.id.mob_tv_show_preview_no_content)
        tvShowProgressView = view?.findViewById(R.id.mobile_tv_show_progress_bar)

        seasonsHeaderView = view?.findViewById(R.id.mobile_tv_show_preview_seasons_header)
        episodesHeaderView = view?.findViewById(R.id.mobile_tv_show_preview_episodes_header)

        if (view?.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false) {
            tvShowStarsView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_stars)
            tvShowDirectorsView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_directors)
            tvShowSeasonCountView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_season_count)
            tvShowTypeContainerView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_type_container)
            tvShowDescriptionView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_description)
            tvShowReleaseYearView = view?.findViewById(com.tordanor.android.base_ui.R.id.tv_show_info_dialog_release_year)
            tvShowAgeRatingView = view?.findViewById(com.tordanor.android.base_ui.R.id.tv_show_info_dialog_age_rating_year)
        } else {
            contentContainer = view?.findViewById(R.id.mobile_tv_show_preview_content_container_view)
            tvShowInfoContainer = view?.findViewById(R.id.mob_tv_show_info_container)

            // Each of these views consumes touches to detect swipes. Views given their own id
            // forward taps to their click listener through onSingleTap, while null-id areas only
            // react to swipes.
            tvShowPoster?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, null))
            tvShowBackBtn?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, tvShowBackBtn?.id))
            episodesHeaderView?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, null))
            seasonsHeaderView?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, null))
            tvShowInfoView?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, tvShowInfoView?.id))
            tvShowFavoriteButton?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, tvShowFavoriteButton?.id))
            tvShowPosterGradient?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, null))
            tvShowPlayFromBeginBtn?.setOnTouchListener(OnSwipeTouchListener(getContext(),
                swipeListener,
                tvShowPlayFromBeginBtn?.id))
            tvShowPlayTrailerBtn?.setOnTouchListener(OnSwipeTouchListener(getContext(),
                swipeListener,
                tvShowPlayTrailerBtn?.id))
            tvShowInfoContainer?.setOnTouchListener(
                OnSwipeTouchListener(getContext(), swipeListener, null))

            episodeRecycle?.layoutManager?.isItemPrefetchEnabled = true
            (episodeRecycle?.layoutManager as? LinearLayoutManager)?.initialPrefetchItemCount = 15
            // Keeps up to 15 scrolled-off episode views in the cache so they come back without
            // rebinding.
            episodeRecycle?.setItemViewCacheSize(15)
        }
    }

    /**
     * Stars are hidden when empty, while directors and description are simply left unchanged. A
     * year of 0 counts as missing, and the type container is shown only if the year or the age
     * rating is shown.
     */
    private fun setupTabletInfo() {
        //infoBlock
        if (!tvShow?.stars.isNullOrEmpty()) {
            tvShowStarsView?.text =
                context?.getString(com.tordanor.android.base_ui.R.string.movie_info_dialog_stars, tvShow?.stars)
        } else {
            tvShowStarsView?.visibility = View.GONE
        }
        if (!tvShow?.directors.isNullOrEmpty()) {
            tvShowDirectorsView?.text =
                context?.getString(com.tordanor.android.base_ui.R.string.movie_info_dialog_directors, tvShow?.directors)
        }
        if (!tvShow?.description.isNullOrEmpty()) {
            tvShowDescriptionView?.text = tvShow?.description
        }

        var isItemVisible = false
        if (tvShow?.year != null && tvShow?.year != 0) {
            tvShowReleaseYearView?.text = tvShow?.year.toString()
            tvShowReleaseYearView?.visibility = View.VISIBLE
            isItemVisible = true
        } else {
            tvShowReleaseYearView?.visibility = View.GONE
        }
        if (!tvShow?.ageRatings.isNullOrEmpty()) {
            tvShowAgeRatingView?.text = tvShow?.ageRatings
            tvShowAgeRatingView?.visibility = View.VISIBLE
            isItemVisible = true
        } else {
            tvShowAgeRatingView?.visibility = View.GONE
        }
        if (isItemVisible) {
            tvShowTypeContainerView?.visibility = View.VISIBLE
        } else {
            tvShowTypeContainerView?.visibility = View.GONE
        }
    }

    /**
     * Example: year 2019 and rating "12+" give "2019  •  12+"; no year gives "12+"; year 0 and no
     * rating give an empty string. The divider is added only when something precedes the rating.
     */
    private fun getTvShowInfo(tvShow: TvShow?, context: Context): String {
        var label = ""
        tvShow?.let {
            if (it.year != null && it.year != 0) {
                label += it.year
            }
            if (!it.ageRatings.isNullOrEmpty()) {
                if (label.isNotEmpty()) {
                    label += ITEM_DIVIDER
                }
                label += tvShow.ageRatings
            }
        }
        return label
    }

    /**
     * The preview screen is the base class's small-screen layout.
     */
    private fun drawPreviewScreen() {
        setupSmallScreen()
    }

    /**
     * Switches to full screen, then labels the drawer with the show name plus trailerNote for a
     * trailer, else the episode name or an empty string.
     */
    private fun drawPlayerScreen() {
        SPlog.d("MobileTvShowPlayerFr",
            "MobileTvShowPlayerFr drawPlayerScreen()   restore" + viewModel.tvSHowModel.selectedEpisodeItem?.latestPosition)

        setupFullScreen()

        descriptionControlShowEpisodeName?.text =
            if (viewModel.tvSHowModel.isLastRequestetUrlTrailer) "${viewModel.tvSHowModel.selectedTvShowItem?.name ?: ""}$trailerNote" else viewModel.tvSHowModel.selectedEpisodeItem?.name ?: ""
    }

    private fun setUpPlayerScreen(root: View) {
        if (viewModel.tvSHowModel.tvShowGlobalState is GlobalTvShowModelState.PLAYER) {
            drawPlayerScreen()
        } else {
            drawPreviewScreen()
        }
    }

    /**
     * With a season given, the player is not opened yet: the flag is set and the season switched,
     * and the player opens when RefreshSelectedEpisodeEvent arrives after its episodes load.
     * Otherwise UpdateModelAction moves the model to PLAYER with the current source type. In that
     * branch firstSeason is always null, so isNeededPlayFromBegin true sends a null season and
     * false sends the current selectedSeasonItem.
     */
    private fun moveToPlayerState(
        episode: TvShowEpisode?,
        isTrailerActive: Boolean,
        isNeededPlayFromBegin: Boolean,
        firstSeason: TvShowSeason?) {
        if (firstSeason != null) {
            val selectedSeasonItem = firstSeason
            isNeedMoveToPlayer = true
            switchSelectedSeason(selectedSeasonItem)

            //wait data
        } else {
            with(viewModel.tvSHowModel) {
                viewModel.onAction(
                    TvShowAction.UpdateModelAction(
                        GlobalTvShowModelState.PLAYER(tvShowGlobalState.type),
                        episode,
                        this.selectedTvShowItem,
                        if (isNeededPlayFromBegin) firstSeason else selectedSeasonItem,
                        false,
                        tvShowSearchString,
                        fragmentNavigationItemIdentification,
                        isTrailerActive,
                        selectedMainCategory,
                        selectedSubCategory))
            }
        }
    }

    /**
     * In PLAYER state, the position and duration from the drawer (0 when unavailable) and the
     * current time go into VodProgressDto in the order duration, position, time; in any other
     * state the back action carries null.
     */
    private fun onBackPressUp() {
        if (viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
            val currentPosition: Long = mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.currentPosition ?: 0
            val videoDuration: Long = mediaControlDrawer?.mediaDataHolder?.currentMediaCondition?.duration ?: 0

            viewModel.onAction(TvShowAction.OnBackAction(VodProgressDto(videoDuration,
                currentPosition,
                System.currentTimeMillis())))
        } else {
            viewModel.onAction(TvShowAction.OnBackAction(null))
        }
    }

    // episodes and seasons recycle views logic
    private val currentListFromRecyclerAdapter: List<TvShowEpisode?>?
        get() = episodeAdapter?.items

    /**
     * Posted so the poster is measured before its width and height go into the top crop; both
     * would be 0 before layout. When isPhone() is false, a rounded center crop, the background
     * image URL and the horizontal placeholder are used instead, and the error request uses the
     * same options.
     */
    private fun setupPosterView() {
        requireView().post {
            var options = RequestOptions.bitmapTransform(CropTransformation(tvShowPoster?.width
                ?: 0, tvShowPoster?.height ?: 0, CropTransformation.CropType.TOP))
            var defPlaceholder =
                requireContext().getResIdFromAttribute(R.attr.custom_theme_vod_logo)
            var loadUrl = tvShow?.portraitImageUrl
            var optionWithError: RequestOptions? =
                RequestOptions.bitmapTransform(MultiTransformation(CenterCrop()))
            if (!isPhone()) {
                options = RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCornersTransformation(
                            this@MobileTvShowPreviewFragment.resources.getDimensionPixelSize(
                                R.dimen.radius_card_buttons_rows_10px_10dp),
                            0,
                            RoundedCornersTransformation.CornerType.ALL)))
                defPlaceholder = requireContext().getResIdFromAttribute(
                    R.attr.tv_no_logo_vod_horizontal)
                loadUrl = tvShow?.backgroundImageUrl
                optionWithError = options
            }
            GlideHelper.loadImage(
                DrawableImageViewTarget(tvShowPoster),
                loadUrl,
                false,
                options,
                defPlaceholder,
                optionWithError,
                null,
                null,
                null)
        }
        // The gradient overlay receives the same corner radius as the poster, but only if that
        // view is an AppCompatImageView.
        if (!isPhone()) {
            val view = tvShowPosterGradient
            if (view is AppCompatImageView) {
                GlideApp.with(view)
                    .load(R.drawable.mob_tv_show_preview_poster_bg)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCornersTransformation(
                                this@MobileTvShowPreviewFragment.resources.getDimensionPixelSize(
                                    R.dimen.radius_card_buttons_rows_10px_10dp),
                                0,
                                RoundedCornersTransformation.CornerType.ALL)))
                    .into(view)
            }
        }
    }

    /**
     * The season strip scrolls horizontally; the 10dp start padding with clipToPadding off insets
     * the first item while letting items scroll under the padding. When isPhone() is true,
     * onSingleTap has no branch for this list's id, so taps on it only go through the swipe
     * listener's swipe handling.
     */
    private fun setUpSeasonGrid() {
        if (seasonAdapter == null) {
            seasonAdapter = MobileTvShowSeasonAdapter(
                switchSeasonLambda,
                isSeasonItemSelected, viewLifecycleOwner.lifecycleScope)
        }

        seasonAdapter?.setPainter(viewFabric.mobBaseViewPainter)
        seasonAdapter?.setLongClick(seasonLongClick)

        seasonRecycle =
            view?.findViewById(R.id.mob_tv_show_preview_season_recycle)
        if (seasonRecycle != null) {
            seasonRecycle?.layoutManager =
                LinearLayoutManager(activity?.baseContext, LinearLayoutManager.HORIZONTAL, false)
        }

        seasonRecycle?.setPadding(this.resources.getDimensionPixelSize(R.dimen.margin_10dp),
            0,
            0,
            0)
        seasonRecycle?.clipToPadding = false

        tvShowProgressView?.visibility = View.VISIBLE

        seasonRecycle?.adapter = seasonAdapter
        if (isPhone()) seasonRecycle?.setOnTouchListener(OnSwipeTouchListener(requireContext(),
            swipeListener,
            seasonRecycle?.id))
    }

    /**
     * Used by the season adapter to decide highlighting when a holder binds: the item at the
     * holder's position is compared by id with the model's selected season; position -1 gives
     * false.
     */
    private fun isSeasonHolderSelectionLambda(item: RecyclerView.ViewHolder?): Boolean {
        val position: Int = item?.adapterPosition ?: -1
        return if (position != -1) {
            val seasonItem = seasonAdapter?.items?.get(position)
            seasonItem?.id == viewModel.tvSHowModel.selectedSeasonItem?.id
        } else {
            false
        }
    }

    /**
     * Returns null when there is no adapter or the holder at that position is not currently laid
     * out, so only on-screen holders get updated.
     */
    private fun getSeasonHolderByItem(model: TvShowSeason): RecyclerView.ViewHolder? {
        val position =
            seasonAdapter?.items?.indexOfFirst { it?.id == model.id && it != null }
        return position?.let { seasonRecycle?.findViewHolderForAdapterPosition(it) }
    }

    /**
     * A new episode adapter is built on every call. Top and 60dp bottom padding with clipToPadding
     * off let the last episode scroll clear of the bottom edge.
     */
    private fun setUpEpisodeGrid(isWithSeason: Boolean) {
        episodeAdapter = MobileTvShowEpisodeAdapter(switchEpisode, viewLifecycleOwner.lifecycleScope)
        episodeAdapter?.setPainter(viewFabric.mobBaseViewPainter)

        episodeAdapter?.setPosterUrl(tvShow?.landscapeImageUrl)
        episodeAdapter?.setLongClick(episodeLongClick)

        episodeRecycle?.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        }

        episodeRecycle?.setPadding(
            0,
            this.resources.getDimensionPixelSize(R.dimen.margin_10dp),
            0,
            this.resources.getDimensionPixelSize(R.dimen.margin_60dp))
        episodeRecycle?.clipToPadding = false

        episodeRecycle?.adapter = episodeAdapter

        if (isPhone()) {
            // A downward fling (negative velocityY) with the first item fully visible collapses
            // the layout and returns false, so the list still flings. An upward fling while the
            // container is in either start state expands it and returns true, consuming the fling
            // so the list does not scroll.
            episodeRecycle?.onFlingListener = object : RecyclerView.OnFlingListener() {
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    val firstPos =
                        (episodeRecycle?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                    if (velocityY < 0 && firstPos == 0) {
                        swipeListener.onSwipeDown()
                    } else if (velocityY > 0 && (contentContainer?.currentState == R.id.mobile_tv_show_start_without_seasons_state || contentContainer?.currentState == R.id.mobile_tv_show_start_with_seasons_state)) {
                        swipeListener.onSwipeUp()
                        return true
                    }
                    return false
                }
            }
        }
    }

    /**
     * Hides the progress bar and reveals the season strip and its header.
     */
    internal fun setupTvShowSeasonsItemsState() {
        tvShowProgressView?.visibility = View.GONE
        setSeasonsVisibility(true)
    }

    /**
     * While play-from-beginning is pending, the first loaded episode is selected; otherwise the
     * current selection is kept, falling back to itemAtFront. The flag itself is only cleared when
     * RefreshSelectedEpisodeEvent arrives.
     */
    internal fun setupTvShowEpisodesItemsState(itemAtFront: TvShowEpisode) {
        tvShowProgressView?.visibility = View.GONE
        setEpisodesVisibility(true)
        showNoContent(false)
        if (isNeedMoveToPlayer) {
            switchSelectedEpisode(itemAtFront)
        } else {
            switchSelectedEpisode(viewModel.tvSHowModel.selectedEpisodeItem ?: itemAtFront)
        }
    }

    /**
     * Track selections and drawer settings are reset first so choices made for the previous
     * episode do not carry over; the drawer label is updated before SelectTvShowEpisode is sent.
     */
    private fun switchSelectedEpisode(episode: TvShowEpisode) {
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()

        descriptionControlShowEpisodeName?.text =
            if (viewModel.tvSHowModel.isLastRequestetUrlTrailer) "${viewModel.tvSHowModel.selectedTvShowItem?.name ?: ""}$trailerNote" else episode.name ?: ""

        viewModel.onAction(TvShowAction.SelectTvShowEpisode(episode))
    }

    /**
     * Episodes of the old season are cleared before the new ones load. The holder highlight is
     * updated before the action is sent, because the old season is read from the model, which that
     * action replaces.
     */
    internal fun switchSelectedSeason(season: TvShowSeason) {
        episodeAdapter?.clear()
        setupSeasonSelectHolder(season, viewModel.tvSHowModel.selectedSeasonItem)
        viewModel.onAction(TvShowAction.SelectTvShowSeason(season))
    }

    /**
     * Only holders currently on screen are updated here; others get their state from
     * isSeasonItemSelected when they bind. The casts throw if a holder is not a
     * MobileTvShowSeasonHolder.
     */
    private fun setupSeasonSelectHolder(newSeason: TvShowSeason, oldSeason: TvShowSeason?) {
        if (oldSeason != null && getSeasonHolderByItem(oldSeason) != null) {
            getSeasonHolderByItem(oldSeason)?.itemView?.isSelected = false
            (getSeasonHolderByItem(oldSeason) as MobileTvShowSeasonHolder).setupSelectedTextView()
        }
        if (getSeasonHolderByItem(newSeason) != null) {
            getSeasonHolderByItem(newSeason)?.itemView?.isSelected = true
            (getSeasonHolderByItem(newSeason) as MobileTvShowSeasonHolder).setupSelectedTextView()
        }
    }

    /**
     * Hides the season strip; for a show marked isWithSeason, no episodes can load without a
     * season, so the no-content state is shown too.
     */
    internal fun setupTvShowNoSeasonsItemsState() {
        setSeasonsVisibility(false)
        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            setupTvShowNoEpisodesItemsState()
        }
    }

    /**
     * The episode list becomes INVISIBLE rather than GONE, so its space is kept while the
     * no-content text is shown.
     */
    internal fun setupTvShowNoEpisodesItemsState() {
        SPlog.d("TvShows episode", "no item: ")
        tvShowProgressView?.visibility = View.GONE
        setEpisodesVisibility(false)
        showNoContent(true)
    }

    private fun setSeasonsVisibility(isVisible: Boolean) {
        if (isVisible) {
            seasonRecycle?.visibility = View.VISIBLE
            seasonsHeaderView?.visibility = View.VISIBLE
        } else {
            seasonRecycle?.visibility = View.GONE
            seasonsHeaderView?.visibility = View.GONE
        }
    }

    /**
     * Episodes use INVISIBLE, keeping their layout space, whereas setSeasonsVisibility uses GONE,
     * which collapses the season strip.
     */
    private fun setEpisodesVisibility(isVisible: Boolean) {
        if (isVisible) {
            episodeRecycle?.visibility = View.VISIBLE
            episodesHeaderView?.visibility = View.VISIBLE
        } else {
            episodeRecycle?.visibility = View.INVISIBLE
            episodesHeaderView?.visibility = View.INVISIBLE
        }
    }

    private fun showNoContent(isVisible: Boolean) {
        if (isVisible) {
            tvShowNoContentView?.visibility = View.VISIBLE
        } else {
            tvShowNoContentView?.visibility = View.GONE
        }
    }

    /**
     * Initial hidden state: the episode list keeps its space, while its header and the season
     * section are collapsed.
     */
    private fun setAllViewsInvisible() {
        seasonRecycle?.visibility = View.GONE
        seasonsHeaderView?.visibility = View.GONE
        episodeRecycle?.visibility = View.INVISIBLE
        episodesHeaderView?.visibility = View.GONE
    }

    /**
     * Example: 3 seasons and 24 episodes give the seasons plural text, a space, then the episodes
     * plural text. A count of 0 or null is left out, but the space is always added when tvShow is
     * set. Only the tvShowSeasonCountView found when is_phone_less_then_600dp is false receives
     * the text.
     */
    private fun setupSeasonsAndEpisodesCount() {
        tvShowSeasonCountView?.text = StringBuilder().apply {
            tvShow?.let { tvShow ->
                tvShow.seasonCount?.let { count ->
                    val seasonsCount = count.takeIf { it > 0 }
                    seasonsCount?.let { append(context?.resources?.getQuantityString(
                        com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_seasons_count, it, it)) }
                }
                append(" ")
                tvShow.episodeCount?.let { count ->
                    val episodesCount = count.takeIf { it > 0 }
                    episodesCount?.let {append(context?.resources?.getQuantityString(com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_episodes_count, it, it))}
                }
            }
        }.toString()
    }

    /**
     * Drops the lists and adapters before super so they are not held past the view, and clears any
     * pending play request.
     */
    override fun onDestroyView() {
        episodeRecycle = null
        seasonRecycle = null
        episodeAdapter = null
        seasonAdapter = null
        isNeedMoveToPlayer = false
        super.onDestroyView()
    }

    // show view states
    private fun setupStartState(tvShow: TvShow?) {
        // The empty state is used when the show is null, both counts are 0, a show without seasons
        // has 0 episodes, or a show with seasons has 0 seasons. A null count is not 0, so e.g.
        // isWithSeason true with seasonCount null still goes to the with-seasons start state.
        val isZeroSeasonsTvShow = tvShow?.seasonCount == 0 && tvShow?.episodeCount == 0
        val isWithSeason = tvShow?.isWithSeason == true
        val isWithoutSeason = tvShow?.isWithSeason == false

        if (tvShow == null || isZeroSeasonsTvShow
            || (isWithoutSeason && tvShow.episodeCount == 0)
            || (isWithSeason && tvShow.seasonCount == 0)) {
            contentContainer?.setTransition(R.id.mobile_tv_show_empty_state,
                R.id.mobile_tv_show_empty_state)
            // A 1 ms duration makes the jump effectively immediate while still completing a
            // transition, so the runnable passed to transitionToEnd runs.
            contentContainer?.setTransitionDuration(1)
        } else {
            if (isWithSeason) {
                contentContainer?.setTransition(R.id.mobile_tv_show_empty_state,
                    R.id.mobile_tv_show_start_with_seasons_state)
                contentContainer?.setTransitionDuration(1)
            } else if (isWithoutSeason) {
                contentContainer?.setTransition(R.id.mobile_tv_show_empty_state,
                    R.id.mobile_tv_show_start_without_seasons_state)
                contentContainer?.setTransitionDuration(1)
            }
        }
        // When isWithSeason is null and the show is not empty, no transition is set and the
        // current one is run to its end; either way runnable fires on completion.
        contentContainer?.transitionToEnd(runnable)
    }

    /**
     * From a start state, moves to the matching end state over 350 ms. In any other state no
     * transition is set, and transitionToEnd runs whichever transition is current.
     */
    private fun setupDownState() {
        if (contentContainer?.currentState == R.id.mobile_tv_show_start_with_seasons_state) {
            contentContainer?.setTransition(R.id.StartWithSeasonToEndWithSeasons)
            contentContainer?.setTransitionDuration(350)
        } else if (contentContainer?.currentState == R.id.mobile_tv_show_start_without_seasons_state) {
            contentContainer?.setTransition(R.id.StartWithoutSeasonToEndWithoutSeasons)
            contentContainer?.setTransitionDuration(350)
        }
        contentContainer?.transitionToEnd()
    }

    // runs when the start transition ends
    private val runnable = Runnable {
        // Runs once the start transition completes, so the initial load begins after the layout
        // has settled. The container then fades from alpha 0 to 1 over 200 ms. As a property it
        // exists from construction, before onViewCreated passes it to transitionToEnd.
        doInitialize()
        contentContainer?.let { it.alphaAnimation(duration = 200, startAlpha = 0F, endAlpha = 1F) }
    }

    /**
     * Reverse of setupDownState: only an end state moves back to its matching start state over 350
     * ms; unlike setupDownState, transitionToEnd is called only inside the two branches, so in any
     * other state nothing happens.
     */
    private fun setupUpState() {
        if (contentContainer?.currentState == R.id.mobile_tv_show_end_without_seasons_state) {
            contentContainer?.setTransition(R.id.EndWithoutSeasonToStartWithoutSeason)
            contentContainer?.setTransitionDuration(350)
            contentContainer?.transitionToEnd()
        } else if (contentContainer?.currentState == R.id.mobile_tv_show_end_with_seasons_state) {
            contentContainer?.setTransition(R.id.EndWithSeasonToStartWithSeason)
            contentContainer?.setTransitionDuration(350)
            contentContainer?.transitionToEnd()
        }
    }
}
