package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.content.Context
import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsListItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var motionDetails: MotionLayout? = null
    private var recommendedBtn: AppCompatImageView? = null
    private var episodeTitleView: AppCompatTextView? = null
    private var pager: ViewPager2? = null

    private var prevHolder: RecyclerView.ViewHolder? = null
    private var leftHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null

    private var recommendedFragmentContainer: FragmentContainerView? = null
    private var recommendedGridFragment: StbTvShowsVerticalGridFragment? = null
    private var recommendedGridAdapter: StbTvShowPagingAdapter<TvShow>? = null
    private val recommendedClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
        if (item is TvShow) {
            // Details are hidden and progress shown before the pager switches to the chosen show.
            motionDetails?.alpha = 0.0f
            progress?.isVisible = true
            chooseSelectedVodInRecommendedGrid(item)
            moveToPagerState()
            setupFakeView(item)
        }
    }

    var pagerAdapter: StbTvShowPreviewPagerAdapter? = null
    var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null
    var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null
    var progress: ProgressBar? = null
    private var tvShowRecommendedItemKeyListener: View.OnKeyListener? = View.OnKeyListener { v, keyCode, event ->
        var eventWasConsumed = false
        // Only key-down for up, left and right is handled below. The matching key-up is always
        // consumed so it does not reach other views. Left and right on key-down are not consumed,
        // so the grid moves between columns.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == event.action) {
                eventWasConsumed = true
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Leaving the first row of the grid collapses the recommended section
                    if (recommendedGridFragment!!.currentPosition < StbTvShowsVerticalGridFragment.NUM_COLUMS) {
                        eventWasConsumed = true
                        motionDetails?.transitionToStart()
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    eventWasConsumed = true
                    motionDetails?.transitionToStart()
                }
            }
        }
        eventWasConsumed
    }
    private var episodesInvalidated = false

    private fun setupRecommendedBtnVisibility(isSeasonNotEmptyResult: Boolean? = null, isEpisodeNotEmptyResult: Boolean? = null) {
        val currentState = motionDetails?.currentState
        // A null count counts as zero. A show blocked by ACL, or with an unknown ACL flag, counts
        // as having no seasons or episodes.
        val isTvShowWithSeason = (viewModel.tvSHowModel.selectedTvShowItem?.seasonCount ?: 0) > 0 && viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl == false
        val isTvShowWithEpisodes = (viewModel.tvSHowModel.selectedTvShowItem?.episodeCount ?: 0) > 0 && viewModel.tvSHowModel.selectedTvShowItem?.isBlockedByAcl == false
        // Recommended state always shows the button. The other states show it only when something
        // below the current section has content.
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
        // With no current state yet, the button keeps its present visibility.
        if (currentState != null) recommendedBtn!!.isVisible = setVisible
    }

    private fun setupEpisodesHeader(isNoEpisodes: Boolean = false) {
        val header = if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true)
            getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedSeasonItem?.name)
        else
            getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedTvShowItem?.name)

        episodeTitleView?.text = if (isNoEpisodes) "$header : No episodes yet" else header
    }

    private fun setUpRecommendedGrid() {
        createPagingAdapter()
        recommendedGridFragment = buildVerticalGridFragment(recommendedGridAdapter!!).apply { setViewModel(this@StbTvShowPreviewFragment.viewModel) }
    }

    private fun buildVerticalGridFragment(adapter: StbTvShowPagingAdapter<TvShow>): StbTvShowsVerticalGridFragment {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val gridFragment = StbTvShowsVerticalGridFragment()
        gridFragment.setItemViewClickedListener(recommendedClickedListener)
        // commit() only schedules the transaction, so the adapter and listener are set on the
        // fragment instance before its view exists.
        fragmentTransaction.replace(recommendedFragmentContainer!!.id, gridFragment)
        fragmentTransaction.commit()
        gridFragment.setAdapter(adapter)
        return gridFragment
    }

    private fun chooseSelectedVodInRecommendedGrid(movie: TvShow) {
        val currentPosition = pager?.currentItem ?: -1
        val positionForItem = pagerAdapter?.items?.indexOfFirst { movie.id == it?.id } ?: -1
        if (currentPosition != -1) {
            setUpBackgroundViews(currentPosition, true, false)
        }
        // Jumping one page past the target and back forces a page change even when the pager
        // already shows the target, since ViewPager2 ignores a request for its current item. Both
        // jumps skip animation. A show not in the pager gives -1, which ViewPager2 clamps to page
        // 0.
        pager?.setCurrentItem(positionForItem + 1, false)
        pager?.setCurrentItem(positionForItem, false)
        crutchToRequestFocusForUnNormalCase(positionForItem)
        changeTvShow(movie)
    }

    private fun replaceItemInRecommended(movie: TvShow?, changedMovie: TvShow?) {
        // An id of 0 is never used to replace an item.
        if (movie != null && changedMovie != null && movie.id != 0) {
            recommendedGridAdapter?.replaceItem(changedMovie, movie.id)
        }
    }

    private fun createPagingAdapter() {
        val presenter: Presenter
        val displayOfCntainer = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        displayOfCntainer.getSize(size)
        // The screen width minus two outer margins and three gaps, split over four columns, then
        // scaled by 9/16. With integer maths, a 1920 px screen with 90 px and 20 px dimens gives
        // (1920 - 180 - 60) / 4 = 420, then 420 * 9 / 16 = 236.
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

    fun setupNoEpisodeItemsState() {
        SPlog.d("TvShows episode", "no item: ")
        episodesInvalidated = true
        setupEpisodesHeader(true)

        val episodesState = R.id.pager_state
        val currentState = motionDetails?.currentState
        // Play is hidden only in the pager state, and only for shows known to have no seasons. A
        // null isWithSeason leaves it alone.
        if (episodesState == currentState) {
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) {
                setupPlayBtnVisibility(false)
            }
        }
        setupRecommendedBtnVisibility(isSeasonNotEmptyResult = false)
    }

    private fun setupPlayBtnVisibility(isShow: Boolean) {
        val position = pager?.currentItem ?: -1
        // Child 0 of ViewPager2 is its inner RecyclerView. The holder is null when the page is not
        // laid out, and then no button is changed.
        val parent = if (position != -1) (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder else null
        if (position != -1) {
            // isPlayAlwaysInvisible wins over isShow for all three play views.
            parent?.playTvShowButton?.isVisible = isShow && !parent.isPlayAlwaysInvisible
            parent?.textPlayBtn?.isVisible = isShow && !parent.isPlayAlwaysInvisible
            parent?.icnPlayBtn?.isVisible = isShow && !parent.isPlayAlwaysInvisible
        }
        val buttonsLayout = parent?.buttonsLayoutView
        // Focus goes to play if it is shown, else to favorite. When the button row is hidden,
        // focus falls back to the back button.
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
     * View-bound holders and adapters are dropped with the view. episodesInvalidated is reset for
     * the next view.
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
