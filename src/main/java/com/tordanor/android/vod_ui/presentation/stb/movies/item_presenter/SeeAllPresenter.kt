/*
 * Leanback presenter that builds see-all tiles as StbSeeAllItemView, sizes them from the display
 * metrics, makes them focusable and attaches the shared key listener. Binding hands the
 * VodSeeAllItem to the view, and unbinding sets it back to null. The computed size is kept in
 * presenter fields, so every tile this presenter creates gets the same dimensions.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_ui.presentation.stb.movies.items.StbSeeAllItemView

class SeeAllPresenter(var movieItemKeyListener: View.OnKeyListener) : Presenter() {

    /**
     * Zero in either field means the size has not been computed yet.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val seeAllItemView = StbSeeAllItemView(parent.context)

        // Item size is derived from the screen metrics once and reused afterwards
        if (itemWidth == 0 || itemHeight == 0) {
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            // Example on a 1920x1080 display: 1920 / 4.57 = 420.13, truncated to 420, plus 10
            // gives 430 px wide; 1080 / 4.42 = 244.34 gives 244 px high.
            itemWidth = (metrics.widthPixels / 4.57).toInt() + 10
            itemHeight = (metrics.heightPixels / 4.42).toInt()
        }

        seeAllItemView.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, itemHeight).apply {
            setMargins(5, 0, 5, 0)
        }
        seeAllItemView.isFocusable = true
        seeAllItemView.isFocusableInTouchMode = true
        seeAllItemView.setOnKeyListener(movieItemKeyListener)

        return ViewHolder(seeAllItemView)
    }

    /**
     * The item must be a VodSeeAllItem, or the cast throws.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as VodSeeAllItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbSeeAllItemView) : Presenter.ViewHolder(view) {

        fun bind(item: VodSeeAllItem) {
            (view as StbSeeAllItemView).seeAllItem = item
        }

        fun unbind() {
            (view as StbSeeAllItemView).seeAllItem = null
        }
    }
}
