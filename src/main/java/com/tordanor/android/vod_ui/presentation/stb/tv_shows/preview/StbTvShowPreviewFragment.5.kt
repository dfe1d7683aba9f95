package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.buildEpisodeRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.buildSeasonsRowGrid
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var recommendedGridAdapter: StbTvShowPagingAdapter<TvShow>? = null
    private var recommendedGridFragment: StbTvShowsVerticalGridFragment? = null


    private var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null

    private var rowTvShowEpisodesSingleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null

    private var seasonContainer: FrameLayout? = null
    private var episodeContainer: LinearLayoutCompat? = null

    private var episodeInfoView: ConstraintLayout? = null
    private var episodeDescriptionView: AppCompatTextView? = null
    private var episodeDirectorsView: AppCompatTextView? = null
    private var episodeStarsView: AppCompatTextView? = null
    private var episodeInfoTitleView: AppCompatTextView? = null

    private var pager: ViewPager2? = null
    private var motionDetails: MotionLayout? = null

    private var seasonsInvalidated = false
    private var episodesInvalidated = false

    internal var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>? = null

    internal var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>? = null

    private var episodesItemKeyListener: EpisodesItemKeyListener? = null
    private var seasonsItemKeyListener: SeasonsItemKeyListener? = null

    private val isSeasonSelected: (Presenter.ViewHolder) -> Boolean

    private val seasonItemViewClickedListener: BaseOnItemViewClickedListener<Any>

    /**
     * The row holds only episodes, so the cast below assumes a TvShowEpisode. A show blocked by
     * ACL shows the dialog and never reaches the player action.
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

    private val episodeItemViewSelectedListener =
        BaseOnItemViewSelectedListener<Any> { itemHolder, item, rowHolder, row ->
            SPlog.d(
                "StbEpisodePlayerFrStbEpisodePlayerFr",
                "episodeItemViewSelectedListener " + if (item is TvShowEpisode) item else null
            )

            // Selections that are not episodes leave the info block as it was.
            val episode = if (item is TvShowEpisode) item else null

            episode?.let {
                setupEpisodesInfoBlock(it)
            }
        }

    /**
     * Keeps at most 13 shows, then removes one so the grid shows at most 12. With 20 shows and the
     * selected one absent from the first 13, the last is dropped and 12 remain; if it is among
     * them, it is removed instead.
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
        viewModel.tvSHowModel.selectedTvShowItem?.let {
            // The index comes from sourceTruncated but is removed from listTruncated; this holds
            // only because both lists have the same contents at this point.
            val index = sourceTruncated.indexOfFirst { item -> item.id == it.id }
            if (index != -1) {
                listTruncated.removeAt(index)
            } else if (listTruncated.size > 12) {
                listTruncated.removeAt(listTruncated.lastIndex)
            }
        }

        recommendedGridAdapter?.attachGridView(recommendedGridFragment?.verticalGridView)
        recommendedGridAdapter?.submitInitialData(listTruncated)
    }

    private fun setUpSeasonsGridView() {
        val itemPresenter = StbTvShowSeasonItemPresenter(
            seasonsItemKeyListener as View.OnKeyListener?,
            viewFabric.stbBaseViewPainter,
            isSeasonSelected
        )

        seasonPagingAdapter = StbTvShowPagingAdapter(
            itemPresenter,
            TvShowSeason(id = 0, name = ""),
            lifecycleScope = viewLifecycleOwner.lifecycleScope
        )

        rowTvShowSeasonSingleRowLayout = buildSeasonsRowGrid(seasonPagingAdapter!!, 0, requireContext(), 0)
        rowTvShowSeasonSingleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(
            seasonItemViewClickedListener
        )

        rowTvShowSeasonSingleRowLayout?.let {
            // A view that still has a parent cannot be added to another ViewGroup, so the row is
            // detached first when it is rebuilt.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }

            seasonContainer?.addView(it)
            // Added after the row, so the FrameLayout draws it above the row.
            seasonContainer?.addView(TVShowSeasonBg(it))
        }
    }

    private fun setUpEpisodeGrid() {
        val itemPresenter = StbTvShowEpisodeItemPresenter(
            episodesItemKeyListener as View.OnKeyListener?,
            viewFabric.stbBaseViewPainter,
            null,
            backgroundsImageLoadReplayStrategy = viewModel.tvSHowModel.selectedTvShowItem?.landscapeImageUrl
        )

        episodePagingAdapter = StbTvShowPagingAdapter(
            itemPresenter,
            TvShowEpisode(id = 0, name = ""),
            lifecycleScope = viewLifecycleOwner.lifecycleScope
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

    fun setupEpisodesItemsState() {
        // Seasons are marked only when the show has no seasons or no show is selected.
        episodesInvalidated = true

        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason != true) {
            seasonsInvalidated = true
        }

        episodesInvalidated = true

        // Here a null isWithSeason does not count as seasonless, so the play button needs both the
        // pager state and an explicit false.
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
        // The adapters are dereferenced with !!, so both grid setups must have run before this is
        // called.
        val currentState = motionDetails?.startState
        val currentProgress = motionDetails?.progress

        // Only acts while resting at the start of the pager state (progress 0). setTransition only
        // chooses the transition; it does not play it.
        if (currentProgress == 0f && R.id.pager_state == currentState && seasonsInvalidated && seasonPagingAdapter!!.size() > 0) {
            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)

            // -1 stands for a missing pager, and then no background update is made.
            val position = pager?.currentItem ?: -1
            if (position != -1) setUpBackgroundViews(position, false)

            // Deferred to a later message-loop pass, after the transition change. The key listener
            // flag is set before the episode is selected.
            view?.post {
                episodesItemKeyListener?.keyLeftInvalidation = true

                rowTvShowEpisodesSingleRowLayout?.selectItem(
                    RECOMMENDED_FRAGMENT_REQUESTED_EPISODE_ID
                )
            }

            // True means a transition was chosen, so the caller can treat the key as handled.
            return true
        } else if (motionDetails?.progress == 0f &&
            R.id.pager_state == currentState && seasonsInvalidated && recommendedGridAdapter!!.size() > 0
        ) {
            motionDetails?.setTransition(R.id.pager_state, R.id.recommended_state)

            val position = pager?.currentItem ?: -1
            if (position != -1) setUpBackgroundViews(position, false)

            view?.post {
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

    private fun setupEpisodesInfoBlock(focusedEpisode: TvShowEpisode) {
        // The info block becomes visible the first time an episode gains focus.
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

}
