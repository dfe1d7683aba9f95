/*
 * A Leanback presenter that creates one StbTvSeeAllItemView per view holder and sizes it from the
 * screen width. Bind hands the view a LiveSeeAllItem and unbind hands it null. Every view it
 * creates gets the key listener passed to the constructor.
 */
package com.tordanor.android.tv_ui.presentation.stb.see_all

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem

class StbTvSeeAllLeanPresenter(var movieItemKeyListener: View.OnKeyListener) : Presenter() {

    var itemWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context: Context = parent.context
        val viewLive = StbTvSeeAllItemView(context)
        // The width is measured once per presenter, on the first holder created, and reused after
        // that. It is one fifth of the display width plus 10 px, so a 1920 px display gives 1920 /
        // 5 + 10 = 394. The parent's context must be an Activity, because it is cast to reach the
        // window manager.
        if (itemWidth == 0) {
            val metrics = DisplayMetrics()
            val wm = (parent.context as Activity).windowManager
            wm?.defaultDisplay?.getMetrics(metrics)
            itemWidth = metrics.widthPixels / 5 + 10
        }
        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // Five pixels on each side space neighbouring tiles apart, and the height follows the
        // parent.
        layoutParams.setMargins(5, 0, 5, 0)
        viewLive.layoutParams = layoutParams
        viewLive.isFocusable = true
        viewLive.isFocusableInTouchMode = true
        viewLive.setOnKeyListener(movieItemKeyListener)
        return ViewHolder(viewLive)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as LiveSeeAllItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(viewLive: StbTvSeeAllItemView) : Presenter.ViewHolder(viewLive) {
        fun bind(item: LiveSeeAllItem) {
            (view as StbTvSeeAllItemView).seeAllItem = item
        }

        fun unbind() {
            (view as StbTvSeeAllItemView).seeAllItem = null
        }
    }
}
