/*
 * Presents loading items as invisible, non-focusable blank views that hold a place in the row
 * without drawing anything. Binding and unbinding do nothing, so any item type is accepted.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter

class LoadingObjectPresenter : Presenter() {

    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val emptyView = View(parent.context)

        // The height is computed only on the first creation, and the cast throws unless
        // parent.context is an Activity.
        if (itemHeight == 0) {
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            itemHeight = metrics.heightPixels / 5
        }

        // Zero width with one fifth of the display height, 216 pixels on a 1080-pixel-tall
        // display, takes up row height but no horizontal space.
        val params = ViewGroup.MarginLayoutParams(0, itemHeight)

        emptyView.layoutParams = params
        emptyView.isFocusable = false
        emptyView.isFocusableInTouchMode = false
        emptyView.outlineProvider = null
        emptyView.visibility = View.INVISIBLE

        return Presenter.ViewHolder(emptyView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {}

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}

}
