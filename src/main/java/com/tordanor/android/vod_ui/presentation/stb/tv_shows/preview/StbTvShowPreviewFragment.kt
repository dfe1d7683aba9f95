/*
 * Shows TV shows as a horizontal pager and, under the selected show, a seasons row, an episodes
 * row and a recommended grid. A single MotionLayout moves between the constraint sets pager_state,
 * season_state, episodes_state and recommended_state, and the fragment picks the transition pair
 * with setTransition before each move. Paged data arrives through linkData. The setup...State
 * methods then record whether seasons and episodes have been reported in seasonsInvalidated and
 * episodesInvalidated, and those two flags gate playing and leaving the pager. Key listeners on
 * the pages and rows drive the transitions, and user choices go to the view model as TvShowAction
 * values. While a row is open, setUpBackgroundViews moves the current page's images into fixed
 * backstage and fake views and hides the page; prevHolder links that step to the later return and
 * to focus handling.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.ViewPagerInitialEventType
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildEpisodeRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.buildSeasonsRowGrid
import androidx.viewpager2.widget.MarginPageTransformer
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsListItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import kotlinx.coroutines.launch

/**
 * Preview screen for one TV show on STB, tied to StbTvShowViewModel. Views and adapters stay null
 * until the view is created.
 */
/** Episode selected when the episodes row is entered from the pager: the first one. */
private const val RECOMMENDED_FRAGMENT_REQUESTED_EPISODE_ID = 0

/**
 * Holders of pages exist only after layout, so most focus moves are posted. Every holder lookup
 * goes through the pager's first child cast to RecyclerView and casts the holder to
 * ShowPagerViewHolder; a missing holder simply skips the focus or image step.
 */
class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    /**
     * Set in onViewCreated to the display height in pixels returned by initVariables.
     */
    var windowHeight: Int = 0
    /**
     * Screen width minus the pager's left and right padding, computed in setUpTopGrid; within this
     * class it is only written to the log when pages are switched.
     */
    private var viewPagerPageWidth: Int = 0
    private var preparingForMainAnim: Int = 0
    /**
     * Milliseconds handed to MotionLayout.setTransitionDuration for every normal move; only the
     * quick return from recommended_state in moveToPagerState uses 1 instead.
     */
    private val defaultAnimationDuration: Int = 300
    /**
     * Public, unlike most views here, so it can be reached from outside the fragment. It is null
     * until the view is created.
     */
    var progress: ProgressBar? = null
    /**
     * Its width and height in the start and pager_state constraint sets are copied from the
     * current page, and setUpBackgroundViews switches its foreground between a gradient and
     * transparent.
     */
    private var backgroundParent: RoundedFrameLayout? = null
    /**
     * Holds the current page's background drawable while a row below the pager is open;
     * setUpBackgroundViews moves the drawable here and back into the page.
     */
    private var backStageImageView: AppCompatImageView? = null
    private var episodeContainer: LinearLayoutCompat? = null
    private var seasonContainer: FrameLayout? = null
    private var pager: ViewPager2? = null
    /**
     * Public. Code outside the fragment that touches it must wait until it is created.
     */
    internal var pagerAdapter: StbTvShowPreviewPagerAdapter? = null
    /**
     * Shown by setupNoTvShowItemsState and hidden when shows arrive or when a favourite toggle
     * reloads the favourites source.
     */
    private var noContent: AppCompatTextView? = null

    // Holders of the pager pages around the current one
    private var leftHolder: RecyclerView.ViewHolder? = null
    /**
     * Page whose images were moved out by setUpBackgroundViews, or the page remembered when the
     * navigation menu opened. While set it wins over the page at the current position in
     * onPageSelected and when images are moved back, and it is cleared on that return.
     */
    private var prevHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null

    /**
     * Target of the replace transaction in buildVerticalGridFragment.
     */
    private var recommendedFragmentContainer: FragmentContainerView? = null
    private var recommendedHeader: AppCompatTextView? = null
    private var recommendedBtn: AppCompatImageView? = null
    private var recommendedGridFragment: StbTvShowsVerticalGridFragment? = null
    /**
     * Created in createPagingAdapter before the grid fragment. Several methods dereference it with
     * !! and use its size to decide whether recommended_state can be reached or the recommended
     * button shown.
     */
    private var recommendedGridAdapter: StbTvShowPagingAdapter<TvShow>? = null

    /**
     * The fragment sets the transition pair before each move, so startState and endState tell
     * which pair is active, and a progress of 0 or 1 tells at which end the layout rests.
     */
    private var motionDetails: MotionLayout? = null

    // Placeholder views shown while the details are being prepared
    private var fakeBackBtn: AppCompatImageView? = null
    private var fakeBtnContainer: ConstraintLayout? = null
    private var fakeDescription: AppCompatTextView? = null
    private var fakeDescriptionContainer: ConstraintLayout? = null
    private var fakeDescriptionHeader: AppCompatTextView? = null
    private var fakeDirectors: AppCompatTextView? = null
    private var fakeDirectorsHeader: AppCompatTextView? = null
    private var fakeFavBtn: AppCompatButton? = null
    private var fakePTrailerBtn: AppCompatButton? = null
    private var fakePlayBtn: AppCompatButton? = null
    private var fakePoster: AppCompatImageView? = null
    private var fakeStars: AppCompatTextView? = null
    private var fakeStarsHeader: AppCompatTextView? = null
    private var fakeTvShowName: AppCompatTextView? = null
    private var fakeTvShowRating: AppCompatTextView? = null

    // SEASONS
    private var seasonInfoView: ConstraintLayout? = null
    private var seasonDescriptionHeaderView: AppCompatTextView? = null
    private var seasonDescriptionView: AppCompatTextView? = null
    private var seasonDirectorsHeaderView: AppCompatTextView? = null
    private var seasonDirectorsView: AppCompatTextView? = null
    private var seasonStarsHeaderView: AppCompatTextView? = null
    private var seasonStarsView: AppCompatTextView? = null
    private var seasonPartContainer: ConstraintLayout? = null
    private var seasonInfoTitleView: AppCompatTextView? = null
    /**
     * Built by buildSeasonsRowGrid around seasonPagingAdapter and added to seasonContainer; its
     * horizontal grid is asked to lay out again when transitions touch season_state or
     * recommended_state.
     */
    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    /**
     * Starts false; set once the seasons are delivered.
     */
    private var seasonsInvalidated: Boolean = false

    /**
     * The seasons and episodes adapters are public, like the pager adapter.
     */
    var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null
    // EPISODES
    private var movieMainData: LinearLayout? = null
    private var episodeInfoView: ConstraintLayout? = null
    private var episodeStarsHeaderView: AppCompatTextView? = null
    private var episodeStarsView: AppCompatTextView? = null
    private var episodeDirectorsHeaderView: AppCompatTextView? = null
    private var episodeDirectorsView: AppCompatTextView? = null
    private var episodeDescriptionHeaderView: AppCompatTextView? = null
    private var episodeDescriptionView: AppCompatTextView? = null
    /**
     * Its top is reconnected in the pager_state constraint set by formFakeViewForAnim, depending
     * on whether the show has seasons.
     */
    private var episodePartContainer: ConstraintLayout? = null
    private var episodeTitleView: AppCompatTextView? = null
    private var episodeInfoTitleView: AppCompatTextView? = null
    private var rowTvShowEpisodesSingleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null
    /**
     * True once an episode result arrived, with or without items, or the show is blocked. It gates
     * moveToEpisodesState and, for shows without seasons, the play click.
     */
    private var episodesInvalidated: Boolean = false

    /**
     * Cleared whenever the show or the season changes; its size decides whether episodes_state can
     * be entered.
     */
    var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null

    // Listeners

    private var seasonsItemKeyListener = object : View.OnKeyListener {
        // Key-down and key-up of UP, BACK and DOWN are both consumed, so the row never moves focus
        // on them by itself; the state change runs once, on key-up. Other keys fall through to the
        // row's default handling.
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeSeasonStateUP()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeSeasonStateDOWN()
                    }
                    return true
                }
                else -> return false
            }
        }
    }

    private var episodesItemKeyListener = object : View.OnKeyListener {
        /** Set when the row is entered programmatically: the next LEFT is swallowed once. */
        var keyLeftInvalidation = false

        // The LEFT check runs first, so it applies in every state. Both the key-down and key-up of
        // that one LEFT press are consumed, and the flag clears on key-up; afterwards UP, BACK and
        // DOWN work as in the seasons row.
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyLeftInvalidation) {
                if (event.action == KeyEvent.ACTION_UP) keyLeftInvalidation = false
                return true
            }
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeEpisodesStateUP()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeEpisodesStateDOWN()
                    }
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    }

    /**
     * Maps a presenter holder from the seasons row to the item view containing it in the row's
     * grid, then to its adapter position, and compares that season's id with selectedSeasonItem. A
     * null holder, a view outside the grid or position -1 give false.
     */
    private val isSeasonSelected: (Presenter.ViewHolder?) -> Boolean = { holder ->
        val itemView = holder?.view?.let {
            rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(it)
        }
        val position = if (itemView != null) {
            rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(itemView)
        } else {
            -1
        }
        val isEquals = if (position != null && position != -1) {
            val season = seasonPagingAdapter?.get(position) as TvShowSeason?
            season?.id == viewModel.tvSHowModel.selectedSeasonItem?.id
        } else {
            false
        }
        isEquals
    }

    private val pagerScrollCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Every scroll state change, including dragging and settling, hides the fake views, so
            // they never cover a moving page.
            setUpFakeViewsVisibility(true)
            // Only on idle, and only while the layout is in pager_state, does the settled page
            // become the selected show. Focus goes to play when the page's buttons row is shown,
            // otherwise to back; then the show is loaded and the fake views are filled and sized.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                val holder =
                    (pager?.get(0) as? RecyclerView?)?.findViewHolderForAdapterPosition(
                        pager!!.currentItem
                    ) as? ShowPagerViewHolder?
                if (holder != null &&
                    motionDetails?.currentState == R.id.pager_state
                ) {
                    if (holder.buttonsLayoutView.visibility == View.VISIBLE) {
                        holder.playTvShowButton?.requestFocus()
                    } else {
                        holder.backButton?.requestFocus()
                    }

                    // The holder was found for currentItem, so this is the show on the settled
                    // page.
                    val tvShow = pagerAdapter!!.get(holder.adapterPosition)
                    if (tvShow != null) {
                        changeTvShow(tvShow)
                        eventListener.formFakeViewForAnim(tvShow, holder)
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Runs only while the layout's current state equals the start state of the active
            // transition. Focus goes to play when the buttons row is visible, otherwise to back.
            if (motionDetails?.currentState == motionDetails?.startState) {
                val holderSelected =
                    (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder
                // A remembered holder takes precedence over the one at the selected position
                val holder = if (prevHolder != null) prevHolder as ShowPagerViewHolder else holderSelected

                if (holder?.buttonsLayoutView?.visibility == View.VISIBLE) {
                    holder.playTvShowButton?.requestFocus()
                } else {
                    holder?.backButton?.requestFocus()
                }
            }
        }
    }

    /**
     * Handed to StbTvShowPreviewPagerAdapter in setUpTopGrid and also called directly in this
     * class. It turns page key and click events into focus moves, motion transitions and view
     * model actions.
     */
    private val eventListener = object : VodPagerEventListener {
        // DOWN on a page button leaves the pager only when nothing focusable lies below that
        // button inside the page. LEFT and RIGHT switch pages through parentOnKeyEvent, but false
        // is still returned, so the key also reaches default handling.
        override fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The key-up of DOWN is always consumed; the move itself happens on key-down.
                if (KeyEvent.ACTION_UP == event.action) {
                    return true
                }
                var numbToTV: TvShow? = null
                var holder: ShowPagerViewHolder? = null

                val currentPagerPosition = pager?.currentItem
                var proceed = false
                if (currentPagerPosition != null) {
                    numbToTV = pagerAdapter?.get(currentPagerPosition)
                    holder =
                        (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(
                            currentPagerPosition
                        ) as? ShowPagerViewHolder?

                    val holderNonNullable = holder
                    if (holderNonNullable != null) {
                        // indexOfChild matches only direct children of the buttons row. For such a
                        // button FocusFinder searches downward inside the page's item view; a null
                        // result means the button is the lowest focusable one, so the move may go
                        // ahead.
                        if (holderNonNullable.buttonsLayoutView.indexOfChild(v) != -1) {
                            val next = FocusFinder.getInstance().findNextFocus(
                                holderNonNullable.itemView as ViewGroup, v, View.FOCUS_DOWN
                            )

                            if (next == null) {
                                proceed = true
                            }
                        } else {
                            val currentButtonId = v.id
                            // When the buttons row is hidden, DOWN on the back button leaves the
                            // pager at once, without waiting for the pager to be idle, and the key
                            // is consumed even if no show is found.
                            if (holderNonNullable.buttonsLayoutView.visibility != View.VISIBLE &&
                                currentButtonId == holderNonNullable.backButton?.id
                            ) {
                                if (numbToTV != null) {
                                    changePagerState(numbToTV)
                                }
                                return true
                            }
                        }
                    }
                }

                // The normal move waits for an idle pager, so the images that setUpBackgroundViews
                // copies belong to a settled page. When it does not happen, false lets the focus
                // search go on.
                if (pager?.scrollState == ViewPager2.SCROLL_STATE_IDLE && proceed) {
                    if (numbToTV != null) {
                        changePagerState(numbToTV)
                    }
                    return true
                }
                return false
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                parentOnKeyEvent(v, keyCode, event)
            }
            return false
        }

        // Acts only after the list the show needs has been reported: seasonsInvalidated for a show
        // with seasons, episodesInvalidated for one without. A blocked show sets both flags at
        // once, so the click reaches the blocked dialog without waiting. A null show matches
        // neither test and does nothing.
        override fun playButtonClickEvent(view: View) {
            val tvShow = getItemByView()
            if ((tvShow?.isWithSeason == true && seasonsInvalidated) ||
                (tvShow?.isWithSeason == false && episodesInvalidated)
            ) {
                val tvShowModel = viewModel.tvSHowModel
                // The show checked comes from the current page, while the action carries
                // selectedTvShowItem from the model. The first loaded season is sent when the show
                // has seasons and at least one is loaded, otherwise null; selectedEpisode is
                // always null here.
                if (!tvShow!!.isBlockedByAcl) {
                    viewModel.onAction(
                        TvShowAction.UpdateModelAction(
                            TvShowModel.GlobalTvShowModelState.PLAYER(tvShowModel.tvShowGlobalState.type),
                            selectedEpisode = null,
                            selectedTvShow = tvShowModel.selectedTvShowItem,
                            selectedSeason = if (tvShowModel.selectedTvShowItem?.isWithSeason == true && (seasonPagingAdapter?.size()
                                    ?: 0) > 0
                            ) seasonPagingAdapter?.get(0) as TvShowSeason? else null,
                            isNeedClearStack = false,
                            searchString = tvShowModel.tvShowSearchString,
                            newStackItem = getFragmentNavigationItemIdentification(),
                            isTrailerActive = false,
                            mainCategory = tvShowModel.selectedMainCategory,
                            subCategory = tvShowModel.selectedSubCategory
                        )
                    )
                } else {
                    DialogFactory.showContentBlocked(
                        tvShow.name,
                        requireContext(),
                        layoutInflater,
                        false,
                        viewFabric.stbBaseViewPainter
                    )
                }

            }
        }

        override fun backButtonClickEvent(view: View) {
            onBack()
        }

        // Copies the given view's width and height onto backgroundParent in the start constraint
        // set; with a null view only a new layout is requested. Nothing happens before
        // motionDetails is found or when the start set is missing.
        override fun formBackStageImageView(layoutParams: AppCompatImageView?) {
            val motionLayout = motionDetails
            if (motionLayout != null) {
                val start = motionLayout.getConstraintSet(R.id.start)
                if (start != null) {
                    if (layoutParams != null) {
                        start.constrainWidth(backgroundParent!!.id, layoutParams.width)
                        start.constrainHeight(backgroundParent!!.id, layoutParams.height)
                    }
                    backgroundParent?.requestLayout()
                    backgroundParent?.requestApplyInsets()
                }
            }
        }

        // Here the blocked test is != true, so a null show from an empty pager still sends the
        // trailer action with selectedTvShow null. The else branch runs only when isBlockedByAcl
        // is true, so the show is non-null for the !! there.
        override fun trailerButtonClickEvent(view: View) {
            val tvShow = getItemByView()
            val tvShowModel = viewModel.tvSHowModel
            if (tvShow?.isBlockedByAcl != true) {
                viewModel.onAction(
                    TvShowAction.UpdateModelAction(
                        TvShowModel.GlobalTvShowModelState.PLAYER(tvShowModel.tvShowGlobalState.type),
                        selectedEpisode = null,
                        selectedTvShow = tvShow,
                        selectedSeason = null,
                        isNeedClearStack = false,
                        searchString = tvShowModel.tvShowSearchString,
                        newStackItem = getFragmentNavigationItemIdentification(),
                        isTrailerActive = true,
                        mainCategory = tvShowModel.selectedMainCategory,
                        subCategory = tvShowModel.selectedSubCategory
                    )
                )
            } else {
                DialogFactory.showContentBlocked(
                    tvShow!!.name,
                    requireContext(),
                    layoutInflater,
                    false,
                    viewFabric.stbBaseViewPainter
                )
            }
        }

        // Flips isFavorite on the show object held by the pager adapter, posts an added or removed
        // notification, swaps the icon and label of the visible page's button, and then sends
        // UpdateFavoriteState with the page position.
        override fun addFavoriteClickEvent(view: View) {
            val tvShow = getItemByView()
            if (tvShow != null) {
                val favoriteState = !tvShow.isFavorite
                tvShow.isFavorite = favoriteState
                // -1 when the pager is null: then no notification is posted and no button changes,
                // but the flag flip and the action still happen.
                val position = pager?.currentItem ?: -1

                if (position != -1) {
                    val holder = ((pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(
                        position
                    )) as? ShowPagerViewHolder

                    if (tvShow.isFavorite) {
                        NotificationEngine.addNotification(
                            Notification(
                                NotificationType.FAVORITE_ADDED,
                                tvShow.name,
                                tvShow.id.toString(),
                                System.currentTimeMillis()
                            ), true
                        )

                        holder?.icnFavBtn?.setImageResource(R.drawable.stb_ic_favorite_full_selector)
                        holder?.textFavBtn?.setText(R.string.remove_favorite)
                    } else {
                        NotificationEngine.addNotification(
                            Notification(
                                NotificationType.FAVORITE_REMOVED,
                                tvShow.name,
                                tvShow.id.toString(),
                                System.currentTimeMillis()
                            ), true
                        )
                        holder?.icnFavBtn?.setImageResource(R.drawable.stb_ic_favorite_selector)
                        holder?.textFavBtn?.setText(R.string.add_to_favorite)
                    }
                }

                // For the favourites source the details are hidden, the progress bar is shown and
                // both list flags are reset, so play and leaving the pager wait for the next
                // season or episode result.
                if (viewModel.tvSHowModel.tvShowGlobalState.type == SourceDataType.TvShowFavoriteType) {
                    motionDetails?.alpha = 0.0f
                    seasonsInvalidated = false
                    episodesInvalidated = false
                    noContent?.visibility = View.GONE
                    progress?.visibility = View.VISIBLE
                }
                viewModel.onAction(
                    TvShowAction.UpdateFavoriteState(
                        tvShow,
                        position,
                        true
                    )
                )
            }
        }

        // Handles DOWN, RIGHT and LEFT for the page as a whole. Every key-up of these is consumed;
        // on key-down, RIGHT and LEFT switch pages smoothly and still return false.
        override fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (KeyEvent.ACTION_UP == event.action) {
                    return true
                }
                val holder: ShowPagerViewHolder?
                var numbToTV: TvShow? = null
                val currentPagerPosition = pager?.currentItem
                if (currentPagerPosition != null) {
                    numbToTV = pagerAdapter?.get(currentPagerPosition)
                }
                val position = pager?.currentItem ?: -1

                if (position != -1) {
                    val holderSelected =
                        (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(
                            position
                        ) as? ShowPagerViewHolder?
                    holder = holderSelected
                    // DOWN is consumed only on an idle pager whose play button is GONE. The move
                    // is skipped for a blocked show, yet the key is still consumed; without a
                    // holder the key falls through unconsumed.
                    if (holder != null) {
                        var handled = false
                        if (pager?.scrollState == ViewPager2.SCROLL_STATE_IDLE
                            && holder.playTvShowButton?.visibility == View.GONE
                        ) {
                            numbToTV?.let { if (!it.isBlockedByAcl) changePagerState(it) }
                            handled = true
                        }
                        return handled
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                switchPageSmoothTypePageRIGHT()
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                switchPageSmoothTypePageLEFT()
            }
            return false
        }

        override fun updateUI() {
            // Posted so it runs after the pager has laid out its pages. Then the selected show is
            // applied, the current page and up to four pages before it are rebound, and focus is
            // placed on the selected show.
            pager?.post {
                if (pager?.currentItem != null) {
                    val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
                    if (currentTvShow != null) {
                        changeTvShow(currentTvShow)
                    }
                    // The second argument of notifyItemRangeChanged is an item count, not an end
                    // index. With currentItem 6 the start is 2 and the count is 5, so items 2 to 6
                    // are rebound. With currentItem 0 only item 0 is rebound.
                    val up = if (pager?.currentItem!! - 4 >= 0) pager?.currentItem!! - 4 else 0

                    pagerAdapter?.notifyItemRangeChanged(up, pager?.currentItem!! - up + 1)
                }
                crutchToRequestFocusForInitialCase()
            }
        }

        // Sizes the pager_state constraint set so the animated container and the fake poster start
        // exactly at the page's background and poster size, and fills the fake views from the
        // show. Holders of other types are ignored, and an item that is not a TvShow only updates
        // the sizes.
        override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {
            if (holder is ShowPagerViewHolder) {
                val isTvShow = item is TvShow
                if (isTvShow) {
                    setupFakeView(item as TvShow)
                }

                motionDetails?.let { motionLayout ->
                    val endConstraintSet = motionLayout.getConstraintSet(R.id.pager_state)
                    if (endConstraintSet != null) {
                        with(holder) {
                            backgroundImageView?.apply {
                                endConstraintSet.constrainWidth(backgroundParent!!.id, width)
                                endConstraintSet.constrainHeight(backgroundParent!!.id, height)
                            }
                            tvShowPoster?.apply {
                                endConstraintSet.constrainWidth(fakePoster!!.id, width)
                                endConstraintSet.constrainHeight(fakePoster!!.id, height)
                            }
                        }
                        // For a show with seasons, the episodes block's top is attached to the
                        // parent's bottom edge in pager_state, outside the visible area. For a
                        // show without seasons it sits directly below the fake poster.
                        if (isTvShow) {
                            if ((item as TvShow).isWithSeason == true) {
                                motionDetails?.let {
                                    val pagerConstraint =
                                        it.getConstraintSet(R.id.pager_state)
                                    pagerConstraint?.connect(
                                        episodePartContainer!!.id,
                                        ConstraintSet.TOP,
                                        ConstraintSet.PARENT_ID,
                                        ConstraintSet.BOTTOM
                                    )
                                }
                            } else {
                                motionDetails?.let {
                                    val pagerConstraintSecond =
                                        it.getConstraintSet(R.id.pager_state)
                                    pagerConstraintSecond?.connect(
                                        episodePartContainer!!.id,
                                        ConstraintSet.TOP,
                                        fakePoster!!.id,
                                        ConstraintSet.BOTTOM
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }


        override fun onSmoothScrollIsFinished() {}

        // Turns swiping back on, which onZoomStarted turned off.
        override fun onSmoothScrollStartedSingleEvent(initialEventType: ViewPagerInitialEventType) {
            pager?.isUserInputEnabled = true
        }

        // Turns swiping back on and, 80 ms later, steps one more page in the same direction; other
        // event types do nothing.
        override fun onSmoothScrollEventListener(initialEventType: ViewPagerInitialEventType) {
            pager?.isUserInputEnabled = true
            pager?.postDelayed({
                when (initialEventType) {
                    ViewPagerInitialEventType.SMOOTH_TYPE_RIGHT -> switchPageSmoothTypePageRIGHT()
                    ViewPagerInitialEventType.SMOOTH_TYPE_LEFT -> switchPageSmoothTypePageLEFT()
                    else -> false
                }
            }, 80)
        }

        override fun onChangeViewAlpha(alpha: Float) {}

        override fun onZoomStarted(rotate: Boolean) {
            // Swiping stays off during a zoom until one of the smooth-scroll callbacks turns it
            // back on.
            pager?.isUserInputEnabled = false
        }

        override fun onZoomFinished() {}

        override fun onPlayPauseOnClicked(focus: Boolean) {}

        override fun onMotionLayoutFinished() {}
    }

    private var motionLayoutListener = object : MotionLayout.TransitionListener {
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            when (motionLayout!!.currentState) {
                R.id.season_state -> {
                    rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
                R.id.episodes_state -> {
                    rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
            }
        }

        override fun onTransitionChange(
            motionLayout: MotionLayout?,
            startId: Int,
            endId: Int,
            progress: Float
        ) {
        }

        // Runs after every completed transition, whichever its direction, and always ends by
        // recomputing the recommended button. Both row adapters are dereferenced with !! there, so
        // they must have been created in onViewCreated.
        override fun onTransitionCompleted(motionLayout: MotionLayout?, startId: Int) {
            when (motionLayout?.currentState ?: -1) {
                R.id.pager_state -> {
                    // Progress visible together with recommended_state as end state marks the
                    // return started by recommendedClickedListener, which hid the details and
                    // showed the progress bar. Here the bar is hidden and the details fade in
                    // before focus is restored.
                    if (progress?.visibility == View.VISIBLE &&
                        motionLayout?.endState == R.id.recommended_state
                    ) {
                        progress?.visibility = View.GONE
                        motionDetails?.let {
                            it.alphaAnimation(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    crutchToRequestFocusForUnNormalCase()
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }
                            }, 20L)
                        }
                    } else {
                        // Ordinary return to the pager: the images moved out by
                        // setUpBackgroundViews are put back into the page, then focus is placed
                        // after a post.
                        val position = pager?.currentItem ?: -1
                        if (position != -1) {
                            setUpBackgroundViews(position, true)
                            crutchToRequestFocusForUnNormalCase()
                        }
                    }
                }
                R.id.recommended_state -> {
                    rowTvShowSeasonSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                    rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
                // Entering a row moves focus into it, so its key listener receives the following
                // keys.
                R.id.season_state -> {
                    rowTvShowSeasonSingleRowLayout?.requestFocus()
                }
                R.id.episodes_state -> {
                    rowTvShowEpisodesSingleRowLayout?.requestFocus()
                }
            }
            setupRecommendedBtnVisibility(
                seasonPagingAdapter!!.size() > 0,
                episodePagingAdapter!!.size() > 0
            )
        }

        override fun onTransitionTrigger(
            motionLayout: MotionLayout?,
            triggerId: Int,
            positive: Boolean,
            progress: Float
        ) {
        }

    }

    // Pager item holder remembered when the navigation menu opens, to restore focus after it hides

    override fun provideViewModel(): StbTvShowViewModel =
            ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_preview_fragment

    /**
     * Registers handlers for the back key and the navigation menu with the base class and hands
     * them to the router.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            // Back always goes through the view model and is reported as consumed.
            override fun onBackPressed(): Boolean {
                onBack()
                return true
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onNavigationMenuShow() {
                val motionLayoutBase = view as? MotionLayout
                // Only while the pager rests in pager_state is the current page's holder
                // remembered; hiding the menu focuses its play button under the same check. The
                // holder stays in prevHolder, where onPageSelected and setUpBackgroundViews prefer
                // it.
                if (motionLayoutBase?.currentState == R.id.pager_state && motionLayoutBase.progress == 0f) {
                    prevHolder = pager?.let { pager ->
                        val selected = pager.currentItem
                        (this@StbTvShowPreviewFragment.pager?.get(0) as? RecyclerView)
                                ?.findViewHolderForAdapterPosition(selected)
                    }
                }
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                val motionLayoutBase = view as? MotionLayout
                if (motionLayoutBase?.currentState == R.id.pager_state && motionLayoutBase.progress == 0f) {
                    (prevHolder as? ShowPagerViewHolder)?.playTvShowButton?.requestFocus()
                }
            }
        })
        getRouter()?.setOutSideEventListener(getOutSideEventManager())
    }

    /**
     * Used by the pages' back button and by the outside back handler; the fragment itself leaves
     * only when a RefreshScreenEvent names another screen.
     */
    private fun onBack() {
        viewModel.onAction(TvShowAction.OnBackAction(null))
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW_PREVIEW

    /**
     * Injection runs before super.onCreate, so the injected members are set when the base onCreate
     * runs. Each cast throws ClassCastException unless the application and its components are of
     * exactly these types.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).getSubComponents().getVodComponent() as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Views are looked up first, because every setUp method adds rows or a fragment into
     * containers found there. The pager, seasons, episodes and recommended adapters must all exist
     * before the UI listener is set and doInitialize starts loading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        windowHeight = initVariables()
        initViews()

        setUpTopGrid()

        setUpSeasonsGridView()
        setUpEpisodeGrid()

        setUpRecommendedGrid()

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is TvShowEvent.RefreshScreenEvent -> {
                        // A refresh that names this screen is ignored. For any other screen the
                        // listener is removed first, so no later event reaches this fragment, and
                        // then the router moves on.
                        if (event.value != getFragmentNavigationItemIdentification()) {
                            setGoingAnotherFeature(false)
                            viewModel.setUiActionChangeListener(null)
                            getRouter()?.moveTo(event.value, false)
                        }
                    }
                    is TvShowEvent.RefreshModelEvent -> {
                        val selectedTvShow = viewModel.tvSHowModel.selectedTvShowItem
                        // A blocked show sets both list flags at once, so play and trailer clicks
                        // show the blocked dialog instead of waiting for season or episode
                        // results.
                        if (selectedTvShow != null && selectedTvShow.isBlockedByAcl) {
                            episodesInvalidated = true
                            seasonsInvalidated = true
                        }

                        // The transition pair follows the show's type and is reset to its start,
                        // so the layout rests in pager_state; linkData runs only while the
                        // fragment still has a view.
                        if (selectedTvShow?.isWithSeason == true) {
                            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)
                        } else {
                            motionDetails?.setTransition(R.id.pager_state, R.id.episodes_state)
                        }
                        motionDetails?.transitionToStart()
                        if (this@StbTvShowPreviewFragment.view != null) {
                            linkData()
                        }

                    }
                }
            }
        })
        doInitialize()
    }

    /**
     * Does nothing without a router or during maintenance. On a cold start the initial state is
     * PREVIEW with the default source; otherwise null is passed.
     */
    private fun doInitialize() {
        getRouter()?.let {
            if (!it.isMaintenanceInProgress()) {
                viewModel.doInitialAction(
                    isRequestEnable = true,
                    state = if (getRouter()?.isColdStart() == true) {
                        TvShowModel.GlobalTvShowModelState.PREVIEW(SourceDataType.DefaultType)
                    } else null
                )
            }
        }
    }

    /**
     * Looks views up and sets the starting look: progress shown, details fully transparent at the
     * start of the active transition, the transition listener attached and the fake views hidden.
     */
    private fun initViews() {
        progress = view?.findViewById(R.id.stb_tv_show_preview_progress_bar)
        progress?.visibility = View.VISIBLE
        motionDetails = view?.findViewById(R.id.stb_tv_show_motion_details)
        // Stays at alpha 0 until setupTvShowItemsState or the return from a recommended click
        // fades it in.
        motionDetails?.alpha = 0f

        noContent = view?.findViewById(R.id.stb_tv_show_preview_no_content_view)

        motionDetails?.transitionToStart()

        motionDetails?.setTransitionListener(motionLayoutListener)

        backgroundParent = view?.findViewById(R.id.stb_tv_show_preview_background_parent)
        backStageImageView = view?.findViewById(R.id.stb_tv_show_preview_background_image)
        recommendedBtn = view?.findViewById(R.id.stb_tv_show_preview_recommended_btn)
        pager = view?.findViewById(R.id.stb_tv_show_preview_pager)

        // Clips the container's children to its outline, so the images follow its shape.
        backgroundParent?.clipToOutline = true

        seasonInfoView = view?.findViewById(R.id.stb_tv_show_preview_season_info_block)
        seasonInfoTitleView = view?.findViewById(R.id.stb_tv_show_season_title)
        seasonStarsHeaderView = view?.findViewById(R.id.stb_tv_show_season_stars_header)
        seasonStarsView = view?.findViewById(R.id.stb_tv_show_season_stars)
        seasonDirectorsHeaderView = view?.findViewById(R.id.stb_tv_show_season_directors_header)
        seasonDirectorsView = view?.findViewById(R.id.stb_tv_show_season_directors)
        seasonDescriptionHeaderView = view?.findViewById(R.id.stb_tv_show_season_description_header)
        seasonDescriptionView = view?.findViewById(R.id.stb_tv_show_season_description)
        seasonContainer = view?.findViewById(R.id.stb_tv_show_preview_season_container)
        seasonPartContainer = view?.findViewById(R.id.stb_tv_show_season_part_parent)
        episodePartContainer = view?.findViewById(R.id.stb_tv_show_episode_part_parent)
        episodeContainer = view?.findViewById(R.id.stb_tv_show_preview_episode_container)
        episodeTitleView = view?.findViewById(R.id.stb_tv_show_preview_episodes_header)
        episodeInfoView = view?.findViewById(R.id.stb_tv_show_preview_episode_info_block)
        episodeInfoTitleView = view?.findViewById(R.id.stb_tv_show_episode_title)
        episodeStarsHeaderView = view?.findViewById(R.id.stb_tv_show_episode_stars_header)
        episodeStarsView = view?.findViewById(R.id.stb_tv_show_episode_stars)
        episodeDirectorsHeaderView = view?.findViewById(R.id.stb_tv_show_episode_directors_header)
        episodeDirectorsView = view?.findViewById(R.id.stb_tv_show_episode_directors)
        episodeDescriptionHeaderView = view?.findViewById(R.id.stb_tv_show_episode_description_header)
        episodeDescriptionView = view?.findViewById(R.id.stb_tv_show_episode_description)

        recommendedFragmentContainer = view?.findViewById(R.id.stb_tv_shows_preview_recommended_grid_fragment)

        movieMainData = view?.findViewById(R.id.stb_tv_show_preview_movie_main_data)

        fakeBackBtn = view?.findViewById(R.id.stb_tv_show_preview_back_button)
        fakePoster = view?.findViewById(R.id.stb_tv_show_preview_image)
        fakeBtnContainer = view?.findViewById(R.id.stb_tv_show_fake_preview_buttons_layout)
        fakeFavBtn = view?.findViewById(R.id.stb_tv_show_preview_add_to_favorite)
        fakePlayBtn = view?.findViewById(R.id.stb_tv_show_preview_play_movie)
        fakePTrailerBtn = view?.findViewById(R.id.stb_tv_show_preview_play_trailer)
        fakeTvShowName = view?.findViewById(R.id.stb_tv_show_preview_movie_name)
        fakeTvShowRating = view?.findViewById(R.id.stb_tv_show_preview_movie_rating)
        fakeDescriptionContainer = view?.findViewById(R.id.stb_tv_show_preview_description_container)
        fakeDirectorsHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_directors_header)
        fakeDirectors = view?.findViewById(R.id.stb_tv_show_preview_movie_directors)
        fakeStarsHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_stars_header)
        fakeStars = view?.findViewById(R.id.stb_tv_show_preview_movie_stars)
        fakeDescriptionHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_description_header)
        fakeDescription = view?.findViewById(R.id.stb_tv_show_preview_movie_description)

        setUpFakeViewsVisibility(true)

    }

    /**
     * Collects the view model's paging flow in viewLifecycleOwner's scope, so collection stops
     * with the view; a null flow collects nothing. The collector is given this fragment.
     */
    private fun linkData() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.linkPagingSystem()?.collect(StbTvShowPreviewFragmentLinkDataCollector<BaseIdEntity>(this@StbTvShowPreviewFragment))
        }
    }

    private fun setUpTopGrid() {
        val displayMetrics = DisplayMetrics()
        val display = activity?.windowManager?.defaultDisplay
        display?.getMetrics(displayMetrics)

        // Unclipped children and padding let neighbouring pages show inside the padding. One page
        // kept on each side means holders at position - 1 and position + 1 can exist for
        // setUpBackgroundViews.
        pager?.clipToPadding = false
        pager?.clipChildren = false
        pager?.offscreenPageLimit = 1

        val startPagingOffSet = resources.getDimension(R.dimen.stb_60px_dp).toInt()
        val topOffset = resources.getDimension(R.dimen.stb_15px_dp).toInt()

        pager?.setPadding(startPagingOffSet, topOffset, startPagingOffSet, topOffset)

        val pageMarginPx = resources.getDimension(R.dimen.stb_16px_dp).toInt()

        // Example: if the start offset resolved to 60 px on a 1920 px wide display, this would be
        // 1920 - 2 * 60 = 1800.
        viewPagerPageWidth = displayMetrics.widthPixels - startPagingOffSet * 2

        pager?.setPageTransformer(MarginPageTransformer(pageMarginPx))

        pager?.registerOnPageChangeCallback(pagerScrollCallback)
        pager?.isUserInputEnabled = true

        // The adapter receives the display metrics, the event listener, the show selected at this
        // moment and the view's lifecycle scope. The painter is set before the adapter is attached
        // to the pager.
        pagerAdapter = StbTvShowPreviewPagerAdapter(
            displayMetrics,
            eventListener,
            TvShow(name = " ", id = -1),
            viewModel.tvSHowModel.selectedTvShowItem,
            viewLifecycleOwner.lifecycleScope,
        )
        pagerAdapter?.setPainter(viewFabric.stbBaseViewPainter)
        pager?.adapter = pagerAdapter

    }

    /**
     * Clicking an episode plays it, unless the selected show is blocked, in which case the dialog
     * is shown and the click ends. The arguments are positional: episode, show, season, no stack
     * clearing, search string, this screen, trailer off and the two categories.
     */
    private val episodeOnItemViewClickedListener =
        BaseOnItemViewClickedListener<Any> { itemHolder, item, rowHolder, row ->
            val model = viewModel.tvSHowModel

            model.selectedTvShowItem?.let {
                if (it.isBlockedByAcl) {
                    DialogFactory.showContentBlocked(
                        it.name,
                        requireContext(),
                        layoutInflater,
                        false,
                        viewFabric.stbBaseViewPainter
                    )
                    return@BaseOnItemViewClickedListener
                }
            }

            viewModel.onAction(
                TvShowAction.UpdateModelAction(
                    TvShowModel.GlobalTvShowModelState.PLAYER(model.tvShowGlobalState.type),
                    item as TvShowEpisode,
                    model.selectedTvShowItem,
                    model.selectedSeasonItem,
                    false,
                    model.tvShowSearchString,
                    fragmentNavigationItemIdentification,
                    false,
                    viewModel.tvSHowModel.selectedMainCategory,
                    viewModel.tvSHowModel.selectedSubCategory
                )
            )
        }

    /**
     * Each newly focused episode refreshes the episode info block; items that are not episodes are
     * logged as null and ignored.
     */
    private val episodeItemViewSelectedListener =
        BaseOnItemViewSelectedListener<Any> { itemHolder, item, rowHolder, row ->
            SPlog.d(
                "StbEpisodePlayerFrStbEpisodePlayerFr",
                "episodeItemViewSelectedListener " + if (item is TvShowEpisode) item else null
            )

            val episode = if (item is TvShowEpisode) item else null

            episode?.let {
                setupEpisodesInfoBlock(it)
            }
        }

    /**
     * Fills the recommended grid without the current show. Up to thirteen items are taken; then
     * the current show is removed if it is among them, otherwise the thirteenth. Example: with 20
     * items and the current show at index 4, items 0 to 12 minus index 4 remain, twelve in all.
     * With 8 items and the current show absent, all 8 remain. With no selected show nothing is
     * removed, so thirteen can remain.
     */
    fun setUpList(list: List<TvShow>) {
        val sourceTruncated: MutableList<TvShow> = mutableListOf()
        val listTruncated: MutableList<TvShow> = mutableListOf<TvShow>().apply {
            if (list.size > 12) {
                sourceTruncated.addAll(list.subList(0, 13))
            } else {
                sourceTruncated.addAll(list)
            }
            addAll(sourceTruncated)
        }

        // Remove the current tv show from the recommended list
        viewModel.tvSHowModel.selectedTvShowItem?.also {
            val index = sourceTruncated.indexOfFirst { item -> item.id == it.id }
            if (index != -1) {
                listTruncated.removeAt(index)
            } else if (listTruncated.size > 12) {
                listTruncated.removeAt(listTruncated.lastIndex)
            }
        }

        // The grid view is attached before the data is submitted.
        recommendedGridAdapter?.attachGridView(recommendedGridFragment?.verticalGridView)
        recommendedGridAdapter?.submitInitialData(listTruncated)
    }

    /**
     * Builds the seasons row around a new paging adapter, whose presenter gets
     * seasonsItemKeyListener and isSeasonSelected, and routes clicks to
     * seasonItemViewClickedListener.
     */
    private fun setUpSeasonsGridView() {
        val itemPresenter = StbTvShowSeasonItemPresenter(
            seasonsItemKeyListener,
            viewFabric.stbBaseViewPainter,
            isSeasonSelected
        )

        seasonPagingAdapter = StbTvShowPagingAdapter(
            itemPresenter,
            TvShowSeason(id = 0, name = ""),
            scope = viewLifecycleOwner.lifecycleScope
        )

        rowTvShowSeasonSingleRowLayout = buildSeasonsRowGrid(seasonPagingAdapter!!, 0, requireContext(), 0)
        rowTvShowSeasonSingleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(
            seasonItemViewClickedListener
        )

        rowTvShowSeasonSingleRowLayout?.let {
            // addView throws for a view that already has a parent, so the row is detached first.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }

            seasonContainer?.addView(it)
            // Added before the row, so the FrameLayout draws it beneath the season cards.
            seasonContainer?.addView(TVShowSeasonBg(it), 0)
        }
    }

    /**
     * Built like the seasons row; the episode presenter gets the selected show's landscape image
     * as seasonPosterUrl, read once when the view is created.
     */
    private fun setUpEpisodeGrid() {
        val itemPresenter = StbTvShowEpisodeItemPresenter(
            episodesItemKeyListener,
            viewFabric.stbBaseViewPainter,
            null,
            seasonPosterUrl = viewModel.tvSHowModel.selectedTvShowItem?.landscapeImageUrl
        )

        episodePagingAdapter = StbTvShowPagingAdapter(
            itemPresenter,
            TvShowEpisode(id = 0, name = ""),
            scope = viewLifecycleOwner.lifecycleScope
        )

        rowTvShowEpisodesSingleRowLayout = buildEpisodeRowGrid(
            episodePagingAdapter!!,
            0,
            requireContext(),
            R.dimen.stb_20px_dp,
            0.26f
        )

        rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(
            episodeOnItemViewClickedListener
        )
        rowTvShowEpisodesSingleRowLayout?.listRowPresenter?.setListRowItemViewSelectedListener(
            episodeItemViewSelectedListener
        )

        rowTvShowEpisodesSingleRowLayout?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }

            episodeContainer?.addView(it)
        }
    }

    /**
     * Episodes have been reported, so episodesInvalidated becomes true. For a show not marked as
     * having seasons, seasonsInvalidated is set too, and in pager_state the play button is shown
     * on the current page. The recommended button is then recomputed with the season result
     * counted as non-empty.
     */
    fun setupEpisodesItemsState() {
        episodesInvalidated = true

        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason != true) {
            seasonsInvalidated = true
        }

        episodesInvalidated = true

        if (R.id.pager_state == motionDetails?.currentState && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) {
            setupPlayBtnVisibility(true)
        }

        setupRecommendedBtnVisibility(true)
    }

    /*
    If the season list has items, animate to the season list state.
    Otherwise, if the recommended list has items, animate to the recommended list state.
     */
    private fun moveToSeasonState(): Boolean {
        val currentState = motionDetails?.startState
        val currentProgress = motionDetails?.progress

        // All of these must hold: the pager_state transition at rest at its start, seasons
        // reported, and at least one season loaded. The page images move to the backstage views
        // right away; the animation itself starts in the post.
        if (currentProgress == 0f && R.id.pager_state == currentState && seasonsInvalidated && seasonPagingAdapter!!.size() > 0) {
            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)

            val position = pager?.currentItem ?: -1
            if (position != -1) setUpBackgroundViews(position, false)

            // Deferred to a later message-loop pass, after the transition change, which is played
            // there. The key listener flag is set before the episode is selected.
            view?.post {
                restoreSeasonTransition()
                episodesItemKeyListener?.keyLeftInvalidation = true

                rowTvShowEpisodesSingleRowLayout?.selectItem(
                    RECOMMENDED_FRAGMENT_REQUESTED_EPISODE_ID
                )
            }

            return true
        } else if (motionDetails?.progress == 0f &&
            R.id.pager_state == currentState && seasonsInvalidated && recommendedGridAdapter!!.size() > 0
        ) {
            motionDetails?.setTransition(R.id.pager_state, R.id.recommended_state)

            val position = pager?.currentItem ?: -1
            if (position != -1) setUpBackgroundViews(position, false)

            view?.post {
                restoreSeasonTransitionAgain()
                episodesItemKeyListener?.keyLeftInvalidation = true

                rowTvShowEpisodesSingleRowLayout?.selectItem(
                    RECOMMENDED_FRAGMENT_REQUESTED_EPISODE_ID
                )
            }

            return true
        }

        SPlog.d("Animate", "moveToSeasonState() else!!!")

        return false
    }

    /**
     * The title joins the episode's display number and name through a format string. Stars,
     * directors and description fall back to their default strings when they are empty after line
     * breaks are removed.
     */
    private fun setupEpisodesInfoBlock(focusedEpisode: TvShowEpisode) {
        episodeInfoView?.visibility = View.VISIBLE

        episodeInfoTitleView?.text = resources.getString(
            R.string.stb_tv_show_season_details,
            focusedEpisode.displayNumber,
            focusedEpisode.name
        )
        setInformation(episodeStarsView, focusedEpisode.stars, R.string.no_stars)
        setInformation(
            episodeDirectorsView,
            focusedEpisode.directors,
            R.string.no_directors
        )
        setInformation(
            episodeDescriptionView,
            focusedEpisode.description,
            R.string.no_description
        )
    }

    /**
     * Plays the active transition forward at the normal duration; called from the post in
     * moveToSeasonState, after setTransition.
     */
    private fun restoreSeasonTransition() {
        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToEnd()
    }

    /**
     * Same effect as restoreSeasonTransition; used by the recommended branch of moveToSeasonState.
     */
    private fun restoreSeasonTransitionAgain() {
        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToEnd()
    }

    /**
     * At progress 1 the active transition is reversed to its start. At progress 0 the season row
     * is the start of a transition leaving it; setting pager to season at progress 1 keeps the
     * same picture, and reversing then animates up to the pager. Between 0 and 1 the key is
     * ignored. Page images return in onTransitionCompleted.
     */
    private fun changeSeasonStateUP() {
        val currentProgress = motionDetails?.progress

        if (currentProgress == 1.0f) {
            motionDetails?.transitionToStart()
            return
        }

        if (currentProgress == 0.0f) {
            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.setProgress(1.0f)
            motionDetails?.transitionToStart()
            return
        }
    }

    private fun changeSeasonStateDOWN() {
        val currentState = motionDetails?.startState
        val currentProgress = motionDetails?.progress

        // Only move down from the start of a transition, or from the end of the pager transition
        if (currentProgress != 0.0f) {
            if (currentProgress != 1.0f) {
                return
            }

            if (currentState == null ||
                currentState != R.id.pager_state
            ) {
                return
            }
        }

        // Episodes come first. Without episodes the row goes to recommended_state, and with
        // neither the key does nothing.
        if (episodePagingAdapter!!.size() > 0) {
            motionDetails?.setTransition(R.id.season_state, R.id.episodes_state)
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.transitionToEnd()
        } else if (recommendedGridAdapter!!.size() > 0) {
            motionDetails?.setTransition(R.id.season_state, R.id.recommended_state)
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.transitionToEnd()
        }
    }

    /**
     * At progress 1 of a transition that began at the pager or the seasons row, reversing goes
     * back there. At progress 0 the episodes row is the start of a transition leaving it, so the
     * transition into episodes is set at its end and reversed: to season_state for shows with
     * seasons, to pager_state otherwise. A null isWithSeason does nothing.
     */
    private fun changeEpisodesStateUP() {
        val currentState = motionDetails?.startState
        val currentProgress = motionDetails?.progress

        val selectedItem = viewModel.tvSHowModel.selectedTvShowItem

        if (currentProgress == 1.0f && (currentState != null &&
                    (currentState == R.id.pager_state ||
                            currentState == R.id.season_state))
        ) {
            motionDetails?.transitionToStart()
            return
        }

        if (currentProgress == 0f && selectedItem?.isWithSeason == true) {
            motionDetails?.setTransition(R.id.season_state, R.id.episodes_state)
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.setProgress(1.0f)
            motionDetails?.transitionToStart()
            return
        }

        if (currentProgress == 0f && selectedItem?.isWithSeason == false) {
            motionDetails?.setTransition(R.id.pager_state, R.id.episodes_state)
            motionDetails?.setTransitionDuration(defaultAnimationDuration)
            motionDetails?.setProgress(1.0f)
            motionDetails?.transitionToStart()
            return
        }
    }

    /**
     * Does nothing without recommended shows. At the end of a transition that began at the pager
     * or the seasons row, episodes to recommended is set and played; at progress 0 the active
     * transition is played forward as it is.
     */
    private fun changeEpisodesStateDOWN() {
        val currentState = motionDetails?.startState
        val currentProgress = motionDetails?.progress

        if (recommendedGridAdapter!!.size() > 0) {
            if (currentProgress == 1.0f && (currentState == R.id.pager_state ||
                        currentState == R.id.season_state)
            ) {
                motionDetails?.setTransition(R.id.episodes_state, R.id.recommended_state)
                motionDetails?.setTransitionDuration(defaultAnimationDuration)
                motionDetails?.transitionToEnd()
                return
            }

            if (currentProgress == 0.0f) {
                motionDetails?.transitionToEnd()
                return
            }
        }
    }

    /**
     * Leaves the pager for a show without seasons: to episodes_state when episodes are loaded,
     * otherwise to recommended_state when recommended shows exist. Both need episodesInvalidated
     * and the pager_state transition at rest at its start. false means no move started, and
     * changePagerState hides the fake views again.
     */
    private fun moveToEpisodesState(): Boolean {
        val endState = motionDetails?.endState
        val startState = motionDetails?.startState

        if (motionDetails?.progress == 0f && startState == R.id.pager_state && episodesInvalidated &&
            episodePagingAdapter!!.size() > 0
        ) {
            motionDetails?.setTransition(R.id.pager_state, R.id.episodes_state)

            val currentItem = pager?.currentItem ?: -1

            // In this branch the animation is posted only when the pager has a current item, but
            // true is returned either way.
            if (currentItem != -1) {
                setUpBackgroundViews(currentItem, false)

                view?.post {
                    motionDetails?.setTransitionDuration(defaultAnimationDuration)
                    motionDetails?.transitionToEnd()
                }
            }

            return true
        }

        if (motionDetails?.progress == 0f && startState == R.id.pager_state && episodesInvalidated &&
            recommendedGridAdapter!!.size() > 0
        ) {
            motionDetails?.setTransition(R.id.pager_state, R.id.recommended_state)

            val currentItem = pager?.currentItem ?: -1

            if (currentItem != -1) {
                setUpBackgroundViews(currentItem, false)
            }

            view?.post {
                motionDetails?.setTransitionDuration(defaultAnimationDuration)
                motionDetails?.transitionToEnd()
            }

            return true
        }

        return false
    }

    private fun moveToRecommendedState() {
        val endState = motionDetails?.endState

        // Proceed from the end of the episodes transition or from the start of any transition
        if (!(motionDetails?.progress == 1.0f && endState == R.id.episodes_state)) {
            if (motionDetails?.progress != 0f) {
                return
            }
        }

        if (endState == R.id.episodes_state) {
            motionDetails?.setTransition(R.id.episodes_state, R.id.recommended_state)
        }

        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToEnd()
    }

    /**
     * Returns to the pager from the end of pager to season, or from progress 0 of a transition
     * that ends in episodes_state. In the second case pager to season is first set at its end, so
     * reversing lands in pager_state.
     */
    private fun moveToPagerState() {
        val endState = motionDetails?.endState

        if (!(motionDetails?.progress == 1.0f && endState == R.id.season_state) &&
            !(motionDetails?.progress == 0f && endState == R.id.episodes_state)
        ) {
            // From the recommended state jump back to the pager almost instantly
            if (motionDetails?.progress == 1f && endState == R.id.recommended_state) {
                // The quick path completes at pager_state with recommended_state as end state,
                // which onTransitionCompleted uses to fade the details back in after a recommended
                // click.
                motionDetails?.setTransition(R.id.pager_state, R.id.recommended_state)
                motionDetails?.setProgress(1.0f)
                motionDetails?.setTransitionDuration(1)
                motionDetails?.transitionToStart()
            }
            return
        }

        if (endState == R.id.episodes_state) {
            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)
            motionDetails?.setProgress(1.0f)
        }

        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToStart()
    }

    /**
     * Returns the display height in pixels. The window service is fetched from the view's context,
     * so a view is needed: the cast throws when the result is null.
     */
    private fun initVariables(): Int {
        var height = 0

        val display = (view?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        val size = Point()
        display.getSize(size)

        height = size.y

        return height
    }

    /**
     * The fake views are shown before the move, so the animation starts from a copy of the page;
     * if no move starts they are hidden again. A null isWithSeason takes the episodes path.
     */
    private fun changePagerState(item: TvShow) {
        setUpFakeViewsVisibility(isHide = false)

        val isSuccess = if (item.isWithSeason == true) {
            moveToSeasonState()
        } else {
            moveToEpisodesState()
        }

        if (!isSuccess) {
            setUpFakeViewsVisibility(isHide = true)
        }
    }

    /**
     * Null when the pager is missing or its adapter is empty; otherwise the show at currentItem.
     */
    private fun getItemByView(): TvShow? {
        val currentItem = pager?.currentItem ?: -1

        if (currentItem != -1 && (pagerAdapter?.itemCount ?: 0) > 0) {
            return pagerAdapter?.get(currentItem)
        } else {
            return null
        }
    }

    /**
     * INVISIBLE keeps each fake view's layout space, so constraint sets that refer to fakePoster
     * keep their geometry while the fake views are hidden.
     */
    private fun setUpFakeViewsVisibility(isHide: Boolean) {
        if (isHide) {
            fakeBackBtn?.visibility = View.INVISIBLE
            fakePoster?.visibility = View.INVISIBLE
            fakeBtnContainer?.visibility = View.INVISIBLE
            movieMainData?.visibility = View.INVISIBLE
            fakeDescriptionContainer?.visibility = View.INVISIBLE
            fakeTvShowName?.visibility = View.INVISIBLE
        } else {
            fakeBackBtn?.visibility = View.VISIBLE
            fakePoster?.visibility = View.VISIBLE
            fakeBtnContainer?.visibility = View.VISIBLE
            movieMainData?.visibility = View.VISIBLE
            fakeDescriptionContainer?.visibility = View.VISIBLE
            fakeTvShowName?.visibility = View.VISIBLE
        }
    }

    /**
     * Smoothly moves one page right whenever currentItem is below itemCount; always returns false.
     */
    private fun switchPageSmoothTypePageRIGHT(): Boolean {
        val currentPos = pager?.currentItem ?: -1
        if (currentPos < pagerAdapter!!.itemCount) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPos + 1, true)
        }
        return false
    }

    /**
     * Smoothly moves one page left unless the pager is on the first page; always returns false.
     */
    private fun switchPageSmoothTypePageLEFT(): Boolean {
        val currentPos = pager?.currentItem ?: -1
        if (currentPos > 0) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPos - 1, true)
        }
        return false
    }

    /**
     * The null test accepts the argument, but the page searched for is always the model's
     * selectedTvShowItem. The jump is immediate. The posted part runs after layout, when the
     * page's holder exists, and only in pager_state: it sets the page again, places focus and
     * sizes the fake views from that holder.
     */
    internal fun crutchToRequestFocusForInitialCase(show: TvShow? = null) {
        if ((show ?: viewModel.tvSHowModel.selectedTvShowItem) != null) {
            val position = pagerAdapter?.items?.indexOfFirst {
                val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
                currentTvShow?.id == it?.id
            } ?: -1
            if (position != -1) {
                pager?.setCurrentItem(position, false)
            }

            pager?.post {
                val holder = (pager?.get(0) as RecyclerView)
                    .findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder

                val moviePreviewState = motionDetails?.currentState ?: -1
                if (moviePreviewState == R.id.pager_state) {
                    pager?.setCurrentItem(position, false)
                    // Focus order: play when the buttons row and play are both visible, favourite
                    // when only the buttons row is visible, back otherwise.
                    val isPlayButtonVisible =
                        holder != null && holder.buttonsLayoutView?.visibility == View.VISIBLE
                    if (isPlayButtonVisible) {
                        val playButtonHasFocus =
                            holder?.playTvShowButton?.visibility == View.VISIBLE

                        if (playButtonHasFocus) {
                            holder?.playTvShowButton?.requestFocus()
                        } else {
                            holder?.addToFavoriteTvShowButton?.requestFocus()
                        }
                    } else {
                        holder?.backButton?.requestFocus()
                    }

                    if (holder != null) {
                        val selectedShow = pagerAdapter?.get(holder.adapterPosition)
                        eventListener.formFakeViewForAnim(selectedShow as? Vod, holder)
                    }
                }
            }
        }
    }

    /**
     * Works like crutchToRequestFocusForInitialCase, but takes a given or looked-up position, does
     * not move the pager and does not prepare the fake views. Focus is placed after a post and
     * only in pager_state; a null position leaves the holder null, so nothing is focused.
     */
    internal fun crutchToRequestFocusForUnNormalCase(positionForItem: Int? = null) {
        var position = positionForItem
        if (position == null) {
            position = pagerAdapter?.items?.indexOfFirst {
                val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
                currentTvShow?.id == it?.id
            }
        }

        pager?.post {
            val holder: ShowPagerViewHolder? =
                position?.let { itemPosition ->
                    pager?.get(0).let {
                        it as RecyclerView
                        it.findViewHolderForAdapterPosition(itemPosition) as? ShowPagerViewHolder
                    }
                }

            val moviePreviewState = motionDetails?.currentState ?: -1
            if (moviePreviewState == R.id.pager_state) {
                val isPlayButtonVisible =
                    holder != null && holder.buttonsLayoutView?.visibility == View.VISIBLE
                if (isPlayButtonVisible) {
                    val playButtonHasFocus =
                        holder?.playTvShowButton?.visibility == View.VISIBLE

                    if (playButtonHasFocus) {
                        holder?.playTvShowButton?.requestFocus()
                    } else {
                        holder?.addToFavoriteTvShowButton?.requestFocus()
                    }
                } else {
                    holder?.backButton?.requestFocus()
                }
            }
        }
    }

    /**
     * Order matters: updateSeasonHolderState reads selectedSeasonItem before SelectTvShowSeason is
     * sent. It therefore clears the hover on the season selected until now and sets it on the
     * clicked one.
     */
    private val seasonItemViewClickedListener =
        BaseOnItemViewClickedListener<Any> { itemViewHolder, item, _, _ ->
            updateSeasonHolderState(itemViewHolder)
            switchSelectedSeason(item as TvShowSeason)
            setupSeasonInfoBlock(item)
        }

    private fun setupSeasonInfoBlock(item: TvShowSeason) {
        seasonInfoView?.visibility = View.VISIBLE
        seasonInfoTitleView?.text =
            resources.getString(R.string.stb_tv_show_season_details, item.displayNumber, item.name)

        setInformation(seasonDirectorsView, item.directors, R.string.no_directors)
        setInformation(seasonStarsView, item.stars, R.string.no_stars)
        setInformation(seasonDescriptionView, item.description, R.string.no_description)
    }

    /**
     * Example: "Line one\nLine two" is shown as "Line oneLine two", with no space. Null, empty, or
     * text made only of line breaks shows the default string.
     */
    private fun setInformation(
        infoContainer: AppCompatTextView?,
        info: String?,
        defaultInfoId: Int,
    ) {
        val infoWithoutBreaks = deleteAllLineBreaks(info)
        if (infoWithoutBreaks.isEmpty()) {
            infoContainer?.text = context?.resources?.getString(defaultInfoId)
        } else {
            infoContainer?.text = infoWithoutBreaks
        }
    }

    /**
     * The episodes row is cleared and its header set before the view model is told about the new
     * season.
     */
    private fun switchSelectedSeason(season: TvShowSeason) {
        episodePagingAdapter?.clear()
        setupEpisodesHeader()
        viewModel.onAction(TvShowAction.SelectTvShowSeason(season))
    }

    /**
     * Finds the holder of the selected season through the row presenter and passes it, with the
     * clicked holder, to setHovered. With no season selected, only the clicked one is hovered.
     */
    private fun updateSeasonHolderState(itemViewHolder: Presenter.ViewHolder) {
        val seasonItem = viewModel.tvSHowModel.selectedSeasonItem
        val holder = seasonItem?.let {
            val position = seasonPagingAdapter!!.getItemPosition(it)
            val viewHolder = rowTvShowSeasonSingleRowLayout
                ?.listRowPresenter
                ?.viewHolder
                ?.getItemViewHolder(position)
            viewHolder
        }
        setHovered(holder, itemViewHolder)
    }

    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setHoveredState(false, prevHolder)
        setHoveredState(true, nextHolder)
    }

    /**
     * Only season item holders change; any other holder, and null, are left as they are.
     */
    private fun setHoveredState(isHovered: Boolean, holder: Presenter.ViewHolder?) {
        when (holder is StbTvShowSeasonItemPresenter.ViewHolder) {
            true -> (holder as? StbTvShowSeasonItemPresenter.ViewHolder)?.setHoveredState(isHovered)
            false -> when (holder is StbTvShowEpisodeItemPresenter.ViewHolder) {
                true -> {
                }
                false -> {
                }
            }
        }
    }

    // Swaps the current pager item's background and poster between its holder and the backstage/fake views
    private fun setUpBackgroundViews(position: Int, isStart: Boolean, isNeedRequestFocus: Boolean = true) {
        // With isStart true the page comes back: prevHolder wins over the holder at position,
        // receives the backstage drawable, is shown and focused unless isNeedRequestFocus is
        // false, and all remembered holders are cleared. With isStart false the holder and its
        // neighbours are remembered, and the page's background and poster go to the backstage and
        // fake poster before the page turns invisible.
        val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder
        var leftHolder: ShowPagerViewHolder? = null
        if (position != 0) {
            leftHolder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position - 1) as? ShowPagerViewHolder
        }
        var rightHolder: ShowPagerViewHolder? = null
        // The right neighbour is looked up unless position is the last index; when items is null
        // the lookup still happens.
        if (pagerAdapter?.items?.let { it.lastIndex == position } != true) {
            rightHolder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position + 1) as? ShowPagerViewHolder
        }

        if (isStart) {
            var currentHolder = holder
            if (prevHolder != null) {
                currentHolder = prevHolder as ShowPagerViewHolder
            }
            currentHolder?.backgroundImageView?.setImageDrawable(backStageImageView?.drawable)
            currentHolder?.gradientView?.visibility = View.VISIBLE
            currentHolder?.itemView?.visibility = View.VISIBLE

            if (isNeedRequestFocus) {
                if (currentHolder?.buttonsLayoutView?.visibility == View.VISIBLE
                    && currentHolder?.playTvShowButton?.visibility == View.VISIBLE
                ) {
                    currentHolder?.playTvShowButton?.requestFocus()
                } else {
                    currentHolder?.backButton?.requestFocus()
                }
            }

            setUpFakeViewsVisibility(true)
            backStageImageView?.setImageDrawable(null)
            backgroundParent?.foreground = ColorDrawable(Color.TRANSPARENT)

            prevHolder = null
            this.leftHolder = null
            this.rightHolder = null
        } else {
            prevHolder = holder
            this.leftHolder = leftHolder
            this.rightHolder = rightHolder

            backStageImageView?.let {
                it.setImageDrawable(holder?.backgroundImageView?.drawable)
            }

            backgroundParent?.foreground = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.stb_tv_show_preview_gradient
            )

            fakePoster?.let {
                it.setImageDrawable(holder?.tvShowPoster?.drawable)
            }

            holder?.backgroundImageView?.setImageDrawable(null)
            holder?.itemView?.visibility = View.INVISIBLE
        }
    }

    private fun changeTvShow(item: TvShow) {
        // Selecting the already selected show (by id: another copy of it may differ in its flags)
        // does nothing, so its season and episode lists are not cleared.
        if (item.id != viewModel.tvSHowModel.selectedTvShowItem?.id) {
            // Before switching, the recommended grid receives the previously selected show
            // together with the new show's id, and both row adapters are cleared.
            replaceItemInRecommended(
                item, viewModel.tvSHowModel.selectedTvShowItem
            )
            seasonPagingAdapter?.clear()
            episodePagingAdapter?.clear()
            // For a normal show the flags restart at false, so play and moving down wait for the
            // new lists; a blocked show sets them at once.
            if (item.isBlockedByAcl) {
                seasonsInvalidated = true
                episodesInvalidated = true
            } else {
                seasonsInvalidated = false
                episodesInvalidated = false
            }
            viewModel.onAction(TvShowAction.SelectTvShowAction(item, false))
        }
    }

    /**
     * Removes every \n and \r; null and empty both give the empty string.
     */
    private fun deleteAllLineBreaks(text: String?): String {
        if (!text.isNullOrEmpty()) {
            return text.replace("\n", "").replace("\r", "")
        }
        return ""
    }

    /**
     * Fills the fake detail views shown in place of the page during the animation. The rating line
     * combines the year, the age ratings and a season and episode count string. Each header is
     * hidden together with its text when the field is null or empty.
     */
    private fun setupFakeView(item: TvShow) {
        fakeDirectors?.text = item.directors
        fakeTvShowName?.text = item.name
        fakeTvShowRating?.text = getString(
            R.string.stb_tv_show_age_rating_release_year_counts,
            item.year.toString(),
            item.ageRatings,
            formSeasonEpisodeCountStringWithPrefixDivider(item, fakeTvShowRating!!.context)
        )

        if (item.directors.isNullOrEmpty()) {
            fakeDirectorsHeader?.visibility = View.GONE
            fakeDirectors?.visibility = View.GONE
        } else {
            fakeDirectorsHeader?.visibility = View.VISIBLE
            fakeDirectors?.visibility = View.VISIBLE
            fakeDirectors?.text = item.directors
        }

        if (item.stars.isNullOrEmpty()) {
            fakeStarsHeader?.visibility = View.GONE
            fakeStars?.visibility = View.GONE
        } else {
            fakeStarsHeader?.visibility = View.VISIBLE
            fakeStars?.visibility = View.VISIBLE
            fakeStars?.text = item.stars
        }

        if (item.description.isNullOrEmpty()) {
            fakeDescriptionHeader?.visibility = View.GONE
            fakeDescription?.visibility = View.GONE
        } else {
            fakeDescriptionHeader?.visibility = View.VISIBLE
            fakeDescription?.visibility = View.VISIBLE
            fakeDescription?.text = item.description
        }
    }

    /**
     * A show already selected in the model wins over the first item. It is sent with
     * SelectTvShowAction(..., true), the pager is moved to it and focused, and the details fade in
     * from the alpha 0 set in initViews. With neither show, only noContent is hidden.
     */
    internal fun setupTvShowItemsState(first: TvShow?) {
        noContent?.visibility = View.GONE
        (viewModel.tvSHowModel.selectedTvShowItem ?: first)?.let {
            viewModel.onAction(TvShowAction.SelectTvShowAction(it, true))

            crutchToRequestFocusForInitialCase(it)

            motionDetails?.alphaAnimation()
        }
    }

    /**
     * Only shows the empty message; the progress bar and the details are left as they are.
     */
    internal fun setupNoTvShowItemsState() {
        noContent?.visibility = View.VISIBLE
    }

    /**
     * A season result with no items. For a show with seasons in pager_state the play button is
     * hidden. The recommended button is recomputed with an empty season result, and
     * seasonsInvalidated becomes true, so a play click passes its test and sends selectedSeason
     * null.
     */
    internal fun setupNoSeasonsItemsState() {
        SPlog.d("TvShows seasons", "no item: ")
        val pagerState = R.id.pager_state
        if (pagerState == motionDetails?.currentState && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            setupPlayBtnVisibility(false)
        }
        setupRecommendedBtnVisibility(false)
        seasonsInvalidated = true
    }

    /**
     * A season result with items: the season already selected in the model wins over itemAtFront.
     * switchSelectedSeason clears the episodes and sends SelectTvShowSeason; then the flag, the
     * play button, the info block and the recommended button are updated.
     */
    internal fun setupSeasonItemsState(itemAtFront: TvShowSeason) {
        (viewModel.tvSHowModel.selectedSeasonItem ?: itemAtFront).let {
            switchSelectedSeason(it)
            seasonsInvalidated = true

            val pagerState = R.id.pager_state

            if (pagerState == motionDetails?.currentState && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
                setupPlayBtnVisibility(true)
            }

            setupSeasonInfoBlock(it)
            setupRecommendedBtnVisibility(true)

            // The hovered look is set twice, on the item view and through the season holder at
            // that season's position in the row.
            val rowItem = seasonPagingAdapter!!.getItemPosition(it).let { seasonPosition ->
                val seasonsRow = rowTvShowSeasonSingleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(seasonPosition)
                seasonsRow?.view?.isHovered = true
                if (seasonsRow is StbTvShowSeasonItemPresenter.ViewHolder) {
                    seasonsRow
                } else {
                    null
                }
            }

            rowItem?.setHoveredState(true)
        }
    }

    /**
     * Hides the details and shows the progress bar, moves the pager to the picked show, returns to
     * pager_state and fills the fake views. onTransitionCompleted then sees the progress bar with
     * recommended_state as end state, hides the bar and fades the details in. Items that are not
     * TvShow are ignored.
     */
    private val recommendedClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
        if (item is TvShow) {
            motionDetails?.alpha = 0.0f
            progress?.isVisible = true
            chooseSelectedVodInRecommendedGrid(item)
            moveToPagerState()
            setupFakeView(item)
        }
    }

    private var tvShowRecommendedItemKeyListener: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        var eventWasConsumed = false
        // Only key-down for up, left, right and back is handled below. The matching key-up is
        // always consumed so it does not reach other views. Left and right on key-down are not
        // consumed, so the grid moves between columns.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.action) {
                eventWasConsumed = true
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Leaving the first row of the grid collapses the recommended section
                    if (recommendedGridFragment!!.getCurrentPosition() < StbTvShowsVerticalGridFragment.NUM_COLUMS) {
                        eventWasConsumed = true
                        motionDetails?.transitionToStart()
                    }
                }
                // BACK on key-down collapses the section from any row of the grid, not only the
                // first.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    eventWasConsumed = true
                    motionDetails?.transitionToStart()
                }
            }
        }
        eventWasConsumed
    }

    /**
     * The arguments carry the latest season or episode result when a caller knows it; null never
     * makes the button visible. In pager_state the show's own season or episode count is enough
     * unless it is blocked. Example: in season_state with no episode result and an empty grid the
     * button hides, while recommended_state always shows it. A null current state changes nothing.
     */
    internal fun setupRecommendedBtnVisibility(isSeasonNotEmptyResult: Boolean? = null, isEpisodeNotEmptyResult: Boolean? = null) {
        val currentState = motionDetails?.currentState
        val isTvShowWithSeason = (viewModel.tvSHowModel.selectedTvShowItem?.seasonCount ?: 0) > 0 && viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl == false
        val isTvShowWithEpisodes = (viewModel.tvSHowModel.selectedTvShowItem?.episodeCount ?: 0) > 0 && viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl == false
        val setVisible = when (currentState) {
            R.id.recommended_state -> true
            R.id.episodes_state -> {
                recommendedGridAdapter!!.size() > 0
            }
            R.id.season_state -> {
                isEpisodeNotEmptyResult == true || recommendedGridAdapter!!.size() > 0
            }
            R.id.pager_state -> {
                isTvShowWithSeason || isTvShowWithEpisodes || isSeasonNotEmptyResult == true || isEpisodeNotEmptyResult == true || recommendedGridAdapter!!.size() > 0
            }
            else -> false
        }
        if (currentState != null) recommendedBtn!!.isVisible = setVisible
    }

    /**
     * The header names the selected season for shows with seasons, otherwise the show;
     * isNoEpisodes appends a fixed English suffix.
     */
    internal fun setupEpisodesHeader(isNoEpisodes: Boolean = false) {
        val header = if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true)
            getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedSeasonItem?.name)
        else
            getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedTvShowItem?.name)

        episodeTitleView?.text = if (isNoEpisodes) "$header : No episodes yet" else header
    }

    /**
     * The adapter is created first because the grid fragment is given it at once; the fragment
     * also receives the view model.
     */
    private fun setUpRecommendedGrid() {
        createPagingAdapter()
        recommendedGridFragment = buildVerticalGridFragment(recommendedGridAdapter!!).apply { setViewModel(this@StbTvShowPreviewFragment.viewModel) }
    }

    /**
     * The click listener is set and the fragment placed into the container by a replace
     * transaction. commit only schedules the transaction, and the adapter is set on the fragment
     * object right after it.
     */
    private fun buildVerticalGridFragment(adapter: StbTvShowPagingAdapter<TvShow>): StbTvShowsVerticalGridFragment {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val gridFragment = StbTvShowsVerticalGridFragment()
        gridFragment.itemViewClickedListener = recommendedClickedListener
        fragmentTransaction.replace(recommendedFragmentContainer!!.id, gridFragment)
        fragmentTransaction.commit()
        gridFragment.setAdapter(adapter)
        return gridFragment
    }

    /**
     * The current page first gets its images back without taking focus. ViewPager2 ignores a
     * request for the page it already shows while idle, so stepping to the next page first makes
     * the second call a real change. Example: picked show at index 5, pager on 2: jump to 6, then
     * 5, focus on 5, then changeTvShow.
     */
    private fun chooseSelectedVodInRecommendedGrid(movie: TvShow) {
        val currentPosition = pager?.currentItem ?: -1
        val positionForItem = pagerAdapter?.items?.indexOfFirst { movie.id == it?.id } ?: -1
        if (currentPosition != -1) {
            setUpBackgroundViews(currentPosition, true, false)
        }
        pager?.setCurrentItem(positionForItem + 1, false)
        pager?.setCurrentItem(positionForItem, false)
        crutchToRequestFocusForUnNormalCase(positionForItem)
        changeTvShow(movie)
    }

    /**
     * Skipped when either show is null or the new show's id is 0.
     */
    private fun replaceItemInRecommended(movie: TvShow?, changedMovie: TvShow?) {
        if (movie != null && changedMovie != null && movie.id != 0) {
            recommendedGridAdapter?.replaceItem(changedMovie, movie.id)
        }
    }

    private fun createPagingAdapter() {
        val presenter: Presenter
        val displayOfCntainer = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        displayOfCntainer.getSize(size)
        // The screen width minus two outer margins and three gaps, split over four columns and
        // scaled by 9/16 with integer division. Example: if 1600 px remained, 1600 / 4 = 400, then
        // 400 * 9 = 3600, and 3600 / 16 = 225.
        val width = (size.x - 2 * requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp) - 3 * requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp)) / 4 * 9 / 16

        presenter = StbTvShowsListItemPresenter(
            tvShowRecommendedItemKeyListener,
            viewFabric.stbBaseViewPainter,
            width,
            true
        )

        recommendedGridAdapter = StbTvShowPagingAdapter<TvShow>(
            presenter,
            TvShow(null, null, null, null, null, "", null, null, 0, null, null, null, false, null, null, false),
            viewLifecycleOwner.lifecycleScope
        )
    }

    /**
     * An episode result with no items: episodesInvalidated becomes true and the header gets the
     * no-episodes suffix. For a show without seasons in pager_state the play button is hidden, and
     * the recommended button is recomputed.
     */
    fun setupNoEpisodeItemsState() {
        SPlog.d("TvShows episode", "no item: ")
        episodesInvalidated = true
        setupEpisodesHeader(true)

        val episodesState = R.id.pager_state
        val currentState = motionDetails?.currentState
        if (episodesState == currentState) {
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) {
                setupPlayBtnVisibility(false)
            }
        }
        setupRecommendedBtnVisibility(isSeasonNotEmptyResult = false)
    }

    /**
     * Play, its label and its icon are shown only when isShow is true and the page is not marked
     * isPlayAlwaysInvisible. Focus then goes to play if shown, else to favourite while the buttons
     * row is visible, otherwise to back. Without a current page nothing is focused.
     */
    private fun setupPlayBtnVisibility(isShow: Boolean) {
        val position = pager?.currentItem ?: -1
        val parent = if (position != -1) (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder else null
        if (position != -1) {
            parent?.playTvShowButton?.isVisible = isShow && parent?.isPlayAlwaysInvisible != true
            parent?.textPlayBtn?.isVisible = isShow && parent?.isPlayAlwaysInvisible != true
            parent?.icnPlayBtn?.isVisible = isShow && parent?.isPlayAlwaysInvisible != true
        }
        val buttonsLayout = parent?.buttonsLayoutView
        if (parent != null && buttonsLayout != null && buttonsLayout.isVisible) {
            when {
                isShow && parent.playTvShowButton?.isVisible == true -> {
                    parent.playTvShowButton?.requestFocus()
                }
                else -> {
                    parent.addToFavoriteTvShowButton?.requestFocus()
                }
            }
        } else {
            parent?.backButton?.requestFocus()
        }
    }

    /**
     * Holder and adapter references are dropped because their views end with the fragment's view,
     * and onViewCreated builds new ones. episodesInvalidated is reset, so a new view waits for a
     * new episode result.
     */
    override fun onDestroyView() {
        prevHolder = null
        leftHolder = null
        rightHolder = null
        pagerAdapter = null
        episodePagingAdapter = null
        seasonPagingAdapter = null
        episodesInvalidated = false
        super.onDestroyView()
    }
}
