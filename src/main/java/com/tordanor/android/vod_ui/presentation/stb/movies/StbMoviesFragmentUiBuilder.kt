/*
 * Builds in code the views and child fragments of the set-top-box movie and TV show screens. The
 * container builders return focusable FrameLayouts that ConstraintLayout params stretch from just
 * under a top area down to the parent bottom. The vertical grid builders then replace whatever
 * fragment sits in the view with id stb_vod_list_grid_fragment, so a container carrying that id
 * must be in the calling fragment's view when the transaction runs. The row builders create
 * single-row layouts for the player, seasons and episodes, set their params and id, and call
 * setupRows with the adapter and the first selected position.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowPagingAdapter

/**
 * Height 0 with both top and bottom constraints makes the frame fill the space between
 * stb_vod_top_part and the parent bottom, after a top margin read from the stb_20px_dp dimension
 * and truncated to whole pixels.
 */
fun buildFragmentContainer(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        id = R.id.stb_vod_list_grid_fragment
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
            topToBottom = R.id.stb_vod_top_part
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        // Focusable itself, but FOCUS_AFTER_DESCENDANTS sends D-pad focus to a child grid item
        // first, and the frame takes focus only when no descendant accepts it.
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}

/**
 * Same as buildFragmentContainer but anchored below stb_tv_shows_top_part, and it reuses the
 * stb_vod_list_grid_fragment id, so fragment transactions aimed at that id can also land here.
 */
fun buildTvShowFragmentContainer(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        id = R.id.stb_vod_list_grid_fragment
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
            topToBottom = R.id.stb_tv_shows_top_part
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}

/**
 * Same layout and focus setup as buildFragmentContainer under its own id,
 * stb_vod_see_all_list_grid_fragment, which none of the transactions in this file target.
 */
fun buildSeeAllFragmentContainer(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        id = R.id.stb_vod_see_all_list_grid_fragment
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
            topToBottom = R.id.stb_vod_top_part
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}

/**
 * Overload for StbMoviesArrayPagingAdapter; each optional size is forwarded unchanged, null
 * included.
 */
fun StbMoviesListFragment.buildVerticalGridFragment(
        adapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>,
        cacheSize: Int? = null,
        extraSpaceLayoutSize: Int? = null,
        maxRecycledViewCount: Int? = null
): StbMoviesVerticalGridFragment {
    childFragmentManager.beginTransaction().also {
        // The constructor takes cacheSize, maxRecycledViewCount, extraSpaceLayoutSize in that
        // order, which differs from this function's parameter order, so swapping arguments here
        // silently mixes the two sizes.
        val verticalGridFragment = StbMoviesVerticalGridFragment(cacheSize, maxRecycledViewCount, extraSpaceLayoutSize)
        it.replace(R.id.stb_vod_list_grid_fragment, verticalGridFragment)
        // commit only schedules the replace; the fragment's view is created later on the main
        // thread, and the container with this id must exist in this fragment's view by then.
        it.commit()

        // The adapter is given to the fragment instance right after scheduling, before its view
        // exists, so setAdapter has to work on a fragment that is not created yet.
        verticalGridFragment.setAdapter(adapter)

        // Because also is inline, this return exits the whole function with the grid fragment, not
        // with the transaction.
        return verticalGridFragment
    }
}

/**
 * Same steps as the overload above, for the generic paging adapter typed by Movie.
 */
fun StbMoviesListFragment.buildVerticalGridFragment(
        adapter: StbBasePagingLeanbackAdapter<StbMoviesGridItemPresenter, Movie>,
        cacheSize: Int? = null,
        extraSpaceLayoutSize: Int? = null,
        maxRecycledViewCount: Int? = null
): StbMoviesVerticalGridFragment {
    childFragmentManager.beginTransaction().also {
        val verticalGridFragment = StbMoviesVerticalGridFragment(cacheSize, maxRecycledViewCount, extraSpaceLayoutSize)
        it.replace(R.id.stb_vod_list_grid_fragment, verticalGridFragment)
        it.commit()

        verticalGridFragment.setAdapter(adapter)

        return verticalGridFragment
    }
}

/**
 * Search variant: default grid fragment constructor with no size tuning, and the same container
 * id, so the search screen's layout must also provide stb_vod_list_grid_fragment.
 */
fun StbMoviesSearchFragment.buildVerticalGridFragment(
        adapter: StbBasePagingLeanbackAdapter<StbMoviesGridItemPresenter, Movie>
): StbMoviesVerticalGridFragment {
    childFragmentManager.beginTransaction().also {
        val verticalGridFragment = StbMoviesVerticalGridFragment()
        it.replace(R.id.stb_vod_list_grid_fragment, verticalGridFragment)
        it.commit()

        verticalGridFragment.setAdapter(adapter)

        return verticalGridFragment
    }
}

fun StbMoviesPlayerFragment.buildHorizontalGridFragment(
        adapter: StbBasePagingLeanbackAdapter<StbMoviesPlayerGridItemPresenter, Movie>,
        firstSelectedPosition: Int
): StbMoviesPlayerSingleRowLayout {
    // Built directly as a view, with no fragment transaction; context!! throws if the fragment is
    // not attached.
    val playerGridFragment = StbMoviesPlayerSingleRowLayout(context!!)
    // Wraps its content and is pinned to the parent's bottom-left corner; these constraints only
    // take effect inside a ConstraintLayout parent.
    playerGridFragment.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    }

    playerGridFragment.setupRows(adapter, firstSelectedPosition)

    return playerGridFragment
}

/**
 * Full-size ConstraintLayout tied to all four parent edges, with the same focus setup as the list
 * containers, so D-pad focus lands on a child first.
 */
fun StbMoviesListFragment.buildTopMenuContainer(): ConstraintLayout {
    return ConstraintLayout(context!!).apply {
        id = R.id.stb_vod_top_menu_container
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}

fun buildSeasonsRowGrid(
        adapter: StbTvShowPagingAdapter<TvShowSeason>,
        firstSelectedPosition: Int,
        context: Context,
        zoomFactor: Int = 1
): StbTVShowSingleRowLayout<TvShowSeason> {

    val playerGridFragment = StbTVShowSingleRowLayout<TvShowSeason>(context)
    playerGridFragment.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    playerGridFragment.id = R.id.stb_tv_shows_season_grid_fragment
    // Side and bottom padding are 0 and both shadow flags are off here, and the presenter calls
    // right after switch the shadows off once more.
    playerGridFragment.setupRows(adapter, firstSelectedPosition,
            leftRightPadding = 0,
            bottomPadding = 0,
            zoomFactor = zoomFactor,
            isShadowOverlayEnable = false,
            isDefaultShadowEnable = false)
    playerGridFragment.listRowPresenter.isShadowOverlayEnable(false)
    playerGridFragment.listRowPresenter.isDefaultShadowNeed(false)
    // Zeroes only the top and bottom padding of the inner horizontal grid and keeps its current
    // left and right padding; when singleRowHorizontalGrid is null the whole call is skipped.
    playerGridFragment.listRowPresenter.singleRowHorizontalGrid?.setPadding(playerGridFragment.listRowPresenter.singleRowHorizontalGrid?.paddingLeft ?: 0,
            0,
            playerGridFragment.listRowPresenter.singleRowHorizontalGrid?.paddingRight ?: 0,
            0)
    // Children drawn past the padding edge stay visible instead of being clipped at it.
    playerGridFragment.clipToPadding = false
    return playerGridFragment
}

/**
 * Like buildSeasonsRowGrid with zoomFactor 1, but it keeps setupRows' default paddings and leaves
 * the inner grid padding and clipToPadding untouched.
 */
fun buildSeasonsRowGridWithoutShadow(
        adapter: StbTvShowPagingAdapter<TvShowSeason>,
        firstSelectedPosition: Int,
        context: Context
): StbTVShowSingleRowLayout<TvShowSeason> {

    val playerGridFragment = StbTVShowSingleRowLayout<TvShowSeason>(context)
    playerGridFragment.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    playerGridFragment.id = R.id.stb_tv_shows_season_grid_fragment
    playerGridFragment.setupRows(adapter, firstSelectedPosition,
            zoomFactor = 1,
            isShadowOverlayEnable = false,
            isDefaultShadowEnable = false)
    playerGridFragment.listRowPresenter.isShadowOverlayEnable(false)
    playerGridFragment.listRowPresenter.isDefaultShadowNeed(false)
    return playerGridFragment
}

/**
 * Episode row with a fixed pixel height computed from the display width; rowHeightPercent scales
 * that height and corners goes to setupRows unchanged.
 */
fun buildEpisodeRowGrid(
        adapter: StbTvShowPagingAdapter<TvShowEpisode>,
        firstSelectedPosition: Int,
        context: Context,
        corners: Int? = null,
        rowHeightPercent: Float = 0.22f
): StbTVShowSingleRowLayout<TvShowEpisode> {
    // Row height derived from the display width
    fun getHeightForElements(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val metrics = Point()
        display.getSize(metrics)
        // The result is half of rowHeightPercent of the width, truncated: on a 1920 px wide
        // display with 0.22, 1920 * 0.22 * 5 / 10 = 211.2, which gives 211.
        return (metrics.x * rowHeightPercent * 5 / 10).toInt()
    }
    val height = getHeightForElements(context)

    val playerGridFragment = StbTVShowSingleRowLayout<TvShowEpisode>(context)
    playerGridFragment.id = R.id.stb_tv_shows_episode_grid_fragment
    // Width wraps the content and height is fixed to the computed value.
    playerGridFragment.layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
    playerGridFragment.setupRows(adapter, firstSelectedPosition,
            zoomFactor = 1,
            isShadowOverlayEnable = false,
            isDefaultShadowEnable = false,
            corners = corners)
    // Sets the same value as the minimum, so measuring never gives the row less than the computed
    // height.
    playerGridFragment.minimumHeight = height
    return playerGridFragment
}
