package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter

// This file is one section of the preview fragment class. It holds the helpers that move the
// motion layout between the pager, season, episodes and recommended states, and the one that
// reads the window height. The members below are declared in other sections of the class:
//   private fun moveToSeasonState(): Boolean
//   private fun setUpFakeViewsVisibility(isHide: Boolean)
class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var pager: ViewPager2? = null
    private var recommendedGridAdapter: StbTvShowPagingAdapter<TvShow>? = null
    private var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null
    private var pagerAdapter: StbTvShowPreviewPagerAdapter? = null

    private val defaultAnimationDuration: Int
    private var motionDetails: MotionLayout? = null
    private var episodesInvalidated: Boolean = false

    private fun restoreSeasonTransition() {
        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToEnd()
    }

    private fun restoreSeasonTransitionAgain() {
        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToEnd()
    }

    private fun changeSeasonStateUP() {
        val currentProgress = motionDetails?.progress

        // Progress is compared exactly, so while an animation is running neither branch matches
        // and the key press is ignored.
        if (currentProgress == 1.0f) {
            motionDetails?.transitionToStart()
            return
        }

        // At rest at the start, the pager-to-season transition is loaded and pinned at its end so
        // that transitionToStart animates from the season layout back to the pager. setProgress
        // must come before transitionToStart, or there is nothing to animate.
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

        // Episodes take precedence over recommended. With both adapters empty nothing moves. Both
        // adapters must already be set, or the !! throws.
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

        // With isWithSeason null neither branch matches and the state is left unchanged.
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

            // At progress 0 this runs whichever transition is currently loaded to its end.
            if (currentProgress == 0.0f) {
                motionDetails?.transitionToEnd()
                return
            }
        }
    }

    private fun moveToEpisodesState(): Boolean {
        val endState = motionDetails?.endState
        val startState = motionDetails?.startState

        // Only acts at rest at the start of a pager transition, after episodes were invalidated.
        // Returns true whenever a transition was set; the caller hides the fake views only on
        // false.
        if (motionDetails?.progress == 0f && startState == R.id.pager_state && episodesInvalidated &&
            episodePagingAdapter!!.size() > 0
        ) {
            motionDetails?.setTransition(R.id.pager_state, R.id.episodes_state)

            val currentItem = pager?.currentItem ?: -1

            if (currentItem != -1) {
                setUpBackgroundViews(currentItem, false)

                // The duration and animation are posted to the view's message queue, so they run
                // after the new transition and background views are set up.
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

    private fun moveToPagerState() {
        val endState = motionDetails?.endState

        if (!(motionDetails?.progress == 1.0f && endState == R.id.season_state) &&
            !(motionDetails?.progress == 0f && endState == R.id.episodes_state)
        ) {
            // From the recommended state jump back to the pager almost instantly
            if (motionDetails?.progress == 1f && endState == R.id.recommended_state) {
                motionDetails?.setTransition(R.id.pager_state, R.id.recommended_state)
                motionDetails?.setProgress(1.0f)
                // A 1 ms duration makes the return from recommended to pager effectively
                // immediate.
                motionDetails?.setTransitionDuration(1)
                motionDetails?.transitionToStart()
            }
            return
        }

        // From the start of the episodes transition, the pager-to-season transition is pinned at
        // the season end so the step back animates to the pager.
        if (endState == R.id.episodes_state) {
            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)
            motionDetails?.setProgress(1.0f)
        }

        motionDetails?.setTransitionDuration(defaultAnimationDuration)
        motionDetails?.transitionToStart()
    }

    private fun initVariables(): Int {
        var height = 0

        // Reads the default display height in pixels. The view must exist here, because casting a
        // null service result to WindowManager throws.
        val display = (view?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        val size = Point()
        display.getSize(size)

        height = size.y

        return height
    }

    private fun changePagerState(item: TvShow) {
        // Fake views are shown before the move and hidden again only when no state change was
        // started.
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

    private fun getItemByView(): TvShow? {
        // -1 marks a missing pager. Null is returned for that case and for an empty adapter.
        val currentItem = pager?.currentItem ?: -1

        if (currentItem != -1 && (pagerAdapter?.itemCount ?: 0) > 0) {
            return pagerAdapter?.get(currentItem)
        } else {
            return null
        }
    }

}
