package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.movies.details.MarginPageTransformer
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import kotlinx.coroutines.launch

/**
 * STB preview screen for a TV show, with a horizontal pager of shows, season and episode detail
 * blocks, and a recommended grid. Every view field is nullable and is looked up from the
 * fragment's root view in initViews, so it stays null until that runs.
 */
class StbTvShowPreviewFragment :
    StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var progress: ProgressBar? = null
    private var motionDetails: MotionLayout? = null
    private var noContent: AppCompatTextView? = null

    private var backgroundParent: RoundedFrameLayout? = null
    private var backStageImageView: AppCompatImageView? = null
    private var recommendedBtn: AppCompatImageView? = null

    private var pager: ViewPager2? = null
    private var pagerAdapter: StbTvShowPreviewPagerAdapter? = null
    /**
     * Stays 0 until setUpTopGrid has measured the display.
     */
    private var viewPagerPageWidth: Int = 0
    private val pagerScrollCallback: PagerScrollCallback = PagerScrollCallback()
    private val eventListener: VodPagerEventListener = EventListener()

    private var seasonContainer: FrameLayout? = null
    private var seasonPartContainer: ConstraintLayout? = null
    private var seasonInfoView: ConstraintLayout? = null
    private var seasonInfoTitleView: AppCompatTextView? = null
    private var seasonStarsHeaderView: AppCompatTextView? = null
    private var seasonStarsView: AppCompatTextView? = null
    private var seasonDirectorsHeaderView: AppCompatTextView? = null
    private var seasonDirectorsView: AppCompatTextView? = null
    private var seasonDescriptionHeaderView: AppCompatTextView? = null
    private var seasonDescriptionView: AppCompatTextView? = null

    private var episodePartContainer: ConstraintLayout? = null
    private var episodeContainer: LinearLayoutCompat? = null
    private var episodeTitleView: AppCompatTextView? = null
    private var episodeInfoView: ConstraintLayout? = null
    private var episodeInfoTitleView: AppCompatTextView? = null
    private var episodeStarsHeaderView: AppCompatTextView? = null
    private var episodeStarsView: AppCompatTextView? = null
    private var episodeDirectorsHeaderView: AppCompatTextView? = null
    private var episodeDirectorsView: AppCompatTextView? = null
    private var episodeDescriptionHeaderView: AppCompatTextView? = null
    private var episodeDescriptionView: AppCompatTextView? = null

    private var recommendedFragmentContainer: FragmentContainerView? = null

    private var motionLayoutListener: MotionLayoutListener? = null

    private var movieMainData: LinearLayout? = null

    private var fakeBackBtn: AppCompatImageView? = null
    private var fakePoster: AppCompatImageView? = null

    private var fakeBtnContainer: ConstraintLayout? = null
    private var fakeFavBtn: AppCompatButton? = null
    private var fakePlayBtn: AppCompatButton? = null
    private var fakePTrailerBtn: AppCompatButton? = null
    private var fakeTvShowName: AppCompatTextView? = null
    private var fakeTvShowRating: AppCompatTextView? = null

    private var fakeDescriptionContainer: ConstraintLayout? = null
    private var fakeDirectorsHeader: AppCompatTextView? = null
    private var fakeDirectors: AppCompatTextView? = null
    private var fakeStarsHeader: AppCompatTextView? = null
    private var fakeStars: AppCompatTextView? = null
    private var fakeDescriptionHeader: AppCompatTextView? = null
    private var fakeDescription: AppCompatTextView? = null


    /**
     * Views must be looked up only after the fragment's view exists; before that every lookup
     * returns null.
     */
    private fun initViews() {
        progress = view?.findViewById(R.id.stb_tv_show_preview_progress_bar)
        // Only the progress bar is visible at first, because the motion details start fully
        // transparent.
        progress?.visibility = View.VISIBLE
        motionDetails = view?.findViewById(R.id.stb_tv_show_motion_details)
        motionDetails?.alpha = 0f

        noContent = view?.findViewById(R.id.stb_tv_show_preview_no_content_view)

        // Puts the motion layout back in its start state each time the views are bound.
        motionDetails?.transitionToStart()

        motionDetails?.setTransitionListener(motionLayoutListener)

        backgroundParent = view?.findViewById(R.id.stb_tv_show_preview_background_parent)
        backStageImageView = view?.findViewById(R.id.stb_tv_show_preview_background_image)
        recommendedBtn = view?.findViewById(R.id.stb_tv_show_preview_recommended_btn)
        pager = view?.findViewById(R.id.stb_tv_show_preview_pager)

        // Clips the background image to the rounded outline of its parent.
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
        fakePlayBtn = view?.findViewById(R.id.stb_tv_show_preview_play_trailer)
        fakePTrailerBtn = view?.findViewById(R.id.stb_tv_show_preview_play_movie)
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

    private fun linkData() {
        // The collection is tied to the view lifecycle, so it is cancelled when the view is
        // destroyed and never writes into views from an old layout.
        viewLifecycleOwner.lifecycleScope.launch {
            // When no paging flow is returned, nothing is collected and the screen keeps its
            // initial state.
            viewModel.linkPagingSystem()?.collect(PagingCollector(this@StbTvShowPreviewFragment))
        }
    }

    private fun setUpTopGrid() {
        // If the fragment has no activity or display, the metrics keep their default zero size,
        // and everything derived from them starts from zero width.
        val displayMetrics = DisplayMetrics()
        val display = activity?.windowManager?.defaultDisplay
        display?.getMetrics(displayMetrics)

        // With clipping off, neighbouring pages can draw into the pager's padding and peek beside
        // the current page.
        pager?.clipToPadding = false
        pager?.clipChildren = false
        // Keeps one page on each side laid out, so the peeking neighbours are already rendered
        // when they come into view.
        pager?.offscreenPageLimit = 1

        // getDimension returns pixels as a float, and toInt truncates any fraction.
        val startPagingOffSet = resources.getDimension(R.dimen.stb_60px_dp).toInt()
        val topOffset = resources.getDimension(R.dimen.stb_15px_dp).toInt()

        // Equal start and end padding centres the current page and leaves the same peek width on
        // both sides.
        pager?.setPadding(startPagingOffSet, topOffset, startPagingOffSet, topOffset)

        val pageMarginPx = resources.getDimension(R.dimen.stb_16px_dp).toInt()

        // Each page is the display width minus the side padding on both sides; for example, a 1920
        // px wide display with 60 px of padding per side gives 1800 px.
        viewPagerPageWidth = displayMetrics.widthPixels - startPagingOffSet * 2

        // The gap between adjacent pages comes from the transformer, not from item margins.
        pager?.setPageTransformer(MarginPageTransformer(pageMarginPx))

        pager?.registerOnPageChangeCallback(pagerScrollCallback)
        pager?.isUserInputEnabled = true

        pagerAdapter = StbTvShowPreviewPagerAdapter(
            displayMetrics,
            eventListener,
            TvShow(showName = " "),
            viewModel.tvSHowModel.selectedTvShowItem,
            viewLifecycleOwner.lifecycleScope,
        )
        // The painter is given to the adapter before the adapter is attached to the pager.
        pagerAdapter?.setPainter(viewFabric.stbBaseViewPainter)
        pager?.adapter = pagerAdapter

    }
}
