/*
 * Builds fixed-size, focusable portrait cards (StbVodItemView) for a Leanback row and attaches Vod
 * items to them. The first onCreateViewHolder call measures the display and caches the card width
 * and height in fields that every later card reuses. Binding only sets the view's vod. Unbinding
 * clears any image load held by the view's target through GlideHelper, then resets vod to null.
 */
package com.tordanor.android.base_ui.stb.base_lean_back.presenters

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.stb.base_lean_back.item_views.StbVodItemView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class StbVodTypeBasePortraitItemPresenter(var movieItemKeyListener: View.OnKeyListener,
                                          private var painter: ViewsFabric.BaseStbViewPainter,
                                          private val isCanBeFavorite: Boolean,
                                          private val isCanBeWatched: Boolean,
                                          var movieItemFocusListener: View.OnFocusChangeListener? = null)
    : Presenter() {
    /**
     * Zero means not yet measured. Once set, the size is kept for the presenter's lifetime, so all
     * cards share the first measured size.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val stbBaseVodItemView = StbVodItemView(parent.context, isCanBeFavorite = isCanBeFavorite, isCanBeWatched = isCanBeWatched)
        // Item size is computed once from the screen size
        if (itemWidth == 0 || itemHeight == 0) {
            SPlog.d("calculate_width", "1")
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            // For a 1920x1080 display, width is 1920 / 10.7 = 179.4, truncated to 179 px, and
            // height is 1080 / 4.42 = 244.3, truncated to 244 px.
            this.itemWidth = (metrics.widthPixels / 10.7).toInt()
            this.itemHeight = (metrics.heightPixels / 4.42).toInt()
        }

        painter.paintTextColorHoveredSelectedDefaultInButtonsInactive(stbBaseVodItemView.findViewById<AppCompatTextView>(R.id.vStbVodItemName))

        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth, itemHeight)
        // Margins are in pixels: 5 on the left and right, none above or below.
        layoutParams.setMargins(5, 0, 5, 0)
        stbBaseVodItemView.layoutParams = layoutParams

        stbBaseVodItemView.isFocusable = true
        stbBaseVodItemView.isFocusableInTouchMode = true
        stbBaseVodItemView.setOnKeyListener(movieItemKeyListener)
        // The key listener is always attached, but the focus listener only when one was supplied.
        movieItemFocusListener?.let {
            stbBaseVodItemView.setOnFocusChangeListener(it)
        }

        return ViewHolder(stbBaseVodItemView)
    }

    /**
     * The item must be a Vod, or the cast throws.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as Vod)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }


    private inner class ViewHolder(view: StbVodItemView) : Presenter.ViewHolder(view) {

        fun bind(vod: Vod) {
            (view as StbVodItemView).vod = vod
        }

        fun unbind() {
            (view as StbVodItemView).target?.let {
                GlideHelper.clearImageView((view as StbVodItemView).context, it)
            }
            (view as StbVodItemView).vod = null
        }
    }

}
