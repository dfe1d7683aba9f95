/*
 * Creates and binds the focusable cards of a catch-up row in a leanback list. The card width is
 * computed once from the screen width and cached in itemWidth, so later view holders reuse it.
 * Each card gets the shared key listener and 5-pixel side margins. Binding copies an item's
 * programme and channel onto the card, and unbinding clears the Glide image request before nulling
 * both, so a recycled card shows no stale picture.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.item_presenter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.mainscreen_ui.presentation.atb.item_view.StbHomeCatchupItemView

class StbHomeCatchupItemPresenter(private val itemKeyListener: View.OnKeyListener) : Presenter() {
    var itemWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context: Context = parent.context
        val view = StbHomeCatchupItemView(context)

        // A width set from outside stays in use, and only zero triggers the measurement. On a
        // 1920-pixel-wide display, 1920 / 5 + 10 gives 394 pixels per card.
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")
            val displayMetrics = DisplayMetrics()
            // The cast throws ClassCastException unless the parent's context is an Activity.
            val parentActivity = parent.context as Activity
            parentActivity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            itemWidth = displayMetrics.widthPixels / 5 + 10
        }

        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(5, 0, 5, 0)

        view.setOnKeyListener(itemKeyListener)
        view.layoutParams = layoutParams
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as CatchupDashboardItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbHomeCatchupItemView) : Presenter.ViewHolder(view) {
        fun bind(item: CatchupDashboardItem) {
            val catchupView: StbHomeCatchupItemView = view as StbHomeCatchupItemView
            catchupView.catchup = item.programme
            catchupView.catchupChannel = item.catchupChannel
        }

        fun unbind() {
            val catchupView: StbHomeCatchupItemView = view as StbHomeCatchupItemView
            GlideHelper.clearImageView(catchupView.target.view.context, catchupView.target)
            catchupView.catchup = null
            catchupView.catchupChannel = null
        }
    }

}
