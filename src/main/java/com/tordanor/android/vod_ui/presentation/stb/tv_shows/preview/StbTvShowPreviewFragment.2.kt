package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.animation.Animator
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.get
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var pager: ViewPager2? = null

    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    private var rowTvShowEpisodesSingleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null

    private var progress: ProgressBar? = null
    private var motionDetails: MotionLayout? = null
    private var noContent: AppCompatTextView? = null
    private var backgroundParent: RoundedFrameLayout? = null
    private var fakePoster: AppCompatImageView? = null
    private var episodePartContainer: ConstraintLayout? = null

    private var prevHolder: RecyclerView.ViewHolder? = null
    private val defaultAnimationDuration = 500

    private var seasonsInvalidated = false
    private var episodesInvalidated = false

    private var pagerAdapter: StbTvShowPreviewPagerAdapter? = null
    private var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null
    private var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null

    /**
     * DPAD_UP, BACK and DOWN are consumed on both key down and key up, so the season row never
     * moves focus by itself on these keys. The state change runs once, on ACTION_UP. Other keys
     * are left to the row.
     */
    private var seasonsItemKeyListener = object : View.OnKeyListener {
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

    /**
     * This is the same key contract as the season row: UP, BACK and DOWN are always consumed and
     * act only on ACTION_UP.
     */
    private var episodesItemKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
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
     * This maps a presenter holder to its adapter position in the season grid. It yields false
     * when the holder is null, its view is not in the grid, or the position is -1. Seasons are
     * matched by id, not by instance.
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
            // Fake views are shown on every scroll state change, including the start of a drag,
            // not only when scrolling stops.
            setUpFakeViewsVisibility(true)
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // Child 0 of the ViewPager2 is its internal RecyclerView. The safe casts give a
                // null holder if the page is not laid out, and then this step is skipped.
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
            // Focus is moved only while the details are in their start state.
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

    private val eventListener = object : VodPagerEventListener {
        override fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
            // DOWN acts on key down, and its ACTION_UP is consumed so it triggers nothing a second
            // time.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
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
                        // From a button inside the buttons layout, the details open only when no
                        // focusable view lies below it within the page. Otherwise DOWN is left to
                        // normal focus search.
                        if (holderNonNullable.buttonsLayoutView.indexOfChild(v) != -1) {
                            val next = FocusFinder.getInstance().findNextFocus(
                                holderNonNullable.itemView as ViewGroup, v, View.FOCUS_DOWN
                            )

                            if (next == null) {
                                proceed = true
                            }
                        } else {
                            val currentButtonId = v.id
                            // With the buttons hidden, DOWN on the back button opens the details
                            // at once, without waiting for the pager to be idle.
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

                // This requires an idle pager, so a DOWN press during a page swipe does not switch
                // state for a page that is leaving.
                if (pager?.scrollState == ViewPager2.SCROLL_STATE_IDLE && proceed) {
                    if (numbToTV != null) {
                        changePagerState(numbToTV)
                    }
                    return true
                }
                return false
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // The result of parentOnKeyEvent is ignored. LEFT and RIGHT always return false
                // here after the page switch starts.
                parentOnKeyEvent(v, keyCode, event)
            }
            return false
        }

        override fun playButtonClickEvent(view: View) {
            val tvShow = getItemByView()
            // Play works only after the list it needs has been marked ready: seasons for a show
            // with seasons, episodes for one without. A null show matches neither condition, so
            // the click is ignored.
            if ((tvShow?.isWithSeason == true && seasonsInvalidated) ||
                (tvShow?.isWithSeason == false && episodesInvalidated)
            ) {
                val tvShowModel = viewModel.tvSHowModel
                if (!tvShow!!.isBlockedByAcl) {
                    viewModel.onAction(
                        TvShowAction.UpdateModelAction(
                            TvShowModel.GlobalTvShowModelState.PLAYER(tvShowModel.tvShowGlobalState.type),
                            tvShow = tvShowModel.selectedTvShowItem,
                            season = if (tvShowModel.selectedTvShowItem?.isWithSeason == true && (seasonPagingAdapter?.size()
                                    ?: 0) > 0
                            ) seasonPagingAdapter?.get(0) as TvShowSeason? else null,
                            tvShowSearchString = tvShowModel.tvShowSearchString,
                            from = getFragmentNavigationItemIdentification(),
                            mainCategoryId = tvShowModel.selectedMainCategory,
                            subCategoryId = tvShowModel.selectedSubCategory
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

        // This copies the given view's size onto the background container in the start constraint
        // set. With a null view the sizes stay as they were, but layout is still requested.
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

        override fun trailerButtonClickEvent(view: View) {
            val tvShow = getItemByView()
            val tvShowModel = viewModel.tvSHowModel
            // A null show is not treated as blocked and falls into this branch with tvShow = null.
            // The else branch is reached only when tvShow is non-null.
            if (tvShow?.isBlockedByAcl != true) {
                viewModel.onAction(
                    TvShowAction.UpdateModelAction(
                        TvShowModel.GlobalTvShowModelState.PLAYER(tvShowModel.tvShowGlobalState.type),
                        tvShow = tvShow,
                        tvShowSearchString = tvShowModel.tvShowSearchString,
                        from = getFragmentNavigationItemIdentification(),
                        shouldPlayTrailer = true,
                        mainCategoryId = tvShowModel.selectedMainCategory,
                        subCategoryId = tvShowModel.selectedSubCategory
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

        override fun addFavoriteClickEvent(view: View) {
            val tvShow = getItemByView()
            if (tvShow != null) {
                // The show's favorite flag is flipped in place before the view model is told. The
                // notification and button update below use the new value.
                val favoriteState = !tvShow.isFavorite
                tvShow.isFavorite = favoriteState
                val position = pager?.currentItem ?: -1

                // When the pager is missing, position is -1. The button update and notification
                // are skipped, but UpdateFavoriteState is still sent with -1.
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

                // In the favorites source the list is reloaded after the change. The details are
                // hidden behind the progress bar. Clearing both ready flags makes play clicks wait
                // until seasons or episodes are delivered again.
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
                    if (holder != null) {
                        var handled = false
                        // DOWN is consumed only when the pager is idle and the play button is
                        // GONE. A show blocked by ACL is still consumed but does not open the
                        // details.
                        if (pager?.scrollState == ViewPager2.SCROLL_STATE_IDLE
                            && holder.playTvShowButton?.visibility == View.GONE
                        ) {
                            if (numbToTV != null && !numbToTV.isBlockedByAcl) {
                                changePagerState(numbToTV)
                            }
                            handled = true
                        }
                        return handled
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                // The page switch starts on key down. False is returned, so the event still
                // reaches other handlers.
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
            // Posted so it runs after pending layout of the pager, once currentItem and its
            // holders are settled.
            pager?.post {
                if (pager?.currentItem != null) {
                    val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
                    if (currentTvShow != null) {
                        changeTvShow(currentTvShow)
                    }
                    // The second argument of notifyItemRangeChanged is an item count, not an end
                    // index. With currentItem 6 the start is 2 and the count is 6, so items 2 to 7
                    // are rebound. With currentItem 0 the count is 0 and nothing is rebound.
                    val up = if (pager?.currentItem!! - 4 >= 0) pager?.currentItem!! - 4 else 0

                    pagerAdapter?.notifyItemRangeChanged(up, pager?.currentItem!!)
                }
                crutchToRequestFocusForInitialCase()
            }
        }

        override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {
            if (holder is ShowPagerViewHolder) {
                val isTvShow = item is TvShow
                if (isTvShow) {
                    setupFakeView(item as TvShow)
                }

                // The holder's background and poster sizes are copied into pager_state, so the
                // fake views line up with the page during the transition.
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
                        if (isTvShow) {
                            // For a show with seasons, the episode container's top is pinned to
                            // the parent's bottom. For a show without seasons, it is placed under
                            // the fake poster.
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
    }

    private val recommendedClickedListener =
        OnItemViewClickedListener { _, item, _, _ ->
            if (item is TvShow) {
                changeTvShow(item)
            }
        }

    private val seasonItemViewClickedListener = BaseOnItemViewClickedListener<Any> { _, item, _, _ ->
        if (item is TvShowSeason) {
            viewModel.setTvShowSeasonItem(
                item,
                getItemByView()
            )
            changeTvShowSeasonsState()
        }
    }

    private val episodeOnItemViewClickedListener =
        BaseOnItemViewClickedListener<Any> { _, item, _, _ ->
            if (item is TvShowEpisode) {
                viewModel.setTvShowEpisodeItem(
                    item
                )
                changeTvShowEpisodeState()
                viewModel.sendEpisodeAction()
            }
        }

    /**
     * DPAD_DOWN from a recommended item is always consumed, on both key down and key up, so focus
     * cannot leave the recommended row downwards.
     */
    private var tvShowRecommendedItemKeyListener: View.OnKeyListener =
        View.OnKeyListener { view, keyCode, event ->
            if (view != null && event != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return@OnKeyListener true
                }
            }
            false
        }

    /**
     * Selecting an episode, not only clicking it, updates showEpisode and sends the episode
     * action.
     */
    private val episodeItemViewSelectedListener =
        BaseOnItemViewSelectedListener<Any> { _, item, _, _ ->
            if (item is TvShowEpisode) {
                viewModel.tvSHowModel.showEpisode = item
                viewModel.sendEpisodeAction()
            }
        }

    private var motionLayoutListener = object : MotionLayout.TransitionListener {
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            // The grid of the row being left is relaid out as the transition starts.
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

        override fun onTransitionCompleted(motionLayout: MotionLayout?, startId: Int) {
            // A null layout maps to -1, which matches no state id, so only the button visibility
            // update below runs.
            when (motionLayout?.currentState ?: -1) {
                R.id.pager_state -> {
                    // Progress still showing while ending in pager_state with a recommended end
                    // state marks the first load. The details fade in, and focus is requested only
                    // once the fade ends.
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
                R.id.season_state -> {
                    rowTvShowSeasonSingleRowLayout?.requestFocus()
                }
                R.id.episodes_state -> {
                    rowTvShowEpisodesSingleRowLayout?.requestFocus()
                }
            }
            // This runs after every completed transition. Both paging adapters must be set before
            // any transition completes.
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
}
