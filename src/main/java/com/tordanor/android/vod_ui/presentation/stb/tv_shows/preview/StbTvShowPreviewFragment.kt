package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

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
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowItemKeyListener
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import kotlin.jvm.functions.Function1

/**
 * Preview screen for one TV show on STB, tied to StbTvShowViewModel. Every lateinit view and
 * listener below throws UninitializedPropertyAccessException if read before it is assigned.
 */
class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    /**
     * These three sizes start at 0, so any value derived from them stays 0 until they are
     * measured.
     */
    private var windowHeight: Int = 0
    private var viewPagerPageWidth: Int = 0
    private var preparingForMainAnim: Int = 0
    /**
     * The unit of this duration is not stated in this class; check where it is consumed before
     * changing it.
     */
    private val defaultAnimationDuration: Int = 300
    /**
     * Public, unlike most views here, so it can be reached from outside the fragment. It is still
     * lateinit and throws if read too early.
     */
    lateinit var progress: ProgressBar
    private lateinit var backgroundParent: RoundedFrameLayout
    private lateinit var backStageImageView: AppCompatImageView
    private lateinit var episodeContainer: LinearLayoutCompat
    private lateinit var seasonContainer: FrameLayout
    private lateinit var pager: ViewPager2
    /**
     * Public lateinit. Code outside the fragment that touches it must wait until it is created.
     */
    lateinit var pagerAdapter: StbTvShowPreviewPagerAdapter
    private lateinit var noContent: AppCompatTextView

    // Holders of the pager pages around the current one
    private var leftHolder: RecyclerView.ViewHolder? = null
    /**
     * Null means no holder is kept. Each of these holders must be null-checked before use.
     */
    private var prevHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null

    private lateinit var recommendedFragmentContainer: FragmentContainerView
    private lateinit var recommendedHeader: AppCompatTextView
    private lateinit var recommendedBtn: AppCompatImageView
    private lateinit var recommendedGridFragment: StbTvShowsVerticalGridFragment
    private lateinit var recommendedGridAdapter: StbTvShowPagingAdapter<TvShow>

    private lateinit var motionDetails: MotionLayout

    // Placeholder views shown while the details are being prepared
    private lateinit var fakeBackBtn: AppCompatImageView
    private lateinit var fakeBtnContainer: ConstraintLayout
    private lateinit var fakeDescription: AppCompatTextView
    private lateinit var fakeDescriptionContainer: ConstraintLayout
    private lateinit var fakeDescriptionHeader: AppCompatTextView
    private lateinit var fakeDirectors: AppCompatTextView
    private lateinit var fakeDirectorsHeader: AppCompatTextView
    private lateinit var fakeFavBtn: AppCompatButton
    private lateinit var fakePTrailerBtn: AppCompatButton
    private lateinit var fakePlayBtn: AppCompatButton
    private lateinit var fakePoster: AppCompatImageView
    private lateinit var fakeStars: AppCompatTextView
    private lateinit var fakeStarsHeader: AppCompatTextView
    private lateinit var fakeTvShowName: AppCompatTextView
    private lateinit var fakeTvShowRating: AppCompatTextView

    // SEASONS
    private lateinit var seasonInfoView: ConstraintLayout
    private lateinit var seasonDescriptionHeaderView: AppCompatTextView
    private lateinit var seasonDescriptionView: AppCompatTextView
    private lateinit var seasonDirectorsHeaderView: AppCompatTextView
    private lateinit var seasonDirectorsView: AppCompatTextView
    private lateinit var seasonStarsHeaderView: AppCompatTextView
    private lateinit var seasonStarsView: AppCompatTextView
    private lateinit var seasonPartContainer: ConstraintLayout
    private lateinit var seasonInfoTitleView: AppCompatTextView
    private lateinit var rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>
    /**
     * Starts false. Nothing in this class shows it being set or cleared.
     */
    private var seasonsInvalidated: Boolean = false

    /**
     * The seasons and episodes adapters are public lateinit, like the pager adapter.
     */
    lateinit var seasonPagingAdapter: StbTvShowPagingAdapter<TvShowSeason>
    // EPISODES
    private lateinit var movieMainData: LinearLayout
    private lateinit var episodeInfoView: ConstraintLayout
    private lateinit var episodeStarsHeaderView: AppCompatTextView
    private lateinit var episodeStarsView: AppCompatTextView
    private lateinit var episodeDirectorsHeaderView: AppCompatTextView
    private lateinit var episodeDirectorsView: AppCompatTextView
    private lateinit var episodeDescriptionHeaderView: AppCompatTextView
    private lateinit var episodeDescriptionView: AppCompatTextView
    private lateinit var episodePartContainer: ConstraintLayout
    private lateinit var episodeTitleView: AppCompatTextView
    private lateinit var episodeInfoTitleView: AppCompatTextView
    private lateinit var rowTvShowEpisodesSingleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>
    /**
     * Starts false, mirroring seasonsInvalidated.
     */
    private var episodesInvalidated: Boolean = false

    lateinit var episodePagingAdapter: StbTvShowPagingAdapter<TvShowEpisode>

    // Listeners
    private lateinit var episodeOnItemViewClickedListener: BaseOnItemViewClickedListener<Any>
    private lateinit var episodeItemViewSelectedListener: BaseOnItemViewSelectedListener<Any>
    private lateinit var episodesItemKeyListener: StbTvShowItemKeyListener
    private lateinit var seasonsItemKeyListener: StbTvShowItemKeyListener
    /**
     * Declared through kotlin.jvm.functions.Function1, the same type as (Presenter.ViewHolder) ->
     * Boolean, so a Kotlin lambda can be assigned to it.
     */
    private lateinit var isSeasonSelected: Function1<Presenter.ViewHolder, Boolean>
    private lateinit var pagerScrollCallback: ViewPager2.OnPageChangeCallback
    /**
     * Typed as Any, so every use needs a cast to the real listener type.
     */
    private lateinit var eventListener: Any
    private lateinit var seasonItemViewClickedListener: BaseOnItemViewClickedListener<Any>
    private lateinit var motionLayoutListener: MotionLayout.TransitionListener
    private lateinit var recommendedClickedListener: OnItemViewClickedListener
    private lateinit var tvShowRecommendedItemKeyListener: View.OnKeyListener
}
