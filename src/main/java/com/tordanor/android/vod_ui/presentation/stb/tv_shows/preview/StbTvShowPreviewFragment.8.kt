package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    private var leftHolder: RecyclerView.ViewHolder? = null
    private var prevHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null

    private var motionDetails: MotionLayout? = null
    private var pager: ViewPager2? = null
    private var backStageImageView: AppCompatImageView? = null
    private var backgroundParent: RoundedFrameLayout? = null
    private var noContent: AppCompatTextView? = null

    private var fakeTvShowName: AppCompatTextView? = null
    private var fakeTvShowRating: AppCompatTextView? = null
    private var fakePoster: AppCompatImageView? = null

    private var fakeDescriptionHeader: AppCompatTextView? = null
    private var fakeDescription: AppCompatTextView? = null

    private var fakeDirectorsHeader: AppCompatTextView? = null
    private var fakeDirectors: AppCompatTextView? = null

    private var fakeStarsHeader: AppCompatTextView? = null
    private var fakeStars: AppCompatTextView? = null

    private var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null
    private var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null
    private var pagerAdapter: StbTvShowPreviewPagerAdapter? = null
    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null

    private var seasonsInvalidated = false
    private var episodesInvalidated = false

    // Swaps the current pager item's background and poster between its holder and the backstage/fake views
    private fun setUpBackgroundViews(position: Int, isStart: Boolean, isNeedRequestFocus: Boolean) {
        // The pager's first child is its internal RecyclerView. A holder lookup returns null for
        // positions that are not currently laid out, so every holder below may be null.
        val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder
        var leftHolder: ShowPagerViewHolder? = null
        // Position 0 has no left neighbour.
        if (position != 0) {
            leftHolder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position - 1) as? ShowPagerViewHolder
        }
        var rightHolder: ShowPagerViewHolder? = null
        // The last item has no right neighbour. If the adapter or its items are null, the
        // condition still passes and the lookup runs.
        if (pagerAdapter?.items?.let { it.lastIndex == position } != true) {
            rightHolder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position + 1) as? ShowPagerViewHolder
        }

        if (isStart) {
            var currentHolder = holder
            // On restore, the holder saved by the earlier non-start call wins over the current
            // position. This way the item that was hidden is the one made visible again, even if
            // the position changed since.
            if (prevHolder != null) {
                currentHolder = prevHolder as ShowPagerViewHolder
            }
            currentHolder?.backgroundImageView?.setImageDrawable(backStageImageView?.drawable)
            currentHolder?.gradientView?.visibility = View.VISIBLE
            currentHolder?.itemView?.visibility = View.VISIBLE

            if (isNeedRequestFocus) {
                // Focus goes to play only when both its container and the button are visible;
                // otherwise back receives focus.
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

            // Cleared so a later restore cannot reuse a holder from an earlier swap.
            prevHolder = null
            this.leftHolder = null
            this.rightHolder = null
        } else {
            // The holder is remembered so the start branch can hand the background back to the
            // same item.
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

            // The holder's image is cleared only after its drawable was copied to the backstage
            // view, so the background is shown once, behind the hidden item.
            holder?.backgroundImageView?.setImageDrawable(null)
            holder?.itemView?.visibility = View.INVISIBLE
        }
    }

    private fun changeTvShow(item: TvShow) {
        // Selecting the already selected show does nothing, so its season and episode lists are
        // not cleared.
        if (item != viewModel.tvSHowModel.selectedTvShowItem) {
            // This runs before the selection action, while the model still holds the previous
            // show.
            replaceItemInRecommended(
                item, viewModel.tvSHowModel.selectedTvShowItem
            )
            seasonPagingAdapter?.clear()
            episodePagingAdapter?.clear()
            // A show blocked by ACL starts with both lists marked invalidated; any other show
            // starts unmarked.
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
     * Null or empty input gives "". Both \n and \r are stripped, so "a\r\nb" becomes "ab".
     */
    private fun deleteAllLineBreaks(text: String?): String {
        if (!text.isNullOrEmpty()) {
            return text.replace("\n", "").replace("\r", "")
        }
        return ""
    }

    private fun setupFakeView(item: TvShow) {
        fakeDirectors?.text = item.directors
        fakeTvShowName?.text = item.name
        // fakeTvShowRating must already be bound here, since its context is taken with !!.
        fakeTvShowRating?.text = getString(
            R.string.stb_tv_show_age_rating_release_year_counts,
            item.year.toString(),
            item.ageRatings,
            formSeasonEpisodeCountStringWithPrefixDivider(item, fakeTvShowRating!!.context)
        )

        // A null or empty field hides its header together with its value.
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

    private fun setupTvShowItemsState(first: TvShow) {
        noContent?.visibility = View.GONE
        (viewModel.tvSHowModel.selectedTvShowItem ?: first).let {
            viewModel.onAction(TvShowAction.SelectTvShowAction(it, true))

            crutchToRequestFocusForInitialCase(it)

            motionDetails?.let { details -> alphaAnimation(details) }
        }
    }

    private fun setupNoTvShowItemsState() {
        noContent?.visibility = View.VISIBLE
    }

    private fun setupNoSeasonsItemsState() {
        SPlog.d("TvShows seasons", "no item: ")
        val pagerState = R.id.pager_state
        // The play button is changed only in the pager state and only for a show with seasons.
        if (pagerState == motionDetails?.currentState && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            setupPlayBtnVisibility(false)
        }
        setupRecommendedBtnVisibility(false)
        // Seasons are marked invalidated even when the list is empty.
        seasonsInvalidated = true
    }

    private fun setupSeasonItemsState(itemAtFront: TvShowSeason) {
        (viewModel.tvSHowModel.selectedSeasonItem ?: itemAtFront).let {
            switchSelectedSeason(it)
            seasonsInvalidated = true

            val pagerState = R.id.pager_state

            if (pagerState == motionDetails?.currentState && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
                setupPlayBtnVisibility(true)
            }

            setupSeasonInfoBlock(it)
            setupRecommendedBtnVisibility(true)

            // seasonPagingAdapter must be set here. The row may have no view holder yet for the
            // position; the hover flag is set on any holder found, but the hovered state only on a
            // season item holder.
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

}
