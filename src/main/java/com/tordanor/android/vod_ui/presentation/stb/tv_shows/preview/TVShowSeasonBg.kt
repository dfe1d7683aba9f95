/*
 * Background view behind the season row's horizontal grid. Init reads the corner radius, alpha and
 * drawable from resources. It then attaches scroll and layout-change listeners to the row's grid,
 * and each listener recomputes position and size through setupSeasonBgView. The left edge sits on
 * the first card while that card is fully visible or scrolling into view, otherwise cardRadius
 * left of the row. The right edge is chosen the same way from the last card.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout

internal class TVShowSeasonBg(rowTvShowSeasonSingleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>) : View(rowTvShowSeasonSingleRowLayout.context) {

    /**
     * The default of 10 is always overwritten in init.
     */
    private var cardRadius = 10

    init {
        cardRadius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)

        // The resource integer is read as a percentage; for example, 60 gives alpha 0.6.
        val bgAlpha = (context.resources.getInteger(R.integer.tv_show_seasons_grid_bg_alpha) / 100f)
        alpha = bgAlpha
        background = ContextCompat.getDrawable(context, R.drawable.stb_show_seasons_grid_bg)

        // The grid is resolved once here; if it is null at construction, no listeners are attached
        // and this class never positions the view.
        rowTvShowSeasonSingleRowLayout.listRowPresenter.singleRowHorizontalGrid?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // onScrolled passes the scroll delta so edges can snap to cards that this scroll
                // step moves into view; the other two callers pass dx 0.
                setupSeasonBgView(
                    rowTvShowSeasonSingleRowLayout,
                    rowTvShowSeasonSingleRowLayout.listRowPresenter.singleRowHorizontalGrid!!, dx
                )
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                setupSeasonBgView(
                    rowTvShowSeasonSingleRowLayout,
                    rowTvShowSeasonSingleRowLayout.listRowPresenter.singleRowHorizontalGrid!!
                )
            }
        })

        rowTvShowSeasonSingleRowLayout.listRowPresenter.singleRowHorizontalGrid?.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            setupSeasonBgView(
                rowTvShowSeasonSingleRowLayout,
                view as BaseGridView
            )
        }
    }

    // Stretches the background over the season cards, extending past the row edges while the grid is scrolled.
    private fun setupSeasonBgView(seasonRowLayout: View, seasonGrid: BaseGridView, dx: Int = 0) {
        // The vertical position simply follows the row layout; only x and width depend on the
        // cards.
        y = seasonRowLayout.y
        val startSeasonGridItemView = seasonGrid.layoutManager?.findViewByPosition(0)
        // The last index is itemCount minus one, so 5 items give position 4. With zero items or no
        // adapter, position 0 is used, so both lookups target the same card.
        val endSeasonGridItemView =
            seasonGrid.layoutManager?.findViewByPosition(seasonGrid.adapter?.itemCount?.takeIf { it != 0 }?.minus(1) ?: 0)

        // The flags pass completelyVisible=true, so a partly clipped first card fails this test;
        // it can still win through the dx test.
        val isStartLeftMargin = startSeasonGridItemView != null && seasonGrid.layoutManager
            ?.isViewPartiallyVisible(startSeasonGridItemView, true, true) == true
        val isStartDXMargin = startSeasonGridItemView != null && startSeasonGridItemView.x + dx > 0
        // Example: first card x −30 and dx 40 give 10 > 0, so x = −30. With neither flag, a row x
        // of 100 and radius 10 give x = 90.
        x = if (isStartLeftMargin || isStartDXMargin) {
            startSeasonGridItemView?.x ?: 0f
        } else {
            seasonRowLayout.x - cardRadius
        }

        val isSeasonWidthFinish = endSeasonGridItemView != null && seasonGrid.layoutManager
            ?.isViewPartiallyVisible(endSeasonGridItemView, true, true) == true
        val isSeasonWidthDx = endSeasonGridItemView != null && endSeasonGridItemView.x + endSeasonGridItemView.width + dx < seasonGrid.width

        // This must run after x is assigned, because width is measured from this.x. Example: last
        // card x 800, width 200 and this.x 90 give 910; otherwise row x 100, width 1000 and radius
        // 10 give 100+1000+10−90 = 1020.
        val holderWidth = when {
            isSeasonWidthFinish -> (endSeasonGridItemView?.x?.toInt() ?: 0) + (endSeasonGridItemView?.width ?: 0) - this.x.toInt()
            isSeasonWidthDx -> (endSeasonGridItemView?.x?.toInt() ?: 0) + (endSeasonGridItemView?.width ?: 0) - this.x.toInt()
            else -> seasonRowLayout.x.toInt() + seasonRowLayout.width + cardRadius - this.x.toInt()
        }

        // A new FrameLayout params object is built on every call, with the height matching the
        // grid; the view is made visible each time.
        layoutParams = FrameLayout.LayoutParams(holderWidth, seasonGrid.height)
        visibility = VISIBLE
    }
}
