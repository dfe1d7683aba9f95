package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.ViewPagerInitialEventType
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var fakeBackBtn: AppCompatImageView? = null
    private var fakePoster: AppCompatImageView? = null
    private var fakeBtnContainer: ConstraintLayout? = null

    private var movieMainData: LinearLayout? = null

    private var fakeDescriptionContainer: ConstraintLayout? = null
    private var fakeTvShowName: AppCompatTextView? = null

    private var pager: ViewPager2? = null
    private var motionDetails: MotionLayout? = null
    private var pagerAdapter: StbTvShowPreviewPagerAdapter? = null

    private var viewPagerPageWidth = 0

    private var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null
    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    private var seasonInfoView: ConstraintLayout? = null
    private var seasonInfoTitleView: AppCompatTextView? = null
    private var seasonDirectorsView: AppCompatTextView? = null
    private var seasonStarsView: AppCompatTextView? = null
    private var seasonDescriptionView: AppCompatTextView? = null

    private var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null

    private val eventListener = object : VodPagerEventListener {

        override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {}

        override fun onSmoothScrollIsFinished() {}

        override fun onSmoothScrollStartedSingleEvent(initialEventType: ViewPagerInitialEventType) {
            pager?.isUserInputEnabled = true
        }

        override fun onSmoothScrollEventListener(initialEventType: ViewPagerInitialEventType) {
            pager?.isUserInputEnabled = true
            // Swiping is re-enabled here because onZoomStarted turned it off. The page switch
            // waits 80 ms, and any other event type does nothing.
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
            // Swiping stays off from the start of a zoom until the next smooth-scroll event
            // re-enables it.
            pager?.isUserInputEnabled = false
        }

        override fun onZoomFinished() {}

        override fun onPlayPauseOnClicked(focus: Boolean) {}

        override fun onMotionLayoutFinished() {}
    }

    /**
     * The same six views are always shown or hidden together. INVISIBLE keeps their layout space,
     * so hiding them does not shift the screen.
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

    private fun switchPageSmoothTypePageRIGHT(): Boolean {
        val currentPos = pager?.currentItem ?: -1
        if (currentPos < pagerAdapter!!.itemCount) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPos + 1, true)
        }
        // The result is discarded by the delayed callback; it only gives the when branches a
        // common type.
        return false
    }

    private fun switchPageSmoothTypePageLEFT(): Boolean {
        val currentPos = pager?.currentItem ?: -1
        // Stops at the first page, and at -1 when the pager is null.
        if (currentPos > 0) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPos - 1, true)
        }
        return false
    }

    private fun crutchToRequestFocusForInitialCase(show: TvShow? = null) {
        // The passed show only decides whether anything runs. The page is always matched against
        // the model's selected show.
        if ((show ?: viewModel.tvSHowModel.selectedTvShowItem) != null) {
            val position = pagerAdapter?.items?.indexOfFirst {
                val currentTvShow = viewModel.tvSHowModel.selectedTvShowItem
                currentTvShow?.id == it?.id
            } ?: -1
            // Nothing matched. The post below then finds no holder for -1 and requests no focus.
            if (position != -1) {
                pager?.setCurrentItem(position, false)
            }

            // Runs after the pending layout so the holder for the new page exists. ViewPager2's
            // first child is its internal RecyclerView, which is where holders are looked up.
            pager?.post {
                val holder = (pager?.get(0) as RecyclerView)
                    .findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder

                val moviePreviewState = motionDetails?.currentState ?: -1
                // Focus only moves while the motion layout rests in pager_state, so it is not
                // taken during a transition.
                if (moviePreviewState == R.id.pager_state) {
                    pager?.setCurrentItem(position, false)
                    // Play is preferred, then add-to-favorite while the buttons row is shown.
                    // Otherwise focus goes to the back button.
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
                        // The listener's formFakeViewForAnim has an empty body, so this call
                        // currently has no effect.
                        eventListener.formFakeViewForAnim(selectedShow as? Vod, holder)
                    }
                }
            }
        }
    }

    /**
     * With no position given, the page of the model's selected show is used. If pagerAdapter is
     * null the position stays null and no holder or focus follows.
     */
    private fun crutchToRequestFocusForUnNormalCase(positionForItem: Int? = null) {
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

    private val seasonItemViewClickedListener =
        OnItemViewClickedListener { itemViewHolder, item, _, _ ->
            updateSeasonHolderState(itemViewHolder)
            // Hover must be cleared before the selection changes. updateSeasonHolderState reads
            // the previously selected season from the model to find the holder to un-hover.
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

    private fun setInformation(
        infoContainer: AppCompatTextView?,
        info: String,
        defaultInfoId: Int,
    ) {
        // Line breaks are stripped before the empty check. Text made only of line breaks shows the
        // default string.
        val infoWithoutBreaks = deleteAllLineBreaks(info)
        if (infoWithoutBreaks.isEmpty()) {
            infoContainer?.text = context?.resources?.getString(defaultInfoId)
        } else {
            infoContainer?.text = infoWithoutBreaks
        }
    }

    private fun switchSelectedSeason(season: TvShowSeason) {
        // Old episodes are removed and the header reset before the new season is requested, so the
        // previous season's episodes are not left in the row.
        episodePagingAdapter?.clear()
        setupEpisodesHeader()
        viewModel.onAction(TvShowAction.SelectTvShowSeason(season))
    }

    private fun updateSeasonHolderState(itemViewHolder: Presenter.ViewHolder) {
        val seasonItem = viewModel.tvSHowModel.selectedSeasonItem
        val holder = seasonItem?.let {
            // Requires seasonPagingAdapter to be set whenever a season is selected in the model.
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

    private fun setHoveredState(isHovered: Boolean, holder: Presenter.ViewHolder?) {
        // Only season holders carry a hover state. Episode holders and any other holder are left
        // unchanged.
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
}
